// Stand-in for the Google Maps SDK (it needs Google Play services): only what mapit calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	// one of the two is set: the bounds to show (with their padding in pixels) or a position
	public final LatLngBounds bounds;
	public final int padding;
	public final CameraPosition position;

	CameraUpdate(LatLngBounds bounds, int padding, CameraPosition position) {
		this.bounds = bounds;
		this.padding = padding;
		this.position = position;
	}
}
