/*
 * Tests the Diagnostics screen. One test opens it from the home menu of a registered device with
 * MainService running, then works through its option items, checking the status text, the intents
 * started, a tracking message and a parameter request received by StubServers, and that a record
 * inserted into GuardTraxDB is cleared. The other test checks which items onPrepareOptionsMenu
 * enables at two Wi-Fi signal levels. Checks on the status text poll with Host.until, because the
 * screen refreshes it on a real-time timer.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.widget.TextView;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.bgservices.MainService;
import com.bralevan.db.GuardTraxDB;
import com.bralevan.util.GTConstants;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiManager;

import stubs.servers.StubServers;

/** J31: menu Diagnostics shows the device's state every 2 s; its menu acts on it. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    @Before
    public void setUp() throws Exception {
        StubServers.start();
    }

    @After
    public void tearDown() {
        StubServers.stop();
    }

    @Test
    public void statusAndMenuActions() throws Exception {
        HomeScreen home = launchRegisteredWithService();
        home.onOptionsItemSelected(new RoboMenuItem(4));
        diagnostics diag = Robolectric.buildActivity(diagnostics.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView text = diag.findViewById(R.id.diagText);
        // Before item 6 is used, the status reports no external scanner.
        assertTrue(text.getText().toString().contains("External Scanner: No"));

        Host.fix(diag, 43.6532, -79.3832);
        Host.until(6, () -> text.getText().toString().contains("GPS Lat:     43.6532"));   // the screen's timer runs in real time
        // Item 0 starts a geo: URI with the position, a q= label whose comma is encoded as %2C,
        // and zoom 16.
        diag.onOptionsItemSelected(new RoboMenuItem(0));
        assertEquals("geo:43.6532,-79.3832?q=43.6532%2C-79.3832(Your%20Location)&z=16",
                shadowOf(diag).getNextStartedActivity().getDataString());
        diag.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(diag).getNextStartedActivity().getAction());
        diag.onOptionsItemSelected(new RoboMenuItem(3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(text.getText().toString().contains("GPS Lat:     0.0"));

        // Item 1 sends a $GD tracking message that carries the device's UNIQUE_ID.
        diag.onOptionsItemSelected(new RoboMenuItem(1));
        Host.await(StubServers.trackingMessages, "$GD," + GTConstants.UNIQUE_ID + ",");

        // Item 6 asks for confirmation. After OK, the status shows the scanner as Yes and the
        // setting is put to the server.
        diag.onOptionsItemSelected(new RoboMenuItem(6));
        ok();
        Host.until(6, () -> text.getText().toString().contains("External Scanner: Yes"));
        Host.await(StubServers.phpRequests, "php_put_parameters.php/?LicenseNumber=345678901&ParamType=externalScanner&ParamString=true");

        GuardTraxDB db = new GuardTraxDB(diag);
        db.open();
        // One record is inserted so that the zero count after item 9 and its confirmation shows
        // something was removed.
        db.insertRecord("$GM,123456789,logged", "0", "2025-01-01 00:00:00.000+0000");
        db.close();
        diag.onOptionsItemSelected(new RoboMenuItem(9));
        ok();
        db.open();
        assertEquals(0, db.getnumRecords());
        db.close();
    }

    /** Map location and Send diagnostics are offered only while sending is allowed (a good enough signal). */
    @Test
    public void menuFollowsSignal() {
        // Host.device is used without registration, since the menu check needs no service or
        // server.
        Host.device();
        diagnostics diag = Robolectric.buildActivity(diagnostics.class).setup().get();
        Menu menu = new RoboMenu(diag);
        diag.onCreateOptionsMenu(menu);
        // At 0 percent both items are disabled and at 1 percent both are enabled, so the boundary
        // lies between those two levels.
        ShadowWifiManager.setSignalLevelInPercent(0);
        diag.onPrepareOptionsMenu(menu);
        assertFalse(menu.getItem(0).isEnabled() || menu.getItem(1).isEnabled());
        ShadowWifiManager.setSignalLevelInPercent(1);
        diag.onPrepareOptionsMenu(menu);
        assertTrue(menu.getItem(0).isEnabled() && menu.getItem(1).isEnabled());
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device as registered (test only) and on wifi; launched, the service it starts started. */
    private static HomeScreen launchRegisteredWithService() {
        Application app = Host.registered("AD00012345678901");
        HomeScreen home = Host.launch().get();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
        }
        return home;
    }
}
