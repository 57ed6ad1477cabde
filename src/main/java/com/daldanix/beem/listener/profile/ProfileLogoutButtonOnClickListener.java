/*
 * Handles the logout button on the profile screen. On click it tints the button darker as press
 * feedback and shows a yes/no confirmation dialog. Yes dismisses the dialog and starts a
 * LogoutTask on the profile activity. No dismisses it and repaints the button with the full
 * sentiment-positive colour.
 */
package com.daldanix.beem.listener.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.daldanix.beem.ProfileActivity;
import com.daldanix.beem.R;
import com.daldanix.beem.asynch.tasks.LogoutTask;
import com.daldanix.beem.settings.AppSettings;

public class ProfileLogoutButtonOnClickListener implements
		View.OnClickListener {

	private static final String tag = ProfileLogoutButtonOnClickListener.class
			.getCanonicalName();
	private ProfileActivity context;

	public ProfileLogoutButtonOnClickListener(ProfileActivity context) {

		this.context = context;
	}

	@Override
	public void onClick(View view) {

		Button v = (Button) view;

		Drawable buttonBg = this.context.getResources().getDrawable(
				R.drawable.white);
		// halve each colour channel to darken the button while pressed
		int color = (AppSettings.getSentimentPositiveColorWithoutTransaprencyBits().intValue() & 0xfefefe) >> 1
				| 0xff000000;

		// Before the shift, the 0xfefefe mask clears each channel's lowest bit so no bit carries
		// into the next channel, and the top byte is then forced to 0xff for full opacity:
		// 0x00ff8040 becomes 0x00fe8040, then 0x007f4020, then 0xff7f4020.
		PorterDuffColorFilter filter = new PorterDuffColorFilter(color,
				PorterDuff.Mode.SRC_ATOP);
		buttonBg.setColorFilter(filter);
		v.setBackgroundDrawable(buttonBg);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
		String appName = this.context.getString(R.string.app_name);

		String bodyMsg = this.context.getString(R.string.dialog_logout_body,
				appName);

		// A new dialog is built and shown on every click.
		alertDialogBuilder
				.setTitle(R.string.dialog_logout_title)
				.setMessage(bodyMsg)
				.setPositiveButton(R.string.button_yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();

								// The task restarts the app at the splash when it is done, so
								// the main thread does not wait for it.
								LogoutTask logoutTask = new LogoutTask(
										ProfileLogoutButtonOnClickListener.this.context);
								logoutTask.execute();

							}
						})
				.setNegativeButton(R.string.button_no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
								// Cancelling undoes the darkened tint from onClick by applying the
								// sentiment-positive colour unchanged.
								Drawable buttonBg = ProfileLogoutButtonOnClickListener.this.context
										.getResources().getDrawable(
												R.drawable.white);

								int intColor = AppSettings
										.getSentimentPositiveColor();

								PorterDuffColorFilter filter = new PorterDuffColorFilter(
										intColor, PorterDuff.Mode.SRC_ATOP);

								buttonBg.setColorFilter(filter);
                                v.setBackgroundDrawable(buttonBg);

							}
						}).create().show();

	}
}
