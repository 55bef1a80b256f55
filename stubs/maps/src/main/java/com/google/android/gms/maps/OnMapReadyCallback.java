// Stand-in for the Google Maps SDK (it needs Google Play services): only what mapit calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
