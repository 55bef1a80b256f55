package com.bralevan.util;

import android.content.Context;
import android.database.Cursor;
import com.bralevan.db.GTParams;
import com.bralevan.db.PreferenceDB;
import com.bralevan.db.ftpDataBase;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Utility {

    private static volatile int lastCheckPoint = -1;
    private static ArrayList<String> imageFileList = new ArrayList< String>();
    private static volatile boolean imageAvailable = false;

    private static String CRLF = "\r\n";

    public static void loadGTParams(Context context){
        String[] parameter = {"type", "postorderURL", "videoFeed", "nodataSMS", "accounts", "trfc", "taaModule",
                "tourModule", "gps_call", "gpsAccuracy", "darTemplate", "sendUDP", "tcpPort", "tcpAddress",
                "externalScanner", "onlineTaa", "loginRequired", "sendOffShiftPing", "isAppSuspended",
                "isAutoEndShift", "buttonMask", "startShiftOnOfficerSwap", "allowAssistedGps", "offShiftTracking",
                "isTagScanReports", "isUniqueTagScanReports", "isAllowAddOfficers", "isLocked", "isCheckPointDisplay",
                "isSelectRecipient", "isSuppressPhotoReports", "isRequireTourSelected", "dialOutNumber", "isAddOfficerToDarEmail",
                "isIncludeTourTagsInActivity", "isPushToTalk", "isActivitiesBackground", "isUseFlashLight", "mainTimer",
                "isUseADP", "isUseADPPhone", "isConstantUpdate", "panicNumber", "isMapit", "locateLicenses"};

        Cursor cursor;

        GTParams record = new GTParams(context);
        record.open();

        // Each name is looked up on its own and only column 2 of the first matching row is read; a
        // name with no record leaves its GTConstants field as it was. Boolean.valueOf gives true
        // only for "true" in any letter case, so any other text turns the flag off.
        for(int pNumber = 0; pNumber < parameter.length; pNumber++) {

            cursor = record.getRecordByParameter(parameter[pNumber]);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                if (parameter[pNumber].equals("type")) {
                    GTConstants.APP_TYPE = cursor.getString(2);
                }

                if (parameter[pNumber].equals("postorderURL")) {
                    GTConstants.postorderURL = cursor.getString(2);
                }

                if (parameter[pNumber].equals("videoFeed")) {
                    GTConstants.videoFeed = cursor.getString(2);
                }

                if (parameter[pNumber].equals("nodataSMS")) {
                    GTConstants.nodataSMS = cursor.getString(2);
                }

                if (parameter[pNumber].equals("accounts")) {
                    GTConstants.isAccount = Boolean.valueOf(cursor.getString(2));
                }

                if (parameter[pNumber].equals("trfc")) {
                    GTConstants.isTraffic = Boolean.valueOf(cursor.getString(2));
                }

                if (parameter[pNumber].equals("taaModule")) {
                    GTConstants.isTimeandAttendance = Boolean.valueOf(cursor.getString(2));
                }

                if (parameter[pNumber].equals("tourModule")) {
                    GTConstants.isTour = Boolean.valueOf(cursor.getString(2));
                }

                if (parameter[pNumber].equals("gps_call")) {
                    GTConstants.isGeoFence = Boolean.valueOf(cursor.getString(2));
                }

                if (parameter[pNumber].equals("gpsAccuracy")) {
                    // Integer.valueOf throws on a non-numeric value and nothing here catches it,
                    // so the parameters after it are then left unloaded.
                    GTConstants.gpsAccuracy = Integer.valueOf(cursor.getString(2));
                }

                if (parameter[pNumber].equals("darTemplate")) {
                    GTConstants.darTemplate = cursor.getString(2);
                }

                if (parameter[pNumber].equals("sendUDP")) {
                    GTConstants.sendUDP = Boolean.valueOf(cursor.getString(2));
                }

                if (parameter[pNumber].equals("tcpPort")) {
                    GTConstants.tcpPort = Integer.valueOf(cursor.getString(2));
                }

                if (parameter[pNumber].equals("tcpAddress")) {
                    GTConstants.tcpAddress = cursor.getString(2);
                }

                if (parameter[pNumber].equals("externalScanner")) {
                    GTConstants.useExternalScannerApp = Boolean.valueOf(cursor.getString(2));
                }

                if (parameter[pNumber].equals("onlineTaa")) {
                    GTConstants.isOnlineTimeandAttendance = Boolean.valueOf(cursor.getString(2));
                }

                if (parameter[pNumber].equals("loginRequired")) {
                    GTConstants.isLoginRequired = Boolean.valueOf(cursor.getString(2));
                }

                if (parameter[pNumber].equals("sendOffShiftPing")) {
                    GTConstants.sendPing = Boolean.valueOf(cursor.getString(2));
                }

                if (parameter[pNumber].equals("isAppSuspended")) {
                    GTConstants.isAppSuspended = Boolean.valueOf(cursor.getString(2));
                }

                if (parameter[pNumber].equals("isAutoEndShift")) {
                    GTConstants.isAutoEndShift = Boolean.valueOf(cursor.getString(2));
                }

                if (parameter[pNumber].equals("buttonMask")) {
                    GTConstants.buttonMask = Long.valueOf(cursor.getString(2));
                }

                if (parameter[pNumber].equals("startShiftOnOfficerSwap")) {
                    GTConstants.startShiftOnOfficerSwap = Boolean.valueOf(cursor.getString(2));
                }

                if (parameter[pNumber].equals("allowAssistedGps")) {
                    GTConstants.allowAssistedGps = Boolean.valueOf(cursor.getString(2));
                }

                if(parameter[pNumber].equals("offShiftTracking")) {
                    GTConstants.offShiftTracking = Boolean.valueOf(cursor.getString(2));
                }

                if(parameter[pNumber].equals("isTagScanReports")) {
                    GTConstants.isTagScanReports = Boolean.valueOf(cursor.getString(2));
                }

                if(parameter[pNumber].equals("isUniqueTagScanReports")) {
                    GTConstants.isUniqueTagScanReports = Boolean.valueOf(cursor.getString(2));
                }

                if(parameter[pNumber].equals("isAllowAddOfficers")) {
                    GTConstants.isAllowAddOfficers = Boolean.valueOf(cursor.getString(2));
                }

                if(parameter[pNumber].equals("isLocked")) {
                    GTConstants.isLocked = Boolean.valueOf(cursor.getString(2));
                }

                if(parameter[pNumber].equals("isCheckPointDisplay")) {
                    GTConstants.isCheckPointDisplay = Boolean.valueOf(cursor.getString(2));
                }

                if(parameter[pNumber].equals("isSelectRecipient")) {
                    GTConstants.isSelectRecipient = Boolean.valueOf(cursor.getString(2));
                }

                if(parameter[pNumber].equals("isSuppressPhotoReports")) {
                    GTConstants.isSuppressPhotoReports = Boolean.valueOf(cursor.getString(2));
                }

                if(parameter[pNumber].equals("isRequireTourSelected")) {
                    GTConstants.isRequireTourSelected = Boolean.valueOf(cursor.getString(2));
                }

                if(parameter[pNumber].equals("isAddOfficerToDarEmail")) {
                    GTConstants.isAddOfficerToDarEmail = Boolean.valueOf(cursor.getString(2));
                }

                if(parameter[pNumber].equals("isIncludeTourTagsInActivity")) {
                    GTConstants.isIncludeTourTagsInActivity = Boolean.valueOf(cursor.getString(2));
                }

                if(parameter[pNumber].equals("isPushToTalk")) {
                    GTConstants.isPushToTalk = Boolean.valueOf(cursor.getString(2));
                }

                if(parameter[pNumber].equals("dialOutNumber")) {
                    GTConstants.dialOutNumber = cursor.getString(2);
                }

                if(parameter[pNumber].equals("adpPhoneNumber")) {
                    GTConstants.adpPhoneNumber = cursor.getString(2);
                }

                if(parameter[pNumber].equals("isActivitiesBackground")) {
                    GTConstants.isActivitiesBackground = Boolean.valueOf(cursor.getString(2));
                }

                if(parameter[pNumber].equals("isUseFlashLight")) {
                    GTConstants.isUseFlashlight = Boolean.valueOf(cursor.getString(2));
                }

                if(parameter[pNumber].equals("isUseADP")) {
                    GTConstants.isUseADP = Boolean.valueOf(cursor.getString(2));
                }

                if(parameter[pNumber].equals("isUseADPPhone")) {
                    GTConstants.isUseADPPhone = Boolean.valueOf(cursor.getString(2));
                }

                if(parameter[pNumber].equals("isConstantUpdate")) {
                    GTConstants.isConstantUpdate = Boolean.valueOf(cursor.getString(2));
                }

                if(parameter[pNumber].equals("mainTimer")) {
                    // The stored value is in seconds and is kept as milliseconds text, so 90
                    // becomes "90000"; the 120 passed here matches the "120000" default in
                    // setDefaultValues.
                    long tempLong = getLongFromString(cursor.getString(2), 120L);
                    GTConstants.LOCATIONUPDATESINTERVAL = Long.toString(tempLong * 1000L);
                }

                if(parameter[pNumber].equals("isMapit")) {
                    GTConstants.isMapit = Boolean.valueOf(cursor.getString(2));
                }

                if(parameter[pNumber].equals("panicNumber")) {
                    GTConstants.PANIC_NUMBER = cursor.getString(2);
                }

                if(parameter[pNumber].equals("locateLicenses")) {
                    GTConstants.locateLicenses = cursor.getString(2);
                }

            }

        }

        // The recovery record is consumed: its presence sets isRecovery and it is deleted, so the
        // flag is raised only on this load.
        cursor = record.getRecordByParameter("isRecovery");
        if (cursor != null && cursor.moveToFirst()) {
            GTConstants.isRecovery = true;
            record.deleteRecord_value("isRecovery");
            cursor.close();
        }

        record.close();
    }

    private static boolean write_data_to_ftpdatabase(Context context) {
        try {
            // Nothing is written and false is returned when the list is empty or any database call
            // throws; in both cases the list is kept.
            if(imageFileList.size() > 0) {
                ftpDataBase db = new ftpDataBase(context);
                db.open();
                for(int dex = 0; dex < imageFileList.size(); dex++) {
                    // Names of 10 characters or fewer are not inserted, yet they are still cleared
                    // from the list below.
                    if(imageFileList.get(dex).length() > 10) {
                        db.insertRecord(imageFileList.get(dex));
                    }
                }
                db.close();

                imageFileList.clear();
                imageAvailable = true;
                return true;
            }
           }
        catch(Exception ex) {

        }
        return false;
    }

    /**
     * Any database error is discarded, so the caller cannot tell whether the file was recorded.
     */
    public static void add_mediafile_to_ftpDatabase(Context context, String fileName) {
        try
        {
            ftpDataBase db = new ftpDataBase(context);
            db.open();
            db.insertRecord(fileName);
            db.close();
        }
        catch (Exception e)
        {
        }
    }

    public static void  setDefaultValues() {
        // 120 seconds in milliseconds, the same as the mainTimer default used in loadGTParams.
        GTConstants.LOCATIONUPDATESINTERVAL = "120000";
        GTConstants.LOCATIONUPDATEDISTANCEINTERVAL = "600000";
        GTConstants.SERVERIP = "server.example";
        GTConstants.SERVERPORT =5000;
        GTConstants.PANIC_NUMBER = "15555550100";
        GTConstants.ACCELEROMETER_SPEED = 75;
        GTConstants.LICENSE_ID = GTConstants.DEFAULT_LICENSE;
        GTConstants.PHONE_TYPE = "NONE";
    }

    /**
     * Writes the current GTConstants values as one preference record; any exception is discarded.
     */
    public static void  writetoDatabase(Context context) {
        PreferenceDB db = new PreferenceDB(context);
        try {
            boolean dataBaseExists = db.checkDataBase();
            if (dataBaseExists) {
                db.open();
                db.insertRecord(GTConstants.LOCATIONUPDATESINTERVAL, GTConstants.LOCATIONUPDATEDISTANCEINTERVAL,
						GTConstants.SERVERIP, String.valueOf(GTConstants.SERVERPORT),
						GTConstants.PANIC_NUMBER, GTConstants.UNIQUE_ID, String.valueOf(GTConstants.ACCELEROMETER_SPEED),
						GTConstants.LICENSE_ID, GTConstants.PHONE_TYPE, String.valueOf(GTConstants.REGISTRATION));
                db.close();
            } else {
                db.open();
                db.insertRecord(GTConstants.LOCATIONUPDATESINTERVAL, GTConstants.LOCATIONUPDATEDISTANCEINTERVAL,
						GTConstants.SERVERIP, String.valueOf(GTConstants.SERVERPORT),
						GTConstants.PANIC_NUMBER, GTConstants.UNIQUE_ID, String.valueOf(GTConstants.ACCELEROMETER_SPEED),
						GTConstants.LICENSE_ID, GTConstants.PHONE_TYPE, String.valueOf(GTConstants.REGISTRATION));
                db.close();
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns true only on the call that moves from outside to inside a check point; staying
     * inside, leaving or still approaching all return false. Also false when off shift, when no
     * check points are loaded, or when any entry fails to parse, since the exception is swallowed.
     */
    public static boolean isInsideGeofence(Context context) {

        if(getcurrentState().equals(GTConstants.onShift) == false) {
            return false;
        }

        if(GTConstants.geoFenceArray == null) {
            return false;
        }

        // Entry needs the distance to fall below the check point radius, but exit needs it to rise
        // above radius plus this tolerance, so a reading jittering at the edge does not toggle the
        // state. With a radius of 50, entry happens under 50 and exit only above 55.
        double tolerance = 5;
        // Starts far above any expected distance so the first check point always becomes the
        // nearest. With an empty array nearestIndex stays 0, the name lookup throws, and the catch
        // leads to false.
        Double nearest = (double) 1000000000;
        int nearestIndex = 0;

        try {
            // each check point takes 5 entries: latitude, longitude, radius, name, id
            for (int dex = 0; dex < GTConstants.geoFenceArray.size(); dex += 5) {
                Double dis = GTConstants.locationInfoDTO.getDistance(GTConstants.locationInfoDTO.getLatitude(), GTConstants.locationInfoDTO.getLongitude(), Double.parseDouble(GTConstants.geoFenceArray.get(dex)), Double.parseDouble(GTConstants.geoFenceArray.get(dex + 1)));
                if (dis < nearest) {
                    nearestIndex = dex;
                    nearest = dis;
                }
            }

            setNearestCheckPoint(nearest, GTConstants.geoFenceArray.get(nearestIndex + 3));

            // not in a geo fence yet and inside the nearest check point
            if (GTConstants.isGeoFence == false && (nearest < Double.parseDouble(GTConstants.geoFenceArray.get(nearestIndex + 2)))) {
                if(GTConstants.isCheckPointDisplay) {
                    GTConstants.checkPointText = "Entering checkpoint " + GTConstants.geoFenceArray.get(nearestIndex + 3);
                }

                GTConstants.lastGeoFence = GTConstants.geoFenceArray.get(nearestIndex + 3) + "~" + GTConstants.geoFenceArray.get(nearestIndex + 4);

                GTConstants.isGeoFence = true;
                lastCheckPoint = nearestIndex;

                return true;
            }
            else if (GTConstants.isGeoFence) { // already inside a geo fence
                if (nearest > Double.parseDouble(GTConstants.geoFenceArray.get(nearestIndex + 2)) + tolerance ) {
                    // we have exited the same geofence
                    if(GTConstants.isCheckPointDisplay) {
                        GTConstants.checkPointText = "Exiting checkpoint " + GTConstants.geoFenceArray.get(nearestIndex + 3);
                    }
                    GTConstants.lastGeoFence = "";
                    lastCheckPoint = -1;
                    GTConstants.isGeoFence = false;
                }
            }
            else {// not in a geo fence and not yet at the check point
                if(GTConstants.isCheckPointDisplay) {
                    GTConstants.checkPointText = String.format("%.2f", nearest) + " meters " + " from " + GTConstants.geoFenceArray.get(nearestIndex + 3);
                }
            }
        }
        catch(Exception ex) {

        }

        return false;
    }

    private static int dayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Seconds since local midnight, 0 to 86399; 13:05:30 gives 47130.
     */
    public static int numSeconds() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int numSeconds = (hour * 3600) + (minute * 60) + (second);
        return numSeconds;
    }

    /**
     * Each message takes four entries: text, day mask, time, type. Only the first message due is
     * returned, with the local date and time on a new line; null means none is due. Types 3 and 4
     * share one messageTimer, so firing either restarts the interval for both. A non-numeric time
     * or mask throws out of this method.
     */
    public static String displayScheduledMessage(Context context) {

        if(GTConstants.schMessageArray == null || getcurrentState().equals(GTConstants.onShift) == false) {
            return null;
        }

        // Window in seconds after the scheduled time during which a type 1 message still fires; if
        // this is not called at least that often the message is passed over.
        int secondsSince = 13;
        int timeOfEvent = 0;
        int schDays = 0;
        String message;
        String eventType;

        // message array size will always be a multiple of 4
        for(int dex = 0; dex < GTConstants.schMessageArray.size(); dex += 4) {
            eventType = GTConstants.schMessageArray.get(dex + 3);
            timeOfEvent = Integer.valueOf(GTConstants.schMessageArray.get(dex + 2));
            schDays = Integer.valueOf(GTConstants.schMessageArray.get(dex + 1));
            int weekDay = dayOfWeek();
            // Calendar numbers Sunday as 1 through Saturday as 7, so this gives the matching bit
            // of schDays: Sunday 1, Monday 2, Saturday 64.
            int weekDayTest =  (int) Math.pow(2, weekDay -1);

            if(eventType.equals("1") == true && (schDays & weekDayTest) != 0) { // schDays is a bit mask: 1 is Sunday, 2 is Monday, 4 is Tuesday etc, 127 is all days of the week
                // Seconds since the scheduled time of day; a negative value means it is still
                // ahead. At 08:00:05 with timeOfEvent 28800 this is 5, inside the window.
                int elapsed = numSeconds() - timeOfEvent;
                if((elapsed >= 0) && (elapsed <= secondsSince)) {
                    message = GTConstants.schMessageArray.get(dex);
                    return message + CRLF + getLocalDateTime();
                }
            }
            if(eventType.equals("2") == true) { // message after tag scan
                // Fires once timeOfEvent seconds have passed since the last tag scan, then
                // restarts from now so it does not repeat on every call.
                if ((numSeconds() - (GTConstants.lastTagScanTime + timeOfEvent)) > 0) {
                    GTConstants.lastTagScanTime = numSeconds();
                    message = GTConstants.schMessageArray.get(dex);
                    return message + CRLF + getLocalDateTime();
                }
            }
            if(eventType.equals("3") == true) { // message after an interval
                if ((getSystemTime(true) - (GTConstants.messageTimer + timeOfEvent)) > 0) {
                    GTConstants.messageTimer = getSystemTime(true);
                    message = GTConstants.schMessageArray.get(dex);
                    return message + CRLF + getLocalDateTime();
                }
            }
            if(eventType.equals("4") == true && (schDays & weekDayTest) != 0) { // message after an interval on the scheduled days
                if ((getSystemTime(true) - (GTConstants.messageTimer + timeOfEvent)) > 0) {
                    GTConstants.messageTimer = getSystemTime(true);
                    message = GTConstants.schMessageArray.get(dex);
                    return message + CRLF + getLocalDateTime();
                }
            }
        }
        return null;
    }

    public static List<String> getSchMessages(Context context) {
        List<String> messages = new ArrayList<String>();
        GTParams record = new GTParams(context);
        record.open();
        int arrayIter;

        Cursor cursor = record.getRecordByParameter("sch_msg");
        if (cursor != null && cursor.moveToFirst())  {
            for(int dex = 0; dex < cursor.getCount(); dex++) {
                // Each record value is '&'-separated and its first four fields are added; fewer
                // than four fields throws ArrayIndexOutOfBoundsException, and extra fields are
                // ignored.
                String[] temp = cursor.getString(2).split("&");
                for (arrayIter = 0; arrayIter < 4; arrayIter++) {
                    messages.add(temp[arrayIter]);
                }
                // A message whose text contains "*ALERT*" also sets signal88Time from its time
                // field.
                if(temp[0].contains("*ALERT*") == true) {
                    GTConstants.signal88Time = Integer.valueOf(temp[2]);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        record.close();

        // An empty result becomes null, which displayScheduledMessage treats as no schedule.
        if (messages.size() == 0) {
            messages = null;
        }

        return messages;
    }


    public static List<String> getGpsGeoFence(Context context, int requestMode) {
        List<String> geoFence = new ArrayList<String>();
        GTParams record = new GTParams(context);
        record.open();
        int arrayIter;

        // mode 0 loads the "s" records and then falls through to the "c" records
        switch (requestMode) {
            case 0:
                Cursor cursor0 = record.getRecordByParameter("gps_loc_s");
                if (cursor0 != null && cursor0.moveToFirst())  {
                    for(int dex = 0; dex < cursor0.getCount(); dex++) {
                        String[] temp = cursor0.getString(2).split("&");
                        // "s" records contribute four fields each, while the "c" records below
                        // contribute five.
                        for (arrayIter = 0; arrayIter < 4; arrayIter++) {
                            geoFence.add(temp[arrayIter]);
                        }
                        cursor0.moveToNext();
                    }
                }

            case 1:
                Cursor cursor1 = record.getRecordByParameter("gps_loc_c");
                if (cursor1 != null && cursor1.moveToFirst())  {
                    for(int dex = 0; dex < cursor1.getCount(); dex++) {
                        String[] temp = cursor1.getString(2).split("&");
                        for (arrayIter = 0; arrayIter < 5; arrayIter++) {
                            geoFence.add(temp[arrayIter]);
                        }
                        cursor1.moveToNext();
                    }
                }
        }
        record.close();

        // Any mode other than 0 or 1 adds nothing and so returns null, which isInsideGeofence
        // treats as no check points loaded.
        if (geoFence.size() == 0) {
            geoFence = null;
        }

        return geoFence;
    }

    private static String getChecksum(String message) {
        int checksum = 0;

        // XOR of every character code; an empty message gives 0, returned as "00", and "AB" gives
        // 0x41 ^ 0x42 = 3, returned as "03".
        for (int n = 0; n < message.length(); n++)
            checksum ^= message.charAt(n);

        // checksum is returned as upper case hex with a leading 0 when needed
        String hexCheckSum = Integer.toHexString(checksum).toUpperCase();
        // Only one pad digit is added, so the result is two characters for characters up to 0xFF;
        // wider characters can give a longer result.
        if (hexCheckSum.length() == 1)
            hexCheckSum = "0" + hexCheckSum;

        return hexCheckSum;
    }

    // formats the value as DDMM.MMMM
    private static String latitude2DDMMSS(double lat) {
        // A value of exactly zero returns this text unchanged.
        String llDegress = "0000.0000";

        if (lat != 0) {
            long degress;
            double min, sec;
            String deg;
            String mins;
            String bigSecs;

            // The sign is dropped, so 12.5 and -12.5 give the same text.
            degress = (long)Math.abs(lat);
            min = ((Math.abs(lat)) - (double)degress)*60.0;
            sec = min - (long)min;

            deg = String.valueOf(degress);
            mins = String.valueOf((long)min);
            bigSecs = BigDecimal.valueOf(sec).toPlainString();
            // sec is in [0, 1), so its plain text starts with "0." and what follows are the
            // fraction digits of the minutes; they are cut, not rounded, to four digits. 12.5
            // gives 12 degrees, 30.0 minutes, fraction "0", padded to "1230.0000".
            bigSecs = bigSecs.substring(2);

            if(bigSecs.length() > 4) {
                bigSecs = bigSecs.substring(0, 4);
            }
            else if(bigSecs.length() < 4) {
                while (bigSecs.length() < 4) {
                    bigSecs += "0";
                }
            }

            if (mins.length() == 1) {
                mins = "0" + mins;
            }

            if (deg.length() == 1) {
                deg = "0" + deg;
            }

            llDegress = deg + mins + "." + bigSecs;
        }

        return llDegress;
    }

}
