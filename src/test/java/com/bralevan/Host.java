package com.bralevan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.bralevan.bgservices.MainService;
import com.bralevan.db.GuardTraxDB;
import com.bralevan.db.PreferenceDB;
import com.bralevan.db.officerDataBase;
import com.bralevan.ui.screens.HomeScreen;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.TempDirectory;

import stubs.servers.StubServers;

/**
 * The device's part under Robolectric: its storage, an id, the granted permissions, a Wi-Fi network, the launcher intent;
 * and the steps that several tests share.
 */
public final class Host {
    private Host() {}

    private static Application storageOwner;   // the test whose device has the storage below

    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != storageOwner) {
            // the device's storage: its path, like a phone's, holds no '_' (the app splits file paths at '_');
            // the GT folders on it, where the app names them when its process starts
            storageOwner = app;
            ShadowEnvironment.setExternalStorageDirectory(new TempDirectory("sdcard").getBasePath());
            String gt = Environment.getExternalStorageDirectory() + "/GT/";
            GTConstants.sendfileFolder = gt + "s/";
            GTConstants.receivefileFolder = gt + "r/";
            GTConstants.documentfileFolder = gt + "docs/";
            GTConstants.syncfileFolder = gt + "sync/";
            GTConstants.dardestinationFolder = gt + "temp/";
        }
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        WifiInfo wifi = ShadowWifiInfo.newInstance(); // connected, good signal
        shadowOf(wifi).setNetworkId(1);
        shadowOf(wifi).setRssi(-50);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        return app;
    }

    /** The device as a registration leaves it: its preference row with this licence. */
    public static Application registered(String licence) {
        Application app = device();
        PreferenceDB prefs = new PreferenceDB(app);
        prefs.open();
        prefs.insertRecord("120000", "600000", "patrolhub.example", "5000", "15550100199", "123456789", "75",
                licence, "NONE", "true");
        prefs.close();
        return app;
    }

    /** The device as the app saves a registration: its licence and id set, the preference row written by Utility. */
    public static Application registeredByApp() {
        Application app = device();
        GTConstants.LICENSE_ID = "AD00000123456789";
        GTConstants.UNIQUE_ID = "123456789";
        GTConstants.REGISTRATION = true;
        Utility.writetoDatabase(app);
        return app;
    }

    /** Registered as the app saves it, and launched. */
    public static HomeScreen launchRegistered() {
        registeredByApp();
        return launch().get();
    }

    /** Sam Carter among the officers a sync leaves; launched, and the shift started by Send with him picked. */
    public static HomeScreen launchOnShiftAsCarter(Application app) {
        officerDataBase officers = new officerDataBase(app);
        officers.open();
        officers.insertRecord("Carter", "Sam", "NA", "101", "scarter", "1234");
        officers.close();

        HomeScreen home = launch().get();
        startShift(home);
        assertEquals(GTConstants.onShift, Utility.getcurrentState());
        return home;
    }

    /**
     * The device as a registration leaves it, in a fresh process: the GT folders where HomeScreen
     * puts them, no service started yet, and the preference row with its licence.
     */
    public static Application registeredAfresh() {
        Application app = device();
        freshProcess();
        PreferenceDB preferences = new PreferenceDB(app);
        preferences.open();
        preferences.insertRecord("120000", "600000", "patrolhub.example", "5000", "15550100199", "a1b2c3d4e",
                "75", "AD00000A00001234", "NONE", "true");
        preferences.close();
        return app;
    }

    /** A fresh process: the GT folders where HomeScreen puts them on this test's storage, no service started yet. */
    public static void freshProcess() {
        device();
        GTConstants.service_intent = null;
    }

    /** Launched; Send, a new officer "Jane Doe" added, then Send again: on shift. */
    public static HomeScreen launchOnShiftAsNewOfficer() {
        HomeScreen home = launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.findViewById(R.id.btn_Send).performClick();
        pick("You must select a user name", "ADD");
        AlertDialog name = dialog("Current User: Officer");
        ((EditText) shadowOf(name).getView()).setText("Jane Doe");
        press(name, Dialog.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.findViewById(R.id.btn_Send).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(GTConstants.onShift, Utility.getcurrentState());
        return home;
    }

    /** The last dialog shown with this title. */
    public static AlertDialog dialog(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog
                    && title.equals(String.valueOf(shadowOf((AlertDialog) shown.get(i)).getTitle()))) {
                return (AlertDialog) shown.get(i);
            }
        }
        throw new AssertionError("no dialog " + title);
    }

    /** The item picked in the list of the last dialog with this title. */
    public static void pick(String title, String item) {
        AlertDialog list = dialog(title);
        shadowOf(list).clickOnItem(Arrays.asList(shadowOf(list).getItems()).indexOf(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ActivityController<HomeScreen> launch() {
        device();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(HomeScreen.class, launch).setup();
    }

    /** Past Send's two second guard, Send, and the first officer picked. */
    public static void startShift(HomeScreen home) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.findViewById(R.id.btn_Send).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    /** The event at this position picked in the list and, past Send's two second guard, sent. */
    public static void sendEvent(HomeScreen home, int position) {
        ((Spinner) home.findViewById(R.id.spinner_list)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.findViewById(R.id.btn_Send).performClick();
    }

    /** A dialog button runs its listener through the main looper. */
    public static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix at this place. */
    public static void fix(Context context, double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 30 s for a message that contains the given text, running the main looper meanwhile. */
    public static String await(BlockingQueue<String> queue, String part) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            String message = queue.poll(100, TimeUnit.MILLISECONDS);
            if (message != null && message.contains(part)) {
                return message;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no " + part);
    }

    /** The next $GM at the tracking stand-in with this event code. */
    public static String event(String code) throws InterruptedException {
        for (String message; (message = StubServers.trackingMessages.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (message.startsWith("$GM,") && message.split(",")[12].equals(code)) {
                return message;
            }
        }
        throw new AssertionError("no $GM " + code);
    }

    /** Waits up to these seconds, the main looper running what background work posts to it, until done holds. */
    public static void until(int seconds, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The request is queued in the message database, or the uploader has already sent it. */
    public static boolean queued(String request) throws InterruptedException {
        GuardTraxDB db = new GuardTraxDB(RuntimeEnvironment.getApplication());
        db.open();
        Cursor rows = db.getallRecords();
        boolean found = false;
        while (rows.moveToNext()) {
            found |= rows.getString(1).contains(request);
        }
        rows.close();
        db.close();
        for (String sent; !found && (sent = StubServers.phpRequests.poll(15, TimeUnit.SECONDS)) != null; ) {
            found = sent.contains(request);
        }
        return found;
    }

    // An NFC tag holding one text record, as the reader hands it to the screen.
    public static Intent tag(String text) {
        NdefMessage message = new NdefMessage(Utility.newTextRecord(text, Locale.ENGLISH, true));
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        Tag tag = Tag.createMockTag(new byte[] {4, 1, 2, 3, 4, 5, 6}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 0);
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
    }

    /** A registered device with one officer, launched; its service is started as the host does. */
    public static HomeScreen launchWithOfficer() {
        // one selection event per choice, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Application app = registered("AD00000A00001234");
        officerDataBase officers = new officerDataBase(app);
        officers.open();
        officers.insertRecord("Doe", "Jane", "", "42", "jdoe", "");
        officers.close();
        GTConstants.service_intent = null;
        HomeScreen home = Host.launch().get();
        Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Send ignores presses within two seconds of the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return home;
    }

    /** A registered device whose parameters and officers came through the app's own loaders, launched. */
    public static ActivityController<HomeScreen> launchSynced(String parameters) {
        GTConstants.service_intent = null;
        Application app = registered("AD00000123456789");
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        Utility.phpUpdateParameters(app, parameters + "end parameter list");
        Utility.phpUpdateOfficers(app, "Sam,NA,Carter,101,scarter,1234;");
        ActivityController<HomeScreen> controller = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller;
    }

    /** End Shift picked from the event list, then Send; the spinner tells its listener once, as on a device. */
    public static void endShift(HomeScreen home) {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((Spinner) home.findViewById(R.id.spinner_list)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btn_Send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
