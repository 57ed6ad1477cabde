package com.daldanix.chatter.connection;

import org.springframework.social.oauth2.AbstractOAuth2ApiBinding;

/**
 * Base class for Chatter API binding implementations.
 */
public class AbstractChatterOAuth2ApiBinding extends AbstractOAuth2ApiBinding {

    /**
	 * Constructs the binding with no OAuth2 authentication.
	 */
	public AbstractChatterOAuth2ApiBinding() {
	    // Without a token the superclass builds a template that sends no OAuth2 Authorization
	    // header.
	    super();
	}

	/**
	 * Constructs the binding with the access token used to authenticate with OAuth2.
	 * @param accessToken the access token to use when making calls to the Chatter API.
	 */
	public AbstractChatterOAuth2ApiBinding(String accessToken) {
		// The token is attached to every request sent through this binding's template.
		super(accessToken);
	}
}
