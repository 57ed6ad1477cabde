/*
 * Wraps the single UserDetails object under result_get_other_users_details_by_chatter_id. When
 * that same key holds an array, ResultEmptyOtherUsersDetailsByChatterId binds it instead. Here
 * Jackson fills UserDetails through its setters, not through initWithDict.
 */
package com.daldanix.beem.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultOtherUsersDetailsByChatterId {
	private UserDetails result_get_other_users_details_by_chatter_id;

	public UserDetails getResult_get_other_users_details_by_chatter_id() {
		return result_get_other_users_details_by_chatter_id;
	}

	public void setResult_get_other_users_details_by_chatter_id(
			UserDetails result_get_other_users_details_by_chatter_id) {
		this.result_get_other_users_details_by_chatter_id = result_get_other_users_details_by_chatter_id;
	}

	@Override
	public String toString() {
		return "ResultGetOtherUsersDetailsByChatterId [result_get_other_users_details_by_chatter_id="
				+ result_get_other_users_details_by_chatter_id + "]";
	}
	
	
}
