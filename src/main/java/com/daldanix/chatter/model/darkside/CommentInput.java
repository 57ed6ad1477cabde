/*
 * Wraps a body as the only property of a new-comment request. With NON_NULL, an input whose body
 * is unset serializes to an empty JSON object.
 */
package com.daldanix.chatter.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The request body that adds a comment to a feed item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CommentInput {

    private Body body;

    /**
     * @return the body
     */
    public Body getBody() {
        return this.body;
    }

    /**
     * @param body the body to set
     */
    public void setBody(Body body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "CommentInput [body=" + this.body + "]";
    }

}
