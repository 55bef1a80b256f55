/*
 * Shows a map with markers read from GTConstants.mapItList, the device's position, and markers the
 * user places by tapping. onCreate starts a Handler loop, mStatusChecker, that each mInterval ms
 * copies the newest fix from GTConstants.locationInfoDTO, calls Utility.phpGetMapIt and asks for
 * the map again with getMapAsync, so onMapReady runs once per pass and redraws. The wait dialog
 * opened in onCreate is closed by onMapReady once something is drawn, which also slows the loop
 * from 5 to 30 seconds. A map tap leads to popUpDialog and Utility.phpPutMapIt, and a marker tap
 * to showYesNo and a delete request.
 */
package com.bralevan.ui.screens;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bralevan.R;
import com.bralevan.bgservices.MainService;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class mapit extends AppCompatActivity implements OnMapReadyCallback {

	private GoogleMap map;
	Context ctx;
	/**
	 * selectedMarker is set by the marker click listener and read by showYesNo; lastMarker is the
	 * newest tapped marker waiting for a title in popUpDialog; myLocationMarker is the blue
	 * position marker, kept so the next redraw can remove it.
	 */
	Marker selectedMarker, lastMarker, myLocationMarker;
	/**
	 * latitude and longitude hold the current fix and the last pair holds the previous one, both
	 * shifted by mStatusChecker. minDistance starts at -1 so the first nonzero fix passes the
	 * distance > minDistance test in onMapReady for any distance of zero or more; after that it is
	 * 25, in whatever unit getDistance returns.
	 */
	double latitude = 0, longitude = 0, lastLatitude = 0, lastLongitude = 0,
			minDistance = -1;
	private Handler mHandler;
	/**
	 * Delay in milliseconds between polling passes; onMapReady raises it to 30000 when it closes
	 * the wait dialog.
	 */
	private int mInterval = 5000;
	private String markerText = "";
	/**
	 * Every marker added by a map tap, including ones already taken off the map; only
	 * removeTapMarkers empties it.
	 */
	List<Marker> tapMarkers = new ArrayList<>();
	/**
	 * Markers built from mapItList records; onMapReady matches their titles to skip records
	 * already drawn, so repeated passes add no duplicates.
	 */
	List<Marker> locationMarkers = new ArrayList<>();
	AlertDialog waitdialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getApplicationContext();
		setContentView(R.layout.mapit);
		MainService.openLocationListener();
		mHandler = new Handler();
		// The first run happens here, synchronously, so data is requested and the map is asked for
		// before the wait dialog is created; later runs come from the Handler.
		startRepeatingTask();

		Utility.phpGetMapIt(mapit.this);

		try {
			showWaitDialog(false);
		} catch (Exception e) {
			Toast.makeText(mapit.this, "Error: " + e, Toast.LENGTH_LONG)
					.show();
		}

		try {
			displayMap();
		} catch (Exception e) {
			Toast.makeText(mapit.this, "Error: " + e, Toast.LENGTH_LONG)
					.show();
		}
	}

	private void displayMap() {
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// hidratedMap: markers were found; markerAdded: the map was filled without errors or a last position was shown
		boolean hidratedMap = false, markerAdded = false;
		LatLng mylocation = null;
		final Marker[] mylocationMarker = new Marker[1];
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// Returning false keeps the map's default marker click handling. Only the title "My
		// Location" is spared the delete prompt, so a "Last position" marker also reaches
		// showYesNo.
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				selectedMarker = marker;
				if (marker.getTitle().equals("My Location")) {
					marker.showInfoWindow();
				} else {
					String markerTitle = marker.getTitle()
							+ "\r\n\r\nDo you want to delete this marker?";
					showYesNo("Info", markerTitle);
				}
				return false;
			}
		});
		try {
			// Each tap adds a marker and takes the previous tapped marker off the map, so at most
			// one tapped marker is visible at a time.
			googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng point) {
					MarkerOptions markerOptions = new MarkerOptions()
							.position(new LatLng(point.latitude, point.longitude));
					Marker marker = googleMap.addMarker(markerOptions);
					marker.showInfoWindow();
					tapMarkers.add(marker);

					if (lastMarker != null) {
						lastMarker.remove();
					}

					lastMarker = marker;
					popUpDialog();
				}
			});
		} catch (Exception e) {
			Toast.makeText(mapit.this, "Error: " + e, Toast.LENGTH_LONG)
					.show();
		}
		try {
			// Each record is split on commas: field 1 is latitude, field 2 longitude, field 3 the
			// title. For example "a,40.1,-75.2,Gate" gives a red marker titled Gate at (40.1,
			// -75.2). A bad number throws, shows the error toast and stops the remaining records.
			// hidratedMap becomes true for any record, even one skipped as a duplicate.
			for (int i = 0; i < GTConstants.mapItList.size(); i++) {
				hidratedMap = true;
				String mapItRecord = GTConstants.mapItList.get(i);
				String[] mapItFields = mapItRecord.split(",");
				boolean skip = false;
				for (int j = 0; j < locationMarkers.size(); j++) {
					if (locationMarkers.get(j).getTitle()
							.equals(mapItFields[3])) {
						skip = true;
						break;
					}
				}

				if (!skip) {
					LatLng record = new LatLng(Double.valueOf(mapItFields[1]),
							Double.valueOf(mapItFields[2]));
					Marker marker = googleMap.addMarker(new MarkerOptions()
							.position(record)
							.icon(BitmapDescriptorFactory
									.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
					marker.setTitle(mapItFields[3]);
					marker.showInfoWindow();
					locationMarkers.add(marker);
				}
			}
		} catch (Exception e) {
			Toast.makeText(mapit.this, "Error: " + e, Toast.LENGTH_LONG)
					.show();
		}
		try {
			// The blue marker is redrawn only when both coordinates are nonzero and the device
			// moved more than minDistance since the previous pass. The fix is saved to preferences
			// for the fallback below.
			double distance = getDistance(lastLatitude, lastLongitude, latitude,
					longitude);
			mylocation = new LatLng(latitude, longitude);
			if (latitude != 0 && longitude != 0 && distance > minDistance) {
				minDistance = 25;
				// The marker of the place left is taken off before the new one is put on.
				if (myLocationMarker != null) {
					myLocationMarker.remove();
				}
				mylocationMarker[0] = googleMap.addMarker(new MarkerOptions().position(mylocation).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
				mylocationMarker[0].setTitle("My Location");
				myLocationMarker = mylocationMarker[0];
				mylocationMarker[0].showInfoWindow();
				builder.include(mylocationMarker[0].getPosition());
				Utility.storeFixedPreference(mapit.this, "latitude", String.valueOf(latitude));
				Utility.storeFixedPreference(mapit.this, "longitude", String.valueOf(longitude));
				hidratedMap = true;
			}

			// Bounds cover every server marker plus the blue marker when it was drawn in this
			// pass, with 100 pixels of padding. builder.build() throws when no point was included,
			// and newLatLngBounds fails before the map has had its layout; either way the catch
			// shows the toast.
			if (GTConstants.mapItList.size() > 0) {
				for (Marker marker : locationMarkers) {
					builder.include(marker.getPosition());
				}
				googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
			}

			// Reached only when nothing above threw, so an exception leaves markerAdded false and
			// lets the fallback run.
			markerAdded = hidratedMap;
		} catch (Exception e){
			Toast.makeText(mapit.this, "Waiting for map to render ", Toast.LENGTH_LONG)
					.show();
		}

		// Fallback when nothing was drawn: the saved coordinates are used if the stored latitude
		// string is longer than 4 characters. For example "40.12" (5 characters) passes, and an
		// empty value fails.
		if (!markerAdded && (Utility.getFixedPreference(mapit.this, "latitude").length() > 4)) {
			mylocation = new LatLng(Double.valueOf(Utility.getFixedPreference(mapit.this, "latitude")),
					Double.valueOf(Utility.getFixedPreference(mapit.this, "longitude")));
			mylocationMarker[0] = googleMap.addMarker(new MarkerOptions().position(mylocation).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
			mylocationMarker[0].setTitle("Last position");
			mylocationMarker[0].showInfoWindow();
			CameraPosition cameraPosition = new CameraPosition.Builder().target(mylocation).zoom(17).build();
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			markerAdded = true;
		}
		// Closes the wait dialog and slows polling only once, because showWaitDialog(true) sets
		// waitdialog back to null.
		if (waitdialog != null && markerAdded){
			mInterval = 30000;
			showWaitDialog(true);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			stopRepeatingTask();
		} catch (Exception e) {

		}

		// The location listener is paused only when the state is off shift and neither off-shift
		// tracking nor pinging is on; otherwise it keeps running after the screen closes.
		if (Utility.getcurrentState().equals(GTConstants.offShift)
				&& !GTConstants.offShiftTracking && !GTConstants.sendPing) {
			MainService.pauseLocationListener();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopRepeatingTask();
	}

	Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {
			// Current values move to the last pair before the new fix is read, so onMapReady
			// compares two consecutive fixes.
			try {
				lastLatitude = latitude;
				lastLongitude = longitude;
				latitude = GTConstants.locationInfoDTO.getLatitude();
				longitude = GTConstants.locationInfoDTO.getLongitude();
				Utility.phpGetMapIt(mapit.this);
				displayMap();
			} finally {
				// always reschedule, even if the update throws an exception
				mHandler.postDelayed(mStatusChecker, mInterval);
			}
		}
	};

	void startRepeatingTask() {
		mStatusChecker.run();
	}

	void stopRepeatingTask() {
		// Drops the pending run; onBackPressed and onDestroy both call this, and removing
		// callbacks that are not queued has no effect.
		mHandler.removeCallbacks(mStatusChecker);
	}

	private void removeTapMarkers() {
		// Removes each tapped marker from the map and empties the list.
		for (Marker marker : tapMarkers) {
			marker.remove();
		}
		tapMarkers.clear();
	}

	private void removeLocationMarkers() {
		// Emptying the list also clears the duplicate check, so the next onMapReady draws every
		// record again.
		for (Marker marker : locationMarkers) {
			marker.remove();
		}
		locationMarkers.clear();
	}

	private double getDistance(double lat1, double lon1, double lat2,
			double lon2) {
		// Delegates to the shared LocationInfoDTO, so the unit is whatever that method returns.
		return GTConstants.locationInfoDTO.getDistance(lat1, lon1, lat2, lon2);
	}

	private void popUpDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(mapit.this);

		alert.setTitle("Enter Marker Text: Max 50 Characters");

		final EditText input = new EditText(mapit.this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		alert.setView(input);

		// Text longer than 50 characters is cut to its first 50, e.g. 60 characters keep
		// characters 1 to 50. Empty text removes the marker and sends nothing. Otherwise the
		// marker is titled and sent with the last argument "false"; the delete path in showYesNo
		// passes "true".
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				markerText = input.getText().toString();
				if (markerText.length() > 0) {
					if (markerText.length() > 50) {
						markerText = markerText.substring(0, 50);
					}
					lastMarker.setTitle(markerText);
					lastMarker.showInfoWindow();
					Utility.phpPutMapIt(mapit.this,
							String.valueOf(lastMarker.getPosition().latitude),
							String.valueOf(lastMarker.getPosition().longitude),
							markerText, "false");
				} else {
					lastMarker.remove();
				}
			}
		});

		// Back or a tap outside the dialog takes the untitled marker off, as Cancel does.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				lastMarker.remove();
			}
		});
		// dialog.cancel() also fires the cancel listener above, so the marker's remove() is called
		// on both paths.
		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						lastMarker.remove();
						dialog.cancel();
					}
				});
		alert.show();
	}

	private void showYesNo(String title, String bodyMessage) {
		// Uses the framework AlertDialog builder, not the appcompat one used elsewhere in this
		// class.
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
				mapit.this);
		alert.setTitle(title);
		alert.setMessage(bodyMessage);
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The delete request carries the title and fixed placeholder coordinates. The
				// record removed from mapItList is the first one whose text contains the title, so
				// a title "Gate" also matches an earlier record titled "Gate 2".
				Utility.phpPutMapIt(mapit.this, "xxxxx", "xxxxx",
						selectedMarker.getTitle(), "true");
				selectedMarker.remove();
				for (int i = 0; i < GTConstants.mapItList.size(); i++) {
					String mapItRecord = GTConstants.mapItList.get(i);
					if (mapItRecord.contains(selectedMarker.getTitle())) {
						GTConstants.mapItList.remove(i);
						break;
					}
				}
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Canceled.
			}
		});
		alert.show();
	}

	/**
	 * With false, a new dialog is created and shown. With true, the existing dialog is dismissed
	 * and set to null, so true must only be passed while waitdialog is non-null, as onMapReady
	 * checks.
	 */
	private void showWaitDialog(boolean dismiss) {

		if (!dismiss) {
			waitdialog = new AlertDialog.Builder(this).create();
		}
		waitdialog.setTitle("Please wait");
		waitdialog.setMessage("Looking for markers...");
		waitdialog.setCancelable(true); // 'BACK' closes it, as nothing may come to show
		if (dismiss) {
			waitdialog.dismiss();
			waitdialog = null;
		} else {
			waitdialog.show();
		}
	}
}
