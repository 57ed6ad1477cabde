package com.daldanix.beem.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/*
 {"result_add_comment":"true"}
 Response returned from add_comment call
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultAddComment {
	/**
	 * Declared as Object so the value binds whether the server sends the string "true" or another
	 * JSON type. Check its type before use.
	 */
	private Object result_add_comment;

	/** @return the result_add_comment */
	public Object getResult_add_comment() {
		return result_add_comment;
	}

	/**
	 * @param result_add_comment
	 *            the result_add_comment to set
	 */
	public void setResult_add_comment(Object result_add_comment) {
		this.result_add_comment = result_add_comment;
	}

}
