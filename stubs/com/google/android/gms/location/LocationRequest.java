// Stand-in for Google Play services' LocationRequest (com.google.android.gms.location): how often
// updates are wanted. The platform providers serve every priority, so only the interval is used.
package com.google.android.gms.location;

public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long interval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		// Ignored here, where Play services caps how often updates arrive with it.
		return this;
	}

	public LocationRequest setPriority(int priority) {
		return this;
	}
}
