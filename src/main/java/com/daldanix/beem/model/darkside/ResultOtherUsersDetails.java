/*
 * Wraps the UserDetails object under result_get_other_users_details in a JSON reply, with unknown
 * top-level keys skipped.
 */
package com.daldanix.beem.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultOtherUsersDetails {

	
	private UserDetails result_get_other_users_details;

	/**
	 * Jackson takes property names from accessor names. This getter is therefore seen as
	 * result_other_users_details, while the setter below reads result_get_other_users_details.
	 */
	public UserDetails getResult_other_users_details() {
		return result_get_other_users_details;
	}

	public void setResult_get_other_users_details(
			UserDetails result_get_other_users_details) {
		this.result_get_other_users_details = result_get_other_users_details;
	}

	@Override
	public String toString() {
		return "ResultGetOtherUsersDetails [result_get_other_users_details="
				+ result_get_other_users_details + "]";
	}



}
