/*
 * Holds process-wide settings and runtime state as public static fields that any class reads and
 * writes directly: licensing and identity, server endpoints, location and battery values, shift
 * state, feature flags, storage paths, and the marker records used by the map screen. None of the
 * fields is final, so every value here, including the ones named like constants, can be reassigned
 * at run time. The map screen reads locationInfoDTO, mapItList, offShift, sendPing and
 * offShiftTracking, and the AES helper reads and writes privateKey.
 */
package com.bralevan.util;

import android.content.Intent;
import android.os.Environment;

import com.bralevan.dto.LocationInfoDTO;

import java.util.ArrayList;
import java.util.List;

public class GTConstants {

    /**
     * Identity strings start empty, and LICENSE_ID starts with the same value as DEFAULT_LICENSE.
     */
    public static String COMPANY_NAME = "", GROUP_NAME = "",
            UNIQUE_ID = "", LICENSE_ID = "0012345678987654",
            DEFAULT_LICENSE = "0012345678987654", GUARDTRAX_NAME= "";

    public static String captureDate, captureTime;

    public static String ftpURL = "srv04.patrolhub.example", phpURL = "http://php.patrolhub.example";

    public static boolean isAppSuspended = false, sendUDP = true;

    public static String suspendMessage = "The License number associated with this Patrolware application is currently suspended.  If you feel you are receiving this message in error please contact Patrolware customer support at:";

    /**
     * The only shared location holder; the map screen reads its latitude and longitude on each
     * polling pass and delegates distance math to it.
     */
    public static LocationInfoDTO locationInfoDTO = new LocationInfoDTO();

    public static double currentBatterylevel = 4.2;
    public static String currentBatteryPercent = "999";

    public static String cellID = "00000000";


    public static String SERVERIP = "patrolhub.example";

    public static int SERVERPORT = 5000;

    public static String tcpAddress = "patrolhub.example";

    public static int tcpPort = 6020;

    /**
     * Both intervals are stored as strings, so readers must parse them before using them as
     * numbers.
     */
    public static String LOCATIONUPDATESINTERVAL = "120000";

    public static String LOCATIONUPDATEDISTANCEINTERVAL = "600000";

    public static String PANIC_NUMBER = "15550100199";

    public static int ACCELEROMETER_SPEED = 75;

    public static double thresholdSpeed = 5.0;

    public static int low_bat_level = 30;

    public static int gpsAccuracy = 25;

    public static int wifiAccuracy = 35;

    public static long gpsTimeOut = 120;

    public static String PHONE_TYPE = "NONE";

    public static Intent service_intent = null;

    public static boolean REGISTRATION = false;
    public static String version = "";
    public static String accountID = "";
    public static String accountName = "";
    public static String accountLicense = "";
    public static boolean isAccount = false;

    public static long syncFileVersion = 0;
    public static boolean refreshSpinner = false;
    /**
     * Numeric codes and timers share one int declaration; signal88Time starts at -1.
     */
    public static int checkPointCode = 11234, toastCode = 11134, phpCode = 11334, clkInOutCode = 11444, lastTagScanTime = 0,
            signal88Time = -1, signall88Offset = 30;
    public static long messageTimer = -1;
    /**
     * volatile makes writes visible across threads, and makes reads and writes of this long
     * atomic.
     */
    public static volatile long noMotionTimer = 0;
    public static long buttonMask = 63;

    public static boolean isActivitiesBackground = false, startShiftOnOfficerSwap = false, allowAssistedGps = false,  isOnSleep  = false;
    public static boolean isAutoEndShift = false, isStatusDisplay = true, isAllowAddOfficers = true, isAllowPhpUpdates = false, isUseAverageSpeed = true;
    public static boolean isConstantUpdate = false;
    public static boolean new_report = true;
    public static String report_name = "", report_time = "", report_date = "", report_activity = "";
    public static String startShift = "start_shift", endShift = "end_shift";
    public static boolean exitingScanScreen = false;

