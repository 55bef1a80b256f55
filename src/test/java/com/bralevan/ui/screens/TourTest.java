/*
 * Exercises tours on HomeScreen. A tour is picked from menu item 2 or from the dialog a tour tag
 * opens, and each scan is added to the open tour's .trp file in the destination folder. The tour
 * ends when all its tags are scanned or when another tour is picked, and its .trp then moves to
 * GT/s. GTConstants.tourName and trpfilename carry the open tour between these steps and are reset
 * to " " before each launch. launchOnShift loads the tours Perimeter, Yard and "Round " and starts
 * the shift.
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

/** J7: tours chosen from the menu, scanned tag by tag, shown from the warning text and ended. */
@RunWith(RobolectricTestRunner.class)
public class TourTest {

    /**
     * These are the three tags of Perimeter. Yard has only DOCK, and "Round " has GATE and LOBBY.
     */
    private static final String GATE = "04A1B2C3D4E5F701", DOCK = "04A1B2C3D4E5F702", LOBBY = "04A1B2C3D4E5F703";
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
            controller.pause().stop().destroy();
        }
        StubServers.stop();
    }

    @Test
    public void selectedTourIsScannedToTheEnd() throws Exception {
        launchOnShift();

        shadowOf(home).clickMenuItem(2);
        choose(latestDialog("Select a Tour"), "Perimeter");
        // Picking the tour opens a dialog whose message ends by saying the tour is not completed.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("Tour Perimeter not completed!"));
        // The .trp name is kept now, because trpfilename goes back to " " once the tour ends.
        String trp = GTConstants.trpfilename;
        assertTrue(read(new File(GTConstants.dardestinationFolder, trp)).contains("Tour;Perimeter;"));
        assertTrue(dar().contains("Event; Tour Perimeter selected;"));

        scan(GATE);
        assertTrue(read(new File(GTConstants.dardestinationFolder, trp)).contains("Tag Scan;" + GATE + ";North gate;"));
        assertTrue(dar().contains("Tag Scan;" + GATE + ";"));

        TextView warning = home.findViewById(R.id.txtWarning);
        assertTrue(warning.getText().toString().contains("Perimeter"));
        warning.performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog has a custom title view, so the title is read from its TextView rather than
        // from getTitle.
        String title = ((TextView) shadowOf(info).getCustomTitleView()).getText().toString();
        assertTrue(title.startsWith("Perimeter"));
        // "22:00:00+60" in the tour list should show as 22:00 hrs for 60 mins, and the count is
        // Perimeter's three entries.
        assertTrue(title.contains("22:00 hrs for 60 mins"));
        assertTrue(title.endsWith("3 Tags"));
        info.dismiss();

        scan(DOCK);
        scan(LOBBY);
        // LOBBY is the third of three tags, so the tour completes. The .trp leaves the destination
        // folder, the warning drops the name, and the sent file ends with Stats;3;3.
        assertFalse(new File(GTConstants.dardestinationFolder, trp).exists());
        assertFalse(warning.getText().toString(), warning.getText().toString().contains("Perimeter"));
        assertEquals(" ", GTConstants.trpfilename);
        String sent = read(sent(".trp"));
        assertTrue(sent.contains("Tag Scan;" + LOBBY + ";Main lobby;"));
        assertTrue(sent.contains("Tour Completed;"));
        assertTrue(sent.contains("Stats;3;3"));
    }

    @Test
    public void tourTagOffersItsToursAndANewChoiceEndsTheOpenTour() throws Exception {
        launchOnShift();

        // With no tour open, DOCK opens the tour chooser, and the scan is then written into the
        // chosen tour's file.
        scan(DOCK);
        AlertDialog tours = latestDialog("Select a Tour");
        assertEquals(3, tours.getListView().getCount());
        choose(tours, "Perimeter");
        assertEquals("Perimeter", GTConstants.tourName);
        assertTrue(read(new File(GTConstants.dardestinationFolder, GTConstants.trpfilename)).contains("Tag Scan;" + DOCK + ";"));

        // Picking Yard while Perimeter is open ends Perimeter as not completed. Only DOCK was
        // scanned, so GATE and LOBBY are listed as missed, with Stats;1;3.
        shadowOf(home).clickMenuItem(2);
        choose(latestDialog("Select a Tour"), "Yard");
        assertEquals("Yard", GTConstants.tourName);
        String ended = read(sent(".trp"));
        assertTrue(ended.contains("Tour Not Completed;"));
        assertTrue(ended.contains("Missed Tag;" + GATE + ";North gate"));
        assertTrue(ended.contains("Missed Tag;" + LOBBY + ";Main lobby"));
        assertTrue(ended.contains("Stats;1;3"));
    }

    @Test
    public void randomTourEndedEarlyNamesTheTagsLeft() throws Exception {
        launchOnShift();

        shadowOf(home).clickMenuItem(2);
        // The trailing space is part of the tour name as loaded, and choose compares whole
        // strings.
        choose(latestDialog("Select a Tour"), "Round ");
        // the order the tour was shuffled into: Main lobby first, then North gate
        Utility.write_to_file(GTConstants.dardestinationFolder + "toursScanned.txt", "false,true,1,false,true,0", false);
        scan(LOBBY);
        shadowOf(home).clickMenuItem(2);
        choose(latestDialog("Select a Tour"), "Yard");
        String ended = read(sent(".trp"));
        assertTrue(ended.contains("Missed Tag;" + GATE + ";North gate"));
        assertFalse(ended.contains("Missed Tag;" + LOBBY));
        // Stats;1;2 means one of the tour's two tags was scanned, with only GATE missed.
        assertTrue(ended.contains("Stats;1;2"));
    }

    // The device is registered (its preference row, as registration leaves it), on Wi-Fi, with the
    // GT folders in place (each test has its own storage); the parameters, officers and tours come
    // through the app's own loaders.
    private void launchOnShift() throws Exception {
        Host.freshProcess();
        Application app = Host.registered("AD00000123456789");
        // These static fields outlive a single test, so they are reset to " ", the value the tests
        // read as no open tour.
        GTConstants.tourName = " ";
        GTConstants.trpfilename = " ";
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        Utility.phpUpdateParameters(app, "tourModule,true;end parameter list");
        Utility.phpUpdateOfficers(app, "Sam,NA,Carter,101,scarter,1234;");
        // Each entry is tour, place, tag and time, optionally followed by +minutes. Perimeter's
        // +60 is the window shown in the info title.
        Utility.phpUpdateTours(app, "start tour list;Perimeter,North gate," + GATE + ",22:00:00+60;Perimeter,Loading dock," + DOCK
                + ",22:00:00+60;Perimeter,Main lobby," + LOBBY + ",22:00:00+60;Yard,Loading dock," + DOCK + ",23:00:00;Round ,North gate,"
                + GATE + ",21:00:00;Round ,Main lobby," + LOBBY + ",21:00:00;end tour list;");
        controller = Host.launch();
        home = controller.get();
        Host.startShift(home);
        idle(6);
        assertEquals(GTConstants.onShift, Utility.getcurrentState());
    }

    // A tag as the NFC service hands it over (the screen paused, the intent, resumed), outside the
    // guard time of the last one.
    private void scan(String text) {
        // Unlike TagScanTest, the intent arrives through the controller between pause and resume,
        // the order the platform uses for a new intent.
        controller.pause().newIntent(Host.tag(text)).resume();
        idle(5);
    }

    private static void choose(AlertDialog dialog, String item) {
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (item.equals(dialog.getListView().getItemAtPosition(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                // Idling one second lets the click's follow-up tasks run before the caller checks
                // results.
                idle(1);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private static AlertDialog latestDialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static File sent(String extension) {
        File[] files = new File(GTConstants.sendfileFolder).listFiles((dir, name) -> name.endsWith(extension));
        // Exactly one matching file is expected in GT/s. If the folder is missing, listFiles
        // returns null and this line throws.
        assertEquals(1, files.length);
        return files[0];
    }

    private static String dar() throws Exception {
        return read(new File(GTConstants.dardestinationFolder, GTConstants.darfileName));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
