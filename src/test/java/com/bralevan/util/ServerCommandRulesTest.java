/*
 * Checks how the app reacts to each command that the local tracking server queues in reply to an
 * event, and what $GS answer it sends back. Setup starts the StubServers, gives the device a
 * licence and unique id, turns sending on, and reports a connected Wi-Fi network through
 * Robolectric. Each test sends a $GM event through answer and checks the reply text, GTConstants
 * fields, the preference, FTP and traffic tables, or sendfileFolder. The servers stop after each
 * test; the last test stops them early to force a failed send.
 */
package com.bralevan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bralevan.db.GuardTraxDB;
import com.bralevan.db.PreferenceDB;
import com.bralevan.db.ftpDataBase;
import com.bralevan.db.trafficDataBase;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.servers.StubServers;

/** J23: what the app does with each command the tracking server puts in its reply, and its $GS answer. */
@RunWith(RobolectricTestRunner.class)
public class ServerCommandRulesTest {

    private Application app;

    @Before
    public void registeredOnline() throws Exception {
        StubServers.start();
        app = RuntimeEnvironment.getApplication();
        // The $X test reads the first file name in this folder, so the folder must exist.
        new File(GTConstants.sendfileFolder).mkdirs();
        GTConstants.LICENSE_ID = "AD00000123456789";
        GTConstants.UNIQUE_ID = "123456789";
        // Registration and sendData are set so the event actually goes out; the refusal test
        // checks that registration is lost again.
        GTConstants.REGISTRATION = true;
        GTConstants.sendData = true;
        // Robolectric's shadow WifiManager reports a connected network at -50 dBm for any Wi-Fi
        // reading the app makes.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setNetworkId(1);
        shadowOf(wifi).setRssi(-50);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    // sends an event that the stand-in answers with the command; returns the app's $GS answer without its checksum
    private String answer(String command) throws Exception {
        // Clears messages from earlier calls, so only this exchange is searched.
        StubServers.trackingMessages.clear();
        StubServers.queueCommand(command);
        // The send must report success before its answers are read.
        assertTrue(Utility.sendDataToServer(app, Utility.getHeaderMessage("$GM", "23"), true, false, true));
        for (String message : StubServers.trackingMessages) {
            if (message.startsWith("$GS")) {
                // Cuts at the last ',*', dropping checksum and '^': '$GS,123456789,J,x,*hh^' gives
                // '$GS,123456789,J,x'.
                return message.substring(0, message.lastIndexOf(",*"));
            }
        }
        // null when the app sent no $GS answer, as after a refusal.
        return null;
    }

    private String lastPreference(int column) {
        PreferenceDB prefs = new PreferenceDB(app).open();
        Cursor row = prefs.getallRecords();
        // The last row is the one the command just added, not an older one.
        row.moveToLast();
        return row.getString(column);
    }

    @Test
    public void settingsAreSetOrReported() throws Exception {
        // The p command stores the number in GTConstants and in column 5 of the preference table,
        // and echoes it.
        assertEquals("$GS,123456789,p,15550100123", answer("$S,p,15550100123"));
        assertEquals("15550100123", GTConstants.PANIC_NUMBER);
        assertEquals("15550100123", lastPreference(5));
        // M with 8 sets ACCELEROMETER_SPEED to 80, ten times the sent value, yet echoes 8; '?'
        // then reports the stored 80.
        assertEquals("$GS,123456789,M,8", answer("$S,M,8"));
        assertEquals(80, GTConstants.ACCELEROMETER_SPEED);
        assertEquals("$GS,123456789,M,80", answer("$S,M,?"));
        // A licence of the wrong length gets 'length error', and the old licence stays.
        assertEquals("$GS,123456789,L,length error", answer("$S,L,123"));
        assertEquals("AD00000123456789", GTConstants.LICENSE_ID);
    }

    @Test
    public void refusalUnregisters() throws Exception {
        // $N gets no answer and leaves the device unregistered.
        assertEquals(null, answer("$N,"));
        assertFalse(Utility.deviceRegistered());
    }

    @Test
    public void photoAndDocumentRequestsAreNoted() throws Exception {
        // A photo request is echoed and queued as one FTP row.
        assertEquals("$GS,123456789,P,123456789_photo.jpg", answer("$P,123456789_photo.jpg"));
        assertEquals(1, new ftpDataBase(app).open().getallRecords().getCount());
        assertEquals("$GS,123456789,O,PostOrders.txt", answer("$O,PostOrders.txt"));
        assertTrue(Utility.getpostorderAvailable());
    }

    @Test
    public void trafficRecordIsStored() throws Exception {
        // A full traffic record is echoed and stored, found again by 123456; a two-field one gets
        // '?' back.
        assertEquals("$GS,123456789,V,AB,123456,01-01-25,01-02-25,2", answer("$V,AB,123456,01-01-25,01-02-25,2"));
        assertEquals(1, new trafficDataBase(app).open().getRecordByParameter("123456").getCount());
        assertEquals("$GS,123456789,V,?", answer("$V,AB"));
    }

    @Test
    public void messageIsKeptAndDatabaseSent() throws Exception {
        assertEquals("$GS,123456789,J,Call the office", answer("$J,Call the office"));
        assertEquals("Call the office", GTConstants.incomingMessage);
        assertEquals("$GS,123456789,X,1", answer("$X,1"));
        // $X writes the database to a *_DataBase.dat file and flags an upload.
        assertTrue(new File(GTConstants.sendfileFolder).list()[0].endsWith("_DataBase.dat"));
        assertTrue(Utility.getUploadAvailable());
    }

    @Test
    public void unansweredMessageIsLoggedForResend() throws Exception {
        // With the servers stopped the send fails, and the message is logged once for a later
        // resend.
        StubServers.stop();
        assertFalse(Utility.sendDataToServer(app, Utility.getHeaderMessage("$GM", "23"), true, false, true));
        assertEquals(1, new GuardTraxDB(app).open().getNumLoggedData());
    }
}
