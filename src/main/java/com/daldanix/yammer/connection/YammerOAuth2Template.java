/*
 * Points Spring's OAuth2 flow at Yammer's authorize and token endpoints. On refresh it adds
 * parameters asking for JSON, then delegates to the base implementation.
 */
package com.daldanix.yammer.connection;

import org.springframework.http.HttpHeaders;
import org.springframework.social.oauth2.AccessGrant;
import org.springframework.social.oauth2.OAuth2Template;
import org.springframework.util.MultiValueMap;

/**
 * Yammer specific OAuth2Template extension.
 * Overrides refreshAccess to request JSON responses from Yammer.
 */
public class YammerOAuth2Template extends OAuth2Template {
	
	/**
	 * Holds the last refresh token given to refreshAccess and stays null until the first refresh.
	 */
	String refreshToken = null;

	public YammerOAuth2Template(String clientId, String clientSecret) {
		super(clientId, clientSecret, "https://www.yammer.com/dialog/oauth", "https://www.yammer.com/oauth2/access_token");
	}
	
	@Override
	public AccessGrant refreshAccess(String refreshToken, String scope, MultiValueMap<String, String> additionalParameters) {
	    this.refreshToken = refreshToken;
		// A null map is replaced so the JSON parameters can always be added, while a caller's own
		// map is changed in place.
		if (additionalParameters == null) {
			additionalParameters = new HttpHeaders();			
		}
		// set replaces any earlier values for these keys instead of appending to them.
		additionalParameters.set("Accept", "application/json");
		additionalParameters.set("format", "json");
		return super.refreshAccess(refreshToken, scope, additionalParameters);
	}

	
}
