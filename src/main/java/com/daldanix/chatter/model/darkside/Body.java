/*
 * Holds both forms a body can take, plain text and a segment list, and either may be null.
 */
package com.daldanix.chatter.model.darkside;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A post or comment body: its text and the message segments it is made of.
 * Unknown JSON properties are ignored. On output only what was set is written, so a body built for
 * a new post carries just its segments.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Body {

    /**
     * Kept in the order the JSON array gave. The setter stores the caller's array itself and the
     * getter returns it, so callers share one array.
     */
    private MessageSegment[] messageSegments;

    private String text;

    /**
     * @return the messageSegments
     */
    public MessageSegment[] getMessageSegments() {
        return this.messageSegments;
    }

    /**
     * @param messageSegments the messageSegments to set
     */
    public void setMessageSegments(MessageSegment[] messageSegments) {
        this.messageSegments = messageSegments;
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
        // Arrays.toString prints each segment through MessageSegment.toString, and prints null
        // when no array is set.
        return "Body [messageSegments=" + Arrays.toString(this.messageSegments) + ", text=" + this.text + "]";
    }

}
