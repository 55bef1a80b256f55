/*
 * Exercises registration on a device without a licence. Before each test, stub servers start, a
 * fresh device launches HomeScreen, and the looper advances so Send will accept a press. Menu item
 * 16 opens the Registration prompt; a well-formed code produces a $GG tracking message with the
 * code in its thirteenth comma field. After the server's refusal, the device stays unregistered on
 * the default licence. A tag delivered through onNewIntent produces the same request. Pressing
 * Send while unregistered, or entering a short code, shows an error dialog and sends no tracking
 * message.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.servers.StubServers;

/** J2: registering an unregistered device; the tracking server decides, and the stand-in refuses. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private HomeScreen home;

    @Before
    public void launchUnregistered() throws Exception {
        StubServers.start();
        Application app = Host.device();
        home = Host.launch().get();
        // Send ignores presses within two seconds of the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void menuRegisterIsRefusedAndStaysUnregistered() throws Exception {
        shadowOf(home).clickMenuItem(16);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Registration", shadowOf(dialog).getTitle());
        ((EditText) shadowOf(dialog).getView()).setText("AD00000A00005678");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // poll waits up to ten seconds; null would mean no request reached the tracking server.
        String request = StubServers.trackingMessages.poll(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("$GG", request.split(",")[0]);
        // Index 12 is the thirteenth comma-separated field, where the typed code is expected.
        assertEquals("AD00000A00005678", request.split(",")[12]);
        // five tries two seconds apart, then the answer
        Host.until(20, () -> "Error Processing Registration".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // After the wait, the exact refusal text is asserted so that a failure reports the message
        // actually shown.
        assertEquals("Error Processing Registration", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(Utility.deviceRegistered());
        // A refused registration must leave LICENSE_ID at its default value.
        assertEquals(GTConstants.DEFAULT_LICENSE, GTConstants.LICENSE_ID);
    }

    @Test
    public void adminTagAsksTheServer() throws Exception {
        // onNewIntent is called directly with the tag intent, and the looper is idled so that
        // posted handling runs before polling.
        home.onNewIntent(Host.tag("AD00000A00005678"));
        shadowOf(Looper.getMainLooper()).idle();
        String request = StubServers.trackingMessages.poll(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("$GG", request.split(",")[0]);
        assertEquals("AD00000A00005678", request.split(",")[12]);
    }

    @Test
    public void unregisteredSendAndBadCodeSendNothing() throws Exception {
        ((Button) home.findViewById(R.id.btn_Send)).performClick();
        assertEquals("You are NOT registered!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        shadowOf(home).clickMenuItem(16);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("AD00012");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid Registration Code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // An empty three-second poll shows the rejected code sent nothing to the tracking server.
        assertNull(StubServers.trackingMessages.poll(3, TimeUnit.SECONDS));
    }
}
