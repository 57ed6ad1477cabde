/*
 * Holds one feed post as read from JSON: its body, attachment, author, comment and like pages,
 * creation time and id. It converts the post into the shared Article and ArticleContent models.
 * toCommonModel produces the list-level Article with counts and a heading.
 * toCommonModelArticleContent also carries the author name parts, the author photo, converted
 * comments and the body as a single paragraph. Both conversions only read this object's fields, so
 * they can be called in any order.
 */
package com.daldanix.chatter.model.darkside;

import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.beem.model.darkside.Article;
import com.daldanix.beem.model.darkside.ArticleContent;
import com.daldanix.beem.model.darkside.ParagraphArray;
import com.daldanix.beem.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Unknown JSON properties are skipped on read, and null fields are left out when this object is
 * written as JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class FeedItem {
    private Body body;
    
    private Attachment attachment;
    
    private UserDetails actor;
    
   private CommentsPage comments;
   
    private Date createdDate;
    
    private String id;
    
    private Boolean isLikedByCurrentUser;
    
    private LikesPage likes;
    
    private Refference myLike;
    
    /**
     * @return the body
     */
    public Body getBody() {
        return body;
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
        return attachment;
    }
    
    /**
     * @param attachment the attachment to set
     */
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }
    
    /**
     * @return the actor
     */
    public UserDetails getActor() {
        return actor;
    }
    
    /**
     * @param actor the actor to set
     */
    public void setActor(UserDetails actor) {
        this.actor = actor;
    }
    
    /**
     * @return the comments
     */
    public CommentsPage getComments() {
        return comments;
    }
    
    /**
     * @param comments the comments to set
     */
    public void setComments(CommentsPage comments) {
        this.comments = comments;
    }
    
    /**
     * @return the createdDate
     */
    public Date getCreatedDate() {
        return createdDate;
    }
    
    /**
     * @param createdDate the createdDate to set
     */
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
    
    /**
     * @return the id
     */
    public String getId() {
        return id;
    }
    
    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }
    
    /**
     * @return the isLikedByCurrentUser
     */
    public Boolean getIsLikedByCurrentUser() {
        return isLikedByCurrentUser;
    }
    
    /**
     * @param isLikedByCurrentUser the isLikedByCurrentUser to set
     */
    public void setIsLikedByCurrentUser(Boolean isLikedByCurrentUser) {
        this.isLikedByCurrentUser = isLikedByCurrentUser;
    }
    
    /**
     * @return the likes
     */
    public LikesPage getLikes() {
        return likes;
    }
    
    /**
     * @param likes the likes to set
     */
    public void setLikes(LikesPage likes) {
        this.likes = likes;
    }
    
    /**
     * @return the myLike
     */
    public Refference getMyLike() {
        return myLike;
    }
    
    /**
     * @param myLike the myLike to set
     */
    public void setMyLike(Refference myLike) {
        this.myLike = myLike;
    }
    
    /**
     * Builds an Article tagged with ExternalSystem.Chatter. The author and the comment and like
     * counts are set only when their sources are non-null; otherwise those Article fields are not
     * touched.
     */
    public Article toCommonModel() {
        Article article = new Article();
        article.setSystem(ExternalSystem.Chatter);
        article.setArticle_id(this.id);
        
        // Author is the first name, plus a space and the last name when one is present: first "X"
        // and last "Y" give "X Y", and last null gives "X". A null first name leaves the author
        // unset even when a last name exists.
        if(this.actor != null && this.actor.getFirstName() != null) {
            article.setAuthor(
            		this.actor.getFirstName() + 
					(this.actor.getLastName() != null ? " " + this.actor.getLastName() : "")
        	);
        }
        // Comment count is the comments page total narrowed to int; with no page or no total it is
        // not set.
        if(this.comments != null && this.comments.getTotal() != null) {
            article.setComment_count(this.comments.getTotal().intValue());
        }
        article.setHas_voted(this.isLikedByCurrentUser);
        article.setHeading(Utils.bodyToString(body));
        // Epoch milliseconds become whole seconds by integer division, so 1234567 ms gives 1234
        // and the fractional second is dropped.
        article.setPublish_timestamp(this.createdDate.getTime() / 1000);
        // The like total feeds two fields: sentiment_rating gets it as an int, and current_reading
        // gets the value unconverted.
        if(this.likes != null && this.likes.getTotal() != null) {
            article.setSentiment_rating(this.likes.getTotal().intValue());
            article.setCurrent_reading(this.likes.getTotal());
        }
        article.setAttachment(this.attachment);
        return article;
    }
    @Override
    public String toString() {
        return "FeedItem [body=" + body + ", attachment=" + attachment + ", actor=" + actor + ", comments="
                + comments + ", createdDate=" + createdDate + ", id=" + id + ", isLikedByCurrentUser="
                + isLikedByCurrentUser + ", likes=" + likes + ", myLike=" + myLike + "]";
    }
    
    /**
     * Builds the detailed ArticleContent view. Unlike toCommonModel, it always sets a comment
     * count, 0 when there is no comments page. It also fills separate first-name and last-name
     * fields as well as the combined author.
     */
    public ArticleContent toCommonModelArticleContent() {
        ArticleContent content = new ArticleContent();
        content.setArticle_id(this.id);
        
        if(this.actor != null && this.actor.getFirstName() != null) {
            content.setAuthor(
                    this.actor.getFirstName() + 
						(this.actor.getLastName() != null ? " " + this.actor.getLastName() : "")
            );
        }       
        // The name parts are set independently, so a post with only a last name still gets
        // authorLastName while the combined author stays unset.
        if (this.actor != null && this.actor.getLastName() != null) {
        	content.setAuthorLastName(this.actor.getLastName());
        }
        if (this.actor != null && this.actor.getFirstName() != null) {
        	content.setAuthorFirstName(this.actor.getFirstName());
        }
        if (this.actor != null && this.actor.getPhoto() != null) {
        	// The author photo's full email photo URL serves as the content image.
        	content.setImage_url(this.actor.getPhoto().getFullEmailPhotoUrl());
        }
        content.setCan_share_to_public(false);
        if(this.comments != null) {
            content.setComment_count(this.comments.getTotal().intValue());
            // Two Comment types meet here. The loop reads this package's Comment, and
            // toCommonModelComment converts each one into the shared model's Comment, hence the
            // fully qualified name; comment order is kept.
            List<com.daldanix.beem.model.darkside.Comment> commentList =
                    new ArrayList<com.daldanix.beem.model.darkside.Comment>();
            for(Comment c : this.comments.getComments()) {
                commentList.add(c.toCommonModelComment());
            }
            // Passing a zero-length array makes toArray allocate a correctly typed array of the
            // list's size.
            content.setComments(commentList.toArray(new com.daldanix.beem.model.darkside.Comment[0]));
        }else{
            content.setComment_count(0);
        }
        content.setHas_voted(this.isLikedByCurrentUser);
        content.setPublish_timestamp(this.createdDate.getTime()/1000);
        // As in toCommonModel, the like total supplies both sentiment_rating and current_reading.
        content.setSentiment_rating(this.likes.getTotal());
        content.setCurrent_reading(this.likes.getTotal());
        // The whole body text becomes one paragraph, so the paragraph array always has exactly one
        // element.
        ParagraphArray pa = new ParagraphArray();
        pa.setContent(
            Utils.bodyToString(this.body)
        );
        content.setParagraph_array(new ParagraphArray[]{pa});
        content.addAttachment(this.attachment);
       
        if (this.actor != null) {
        	// userId comes from the actor's id and is set only when an actor exists.
        	content.setUserId(this.actor.getId());
        }
        
        return content;
    }
}
