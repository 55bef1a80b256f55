/*
 * Checks that menu item 7 on HomeScreen empties the sync folder, sets the matching preference back
 * to "0", finishes the screen and schedules an alarm that restarts HomeScreen in a cleared task.
 * The setup plants one file and a preference of "7" so that each reset shows up.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.bralevan.Host;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** J12: the menu's Sync drops the sync files and their markers and relaunches the app. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Test
    public void syncResetsTheSyncFilesAndRelaunches() throws Exception {
        Application app = Host.registeredByApp();
        // The GT folders are made before launch; mkdirs leaves a folder that already exists as it
        // is.
        for (String folder : new String[] {"temp", "s", "r", "docs", "sync"}) {
            new File(Environment.getExternalStorageDirectory(), "GT/" + folder).mkdirs();
        }
        File sync = new File(GTConstants.syncfileFolder);
        new File(sync, "tours_sync.txt").createNewFile(); // left by an earlier upload
        Utility.storesharedPreference(app, "tours_sync.txt", "7");
        HomeScreen home = Host.launch().get();

        shadowOf(home).clickMenuItem(7);

        // Compares against an empty array, not null: list() returns null only when the folder
        // itself is gone, so this also checks that the folder is kept.
        assertArrayEquals(new String[0], sync.list());
        assertEquals("0", Utility.getsharedPreference(app, "tours_sync.txt"));
        assertTrue(home.isFinishing());
        // The relaunch alarm's PendingIntent keeps the intent it was built with, and that intent
        // is checked for the target class and the clear-task flag.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(HomeScreen.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
