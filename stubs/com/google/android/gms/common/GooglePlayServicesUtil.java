// Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common): the
// stand-in services are part of the app, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS here, where Play services checks the installed services and can report
		// them missing or out of date.
		return ConnectionResult.SUCCESS;
	}

	/** No error is one the user could fix, as none occurs. */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
