/*
 * Data holder for one file's metadata; it does no fetching itself. Because downloadUrl is
 * relative, a download has to join it to the stored instance URL, which has no trailing slash.
 */
package com.daldanix.chatter.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A file in the user's files. downloadUrl is a path relative to the instance URL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileSummary {

    private String id;

    private String title;

    private String description;

    /**
     * Cannot be opened on its own; the stored base URL supplies the host.
     */
    private String downloadUrl;

    /**
     * fileExtension, fileType and mimeType are each taken as the JSON gives them and are never
     * checked against one another here.
     */
    private String fileExtension;

    private String fileType;

    private String mimeType;

    /**
     * Boxed Long: null when the JSON leaves out the size, and unboxing it for arithmetic would
     * then throw.
     */
    private Long contentSize;

    /**
     * A separate address from downloadUrl; neither is derived from the other here.
     */
    private String url;

    /**
     * @return the id
     */
    public String getId() {
        return this.id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the downloadUrl
     */
    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    /**
     * @param downloadUrl the downloadUrl to set
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * @return the fileExtension
     */
    public String getFileExtension() {
        return this.fileExtension;
    }

    /**
     * @param fileExtension the fileExtension to set
     */
    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    /**
     * @return the fileType
     */
    public String getFileType() {
        return this.fileType;
    }

    /**
     * @param fileType the fileType to set
     */
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * @return the mimeType
     */
    public String getMimeType() {
        return this.mimeType;
    }

    /**
     * @param mimeType the mimeType to set
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * @return the contentSize
     */
    public Long getContentSize() {
        return this.contentSize;
    }

    /**
     * @param contentSize the contentSize to set
     */
    public void setContentSize(Long contentSize) {
        this.contentSize = contentSize;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints every field on one line for logs, with nulls shown as null.
        return "FileSummary [id=" + this.id + ", title=" + this.title + ", description=" + this.description
                + ", downloadUrl=" + this.downloadUrl + ", fileExtension=" + this.fileExtension
                + ", fileType=" + this.fileType + ", mimeType=" + this.mimeType
                + ", contentSize=" + this.contentSize + ", url=" + this.url + "]";
    }

}
