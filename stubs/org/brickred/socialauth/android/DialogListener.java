// Stand-in for socialauth-android's DialogListener (org.brickred.socialauth.android): told how a
// sign-in with a provider ended.
package org.brickred.socialauth.android;

import android.os.Bundle;

public interface DialogListener {
	/** values holds the provider's name under "provider". */
	void onComplete(Bundle values);

	void onError(SocialAuthError error);

	void onCancel();

	void onBack();
}
