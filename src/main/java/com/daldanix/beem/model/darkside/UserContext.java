/*
 * Holds the user_auth flag from a JSON reply as a boxed Boolean, so an absent key leaves null
 * rather than false.
 */
package com.daldanix.beem.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserContext {
	
	private Boolean user_auth;

	public Boolean getUser_auth() {
		return user_auth;
	}

	public void setUser_auth(Boolean user_auth) {
		this.user_auth = user_auth;
	}

	@Override
	public String toString() {
		return "UserContext [user_auth=" + user_auth + "]";
	}
	
	

}
