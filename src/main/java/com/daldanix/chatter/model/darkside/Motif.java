/*
 * Jackson bean holding the display colour and three icon sizes for one kind of record, all plain
 * strings taken from the JSON as they are.
 */
package com.daldanix.chatter.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The icons and colour that stand for a kind of record.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Motif {

    /**
     * Kept as text and not parsed into a colour value, so its format is whatever the JSON sent.
     */
    private String color;

    /**
     * The three icon URLs are independent of one another, and any of them is null when the JSON
     * leaves it out.
     */
    private String smallIconUrl;

    private String mediumIconUrl;

    private String largeIconUrl;

    /**
     * @return the color
     */
    public String getColor() {
        return this.color;
    }

    /**
     * @param color the color to set
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * @return the smallIconUrl
     */
    public String getSmallIconUrl() {
        return this.smallIconUrl;
    }

    /**
     * @param smallIconUrl the smallIconUrl to set
     */
    public void setSmallIconUrl(String smallIconUrl) {
        this.smallIconUrl = smallIconUrl;
    }

    /**
     * @return the mediumIconUrl
     */
    public String getMediumIconUrl() {
        return this.mediumIconUrl;
    }

    /**
     * @param mediumIconUrl the mediumIconUrl to set
     */
    public void setMediumIconUrl(String mediumIconUrl) {
        this.mediumIconUrl = mediumIconUrl;
    }

    /**
     * @return the largeIconUrl
     */
    public String getLargeIconUrl() {
        return this.largeIconUrl;
    }

    /**
     * @param largeIconUrl the largeIconUrl to set
     */
    public void setLargeIconUrl(String largeIconUrl) {
        this.largeIconUrl = largeIconUrl;
    }

    @Override
    public String toString() {
        // Prints all four values on one line for logs, with nulls shown as null.
        return "Motif [color=" + this.color + ", smallIconUrl=" + this.smallIconUrl
                + ", mediumIconUrl=" + this.mediumIconUrl + ", largeIconUrl=" + this.largeIconUrl + "]";
    }

}
