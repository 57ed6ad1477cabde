// Stand-in for socialauth-android's SocialAuthAdapter (org.brickred.socialauth.android): signs in
// locally, without any network: a provider that was added signs in at once, any other reports an
// error. Posting and provider API calls need the providers' services, so they report failure.
package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.util.Response;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SocialAuthAdapter {

	public enum Provider {
		/**
		 * Only three providers here; the real Provider enum lists many more.
		 */
		FACEBOOK, TWITTER, LINKEDIN;

		@Override
		public String toString() {
			return name().toLowerCase();
		}
	}

	private final DialogListener listener;
	private final Set<Provider> providers = new HashSet<>();
	private Provider signedIn;

	public SocialAuthAdapter(DialogListener listener) {
		this.listener = listener;
	}

	/**
	 * iconRes is ignored here; the real adapter keeps it as the provider's icon in its share menu.
	 */
	public void addProvider(Provider provider, int iconRes) {
		providers.add(provider);
	}

	/** The page a provider sends back to after sign-in; there is none without the provider's service. */
	public void addCallBack(Provider provider, String callbackUrl) {
	}

	public void authorize(Context context, Provider provider) {
		if (!providers.contains(provider)) {
			listener.onError(new SocialAuthError(provider + " was not added"));
			return;
		}
		signedIn = provider;
		Bundle values = new Bundle();
		values.putString("provider", provider.toString());
		listener.onComplete(values);
	}

	/** The signed-in provider, with nothing more known of the user; null before a sign-in. */
	public Profile getUserProfile() {
		if (signedIn == null) {
			return null;
		}
		Profile profile = new Profile();
		profile.setProviderId(signedIn.toString());
		return profile;
	}

	public void updateStatus(String message, SocialAuthListener<Integer> listener, boolean shareAll) {
		listener.onError(new SocialAuthError("cannot post to " + signedIn + ": no connection to its service"));
	}

	public Response api(String url, String method, Map<String, String> params, Map<String, String> headers,
			String body) throws Exception {
		throw new SocialAuthError("cannot call " + url + ": no connection to the provider's service");
	}
}
