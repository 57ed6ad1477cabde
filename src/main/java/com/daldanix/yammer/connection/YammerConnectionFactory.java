package com.daldanix.yammer.connection;

import android.content.Context;

import org.springframework.social.connect.support.OAuth2ConnectionFactory;

/**
 * Yammer ConnectionFactory implementation.
 */
public class YammerConnectionFactory extends OAuth2ConnectionFactory<YammerServerApi> {

    /**
     * Creates a YammerConnectionFactory.
     * @param clientId the application's Yammer client ID
     * @param clientSecret the application's Yammer client secret
     */
    public YammerConnectionFactory(String clientId, String clientSecret, Context activity) {
        // "yammer" is the provider id under which these connections are stored and looked up.
        super("yammer", new YammerServiceProvider(clientId, clientSecret, activity), new YammerAdapter());
    }
}
