/*
 * Wraps the reply to an add-social-network request, whose single property is mapped into a nested
 * UserContext object.
 */
package com.daldanix.beem.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultAddSocialNetwork {
	/**
	 * The mapper builds a UserContext from the reply's object under this key.
	 */
	private UserContext result_add_social_network;

	public UserContext getResult_add_social_network() {
		return result_add_social_network;
	}

	public void setResult_add_social_network(UserContext result_add_social_network) {
		this.result_add_social_network = result_add_social_network;
	}

	@Override
	public String toString() {
		// Uses UserContext's own toString for the nested value.
		return "ResultAddSocialNetwork [result_add_social_network=" + result_add_social_network + "]";
	}

}
