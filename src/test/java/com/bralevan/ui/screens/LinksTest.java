/*
 * Checks where the options-menu links of HomeScreen lead on a registered device that has the Map
 * It and map-login parameters stored. Plain links are checked through view() as ACTION_VIEW
 * intents and their data strings. Find is checked as a WebPage activity whose url carries the
 * stored mapLogin query, and Map It as the mapit activity. The GT download runs against a host
 * that can't be resolved; the test expects an error toast, no installer activity and no GT.apk in
 * the public Downloads folder.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.bralevan.Host;
import com.bralevan.db.GTParams;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J15: the menu's links open their pages, the store, the web page and the map; GT downloads the app. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Test
    public void menuLinksOpenTheirIntents() {
        HomeScreen home = launchRegistered();

        assertEquals("http://docs.vendor.example/manuals/android-users-guide/1/en/topic/introduction-to-android", view(home, 9));
        assertEquals("https://apps.vendor.example/blocker.apk", view(home, 13));
        assertEquals("https://apps.vendor.example/extras/BarcodeScanner4.31.apk", view(home, 14));
        assertEquals("market://details?id=com.bralevan", view(home, 20));

        // Find's url ends with the mapLogin value stored in launchRegistered, appended unchanged
        // after the fixed query part.
        shadowOf(home).clickMenuItem(17); // Find
        Intent find = shadowOf(home).getNextStartedActivity();
        assertEquals(WebPage.class.getName(), find.getComponent().getClassName());
        assertEquals("https://portal.vendor.example/mob/login.aspx?ByPasss=true&auto=true&Username=sam&Password=pw",
                find.getStringExtra("url"));

        shadowOf(home).clickMenuItem(19); // Map It
        assertEquals(mapit.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void apkDownloadFromAnUnreachableHostEndsInAnError() throws Exception {
        HomeScreen home = launchRegistered();

        shadowOf(home).clickMenuItem(12); // Download -> GT

        // The download runs off the main thread, so the test polls for up to 20 s until a toast
        // beginning with Download appears; String.valueOf turns a missing toast into the text null
        // instead of throwing.
        Host.until(20, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Download"));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Download error: java.net.UnknownHostException: apps.vendor.example"));
        assertNull(shadowOf(home).getNextStartedActivity()); // no installer
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GT.apk").exists());
    }

    /**
     * Clicks the menu item, takes the activity it started, checks that it is a VIEW intent and
     * returns its data URI for comparison.
     */
    private static String view(HomeScreen home, int item) {
        shadowOf(home).clickMenuItem(item);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** The device as registered, with the GT folders and the parameters a sync leaves. */
    private static HomeScreen launchRegistered() {
        // The parameters go into GTParams before launch, so HomeScreen finds them when it starts;
        // open and close bracket the writes.
        Application app = Host.registeredByApp();
        GTParams params = new GTParams(app);
        params.open();
        params.insertRecord("mapLogin", "Username=sam&Password=pw");
        params.insertRecord("isMapit", "true");
        params.close();
        return Host.launch().get();
    }
}
