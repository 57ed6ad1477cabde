/*
 * Jackson bean for one page of group memberships, shaped like the comments page: this page's array
 * plus paging links and a total for the whole list.
 */
package com.daldanix.chatter.model.darkside;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One page of the groups the user is a member of.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupsPage {

    /**
     * Null when the JSON has no array. Each entry can become a Category through
     * GroupDetails.toCommonModelCategory.
     */
    private GroupDetails[] groups;

    private String currentPageUrl;

    /**
     * Only stored and never followed here, so a caller that wants every group must request this
     * page itself.
     */
    private String nextPageUrl;

    /**
     * Boxed count of all memberships, not just this page; null when absent.
     */
    private Integer total;

    /**
     * @return the groups
     */
    public GroupDetails[] getGroups() {
        return this.groups;
    }

    /**
     * @param groups the groups to set
     */
    public void setGroups(GroupDetails[] groups) {
        this.groups = groups;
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
        return "GroupsPage [groups=" + Arrays.toString(this.groups)
                + ", currentPageUrl=" + this.currentPageUrl + ", nextPageUrl=" + this.nextPageUrl
                + ", total=" + this.total + "]";
    }

}
