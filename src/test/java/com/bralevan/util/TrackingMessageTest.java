package com.bralevan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.bralevan.Host;
import com.bralevan.db.GuardTraxDB;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.servers.StubServers;

/** The rules of every message to the tracking server (Utility.sendDataToServer). */
@RunWith(RobolectricTestRunner.class)
public class TrackingMessageTest {

    private Application app;

    @Before
    public void registeredDeviceOnShift() throws Exception {
        StubServers.start();
        app = Host.device();
        // the state a registration and a shift start leave
        GTConstants.LICENSE_ID = "AD00000A00001234";
        GTConstants.UNIQUE_ID = "123456789";
        GTConstants.REGISTRATION = true;
        GTConstants.sendData = true;
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void messagesAreFramedWithXorChecksumAndCommandsAnswered() throws Exception {
        StubServers.queueCommand("$J,Hello");
        String data = Utility.getHeaderMessage("$GM", "11");
        assertTrue(Utility.sendDataToServer(app, data, true, false, true));

        assertEquals(data + ",*" + xor(data) + "^", StubServers.trackingMessages.poll(5, TimeUnit.SECONDS));
        // the command is answered; the reply to the answer is read, and the message is not sent again
        String answer = "$GS,123456789,J,Hello";
        assertEquals(answer + ",*" + xor(answer) + "^", StubServers.trackingMessages.poll(5, TimeUnit.SECONDS));
        assertNull(StubServers.trackingMessages.poll(1, TimeUnit.SECONDS));
        assertEquals("Hello", GTConstants.incomingMessage);
    }

    @Test
    public void failedMessagesAreKeptAndUnsendableOnesDropped() throws Exception {
        // a reply of one character is a failure: the message is kept for the uploader to resend
        StubServers.queueCommand("X");
        String data = Utility.getHeaderMessage("$GM", "11");
        assertFalse(Utility.sendDataToServer(app, data, true, false, true));
        assertEquals(data + ",*" + xor(data) + "^", StubServers.trackingMessages.poll(5, TimeUnit.SECONDS));
        GuardTraxDB db = new GuardTraxDB(app);
        db.open();
        Cursor kept = db.getRecordByStatus("0");
        assertTrue(kept.moveToFirst());
        assertEquals(data + ",*" + xor(data) + "^", kept.getString(1));
        assertTrue(kept.getString(3).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}[+-]\\d{4}"));   // its time, not today's date
        assertEquals(1, kept.getCount());
        kept.close();
        db.close();

        // an empty field, or the default licence, sends nothing
        assertTrue(Utility.sendDataToServer(app, data.replace(",11,", ",,"), true, false, true));
        GTConstants.LICENSE_ID = GTConstants.DEFAULT_LICENSE;
        assertTrue(Utility.sendDataToServer(app, data, true, false, true));
        assertNull(StubServers.trackingMessages.poll(1, TimeUnit.SECONDS));
    }

    private static String xor(String data) {
        int sum = 0;
        for (char c : data.toCharArray()) {
            sum ^= c;
        }
        return String.format("%02X", sum);
    }
}
