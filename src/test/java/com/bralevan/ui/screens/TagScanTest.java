/*
 * Drives HomeScreen through NFC scans by handing tag intents to onNewIntent. It then checks three
 * outputs: the dar log file in the destination folder, the tracking messages recorded by
 * StubServers, and the screens, dialogs, toasts and tones the scan produces. Each test relaunches
 * through launch or launchOnShift, which pass the tag definitions in as the app's parameter list.
 * scan waits past the guard time, so each scan in a row is handled. Uploads are held and the
 * message list is cleared in setup, so the assertions only see what the current test caused.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import stubs.servers.StubServers;

/** J6: NFC tags scanned on the main screen: plain, check point, link, officer and account tags, and the guard time. */
@RunWith(RobolectricTestRunner.class)
public class TagScanTest {

    /**
     * The default tag has no entry in the parameters, so it is handled as a plain scan.
     */
    private static final String TAG = "04A1B2C3D4E5F607";
    private ActivityController<HomeScreen> controller;
    private HomeScreen home;

    @Before
    public void servers() throws Exception {
        StubServers.start();
        StubServers.holdUploads = true;   // the files sent stay in GT/s for the test to read
        // The list lives on the StubServers class and would otherwise still hold messages from
        // earlier tests.
        StubServers.trackingMessages.clear();
    }

    @After
    public void stop() {
        // controller stays null when a test fails before launching, and teardown then skips the
        // lifecycle calls.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StubServers.stop();
    }

    @Test
    public void tagOnShiftBeepsSendsAndLogs() throws Exception {
        launchOnShift("");

        scan(TAG);

        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
        // The commas on both sides make the match hit the tag as a whole field of a message, not
        // as part of another value.
        Host.await(StubServers.trackingMessages, "," + TAG + ",");
        assertTrue(dar().contains("Tag Scan;" + TAG + ";"));
    }

    @Test
    public void checkPointTagSendsEvent38() throws Exception {
        // This parameter entry marks the tag as a check point named Front Door. The scan should
        // log entering it and send a message containing ,38,.
        launchOnShift("tag_chk_pnt," + TAG + "&Front Door&0;");

        scan(TAG);

        assertTrue(dar().contains("Activity;Enter Check Point;Front Door;"));
        Host.await(StubServers.trackingMessages, ",38,");
    }

    @Test
    public void linkTagsOpenScreens() throws Exception {
        // The text after each tag's comma starts with a prefix. %* opens an incident report with
        // the rest as the incident, and %! opens an activity report. %# opens either a web address
        // or a file in the docs folder.
        launchOnShift("04A1B2C3D4E5F611,%*Slip and fall;04A1B2C3D4E5F612,%!Note;"
                + "04A1B2C3D4E5F613,%#http://www.patrolhub.example/map;04A1B2C3D4E5F614,%#orders.txt;");
        // The document has to exist before its tag is scanned, since the intent points at
        // GT/docs/orders.txt.
        Files.write(new File(GTConstants.documentfileFolder, "orders.txt").toPath(), "Post orders".getBytes());

        scan("04A1B2C3D4E5F611");
        Intent report = shadowOf(home).getNextStartedActivity();
        assertEquals(ReportScreen.class.getName(), report.getComponent().getClassName());
        assertEquals("Incident Report", report.getStringExtra("type"));
        assertEquals("Slip and fall", report.getStringExtra("incident"));

        scan("04A1B2C3D4E5F612");
        Intent note = shadowOf(home).getNextStartedActivity();
        assertEquals(ReportScreen.class.getName(), note.getComponent().getClassName());
        assertEquals("Activity Report", note.getStringExtra("type"));

        scan("04A1B2C3D4E5F613");
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.patrolhub.example/map", page.getDataString());

        scan("04A1B2C3D4E5F614");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The document is offered through a chooser, so the view intent itself sits in the
        // chooser's EXTRA_INTENT.
        Intent document = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(document.getDataString().endsWith("/GT/docs/orders.txt"));
        assertEquals("text/plain", document.getType());

        // A link tag is still logged as a tag scan, as this last one shows.
        assertTrue(dar().contains("Tag Scan;04A1B2C3D4E5F614;"));
    }

    @Test
    public void linkTagsAskTheOfficer() throws Exception {
        // @#$ shows a message, and a ~-separated list ending in :pick asks for a choice. @$ offers
        // a photo, and map: shows an image.
        launchOnShift("04A1B2C3D4E5F621,@#$Check the back door;04A1B2C3D4E5F622,Fire~Flood~Alarm:pick;"
                + "04A1B2C3D4E5F623,@$Photo;04A1B2C3D4E5F624,map:lobby.jpg;");

        scan("04A1B2C3D4E5F621");
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Check the back door", shadowOf(message).getMessage().toString());

        scan("04A1B2C3D4E5F622");
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select Event", shadowOf(choice).getTitle().toString());
        // Item 1 is Flood, the second entry of Fire~Flood~Alarm. The positive button confirms the
        // choice, and idling the looper lets it reach the log.
        shadowOf(choice).clickOnItem(1);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dar().contains("Custom;Event;Selection;Flood;"));

