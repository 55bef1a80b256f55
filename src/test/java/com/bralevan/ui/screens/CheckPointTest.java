/*
 * Tests the Check Point screen, with StubServers started before each test and stopped after it.
 * Each test launches a registered home screen with MainService started by hand, optionally puts an
 * officer on shift, and opens the screen through the options menu and a type dialog. Results are
 * checked two ways: the rows read back from GTParams by parameter name (gps_loc_c or tag_chk_pnt),
 * and the php_put_parameters or php_delete_parameter request the PHP stub received. Each row is a
 * set of "&"-joined fields (latitude, longitude, weight, name, 0 for GPS), and in the requests the
 * "&" signs appear as %26.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.bgservices.MainService;
import com.bralevan.db.GTParams;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.servers.StubServers;

/** J32: menu Check Point adds, shows the nearest and deletes GPS check points, and adds tag check points. */
@RunWith(RobolectricTestRunner.class)
public class CheckPointTest {

    @Before
    public void setUp() throws Exception {
        // The servers must be running before launch, because every test waits on the requests they
        // record.
        StubServers.start();
    }

    @After
    public void tearDown() {
        StubServers.stop();
    }

    @Test
    public void gpsCheckPointAddedNearestShownDeleted() throws Exception {
        HomeScreen home = launch(true);
        // This sets the location before the screen opens, so Add has a position to store.
        Host.fix(home, 43.7, -79.3832);
        CheckPointScreen screen = open(home, AlertDialog.BUTTON_POSITIVE).get();   // GPS
        ((EditText) screen.findViewById(R.id.editCKText1)).setText("Gate+25");
        screen.findViewById(R.id.btn_AddCheckPoint).performClick();
        assertEquals("Check Point added", ((TextView) screen.findViewById(R.id.checkpointText)).getText().toString());
        // "Gate+25" splits into the name Gate and the weight 25, which is stored as 25.00.
        assertEquals("[43.7&-79.3832&25.00&Gate&0]", rows(screen, "gps_loc_c").toString());
        // Host.await waits for this exact request. The ParamString carries the same row as the
        // table, with "&" encoded as %26.
        Host.await(StubServers.phpRequests, "php_put_parameters.php/?LicenseNumber=345678901&ParamType=gps_loc_c&ParamString=43.7%26-79.3832%2625.00%26Gate%260");

        TextView nearest = screen.findViewById(R.id.textCheckPointData);   // the screen's timer runs in real time
        Host.fix(home, 43.7, -79.3832);   // on the check point (where the cosine rounds past 1)
        Host.until(6, () -> nearest.getText().toString().equals("Nearest Check Point is:\r\nGate\r\n0.00 meters"));
        LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // The last known GPS location is copied so that the provider and the other fields carry
        // over, and only the latitude and timestamp change.
        Location north = new Location(locations.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        // Moving 0.0001 degrees of latitude north is about 11.12 m (6371000 m × π/180 × 0.0001 ≈
        // 11.1195), which is the distance the next wait expects.
        north.setLatitude(43.7001);
        north.setElapsedRealtimeNanos(1000000000L);   // a second later, or the service's listener drops it
        shadowOf(locations).simulateLocation(north);
        Host.until(6, () -> nearest.getText().toString().equals("Nearest Check Point is:\r\nGate\r\n11.12 meters"));

        ((Spinner) screen.findViewById(R.id.checkpoint_spinner)).setSelection(1);
        // Runs the main-looper work posted by the spinner selection before Delete is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_DeleteCheckPoint).performClick();
        // Confirms the delete dialog. The row goes away, and a delete request carrying the same
        // encoded row as the earlier put is sent.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, rows(screen, "gps_loc_c").size());
        Host.await(StubServers.phpRequests, "php_delete_parameter.php/?LicenseNumber=345678901&ParamType=gps_loc_c&ParamString=43.7%26-79.3832%2625.00%26Gate%260");
    }

    @Test
    public void tagCheckPointAddedFromScan() throws Exception {
        // Tag check points need no shift, so the home screen is launched off shift.
        HomeScreen home = launch(false);
        ActivityController<CheckPointScreen> controller = open(home, AlertDialog.BUTTON_NEUTRAL);   // Tag
        CheckPointScreen screen = controller.get();
        ((EditText) screen.findViewById(R.id.editCKText1)).setText("Front door");
        screen.findViewById(R.id.btn_AddCheckPoint).performClick();
        // For the Tag type, Add starts a scan activity flagged with chkPntScan=yes instead of
        // storing a row at once.
        Intent scanIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals("yes", scanIntent.getStringExtra("chkPntScan"));
        // The check point screen is paused while the scan screen runs and resumed afterwards, and
        // the row is read only after the resume.
        controller.pause();
        ScanBarCodeScreen scan = Robolectric.buildActivity(ScanBarCodeScreen.class, scanIntent).setup().get();
        // The scan result is handed straight to handleResult. Its text becomes the tag id, which
        // is stored with the name typed earlier.
        scan.handleResult(new Result("GT12345678901234", null, null, BarcodeFormat.QR_CODE));
        controller.resume();
        assertEquals("[GT12345678901234&Front door&0]", rows(screen, "tag_chk_pnt").toString());
        Host.await(StubServers.phpRequests, "php_put_parameters.php/?LicenseNumber=345678901&ParamType=tag_chk_pnt&ParamString=GT12345678901234%26Front%20door%260");
    }

    /** A name alone weighs 10.00; "name+N" gives N, with ".00" added to a whole number; nothing after "+" gives 2.00; each is sent. */
    @Test
    public void checkPointWeights() throws Exception {
        HomeScreen home = launch(false);
        Host.fix(home, 43.6532, -79.3832);
        CheckPointScreen screen = open(home, AlertDialog.BUTTON_POSITIVE).get();
        // These four inputs cover each weight rule in the method comment: no "+", a whole number,
        // a decimal, and nothing after "+".
        for (String name : new String[] {"Gate", "Dock+25", "Lobby+2.5", "Roof+"}) {
            ((EditText) screen.findViewById(R.id.editCKText1)).setText(name);
            screen.findViewById(R.id.btn_AddCheckPoint).performClick();
        }
        // "Lobby+2.5" keeps 2.5 without padding, and "Roof+" keeps its "+" in the name with the
        // weight 2.00, unlike "Dock+25", which becomes Dock.
        assertEquals("[43.6532&-79.3832&10.00&Gate&0, 43.6532&-79.3832&25.00&Dock&0, "
                + "43.6532&-79.3832&2.5&Lobby&0, 43.6532&-79.3832&2.00&Roof+&0]", rows(screen, "gps_loc_c").toString());
        // each goes to the server as well (and none is left queued for a later test's run)
        for (String row : new String[] {"10.00%26Gate", "25.00%26Dock", "2.5%26Lobby", "2.00%26Roof+"}) {
            Host.await(StubServers.phpRequests, "ParamType=gps_loc_c&ParamString=43.6532%26-79.3832%26" + row + "%260");
        }
    }

    /** "name+N" for a stored name updates its row (no second row); deleting a name not stored leaves the rows. */
    @Test
    public void storedNameUpdatedAndUnknownNameNotDeleted() throws Exception {
        HomeScreen home = launch(false);
        CheckPointScreen screen = open(home, AlertDialog.BUTTON_POSITIVE).get();
        Host.fix(home, 43.6532, -79.3832);   // off shift, the screen opens the location listener
        EditText name = screen.findViewById(R.id.editCKText1);
        // The second add repeats the stored name Gate with a weight, which exercises the update
        // path.
        for (String text : new String[] {"Gate", "Gate+25"}) {
            name.setText(text);
            screen.findViewById(R.id.btn_AddCheckPoint).performClick();
        }
        assertEquals("Check Point updated", ((TextView) screen.findViewById(R.id.checkpointText)).getText().toString());
        // "Gat" is a prefix of the stored name Gate but not a stored name, so the delete must
        // leave the row alone.
        name.setText("Gat");
        screen.findViewById(R.id.btn_DeleteCheckPoint).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        // The single row now holds the updated weight 25.00.
        assertEquals("[43.6532&-79.3832&25.00&Gate&0]", rows(screen, "gps_loc_c").toString());
        Host.await(StubServers.phpRequests, "ParamString=43.6532%26-79.3832%2610.00%26Gate%260");   // none left queued
    }

    /** Menu Check Point, then the type dialog's button. */
    private static ActivityController<CheckPointScreen> open(HomeScreen home, int typeButton) {
        // The menu item records a started activity, which is built and set up here. The type
        // dialog is clicked only after setup, when it is the latest dialog.
        home.onOptionsItemSelected(new RoboMenuItem(5));
        ActivityController<CheckPointScreen> controller = Robolectric.buildActivity(CheckPointScreen.class,
                shadowOf(home).getNextStartedActivity()).setup();
        click(typeButton);
        return controller;
    }

    /**
     * Collects column 2 of every row for the parameter. A null cursor gives an empty list.
     */
    private static List<String> rows(Context context, String parameter) {
        List<String> rows = new ArrayList<>();
        GTParams params = new GTParams(context);
        params.open();
        Cursor cursor = params.getRecordByParameter(parameter);
        while (cursor != null && cursor.moveToNext()) {
            rows.add(cursor.getString(2));
        }
        params.close();
        return rows;
    }

    /**
     * Idling after the click runs the work it posted before the caller's assertions.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device as registered (test only) and on wifi, launched, its service started; a shift started if asked. */
    private static HomeScreen launch(boolean onShift) {
        Application app = Host.registered("AD00012345678901");
        GTConstants.service_intent = null;
        HomeScreen home = Host.launch().get();
        // Robolectric only records started services, so each recorded MainService intent is
        // created and started by hand until none is left.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
        }
        if (onShift) {
            // Three seconds of idling let the launch's posted work finish before Send is pressed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            home.findViewById(R.id.btn_Send).performClick();   // no officer yet: the user list, ADD
            AlertDialog users = ShadowAlertDialog.getLatestAlertDialog();
            // Picks the second-to-last item of the user list.
            shadowOf(users).clickOnItem(users.getListView().getCount() - 2);
            ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Sam Ortiz");
            click(AlertDialog.BUTTON_POSITIVE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // With an officer now added, a second Send starts the shift, which the assertion below
            // confirms.
            home.findViewById(R.id.btn_Send).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(GTConstants.onShift, Utility.getcurrentState());
        }
        return home;
    }
}
