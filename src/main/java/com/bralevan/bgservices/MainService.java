package com.bralevan.bgservices;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

/**
 * Background service started and stopped through GTConstants.service_intent. It feeds
 * GTConstants.locationInfoDTO from the GPS and network providers, sends a "$GP" position report
 * every LOCATIONUPDATESINTERVAL ms on shift (off shift with offShiftTracking or sendPing), and
 * every few seconds reads the battery, the due scheduled message and the no-motion state into
 * GTConstants.
 * The static members work on the running instance; when none runs they only keep the state
 * that the next onCreate picks up.
 */
public class MainService extends Service {

    private static final int NOTIFICATION_ID = 11534, TOUR_REMINDER_ID = 11634;
    private static final long TICK = 5000;
    private static final String TOUR_REMINDER = "tourReminder";

    private static volatile MainService instance = null;
    // Set by openLocationListener, cleared by pauseLocationListener; outlives a service restart.
    private static volatile boolean locationOpen = false;
    private static volatile boolean displayNotification = true;
    // Epoch seconds of the last accepted GPS / network fix; 0 means none yet.
    private static volatile long lastAquire = 0, lastWifiAquire = 0;

    private Handler handler;
    private LocationManager locationManager;
    private SensorManager sensorManager;
    private final LocationListener gpsListener = new FixListener(true), networkListener = new FixListener(false);
    private String shownState = "";
    private boolean foreground = false;
    private long lastSensorTime = 0;
    private float lastSum = 0;

    //-------------------------------------------------------------
    //Static members used by the screens
    //-------------------------------------------------------------
    public static void openLocationListener() {
        locationOpen = true;
        MainService s = instance;
        if (s != null) s.startListening();
    }

    public static void pauseLocationListener() {
        locationOpen = false;
        MainService s = instance;
        if (s != null) s.stopListening();
    }

