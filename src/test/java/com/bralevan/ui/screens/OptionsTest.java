/*
 * Reaches OptionsScreen the way a user does: HomeScreen's scan button opens ScanBarCodeScreen, and
 * its handleResult is given the QR text options. After the spinners and text fields are set and
 * Save is confirmed, the test checks the last PreferenceDB row, the matching GTConstants statics,
 * and that MainService was stopped and then started. After HomeScreen restarts, it checks that the
 * device id and saved values hold and that the panic screen dials the saved number.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.bgservices.MainService;
import com.bralevan.db.PreferenceDB;
import com.bralevan.util.GTConstants;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.servers.StubServers;

/** J29: the "options" code opens the settings screen; Save stores them, loads them, restarts the service, and they hold back on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    @Before
    public void setUp() throws Exception {
        // The UDP port is set before start, so the stub server listens on the port the test later
        // types in as the server port.
        StubServers.udpPort = 5001;
        StubServers.start();
    }

    @After
    public void tearDown() {
        StubServers.stop();
    }

    @Test
    public void saveStoresLoadsAndRestartsService() {
        Host.registered("AD00000A00001234");
        ActivityController<HomeScreen> controller = Host.launch();
        HomeScreen home = controller.get();
        Application app = home.getApplication();
        home.findViewById(R.id.btn_goto_scan).performClick();
        // HomeScreen is paused and stopped as it would be behind the scanner, and restarted at the
        // end of the test.
        controller.pause().stop();
        ScanBarCodeScreen scan = Robolectric.buildActivity(ScanBarCodeScreen.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        scan.handleResult(new Result("options", null, null, BarcodeFormat.QR_CODE));
        Intent started = shadowOf(scan).getNextStartedActivity();
        assertEquals(OptionsScreen.class.getName(), started.getComponent().getClassName());
        OptionsScreen options = Robolectric.buildActivity(OptionsScreen.class, started).setup().get();

        ((Spinner) options.findViewById(R.id.spinner_time)).setSelection(2);      // 5 minutes
        ((Spinner) options.findViewById(R.id.spinner_distance)).setSelection(4);  // 15 minutes
        // Idling lets the spinner selection callbacks run before Save reads the fields.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) options.findViewById(R.id.edit_addr)).setText("patrolhub.example");
        ((EditText) options.findViewById(R.id.edit_Port)).setText("5001");
        ((EditText) options.findViewById(R.id.edit_PanicCall)).setText("15550100777");
        // Drains the services the main screen started, so the started-service check after Save
        // sees only the restart.
        while (shadowOf(app).getNextStartedService() != null) { }   // those the main screen started
        options.findViewById(R.id.btn_save).performClick();
        // Save stores the values only after its confirmation dialog is accepted.
        Host.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        PreferenceDB db = new PreferenceDB(app);
        db.open();
        Cursor last = db.getallRecords();
        last.moveToLast();
        // The spinner choices are stored in milliseconds: 5 minutes is 5 × 60 × 1000 = 300000, and
        // 15 minutes is 900000.
        assertEquals("300000", last.getString(1));
        assertEquals("900000", last.getString(2));
        assertEquals("patrolhub.example", last.getString(3));
        assertEquals("5001", last.getString(4));
        assertEquals("15550100777", last.getString(5));
        last.close();
        db.close();
        assertEquals("300000", GTConstants.LOCATIONUPDATESINTERVAL);
        assertEquals("900000", GTConstants.LOCATIONUPDATEDISTANCEINTERVAL);
        assertEquals("patrolhub.example", GTConstants.SERVERIP);
        // SERVERPORT is held as an int, while the database column keeps the text 5001.
        assertEquals(5001, GTConstants.SERVERPORT);
        assertEquals("15550100777", GTConstants.PANIC_NUMBER);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(MainService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // back on the main screen the saved values are in force, under the same device id
        controller.restart().resume();
        // restart and resume run HomeScreen's startup again; it must keep UNIQUE_ID and read back
        // the saved values.
        assertEquals("123456789", GTConstants.UNIQUE_ID);
        assertEquals("300000", GTConstants.LOCATIONUPDATESINTERVAL);
        assertEquals("patrolhub.example", GTConstants.SERVERIP);
        assertEquals(5001, GTConstants.SERVERPORT);
        home.findViewById(R.id.btn_goto_dial).performClick();
        PanicScreen panic = Robolectric.buildActivity(PanicScreen.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        panic.findViewById(R.id.btn_sendPanicMessage).performClick();
        Host.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // The panic screen must dial a tel: URI built from the saved PANIC_NUMBER.
        assertEquals("tel:15550100777", shadowOf(panic).getNextStartedActivity().getData().toString());
    }
}
