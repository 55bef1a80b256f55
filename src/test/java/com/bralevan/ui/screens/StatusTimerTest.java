package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.bgservices.MainService;
import com.bralevan.db.GTParams;
import com.bralevan.db.PreferenceDB;
import com.bralevan.db.officerDataBase;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.servers.StubServers;

/** J21: the status timer on shift. */
@RunWith(RobolectricTestRunner.class)
public class StatusTimerTest {

    private final List<String> received = new ArrayList<>();
    private HomeScreen home;

    @Before
    public void servers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void statusTimerShowsStateAndMessages() throws Exception {
        startShift("600000", "*ALERT* Check in&127&0&3", "false");
        // the start of shift sends two events from two threads at once, and a reply that one takes can be
        // overwritten by the other's: the server's message waits for them and goes with the alert's event
        runUntil(() -> received.size() == 2 && !Utility.isTransmitBusy(), 10);
        StubServers.queueCommand("$J,Call the office");

        // an alert more than 30 s after the last event sends event 88 and calls out
        runUntil(() -> count("88") > 0, 45);
        View gps = home.findViewById(R.id.imageGps);
        runUntil(() -> gps.getVisibility() == View.VISIBLE && shown("Call the office"), 10);
        assertEquals(View.VISIBLE, home.findViewById(R.id.imageServer).getVisibility());
        assertEquals("Call the office\r\n", new String(Files.readAllBytes(
                new File(GTConstants.documentfileFolder, "Messages.txt").toPath()), StandardCharsets.UTF_8));
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234567", call.getDataString());
    }

    @Test
    public void scheduledEndShiftEndsShift() throws Exception {
        startShift("600000", "*End Shift*&127&0&3", "false");
        runUntil(() -> count("93") > 0, 20);
        assertEquals(GTConstants.offShift, Utility.getcurrentState());
    }

    @Test
    public void noMotionEndsShiftOnce() throws Exception {
        startShift("5000", "Hello&127&3600&3", "true");
        runUntil(() -> count("93") > 0, 30);
        // the ticks left before the timer stops must not end it again
        Thread.sleep(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        StubServers.trackingMessages.drainTo(received);
        assertEquals(1, count("93"));
    }

    /** Lets the timers run, real and looper time together, until the condition holds or the seconds run out. */
    private void runUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds); !condition.getAsBoolean() && System.nanoTime() < end; ) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            StubServers.trackingMessages.drainTo(received);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** How many $GM with this event code the tracking stand-in has received. */
    private int count(String code) {
        int count = 0;
        for (String message : received) {
            if (message.startsWith("$GM,") && message.split(",")[12].equals(code)) {
                count++;
            }
        }
        return count;
    }

    private static boolean shown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A registered device (its no-motion time in ms as set in Options), one officer, a Wi-Fi network, a scheduled message
     * and the auto end of shift as the server sets them; launched, and that officer's shift started.
     */
    private void startShift(String noMotion, String scheduled, String autoEnd) {
        Application app = Host.device();
        PreferenceDB prefs = new PreferenceDB(app);
        prefs.open();
        prefs.insertRecord("120000", noMotion, GTConstants.SERVERIP, String.valueOf(GTConstants.SERVERPORT),
                GTConstants.PANIC_NUMBER, "123456789", String.valueOf(GTConstants.ACCELEROMETER_SPEED), "AD00000A00001234",
                "NONE", "true");
        prefs.close();
        officerDataBase officers = new officerDataBase(app);
        officers.open();
        officers.insertRecord("Doe", "Jane", "", "42", "jdoe", "");
        officers.close();
        GTParams params = new GTParams(app);
        params.open();
        params.insertRecord("sch_msg", scheduled);
        params.insertRecord("dialOutNumber", "5551234567");
        params.insertRecord("isAutoEndShift", autoEnd);
        params.close();
        GTConstants.service_intent = null;
        home = Host.launch().get();
        Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Host.startShift(home);
    }
}
