/*
 * Checks that Send starts a shift from the off-shift state and that codes sent out of turn are
 * refused. The first test follows one start through the on-shift label, the DAR file, the queued
 * status request, the GPS listener and the icons from the status timer's first tick. The second
 * picks other spinner positions around a start and expects refusal dialogs. It also expects the
 * selection to return to 0, the state to stay on shift and no tracking message to carry 100100.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.servers.StubServers;

/** J3: Send with Start Shift chosen, off shift, starts the shift. */
@RunWith(RobolectricTestRunner.class)
public class StartShiftTest {

    @Before
    public void servers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void sendOffShiftStartsShift() throws Exception {
        // The launch supplies one officer; clicking item 0 of the officer list that follows is
        // what starts the shift.
        HomeScreen home = Host.launchWithOfficer();
        ((Button) home.findViewById(R.id.btn_Send)).performClick();
        // no officer chosen yet: the officer list comes first
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // The expected label has two spaces between first and last name, the same form as the
        // DAR's Name line.
        assertEquals("Jane  Doe - On Shift", ((TextView) home.findViewById(R.id.textUsername)).getText().toString());
        String dar = new String(Files.readAllBytes(new File(GTConstants.dardestinationFolder, GTConstants.darfileName).toPath()),
                StandardCharsets.UTF_8);
        // The DAR file starts with "Template;" and records the officer and the shift start on
        // CRLF-separated lines.
        assertTrue(dar, dar.startsWith("Template;") && dar.contains("\r\nName;Jane  Doe\r\nStart shift;"));
        assertTrue(Host.queued("php_put_status.php/?LicenseNumber=A00001234&"));
        LocationManager locations = home.getSystemService(LocationManager.class);
        // Starting the shift must register at least one listener for GPS location updates.
        assertFalse(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        Host.event("11");
        // the status timer's first tick shows the location and server icons
        View gps = home.findViewById(R.id.imageGps);
        // The icons appear only after the timer's first tick, so this waits up to 5 seconds rather
        // than checking at once.
        Host.until(5, () -> gps.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, gps.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.imageServer).getVisibility());
    }

    @Test
    public void sendRefusesCodesOutOfTurn() throws Exception {
        HomeScreen home = Host.launchWithOfficer();
        Spinner events = home.findViewById(R.id.spinner_list);
        Button send = home.findViewById(R.id.btn_Send);
        // off shift, only Start Shift is taken
        events.setSelection(2);
        // Idling the main looper lets the spinner's selection take effect before Send reads it.
        shadowOf(Looper.getMainLooper()).idle();
        send.performClick();
        assertEquals("You must start your shift!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // After a refusal the spinner goes back to position 0, the Start Shift entry.
        assertEquals(0, events.getSelectedItemPosition());
        // Looper time moves on 3 seconds before each further Send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        send.performClick();
        // The first officer is picked, as in the test above, so the shift is now on.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // on shift, a second start is refused
        events.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        send.performClick();
        assertEquals("You must end shift!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The refused second start leaves the state on shift.
        assertEquals(GTConstants.onShift, Utility.getcurrentState());
        // Reads every tracking message until 3 seconds pass with none. Each message's thirteenth
        // comma-separated field (index 12), the field StatusTimerTest counts as the event code,
        // must not be 100100.
        for (String message; (message = StubServers.trackingMessages.poll(3, TimeUnit.SECONDS)) != null; ) {
            assertFalse(message, message.split(",")[12].equals("100100"));
        }
    }

}
