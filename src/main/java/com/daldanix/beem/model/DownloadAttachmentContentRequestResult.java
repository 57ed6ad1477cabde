/*
 * A mutable holder filled through its setters once a download is done; each field stays null until
 * its setter runs, so a reader should check filePath before opening anything.
 */
package com.daldanix.beem.model;

/**
 * Where a downloaded attachment was saved, with the mime type and extension it was asked for.
 */
public class DownloadAttachmentContentRequestResult {

	private String filePath;
	private String mimeType;
	private String fileExtension;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

}
