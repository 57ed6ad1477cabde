/*
 * Holds the id and url of a referenced record as Jackson reads them, ignoring any other keys in
 * that JSON object.
 */
package com.daldanix.chatter.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A reference to a record (a like, a subscription): its id and its URL path.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Refference {

    private String id;

    private String url;

    /**
     * @return the id
     */
    public String getId() {
        return this.id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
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
     * Either field prints as "null" when the reply left it out, since plain concatenation is used.
     */
    @Override
    public String toString() {
        return "Refference [id=" + this.id + ", url=" + this.url + "]";
    }

}
