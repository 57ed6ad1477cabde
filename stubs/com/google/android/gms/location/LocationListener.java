// Stand-in for Google Play services' location LocationListener (com.google.android.gms.location):
// receives the fixes requested through FusedLocationApi.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
