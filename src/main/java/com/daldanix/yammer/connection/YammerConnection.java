/*
 * Represents one Yammer OAuth2 connection, tying stored connection data to the provider that
 * builds the API and to the adapter that inspects it.
 */
package com.daldanix.yammer.connection;

import org.springframework.social.connect.ApiAdapter;
import org.springframework.social.connect.ConnectionData;
import org.springframework.social.connect.support.OAuth2Connection;
import org.springframework.social.oauth2.OAuth2ServiceProvider;

/**
 * Yammer connection implementation.
 */
public class YammerConnection extends OAuth2Connection<YammerServerApi> {
	
	public YammerConnection(ConnectionData data, OAuth2ServiceProvider<YammerServerApi> serviceProvider, ApiAdapter<YammerServerApi> apiAdapter) {
		// All token and API handling is inherited from OAuth2Connection.
		super(data, serviceProvider, apiAdapter);
	}
	
}
