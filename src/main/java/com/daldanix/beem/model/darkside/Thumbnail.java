/*
 * One picture size, bound either by Jackson or by hand through fromDict, which reads the same
 * three keys. Both paths write the same fields, so a later fromDict call overwrites what Jackson
 * set.
 */
package com.daldanix.beem.model.darkside;

import com.daldanix.base.BaseDataObject;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/*
 "url": [string]
 "width": [number]
 "height": [number]
 */

/**
 * One size of a picture, kept in maps keyed by size ("original", "100x100", "200x200"). Filled by
 * Jackson or by fromDict from a parsed map.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Thumbnail extends BaseDataObject {

	private String url;
	/**
	 * Number rather than int, so a missing size stays null and an integer or a fraction is kept as
	 * given.
	 */
	private Number width;
	private Number height;

	/**
	 * A missing key leaves its field null.
	 */
	public void fromDict(Map map) {
		url = OptionalString(map, "url", null);
		width = OptionalNumber(map, "width", null);
		height = OptionalNumber(map, "height", null);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Number getWidth() {
		return width;
	}

	public void setWidth(Number width) {
		this.width = width;
	}

	public Number getHeight() {
		return height;
	}

	public void setHeight(Number height) {
		this.height = height;
	}

	@Override
	public String toString() {
		return "Thumbnail [url=" + url + ", width=" + width + ", height="
				+ height + "]";
	}

}
