/*
 * Jackson bean for one Chatter comment, plus a converter into the app's own comment model. The
 * nested body, attachment and user come from the same JSON, and toCommonModelComment flattens them
 * into the app model's fields.
 */
package com.daldanix.chatter.model.darkside;

import com.daldanix.beem.utils.Utils;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A comment on a feed item: who wrote it and when, its body and any file attached.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {

    private String id;

    private Body body;

    private Attachment attachment;

    private UserDetails user;

    /**
     * Null when the JSON has no date; toCommonModelComment then leaves the timestamp unset.
     */
    private Date createdDate;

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

    /**
     * @return the attachment
     */
    public Attachment getAttachment() {
        return this.attachment;
    }

    /**
     * @param attachment the attachment to set
     */
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    /**
     * @return the user
     */
    public UserDetails getUser() {
        return this.user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(UserDetails user) {
        this.user = user;
    }

    /**
     * @return the createdDate
     */
    public Date getCreatedDate() {
        return this.createdDate;
    }

    /**
     * @param createdDate the createdDate to set
     */
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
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
     * The comment in the app's model. The timestamp is in whole seconds, as for feed items. The
     * author's names, Chatter id and photo are taken only when the comment has a user. No Beem
     * user id exists for a Chatter author, so user_id is 0, which is no Beem user (the article
     * screen compares it with the signed-in user's).
     */
    public com.daldanix.beem.model.darkside.Comment toCommonModelComment() {
        com.daldanix.beem.model.darkside.Comment comment = new com.daldanix.beem.model.darkside.Comment();
        comment.setComment_id(this.id);
        comment.setUser_id(0);
        // The body is passed as it is, even when null; Utils.bodyToString decides what text that
        // gives.
        comment.setComment(Utils.bodyToString(this.body));
        if (this.createdDate != null) {
            // Integer division drops the milliseconds: a getTime() of 1500000000123 gives a
            // timestamp of 1500000000. With no date, the model's default stays.
            comment.setTimestamp(this.createdDate.getTime() / 1000);
        }
        if (this.user != null) {
            comment.setFirstname(this.user.getFirstName());
            comment.setLastname(this.user.getLastName());
            comment.setChatter_user_id(this.user.getId());
            // A user with no photo leaves pic_url unset, instead of failing on the null photo.
            if (this.user.getPhoto() != null) {
                comment.setPic_url(this.user.getPhoto().getFullEmailPhotoUrl());
            }
        }
        // The attachment object itself is handed over, so the app model and this comment share it.
        comment.setAttachment(this.attachment);
        // Comments from Chatter are never translated.
        comment.language = comment.sourceLanguage;
        return comment;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString, and the date prints in Date's default
        // format.
        return "Comment [id=" + this.id + ", body=" + this.body + ", attachment=" + this.attachment
                + ", user=" + this.user + ", createdDate=" + this.createdDate + ", url=" + this.url + "]";
    }

}
