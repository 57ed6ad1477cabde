/*
 * Runs the authorization-code sign-in in steps. onCreate builds the authorize URL and loads it,
 * and the WebView client catches the redirect. onRedirect checks for a code and exchanges it off
 * the main thread, then saveAccessGrant stores the result. Both OAuth calls use the cached
 * connection factory's operations, and both outcomes of the exchange close the activity.
 */
package com.daldanix.chatter.connection;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.daldanix.beem.R;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.settings.AppSettings;

import org.springframework.social.oauth2.AccessGrant;
import org.springframework.social.oauth2.GrantType;
import org.springframework.social.oauth2.OAuth2Operations;
import org.springframework.social.oauth2.OAuth2Parameters;

/**
 * Salesforce sign-in, opened by ChatterTemplate when Chatter refuses the stored token. The
 * authorize page runs in a WebView; when it redirects to the callback URL with a code, the code is
 * exchanged for a token. The token, the refresh token and the instance URL are stored, and the
 * cached Chatter connection is replaced by one with the new token.
 */
public class ChatterWebOAuthActivity extends Activity {

	private final String tag = ChatterWebOAuthActivity.class.getName();

	private WebView webView;
	/**
	 * Read once in onCreate. It is used to spot the callback in the WebView and again in the token
	 * exchange, where OAuth 2 requires it to match the authorize request.
	 */
	private String redirectUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatter_web_oauth);

		redirectUri = getString(R.string.social_chatter_redirect_uri);
		OAuth2Parameters parameters = new OAuth2Parameters();
		parameters.setRedirectUri(redirectUri);
		// the sign-in page laid out for phones
		parameters.set("display", "touch");
		String authorizeUrl = getOAuthOperations().buildAuthorizeUrl(GrantType.AUTHORIZATION_CODE, parameters);

		webView = (WebView) findViewById(R.id.chatterOAuthWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The callback URL is not loaded: its code (or error) ends the sign-in.
				if (url.startsWith(redirectUri)) {
					onRedirect(Uri.parse(url));
					return true;
				}
				// Other URLs, including the pages of the sign-in flow itself, load in the WebView
				// as usual.
				return false;
			}
		});
		webView.loadUrl(authorizeUrl);
	}

	private OAuth2Operations getOAuthOperations() {
		// The factory is the one the opening activity built, so the new connection's template gets
		// that activity as its context.
		return AppCache.getInstance().getChatterConnectionFactory().getOAuthOperations();
	}

	private void onRedirect(Uri uri) {
		String code = uri.getQueryParameter("code");
		// Without a code, the server sent an error in its place, so the activity closes and leaves
		// the stored credentials as they were.
		if (code == null) {
			Log.e(tag, "Sign-in refused: " + uri.getQueryParameter("error"));
			Toast.makeText(this, R.string.social_chatter_sign_in_failed, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		new AsyncTask<String, Void, AccessGrant>() {
			@Override
			protected AccessGrant doInBackground(String... codes) {
				// The exchange is a network call, so it runs in the background. Any failure is
				// logged and turned into a null grant, which onPostExecute reports with the
				// failure toast.
				try {
					return getOAuthOperations().exchangeForAccess(codes[0], redirectUri, null);
				} catch (Exception e) {
					Log.e(tag, e.getMessage(), e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(AccessGrant accessGrant) {
				if (accessGrant != null) {
					// This runs on the main thread, so the settings and the cached connection are
					// updated before finish() closes the activity.
					saveAccessGrant(accessGrant);
				} else {
					Toast.makeText(ChatterWebOAuthActivity.this, R.string.social_chatter_sign_in_failed, Toast.LENGTH_LONG).show();
				}
				finish();
			}
		}.execute(code);
	}

	private void saveAccessGrant(AccessGrant accessGrant) {
		AppSettings.setCAT(accessGrant.getAccessToken());
		AppSettings.setChatterRefreshToken(accessGrant.getRefreshToken());
		// Chatter paths are appended to the instance URL, which has no trailing slash.
		AppSettings.setChatterBaseUrl(((ChatterOAuth2Template.SalesforceAccessGrant) accessGrant).getInstanceUrl());

		ChatterConnectionFactory factory = AppCache.getInstance().getChatterConnectionFactory();
		AppCache.getInstance().setChatterConnection(factory.createConnection(accessGrant));
	}
}
