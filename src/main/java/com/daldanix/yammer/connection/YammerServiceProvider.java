/*
 * Supplies Yammer APIs through Spring's OAuth2 provider, using YammerOAuth2Template for token
 * handling and a new YammerTemplate for each token.
 */
package com.daldanix.yammer.connection;

import android.content.Context;

import com.daldanix.beem.R;
import com.daldanix.beem.settings.AppSettings;

import org.springframework.social.oauth2.AbstractOAuth2ServiceProvider;

public class YammerServiceProvider extends AbstractOAuth2ServiceProvider<YammerServerApi> {

    /**
     * Kept so that each YammerTemplate built by getApi receives it.
     */
    private Context context;

    public YammerServiceProvider(String clientId, String clientSecret, Context context) {
		super(new YammerOAuth2Template(clientId, clientSecret));
        this.context = context;
        // Runs on every construction, so the AppSettings base URL is rewritten from resources each
        // time.
        AppSettings.setYammerBaseUrl(context.getString(R.string.social_yammer_base_url));
    }

    @Override
    public YammerServerApi getApi(String accessToken) {
		return new YammerTemplate(accessToken, context);
    }
}
