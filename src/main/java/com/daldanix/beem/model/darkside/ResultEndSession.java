/*
 * Wraps the result_end_session array of a JSON reply. Jackson fills it through the setter and
 * skips any other top-level key.
 */
package com.daldanix.beem.model.darkside;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultEndSession {

	private Object[] result_end_session;

	public Object[] getResult_end_session() {
		return result_end_session;
	}

	public void setResult_end_session(Object[] result_end_session) {
		this.result_end_session = result_end_session;
	}

	@Override
	public String toString() {
		// Arrays.toString lists the elements rather than the array's identity hash.
		return "ResultEndSession [result_end_session="
				+ Arrays.toString(result_end_session) + "]";
	}

	
	
}
