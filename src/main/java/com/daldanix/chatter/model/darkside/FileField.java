/*
 * Small bean sent with an uploaded file. NON_NULL leaves out whichever of desc and title is unset,
 * so an upload with only a title sends just the title.
 */
package com.daldanix.chatter.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The json part of a file upload: the file's description and title.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class FileField {

    /**
     * Jackson names the property after getDesc, so it is read and written as desc.
     */
    private String desc;

    private String title;

    /**
     * @return the desc
     */
    public String getDesc() {
        return this.desc;
    }

    /**
     * @param desc the desc to set
     */
    public void setDesc(String desc) {
        this.desc = desc;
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

    @Override
    public String toString() {
        return "FileField [desc=" + this.desc + ", title=" + this.title + "]";
    }

}
