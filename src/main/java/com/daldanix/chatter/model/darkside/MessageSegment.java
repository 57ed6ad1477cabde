/*
 * The smallest unit of a body: Body holds an ordered array of these, and both travel in the same
 * JSON.
 */
package com.daldanix.chatter.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One piece of a body (type "Text", "Mention", "Link", ...) and its text. Null fields
 * are left out on output.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MessageSegment {

    /**
     * Kept as a free string. No set of allowed types is enforced here, so a type this app does not
     * know is kept as it is.
     */
    private String type;

    private String text;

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
     * @return the text
     */
    public String getText() {
        return this.text;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Also used inside Body.toString.
        return "MessageSegment [type=" + this.type + ", text=" + this.text + "]";
    }

}
