/*
 * Plain Jackson bean filled from an address object in Chatter JSON; properties it does not map are
 * skipped instead of failing the read.
 */
package com.daldanix.chatter.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A user's work address.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address {

    /**
     * Every field is a nullable String: a part missing from the JSON stays null, and toString
     * prints it as the text null.
     */
    private String street;

    private String city;

    private String state;

    private String zip;

    private String country;

    /**
     * Stored as the JSON or a setter gave it. It is never built from the separate parts here, so
     * each value stands on its own.
     */
    private String formattedAddress;

    /**
     * @return the street
     */
    public String getStreet() {
        return this.street;
    }

    /**
     * @param street the street to set
     */
    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * @return the city
     */
    public String getCity() {
        return this.city;
    }

    /**
     * @param city the city to set
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @return the state
     */
    public String getState() {
        return this.state;
    }

    /**
     * @param state the state to set
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * @return the zip
     */
    public String getZip() {
        return this.zip;
    }

    /**
     * @param zip the zip to set
     */
    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * @return the country
     */
    public String getCountry() {
        return this.country;
    }

    /**
     * @param country the country to set
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @return the formattedAddress
     */
    public String getFormattedAddress() {
        return this.formattedAddress;
    }

    /**
     * @param formattedAddress the formattedAddress to set
     */
    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    @Override
    public String toString() {
        // For logging: string concatenation renders null fields as null and never throws.
        return "Address [street=" + this.street + ", city=" + this.city + ", state=" + this.state
                + ", zip=" + this.zip + ", country=" + this.country
                + ", formattedAddress=" + this.formattedAddress + "]";
    }

}