    public static String APP_TYPE = "android";
    public static String videoFeed = "";
    public static String postorderURL = "";
    public static String nodataSMS = "";
    public static String postorderFTP = "ftp://srv04.patrolhub.example/android/send/";
    /**
     * The folder paths are built once, when the class loads, from the external storage directory.
     * They end in "/" so a file name can be appended directly.
     */
    public static String sendfileFolder = Environment.getExternalStorageDirectory() + "/GT/s/",
            receivefileFolder = Environment.getExternalStorageDirectory() + "/GT/r/",
            documentfileFolder = Environment.getExternalStorageDirectory() + "/GT/docs/",
            syncfileFolder = Environment.getExternalStorageDirectory() + "/GT/sync/",
            dardestinationFolder = Environment.getExternalStorageDirectory() + "/GT/temp/";
    public static String phpStoredFile = "storedPhp.txt";
    public static String darfileName = " ";
    public static String tarfileName = " ";
    public static String trpfilename = " ";
    public static String srpfileName = " ";
    public static String assigntagfilename = "POIImport_Template_";
    public static String tagNameNumberFileName = "TagNameNumber.csv";
    public static String darTemplate = "000001";
    public static String tourName = " ";
    public static String callStart = "";
    public static String dataBaseKey = "";
    public static String customApk = "";
    public static String sendSelectedPhoto = "";
    public static boolean isSignature = false,
            isGeoFence = false,
            isDignostics = false,
            sendData = false,
            isCustomApk = false;
    public static boolean isRecovery = false;
    public static boolean useExternalScannerApp = false;
    public static boolean immediateEndShift = false;
    /**
     * Plain ArrayLists with no synchronization of their own.
     */
    public static List<String> geoFenceArray = new ArrayList<String>();
    public static List<String> schMessageArray = new ArrayList<String>();
    public static String lastGeoFence = " ";
    public static String rcptEmailList = "";
    /**
     * volatile gives cross-thread visibility for reassigning these message strings.
     */
    public static volatile String scheduledMessage = "", phpMessageString = "", warningMessage = "", incomingMessage = "";
    public static String phpInventoryTag = "";
    public static String dialOutNumber = "";
    public static String officerUsername = "Officer";
    public static volatile  String checkPointText = "";
    public static String locateLicenses = "";
    /**
     * The map screen's back handler pauses the location listener only when both of these are false
     * and the state is off shift.
     */
    public static boolean sendPing = false, offShiftTracking = false;
    public static boolean isTagScanReports = false,
            isUniqueTagScanReports = false,
            isLocked = false,
            isAssigntags = false,
            isCheckPointDisplay = false,
            isSelectRecipient = false,
            isSuppressPhotoReports = false,
            isRequireTourSelected = false,
            isAddOfficerToDarEmail = false,
            isIncludeTourTagsInActivity = true,
            isPushToTalk = false,
            isUseFlashlight = true,
            isUseADP = false,
            isUseADPPhone = false,
            isUseADPApp = false,
            isMapit = false;
    public static volatile boolean isOnShift = false;
    public static String trafficCode = "100111",
            lunchin = "100200",
            lunchout = "100201",
            startbreak = "100202",
            endbreak = "100203",
            customICode = "010000";
    /**
     * Shift states are compared as strings, e.g. the map screen tests Utility.getcurrentState()
     * against offShift with equals. Reassigning one of these changes what such comparisons match.
     */
    public static volatile String offShift = "1", onShift = "2", onLunch = "3", onBreak = "4";
    public static boolean isTraffic = false, isTimeandAttendance = false, isTour = false;
    public static boolean isOnlineTimeandAttendance = false;
    public static boolean isLoginRequired = false;
    /**
     * When non-empty, RSA.getPrivateKey prepends this to messages; RSA.generateSecretKey sets it
     * from new key bytes decoded as UTF-8.
     */
    public static String privateKey = "";

    public static int minGsmStrength = 2;
    public static int minWifiStrength = 2;
    public static String officerID = "FFFFFF";
    public static String officerPassword = "";
    public static String timeClockUrl = "http://timeclock.patrolhub.example";
    public static String gtSupportEmail = "support@patrolhub.example";
    public static String gtSupportPhone = "(555) 010-0199";
    public static String adpPhoneNumber = "5550100123";
    /**
     * Comma-separated marker records, read by the map screen with latitude in field 1, longitude
     * in field 2 and title in field 3. volatile covers only swapping the list reference; the
     * ArrayList itself is unsynchronized, and the map screen reads and removes entries on the main
     * thread.
     */
    public static volatile List<String> mapItList = new ArrayList<>();
}
