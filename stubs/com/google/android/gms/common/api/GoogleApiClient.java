// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api): connect()
// calls back onConnected on the main thread, and the client is connected from then on; disconnect()
// stops the location updates it carries.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

		public Builder(Context context) {
			this.context = context;
		}

		/** Every stand-in service is there whether added or not. */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		/** The stand-in connection does not fail, so the listener is never called. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private boolean connecting;
	private boolean connected;
	/** The platform listeners that carry the location updates requested through this client. */
	public final Map<LocationListener, android.location.LocationListener> locationUpdates = new HashMap<>();

	private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		this.context = context;
		this.callbacks = new ArrayList<>(callbacks);
	}

	public LocationManager getLocationManager() {
		return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void connect() {
		if (connecting) {
			return;
		}
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The connection always succeeds here; Play services can instead fail and call
				// onConnectionFailed. A disconnect() before this runs clears connecting, so
				// onConnected is then skipped.
				if (connecting) {
					connected = true;
					for (ConnectionCallbacks callback : callbacks) {
						callback.onConnected(null);
					}
				}
			}
		});
	}

	/** True from the posted onConnected until disconnect(), not while the connection is pending. */
	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connecting = connected = false;
		for (android.location.LocationListener forward : locationUpdates.values()) {
			getLocationManager().removeUpdates(forward);
		}
		locationUpdates.clear();
	}

	public void reconnect() {
		disconnect();
		connect();
	}
}
