// Stand-in for the Google Maps SDK (it needs Google Play services): only what mapit calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	// the hue of a default marker, 0 to 360
	public final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
