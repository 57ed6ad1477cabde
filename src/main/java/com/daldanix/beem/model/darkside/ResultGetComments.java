/*
 * Wraps the array under result_get_comments in a JSON reply. Jackson binds each element to a
 * Comment through the setter and skips unknown top-level keys.
 */
package com.daldanix.beem.model.darkside;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultGetComments {

	private Comment[] result_get_comments;

	public Comment[] getResult_get_comments() {
		return result_get_comments;
	}

	public void setResult_get_comments(Comment[] result_get_comments) {
		this.result_get_comments = result_get_comments;
	}

	@Override
	public String toString() {
		return "ResultGetComments [result_get_comments="
				+ Arrays.toString(result_get_comments) + "]";
	}
	
	
}
