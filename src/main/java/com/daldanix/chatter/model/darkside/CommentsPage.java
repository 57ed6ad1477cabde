/*
 * Jackson bean filled from one page of comments. It only holds data: it never fetches further
 * pages, which callers request through nextPageUrl.
 */
package com.daldanix.chatter.model.darkside;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One page of a feed item's comments. total counts all comments of the item, which can be
 * more than this page holds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentsPage {

    /**
     * Stays null when the JSON has no comments array, and iterating it then throws, so check for
     * null first.
     */
    private Comment[] comments;

    private String currentPageUrl;

    private String nextPageUrl;

    /**
     * Boxed, so it is null when absent, and unboxing a null throws. For example, a page of 25
     * comments on an item with 40 has a total of 40.
     */
    private Integer total;

    /**
     * @return the comments
     */
    public Comment[] getComments() {
        return this.comments;
    }

    /**
     * @param comments the comments to set
     */
    public void setComments(Comment[] comments) {
        this.comments = comments;
    }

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
        // Arrays.toString prints every comment on the page through Comment.toString, so the output
        // grows with the page size.
        return "CommentsPage [comments=" + Arrays.toString(this.comments)
                + ", currentPageUrl=" + this.currentPageUrl + ", nextPageUrl=" + this.nextPageUrl
                + ", total=" + this.total + "]";
    }

}
