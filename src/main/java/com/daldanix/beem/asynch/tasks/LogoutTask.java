/*
 * Signs the user out by clearing stored credentials, tokens and colors, then restarts the app at
 * the splash screen. All clearing happens in onPreExecute on the main thread, and doInBackground
 * does nothing, so the reset always finishes before the restart in onPostExecute. The logout
 * button, found when the task is built, is painted with the company's positive color before that
 * color is reset.
 */
package com.daldanix.beem.asynch.tasks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.IntentCompat;
import android.widget.Button;

import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.commons.Constants;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.core.SplashActivity;

public class LogoutTask extends AsyncTask<Void, Void, Void> {

	private final static String tag = LogoutTask.class.getCanonicalName();

	private AbstractActivity context;
	private Button logoutButton;

	public LogoutTask(AbstractActivity context) {
		this.context = context;

        // findViewById returns null when the current layout has no such button, which is why the
        // repaint below checks for null.
        logoutButton = (Button) context.findViewById(R.id.logoutButton);
	}

	/**
	 * This method runs on the <b>main thread</b>.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

        Resources resources = context.getResources();
        Drawable buttonTransparentDrawable = resources.getDrawable(R.drawable.button_transaprent);
        // Read before the reset below, so the button shows the company color rather than the
        // default.
        int startColor = AppSettings.getSentimentPositiveColor();
        ColorFilter colorFilter = new PorterDuffColorFilter(startColor, PorterDuff.Mode.DST_ATOP);
        buttonTransparentDrawable.setColorFilter(colorFilter);

        // Clearing the email leaves LoginTask with no stored identity until a new one is saved.
        AppSettings.setUserEmail(null);
        AppSettings.setIsHotlogin(false);
		AppSettings.setSentimentPositiveColor(Constants.DEFAUL_SENTIMENT_POSITIVE_COLOR);
		AppSettings.setSentimentPositiveColorHexString(Constants.DEFAUL_SENTIMENT_POSITIVE_COLOR_HEX_STRING);
		AppSettings.setSentimentPositiveColorWithoutTransaprencyBits(Constants.DEFAUL_SENTIMENT_POSITIVE_COLOR_WITHOUT_TRANSAPRENCY_BITS);
		AppSettings.setSentimentPositiveColorWithAlpha(Constants.DEFAUL_SENTIMENT_POSITIVE_COLOR_WITH_ALPHA);

		// Chatter
		AppSettings.setCAT(null);
        AppSettings.setChatterRefreshToken(null);
        AppCache.getInstance().setChatterTokenRefreshed(false);
		AppCache.getInstance().setChatterConnection(null);
		AppCache.getInstance().setCurrentCategory(null);
        context.clearChatterServerApi();

		// Yammer
		AppSettings.setYAT(null);
		AppCache.getInstance().setYammerConnection(null);
		AppCache.getInstance().setCurrentCategory(null);
        context.clearYammerServerApi();

		// Twitter
        AppSettings.setTwitterOauthToken(null);
        AppSettings.setTwitterOauthTokenSecret(null);
        AppSettings.setTwitterUserName(null);
        AppSettings.setTwitterLoggedIn(false);

		// Stored access tokens
		SharedPreferences preferences = context.getSharedPreferences("Beem", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("nissan_access_token");
		editor.remove("nissan_refresh_token");
		editor.apply();

        if (logoutButton != null) {
            logoutButton.setBackgroundDrawable(buttonTransparentDrawable);
        }
	}

	/**
	 * This method runs on the <b>main thread</b>.
	 */
	@Override
	protected void onPostExecute(final Void aVoid) {
		super.onPostExecute(aVoid);

		// makeRestartActivityTask clears the current task and starts SplashActivity as its new
		// root, so the back stack from before logout is dropped.
		Intent intent = IntentCompat.makeRestartActivityTask(new Intent(context, SplashActivity.class).getComponent());
		context.startActivity(intent);
	}

	/**
	 * This method runs on the <b>background thread</b>.
	 */
	@Override
	protected Void doInBackground(final Void... ignores) {

		// Nothing runs off the main thread; this empty step only makes onPostExecute follow
		// onPreExecute's reset.
		return null;
	}
}
