/*
 * Holds the RequestResult of a profile update, whose payload is an UpdatedUserProfileData; null
 * until setRequestResult is called.
 */
package com.daldanix.beem.model;

import com.daldanix.beem.model.darkside.UpdatedUserProfileData;

public class UpdateUserProfileTaskResult {

	private RequestResult<UpdatedUserProfileData> requestResult;

	public RequestResult<UpdatedUserProfileData> getRequestResult() {

		return requestResult;
	}

	public void setRequestResult(
			RequestResult<UpdatedUserProfileData> requestResult) {

		this.requestResult = requestResult;
	}
}
