/*
 * Holds one image url, fixed at construction and only readable afterwards.
 */
package com.daldanix.beem.model;

/**
 * The url of one image (a company logo) to download.
 */
public class GetBitmapTaskParam {

	private String imageUrl;

	public GetBitmapTaskParam(String imageUrl) {

		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {

		return imageUrl;
	}

}
