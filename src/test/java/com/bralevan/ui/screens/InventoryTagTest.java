package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.bralevan.Host;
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

/**
 * J6: a GTAT inventory tag asks the server (php_get_InventoryItem) about the item; the answer is
 * offered as a check out or in, which goes back through php_update_inventory.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryTagTest {

    private ActivityController<HomeScreen> controller;
    private HomeScreen home;

    @Before
    public void servers() throws Exception {
        StubServers.start();
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StubServers.stop();
    }

    @Test
    public void inventoryTagChecksTheItemOut() throws Exception {
        launchOnShift();

        scan("GTAT000000001234");

        Host.await(StubServers.phpRequests, "php_get_InventoryItem.php/?QRCode=1234");
        AlertDialog question = waitForDialog("Check Out");
        assertTrue(shadowOf(question).getMessage().toString().contains("Radio 12"));
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String update = Host.await(StubServers.phpRequests, "php_update_inventory.php/?QRCode=1234");
        assertTrue(update.contains("Status=Checked%20Out"));
        String dar = new String(Files.readAllBytes(new File(GTConstants.dardestinationFolder, GTConstants.darfileName).toPath()),
                StandardCharsets.UTF_8);
        assertFalse(dar.contains("GTAT"));

        // a reply with an empty status offers Check In
        Utility.phpLoadData(home, "GetInventory", "Radio 12,");
        assertTrue(shadowOf(waitForDialog("Check In")).getMessage().toString().contains("Radio 12"));
    }

    // The device is registered (its preference row, as registration leaves it), on Wi-Fi, with the
    // GT folders in place; the officer comes through the app's own loader and starts the shift.
    private void launchOnShift() throws Exception {
        controller = Host.launchSynced("");
        home = controller.get();
        Host.startShift(home);
        idle(6);
        assertEquals(GTConstants.onShift, Utility.getcurrentState());
    }

    // A tag as the NFC service hands it over: the tag (NDEF technology with its message) and the message.
    private void scan(String text) {
        home.onNewIntent(Host.tag(text));
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // The status timer shows the server's answer; its ticks are posted from the timer's thread.
    private static AlertDialog waitForDialog(String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle(1);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && String.valueOf(shadowOf(dialog).getMessage()).contains(text)) {
                return dialog;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog with " + text);
    }
}
