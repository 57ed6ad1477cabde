package com.daldanix.beem.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/*
 feed_type": [number] e.g. "1"
 "feed_name": [string] e.g. "Feed Name"
 "image_url": [string] e.g. "http://www.example.com/image_for_this_feed.jpg"
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedSource {
	private Integer feed_type;
	private String feed_name;
	private String image_url;
	/**
	 * Not in the sample above but bound by name like the rest. Being a Long, it stays null when
	 * absent.
	 */
	private Long category_id;
	
	@JsonProperty("public") private int isPublic;
	
	/** @return the feed_type */
	public Integer getFeed_type() {
		return feed_type;
	}

	/**
	 * @param feed_type
	 *            the feed_type to set
	 */
	public void setFeed_type(Integer feed_type) {
		this.feed_type = feed_type;
	}

	/** @return the feed_name */
	public String getFeed_name() {
		return feed_name;
	}

	/**
	 * @param feed_name
	 *            the feed_name to set
	 */
	public void setFeed_name(String feed_name) {
		this.feed_name = feed_name;
	}

	/** @return the image_url */
	public String getImage_url() {
		return image_url;
	}

	/**
	 * @param image_url
	 *            the image_url to set
	 */
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	
	
	/**
	 * Jackson needs this no-argument constructor to create instances.
	 */
	public FeedSource()
	{
	}
	
	
	public Long getCategory_id() {
		return category_id;
	}

	public void setCategory_id(Long category_id) {
		this.category_id = category_id;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "FeedSource [feed_type=" + feed_type + ", feed_name="
				+ feed_name + ", image_url=" + image_url + ", category_id="
				+ category_id + ", isPublic=" + isPublic + "]";
	}
	
	public int getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(int isPublic) {
		this.isPublic = isPublic;
	}

}
