/*
 * Builds the authorize and token URLs from one Salesforce login host and, on a token reply,
 * returns a SalesforceAccessGrant so the instance URL stays with the token.
 */
package com.daldanix.chatter.connection;

import java.util.Map;

import org.springframework.social.oauth2.AccessGrant;
import org.springframework.social.oauth2.OAuth2Template;

/**
 * Salesforce specific OAuth2Template extension.
 * Keeps the instance URL of the token reply: the host the Chatter calls go to.
 */
public class ChatterOAuth2Template extends OAuth2Template {

	/**
	 * @param loginUrl the Salesforce login host, without a trailing slash
	 */
	public ChatterOAuth2Template(String clientId, String clientSecret, String loginUrl) {
		// Both endpoints share the host: loginUrl + "/services/oauth2/token" for tokens, the
		// authorize path for the user's login.
		super(clientId, clientSecret, loginUrl + "/services/oauth2/authorize", loginUrl + "/services/oauth2/token");
		// Salesforce takes the client id and secret as form parameters.
		setUseParametersForClientAuthentication(true);
	}

	@Override
	protected AccessGrant createAccessGrant(String accessToken, String scope, String refreshToken, Integer expiresIn, Map<String, Object> response) {
		// A reply without instance_url gives a grant whose getInstanceUrl is null.
		return new SalesforceAccessGrant(accessToken, scope, refreshToken, expiresIn, (String) response.get("instance_url"));
	}

	/**
	 * An AccessGrant with the host the token is valid for (instance_url).
	 */
	public static class SalesforceAccessGrant extends AccessGrant {

		private final String instanceUrl;

		public SalesforceAccessGrant(String accessToken, String scope, String refreshToken, Integer expiresIn, String instanceUrl) {
			// The standard token fields stay with AccessGrant; only the host is added here.
			super(accessToken, scope, refreshToken, expiresIn);
			this.instanceUrl = instanceUrl;
		}

		public String getInstanceUrl() {
			return instanceUrl;
		}
	}
}
