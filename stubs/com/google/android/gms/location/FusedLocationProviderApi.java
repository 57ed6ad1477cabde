// Stand-in for Google Play services' FusedLocationProviderApi (com.google.android.gms.location):
// the last fix and the updates come from Android's LocationManager, from every provider but the
// passive one.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
	private static final String TAG = "FusedLocationApi";

	FusedLocationProviderApi() {
	}

	/** The newest last-known fix of any provider, or null when there is none. */
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager manager = client.getLocationManager();
		Location newest = null;
		for (String provider : manager.getAllProviders()) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			} catch (SecurityException e) {
				Log.w(TAG, "no permission for " + provider, e);
			}
		}
		return newest;
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		removeLocationUpdates(client, listener);
		android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		LocationManager manager = client.getLocationManager();
		for (String provider : manager.getAllProviders()) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				try {
					// Each provider's fixes arrive on the main looper as that provider makes them,
					// not merged, where the fused provider gives one stream on the calling
					// thread's looper.
					manager.requestLocationUpdates(provider, request.interval, 0, forward, Looper.getMainLooper());
				} catch (SecurityException | IllegalArgumentException e) {
					Log.w(TAG, "no updates from " + provider, e);
				}
			}
		}
		client.locationUpdates.put(listener, forward);
	}

	/** As in Play services, a client that is not connected is refused. */
	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		android.location.LocationListener forward = client.locationUpdates.remove(listener);
		if (forward != null) {
			client.getLocationManager().removeUpdates(forward);
		}
	}
}
