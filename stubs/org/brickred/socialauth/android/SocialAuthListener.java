// Stand-in for socialauth-android's SocialAuthListener (org.brickred.socialauth.android): told the
// result of a call made through SocialAuthAdapter.
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {
	void onExecute(String provider, T t);

	void onError(SocialAuthError error);
}
