/*
 * Copies a category's description, name, id and image_url from a map through the inherited
 * optional readers with empty or 0 defaults. The feeds list starts empty and is not read from the
 * map.
 */
package com.daldanix.data.beem;

import com.daldanix.base.BaseDataObject;

import java.util.ArrayList;
import java.util.Map;

public class BeemFeedCategory extends BaseDataObject {
	public String imageUrl, name, desc;
	public ArrayList<BeemFeed> feeds;
	public Number categoryId;
	public BeemFeedCategory(Map data) {
		this.desc       = OptionalString(data, "description", "");
		this.name       = OptionalString(data, "name", "");
		this.categoryId = OptionalNumber(data, "id", 0);
		this.imageUrl   = OptionalString(data, "image_url", "");
		this.feeds      = new ArrayList<BeemFeed>();
	}
}
