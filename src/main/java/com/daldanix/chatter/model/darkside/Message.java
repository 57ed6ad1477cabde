/*
 * Jackson bean sent to create a private message. NON_NULL drops an unset body or recipient list
 * from the JSON, and unknown properties are ignored when one is read.
 */
package com.daldanix.chatter.model.darkside;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The request body of a private message: its text and the ids of its recipients.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Message {

    private String body;

    /**
     * Recipients' user ids. The array is stored and sent as given, with no copy and no check for
     * duplicates.
     */
    private String[] recipients;

    /**
     * @return the body
     */
    public String getBody() {
        return this.body;
    }

    /**
     * @param body the body to set
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * @return the recipients
     */
    public String[] getRecipients() {
        return this.recipients;
    }

    /**
     * @param recipients the recipients to set
     */
    public void setRecipients(String[] recipients) {
        this.recipients = recipients;
    }

    @Override
    public String toString() {
        // Arrays.toString lists each recipient id.
        return "Message [body=" + this.body + ", recipients=" + Arrays.toString(this.recipients) + "]";
    }

}
