// Stand-in for the Google Maps SDK (it needs Google Play services): only what mapit calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final LatLng position;
	private final List<Marker> map;
	public final BitmapDescriptor icon;
	private String title;

	// made by GoogleMap.addMarker; map is the map's list of markers
	public Marker(MarkerOptions options, List<Marker> map) {
		position = options.getPosition();
		icon = options.getIcon();
		this.map = map;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	public void showInfoWindow() {
	}

	public void remove() {
		map.remove(this);
	}
}
