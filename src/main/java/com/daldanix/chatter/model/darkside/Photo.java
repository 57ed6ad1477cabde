/*
 * Carries the set of photo URLs (full and standard email sizes, large, small), a version id and a
 * base url for one user or group, as Jackson fills it from a JSON reply through its setters.
 * Unknown keys in that reply are skipped rather than failing the read, so the class keeps working
 * when the reply gains fields. It holds no logic beyond the accessors and toString.
 */
package com.daldanix.chatter.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The URLs of a user's or group's photo in its sizes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Photo {

    /**
     * Each field is read from the JSON key that matches its bean property name, so renaming a
     * getter or setter changes which key fills it. A key absent from the reply leaves its field
     * null.
     */
    private String fullEmailPhotoUrl;

    private String largePhotoUrl;

    private String smallPhotoUrl;

    private String standardEmailPhotoUrl;

    private String photoVersionId;

    private String url;

    /**
     * @return the fullEmailPhotoUrl
     */
    public String getFullEmailPhotoUrl() {
        return this.fullEmailPhotoUrl;
    }

    /**
     * @param fullEmailPhotoUrl the fullEmailPhotoUrl to set
     */
    public void setFullEmailPhotoUrl(String fullEmailPhotoUrl) {
        this.fullEmailPhotoUrl = fullEmailPhotoUrl;
    }

    /**
     * @return the largePhotoUrl
     */
    public String getLargePhotoUrl() {
        return this.largePhotoUrl;
    }

    /**
     * @param largePhotoUrl the largePhotoUrl to set
     */
    public void setLargePhotoUrl(String largePhotoUrl) {
        this.largePhotoUrl = largePhotoUrl;
    }

    /**
     * @return the smallPhotoUrl
     */
    public String getSmallPhotoUrl() {
        return this.smallPhotoUrl;
    }

    /**
     * @param smallPhotoUrl the smallPhotoUrl to set
     */
    public void setSmallPhotoUrl(String smallPhotoUrl) {
        this.smallPhotoUrl = smallPhotoUrl;
    }

    /**
     * @return the standardEmailPhotoUrl
     */
    public String getStandardEmailPhotoUrl() {
        return this.standardEmailPhotoUrl;
    }

    /**
     * @param standardEmailPhotoUrl the standardEmailPhotoUrl to set
     */
    public void setStandardEmailPhotoUrl(String standardEmailPhotoUrl) {
        this.standardEmailPhotoUrl = standardEmailPhotoUrl;
    }

    /**
     * @return the photoVersionId
     */
    public String getPhotoVersionId() {
        return this.photoVersionId;
    }

    /**
     * @param photoVersionId the photoVersionId to set
     */
    public void setPhotoVersionId(String photoVersionId) {
        this.photoVersionId = photoVersionId;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Prints all six fields in declaration order, so a new field has to be added here to show up
     * in logs.
     */
    @Override
    public String toString() {
        return "Photo [fullEmailPhotoUrl=" + this.fullEmailPhotoUrl + ", largePhotoUrl=" + this.largePhotoUrl
                + ", smallPhotoUrl=" + this.smallPhotoUrl
                + ", standardEmailPhotoUrl=" + this.standardEmailPhotoUrl
                + ", photoVersionId=" + this.photoVersionId + ", url=" + this.url + "]";
    }

}
