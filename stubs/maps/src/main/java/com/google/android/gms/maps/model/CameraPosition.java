// Stand-in for the Google Maps SDK (it needs Google Play services): only what mapit calls.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static final class Builder {

		private LatLng target;
		private float zoom;

		public Builder target(LatLng location) {
			target = location;
			return this;
		}

		public Builder zoom(float level) {
			zoom = level;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom);
		}
	}
}
