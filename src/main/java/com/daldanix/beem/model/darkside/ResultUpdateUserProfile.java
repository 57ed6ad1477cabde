/*
 * Wraps the UpdatedUserProfileData object under result_update_user_profile in a JSON reply.
 * toString relies on that type's own toString and prints null while the field is unset.
 */
package com.daldanix.beem.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultUpdateUserProfile {

	private UpdatedUserProfileData result_update_user_profile;

	public UpdatedUserProfileData getResult_update_user_profile() {
		return result_update_user_profile;
	}

	public void setResult_update_user_profile(
			UpdatedUserProfileData result_update_user_profile) {
		this.result_update_user_profile = result_update_user_profile;
	}

	@Override
	public String toString() {
		return "ResultUpdateUserProfile [result_update_user_profile="
				+ result_update_user_profile + "]";
	}
	
}
