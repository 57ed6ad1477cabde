/*
 * Holds one page of file summaries as read from JSON; unknown properties are ignored.
 */
package com.daldanix.chatter.model.darkside;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FileSummaryPage {

    private FileSummary[] files;

    /**
     * @return the files
     */
    public FileSummary[] getFiles() {
        return this.files;
    }

    /**
     * @param files the files to set
     */
    public void setFiles(FileSummary[] files) {
        this.files = files;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each summary, or "null" when no array is set.
        return "FileSummaryPage [files=" + Arrays.toString(this.files) + "]";
    }

}
