/*
 * Copies a feed's description, name, feed_id and image_url from a parsed map through the inherited
 * optional readers, defaulting to an empty string or 0.
 */
package com.daldanix.data.beem;

import com.daldanix.base.BaseDataObject;

import java.util.Map;

public class BeemFeed extends BaseDataObject {
	public String imageUrl, name, desc;
	public Number feedId;
	public BeemFeed(Map data) {
		this.desc    = OptionalString(data, "description", "");
		this.name    = OptionalString(data, "name", "");
		this.feedId  = OptionalNumber(data, "feed_id", 0);
		this.imageUrl = OptionalString(data, "image_url", "");
	}
}
