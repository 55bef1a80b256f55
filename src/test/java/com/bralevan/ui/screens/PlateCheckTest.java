/*
 * Checks the menu's license plate lookup. A traffic row for plate ABC123 in NY is stored before
 * launch, menu item 3 opens a prompt, and "abc-123 " is typed into it. The answer dialog is titled
 * "ABC-123", upper-cased with the hyphen kept, yet it reports the stored ABC123 row, so the lookup
 * matches the typed text despite case, hyphen and trailing space.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.bralevan.Host;
import com.bralevan.db.trafficDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J10: the menu's License Plate Check looks the plate up in the traffic database. */
@RunWith(RobolectricTestRunner.class)
public class PlateCheckTest {

    @Test
    public void plateCheckShowsTheRecordedViolations() {
        Application app = Host.device();
        trafficDataBase traffic = new trafficDataBase(app); // left by earlier parking reports
        traffic.open();
        // The expected message maps these fields to the state "NY", the later date 03-04-25 as the
        // last violation, and "2" as the violation count.
        traffic.insertRecord("NY", "ABC123", "01-02-25", "03-04-25", "2");
        traffic.close();
        HomeScreen home = Host.launch().get();

        shadowOf(home).clickMenuItem(3);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("abc-123 ");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("License Plate: ABC-123", shadowOf(answer).getTitle().toString());
        String message = shadowOf(answer).getMessage().toString();
        // Only the start is compared because the days-since-last-violation count depends on the
        // day the test runs.
        assertTrue(message, message.startsWith("State: NY\r\nNumber of Violations: 2\r\nLast Violation: 03-04-25\r\n"
                + "Days since last violation: "));
    }
}
