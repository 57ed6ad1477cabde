/*
 * Spring Social provider for Chatter: it pairs an OAuth2 template for sign-in with getApi, which
 * wraps an access token in an API template.
 */
package com.daldanix.chatter.connection;

import android.content.Context;

import com.daldanix.beem.R;

import org.springframework.social.oauth2.AbstractOAuth2ServiceProvider;

public class ChatterServiceProvider extends AbstractOAuth2ServiceProvider<ChatterServerApi> {

    private Context context;

    /**
     * The context must not be null, because the login URL is read from it before the field is set.
     */
    public ChatterServiceProvider(String clientId, String clientSecret, Context context) {
		// The Salesforce login host is a setting, so runs can point it at a local sign-in service.
		super(new ChatterOAuth2Template(clientId, clientSecret, context.getString(R.string.social_chatter_login_url)));
        this.context = context;
    }

    @Override
    public ChatterServerApi getApi(String accessToken) {
		// Every call builds a new template for the given token, sharing the same Context.
		return new ChatterTemplate(accessToken, context);
    }
}