    // Clears the GPS assistance data and starts the GPS listening again.
    public static void restGPS() {
        lastAquire = 0;
        MainService s = instance;
        if (s == null) return;
        try {
            s.locationManager.removeUpdates(s.gpsListener);
            s.locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "delete_aiding_data", null);
        } catch (Exception e) { }
        if (s.locationWanted()) s.startListening();
    }

    public static long getLastAquire() { return lastAquire; }

    public static long getLAstWifiAquire() { return lastWifiAquire; }

    public static void setDisplayNotification(boolean show) {
        displayNotification = show;
        MainService s = instance;
        if (s == null) return;
        if (show) {
            s.shownState = "";
            s.refreshNotification();
        } else {
            s.stopForeground(true);
            s.foreground = false;
            Utility.cancelNotification(s, NOTIFICATION_ID);
        }
    }

    // Cancels the pending tour reminder alarm and removes a reminder already shown.
    public static void canceltourReminder() {
        MainService s = instance;
        if (s == null) return;
        // The same intent as the alarm that Utility.settourReminder sets, so the lookup finds it.
        PendingIntent pi = PendingIntent.getService(s, 0, new Intent(s, MainService.class).setAction(TOUR_REMINDER),
                PendingIntent.FLAG_NO_CREATE);
        AlarmManager am = (AlarmManager) s.getSystemService(Context.ALARM_SERVICE);
        if (pi != null && am != null) {
            am.cancel(pi);
            pi.cancel();
        }
        Utility.cancelNotification(s, TOUR_REMINDER_ID);
    }

    //-------------------------------------------------------------
    //Service life cycle
    //-------------------------------------------------------------
    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        displayNotification = true;
        instance = this;
        if (locationWanted()) startListening();
        Sensor accelerometer = (sensorManager == null) ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(motionListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        handler.post(tick);
        handler.postDelayed(report, reportInterval());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The tour reminder alarm starts the service with this action and the message to show.
        if (intent != null && TOUR_REMINDER.equals(intent.getAction())) {
            Utility.displayNotification(this, TOUR_REMINDER_ID, "Tour Reminder", intent.getStringExtra("message"));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        stopListening();
        if (sensorManager != null) sensorManager.unregisterListener(motionListener);
        Utility.cancelNotification(this, NOTIFICATION_ID);
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //-------------------------------------------------------------
    //Location
    //-------------------------------------------------------------
    // Tracking the way the screens pause location: off shift only with off shift tracking or pings.
    private boolean tracking() {
        String state = Utility.getcurrentState();
        return (state.length() > 0 && !state.equals(GTConstants.offShift))
                || GTConstants.offShiftTracking || GTConstants.sendPing;
    }

    private boolean locationWanted() {
        return locationOpen || tracking();
    }

    // Fixes arrive on the main looper, so this may be called from any thread.
    private void startListening() {
        if (locationManager == null) return;
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener, Looper.getMainLooper());
        } catch (Exception e) { }
        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, networkListener, Looper.getMainLooper());
        } catch (Exception e) { }
    }

    private void stopListening() {
        if (locationManager == null) return;
        try {
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
        } catch (Exception e) { }
    }

    private class FixListener implements LocationListener {
        private final boolean gps;

        FixListener(boolean gps) { this.gps = gps; }

        @Override
        public void onLocationChanged(Location location) {
            if (gps) {
                GTConstants.locationInfoDTO.setGpsAccuracy(location.getAccuracy());
                // A fix less accurate than the gpsAccuracy parameter leaves the last position.
                if (location.getAccuracy() > GTConstants.gpsAccuracy) return;
                GTConstants.locationInfoDTO.setLatitude(location.getLatitude());
                GTConstants.locationInfoDTO.setLongitude(location.getLongitude());
                GTConstants.locationInfoDTO.setGpsSpeed(location.getSpeed());
                GTConstants.locationInfoDTO.setGpsHeading(location.getBearing());
                Bundle extras = location.getExtras();
                if (extras != null) GTConstants.locationInfoDTO.setNumSats(extras.getInt("satellites"));
                GTConstants.locationInfoDTO.setGpsStatus("A");
                lastAquire = Utility.getSystemTime(true);
                // On shift each fix updates the check point state and the nearest check point.
                Utility.isInsideGeofence(MainService.this);
                // Moving faster than thresholdSpeed (km/h) counts as motion.
                if (location.getSpeed() * 3.6 > GTConstants.thresholdSpeed) motionDetected();
            } else {
                GTConstants.locationInfoDTO.setWifiAccuracy(location.getAccuracy());
                if (location.getAccuracy() > GTConstants.wifiAccuracy) return;
                GTConstants.locationInfoDTO.setWifiLatitude(location.getLatitude());
                GTConstants.locationInfoDTO.setWifiLongitude(location.getLongitude());
                GTConstants.locationInfoDTO.setWifiStatus("A");
                lastWifiAquire = Utility.getSystemTime(true);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

        @Override
        public void onProviderEnabled(String provider) { }

        @Override
        public void onProviderDisabled(String provider) { }
    }

    //-------------------------------------------------------------
    //Motion: a change of the summed acceleration faster than ACCELEROMETER_SPEED
    //-------------------------------------------------------------
    private final SensorEventListener motionListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            long now = System.currentTimeMillis();
            long diff = now - lastSensorTime;
            if (diff < 100) return;
            float sum = event.values[0] + event.values[1] + event.values[2];
            float speed = Math.abs(sum - lastSum) / diff * 10000;
            if (lastSensorTime != 0 && speed > GTConstants.ACCELEROMETER_SPEED) motionDetected();
            lastSensorTime = now;
            lastSum = sum;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }
    };

    private void motionDetected() {
        GTConstants.noMotionTimer = Utility.getSystemTime(false);
        GTConstants.isOnSleep = false;
    }

    //-------------------------------------------------------------
    //Periodic work on the main looper
    //-------------------------------------------------------------
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            readBattery();
            // displayScheduledMessage gives null off shift or when nothing is due; the status timer shows and clears it.
            try {
                String message = Utility.displayScheduledMessage(MainService.this);
                if (message != null) GTConstants.scheduledMessage = message;
            } catch (Exception e) { }
            if (Utility.getcurrentState().equals(GTConstants.onShift) && Utility.getSystemTime(false) - GTConstants.noMotionTimer
                    > Utility.getLongFromString(GTConstants.LOCATIONUPDATEDISTANCEINTERVAL, 600000)) {
                GTConstants.isOnSleep = true;
            }
            refreshNotification();
            handler.postDelayed(this, TICK);
        }
    };

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (tracking()) {
                // "$GP" is the message that sendDataToServer lets through off shift too; the code field carries the shift state.
                final String message = Utility.getHeaderMessage("$GP", Utility.getcurrentState());
                GTConstants.locationInfoDTO.resetAverageSpeed();
                // Socket I/O stays off the main thread, one message at a time as send_event does it.
                new Thread() {
                    public void run() {
                        while (Utility.isTransmitBusy())
                            Utility.Sleep(100);
                        Utility.sendDataToServer(MainService.this, message, true, false, true);
                    }
                }.start();
            }
            handler.postDelayed(this, reportInterval());
        }
    };

    // Read each time, as the server and the options screen change it.
    private long reportInterval() {
        return Math.max(1000, Utility.getLongFromString(GTConstants.LOCATIONUPDATESINTERVAL, 120000));
    }

    // The sticky battery broadcast gives the level; getBatteryLevel turns the percentage into volts.
    private void readBattery() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level < 0 || scale <= 0) return;
        int percent = level * 100 / scale;
        GTConstants.currentBatteryPercent = String.valueOf(percent);
        GTConstants.currentBatterylevel = Utility.getBatteryLevel(percent);
    }

    // The notification shows the shift state and is posted again only when that changes.
    private void refreshNotification() {
        String state = Utility.getcurrentstateVerbose();
        if (!displayNotification || state.equals(shownState)) return;
        Notification notification = Utility.displayNotification(this, NOTIFICATION_ID,
                getApplicationInfo().loadLabel(getPackageManager()).toString(), state);
        if (notification == null) return;
        shownState = state;
        if (!foreground) {
            try {
                startForeground(NOTIFICATION_ID, notification);
                foreground = true;
            } catch (Exception e) { }
        }
    }
}
