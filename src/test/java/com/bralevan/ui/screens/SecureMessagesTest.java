/*
 * Covers the secure message flow from the home screen's menu. Each open types a password into the
 * prompt and presses a button; the dialog that follows is read as the latest alert dialog. The
 * test sends one message, checks it leaves as $GJ without its plain text, then lists it with the
 * same password. It finally checks that an empty password with the negative button shows nothing.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.bralevan.Host;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.servers.StubServers;

/** J11: the menu's Message sends a secure message ($GJ) and lists the stored ones decrypted. */
@RunWith(RobolectricTestRunner.class)
public class SecureMessagesTest {

    @Before
    public void servers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void sentMessageGoesOutEncryptedAndIsListedWithThePassword() throws Exception {
        HomeScreen home = Host.launchRegistered();

        // No message is stored yet, so opening with "pw1" gives the "No Messages" dialog, whose
        // text field takes the message to send.
        open(home, "pw1", DialogInterface.BUTTON_POSITIVE);
        AlertDialog send = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Messages", shadowOf(send).getTitle().toString());
        ((EditText) shadowOf(send).getView()).setText("Gate 3 open");
        Host.press(send, DialogInterface.BUTTON_POSITIVE);

        String sent = nextTracking("$GJ,");
        assertNotNull(sent);
        assertTrue(sent, sent.startsWith("$GJ,123456789,Officer,"));
        // The plain text must be absent from the $GJ line, so the body went out in encrypted form.
        assertFalse(sent, sent.contains("Gate 3 open"));

        open(home, "pw1", DialogInterface.BUTTON_POSITIVE);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Secure Messages", shadowOf(list).getTitle().toString());
        assertEquals(1, shadowOf(list).getItems().length);
        String item = shadowOf(list).getItems()[0].toString();
        // A single stored item is expected, formatted as a "Sent:" header, then CRLF, then the
        // decrypted body.
        assertTrue(item, item.startsWith("Sent:") && item.endsWith("\r\nGate 3 open"));

        open(home, "", DialogInterface.BUTTON_NEGATIVE); // without the password it stays unread
        assertEquals("No Messages", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private static void open(HomeScreen home, String password, int which) {
        // Menu item 6 raises the password prompt that the code below types into.
        shadowOf(home).clickMenuItem(6);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(password);
        Host.press(ask, which);
    }

    private static String nextTracking(String prefix) throws InterruptedException {
        // Polls for up to 10 seconds per message and drops any whose prefix differs, so those are
        // consumed from the shared queue; returns null once 10 seconds pass with nothing new.
        for (String m; (m = StubServers.trackingMessages.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (m.startsWith(prefix)) {
                return m;
            }
        }
        return null;
    }
}
