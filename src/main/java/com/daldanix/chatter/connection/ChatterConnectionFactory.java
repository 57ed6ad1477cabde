package com.daldanix.chatter.connection;

import android.content.Context;

import org.springframework.social.connect.support.OAuth2ConnectionFactory;

/**
 * Chatter ConnectionFactory implementation.
 */
public class ChatterConnectionFactory extends OAuth2ConnectionFactory<ChatterServerApi> {

    /**
     * Creates a ChatterConnectionFactory.
     * @param clientId the application's Salesforce consumer key
     * @param clientSecret the application's Salesforce consumer secret
     */
    public ChatterConnectionFactory(String clientId, String clientSecret, Context activity) {
        // "chatter" is the provider id under which these connections are stored and looked up.
        super("chatter", new ChatterServiceProvider(clientId, clientSecret, activity), new ChatterAdapter());
    }
}
