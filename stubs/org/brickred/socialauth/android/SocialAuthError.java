// Stand-in for socialauth-android's SocialAuthError (org.brickred.socialauth.android): why a
// sign-in or a call failed.
package org.brickred.socialauth.android;

public class SocialAuthError extends Exception {
	public SocialAuthError(String message) {
		super(message);
	}
}
