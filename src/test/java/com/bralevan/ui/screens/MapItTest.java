/*
 * Opens the mapit screen from HomeScreen's Map It menu item on a registered device whose
 * MainService is started by hand, and drives the map through its mapClickListener,
 * markerClickListener and markers fields. Server markers reach the screen through the main
 * screen's uploader, so awaitMarker polls in real time while advancing the looper. Adding a marker
 * by a map tap and deleting one by a marker tap each must leave a php_put_mapit request on the
 * stub server. The other tests check that my location's marker moves rather than doubles, that a
 * cancelled text leaves no untitled marker, and that Back closes the wait dialog.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.bgservices.MainService;
import com.bralevan.db.GTParams;
import com.bralevan.util.GTConstants;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.servers.StubServers;

/** J33: menu Map It shows the server's markers and my location; a tap adds a marker, a marker tap deletes it. */
@RunWith(RobolectricTestRunner.class)
public class MapItTest {

    @Before
    public void setUp() throws Exception {
        StubServers.start();
    }

    @After
    public void tearDown() {
        StubServers.stop();
    }

    @Test
    public void markersShownAddedAndDeleted() throws Exception {
        GoogleMap map = openMapAtAFix();

        // Main gate and Loading dock come from the server; My Location must sit exactly at the fix
        // set in openMapAtAFix.
        awaitMarker(map, "Main gate");
        awaitMarker(map, "Loading dock");
        assertAt(awaitMarker(map, "My Location"), 40.7575, -73.9860);

        // A tap opens a text dialog, and the typed text becomes the marker's title; find() locates
        // the dialog's EditText by walking its views, since it has no id to look up.
        map.mapClickListener.onMapClick(new LatLng(40.759, -73.984));
        Dialog text = ShadowDialog.getLatestDialog();
        find(text.getWindow().getDecorView()).setText("Patrol car");
        ((AlertDialog) text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertAt(marker(map, "Patrol car"), 40.759, -73.984);
        // The request is matched only up to Epoch=, so the epoch value is left out of the
        // comparison.
        Host.await(StubServers.phpRequests, "php_put_mapit.php/?LicenseNumber=345678901&Latitude=40.759&Longitude=-73.984&Marker=Patrol%20car&Epoch=");

        // Confirming the delete removes the marker from the map and sends the same php_put_mapit
        // request with xxxxx in place of latitude and longitude.
        map.markerClickListener.onMarkerClick(marker(map, "Main gate"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(marker(map, "Main gate"));
        Host.await(StubServers.phpRequests, "php_put_mapit.php/?LicenseNumber=345678901&Latitude=xxxxx&Longitude=xxxxx&Marker=Main%20gate&Epoch=");
    }

    /** A move of more than 25 m moves my location's marker; a tapped place whose text is cancelled (Back) keeps no marker. */
    @Test
    public void noStaleMarkers() throws Exception {
        GoogleMap map = openMapAtAFix();
        awaitMarker(map, "My Location");
        // 40.7580 - 40.7575 = 0.0005 degrees; at about 111 km per degree of latitude that is about
        // 56 m, above the 25 m a move must exceed.
        GTConstants.locationInfoDTO.setLatitude(40.7580);   // 56 m north, as the service keeps it
        // Idling 31 s of looper time runs the screen's periodic check at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));   // the screen's next look
        // Exactly one My Location marker: the old one must be moved or replaced, not left beside
        // the new one.
        assertEquals(1, map.markers.stream().filter(marker -> "My Location".equals(marker.getTitle())).count());
        assertAt(marker(map, "My Location"), 40.7580, -73.9860);

        map.mapClickListener.onMapClick(new LatLng(40.759, -73.984));
        // Cancelling, as Back does, must not leave a marker without a title on the map.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.markers.stream().allMatch(marker -> marker.getTitle() != null));
    }

    /** With nothing to show (no markers, no fix, no last position), Back closes the wait dialog. */
    @Test
    public void waitDialogClosesOnBack() {
        // Host.device() prepares the device without launching HomeScreen; emptying mapItList and
        // zeroing the location leaves the screen nothing to show, so its wait dialog stays up
        // until Back.
        Host.device();
        GTConstants.mapItList.clear();
        GTConstants.locationInfoDTO.setLatitude(0);
        GTConstants.locationInfoDTO.setLongitude(0);
        Robolectric.buildActivity(mapit.class).setup();
        Dialog wait = ShadowDialog.getLatestDialog();
        wait.onBackPressed();
        assertFalse(wait.isShowing());
    }

    // Map It opened from the main screen of a registered device at a fix; its map once ready
    private static GoogleMap openMapAtAFix() throws Exception {
        HomeScreen home = launchRegisteredWithService();
        // The menu choice is made through onOptionsItemSelected with a RoboMenuItem of id 19, and
        // mapit is then built from the intent HomeScreen started, so it gets that intent's extras.
        home.onOptionsItemSelected(new RoboMenuItem(19));
        mapit screen = Robolectric.buildActivity(mapit.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Host.fix(screen, 40.7575, -73.9860);
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static void assertAt(Marker marker, double latitude, double longitude) {
        // A delta of 0 means the stored doubles must equal the given coordinates exactly.
        assertEquals(latitude, marker.getPosition().latitude, 0);
        assertEquals(longitude, marker.getPosition().longitude, 0);
    }

    /**
     * Linear search by title that returns null when nothing matches; awaitMarker treats null as
     * not there yet, and the delete check expects it.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.markers) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    /** The screen looks again every 5 s (looper time); the markers come through the main screen's uploader (real time). */
    private static Marker awaitMarker(GoogleMap map, String title) throws InterruptedException {
        // A 30 s real-time limit; each round sleeps 200 ms for the background threads and then
        // advances looper time by 1 s, so the screen's 5 s check comes due every five rounds.
        long deadline = System.currentTimeMillis() + 30000;
        while (marker(map, title) == null) {
            if (System.currentTimeMillis() > deadline) {
                fail("no marker " + title);
            }
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return marker(map, title);
    }

    /**
     * Depth-first search of the view tree that returns the first EditText found, or null if there
     * is none.
     */
    private static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The device as registered (test only), on wifi and with Map It on; launched, its service started. */
    private static HomeScreen launchRegisteredWithService() {
        Application app = Host.registered("AD00012345678901");
        GTParams params = new GTParams(app);
        params.open();
        params.insertRecord("isMapit", "true");
        params.close();
        HomeScreen home = Host.launch().get();
        // Robolectric records started services without running them, so each recorded intent is
        // handed to a MainService built here and driven through create and onStartCommand (flags
        // 0, startId 1).
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
        }
        return home;
    }
}
