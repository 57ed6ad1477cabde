// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps): keeps the camera position and
// whether my location is on, and draws nothing (so it has no my-location button to click).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
	private boolean myLocationEnabled;

	GoogleMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/**
	 * The listener is dropped and never called, where Google Maps calls it when the my-location
	 * button is tapped.
	 */
	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** Moves the camera at once: there is nothing drawn to animate. */
	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}
}
