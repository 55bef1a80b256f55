/*
 * Drives two options-menu entries of HomeScreen on a registered device and reads back the dialogs
 * they open. History is fed a History.txt written beforehand into the documents folder, and the
 * test expects each line turned into a sentence, with the file's date in the dialog title. About
 * is expected to list version, license, IMEI and registration in its message.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J13 and J14: the menu's History shows the last shift, About the device. */
@RunWith(RobolectricTestRunner.class)
public class InfoMenuTest {

    @Test
    public void historyShowsTheLastShift() {
        HomeScreen home = Host.launchRegistered();
        // the copy of the DAR that the end of a shift leaves
        Utility.write_to_file(GTConstants.documentfileFolder + "History.txt", "Name;Sam Carter\r\n"
                + "Start shift;95;08:00:00;03-04-25\r\nEvent; Gate check;08:10:00;03-04-25\r\n"
                + "End shift;90;16:00:00;03-04-25\r\n", false);

        // Item 15 is the one that opens History and item 10 the one that opens About, as the
        // dialogs checked below show.
        shadowOf(home).clickMenuItem(15);

        AlertDialog history = ShadowAlertDialog.getLatestAlertDialog();
        // The title is a custom TextView rather than a plain title, so it is read through
        // getCustomTitleView.
        assertEquals("History\r\n03-04-25", ((TextView) shadowOf(history).getCustomTitleView()).getText().toString());
        String lines = ((TextView) shadowOf(history).getView().findViewById(R.id.dialogtext)).getText().toString();
        assertTrue(lines, lines.contains("User Sam Carter"));
        assertTrue(lines, lines.contains("Shift began at 08:00:00"));
        assertTrue(lines, lines.contains("Event Gate check at 08:10:00"));
        assertTrue(lines, lines.contains("Shift ended at 16:00:00"));
    }

    @Test
    public void aboutShowsTheDevice() {
        HomeScreen home = Host.launchRegistered();

        shadowOf(home).clickMenuItem(10);

        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About", shadowOf(about).getTitle().toString());
        String message = shadowOf(about).getMessage().toString();
        // Each value is matched with a newline on both sides, so a longer value that merely
        // contains it cannot pass.
        assertTrue(message, message.contains("\nGT Version: 3.61.01\n"));
        assertTrue(message, message.contains("\nLicense #: 16789\n"));
        assertTrue(message, message.contains("\nIMEI #: 123456789\n"));
        assertTrue(message, message.contains("\nRegistered: true\n"));
    }
}