        scan("04A1B2C3D4E5F623");
        AlertDialog camera = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Snap a Picture?", shadowOf(camera).getMessage().toString());

        scan("04A1B2C3D4E5F624");
        Dialog image = ShadowDialog.getLatestDialog();
        assertTrue(image.isShowing());
        // The image appears in a plain Dialog, so the AlertDialog shadow would not find it and
        // ShadowDialog is used instead.
        assertFalse(image instanceof AlertDialog);
    }

    @Test
    public void officerTagStartsTheShift() throws Exception {
        // Uses launch, not launchOnShift, because the officer tag itself has to start the shift.
        launch("04A1B2C3D4E5F631,@*:0042:jdoe;");
        idle(6);

        scan("04A1B2C3D4E5F631");

        assertEquals(GTConstants.onShift, Utility.getcurrentState());
        assertEquals("jdoe", GTConstants.report_name);
        assertTrue(dar().contains("Name;jdoe"));
        // The 0042 from the tag is expected to appear as 000042, next to ,11,.
        Host.await(StubServers.trackingMessages, ",11,00000000,000042,");
    }

    @Test
    public void accountTagsOpenAndCloseTheSiteReport() throws Exception {
        // The accounts are stored before the screen starts, so the account tags below can find
        // Riverside Plaza.
        Utility.phpUpdateAccounts(Host.device(), "Riverside Plaza,West Group,manager@patrolhub.example,NA,");
        launchOnShift("04A1B2C3D4E5F641,@&West Group:Riverside Plaza;04A1B2C3D4E5F642,@!Riverside Plaza;"
                + "04A1B2C3D4E5F643,@!Harbor Point;");

        scan("04A1B2C3D4E5F641");
        assertEquals("Riverside Plaza.srp", GTConstants.srpfileName);
        String report = read(new File(GTConstants.dardestinationFolder, "Riverside Plaza.srp"));
        assertTrue(report.contains("Start account;Riverside Plaza;"));
        assertTrue(report.contains("Tag Scan;04A1B2C3D4E5F641;"));
        // the tag of another site's report, scanned while this one is open: logged once
        scan("04A1B2C3D4E5F643");
        // split with limit -1 keeps trailing empty parts, so exactly one occurrence of the marker
        // gives 2 parts, and two occurrences would give 3.
        assertEquals(2, dar().split("Tag Scan;04A1B2C3D4E5F643;", -1).length);

        // Scanning the open account's own @! tag closes the report. The .srp leaves the
        // destination folder, and one copy ending with End account lands in GT/s.
        scan("04A1B2C3D4E5F642");
        assertFalse(new File(GTConstants.dardestinationFolder, "Riverside Plaza.srp").exists());
        File[] sent = new File(GTConstants.sendfileFolder).listFiles((dir, name) -> name.endsWith(".srp"));
        assertEquals(1, sent.length);
        assertTrue(read(sent[0]).contains("End account;Riverside Plaza;"));
        assertTrue(dar().contains("End account;Riverside Plaza;"));
    }

    @Test
    public void repeatedAndUnreadableScans() throws Exception {
        launchOnShift("");

        // Calls onNewIntent directly instead of scan, so no five-second wait follows.
        home.onNewIntent(Host.tag(TAG));
        // Only 4 seconds pass before the next tag, which is inside the guard time. That tag gets
        // "Try again" and is not logged.
        idle(4);
        home.onNewIntent(Host.tag("04A1B2C3D4E5F699"));
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
        assertTrue(dar().contains(TAG));
        assertFalse(dar().contains("04A1B2C3D4E5F699"));

        // After 5 more seconds, 9 in all, the guard time is over. The "0" tag is therefore read
        // and rejected with a scan error rather than "Try again".
        idle(5);
        home.onNewIntent(Host.tag("0"));
        assertEquals("Tag Scan Error", ShadowToast.getTextOfLatestToast());
    }

    // The device is registered (its preference row, as registration leaves it), on Wi-Fi, with the
    // GT folders in place (each test has its own storage); parameters and officers come through
    // the app's own loaders.
    private void launch(String parameters) throws Exception {
        Host.freshProcess();
        controller = Host.launchSynced(parameters);
        home = controller.get();
    }

    /**
     * The send button opens a dialog whose first item puts the device on shift. The assertion
     * stops the test at once if it did not.
     */
    private void launchOnShift(String parameters) throws Exception {
        launch(parameters);
        ((Button) home.findViewById(R.id.btn_Send)).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(6);
        assertEquals(GTConstants.onShift, Utility.getcurrentState());
    }

    // A tag as the NFC service hands it over: the tag (NDEF technology with its message) and the message.
    // Scans outside the guard time of the last one.
    private void scan(String text) {
        home.onNewIntent(Host.tag(text));
        idle(5);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Reads the log file named by GTConstants.darfileName at the time of the call.
     */
    private static String dar() throws Exception {
        return read(new File(GTConstants.dardestinationFolder, GTConstants.darfileName));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
