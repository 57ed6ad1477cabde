package com.daldanix.yammer.connection;

import android.content.Context;

import org.springframework.social.oauth2.AbstractOAuth2ServiceProvider;

public class YammerServiceProvider extends AbstractOAuth2ServiceProvider<YammerServerApi> {

    private Context context;

    public YammerServiceProvider(String clientId, String clientSecret, Context context) {
		super(new YammerOAuth2Template(clientId, clientSecret));
        this.context = context;
    }

    @Override
    public YammerServerApi getApi(String accessToken) {
		// Every call builds a new template for the given token, sharing the same Context.
		return new YammerTemplate(accessToken, context);
    }
}
