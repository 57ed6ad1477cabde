/*
 * Carries the four values one download needs, all fixed at construction with no setters, so each
 * instance describes exactly one download and cannot be changed while it is under way.
 */
package com.daldanix.beem.model;

/**
 * An attachment to download from an absolute url. It is saved as title.fileExtension.
 */
public class DownloadAttachmentContentRequestParam extends BaseRequestParam {

	private String url;
	private String title;
	private String fileExtension;
	/**
	 * Kept alongside the extension so the result can report the type it was asked for.
	 */
	private String mimeType;

	public DownloadAttachmentContentRequestParam(String url, String title,
			String fileExtension, String mimeType) {

		super();
		this.url = url;
		this.title = title;
		this.fileExtension = fileExtension;
		this.mimeType = mimeType;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public String getMimeType() {
		return mimeType;
	}

	@Override
	public String toString() {

		return "DownloadAttachmentContentRequestParam [url=" + url
				+ ", title=" + title + ", fileExtension=" + fileExtension
				+ ", mimeType=" + mimeType + "]";
	}

}
