package com.daldanix.chatter.model.darkside;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Unknown JSON properties are skipped instead of failing deserialization. On output, any field
 * left null is omitted, so a partly filled attachment serializes only what was set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Attachment {

    private String title;

    private String description;

    private String attachmentType;

    private String renditionUrl240By180;

    private String renditionUrl720By480;

    private String renditionUrl;

    private String type;

    private String textPreview;

    /**
     * Boolean wrappers rather than primitives, so an absent flag stays null and is left out of
     * JSON instead of becoming false.
     */
    private Boolean hasImagePreview;

    private Boolean hasPdfPreview;

    private String fileType;

    private String fileSize;

    private String fileExtension;

    private String downloadUrl;

    /**
     * The three image fields hold raw bytes. Their getters and setters pass the same array
     * reference in and out, so a caller that changes the array changes this object.
     */
    private byte[] renditionImage;

    private byte[] rendition240By180Image;

    private byte[] rendition720By480Image;

    private String url;

    /**
     * Poll data (choices, the current user's choice, the vote total) sits in the same class as
     * file data. Whichever group is not set stays null and is not serialized.
     */
    private FeedPollChoice[] choices;

    private String myChoiceId;

    /**
     * Integer rather than int, so a missing vote total is null rather than 0.
     */
    private Integer totalVoteCount;

    private String contentUrl;

    /**
     * mimeType and contentUrl are declared last and have their accessors after toString. toString
     * still includes both.
     */
    private String mimeType;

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
     * @return the attachmentType
     */
    public String getAttachmentType() {
        return this.attachmentType;
    }

    /**
     * @param attachmentType the attachmentType to set
     */
    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    /**
     * @return the renditionUrl240By180
     */
    public String getRenditionUrl240By180() {
        return this.renditionUrl240By180;
    }

    /**
     * @param renditionUrl240By180 the renditionUrl240By180 to set
     */
    public void setRenditionUrl240By180(String renditionUrl240By180) {
        this.renditionUrl240By180 = renditionUrl240By180;
    }

    /**
     * @return the renditionUrl720By480
     */
    public String getRenditionUrl720By480() {
        return this.renditionUrl720By480;
    }

    /**
     * @param renditionUrl720By480 the renditionUrl720By480 to set
     */
    public void setRenditionUrl720By480(String renditionUrl720By480) {
        this.renditionUrl720By480 = renditionUrl720By480;
    }

    /**
     * @return the renditionUrl
     */
    public String getRenditionUrl() {
        return this.renditionUrl;
    }

    /**
     * @param renditionUrl the renditionUrl to set
     */
    public void setRenditionUrl(String renditionUrl) {
        this.renditionUrl = renditionUrl;
    }

    /**
     * @return the type
     */
    public String getType() {
        return this.type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the textPreview
     */
    public String getTextPreview() {
        return this.textPreview;
    }

    /**
     * @param textPreview the textPreview to set
     */
    public void setTextPreview(String textPreview) {
        this.textPreview = textPreview;
    }

    /**
     * @return the hasImagePreview
     */
    public Boolean getHasImagePreview() {
        return this.hasImagePreview;
    }

    /**
     * @param hasImagePreview the hasImagePreview to set
     */
    public void setHasImagePreview(Boolean hasImagePreview) {
        this.hasImagePreview = hasImagePreview;
    }

    /**
     * @return the hasPdfPreview
     */
    public Boolean getHasPdfPreview() {
        return this.hasPdfPreview;
    }

    /**
     * @param hasPdfPreview the hasPdfPreview to set
     */
    public void setHasPdfPreview(Boolean hasPdfPreview) {
        this.hasPdfPreview = hasPdfPreview;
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
     * @return the fileSize
     */
    public String getFileSize() {
        return this.fileSize;
    }

    /**
     * @param fileSize the fileSize to set
     */
    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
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
     * @return the renditionImage
     */
    public byte[] getRenditionImage() {
        return this.renditionImage;
    }

    /**
     * @param renditionImage the renditionImage to set
     */
    public void setRenditionImage(byte[] renditionImage) {
        this.renditionImage = renditionImage;
    }

    /**
     * @return the rendition240By180Image
     */
    public byte[] getRendition240By180Image() {
        return this.rendition240By180Image;
    }

    /**
     * @param rendition240By180Image the rendition240By180Image to set
     */
    public void setRendition240By180Image(byte[] rendition240By180Image) {
        this.rendition240By180Image = rendition240By180Image;
    }

    /**
     * @return the rendition720By480Image
     */
    public byte[] getRendition720By480Image() {
        return this.rendition720By480Image;
    }

    /**
     * @param rendition720By480Image the rendition720By480Image to set
     */
    public void setRendition720By480Image(byte[] rendition720By480Image) {
        this.rendition720By480Image = rendition720By480Image;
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

    /**
     * @return the choices
     */
    public FeedPollChoice[] getChoices() {
        return this.choices;
    }

    /**
     * @param choices the choices to set
     */
    public void setChoices(FeedPollChoice[] choices) {
        this.choices = choices;
    }

    /**
     * @return the myChoiceId
     */
    public String getMyChoiceId() {
        return this.myChoiceId;
    }

    /**
     * @param myChoiceId the myChoiceId to set
     */
    public void setMyChoiceId(String myChoiceId) {
        this.myChoiceId = myChoiceId;
    }

    /**
     * @return the totalVoteCount
     */
    public Integer getTotalVoteCount() {
        return this.totalVoteCount;
    }

    /**
     * @param totalVoteCount the totalVoteCount to set
     */
    public void setTotalVoteCount(Integer totalVoteCount) {
        this.totalVoteCount = totalVoteCount;
    }

    /**
     * toString lists fields in its own order, not declaration order. It prints each byte array
     * element by element, so the text grows with image size; a null array prints as "null".
     */
    @Override
    public String toString() {
        // Poll choices are printed through each FeedPollChoice's own toString.
        return "Attachment [title=" + this.title + ", description=" + this.description + ", attachmentType="
                + this.attachmentType + ", renditionUrl240By180=" + this.renditionUrl240By180
                + ", renditionUrl720By480=" + this.renditionUrl720By480 + ", renditionUrl=" + this.renditionUrl
                + ", type=" + this.type + ", textPreview=" + this.textPreview + ", hasImagePreview="
                + this.hasImagePreview + ", hasPdfPreview=" + this.hasPdfPreview + ", fileType=" + this.fileType
                + ", mimeType=" + this.mimeType + ", fileSize=" + this.fileSize + ", fileExtension="
                + this.fileExtension + ", contentUrl=" + this.contentUrl + ", downloadUrl=" + this.downloadUrl
                + ", renditionImage="
                + Arrays.toString(renditionImage) + ", rendition240By180Image="
                + Arrays.toString(rendition240By180Image) + ", rendition720By480Image="
                + Arrays.toString(rendition720By480Image) + ", url=" + this.url + ", choices="
                + Arrays.toString(this.choices) + ", myChoiceId=" + this.myChoiceId + ", totalVoteCount="
                + this.totalVoteCount + "]";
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
     * @return the contentUrl
     */
    public String getContentUrl() {
        return this.contentUrl;
    }

    /**
     * @param contentUrl the contentUrl to set
     */
    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

}
