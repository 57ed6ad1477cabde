package com.daldanix.chatter.model.darkside;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One page of feed items read from JSON. Unknown properties are ignored. There is no NON_NULL
 * rule, so null fields are written out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedItemsPage {
    private String currentPageUrl;
    
    private Boolean isModifiedToken;
    
    private Boolean isModifiedUrl;
    
    private FeedItem[] items;
    
    /**
     * @return the currentPageUrl
     */
    public String getCurrentPageUrl() {
        return currentPageUrl;
    }
    
    /**
     * @param currentPageUrl the currentPageUrl to set
     */
    public void setCurrentPageUrl(String currentPageUrl) {
        this.currentPageUrl = currentPageUrl;
    }
    
    /**
     * @return the isModifiedToken
     */
    public Boolean getIsModifiedToken() {
        return isModifiedToken;
    }
    
    /**
     * @param isModifiedToken the isModifiedToken to set
     */
    public void setIsModifiedToken(Boolean isModifiedToken) {
        this.isModifiedToken = isModifiedToken;
    }
    
    /**
     * @return the isModifiedUrl
     */
    public Boolean getIsModifiedUrl() {
        return isModifiedUrl;
    }
    
    /**
     * @param isModifiedUrl the isModifiedUrl to set
     */
    public void setIsModifiedUrl(Boolean isModifiedUrl) {
        this.isModifiedUrl = isModifiedUrl;
    }

	/**
	 * @return the items
	 */
	public FeedItem[] getItems() {
		return items;
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(FeedItem[] items) {
		this.items = items;
	}
	
	/**
	 * Prints every item through FeedItem.toString, which in turn prints attachments and their byte
	 * arrays, so output can be large. A null items array prints as "null".
	 */
	@Override
	public String toString() {
		return "FeedItemsPage [currentPageUrl=" + currentPageUrl + ", isModifiedToken=" + isModifiedToken
				+ ", isModifiedUrl=" + isModifiedUrl + ", items=" + Arrays.toString(items) + "]";
	} 
}
