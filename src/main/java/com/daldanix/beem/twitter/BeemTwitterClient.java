/*
 * Wraps twitter4j calls for OAuth login, reading and retweeting statuses, and looking up users.
 * Each call returns a RequestResult marked Ok or OtherError instead of throwing. Every method
 * builds a fresh client through getTwitterClient, which signs requests with the access token
 * stored in AppSettings once the user is logged in. Login takes two steps: login() gets a request
 * token tied to the app's callback URL, and after the redirect, doLogin reads the verifier from
 * the Activity's intent and exchanges it, with that same request token, for an access token.
 */
package com.daldanix.beem.twitter;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.settings.AppSettings;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class BeemTwitterClient implements BeemTwitterClientApi {

    private static final String tag = BeemTwitterClient.class.getName();

	static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY"; 
	static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * Twitter sends the user back to this address after they authorize the app, and doLogin only
	 * accepts intent URIs that begin with it.
	 */
	static final String TWITTER_CALLBACK_URL = "beem://twitterLogin";
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

	private Activity context;

	public BeemTwitterClient(Activity c) {
		this.context = c;
	}

	/**
	 * A new client is built on every call from the consumer credentials. If AppSettings reports a
	 * login, the saved token pair is attached so requests run as that user; otherwise the client
	 * has no user token, which is what the request-token step uses.
	 */
	private Twitter getTwitterClient() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
		builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);
		Configuration configuration = builder.build();
		TwitterFactory factory = new TwitterFactory(configuration);

		Twitter twitter;
		if (AppSettings.isTwitterLoggedIn()) {
			String token = AppSettings.getTwitterOauthToken();
			String tokenSecret = AppSettings.getTwitterOauthTokenSecret();
			twitter = factory.getInstance(new AccessToken(token, tokenSecret));
		} else {
			twitter = factory.getInstance();
		}
		return twitter;
	}

	@Override
	public RequestResult<RequestToken> login() {
		try {
			Twitter twitter = getTwitterClient();

			// A TwitterException here turns into OtherError with no request token.
			RequestToken requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
			return new RequestResult<RequestToken>(requestToken, RequestResultCodeEnum.Ok);
		} catch (TwitterException e) {
			e.printStackTrace();
			return new RequestResult<RequestToken>(RequestResultCodeEnum.OtherError);
		}
	}

	@Override
	public RequestResult<Status> getStatus(Long statusId) {
		try {
			Twitter twitter = getTwitterClient();
			Status status= twitter.showStatus(statusId); 
			return new RequestResult<Status>(status, RequestResultCodeEnum.Ok);
		} catch (TwitterException e) {
			e.printStackTrace();
			return new RequestResult<Status>(RequestResultCodeEnum.OtherError);
		}
	}

	@Override
	public RequestResult<Status> retweetStatus(Long statusId) {
		try {
			Twitter twitter = getTwitterClient();
			Status status= twitter.retweetStatus(statusId); 
			return new RequestResult<Status>(status, RequestResultCodeEnum.Ok);
		} catch (TwitterException e) {
			e.printStackTrace();
			// Unlike the other methods, this copies the Twitter error code onto the result, so a
			// caller can tell why the retweet failed.
			RequestResult<Status> req = new RequestResult<Status>(RequestResultCodeEnum.OtherError);
			req.setErrorCode(e.getErrorCode());
			return req;
		}
	}

	@Override
	public RequestResult<AccessToken> doLogin(RequestToken requestToken) {
		// This is the callback URI that reopened the Activity. It is null when the Activity was
		// started normally, and that case ends in OtherError.
		Uri intentUri = context.getIntent().getData();
		if (intentUri != null && intentUri.toString().startsWith(TWITTER_CALLBACK_URL)) {
			// A URI containing "denied" means the user refused. It is only logged and falls
			// through to OtherError, the same result as a failed exchange.
			if (intentUri.toString().contains("denied")) {
				Log.d(tag, "Login to Twitter cancelled");
			} else {
				// oAuth verifier
				String verifier = intentUri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);

				try {
					// Get the access token
					Twitter twitter = getTwitterClient();
					// requestToken has to be the one login() returned for this authorization,
					// because the OAuth verifier is bound to it.
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					return new RequestResult<AccessToken>(accessToken, RequestResultCodeEnum.Ok);
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}
		}
		return new RequestResult<AccessToken>(RequestResultCodeEnum.OtherError);
	}

	@Override
	public RequestResult<User> getUser(AccessToken accessToken) {

		try {
			// The user id carried in the access token chooses whose profile is fetched.
			long userID = accessToken.getUserId();
			Twitter twitter = getTwitterClient();
			User twitterUser = twitter.showUser(userID);
			return new RequestResult<User>(twitterUser, RequestResultCodeEnum.Ok);
		} catch (TwitterException e) {
			e.printStackTrace();
			return new RequestResult<User>(RequestResultCodeEnum.OtherError);
		}
	}

}
