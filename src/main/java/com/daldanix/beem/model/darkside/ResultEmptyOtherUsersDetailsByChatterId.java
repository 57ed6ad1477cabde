/*
 * Holds the reply to a get-other-users-details-by-chatter-id call when that key carries a JSON
 * array. Jackson fills it through the setter and skips unknown top-level keys.
 */
package com.daldanix.beem.model.darkside;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultEmptyOtherUsersDetailsByChatterId {
	
	private Object[] result_get_other_users_details_by_chatter_id;

	public Object[] getResult_get_other_users_details_by_chatter_id() {
		return result_get_other_users_details_by_chatter_id;
	}

	public void setResult_get_other_users_details_by_chatter_id(
			Object[] result_get_other_users_details_by_chatter_id) {
		this.result_get_other_users_details_by_chatter_id = result_get_other_users_details_by_chatter_id;
	}

	@Override
	public String toString() {
		// Arrays.toString lists each element, and prints "null" while the field has not been set.
		return "ResultEmptyOtherUsersDetailsByChatterId [result_get_other_users_details_by_chatter_id="
				+ Arrays.toString(result_get_other_users_details_by_chatter_id)
				+ "]";
	}
	
	
	
}
