/*
 * Checks tag assignment against a registered device on Wi-Fi, with uploads held so the sent file
 * can be read. The app's own parameter loader offers two tag names. The first scanned tag is named
 * by typing and the second by choosing from that list, each appending a "name,tag" line to the
 * name file. Send must then move that file into the send folder as a single .csv, end the
 * assignment and leave the device off shift. The activity controller kept by launch is torn down
 * after each test.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.servers.StubServers;

/** J18: menu Assign Tags, each scanned tag named into TagNameNumber.csv, Send moves the file to GT/s. */
@RunWith(RobolectricTestRunner.class)
public class AssignTagsTest {

    /**
     * Set by launch; stays null when a test fails before launching.
     */
    private ActivityController<HomeScreen> controller;
    private HomeScreen home;

    @Before
    public void servers() throws Exception {
        StubServers.start();
        StubServers.holdUploads = true;   // the files sent stay in GT/s for the test to read
    }

    @After
    public void stop() {
        if (controller != null) {
            // Runs the activity through pause, stop and destroy, so it does not outlive the test
            // that launched it.
            controller.pause().stop().destroy();
        }
        StubServers.stop();
    }

    @Test
    public void scannedTagsAreNamedAndSent() throws Exception {
        launch();

        shadowOf(home).clickMenuItem(18);
        // Menu item 18 starts assignment, which the warning line announces.
        assertTrue(((TextView) home.findViewById(R.id.txtWarning)).getText().toString().contains("Tag Assignment in Process"));

        scan("04A1B2C3D4E5F801");
        // The first tag gets a dialog whose view is a free-text EditText.
        AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select Tag Name", shadowOf(typed).getTitle().toString());
        ((EditText) shadowOf(typed).getView()).setText("Front Door");
        typed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(5);

        scan("04A1B2C3D4E5F802");
        AlertDialog listed = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the offered names is Back Gate, the second unassignedTag entry loaded at
        // launch.
        shadowOf(listed).clickOnItem(1);
        listed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(5);
        File names = new File(GTConstants.dardestinationFolder, GTConstants.tagNameNumberFileName);
        // One line per scan, in scan order, each "name,tag" ending in CRLF.
        assertEquals("Front Door,04A1B2C3D4E5F801\r\nBack Gate,04A1B2C3D4E5F802\r\n", read(names));

        ((Button) home.findViewById(R.id.btn_Send)).performClick();
        // Send moves the file instead of copying it, so the name file is gone.
        assertFalse(names.exists());
        File[] sent = new File(GTConstants.sendfileFolder).listFiles((dir, name) -> name.startsWith("123456789_") && name.endsWith(".csv"));
        // Exactly one .csv in the send folder carries the prefix, holding the same two lines.
        assertEquals(1, sent.length);
        assertEquals("Front Door,04A1B2C3D4E5F801\r\nBack Gate,04A1B2C3D4E5F802\r\n", read(sent[0]));
        assertFalse(GTConstants.isAssigntags);
        // Send also ends tag assignment and leaves the device off shift.
        assertEquals(GTConstants.offShift, Utility.getcurrentState());
    }

    // The device is registered (its preference row, as registration leaves it), on Wi-Fi, with the
    // GT folders in place; the tag names on offer come through the app's own parameter loader.
    private void launch() throws Exception {
        // Cleared so the launch does not inherit a service intent left by an earlier test in the
        // same JVM.
        GTConstants.service_intent = null;
        Application app = Host.registered("AD00000123456789");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Entries are separated by ";", each a "key,value" pair, ending with "end parameter list".
        // The two unassignedTag entries set the names on offer and their order.
        Utility.phpUpdateParameters(app, "unassignedTag,Main Lobby;unassignedTag,Back Gate;end parameter list");
        controller = Host.launch();
        home = controller.get();
        // Lets the work the launch posted run, so the screen is ready before the first scan.
        idle(6);
    }

    // A tag as the NFC service hands it over.
    private void scan(String text) {
        // The tag is handed to onNewIntent directly, as a tag intent built by Host.
        home.onNewIntent(Host.tag(text));
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
