package com.daldanix.beem.model.darkside;

import com.daldanix.base.BaseDataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/*
 "content": [string] - Text content of this paragraph
 "comments_array":OBJECT - Array of comments grouped by this paragraph
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParagraphArray extends BaseDataObject{
	private String content;
	private String[] comments_array;

	/**
	 * comments_array is assigned only for a non-empty list. For an empty or null list it keeps its
	 * previous value, null on a new object, so callers get null rather than an empty array.
	 */
	public void initWithDict(Map d) {
		content = RequiredString(d, "content");		
		ArrayList array = RequiredArray(d, "comments_array");
		if(array != null && array.size() >0) {
			// Every element must be a String. toArray into a String[] throws ArrayStoreException
			// on anything else.
			comments_array = (String[]) array.toArray(new String[array.size()]);
		}
	}
	/** @return the content */
	public String getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/** @return the comments_array */
	public String[] getComments_array() {
		return comments_array;
	}

	/**
	 * @param comments_array
	 *            the comments_array to set
	 */
	public void setComments_array(String[] comments_array) {
		this.comments_array = comments_array;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ParagraphArray [content=" + content + ", comments_array="
				+ Arrays.toString(comments_array) + "]";
	}

	

}
