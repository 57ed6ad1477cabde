package com.daldanix.beem.model.darkside;

import android.content.Context;

import com.daldanix.base.BaseDataObject;
import com.daldanix.beem.R;
import com.daldanix.chatter.model.darkside.Attachment;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/*
 "comment_id": [string],
 "user_id": [number],
 "firstname": [string],
 "lastname": [string],
 "timestamp": [number],
 "comment": [string],
 "pic_url":[string],
 "chatter_user_id": [string],
 "attachment": [object, optional]
 */


@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment extends BaseDataObject {
	
	private String comment_id;	
	private Number user_id;
	private String firstname;
	private String lastname;
	private long timestamp;
	private String comment;
	private String pic_url;
	private String chatter_user_id;	
	private Attachment attachment;
	/**
	 * Set only through setPending and never taken from the dictionary.
	 */
	private boolean pending;
	
	public String language;
	/**
	 * Starts as "" rather than null so it can be used before initWithDict runs. initWithDict also
	 * passes "" as the fallback when "source_language" is absent.
	 */
	public String sourceLanguage = "";//Var in for null safety purposes 
	
	/**
	 * Reads the required keys through the BaseDataObject helpers. attachment and pending are never
	 * read here, so they keep whatever they held before, which is null and false on a new object.
	 */
	public void initWithDict(Map d) {
		comment_id = RequiredString(d, "comment_id");
		user_id = RequiredNumber(d, "user_id");
		chatter_user_id = RequiredString(d, "chatter_user_id");
		firstname = RequiredString(d, "firstname");
		lastname = RequiredString(d, "lastname");
		// longValue() drops any fraction, so 1.9 becomes 1.
		timestamp = RequiredNumber(d, "timestamp").longValue();
		comment = RequiredString(d, "comment");
		pic_url = RequiredString(d, "pic_url");
		
		// language falls back to null, unlike sourceLanguage, so callers must null-check it.
		language = OptionalString(d, "language", null);
		sourceLanguage = OptionalString(d, "source_language", "");
		
	}
	/** Marks whether this comment is pending */
	public void setPending(boolean pending)
	{
		this.pending = pending;
	}
	
	public boolean isPending()
	{
		return pending;
	}
	
	/** @return the comment_id */
	public String getComment_id() {
		return comment_id;
	}

	/**
	 * @param comment_id
	 *            the comment_id to set
	 */
	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	/** @return the user_id */
	public Number getUser_id() {
		return user_id;
	}

	/**
	 * @param user_id
	 *            the user_id to set
	 */
	public void setUser_id(Number user_id) {
		this.user_id = user_id;
	}

	/** @return the firstname */
	public String getFirstname() {
		return firstname;
	}

	/**
	 * @param firstname
	 *            the firstname to set
	 */
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	/** @return the lastname */
	public String getLastname() {
		return lastname;
	}

	/**
	 * @param lastname
	 *            the lastname to set
	 */
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	/** @return the timestamp */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp
	 *            the timestamp to set
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/** @return the comment */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment
	 *            the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/** @return the pic_url */
	public String getPic_url() {
		return pic_url;
	}

	/**
	 * @param pic_url
	 *            the pic_url to set
	 */
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	/** @return the chatter_user_id */
	public String getChatter_user_id() {
		return chatter_user_id;
	}

	/**
	 * @param chatter_user_id
	 *            the chatter_user_id to set
	 */
	public void setChatter_user_id(String chatter_user_id) {
		this.chatter_user_id = chatter_user_id;
	}

	/** @return the attachment */
	public Attachment getAttachment() {
		return attachment;
	}

	/**
	 * @param attachment
	 *            the attachment to set
	 */
	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}

	/**
	 * With both names set, they are formatted through the firstname_lastname string resource. With
	 * one name set, that name is returned alone, so a firstname of "Ann" and a null lastname give
	 * "Ann". With neither set, the result is "", never null.
	 */
	public String getFullname(Context ctx)
	{
		return (firstname != null && lastname != null ?
				ctx.getString(R.string.firstname_lastname, firstname, lastname) :
					( firstname != null ? firstname : (lastname != null ? lastname : ""))
				);
	}
	
}
