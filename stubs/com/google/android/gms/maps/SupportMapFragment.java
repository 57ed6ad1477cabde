// Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps): a support-library
// fragment with an empty view, holding a GoogleMap that keeps its state and draws nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	public GoogleMap getMap() {
		// Never null here, where Google Maps returns null before the map is ready.
		return map;
	}
}
