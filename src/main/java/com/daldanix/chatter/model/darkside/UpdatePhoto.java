/*
 * Serialises to the single fileId key. With NON_NULL inclusion a null fileId is left out, so the
 * body is written as an empty object rather than carrying a null value.
 */
package com.daldanix.chatter.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The request body that makes an uploaded file the user's photo.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UpdatePhoto {

    private String fileId;

    /**
     * @return the fileId
     */
    public String getFileId() {
        return this.fileId;
    }

    /**
     * @param fileId the fileId to set
     */
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    @Override
    public String toString() {
        return "UpdatePhoto [fileId=" + this.fileId + "]";
    }

}
