/*
 * Jackson bean for a feed item's like summary. Unlike the comment and group pages, it holds no
 * array of entries, only paging links and the count.
 */
package com.daldanix.chatter.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One page of a feed item's likes. total counts all likes; currentPageUrl is the path a like is
 * posted to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LikesPage {

    /**
     * Because a like is posted to this path, the item's likes page has to be read before a like
     * can be added.
     */
    private String currentPageUrl;

    private String nextPageUrl;

    /**
     * Kept as sent; like the other links, it is stored and never followed here.
     */
    private String previousPageUrl;

    /**
     * Boxed: 12 for an item with 12 likes, or null when the JSON leaves it out, and unboxing a
     * null throws.
     */
    private Integer total;

    /**
     * @return the currentPageUrl
     */
    public String getCurrentPageUrl() {
        return this.currentPageUrl;
    }

    /**
     * @param currentPageUrl the currentPageUrl to set
     */
    public void setCurrentPageUrl(String currentPageUrl) {
        this.currentPageUrl = currentPageUrl;
    }

    /**
     * @return the nextPageUrl
     */
    public String getNextPageUrl() {
        return this.nextPageUrl;
    }

    /**
     * @param nextPageUrl the nextPageUrl to set
     */
    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    /**
     * @return the previousPageUrl
     */
    public String getPreviousPageUrl() {
        return this.previousPageUrl;
    }

    /**
     * @param previousPageUrl the previousPageUrl to set
     */
    public void setPreviousPageUrl(String previousPageUrl) {
        this.previousPageUrl = previousPageUrl;
    }

    /**
     * @return the total
     */
    public Integer getTotal() {
        return this.total;
    }

    /**
     * @param total the total to set
     */
    public void setTotal(Integer total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "LikesPage [currentPageUrl=" + this.currentPageUrl + ", nextPageUrl=" + this.nextPageUrl
                + ", previousPageUrl=" + this.previousPageUrl + ", total=" + this.total + "]";
    }

}
