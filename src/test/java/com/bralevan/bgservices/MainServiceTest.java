/*
 * Exercises MainService under Robolectric, with StubServers running around every test. Location
 * fixes injected through the shadow LocationManager fill the shared GTConstants.locationInfoDTO.
 * The main looper's fake clock is advanced so the service's timed work runs, and position reports
 * are read back from StubServers.trackingMessages, which a background sending thread fills. The
 * helpers build registered device state, start the service either directly or from the app's own
 * start request, inject fixes and idle the looper. State in GTConstants, Utility and MainService
 * is static and outlives a test, so each test sets the flags and states it depends on.
 */
package com.bralevan.bgservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.db.PreferenceDB;
import com.bralevan.db.officerDataBase;
import com.bralevan.ui.screens.HomeScreen;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.servers.StubServers;

/** J35: the background service's location state, position reports, status work, notification and tour reminder. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    /**
     * Written to license.txt and the preference row by registerDevice, and set directly as
     * LICENSE_ID in the off-shift test, so both paths use the same licence.
     */
    private static final String LICENSE = "0012345600000042";

    @Before
    public void setUp() throws Exception {
        // Started before every test and stopped after it, so each test begins with listening
        // servers.
        StubServers.start();
        // what an earlier test's sending thread delivered late
        StubServers.trackingMessages.clear();
    }

    @After
    public void tearDown() {
        StubServers.stop();
    }

    // The job: the launched, registered app starts the service; on shift a GPS fix goes to the server as a position report.
    @Test
    public void fixFromLaunchedAppReachesServerAsPositionReport() throws Exception {
        registerDevice();
        HomeScreen home = Host.launch().get();
        startRecordedService(home.getApplication());
        idle(3);
        // Send opens a list dialog. Picking its first entry and idling must leave the state
        // onShift, which is what makes the service report positions.
        home.findViewById(R.id.btn_Send).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(3);
        assertEquals(GTConstants.onShift, Utility.getcurrentState());

        simulateFix(home, LocationManager.GPS_PROVIDER, 45.5, -73.25, 5f, 0f);
        // LOCATIONUPDATESINTERVAL is a millisecond string turned into whole seconds, so a value of
        // "30000" would idle for 30 s, one reporting interval.
        idle(Long.parseLong(GTConstants.LOCATIONUPDATESINTERVAL) / 1000);

        String[] report = nextReport().split(",");
        assertEquals("$GP", report[0]);
        // Fields 3 to 7 are status, latitude, hemisphere, longitude and hemisphere in degrees and
        // minutes. 45.5 is 45° and 0.5×60 = 30′, giving "4530.0000". -73.25 is 73° and 15′,
        // zero-padded to three degree digits as "07315.0000" with W for the negative sign.
        assertEquals(Arrays.asList("A", "4530.0000", "N", "07315.0000", "W"), Arrays.asList(report).subList(3, 8));
        // Field 12 carries the shift state at the time of the report.
        assertEquals(GTConstants.onShift, report[12]);
    }

    @Test
    public void fixesFillLocationStateWhileListening() {
        Application app = Host.device();
        startService();
        MainService.openLocationListener();

        // A speed of 10 m/s is expected as "36.0", that is 10 × 3.6 km/h.
        simulateFix(app, LocationManager.GPS_PROVIDER, -33.5, 151.25, 5f, 10f);
        assertEquals(-33.5, GTConstants.locationInfoDTO.getLatitude(), 1e-9);
        assertEquals("S", GTConstants.locationInfoDTO.getLatDirection());
        assertEquals(151.25, GTConstants.locationInfoDTO.getLongitude(), 1e-9);
        assertEquals("36.0", GTConstants.locationInfoDTO.getGpsSpeed());
        assertEquals("A", GTConstants.locationInfoDTO.getGpsStatus());
        // getLastAquire is in seconds, compared with the wall clock divided by 1000, and may lag
        // by up to 2 s.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - MainService.getLastAquire()) <= 2);

        // A network-provider fix fills the Wi-Fi fields and leaves the GPS latitude as it was.
        simulateFix(app, LocationManager.NETWORK_PROVIDER, -33.6, 151.3, 20f, 0f);
        assertEquals(-33.6, GTConstants.locationInfoDTO.getWifiLatitude(), 1e-9);
        assertEquals("A", GTConstants.locationInfoDTO.getWifiStatus());
        assertTrue(MainService.getLAstWifiAquire() > 0);

        // A fix less accurate than gpsAccuracy keeps the last position.
        simulateFix(app, LocationManager.GPS_PROVIDER, -34.0, 151.0, GTConstants.gpsAccuracy + 10f, 0f);
        assertEquals(-33.5, GTConstants.locationInfoDTO.getLatitude(), 1e-9);

        // The reset forgets the last fix and listens on.
        MainService.restGPS();
        // After the reset, the last acquire time reads 0, and the next fix is taken again.
        assertEquals(0, MainService.getLastAquire());
        simulateFix(app, LocationManager.GPS_PROVIDER, -34.0, 151.0, 5f, 0f);
        assertEquals(-34.0, GTConstants.locationInfoDTO.getLatitude(), 1e-9);

        // Paused off shift, fixes are no longer taken.
        Utility.setcurrentState(GTConstants.offShift);
        // The state is set offShift before pausing, and the fix at -35.0 that follows must leave
        // the latitude at -34.0.
        MainService.pauseLocationListener();
        simulateFix(app, LocationManager.GPS_PROVIDER, -35.0, 150.0, 5f, 0f);
        assertEquals(-34.0, GTConstants.locationInfoDTO.getLatitude(), 1e-9);
    }

    // Speed and heading go into comma-separated reports, and the speed is read back when a fix has none.
    @Test
    public void speedAndHeadingKeepAPointUnderADecimalCommaLocale() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, and the expected "36.0" and "0.0" show
        // that the service formats them with a point regardless.
        Locale.setDefault(Locale.GERMANY);
        try {
            Application app = Host.device();
            startService();
            MainService.openLocationListener();
            // Cleared first so the average is that of this single fix, 36.0.
            GTConstants.locationInfoDTO.resetAverageSpeed();
            simulateFix(app, LocationManager.GPS_PROVIDER, -33.5, 151.25, 5f, 10f);
            assertEquals("36.0", GTConstants.locationInfoDTO.getAverageSpeed());
            assertEquals("0.0", GTConstants.locationInfoDTO.getGpsHeading());
            GTConstants.locationInfoDTO.setGpsSpeed(-1);   // a fix with no speed keeps the last one
            assertEquals("36.0", GTConstants.locationInfoDTO.getGpsSpeed());
        } finally {
            // The default locale is global to the JVM, so it is restored even when an assertion
            // fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void offShiftReportsOnlyWithOffShiftTracking() throws Exception {
        Host.device();
        // Set directly instead of through registerDevice, as a report needs these identifiers but
        // not a launched app.
        GTConstants.LICENSE_ID = LICENSE;
        GTConstants.UNIQUE_ID = "a1b2c3d4e";
        Utility.setcurrentState(GTConstants.offShift);
        GTConstants.offShiftTracking = false;
        GTConstants.sendPing = false;
        startService();
        long interval = Long.parseLong(GTConstants.LOCATIONUPDATESINTERVAL) / 1000;

        idle(interval);
        // With off-shift tracking disabled, a full interval plus a 2 s wait delivers no message at
        // all.
        assertNull(StubServers.trackingMessages.poll(2, TimeUnit.SECONDS));

        // The flag is flipped while the service runs; the next interval then sends a report marked
        // offShift in field 12.
        GTConstants.offShiftTracking = true;
        idle(interval);
        String[] report = nextReport().split(",");
        assertEquals("$GP", report[0]);
        assertEquals(GTConstants.offShift, report[12]);
    }

    @Test
    public void dueScheduledMessageReachesStatusOnShift() {
        Host.device();
        // One message of type 3 (every 60 s), last shown long ago.
        GTConstants.schMessageArray = Arrays.asList("Check the gate", "127", "60", "3");
        // Set 600 behind getSystemTime(true), ten times the 60 of the message's interval field, so
        // the message is already due at the first check.
        GTConstants.messageTimer = Utility.getSystemTime(true) - 600;
        GTConstants.scheduledMessage = "";
        Utility.setcurrentState(GTConstants.offShift);
        startService();
        idle(6);
        // Off shift, six seconds pass without the due message reaching the status.
        assertEquals("", GTConstants.scheduledMessage);

        Utility.setcurrentState(GTConstants.onShift);
        idle(6);
        // Only the start is checked, so text added after the message does not fail the test.
        assertTrue(GTConstants.scheduledMessage, GTConstants.scheduledMessage.startsWith("Check the gate"));
    }

    @Test
    public void batteryAndNoMotionAreRead() {
        Application app = Host.device();
        // A sticky broadcast stays available to later receivers, so the service reads level 50 of
        // scale 100 when it starts and reports "50".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        Utility.setcurrentState(GTConstants.onShift);
        GTConstants.isOnSleep = false;
        // The last motion time is put more than LOCATIONUPDATEDISTANCEINTERVAL plus 1000 behind
        // getSystemTime(false), so the no-motion period has already run out and the service must
        // set isOnSleep.
        GTConstants.noMotionTimer = Utility.getSystemTime(false)
                - Long.parseLong(GTConstants.LOCATIONUPDATEDISTANCEINTERVAL) - 1000;
        startService();
        idle(6);
        assertEquals("50", GTConstants.currentBatteryPercent);
        // Under the decimal-comma locale the level must still come out as 3.9.
        assertEquals(3.9, GTConstants.currentBatterylevel, 1e-9);
        Locale.setDefault(locale);
        assertTrue(GTConstants.isOnSleep);

        // Driving faster than thresholdSpeed is motion.
        MainService.openLocationListener();
        simulateFix(app, LocationManager.GPS_PROVIDER, 45.5, -73.25, 5f, 10f);
        assertFalse(GTConstants.isOnSleep);
    }

    @Test
    public void notificationShowsShiftStateUntilTurnedOff() {
        Application app = Host.device();
        Utility.setcurrentState(GTConstants.onShift);
        startService();
        idle(1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by its text, so a notification reading "On Shift" means the on-shift state
        // reached it.
        assertNotNull(findNotification(notifications, "On Shift"));

        // Turning the display off must also remove the notification already shown.
        MainService.setDisplayNotification(false);
        assertNull(findNotification(notifications, "On Shift"));
    }

    @Test
    public void tourReminderFiresAtTourEndUntilCancelled() throws Exception {
        Application app = Host.device();
        MainService service = startService();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A tour starting in an hour, 30 minutes long: the reminder is due at its end.
        long now = System.currentTimeMillis();
        // Only a time of day, one hour ahead, is passed to settourReminder.
        String start = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(now + 3600000L));
        Utility.settourReminder(app, start, 1800000L, "Tour North not completed!");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The trigger is the start plus the duration: now + 3 600 000 + 1 800 000 = now + 5 400
        // 000 ms, within 2 s because now is read before the call.
        assertEquals(now + 5400000L, alarm.getTriggerAtMs(), 2000);

        // Firing the alarm's PendingIntent records a service start instead of running it, so the
        // test hands that intent to the running service itself, with start id 2.
        alarm.operation.send();
        Intent fired = shadowOf(app).getNextStartedService();
        service.onStartCommand(fired, 0, 2);
        assertNotNull(findNotification(notifications, "Tour North not completed!"));

        MainService.canceltourReminder();
        // Cancelling must remove both the alarm and the reminder notification already shown.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNull(findNotification(notifications, "Tour North not completed!"));
    }

    // The device's state after a registration and an officers download: the stored settings row,
    // the saved licence and one officer. The GT folders are the device's (the app creates none).
    private static void registerDevice() throws Exception {
        Application app = Host.device();
        for (String folder : new String[] {GTConstants.dardestinationFolder, GTConstants.sendfileFolder,
                GTConstants.documentfileFolder, GTConstants.receivefileFolder}) {
            new File(folder).mkdirs();
        }
        // The file holds only the licence digits, the same value that is stored in the preference
        // row below.
        Files.write(new File(GTConstants.dardestinationFolder, "license.txt").toPath(), LICENSE.getBytes());
        PreferenceDB db = new PreferenceDB(app);
        db.open();
        db.insertRecord("120000", "600000", GTConstants.SERVERIP, String.valueOf(GTConstants.SERVERPORT),
                GTConstants.PANIC_NUMBER, "a1b2c3d4e", "75", LICENSE, "NONE", "true");
        db.close();
        officerDataBase officers = new officerDataBase(app);
        officers.open();
        // One officer, so any screen that asks for an officer has exactly one to offer.
        officers.insertRecord("Doe", "Jane", "", "42", "jdoe", "");
        officers.close();
    }

    // The host's part: the service that the app started is built and started.
    private static void startRecordedService(Application app) {
        // Recorded starts before MainService's are discarded; an empty queue fails the test
        // instead of testing a service that never started.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (MainService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("MainService not started");
    }

    private static MainService startService() {
        // Needs no launched screen: the service is created and started with flags 0 and start id
        // 1, and the live instance is returned for direct calls.
        return Robolectric.buildService(MainService.class).create().startCommand(0, 1).get();
    }

    private static void simulateFix(Context context, String provider, double latitude, double longitude,
            float accuracy, float speed) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(provider, true);
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        // The fix carries the current wall time, so it reads as fresh.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        // Listener callbacks run on the main looper, so idling here makes the DTO reflect the fix
        // before simulateFix returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The first position report that reaches the tracking stand-in (sent from a background thread).
    private static String nextReport() throws InterruptedException {
        // A real-time deadline of 10 s, since the sender runs on its own thread outside the fake
        // clock.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            String message = StubServers.trackingMessages.poll(100, TimeUnit.MILLISECONDS);
            // Messages that are not position reports, such as any other traffic from the sender,
            // are skipped.
            if (message != null && message.startsWith("$GP,")) {
                return message;
            }
            // Idling between polls lets main-looper work that queues a report go on running.
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no position report");
    }

    private static Notification findNotification(NotificationManager notifications, String text) {
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            // An exact match on EXTRA_TEXT; with no match the method returns null.
            if (text.equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
                return notification;
            }
        }
        return null;
    }

    private static void idle(long seconds) {
        // Advances the fake clock and runs every task due in that span; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
