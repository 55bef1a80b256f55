/*
 * Shared static helpers for the app: they build server requests, send report strings over TCP or
 * UDP, keep the local SQLite tables and report files up to date, and provide formatting, device
 * and dialog utilities. PHP requests are never sent from here. Each one is built as a URL,
 * followed by a comma and a reply tag, and queued in GuardTraxDB by phpAddToDatabase. phpLoadData
 * then routes each reply, by its tag, to the phpUpdate* method that replaces the matching table.
 * sendDataToServer sends one report, handles the command prefixes in the reply, answers them with
 * one acknowledgement, and queues unsent data in the same table with priority "0". Static fields
 * hold state shared by every caller: busy, upload and update flags, a parallel code list for the
 * incident spinner, and one SimpleDateFormat that only synchronized methods touch. Much of the
 * behaviour depends on public GTConstants fields that loadGTParams fills from the parameter table,
 * so that load must run before the code that reads them.
 */
package com.bralevan.util;
import androidx.core.app.ActivityCompat;
import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;
import com.bralevan.R;
import com.bralevan.bgservices.MainService;
import com.bralevan.db.GTParams;
import com.bralevan.db.GuardTraxDB;
import com.bralevan.db.PreferenceDB;
import com.bralevan.db.accountsDB;
import com.bralevan.db.autoMakeModelDB;
import com.bralevan.db.contactsDataBase;
import com.bralevan.db.eventsDataBase;
import com.bralevan.db.ftpDataBase;
import com.bralevan.db.incidentCodeDataBase;
import com.bralevan.db.incidentReportDataBase;
import com.bralevan.db.messagesDB;
import com.bralevan.db.officerDataBase;
import com.bralevan.db.tourDataBase;
import com.bralevan.db.trafficDataBase;
import com.bralevan.ui.screens.ScanBarCodeScreen;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;

/**<br>
 * Purpose: This class is used to provide classs for general purpose functions that support the entire application.<br>
 * PHP Components used by guard application:<br>
 *     php_get_mapit.php ----Gets markers to place in MapIt screen<br>
 *     php_put_mapit.php ----Updates login account to place marker on MapIt screen<br>
 */

public class Utility {
    /**
     * Names of image files announced by "$P," server replies; write_data_to_ftpdatabase moves the
     * names longer than 10 characters into the ftp table and then empties the list, and
     * getimageFileArray hands out this same list object.
     */
    private static ArrayList<String> imageFileList = new ArrayList<String>();
    /**
     * Acknowledgement built by sendDataToServer: each reply pass restarts it as "$GS," plus the
     * device id, appends one section per handled command and ends with ",*<checksum>^"; it stays
     * readable through getgsString after the call.
     */
    private static String gsString = "";
    /**
     * Last reply from sendUDP or sendTCP; it is "" after a failed or empty exchange and is
     * overwritten by the acknowledgement and forwarding sends as well.
     */
    private static String serverResponse = "";
    /**
     * The server reply minus its first three characters, saved when the reply contains "$V,";
     * after the exchange it is split on commas and its first five fields update the traffic table.
     */
    private static String trafficString = "";
    private static volatile boolean imageAvailable = false;
    /**
     * Set when a "$R," or "$N," reply changes GTConstants.REGISTRATION; the end of a later
     * sendDataToServer call then saves the settings with writetoDatabase and restarts MainService.
     */
    private static boolean updateRegistration = false;
    /**
     * Raised by setUploadAvailable whenever a file is written to the send folder; other code can
     * only read it through getUploadAvailable and clear it through resetUploadAvailable.
     */
    private static volatile boolean ftpUploadAvailable = false;
    /**
     * Set when an "$S," reply writes (not just queries) a setting; it takes part in the same save
     * and restart as updateRegistration.
     */
    private static volatile boolean updateDataBase = false;
    /**
     * True from the start of sendDataToServer until each of its return paths, so isTransmitBusy
     * lets callers avoid overlapping sends.
     */
    private static volatile boolean TransmitBusy = false;
    /**
     * Cached count of queued records; logData refreshes it from the database after each insert.
     */
    private static volatile int numRecords = 0;
    private static volatile String chkPntDistance = "";
    private static volatile String chkPntName = "";
    /**
     * Index into GTConstants.geoFenceArray of the checkpoint last entered by isInsideGeofence, or
     * -1 after it has been left.
     */
    private static volatile int lastCheckPoint = -1;
    private static long numFootSteps = 0;
    /**
     * Set to true by the TimerTask scheduled in initializeGeneralTimer; while it is true, that
     * method returns false and schedules nothing.
     */
    private static volatile boolean generalTimerFlag = false;
    /**
     * False only while write_to_file is writing; it returns to true on success and on IOException,
     * which fileAccessComplete exposes to pollers.
     */
    private static volatile boolean fileaccessComplete = true;
    /**
     * Parallel to the label list returned by getincidentcodeList: the code at position i belongs
     * to label i, so getkeyCode and the lunch and break position lookups depend on the last list
     * that was built.
     */
    private static List<String> codeList = new ArrayList<String>();
    private static String lastDocument = "";
    /**
     * Texts from "$J," replies, each added after a CRLF; the end of sendDataToServer shows them as
     * one notification and then clears them.
     */
    private static String message = "";
    // One formatter for every thread: the methods that use it are synchronized.
    private static SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy HH:mm:ss", Locale.US);
    /**
     * Holds the shift start as "MM-dd-yy HH:mm:ss"; an empty value means none has been set, and
     * getSessionStart then reports the current local time instead.
     */
    private static volatile String sessionStart = "";
    private static volatile String lunchStart = "";
    private static volatile String breakStart = "";
    /**
     * Current shift state, compared by equals with GTConstants.onShift, onLunch, onBreak and
     * offShift; set only through setcurrentState.
     */
    private static volatile String currentState = "";
    private static volatile boolean isConnectingToServer = false;
    /**
     * Result of the last checkboxDialog: true only after "Yes" was pressed.
     */
    private static boolean chkboxreturnValue = false;
    /**
     * Becomes true when checkboxDialog has an answer, from either button or from a stored
     * "checked" skip preference, so callers can poll it.
     */
    private static boolean chkboxClicked = false;
    private static String CRLF = "\r\n";
    /**
     * Comma-joined list of the PHP reply tags processed since the last reset; null, not "", means
     * that nothing has been recorded.
     */
    private static volatile String phpMessageString = null;
    /**
     * Raised by phpAddToDatabase after a request is queued; it can be read and reset through the
     * public accessor pair.
     */
    private static volatile boolean phpUpdateAvailable = false;
    private static volatile boolean postorderAvailable = false;
    /**
     * Last value given to setCellSignalStrength; allowSend compares it with
     * GTConstants.minGsmStrength when Wi-Fi is not connected.
     */
    private static volatile int cellStrength = 0;
    private static boolean cellConnected = true;

    //*****************************************************************************************************************
    //Manage generic data transfer between PHP scripts and Android App
    public static void setPhpMessageString(String message) {
        // The first tag replaces null and later ones are joined with commas: calling with
        // "Contacts" and then "Officers" leaves "Contacts,Officers".
        if(phpMessageString == null) {
            phpMessageString = message;
        }else{
            phpMessageString = phpMessageString + "," + message;
        }
        return;
    }
    public static void resetPhpMessageString() {
        phpMessageString = null;
        return;
    }
    public static String getPhpMessageString() {
        return phpMessageString;
    }

    //*****************************************************************************************************************
    //Request strings: PHP script URL with its parameters, terminated with a comma and the request tag

    public static void phpAddToUpdates(Context context){

        // Clearing first means the tags that phpLoadData appends come only from replies processed
        // after this refresh starts.
        resetPhpMessageString();
        // Each request asks for one whole table and is queued with priority "2"; phpAddToDatabase
        // skips such a request when an identical message is already queued, so repeated refreshes
        // do not pile up. substring(length - 9) keeps the last nine characters of the license, for
        // example characters 7 to 15 of a 16-character license.
        phpAddToDatabase(context, (GTConstants.phpURL + "/php_get_codes.php/?LicenseNumber=" +
                GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) + ","
                + "Codes"),"2");
        phpAddToDatabase(context, (GTConstants.phpURL + "/php_get_database_incident_reports.php/?LicenseNumber=" +
                GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) + ","
                + "Reports"),"2");
        phpAddToDatabase(context, (GTConstants.phpURL + "/php_gt_get_contacts.php/?LicenseNumber=" +
                GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9)
                + "&VersionNumber=1" + "," + "Contacts"),"2");
        phpAddToDatabase(context, (GTConstants.phpURL + "/php_get_officers.php/?LicenseNumber=" +
                GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) + ","
                + "Officers"),"2");
        phpAddToDatabase(context, (GTConstants.phpURL + "/php_get_parameters.php/?LicenseNumber=" +
                GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) + ","
                + "Parameters"),"2");
        phpAddToDatabase(context, (GTConstants.phpURL + "/php_get_tours.php/?LicenseNumber=" +
                GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) + ","
                + "Tours"),"2");
        phpAddToDatabase(context, (GTConstants.phpURL + "/php_get_accounts.php/?LicenseNumber=" +
                GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) + ","
                + "Accounts"),"2");
    }
    /**
     * Queues a text file upload named messages/<last nine license characters>_<ddMMyy UTC>_<HHmmss
     * UTC>.txt whose body is the report name, "---" and the message; the full license, not its
     * tail, goes into the LicenseNumber parameter.
     */
    public static void phpSendDiagnosticMessage(Context context, String message){
        String body;
        String filepath;

        body = GTConstants.report_name + "---" +
                message;
        filepath = "messages/" + GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9)
                + "_" + getUTCDate() + "_" +
                getUTCTime() + ".txt";
        phpAddToDatabase(context, GTConstants.phpURL + "/php_put_file.php/?LicenseNumber=" +
                GTConstants.LICENSE_ID + "&FileName=" + filepath +
                "&FileData=" + body + "," + "Message","1");

        return;
    }
    public static void phpClockInClockOut(Context context, String id, String inTime, String outTime){

        // A null outTime gives a clock-in request with InDateTime only; otherwise both times are
        // sent. Priority "1" queues the request even when an identical one is waiting.
        if(outTime == null){
            phpAddToDatabase(context, GTConstants.phpURL + "/php_clockin_clockout.php/?EmployeeID=" +
                    id + "&InDateTime=" + inTime + "," + "ClockInOut","1");
        }else {
            phpAddToDatabase(context, GTConstants.phpURL + "/php_clockin_clockout.php/?EmployeeID=" +
                    id + "&InDateTime=" + inTime + "&OutDateTime=" + outTime + "," + "ClockInOut","1");

        }
        return;
    }
    /**
     * The array positions are read as first, middle and last name, user id, user name and
     * password; an array shorter than six throws ArrayIndexOutOfBoundsException out of this
     * method, because nothing here catches it.
     */
    public static void phpAddToOfficers(Context context, String[] elements){

        phpAddToDatabase(context, GTConstants.phpURL + "/php_put_officer.php/?LicenseNumber=" +
                 GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) + "&FirstName=" +
                 elements[0] + "&MiddleName=" + elements[1] + "&LastName=" + elements[2] + "&UserId="
                 + elements[3] + "&UserName=" + elements[4] + "&PassWord=" + elements[5] + "," +
                 "Add Officer","1");

        return;
    }
    /**
     * Queues the officer's position: the report name when on shift, otherwise "*Off Shift*", with
     * the Wi-Fi coordinates when useAgps() is true and the GPS ones otherwise. If reading the
     * location throws, nothing is queued.
     */
    public static void phpAddToStatus(Context context){
        String officername = "";
        String latitude = "";
        String longitude = "";
        String dateTime = "";
        // A local formatter in the default time zone, so this method does not share or lock the
        // class-wide sdf.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        dateTime = sdf.format(new java.util.Date());

        //Get officer name
        if(getcurrentState().equals(GTConstants.onShift)){
            officername = GTConstants.report_name;
        }else{
            officername = "*Off Shift*";
        }
        //Get current location information
        try {
            if (GTConstants.locationInfoDTO.useAgps()) {
                latitude = String.valueOf(GTConstants.locationInfoDTO.getWifiLatitude());
                longitude = String.valueOf(GTConstants.locationInfoDTO.getWifiLongitude());
            } else {
                latitude = String.valueOf(GTConstants.locationInfoDTO.getLatitude());
                longitude = String.valueOf(GTConstants.locationInfoDTO.getLongitude());
            }
        } catch (Exception e) {
            return;
        }
            //construct the string + request tag
        String phpCommand = GTConstants.phpURL + "/php_put_status.php/?LicenseNumber=" +
                GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) + "&DateTime="
                + dateTime + "&OfficerName=" + officername + "&Latitude=" + latitude + "&Longitude=" +
                longitude + "&MessageFrom=" + "Test" + "," + "Status";
        // The whole command is escaped after assembly, so the space inside the timestamp and any
        // spaces in the officer name become %20; a new timestamp each second keeps priority-2
        // duplicate checks from merging status reports.
        phpCommand = phpCommand.replaceAll(" ","%20");
        //Write the data to the database to be sent
        phpAddToDatabase(context, phpCommand,"2");

        return;
    }
    public static void phpPutParameter(Context context, String whichParam, String paramString){

        // An '&' in the value is turned into %26 before the URL is built, so the value is not
        // split into extra query parameters; spaces are escaped afterwards on the whole command.
        paramString = paramString.replaceAll("&","%26");
        // Only a 16-character license that is not the default license is sent; in any other case
        // the call does nothing.
        if(GTConstants.LICENSE_ID.length() == 16 &&
                !GTConstants.LICENSE_ID.equals(GTConstants.DEFAULT_LICENSE)) {
            String phpCommand = GTConstants.phpURL + "/php_put_parameters.php/?LicenseNumber=" +
                    GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) +
                    "&ParamType=" + whichParam + "&ParamString=" + paramString + "," + "AddParameter";
            phpCommand = phpCommand.replaceAll(" ", "%20");
            phpAddToDatabase(context, phpCommand, "1");
        }
        return;
    }
    public static void phpPutMapIt(Context context, String latitude, String longitude, String marker, String marker_epoch){

        if(GTConstants.LICENSE_ID.length() == 16 &&
        !GTConstants.LICENSE_ID.equals(GTConstants.DEFAULT_LICENSE)) {
            // Current Unix time in seconds; the marker_epoch argument goes into the separate
            // Delete parameter.
            String epoch = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            String phpCommand = GTConstants.phpURL + "/php_put_mapit.php/?LicenseNumber=" +
                    GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) +
                    "&Latitude=" + latitude + "&Longitude=" + longitude + "&Marker=" + marker +
                    "&Epoch=" + epoch + "&Delete=" + marker_epoch
                    + "," + "PutMapIt";
            phpCommand = phpCommand.replaceAll(" ", "%20");
            phpAddToDatabase(context, phpCommand, "1");
        }
        return;
    }
    public static void phpGetMapIt(Context context){
        // locateLicenses longer than 8 characters adds other licenses: "A:B" gives one request
        // each for A and B, a value without ':' gives one request, and the device's own license is
        // always requested last.
        if(GTConstants.locateLicenses.length()>8) {
            if (GTConstants.locateLicenses.contains(":")) {
                String[] sets = GTConstants.locateLicenses.split(":");
                for (int index = 0; index < sets.length; index++) {
                    phpAddToDatabase(context, GTConstants.phpURL + "/php_get_mapit.php/?LicenseNumber=" +
                            sets[index] + "," + "GetMapIt", "2");
                }
            } else {
                phpAddToDatabase(context, GTConstants.phpURL + "/php_get_mapit.php/?LicenseNumber=" +
                        GTConstants.locateLicenses + "," + "GetMapIt", "2");
            }
        }
        phpAddToDatabase(context, GTConstants.phpURL + "/php_get_mapit.php/?LicenseNumber=" +
                GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) +
                "," + "GetMapIt", "2");
        return;
    }
    public static void phpDeleteParameter(Context context, String whichParam, String paramString){

        // Built like phpPutParameter, with the reply tagged "AddParameter", a tag that phpLoadData
        // accepts without doing anything.
        paramString = paramString.replaceAll("&","%26");
        if(GTConstants.LICENSE_ID.length() == 16 &&
                !GTConstants.LICENSE_ID.equals(GTConstants.DEFAULT_LICENSE)) {
            String phpCommand = GTConstants.phpURL + "/php_delete_parameter.php/?LicenseNumber=" +
                    GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) + "&ParamType="
                    + whichParam + "&ParamString=" + paramString + "," + "AddParameter";
            phpCommand = phpCommand.replaceAll(" ", "%20");
            phpAddToDatabase(context, phpCommand, "1");
        }
        return;
    }
    public static void phpDeleteOfficer(Context context, String userId){

        if(GTConstants.LICENSE_ID.length() == 16 &&
                !GTConstants.LICENSE_ID.equals(GTConstants.DEFAULT_LICENSE)) {
            phpAddToDatabase(context, GTConstants.phpURL + "/php_delete_officer.php/?LicenseNumber=" +
                    GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) + "&UserId=" +
                    userId + "," + "DeleteOfficer", "1");
        }
        return;
    }
    public static void phpGetInventoryItemStatus(Context context, String qrcode){

        if(GTConstants.LICENSE_ID.length() == 16 &&
                !GTConstants.LICENSE_ID.equals(GTConstants.DEFAULT_LICENSE)) {
            // Only the last four characters of the scanned code are sent: "ABC12345" becomes
            // "2345". A code shorter than four characters throws StringIndexOutOfBoundsException.
            qrcode = qrcode.substring(qrcode.length() - 4);
            String phpCommand = GTConstants.phpURL + "/php_get_InventoryItem.php/?QRCode=" + qrcode + "," + "GetInventory";
            phpCommand = phpCommand.replaceAll(" ", "%20");
            phpAddToDatabase(context, phpCommand, "1");
        }
        return;
    }
    public static void phpUpdateInventoryItemStatus(Context context, String qrcode, String status) {

        if(GTConstants.LICENSE_ID.length() == 16 &&
                !GTConstants.LICENSE_ID.equals(GTConstants.DEFAULT_LICENSE)) {
            qrcode = qrcode.substring(qrcode.length() - 4);
            // DateTime is getLocalDateTime's "MM-dd-yy HH:mm:ss", and its space becomes %20 in the
            // next step.
            String phpCommand = GTConstants.phpURL + "/php_update_inventory.php/?QRCode=" + qrcode +
                    "&Status=" + status + "&OfficerName=" + GTConstants.report_name + "&DateTime=" +
                    getLocalDateTime() + "," + "PutInventory";
            phpCommand = phpCommand.replaceAll(" ", "%20");
            phpAddToDatabase(context, phpCommand, "1");
        }
        return;
    }

    //*****************************************************************************************************************
    //Functions that help to manage reliable data transport: requests are queued in the local database
    private static void phpAddToDatabase(Context context, String message, String priority) {

        // Opens a new database helper for each request and stamps the row with "yyyy-MM-dd
        // HH:mm:ss.SSSZ". Priority "1" always inserts, priority "2" inserts only when no row holds
        // the same message, and any other priority inserts nothing. Any exception is swallowed, so
        // the availability flag below is raised only when the whole sequence succeeds.
        GuardTraxDB guardTraxDB = new GuardTraxDB(context);
        java.util.Date noDate = new java.util.Date();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);
        String strDate = sdf.format(noDate);
        try {
            guardTraxDB.open();
            if(priority.equals("1")) {
                // The message already ends with ",<tag>", which is how the reply later reaches
                // phpLoadData under the right name.
                guardTraxDB.insertRecord(message, "1", strDate);
            }
            if(priority.equals("2")) {
                //priority 2 requests are only queued once
                Cursor cursor = guardTraxDB.getRecordByMessage(message);
                if(cursor.getCount() == 0)guardTraxDB.insertRecord(message, "2", strDate);
                cursor.close();
            }
            // The cached count, not the database, is the source here, so the stored number is left
            // as it was.
            setNumDBRecords(getNumDBRecords());
            guardTraxDB.close();
            // Raised after the database is closed, so a reader of the flag finds the new row
            // committed.
            setPhpUpdateAvailable(true);
        } catch (Exception e) {
           ;
        }
    }
    /**
     * Entry point for PHP replies: `what` is the request tag written after the last comma of the
     * queued URL and `data` is the reply text. Table tags first append themselves to
     * phpMessageString and then call the matching phpUpdate* method; several tags are accepted and
     * ignored. Any exception is swallowed, so a malformed reply leaves the tables as the update
     * method left them.
     */
    public static void phpLoadData(Context context, String what, String data){

        String[] tokens;

        try {
            switch (what) {
                case "Asset Info": { //Used to report Asset Information
                    tokens = data.split(",");
                    // Three or more comma fields set the company, group and device names from the
                    // first three fields ("A,B,C,D" uses A, B and C); fewer fields clear all
                    // three.
                    if(tokens.length >= 3){
                        GTConstants.COMPANY_NAME = tokens[0];
                        GTConstants.GROUP_NAME = tokens[1];
                        GTConstants.GUARDTRAX_NAME = tokens[2];
                    }else {
                        GTConstants.COMPANY_NAME = "";
                        GTConstants.GROUP_NAME = "";
                        GTConstants.GUARDTRAX_NAME = "";
                    }
                    break;
                }
                case "Checkpoint":{
                    break;
                }
                case "Credentials": {
                    data.contains("credentials");
                    data.contains(",");
                    break;
                }
                case "Assets": {
                    break;
                }
                case "Contacts": {
                    setPhpMessageString("Contacts");
                    phpUpdateContacts(context, data);
                    break;
                }
                case "Officers": {
                    setPhpMessageString("Officers");
                    phpUpdateOfficers(context, data);
                    break;
                }
                case "AddOfficer": {
                    break;
                }
                case "DeleteOfficer":
                {
                    break;
                }
                case "Tags": {
                    break;
                }
                case "Parameters": {
                    setPhpMessageString("Parameters");
                    phpUpdateParameters(context, data);
                    break;
                }
                case "AddParameter": {
                    break;
                }
                case "Codes": {
                    setPhpMessageString("Codes");
                    phpUpdateCodes(context, data);
                    // Marks the incident spinner for rebuilding, because the code table behind
                    // getincidentcodeList has just changed.
                    GTConstants.refreshSpinner = true;
                    break;
                }
                case "Reports": {
                    setPhpMessageString("Reports");
                    phpUpdateReports(context, data);
                    GTConstants.refreshSpinner = true;
                    break;
                }
                case "Accounts": {
                    setPhpMessageString("Accounts");
                    phpUpdateAccounts(context, data);
                    break;
                }
                case "Tours": {
                    setPhpMessageString("Tours");
                    phpUpdateTours(context, data);
                    break;
                }
                case("Status"):
                {
                    tokens = data.split(",", -1);
                    if (tokens[0] != null && tokens[0].length() > 1) {
                        tokens[0].equalsIgnoreCase("NA");
                    }
                    tokens[1].trim().equals("1");
                    break;
                }
                case("Clear Status"):
                {
                    break;
                }
                case("GetInventory"):
                {
                    if(data.contains(",")){
                        // Stored in GTConstants.phpMessageString, not in this class's field of the
                        // same name, as "GetInventory;" plus the reply, and only when the reply
                        // contains a comma.
                        GTConstants.phpMessageString = "GetInventory" + ";" + data;
                    }
                    break;
                }
                case("PutInventory"):
                {
                    // Any reply containing "fail" counts as a failure; either toast appears only
                    // when the context is a UI activity.
                    if(data.contains("fail")){
                        uiToast(context,"Failed Inventory Update", true);
                    }else{
                        uiToast(context,"Inventory Update Success", true);
                    }
                    break;
                }
                case("GetMapIt"):{
                    // A reply is used only when its comma count is a non-zero multiple of four,
                    // for example "a,b,c,d,e" with four commas. Colon-separated sets are added one
                    // by one, and a reply without ':' is added whole.
                    if(getNumCharInString(data, ',') != 0 && getNumCharInString(data, ',') % 4 == 0) {
                        if (data.contains(":")) {
                            String[] sets = data.split(":");
                            for (int index = 0; index < sets.length; index++) {
                                GTConstants.mapItList.add(sets[index]);
                            }
                        } else {
                            GTConstants.mapItList.add(data);
                        }
                    }
                    //Qualify mapItList by eliminating duplicates
                    HashSet<String> hs = new HashSet<>();
                    hs.addAll(GTConstants.mapItList);
                    GTConstants.mapItList.clear();
                    GTConstants.mapItList.addAll(hs);
                    break;
                }
                case "PutMapIt":{
                    // A reply containing "No Marker" is reported as a failure and anything else as
                    // a success.
                    if(data.contains("No Marker")){
                        uiToast(context,"Failed to update MapIt", true);
                    }else{
                        uiToast(context,"MapIt Update Success", true);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
           ;
        }
    }
    public static void setPhpUpdateAvailable(boolean state){
        phpUpdateAvailable = state;
        return;
    }
    public static boolean getPhpUpdateAvailable(){
        return phpUpdateAvailable;
    }
    /**
     * Toasts are shown only when ctx.toString() contains ".ui.", which with the default toString
     * means the context's class is in a ui package. Only such contexts are cast to Activity so the
     * toast can be posted on its UI thread; for services nothing is shown. shortLong true gives a
     * short toast.
     */
    private static void uiToast(Context ctx, final String message, final boolean shortLong) {
        //used in conjunction with UI services
        if(ctx.toString().contains(".ui.")){
            ((Activity) ctx).runOnUiThread(new Runnable() {
                public void run() {
                    if(shortLong)Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
                    else Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    /**
     * Posts a notification under `id`, so a later call with the same id replaces it. A null body
     * or one shorter than 2 characters posts nothing and returns null, and so does an API level of
     * 15 or lower.
     */
    public static Notification displayNotification(Context context, int id, String title, String body){
        Notification notification = null;
        CharSequence tickerText = title;
        int notificationId;
        String channelID = "gt_main_channel";
        String channelDescription = "GuardTrax Notification";
        String channelName = "GuardTrax";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        notificationId = id;
        if(body == null)return null;
        if(body.length() < 2)return null;

        //displays pop-up in Notification Bar
        if (Build.VERSION.SDK_INT > 25) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(channelID, channelName, importance);
            mChannel.setDescription(channelDescription);
            mChannel.setLightColor(Color.CYAN);
            mChannel.canShowBadge();
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);
            notification = new Notification.Builder(context, channelID)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.drawable.gt_notification)
                    .setAutoCancel(true).build();
            notificationManager.notify(notificationId, notification);

        }else if (Build.VERSION.SDK_INT > 15 && Build.VERSION.SDK_INT <26) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.drawable.gt_notification)
                    .setWhen(System.currentTimeMillis())
                    .setTicker(tickerText)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true);
            // Below API 26 the maximum priority and the auto-cancel flag take the place of the
            // channel importance.
            builder.setPriority(Notification.PRIORITY_MAX);
            notification = builder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            if (notificationManager != null) {
                notificationManager.notify(notificationId, notification);
            }
        }
        return notification;
    }
    public static void cancelNotification(Context context, int id){
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 0 is a request to cancel every notification of the app, so a notification posted
            // with id 0 cannot be cancelled on its own.
            if (id == 0) {
                notificationManager.cancelAll();
            } else {
                notificationManager.cancel(id);
            }
        }catch(Exception e){
            ;
        }
    }
    /**
     * Schedules a one-shot task that raises generalTimerFlag after millisec milliseconds and
     * returns true; callers then poll getgeneraltimerFlag as a deadline. While the flag is already
     * true it returns false without scheduling. Each call creates its own Timer.
     */
    public static boolean initializeGeneralTimer(final long millisec){

        //Timer is started with a period of time; the TimerTask's run sets the flag
        //upon completion.
        if(generalTimerFlag)return false;
        Timer taskTimer = new Timer();
        generalTimerFlag = false;
        taskTimer.schedule(new java.util.TimerTask() {
                               @Override
                               public void run() {
                                   generalTimerFlag = true;
                               }
                           },
                millisec);

        return true;
    }


	static {
		// Static initializers run in textual order after the field initializer above, so this
		// block replaces the shared formatter with one of the same pattern and locale.
		sdf = new SimpleDateFormat("MM-dd-yy HH:mm:ss",Locale.US);

	}

	/**
	 * With isShift, records the files and session start needed to resume a shift after a restart.
	 * With isClear, deletes those records and the current tour and account as well; passing both
	 * true inserts first and then deletes, so nothing is left. Exceptions are swallowed.
	 */
	public static void setShiftState(Context context,Boolean isShift,Boolean isClear){
		try{
			GTParams gtParams = new GTParams(context);
			gtParams.open();
			if (isShift) {
				gtParams.insertRecord ("isRecovery", "true");
				gtParams.insertRecord ("darFileName", GTConstants.darfileName);
				gtParams.insertRecord ("tarFileName", GTConstants.tarfileName);
				gtParams.insertRecord ("sessionStart", getSessionStart ());
			}
			if (isClear) {
				gtParams.deleteRecord_value ("isRecovery");
				gtParams.deleteRecord_value ("darFileName");
				gtParams.deleteRecord_value ("tarFileName");
				gtParams.deleteRecord_value ("sessionStart");
				gtParams.deleteRecord_value ("curTour");
				gtParams.deleteRecord_value ("curAccount");
			}
			gtParams.close ();
		}catch(Exception e){

		}
	}

	/**
	 * Restores the DAR and TAR file names and the session start into the globals, and returns a
	 * bit mask: 1 when a current tour is stored, 2 when a current account is stored. A tour and an
	 * account give 3, and neither, or any exception, gives 0. Column 2 of a parameter row is its
	 * value.
	 */
	public static int getShiftState(Context context){
		int index=0;
		try{
			GTParams gtParams = new GTParams(context);
			gtParams.open();
			Cursor cur = gtParams.getRecordByParameter ("darFileName");
			if(cur !=null && cur.moveToFirst()){
				GTConstants.darfileName=cur.getString (2);
			}
			Cursor cur2= gtParams.getRecordByParameter ("tarFileName");
			if(cur2 !=null && cur2.moveToFirst()){
				GTConstants.tarfileName=cur2.getString (2);
			}

			Cursor cur4= gtParams.getRecordByParameter ("sessionStart");
			if(cur4 !=null && cur4.moveToFirst()){
				setSessionStart (cur4.getString (2));
			}

			Cursor cur3= gtParams.getRecordByParameter ("curTour");
			if(cur3 !=null && cur3.moveToFirst()){
				GTConstants.tourName=cur3.getString (2);
				index=1;
			}

			Cursor cur5= gtParams.getRecordByParameter ("curAccount");
			if(cur5 !=null && cur5.moveToFirst()){
				index=index+2;
			}

			gtParams.close ();
		}catch(Exception ignored){
			return 0;
		}
		return index;
	}

	/**
	 * Builds the comma-separated position header: id, device id, UTC time HHmmss, fix status,
	 * latitude, N/S, longitude, E/W, speed, heading, UTC date ddMMyy, battery level, useDOR, then
	 * the cell id and the device code from getCellID. After split(",") the UTC time is element 2
	 * and the UTC date is element 10, which is how partial .dar files are renamed further down.
	 */
	public static String getHeaderMessage(String id,String useDOR){
		String IMEI_ID=GTConstants.UNIQUE_ID;
		String utcTime = getUTCTime();
		String status;
		String latti;
		String latDire;
		String longit;
		String longDire;
		String speed;
		String heading;
		// The Wi-Fi position has no motion data, so speed and heading are sent as fixed zero
		// strings.
		if(GTConstants.locationInfoDTO.useAgps()){
			status=GTConstants.locationInfoDTO.getWifiStatus();
			latti=latitude2DDMMSS(GTConstants.locationInfoDTO.getWifiLatitude());
			latDire=GTConstants.locationInfoDTO.getWifiLatDirection();
			longit=longitude2DDMMSS(GTConstants.locationInfoDTO.getWifiLongitude());
			longDire=GTConstants.locationInfoDTO.getWifiLonDirection();
			speed="0.0";
			heading="0.000";
		}else{
			status=GTConstants.locationInfoDTO.getGpsStatus();
			latti=latitude2DDMMSS(GTConstants.locationInfoDTO.getLatitude());
			latDire=GTConstants.locationInfoDTO.getLatDirection();
			longit=longitude2DDMMSS(GTConstants.locationInfoDTO.getLongitude());
			longDire=GTConstants.locationInfoDTO.getLonDirection();
			if(GTConstants.isUseAverageSpeed){
				speed=GTConstants.locationInfoDTO.getAverageSpeed();
			}else{
				speed=GTConstants.locationInfoDTO.getGpsSpeed();
			}
			heading=GTConstants.locationInfoDTO.getGpsHeading();
		}

		String utcDate = getUTCDate();
		double batLevel = GTConstants.currentBatterylevel;

		// A 9-character account license is added to the device id with a dash, giving
		// "<id>-<license>"; getReportMessage does the same.
		if(GTConstants.accountLicense.length()==9){
			IMEI_ID=IMEI_ID+"-"+ GTConstants.accountLicense;
		}

		return id+","+
				IMEI_ID+","+
				utcTime+","+
				status+","+
				latti+","+
				latDire+","+
				longit+","+
				longDire+","+
				speed+","+
				heading+","+
				utcDate+","+
				batLevel+","+
				useDOR+","+
				getCellID();

	}


	public static String getDMVMessage(String message){
		// Each CRLF becomes one comma and the last character is then dropped unconditionally:
		// "A\r\nB\r\n" gives "A,B,", then "A,B". An empty message throws
		// StringIndexOutOfBoundsException.
		String finalMessage=message.replace("\r\n",",");
		finalMessage=finalMessage.substring(0,finalMessage.length()-1);
		return "$GD,"+GTConstants.UNIQUE_ID+","+ GTConstants.report_name+","+getUTCTime()+","+getUTCDate()+","+finalMessage;
	}

	public static String getSecureMessage(String message){
		String finalMessage=message.replace("\r\n",",");
		// Unlike getDMVMessage, the last character is dropped only when it is a comma; an empty
		// message still throws at charAt(-1).
		if(finalMessage.charAt(finalMessage.length()-1)==','){
			finalMessage=finalMessage.substring(0,finalMessage.length()-1);
		}

		return "$GJ,"+GTConstants.UNIQUE_ID+","+ GTConstants.report_name+","+getUTCTime()+","+getUTCDate()+","+finalMessage;
	}

	/**
	 * Always uses the GPS fields, even when useAgps() is set. Time loses its colons and Date its
	 * dashes, so Time "14:05" gives "Time: 1405;Date: <digits>;Name: <name>;;Activity: <detail>"
	 * after the position fields and the report code.
	 */
	public static String getReportMessage(String reportCode,String Time,String Date,String Name, String detail){
		String utcTime = getUTCTime();
		String IMEI_ID=GTConstants.UNIQUE_ID;
		String status = GTConstants.locationInfoDTO.getGpsStatus();
		String latti = latitude2DDMMSS(GTConstants.locationInfoDTO.getLatitude());
		String latDire = GTConstants.locationInfoDTO.getLatDirection();
		String longit = longitude2DDMMSS(GTConstants.locationInfoDTO.getLongitude());
		String longDire = GTConstants.locationInfoDTO.getLonDirection();

		String utcDate = getUTCDate();
		String Report,Message;

		if(GTConstants.accountLicense.length()==9){
			IMEI_ID=IMEI_ID+"-"+ GTConstants.accountLicense;
		}

		Report="$GR"+","+IMEI_ID+","+utcTime+","+status+","+latti+","+
				latDire+","+longit+","+longDire+","+utcDate;

		Message=Time.replace(":","");
		Message=Message+";Date: "+Date.replace("-","");
		Message=Message+";Name: "+Name;
		Message=Message+";;"+"Activity: "+detail;
		Report=Report+","+reportCode+","+"Time: "+Message;

		return(Report);

	}

	public static String getCellID() {
		String deviceID="FFFFFF";
		// An officer id of 1 to 6 characters is left-padded with zeros to six: "42" takes
		// "000000".substring(2), which is "0000", and gives "000042". An empty id, or one longer
		// than six characters, yields "FFFFFF".
		if((GTConstants.officerID.length()>0)&&(GTConstants.officerID.length()<7)){
			deviceID="000000".substring(GTConstants.officerID.length())+GTConstants.officerID;
		}
		return ""+ GTConstants.cellID + "," + deviceID;
	}

	public static String getUniqueNumber(String Serial){
		// Colons are removed and only the last nine characters are kept: "AA:BB:CC:DD:EE:FF"
		// becomes "AABBCCDDEEFF" and then "BCCDDEEFF"; nine or fewer characters are returned
		// unchanged.
		if(Serial.contains(":")){
			Serial=Serial.replace(":","");
		}
		if(Serial.length()>9){
			return Serial.substring(Serial.length()-9,Serial.length());
		}else{
			return Serial;
		}

	}




	/**
	 * Writes a photo report file into the send folder and records it in the running reports. The
	 * .txt name from createFileName, without folder and extension, is logged as "<name>.pdf" in
	 * the DAR file and, when an account report is open, in the SRP file. The report file is then
	 * written in overwrite mode and the upload flag is raised.
	 */
	public static void createPhotoReport(Context context,String reportMessage,String fileName){
		String photofn=GTConstants.sendfileFolder+createFileName()+".txt";
		// Example: ".../send/123456789_ddMMyy_HHmmss.txt" is cut after its last '/' and loses its
		// last four characters, leaving "123456789_ddMMyy_HHmmss".
		int lastIndex=photofn.lastIndexOf("/");
		String dmsfn=photofn.substring(lastIndex+1);
		dmsfn=dmsfn.substring(0,dmsfn.length()-4);

		write_to_file(GTConstants.dardestinationFolder+GTConstants.darfileName, "Photo;"+dmsfn+".pdf"+";"+getLocalTime()+";"+getLocalDate()+"\r\n", true);
		// srpfileName stays empty until createsrpFile starts an account report, so the length test
		// skips the second log line outside accounts.
		if(GTConstants.srpfileName.length()>1) {
			write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Photo;" + dmsfn + ".pdf" + ";" + getLocalTime() + ";" + getLocalDate() + "\r\n", true);
		}

		String datafileBody="Photo Report";
		//Report Header
		datafileBody=datafileBody+CRLF;

		datafileBody=datafileBody+"Version:"+ GTConstants.version+CRLF;
		datafileBody=datafileBody+"Email:"+"No Email"+CRLF;
		datafileBody=datafileBody+"ID:"+"10000000"+CRLF;

		// A maps link is written only while there is a GPS fix; otherwise the location is "NA".
		if(GTConstants.locationInfoDTO.getGpsFix()){
			datafileBody=datafileBody+"Location:"+ "http://www.google.com/maps/place/"+GTConstants.locationInfoDTO.getLatitude()+","+GTConstants.locationInfoDTO.getLongitude()+CRLF;
		}else{
			datafileBody=datafileBody+"Location:"+ "NA"+CRLF;
		}

		datafileBody=datafileBody+getHeaderMessage("$GM","19")+CRLF;

		//Report Message
		datafileBody=datafileBody+"Incident Type: Photo"+CRLF;
		datafileBody=datafileBody+"Report Filed: "+getLocalTime()+"  "+getLocalDate()+CRLF;
		datafileBody=datafileBody+ CRLF;
		datafileBody=datafileBody+"Photo Taken / Take a photo*Y/N:   Yes"+CRLF;
		datafileBody=datafileBody+"Description: "+reportMessage+CRLF;



		datafileBody=datafileBody+"***PHOTO***"+CRLF;
		// The EXIF orientation tag as text, "-1" when the image cannot be read; getAttribute
		// returns null when the tag is absent, and the concatenation then writes "null".
		String rotationAngle=getImageRotation(context, fileName);
		datafileBody=datafileBody+fileName+";"+rotationAngle+";"+"NA"+";"+reportMessage;

		write_to_file(photofn,datafileBody, false);

		setUploadAvailable();
	}

	public static String getDataProtocol(){
		String dataProtocol="TCP Protocol";
		if(GTConstants.sendUDP){
			dataProtocol="UDP Protocol";
		}
		return dataProtocol;
	}


	/**
	 * The pattern "dd-MM-yy HH:mm:ss" has its time starting at index 9, so substring(9) keeps
	 * "HH:mm:ss" and the colons are then removed: "14:05:09" becomes "140509". A new formatter is
	 * made for each call, so no lock is needed.
	 */
	public static String getUTCTime(){
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd-MM-yy HH:mm:ss",Locale.US);
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));

		return dateFormatGmt.format(new Date()).substring(9).replace(":","");
	}

	/**
	 * Local time zone, 12-hour clock with an AM/PM marker, then day/month/year.
	 */
	public static String getLocalTimeFromSystemtime(long systemtime){
		SimpleDateFormat dateFormatLocal = new SimpleDateFormat("hh:mm aa dd/MM/yyyy",Locale.US);
		return dateFormatLocal.format(new Date(systemtime));
	}

	public static String getUTCDate(){

		// Gives the UTC date as "ddMMyy" once the dashes are removed.
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd-MM-yy",Locale.US);
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));

		return dateFormatGmt.format(new Date()).replace("-","");
	}


	/**
	 * substring(9) of "MM-dd-yy HH:mm:ss" keeps "HH:mm:ss" with the colons; the zone is reset to
	 * the default on every call so that a change of the device zone takes effect.
	 */
	public static synchronized String getLocalTime(){
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(new Date()).substring(9);
	}

	/**
	 * Uses its own formatter, so it needs no lock on the shared one; the result is "MM-dd-yy".
	 */
	public static String getLocalDate(){
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd-yy",Locale.US);
		sdf2.setTimeZone(TimeZone.getDefault());
		return sdf2.format(new Date());
	}

	public static synchronized String getLocalDateTime(){
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(new Date());
	}

	/**
	 * Parses a "MM-dd-yy HH:mm:ss" string, adds offse milliseconds and formats it again, so "...
	 * 23:30:00" plus 3,600,000 gives 00:30:00 on the following date. Input that cannot be parsed
	 * is returned unchanged.
	 */
	private static synchronized String offsetTime(String systemTime,long offse){
		String convTime=systemTime;

		try {
			Date cTime=sdf.parse(systemTime);


			cTime.setTime(cTime.getTime()+offse);
			convTime=sdf.format(cTime);

		}catch (Exception ignored){


		}

		return convTime;
	}



	/**
	 * Milliseconds since the epoch, or whole seconds when isSecond is true; the -1 start value is
	 * returned only if reading the clock throws.
	 */
	public static long getSystemTime(boolean isSecond){
		long systemtime = -1;

		try {
			systemtime=System.currentTimeMillis();
			if (isSecond) {
				systemtime = systemtime/1000;
			}


		} catch (Exception ignored) {


		}

		return systemtime;
	}

	/**
	 * Returns true only when an NFC adapter exists and is switched off; an enabled adapter, a
	 * device without NFC or an error all give false.
	 */
	public static boolean isNfc(Context context){
		boolean isNfc=false;
		try {
			NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
			if (manager != null) {
				NfcAdapter adapter = manager.getDefaultAdapter();
				if (adapter != null && !adapter.isEnabled()) {
					isNfc = true;
				}
			}

		}catch (Exception ignored){

		}

		return isNfc;
	}

	public static String getMyPhoneNumber(Context context){
		String phNumber= "NA";
		TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		// Returns "NA" without READ_PHONE_STATE permission and "xxxxxxxxxx" when the line number is
		// unknown.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			if (tMgr.getLine1Number() == null) {
				phNumber="xxxxxxxxxx";
			}else{
				phNumber=tMgr.getLine1Number();
			}
		}


		return phNumber;
	}

	/**
	 * Schedules a tour reminder at today's reminderTime ("HH:mm:ss") plus lunchTimeOffset
	 * milliseconds. A time containing '#' is ignored. The method is synchronized, and offsetTime
	 * and getTimeDiff take the same class lock, which makes the direct sdf.parse at the end use
	 * the shared formatter under that lock too.
	 */
	public static synchronized void settourReminder(Context context,String reminderTime,long lunchTimeOffset,String destMessage){
		if(reminderTime.contains("#"))return;
		String tourDate=getLocalDate()+" "+reminderTime;
		// getTimeDiff returns the target minus now as "[-]DD:HH:MM:SS", so a leading '-' means the
		// time has already passed today.
		String timeDiff=getTimeDiff(getLocalDateTime(),tourDate);
		try{
			// A future time today schedules the alarm at that time plus the offset.
			if(timeDiff.charAt(0)!='-'){
				tourDate=offsetTime(tourDate,lunchTimeOffset);
			}else if((timeDiff.charAt(0) =='-') && Integer.valueOf(timeDiff.substring(4,6))>=12 ) { //Start next day if time difference is 12 hours or more.
				tourDate=offsetTime(tourDate,lunchTimeOffset+ (24 * 60 * 60 * 1000L));
			}else{
				//Check for the late arrival
				String currentDateTime=offsetTime(getLocalDateTime(),0);
				timeDiff=getTimeDiff(currentDateTime,offsetTime(tourDate,lunchTimeOffset));
				if(timeDiff.charAt(0)=='-'){//undergo late arrival message.
					currentDateTime=offsetTime(getLocalDateTime(),2 * 1000L );
					tourDate=currentDateTime;
					destMessage="Late: "+destMessage;
				}else{
					tourDate=offsetTime(tourDate,lunchTimeOffset);
				}
			}

			// Shows a non-cancelable dialog titled with the computed reminder time as soon as the
			// alarm is set, so the context must be able to show a dialog.
			OKOnly(context,tourDate,destMessage);
			// At tourDate the alarm starts MainService, which shows the message; MainService.canceltourReminder cancels it.
			Intent reminder = new Intent(context, MainService.class).setAction("tourReminder").putExtra("message", destMessage);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its
			// message extra, and AlarmManager.set with a matching PendingIntent replaces the
			// earlier alarm, so only one tour reminder is pending at a time.
			PendingIntent pendingReminder = PendingIntent.getService(context, 0, reminder, PendingIntent.FLAG_UPDATE_CURRENT);
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, sdf.parse(tourDate).getTime(), pendingReminder);
		}catch(Exception ignored){

		}
	}


	/**
	 * Expects "HH:MM hrs for N mins". For "22:30 hrs for 120 mins" the start is 22*3600 + 30*60 =
	 * 81000 seconds and the end is 00:30, which is 1800 seconds. Because the end is lower than the
	 * start, the window wraps midnight and any time from 81000 or up to 1800 counts. Any parse
	 * error shows a toast and returns true.
	 */
	public static boolean istourOntime(Context context, String tourTime){
		int startTime,endTime,currentTime;
		try {
			String tourSets[]=tourTime.split(" hrs for ");
			String sttime[]=tourSets[0].split(":");
			startTime=(Integer.valueOf(sttime[0]) * 3600) + (Integer.valueOf(sttime[1]) *60);
			// The start time is put on a fixed date so that offsetTime can add the duration; only
			// the time part of the result is kept, which is what lets the end wrap past midnight.
			String etTime=offsetTime("01-01-70 "+tourSets[0].trim()+":00",Long.valueOf(tourSets[1].substring(0,tourSets[1].indexOf(" mins")) )* 60 * 1000);
			String etTimeArr[]=etTime.trim().split(" ");
			etTime=etTimeArr[1];

			sttime=etTime.split(":");
			endTime=(Integer.valueOf(sttime[0]) * 3600) + (Integer.valueOf(sttime[1]) *60);

			sttime=getLocalTime().split(":");
			// Unlike the start and end, the current time includes seconds, so 22:30:30 counts as
			// 81030.
			currentTime=(Integer.valueOf(sttime[0]) * 3600) + (Integer.valueOf(sttime[1]) *60)+(Integer.valueOf(sttime[2]));

			if(endTime>startTime){
				return currentTime>=startTime && currentTime<=endTime;
			}else{
				return currentTime>=startTime || currentTime<=endTime;
			}


		}catch (Exception e){
			Toast.makeText(context,"Error "+e,Toast.LENGTH_LONG).show();
			return true;
		}

	}

	/**
	 * Maps a raw level linearly as level * 0.006 + 3.6 and rounds to two decimals: 100 gives 4.2,
	 * 55 gives 3.93 and 57 gives 3.942, then 3.94. The US symbols make sure the formatted text
	 * uses '.' so Double.valueOf can read it back.
	 */
	public static double getBatteryLevel (int level)
	{
		double batVoltage = level * 0.006d + 3.600d;
		DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.valueOf (df.format(batVoltage));
	}
	/**
	 * Returns the spinner labels and refills the static codeList with the code for each label at
	 * the same index. By default every "label,code" entry of R.array.Code_array is used, with the
	 * parking entry and the usable incident reports inserted after the fourth entry. When the
	 * incident code table exists and its first row does not contain "default", the lists are
	 * rebuilt from that table instead.
	 */
	public static List<String> getincidentcodeList(Context context,String AccCode,String queCode){
		codeList.clear();
		List<String> spinnerCode=new ArrayList<String>();
		for(int i=0;i<context.getResources().getStringArray (R.array.Code_array).length;i++){
			String codeArr[]=context.getResources().getStringArray (R.array.Code_array)[i].split(",");
			spinnerCode.add(codeArr[0]);
			codeList.add(codeArr[1]);
			// The extra entries go after index 3, so their position follows the first four
			// resource entries.
			if(i==3){
				if(GTConstants.isTraffic){
					spinnerCode.add("Parking Violation");
					codeList.add(GTConstants.trafficCode);
				}
				incidentReportDataBase incidentReportDB = new incidentReportDataBase(context);
				incidentReportDB.open ();
				Cursor cur=incidentReportDB.getallRecords ();
				if(cur !=null && cur.moveToFirst()){
					for(int k=0;k<cur.getCount () ;k++){
						// A report is listed only when columns 1 and 3 are both not "NA";
						// parse_ini stores a single all-"NA" row for older sync files, and that
						// row is skipped here.
						if(!cur.getString (1).equals("NA") && !cur.getString (3).equals("NA")){
							spinnerCode.add(cur.getString (2));
							codeList.add(cur.getString (3));
						}
						cur.moveToNext ();
					}
					incidentReportDB.close ();
					cur.close ();
				}else{incidentReportDB.close ();}
			}

		}


		incidentCodeDataBase incidentcodeDB = new incidentCodeDataBase(context);
		if(incidentcodeDB.checkDataBase()){
			incidentcodeDB.open();
			Cursor cursor=incidentcodeDB.getRecordByRowID("1");
			if(cursor !=null && cursor.moveToFirst ()){
				if(!cursor.getString (1).contains("default")&& incidentcodeDB.getNumRecords ()>0){
					spinnerCode.clear();
					codeList.clear();
					// Only the first two resource entries are kept in front of the table rows.
					for(int i=0;i<2;i++){
						String codeArr[]=context.getResources().getStringArray (R.array.Code_array)[i].split(",");
						spinnerCode.add(codeArr[0]);
						codeList.add(codeArr[1]);
					}

					// Rows are read by row id from 1 to getNumRecords(), so the table is expected
					// to be numbered from 1 without gaps.
					for(int i=1;i<incidentcodeDB.getNumRecords ()+1;i++){
						Cursor curr=incidentcodeDB.getRecordByRowID (String.valueOf(i));
						String colText=curr.getString (1);
						String Array[]=colText.split(",");
						// The first character of a label works as a filter: labels starting with a
						// character in queCode are left out, and a first character equal to
						// AccCode is removed. With AccCode "X" and queCode "Q", "Xpatrol,P1" is
						// listed as "patrol" with code "P1", and "Qsecret,S1" is skipped.
						if(!queCode.contains(Array[0].substring(0,1))){
							if(Array[0].substring(0,1).equals(AccCode)){
								Array[0]=Array[0].substring(1);
							}
							spinnerCode.add(Array[0]);
							codeList.add(Array[1]);
						}

						// The traffic entry and incident reports go after the first table row, and
						// reports pass through the same queCode and AccCode filter on their column
						// 2 label.
						if(i==1){
							if(GTConstants.isTraffic){
								spinnerCode.add("Parking Violation");
								codeList.add(GTConstants.trafficCode);
							}
							incidentReportDataBase incidentReportDB = new incidentReportDataBase(context);
							incidentReportDB.open ();
							Cursor cur=incidentReportDB.getallRecords ();
							if(cur !=null && cur.moveToFirst()){
								for(int k=0;k<cur.getCount () ;k++){
									if(!cur.getString (1).equals("NA")){
										colText=cur.getString (2);
										if(!queCode.contains(colText.substring(0,1))){
											if(colText.substring(0,1).equals(AccCode)){
												colText=colText.substring(1);
											}
											spinnerCode.add(colText);
											codeList.add(cur.getString (3));
										}
									}
									cur.moveToNext ();
								}
								incidentReportDB.close ();
								curr.close ();
							}
						}

					}
				}
			}

			incidentcodeDB.close();
		}

		return spinnerCode;
	}

	public static String getkeyCode(Context context, int selectedCode){
		// Returns the code at that spinner position from the last list built by
		// getincidentcodeList; a position outside that list throws IndexOutOfBoundsException.
		return codeList.get(selectedCode);
	}
	/**
	 * First position whose code equals GTConstants.lunchout; 0 when none matches, which cannot be
	 * told apart from a match at position 0. getbreakendPosition does the same for endbreak.
	 */
	public static int getlunchendPosition(){
		int position=0;
		for(int i=0;i<codeList.size();i++){
			if( codeList.get(i).equals(GTConstants.lunchout)){
				position=i;
				break;
			}
		}
		return position;
	}
	public static int getbreakendPosition(){
		int position=0;
		for(int i=0;i<codeList.size();i++){
			if( codeList.get(i).equals(GTConstants.endbreak)){
				position=i;
				break;
			}
		}
		return position;
	}

	public static String getDateCode(){
		// Day and month are each padded to two digits and then reversed separately: day 7, month 3
		// gives "07" and "03", then "70" and "30", so "7030"; day 25, month 12 gives "5221".
		Calendar cal = Calendar.getInstance(); 
		String date=String.valueOf(cal.get(Calendar.DATE));
		if(date.length()==1){date="0"+date;}
		String month=String.valueOf(cal.get(Calendar.MONTH)+1);
		if(month.length()==1){month="0"+month;}
		StringBuffer dateBuffer = new StringBuffer(date);
		StringBuffer monthBuffer = new StringBuffer(month);
		date=dateBuffer.reverse().toString();
		month=monthBuffer.reverse().toString();
		return(date+month);
	}

	public static void cleanmDB(Context context){
		try{
			messagesDB messagedb=new messagesDB(context);
			if(messagedb.checkDataBase()){
				messagedb.open();
				Cursor cur=messagedb.getallRecords();
				if(cur !=null && cur.moveToFirst()){
					for(int i=0;i<cur.getCount();i++){
						long current=System.currentTimeMillis();
						// Remove messages older than one day
						if((current- (Double.valueOf(cur.getString(2))))>86400000){
							messagedb.deleteRecord(Long.valueOf(cur.getString(0)));
						}
						cur.moveToNext();
					}
				}
				messagedb.close();
			}
		}catch(Exception ignored){

		}
	}



	/**
	 * Opens a TCP connection to GTConstants.tcpAddress and tcpPort and sends the message with
	 * writeUTF, which adds a two-byte length before the modified UTF-8 bytes. It then reads until
	 * the server closes the connection. Any failure returns "".
	 */
	private static String sendTCP(Context context, String message) {
		String returnMessage="";
		Socket socket;
		int timeOut=5 *1000;
		OutputStream outputStream;
		DataOutputStream dataOutputStream;
		InputStream is;
		try{
			socket = new Socket(InetAddress.getByName (GTConstants.tcpAddress),GTConstants.tcpPort);
			// The 5-second limit applies to each read. If the server keeps the connection open,
			// the read times out, the exception skips the assignment below, and "" is returned
			// even when data arrived.
			socket.setSoTimeout (timeOut);
			if(socket.isConnected ()){
				outputStream = socket.getOutputStream();
				dataOutputStream = new DataOutputStream(socket.getOutputStream ());
				is=socket.getInputStream();
				dataOutputStream.writeUTF(message);
				outputStream.flush();
				BufferedReader rd=new BufferedReader(new InputStreamReader(socket.getInputStream ()));
				String buff="";
				char [] chars=new char[2048];
				int i=0;

				// Only the last chunk read is kept
				while ((i=rd.read(chars)) != -1) {
					buff=new String(chars).substring(0,i);

				}

				is.close();
				outputStream.close();
				socket.close();
				returnMessage=buff;
			}
		}catch(Exception ignored){

		}

		return returnMessage;
	}

    /**
     * Sends one datagram to GTConstants.SERVERIP and SERVERPORT, a different pair from the TCP
     * one, and waits up to 5 seconds for a single reply of at most 1024 bytes; a longer reply is
     * cut off. Any failure or timeout returns "".
     */
    private static String sendUDP(Context context, String data) {
        String response = "";
        try {
            DatagramSocket socket = new DatagramSocket();
            InetAddress serverAddress = InetAddress.getByName(GTConstants.SERVERIP);
            byte[] receiveBuffer = new byte[1024];
            int port = GTConstants.SERVERPORT;
            // getBytes uses the platform default charset, while the TCP path uses writeUTF.
            byte[] bytes = data.getBytes();
            DatagramPacket sendPacket = new DatagramPacket(bytes, bytes.length, serverAddress, port);
            DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, 1024);
            socket.setSoTimeout(5000);
            socket.send(sendPacket);
            socket.receive(receivePacket);
            response = new String(receivePacket.getData(), 0, receivePacket.getLength());
            socket.close();
        } catch (Exception e) {}
        return response;
    }

    /**
     * Sends one report and acts on the reply. Returns true when the send is skipped or a reply
     * arrives, and false when sending is not allowed or no reply comes back. In the false cases
     * the data is queued through logData unless isResend is set, so a retry of queued data is not
     * queued twice. addChecksum appends ",*<XOR checksum>^".
     */
    public static boolean sendDataToServer(final Context cx, String data, boolean processResponse, boolean isResend, boolean addChecksum) {
        String sendString = data;
        String replacement = "";
        TransmitBusy = true;
        // && binds tighter than ||. The send is skipped when sending is off for a first attempt
        // that is not a "$GP" message, when the data contains ",," (an empty field), or when the
        // license is still the default one. A skip returns true, so callers treat it as done.
        if (!GTConstants.sendData && !isResend && !data.contains("$GP") || data.contains(",,")
                || GTConstants.LICENSE_ID.equals(GTConstants.DEFAULT_LICENSE)) {
            TransmitBusy = false;
            return true;
        }
        if (addChecksum) {
            // Example: "AB" is 0x41 XOR 0x42 = 0x03, giving "AB,*03^".
            sendString = data + ",*" + getChecksum(data) + "^";
        }
        // Every attempt that passes the skip test is appended to temp.txt in the document folder
        // before connectivity is checked.
        write_to_file(GTConstants.documentfileFolder + "temp.txt", sendString + CRLF, true);
        // Passing true makes allowSend ignore APP_TYPE, so only the Wi-Fi and cellular tests
        // decide.
        if (!allowSend(cx, true)) {
            resetisConnecting();
            if (!isResend) {
                logData(cx, sendString);
            }
            TransmitBusy = false;
            return false;
        }
        int trafficUpdate;
        int index;
        boolean result;
        try {
            int queryOnly = 0;
            trafficUpdate = 0;
            int sendReply = 0;
            // The loop ends after a pass that handles no command, or after a pass with no reply; a
            // pass that handles a command sends the acknowledgement and loops to read the reply to
            // it.
            do {
                // the data goes once; a later pass handles the server's reply to the acknowledgement
                if (sendReply == 0) try {
                    if (GTConstants.sendUDP) {
                        Utility.serverResponse = sendUDP(cx, sendString);
                    } else {
                        Utility.serverResponse = sendTCP(cx, sendString);
                    }
                } catch (Exception e) {
                    Utility.serverResponse = "";
                    resetisConnecting();
                    if (!isResend) {
                        logData(cx, sendString);
                    }
                    TransmitBusy = false;
                    return false;
                }
                String serverResponse = Utility.serverResponse;
                // Reset on every pass; the account-forwarding step after the loop starts its pair
                // index at this value.
                index = 2;
                // Any reply of two or more characters counts as an answer and marks the connection
                // as up.
                if (serverResponse != null && serverResponse.length() > 1) {
                    isConnectingToServer = true;
                    // Without processResponse the call returns right after the reply, skipping the
                    // command handling and every step after the loop.
                    if (!processResponse) {
                        TransmitBusy = false;
                        return true;
                    }
                    // registration state reported by the server
                    if (Utility.serverResponse.contains("$N,") || Utility.serverResponse.contains("$R,")) {
                        // "$R," registers an unregistered device and "$N," unregisters a
                        // registered one. Either way the call returns at once, so the settings
                        // save and service restart at the end wait for a later call that gets that
                        // far.
                        if (!deviceRegistered() && Utility.serverResponse.contains("$R,")) {
                            GTConstants.REGISTRATION = true;
                            updateRegistration = true;
                        } else if (Utility.serverResponse.contains("$N,") && deviceRegistered()) {
                            GTConstants.REGISTRATION = false;
                            updateRegistration = true;
                        }
                        TransmitBusy = false;
                        return true;
                    }
                    gsString = "$GS," + GTConstants.UNIQUE_ID;
                    // settings command: a value of "?" asks for the current setting
                    if (Utility.serverResponse.contains("$S,")) {
                        // Fields are read by position: the reply is "$S,<key>,<value>", and a
                        // value of "?" only reports the current setting.
                        String[] fields = Utility.serverResponse.split(",");
                        if (fields[2].equals("?")) {
                            queryOnly = 1;
                        } else {
                            queryOnly = 0;
                            updateDataBase = true;
                        }
                        // Key "A" is answered only for queries and reports the interval settings
                        // in seconds: a stored "120000" is sent as "120".
                        if (fields[1].equals("A") && queryOnly != 0) {
                            gsString = gsString + ",A," + GTConstants.version + ","
                                    + Long.toString(Long.parseLong(GTConstants.LOCATIONUPDATESINTERVAL) / 1000L) + ","
                                    + Long.toString(Long.parseLong(GTConstants.LOCATIONUPDATEDISTANCEINTERVAL) / 1000L)
                                    + "," + GTConstants.ACCELEROMETER_SPEED + "," + GTConstants.PANIC_NUMBER + ","
                                    + GTConstants.LICENSE_ID;
                        }
                        if (fields[1].equals("M")) {
                            gsString = gsString + ",M,";
                            if (queryOnly != 0) {
                                gsString = gsString + GTConstants.ACCELEROMETER_SPEED;
                            } else {
                                // The value is stored times ten: "$S,M,7" sets 70 and echoes "7".
                                GTConstants.ACCELEROMETER_SPEED = Integer.valueOf(fields[2]).intValue() * 10;
                                gsString = gsString + fields[2];
                            }
                        }
                        if (fields[1].equals("p")) {
                            gsString = gsString + ",p,";
                            if (queryOnly != 0) {
                                gsString = gsString + GTConstants.PANIC_NUMBER;
                            } else {
                                GTConstants.PANIC_NUMBER = fields[2];
                                gsString = gsString + fields[2];
                            }
                        }
                        if (fields[1].equals("T")) {
                            gsString = gsString + ",T,";
                            if (queryOnly != 0) {
                                gsString = gsString
                                        + Long.toString(Long.parseLong(GTConstants.LOCATIONUPDATESINTERVAL) / 1000L);
                            } else {
                                // Seconds from the server become milliseconds: "$S,T,60" stores
                                // "60000", also saved in the "mainTimer" shared preference.
                                GTConstants.LOCATIONUPDATESINTERVAL = Long.toString(Long.parseLong(fields[2]) * 1000L);
                                storesharedPreference(cx, "mainTimer", GTConstants.LOCATIONUPDATESINTERVAL);
                                gsString = gsString + fields[2];
                            }
                        }
                        if (fields[1].equals("n")) {
                            gsString = gsString + ",n,";
                            if (queryOnly != 0) {
                                gsString = gsString
                                        + Long.toString(Long.parseLong(GTConstants.LOCATIONUPDATEDISTANCEINTERVAL)
                                        / 1000L);
                            } else {
                                GTConstants.LOCATIONUPDATEDISTANCEINTERVAL = Long.toString(Long.parseLong(fields[2]) * 1000L);
                                gsString = gsString + fields[2];
                            }
                        }
                        if (fields[1].equals("L")) {
                            gsString = gsString + ",L,";
                            if (queryOnly != 0) {
                                gsString = gsString + GTConstants.LICENSE_ID;
                            } else if (fields[2].length() == 16) {
                                GTConstants.LICENSE_ID = fields[2];
                                gsString = gsString + fields[2];
                            } else {
                                gsString = gsString + "length error";
                            }
                        }
                        if (fields[1].equals("E")) {
                            gsString = gsString + ",E,";
                            if (queryOnly != 0) {
                                gsString = gsString + GTConstants.privateKey;
                            } else {
                                GTConstants.privateKey = fields[2];
                                gsString = gsString + fields[2];
                            }
                        }
                        // Any "$S," reply asks for an acknowledgement; the else branch clears the
                        // flag left by the previous pass before the other commands can set it
                        // again.
                        sendReply = 1;
                    } else {
                        sendReply = 0;
                    }
                    if (Utility.serverResponse.contains("$P,")) {
                        String[] fields = Utility.serverResponse.split(",");
                        // The image name is only collected here; the ftp table is written after
                        // the loop.
                        gsString = gsString + ",P," + fields[1];
                        imageFileList.add(fields[1]);
                        sendReply = 1;
                    }
                    if (Utility.serverResponse.contains("$O,")) {
                        String[] fields = Utility.serverResponse.split(",");
                        gsString = gsString + ",O," + fields[1];
                        setpostorderAvailable();
                        sendReply = 1;
                    }
                    if (Utility.serverResponse.contains("$V,")) {
                        // The reply loses its first three characters and is saved for the traffic
                        // update after the loop; fewer than five fields answer ",V,?", and the
                        // later update then fails and is ignored.
                        String[] fields = (trafficString = Utility.serverResponse.substring(3)).split(",");
                        try {
                            gsString = gsString + ",V," + fields[0] + "," + fields[1] + "," + fields[2] + "," + fields[3] + "," + fields[4];
                        } catch (Exception e) {
                            gsString = gsString + ",V,?";
                        }
                        sendReply = 1;
                        trafficUpdate = 1;
                    }
                    if (Utility.serverResponse.contains("$J,")) {
                        String[] fields = Utility.serverResponse.split(",");
                        message = message + CRLF + fields[1];
                        // The text is also appended to the message buffer for the notification
                        // shown after the loop.
                        GTConstants.incomingMessage = fields[1];
                        gsString = gsString + ",J," + fields[1];
                        sendReply = 1;
                    }
                    if (Utility.serverResponse.contains("$X,")) {
                        String[] fields = Utility.serverResponse.split(",");
                        gsString = gsString + ",X," + fields[1];
                        // The database dump file is written before the acknowledgement is sent.
                        sendDatabaseData(cx);
                        sendReply = 1;
                    }
                    // The checksum is added even when nothing is sent, so getgsString always
                    // returns a terminated string.
                    gsString = gsString + ",*" + getChecksum(gsString) + "^";
                    // acknowledge the handled commands
                    if (sendReply != 0) {
                        if (GTConstants.sendUDP) {
                            Utility.serverResponse = sendUDP(cx, gsString);
                        } else {
                            Utility.serverResponse = sendTCP(cx, gsString);
                        }
                    }
                    result = true;
                } else {
                    // No answer: the connection is marked as down, the data is queued unless it is
                    // a resend, and the loop ends with a false result.
                    Utility.serverResponse = "";
                    resetisConnecting();
                    if (!isResend) {
                        logData(cx, sendString);
                    }
                    result = false;
                    sendReply = 0;
                }
            } while (result && sendReply != 0);
        } catch (Exception e) {
            if (!isResend) {
                logData(cx, sendString);
            }
            TransmitBusy = false;
            return false;
        }
        // Moves the image names collected from "$P," replies into the ftp table once the exchange
        // is over.
        write_data_to_ftpdatabase(cx);
        // New settings or a registration change are saved to PreferenceDB, both flags are cleared,
        // and MainService is stopped and started again.
        if (getparamChange() || getregChange()) {
            writetoDatabase(cx);
            resetregChange();
            resetparamChange();
            cx.stopService(new Intent(cx, MainService.class));
            GTConstants.service_intent = new Intent(cx, MainService.class);
            cx.startService(GTConstants.service_intent);
        }
        // The five fields saved from "$V," are merged into the traffic table; a shorter field list
        // throws, and that exception is ignored.
        if (trafficUpdate != 0) {
            try {
                String[] fields = trafficString.split(",");
                updatetrafficdataBase(cx, new String[]{fields[0], fields[1], fields[2], fields[3], fields[4]});
            } catch (Exception e) {}
        }
        // show incoming messages only when called from an activity
        if (getmessageString().length() > 0 && cx.toString().contains(".ui.")) {
            ((Activity) cx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the text before the first '*' is shown: "Hello*rest" displays "Hello".
                    // The notification uses GTConstants.checkPointCode as its id.
                    String displayMessage = Utility.getmessageString().contains("*") ? Utility.getmessageString().split("\\*")[0]
                            : Utility.getmessageString();
                    Utility.displayNotification(cx, GTConstants.checkPointCode, "Message", displayMessage);
                    Utility.resetmessageString();
                }
            });
        }
        // forward $GM data under the account license, with code substitutions from the license string
        if (getNumCharInString(GTConstants.accountLicense, '#') > 0 && sendString.contains("$GM,")) {
            try {
                // Example: an account license "x#AAA#01#02" splits into x, AAA, 01, 02. The
                // forward is "$GM,AAA" followed by sendString from its thirteenth character. Then,
                // starting at index 2, each pair swaps ",01," for ",02,". An odd number of pair
                // fields throws at index + 1, and the exception is ignored.
                String[] licenseFields = GTConstants.accountLicense.split("#");
                String forwardString = "$GM," + licenseFields[1] + sendString.substring(12);
                if (licenseFields.length > 2) {
                    for (; index < licenseFields.length; index += 2) {
                        String original = "," + licenseFields[index] + ",";
                        if (forwardString.contains(original)) {
                            replacement = "," + licenseFields[index + 1] + ",";
                            forwardString = forwardString.replaceAll(original, replacement);
                        }
                    }
                }
                // The forward is skipped only when the last substitution made was ",00,"; when no
                // pair matched, replacement stays "" and the forward is sent.
                if (!replacement.equals(",00,")) {
                    if (GTConstants.sendUDP) {
                        Utility.serverResponse = sendUDP(cx, forwardString);
                    } else {
                        Utility.serverResponse = sendTCP(cx, forwardString);
                    }
                }
            } catch (Exception e) {}
        }
        TransmitBusy = false;
        return result;
    }

    private static void logData(Context context, String data) {
        // Queued only for a registered device and never for "$GG" data; priority "0" keeps these
        // rows apart from the PHP priorities "1" and "2".
        if (deviceRegistered() && !data.contains("$GG")) {
            try {
                GuardTraxDB db = new GuardTraxDB(context);
                Date date = new Date();
                String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US).format(date);
                db.open();
                db.insertRecord(data, "0", timeStamp);
                setNumDBRecords(db.getnumRecords());
                db.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Count of queued report rows, or 0 when the database cannot be read; getNumLoggedPhp does the
     * same for the PHP rows.
     */
    public static int getNumLoggedData(Context context) {
        int count = 0;
        try {
            GuardTraxDB db = new GuardTraxDB(context);
            db.open();
            count = db.getNumLoggedData();
            db.close();
        } catch (Exception e) {}
        return count;
    }

    public static int getNumLoggedPhp(Context context) {
        int count = 0;
        try {
            GuardTraxDB db = new GuardTraxDB(context);
            db.open();
            count = db.getNumLoggedPhp();
            db.close();
        } catch (Exception e) {}
        return count;
    }

    public static void setNumDBRecords(int numRecords) {
        Utility.numRecords = numRecords;
    }

    public static int getNumDBRecords() {
        return numRecords;
    }

    /**
     * messageRecord must have exactly four ';' fields, and the fourth is the text. With encrypt,
     * the text is RSA-encrypted with the key and stored with an "S" prefix; otherwise it is stored
     * as "R" plus the plain text. The return value is the stored text without its prefix:
     * "id;a;b;hello" without encryption stores "Rhello" and returns "hello". Any failure,
     * including encryption, returns "".
     */
    public static String add_to_messagesDB(Context context, String key, String messageRecord, boolean encrypt) {
        String messageText = "";
        try {
            String[] fields = messageRecord.split(";");
            if (fields.length != 4) {
                return "";
            }
            // sent messages are stored encrypted with an "S" prefix, received ones with "R"
            if (encrypt) {
                messageText = RSA.encrypt(fields[3], RSA.getPrivateKey(key));
                messageText = "S" + messageText;
            } else {
                messageText = "R" + fields[3];
            }
            messagesDB db = new messagesDB(context);
            if (db.checkDataBase()) {
                db.open();
                db.insertRecord(fields[0], String.valueOf(System.currentTimeMillis()), fields[1], fields[2], messageText);
                db.close();
            }
        } catch (Exception e) {}
        // The text is returned even when the messages database is missing and nothing was stored.
        return messageText.length() > 0 ? messageText.substring(1) : "";
    }

    /**
     * Value of the first row for the parameter, or "" when there is none or any error.
     */
    public static String get_from_GTParamsDataBase(Context context, String parameter) {
        try {
            GTParams params = new GTParams(context);
            params.open();
            Cursor recordByParameter = params.getRecordByParameter(parameter);
            String value;
            if (recordByParameter != null && recordByParameter.getCount() > 0) {
                recordByParameter.moveToFirst();
                value = recordByParameter.getString(2);
                recordByParameter.close();
            } else {
                value = "";
            }
            params.close();
            return value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Like get_from_GTParamsDataBase, but with isBoolean every result is "true" or "false" in any
     * case, or "false": null, anything shorter than four characters such as "yes", and any other
     * word all give "false", while "True" is returned as stored. A missing row makes getString
     * throw, which ends in the catch and gives "false" or "".
     */
    public static String getParamValue(Context context, String parameter, boolean isBoolean) {
        try {
            GTParams params = new GTParams(context);
            params.open();
            Cursor recordByParameter = params.getRecordByParameter(parameter);
            String value;
            if (recordByParameter != null) {
                recordByParameter.moveToFirst();
                value = recordByParameter.getString(2);
                // boolean parameters fall back to "false" for anything that is not true/false
                if (isBoolean) {
                    if (value == null) {
                        return "false";
                    }
                    if (value.length() < 4) {
                        return "false";
                    }
                    if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
                        value = "false";
                    }
                }
            } else {
                value = "";
            }
            params.close();
            return value;
        } catch (Exception e) {
            if (isBoolean) {
                return "false";
            }
            return "";
        }
    }

    /**
     * Returns the matching cursor moved to its first row, or null on error; the caller owns the
     * cursor and must close it.
     */
    public static Cursor getUniqueFromGTParamsDataBase(Context context, String parameter, String value, boolean exactMatch) {
        try {
            GTParams params = new GTParams(context);
            params.open();
            Cursor recordByParameterAndValue = params.getRecordByParameterAndValue(parameter, value, exactMatch);
            if (recordByParameterAndValue != null) {
                recordByParameterAndValue.moveToFirst();
            }
            params.close();
            return recordByParameterAndValue;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the officer table in the sync-file layout that parse_ini reads. Each officer is six
     * values followed by ",\r\n", and the last ",\r\n" becomes ";". One officer a to f gives
     * "_version,1.0.3;\r\n_officer,\r\na,b,c,d,e,f;". That officer section has 1 + 6n - 1 = 6n
     * commas, the multiple of six that isSyncFileComplete checks for.
     */
    public static void writeOfficersToFile(Context context, boolean syncFolder) {
        String fileContent = "_version,1.0.3;\r\n_officer,\r\n";
        officerDataBase base = new officerDataBase(context);
        base.open();
        try {
            Cursor allRecords = base.getAllRecords();
            if (allRecords != null && allRecords.moveToFirst()) {
                for (int i = 0; i < allRecords.getCount(); i++) {
                    fileContent = fileContent + allRecords.getString(1) + "," + allRecords.getString(2) + "," + allRecords.getString(3)
                            + "," + allRecords.getString(4) + "," + allRecords.getString(5) + ","
                            + allRecords.getString(6) + ",\r\n";
                    allRecords.moveToNext();
                }
                allRecords.close();
            }
        } catch (Exception e) {}
        base.close();
        // replace the trailing ",\r\n" with the terminating ";"
        String output = fileContent.substring(0, fileContent.length() - 3) + ";";
        if (syncFolder) {
            write_to_file(GTConstants.syncfileFolder + "officer_sync.txt", output, false);
        } else {
            write_to_file(GTConstants.dardestinationFolder + "officer_sync.txt", output, false);
        }
    }

    /**
     * Writes the parameter table as "key,value" pairs in the same layout; after the final trim the
     * section has 2n commas, as isSyncFileComplete requires.
     */
    public static void writeGTParamToFile(Context context) {
        String fileContent = "_version,1.0.3;\r\n_parameters,\r\n";
        GTParams params = new GTParams(context);
        params.open();
        try {
            Cursor cursor = params.getallRecords();
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    // session and sync specific parameters are not exported
                    if (!cursor.getString(1).contains("sync") && !cursor.getString(1).contains("darFileName")
                            && !cursor.getString(1).contains("tarFileName")
                            && !cursor.getString(1).contains("isRecovery")
                            && !cursor.getString(1).contains("sessionStart") && !cursor.getString(1).contains("user")) {
                        // Names are excluded by substring, so any name containing "user" or
                        // "sync", not only those exact names, is left out.
                        fileContent = fileContent + cursor.getString(1) + "," + cursor.getString(2) + ",\r\n";
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {}
        params.close();
        // replace the trailing ",\r\n" with the terminating ";"
        String output = fileContent.substring(0, fileContent.length() - 3) + ";";
        write_to_file(GTConstants.syncfileFolder + "parameters_sync.txt", output, false);
    }

    /**
     * Copies each listed parameter from the table into its GTConstants field; a parameter with no
     * row leaves its field unchanged. Boolean.valueOf is true only for "true" in any case. A
     * non-numeric value for gpsAccuracy, tcpPort or buttonMask throws NumberFormatException out of
     * this method, and the load stops there.
     */
    public static void loadGTParams(Context context){
        String[] parameter = {"type", "postorderURL", "videoFeed", "nodataSMS", "accounts", "trfc", "taaModule",
                "tourModule", "gps_call", "gpsAccuracy", "darTemplate", "sendUDP", "tcpPort", "tcpAddress",
                "externalScanner", "onlineTaa", "loginRequired", "sendOffShiftPing", "isAppSuspended",
                "isAutoEndShift", "buttonMask", "startShiftOnOfficerSwap", "allowAssistedGps", "offShiftTracking",
                "isTagScanReports", "isUniqueTagScanReports", "isAllowAddOfficers", "isLocked", "isCheckPointDisplay",
                "isSelectRecipient", "isSuppressPhotoReports", "isRequireTourSelected", "dialOutNumber", "isAddOfficerToDarEmail",
                "isIncludeTourTagsInActivity", "isPushToTalk", "isActivitiesBackground", "isUseFlashLight", "mainTimer",
                "isUseADP", "isUseADPPhone", "adpPhoneNumber", "isConstantUpdate", "panicNumber", "isMapit", "locateLicenses"};

        Cursor cursor;

        GTParams record = new GTParams(context);
        record.open();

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
                    // Stored in seconds and kept in milliseconds: "90" gives "90000", and a value
                    // that is not all digits falls back to 120 seconds, giving "120000".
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

        // isRecovery is deleted as soon as it is read, so one setShiftState(true) triggers
        // recovery at only one load.
        cursor = record.getRecordByParameter("isRecovery");
        if (cursor != null && cursor.moveToFirst()) {
            GTConstants.isRecovery = true;
            record.deleteRecord_value("isRecovery");
            cursor.close();
        }

        record.close();
    }

    /**
     * Moves the collected image names into the ftp table and raises imageAvailable; names of 10
     * characters or fewer are skipped but still removed when the list is cleared. Returns true
     * only when the list had entries and no exception occurred.
     */
    private static boolean write_data_to_ftpdatabase(Context context) {
        try {
            if(imageFileList.size() > 0) {
                ftpDataBase db = new ftpDataBase(context);
                db.open();
                for(int dex = 0; dex < imageFileList.size(); dex++) {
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
     * Saves the current GTConstants connection and device settings as one PreferenceDB record,
     * each converted to text; exceptions are swallowed.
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
     * Returns true only at the moment the officer, who must be on shift, enters the nearest
     * checkpoint. It also records the nearest name and distance and sets the display text. Only
     * the GPS position is used. An empty or malformed array ends in the catch and returns false.
     */
    public static boolean isInsideGeofence(Context context) {

        if(getcurrentState().equals(GTConstants.onShift) == false) {
            return false;
        }

        if(GTConstants.geoFenceArray == null) {
            return false;
        }

        double tolerance = 5;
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

            // Records the name (entry 3) and distance of the nearest checkpoint even when no fence
            // changes state.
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
                // Leaving needs a distance above the radius plus 5: with a radius of 50 the
                // officer enters below 50, leaves above 55, and between the two stays inside,
                // which avoids flapping at the edge. The test uses whichever checkpoint is nearest
                // now.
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
     * Seconds since local midnight: 01:02:03 gives 3600 + 120 + 3 = 3723.
     */
    public static int numSeconds() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return (hour * 3600) + (minute * 60) + (second);
    }

    /**
     * Returns the first scheduled message that is due, followed by CRLF and the local date and
     * time, or null; entries later in the list wait for a later call. Each entry is four values:
     * message, day mask, seconds, type. Non-numeric days or seconds throw NumberFormatException
     * out of the method.
     */
    public static String displayScheduledMessage(Context context) {

        if(GTConstants.schMessageArray == null || getcurrentState().equals(GTConstants.onShift) == false) {
            return null;
        }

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
            // DAY_OF_WEEK runs from 1 for Sunday, so weekday d tests bit d-1: on a Wednesday (4)
            // the test value is 8, and a mask of 62 (Monday to Friday) matches.
            int weekDayTest =  (int) Math.pow(2, weekDay -1);

            if(eventType.equals("1") == true && (schDays & weekDayTest) != 0) { // schDays is a bit mask: 1 is Sunday, 2 is Monday, 4 is Tuesday etc, 127 is all days of the week
                int elapsed = numSeconds() - timeOfEvent;
                // Type 1 fires within 13 seconds after the scheduled second of the day: with time
                // 30600 (08:30:00), 08:30:05 gives 5 and matches, while 08:30:20 gives 20 and does
                // not.
                if((elapsed >= 0) && (elapsed <= secondsSince)) {
                    message = GTConstants.schMessageArray.get(dex);
                    return message + CRLF + getLocalDateTime();
                }
            }
            if(eventType.equals("2") == true) { // message after tag scan
                // lastTagScanTime is in seconds of the day, and resetting it here makes the
                // message repeat every interval counted from the last scan or message.
                if ((numSeconds() - (GTConstants.lastTagScanTime + timeOfEvent)) > 0) {
                    GTConstants.lastTagScanTime = numSeconds();
                    message = GTConstants.schMessageArray.get(dex);
                    return message + CRLF + getLocalDateTime();
                }
            }
            if(eventType.equals("3") == true) { // message after an interval
                // messageTimer is in epoch seconds and is shared by types 3 and 4, so one interval
                // message restarts the other's count.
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

    /**
     * Reads each "sch_msg" value as "message&days&seconds&type" and appends the four parts to one
     * flat list, which is the layout displayScheduledMessage walks. An entry with fewer than four
     * parts throws ArrayIndexOutOfBoundsException. Returns null when there are no messages.
     */
    public static List<String> getSchMessages(Context context) {
        List<String> messages = new ArrayList<String>();
        GTParams record = new GTParams(context);
        record.open();
        int arrayIter;

        Cursor cursor = record.getRecordByParameter("sch_msg");
        if (cursor != null && cursor.moveToFirst())  {
            for(int dex = 0; dex < cursor.getCount(); dex++) {
                String[] temp = cursor.getString(2).split("&");
                for (arrayIter = 0; arrayIter < 4; arrayIter++) {
                    messages.add(temp[arrayIter]);
                }
                // For a message containing "*ALERT*", the seconds part is also stored as
                // GTConstants.signal88Time.
                if(temp[0].contains("*ALERT*") == true) {
                    GTConstants.signal88Time = Integer.valueOf(temp[2]);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        record.close();

        if (messages.size() == 0) {
            messages = null;
        }

        return messages;
    }


    /**
     * Mode 0 adds every "gps_loc_s" record as four values and then falls through to mode 1, which
     * adds every "gps_loc_c" record as five values. Any other mode adds nothing. Returns null when
     * nothing was found.
     */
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

        if (geoFence.size() == 0) {
            geoFence = null;
        }

        return geoFence;
    }

    /**
     * XORs the UTF-16 code units and prints the result as upper-case hex: "$GS,1" gives
     * 0x24^0x47^0x53^0x2C^0x31 = 0x2D, so "2D". Results below 0x10 get a leading zero, such as
     * "03"; characters above 0xFF can give more than two digits.
     */
    private static String getChecksum(String message) {
        int checksum = 0;

        for (int n = 0; n < message.length(); n++)
            checksum ^= message.charAt(n);

        // checksum is returned as upper case hex with a leading 0 when needed
        String hexCheckSum = Integer.toHexString(checksum).toUpperCase();
        if (hexCheckSum.length() == 1)
            hexCheckSum = "0" + hexCheckSum;

        return hexCheckSum;
    }

    // formats the value as DDMM.MMMM
    private static String latitude2DDMMSS(double lat) {
        // The sign is dropped, because the hemisphere travels in its own field, and 0 gives
        // "0000.0000". Example: 12.5 gives 12 degrees and 30.0 minutes, so "1230.0000"; -7.75
        // gives "0745.0000". The fraction of a minute is cut, not rounded, to four digits.
        String llDegress = "0000.0000";

        if (lat != 0) {
            long degress;
            double min, sec;
            String deg;
            String mins;
            String bigSecs;

            degress = (long)Math.abs(lat);
            min = ((Math.abs(lat)) - (double)degress)*60.0;
            sec = min - (long)min;

            deg = String.valueOf(degress);
            mins = String.valueOf((long)min);
            // toPlainString avoids exponent notation for tiny fractions, so substring(2) always
            // removes the leading "0."; a zero fraction "0.0" leaves "0", padded to "0000".
            bigSecs = BigDecimal.valueOf(sec).toPlainString();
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

    // Converts a decimal-degree longitude into a zero-padded DDDMM.MMMM string used in the report files
    private static String longitude2DDMMSS(double llongitude) {

        // Degrees are padded to three digits, so -122.25 gives "12215.0000" and 7.5 gives
        // "00730.0000"; 0 gives "00000.0000".
        String longitude = "00000.0000";

        if (llongitude != 0) {

            long deg = (long) (Math.abs(llongitude));
            double converted = ((Math.abs(llongitude) - deg) * 60);
            long min = (long) (converted);
            converted = converted - min;

            String degree = String.valueOf(deg);
            String minutes = String.valueOf(min);
            String decimal = BigDecimal.valueOf(converted).toPlainString().substring(2);
            if(decimal.length() > 4){ decimal = decimal.substring(0,4);}
            else if(decimal.length() < 4){
                for(int i = decimal.length() ; i < 4 ; i++){
                    decimal = decimal + "0";
                }
            }

            if(minutes.length() == 1) {minutes = "0" + minutes;}
            if(degree.length() == 1) {degree = "00" + degree;}
            else if(degree.length() == 2){degree = "0" + degree;}
            longitude = degree + minutes + "." + decimal;
        }

        return longitude;
    }

    /**
     * Starts the account report file named after GTConstants.accountName. The name is set even
     * when the file already exists, in which case nothing is written. A new file gets version,
     * email, name and start lines, and the DAR file also records the account start when a DAR is
     * open.
     */
    public static void createsrpFile(Context context){

        String email = getCurrentAccountEmail(context,"account");
        GTConstants.srpfileName = GTConstants.accountName + ".srp";

        //Check if srp file already created
        if(isfileExists(GTConstants.dardestinationFolder + GTConstants.srpfileName)){return;}

        Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Version;" + GTConstants.version + CRLF, false);
        Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Email;" + email + CRLF, true);
        Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Name;" + GTConstants.report_name + CRLF, true);
        Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Start account;" + GTConstants.accountName + ";" + getLocalTime() + ";"+ getLocalDate() + CRLF, true);
        if(GTConstants.darfileName.length() > 1){
            Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName,"Start account;"+GTConstants.accountName+";"+ getLocalTime()+";"+getLocalDate()+CRLF, true);
        }
    }

    /**
     * Column 4 of the account row for `user`, or "NA" when there is none.
     */
    public static String getAccountLicense(Context context, String user){

        accountsDB adb = new accountsDB(context);
        adb.open(); //Open the DB for use
        String lic = "NA";
        Cursor c = adb.getRecordByParameter(user);
        if (c != null && c.moveToFirst()) {
            lic = c.getString(4);
        }
        adb.close();
        return lic;
    }

    // Resolves an email address for the requested report type; falls back to the default email
    public static String getCurrentAccountEmail(Context context, String email_type) {

        // Picks an email address by email_type. A parameter name containing '@' is looked up first
        // and its value used when longer than 6 characters. "account" uses column 3 of the current
        // account's row, and "parking", "incident", "daily" and "tours" use their default*Email
        // parameters. An empty result falls back to "defaultEmail" and finally to "No Email".
        accountsDB adb = new accountsDB(context);
        GTParams gtp = new GTParams(context);

        String email = "";
        Cursor c = null;

        if(email_type.contains("@")) {  //If a policy email was sent in as a parameter
            gtp.open(); //Open the DB for use
            c = gtp.getRecordByParameter(email_type);
            if (c != null && c.moveToFirst()) {
                email = c.getString(2);
            }
            gtp.close();

            if(email.length()  > 6 ) {return email;} //account email should be the policy email

        }

        if (!GTConstants.accountName.equals("") && email_type.equals("account")) {
            adb.open(); //Open the DB for use
            c = adb.getRecordByParameter(GTConstants.accountName);
            if (c != null && c.moveToFirst()) {
                email = c.getString(3);
            }
            adb.close();
         }

        else if(email_type.equals("parking")) {
            gtp.open(); //Open the DB for use
            c = gtp.getRecordByParameter("defaultParkingEmail");
            if (c != null && c.moveToFirst()) {
                email = c.getString(2);
            }
            gtp.close();
        }

        else if(email_type.equals("incident")) {
            gtp.open(); //Open the DB for use
            c = gtp.getRecordByParameter("defaultIncidentEmail");
            if (c != null && c.moveToFirst()) {
                email = c.getString(2);
            }
            gtp.close();
        }

        else if(email_type.equals("daily")) {
            gtp.open(); //Open the DB for use
            c = gtp.getRecordByParameter("defaultDarEmail");
            if (c != null && c.moveToFirst()) {
                email = c.getString(2);
            }
            gtp.close();
        }

        else if(email_type.equals("tours")) {
            gtp.open(); //Open the DB for use
            c = gtp.getRecordByParameter("defaultTrpEmail");
            if (c != null && c.moveToFirst()) {
                email = c.getString(2);
            }
            gtp.close();
        }

        if (email.equals("")) {
            //Get email from the default email parameter
            gtp.open(); //Open the DB for use
            c = gtp.getRecordByParameter("defaultEmail");
            if (c != null && c.moveToFirst()) {
                email = c.getString(2);
            } else email = "No Email";
            gtp.close();
        }

        return email;
    }

    // Returns the number of entries in a directory, or 0 if it cannot be read
    static public int getnumFiles(File d) {
        // Counts every entry, files and folders alike; a missing folder or any error gives 0.
        try {
            if (d.exists()) {
                return d.list().length;
            }
            else{
                return 0;
            }
        }
        catch (Exception e){ }
        return 0;
    }

    /**
     * Overwrites the file when append_file is false and appends otherwise. Text is written in the
     * platform default charset. A missing folder or other IOException is swallowed, so nothing
     * tells the caller the write failed.
     */
    static public void write_to_file(String path_file, String text, boolean append_file ) {

        // If path_file contains no '.', it is treated as a folder path and
        // "unknown.dar" is appended so a file name always exists.
        if (!path_file.contains(".")){path_file = path_file + "unknown.dar";}
        try {
            // Lowered for the duration of the write so that pollers such as the partial-DAR loop
            // can wait on fileAccessComplete.
            fileaccessComplete = false;
            File f = new File(path_file);

            if(!append_file){
                // createNewFile does nothing for an existing file; the stream opened without
                // append truncates it.
                f.createNewFile();
            }

            FileOutputStream fOut = new FileOutputStream(f, append_file);
            //Write to the file
            fOut.write(text.getBytes());
            //Close the file
            fOut.close();
            fileaccessComplete = true;
        }
        catch (IOException e) {
            fileaccessComplete = true;
        }
    }

    // Returns true when the most recent file write has completed
    static public boolean fileAccessComplete(){return fileaccessComplete;}

    // Returns the number of .dar files in a directory, or 0 if it cannot be read
    static public int getNumFilesWithExtension(File d) {
        // Counts only names ending in ".dar"; a missing or empty folder gives 0.
        try {
            if (d.exists()) {
                if(d.list().length > 0){
                    int count = 0;
                    String[] fileNames = d.list();
                    for(int i = 0 ; i < fileNames.length ; i++){
                        if(fileNames[i].endsWith(".dar")){count++;}
                    }
                    return count;
                } else {
                    return 0;
                }
            }
            else {
                return 0;
            }
        }
        catch (Exception e){ }
        return 0;
    }

    // Deletes from the sync folder every file whose name is listed in the given subfolder
    static public boolean deleteAllFiles(Context context, String subFolder){
        // Takes the names from subFolder under external storage but deletes files of the same
        // names in /GT/sync. Only the last delete's result is returned, and an empty listing
        // returns false.
        boolean status = false;
        List<String> dir = get_saved_file_names(subFolder,false, true, "*");
        for(int i = 0 ; i < dir.size() ; i++){
            status = delete_file(context, Environment.getExternalStorageDirectory() + "/GT/sync", dir.get(i));
        }
        return status;
    }

    /*Function to get saved file names*/
    public static List<String> get_saved_file_names(String path, boolean return_path, boolean return_file_extention, String file_type) {

        // `path` is appended to the external storage root, so it should start with '/'. A missing
        // folder makes listFiles return null, and the loop then throws NullPointerException.
        // file_type "*" keeps every name, and any other value keeps the names that end with it.
        path = Environment.getExternalStorageDirectory() + path;
        List<String> file_name = new ArrayList<String>();
        File file = new File(path);
        File[] list = file.listFiles();
        for( File f : list){
            String file_name_with_extension = f.getName();

            if(return_path){
                file_name_with_extension = path + "/" + file_name_with_extension;
            }

            if((!file_type.equals("*") && file_name_with_extension.endsWith(file_type))||(file_type.equals("*"))){ //Filter by file type unless "*" is given
                if(!return_file_extention){
                    //code to remove extension of the file.
                    file_name_with_extension = file_name_with_extension.replaceFirst("[.][^.]+$", "");
                }
                file_name.add(file_name_with_extension);
            }
        }

        return file_name;

    }

    public static boolean iswifiConnected(Context con){

        WifiManager wifiManager;
        WifiInfo wifiInfo;

        wifiManager = (WifiManager) con.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {return false;}

        if (wifiManager.isWifiEnabled()) {
            wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {return false;}
            // A network id of -1 means Wi-Fi is on but not associated with any network.
            return (wifiInfo.getNetworkId() != -1);
        }

        return false;
    }

    //Reads everything from a file and returns it as a string
    static public String read_from_file(Context context, String file_path, boolean with_CRLF){

        // Returns the whole file, or "" if it cannot be opened. With with_CRLF every line,
        // including the last, ends in "\r\n"; without it the line breaks are dropped entirely, so
        // "a\nb" becomes "ab".
        String result = "";
        File file = new File(file_path);

        try {
            FileInputStream input = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                if(with_CRLF){
                    sb.append(CRLF);
                }
            }
            input.read("".getBytes());
            input.close();
            result = sb.toString();
        }
        catch (IOException e) {
        }
        return result;
    }

    public static void copyFile(Context context, String srFolder, String fileName, String destFolder, String newFileName) {

        try {
            // Only the name part of fileName is used, and the folders are joined by plain
            // concatenation, so both must end with a separator.
            fileName = new File(fileName).getName();
            InputStream in = new FileInputStream(srFolder+fileName);
            OutputStream out = new FileOutputStream(destFolder+newFileName);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1){
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
        }
        catch (Exception e) {
            return;
        }
    }

    public static String createFileName(){
        // substring(7) of a 16-character license keeps its last nine characters, so names look
        // like "<nine characters>_ddMMyy_HHmmss".
        return GTConstants.LICENSE_ID.substring(7) + "_" + Utility.getUTCDate() + "_" + Utility.getUTCTime();

    }

    public static String createSignatureFileName(){
        return Utility.getUTCDate() + "_" + Utility.getUTCTime() + ".png";
    }

    static public Boolean delete_file(Context context, String folder_path, String file_name){
        //Delete the file
        Boolean status = false;
        try {
            String file_path = folder_path + "/" + file_name;
            File file = new File(file_path);
            status = file.delete();
        }
        catch(Exception e){}
        return status;
    }

    public static void addEventToeDB(Context context, String event_description, String event_detail, String gtime, String glatlng){
        eventsDataBase edb = new eventsDataBase(context);
        edb.open(); //Open the DB for use
        edb.insertRecord(GTConstants.report_name, event_description, event_detail, gtime, glatlng);
        edb.close();
    }

    // Builds one .dar report file per unique tag scan value and writes the matching scan events into it
    public static void createTagScanFiles(Context context){
        // Scan events are grouped by column 2, the scanned value. The groups are collected through
        // a HashSet, so the file order is arbitrary. Each group is written to its own file, named
        // with the group's index so files created in the same second stay distinct. The method
        // returns at once when there are no tag scan events.
        eventsDataBase edb = new eventsDataBase(context);
        edb.open(); //Open the DB for use
        Cursor c = edb.getRecordsByEvent("Tag Scan");
        try {
            if (c.getCount() == 0) {
                c.close();
                edb.close();
                return;
            }
        } catch(Exception ex){
            edb.close();
            c.close();
            return;
        }

        if(GTConstants.isUniqueTagScanReports){

            List<String> date = new ArrayList<>();
            String eventname = "";
            String fileName = "";
            c.moveToFirst();
            //Gather tag scan values
            for(int i = 0 ; i < c.getCount() ; i++) {
                date.add(c.getString(2));
                c.moveToNext();
            }
            //Remove duplicates
            Set setItems = new HashSet<>();
            setItems.addAll(date);
            date.clear();
            date.addAll(setItems);

            //For each tag scan value write its events out to a dar file
            for(int i = 0 ; i < date.size() ; i++){
                c.moveToFirst();
                boolean created = false;
                for(int j = 0 ; j < c.getCount() ; j++) {
                    // contains, not equals: a value that is part of a longer value also collects
                    // that value's events into its file.
                    if(c.getString(2).contains(date.get(i))){
                        if(!created) {
                            eventname = c.getString(0);
                            fileName = createDarHeader(context, false, eventname, "_" + Utility.getUTCDate() + "_" + Utility.getUTCTime() + "_" + String.valueOf(i));
                            created = true;
                        }
                        // A line for the event in column 0 is written each time the event changes
                        // after the first one; the first event has already become the file's Name
                        // line.
                        if (!c.getString(0).equals(eventname)) {
                            eventname = c.getString(0);
                            String msg = "Event; *NU*" + eventname + ";" + c.getString(4) + ";" + c.getString(3);
                            Utility.write_to_file(fileName, msg + CRLF, true);
                        }

                        String msg = "Tag Scan;" + c.getString(2) + ";" + c.getString(4) + ";" + c.getString(3);
                        Utility.write_to_file(fileName, msg + CRLF, true);
                    }
                    c.moveToNext();
                }
                // Each file ends with a "$GM" header line, written after its events.
                Utility.write_to_file(fileName, Utility.getHeaderMessage("$GM", "19") + "\r\n", true);
            }
        }
        c.close();
        edb.close();
    }

    // Creates a new report file (or a file in the send folder when newFile is false) and writes the report header
    public static String createDarHeader(Context context, boolean newFile, String doneLocation, String extension){

        // newFile true makes a new DAR name in the DAR folder and stores it in
        // GTConstants.darfileName. With false, the file goes into the send folder as the license
        // tail plus `extension`, and the global name does not change. The file is always
        // overwritten with the template and version lines first.
        String reportname;
        if(newFile){
            GTConstants.darfileName = GTConstants.LICENSE_ID.substring(7) + "_" + Utility.getUTCDate() + "_" + Utility.getUTCTime() + ".dar";
            reportname = GTConstants.dardestinationFolder + GTConstants.darfileName;
        } else {
            reportname = GTConstants.sendfileFolder + GTConstants.LICENSE_ID.substring(7) + extension + ".dar";
        }

        write_to_file(reportname, "Template;" + GTConstants.darTemplate + CRLF + "Version;" + GTConstants.version + CRLF, false);
        String email = Utility.getCurrentAccountEmail(context,"daily"); //Get policy email
        //Append current officer username to email
        if(GTConstants.isAddOfficerToDarEmail && GTConstants.officerUsername.contains("@") && GTConstants.officerUsername.length() > 6){
            if(email.contains("No Email")){ email = "%" + GTConstants.officerUsername;}
            else{email = email + ":" + GTConstants.officerUsername;}
        }
        write_to_file(reportname, "Email;" + email + CRLF, true);
        write_to_file(reportname, "Name;" + doneLocation + CRLF, true);
        return reportname;
    }

    /**
     * Shows a Yes/Cancel dialog and returns before any answer, so callers poll getchkboxClicked
     * and then read getchkboxValue. Both buttons save the "don't show again" state under
     * PREF_NAME. A saved "checked" skips the dialog and answers false at once.
     */
    static public void checkboxDialog(final Context cx, String title, final String PREF_NAME) {
        chkboxClicked = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(cx);
        LayoutInflater inflater = LayoutInflater.from(cx);
        final View myLayout = inflater.inflate(R.layout.checkbox, null);
        final CheckBox dontShowAgain = myLayout.findViewById(R.id.skip);

        builder.setView(myLayout);
        builder.setTitle(title);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String checkBoxResult = "NOT checked";
                if (dontShowAgain.isChecked())
                    checkBoxResult = "checked";

                // The value is stored as "checked" or "NOT checked".
                SharedPreferences settings = cx.getSharedPreferences("GTPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(PREF_NAME, checkBoxResult); // Saves checkbox preference
                editor.commit();
                chkboxreturnValue = true;
                chkboxClicked = true;
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String checkBoxResult = "NOT checked";
                if (dontShowAgain.isChecked())
                    checkBoxResult = "checked";

                SharedPreferences settings = cx.getSharedPreferences("GTPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(PREF_NAME, checkBoxResult); // Saves checkbox pref
                editor.commit();
                chkboxreturnValue = false;
                chkboxClicked = true;
            }
        });

        SharedPreferences settings = cx.getSharedPreferences("GTPrefs", Context.MODE_PRIVATE);
        String skipMessage = settings.getString(PREF_NAME, "NOT checked");
        if (!skipMessage.equals("checked"))
            builder.show();
        else {
            chkboxreturnValue = false;
            chkboxClicked = true;
        }
    }

    static public boolean getchkboxClicked(){
        return chkboxClicked;
    }

    static public boolean getchkboxValue(){
        return chkboxreturnValue;
    }

    static public void send_email(Context context, String to, ArrayList<String> file_path, String attachment_type, String subject, String message){

        ArrayList<Uri> uris = new ArrayList<Uri>();
        Intent email_intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        if(attachment_type.equals("none")){email_intent.setType("message/rfc822");} //limits the chooser to email apps

        if(attachment_type.equals("photo")){
            email_intent.setType("image/jpg");
        }

        String[] tos = {to};
        email_intent.putExtra(Intent.EXTRA_EMAIL, tos);

        email_intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        email_intent.putExtra(Intent.EXTRA_TEXT, message);

        if(attachment_type.equals("photo") && file_path.size() > 0){
            email_intent.setType("text/plain");
            for (int i = 0 ; i < file_path.size() ; i++){
                String fPath = file_path.get(i);
                uris.add(Uri.fromFile(new File(fPath)));
            }
            email_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        }

        if(attachment_type.equals("video") && file_path.size() > 0){
            email_intent.setType("text/plain");
            for (int i = 0 ; i < file_path.size() ; i++){
                String fPath = file_path.get(i);
                uris.add(Uri.fromFile(new File(fPath)));
            }
            email_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        if(attachment_type.equals("audio")){
            email_intent.setType("text/plain");
            for (int i = 0 ; i < file_path.size() ; i++){
                String fPath = file_path.get(i);
                uris.add(Uri.fromFile(new File(fPath)));
            }
            email_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        try {
            context.startActivity(Intent.createChooser(email_intent, "Send mail..."));

        } catch (ActivityNotFoundException ex) {
        }

    }
    
    public static void addContact(Context context, String name, String phone) {
        ArrayList<ContentProviderOperation> op= new ArrayList<ContentProviderOperation>();
        // A raw contact with null account type and name is a local contact on the device; the name
        // and phone rows point back to it with back reference index 0, the first operation of the
        // batch.
        op.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
         .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
         .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

        if(!(name == null))
            op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
         .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,0)
         .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
         .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,name).build());

        if(!(phone == null))
            op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
         .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,0)
         .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
         .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,phone)
         .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        try{
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,op);
        }catch(Exception e){}

        }

    public static void deleteContact(Context context, String delete_name, String delete_number ) {
        // Looks up contacts by number and deletes the first one whose display name matches
        // ignoring case; the loop stops after that one deletion.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(delete_number));
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    boolean isDeleted = false;
                    do {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                        if(name.equalsIgnoreCase(delete_name)){
                            String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
                            Uri uri1 = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                            context.getContentResolver().delete(uri1, null, null);
                            isDeleted = true;
                        }
                    } while (cursor.moveToNext()&&isDeleted!=true);
                    cursor.close();
                }
            }
            catch(Exception e){}
        }
    }

    static public boolean isfileExists(String path){
        File file = new File(path);
        return file.exists();   //false if file does not exist
    }
    private static int getWifiStrength( Context con){
        WifiManager wifiManager = (WifiManager) con.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null ) {
            int numberOfLevels = 10;
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // calculateSignalLevel with 10 levels gives 0 to 9, the scale that allowSend compares
            // with GTConstants.minWifiStrength.
            return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
        }
        return 0;
    }

    public static boolean getCellConnected(){
        return cellConnected;
    }

    public static void setCellConnected(boolean connects){
        cellConnected = connects;
    }

    public static int getCellSignalStrength(){
        return cellStrength;
    }

    public static void setCellSignalStrength(int strength){
        cellStrength = strength;
    }

    // Attempts to read the mobile-data toggle via reflection; defaults to true if it cannot be determined
    public static boolean isMobileDataEnabled(Context context){
        boolean mobileDataEnabled = true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // The method is looked up on the runtime class of the manager, and getDeclaredMethod
            // finds only methods declared on that exact class.
            Class cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            mobileDataEnabled = (Boolean)method.invoke(cm);
        } catch (Exception e) {
            // Hidden API not accessible; keep the default
        }
        return mobileDataEnabled;
    }

	//------------------------------------------------------------------------
	// Checks whether a network connection is available
	//------------------------------------------------------------------------
	public static boolean isOnline(Context context)
	{
		NetworkInfo netInfo = null;

		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {netInfo = cm.getActiveNetworkInfo();}

			// Counts a connection that is still being set up as online.
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			}
		} catch (Exception e) {}

		return false;
	}

	//send_sms
	public static void send_sms(Context context, String phoneNumber, String message)
	{
		try {
			// Sends a single-part message with no sent or delivery callbacks; failures are
			// ignored.
			SmsManager.getDefault().sendTextMessage(phoneNumber, null, message, null, null);
		} catch (Exception e) {}
	}

	//------------------------------------------------------------------------
	// Sends an SMS telling that data has been disabled on this device
	//------------------------------------------------------------------------
	public static void send_nodata_message(Context context)
	{
		// Skipped unless the configured number has at least 10 characters.
		if (GTConstants.nodataSMS.length() > 9) {
			try {
				send_sms(context, GTConstants.nodataSMS, "Data has been disabled on device with License ID: " + GTConstants.LICENSE_ID);
			} catch (Exception e) {}
		}
	}

	//------------------------------------------------------------------------
	// Returns the comma separated values of a section (key,...;) of the sync file
	//------------------------------------------------------------------------
	private static String[] get_data_string(Context context, String content, String key)
	{
		// Takes the text from the first occurrence of key up to the next ';' and splits what
		// follows the first comma: content "_x,1,2;_y,3;" with key "_y" gives ["3"]. A missing key
		// gives [""], which callers test through values[0].length().
		String[] values = {""};

		int start = content.indexOf(key, 0);
		int end = content.indexOf(";", start);

		if (start >= 0 && end > start) {
			String section = content.substring(start, end);
			//drop the key itself
			String data = section.substring(section.indexOf(",") + 1);

			if (key.equals("_accounts")) {
				// For accounts, each "\n\r" pair, LF then CR, is removed before splitting; a CRLF
				// pair is not matched.
				data = data.replace("\n\r", "");
			}

			values = data.split(",");
		}

		return values;
	}

	//getStartShiftMessage
	public static String getStartShiftMessage(Context context)
	{
		return Utility.get_from_GTParamsDataBase(context, "startShiftMessage");
	}

	/**
	 * Returns time2 minus time1, both "MM-dd-yy HH:mm:ss", as "DD:HH:MM:SS", with a leading '-'
	 * when time2 is earlier. For example, 10:00:00 against 09:30:00 on the same day gives
	 * "-00:00:30:00". The fixed two-digit days keep the hours at characters 4 and 5 of a negative
	 * result, as settourReminder needs, up to 99 days. Unparseable input returns "diffTime error".
	 */
	public static synchronized String getTimeDiff(String time1, String time2) {

		String diffTime = "";
		Date d1 = null;
		Date d2 = null;
		boolean timeIsNegative = false;

		try {	

			// A negative difference is shown with a leading minus
			d2 = sdf.parse(time2); //later time first
			d1 = sdf.parse(time1);
			long diff = d2.getTime() - d1.getTime();

			if (diff<0) {timeIsNegative = true; diff = diff * -1;}

			long diffSeconds = diff / 1000 % 60;
			long diffMinutes = diff / (60 * 1000) % 60;
			long diffHours = diff / (60 * 60 * 1000) % 24;
			long diffDays = diff / (24 * 60 * 60 * 1000);
			String sdays = String.valueOf(diffDays);
			if (sdays.length()==1) {sdays = "0" + sdays;}
			String shours = String.valueOf(diffHours);
			if (shours.length()==1) {shours = "0" + shours;}
			String sminutes = String.valueOf(diffMinutes);
			if (sminutes.length()==1) {sminutes = "0" + sminutes;}
			String sseconds = String.valueOf(diffSeconds);
			if (sseconds.length()==1) {sseconds = "0" + sseconds;}

			if (timeIsNegative) {
				diffTime =  "-"+ sdays + ":" + shours + ":"+ sminutes+ ":"+ sseconds;

			} else {
				diffTime =  sdays + ":" + shours + ":"+ sminutes+ ":"+ sseconds;

			}
		} catch (Exception e) 
		{ diffTime = "diffTime error";
		return diffTime;} 
		return diffTime;

	}//end getTimeDiff

	//storePreference
	public static void storeFixedPreference(Context context, String preferenceName, String preferenceValue)
	{
		// "GTFixedPrefs" is a separate file from "GTPrefs", so clearSharedPreference leaves these
		// values in place; commit writes before it returns.
		SharedPreferences sharedPref = context.getSharedPreferences("GTFixedPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(preferenceName, preferenceValue);
		editor.commit();
	}

	//getPreference
	public static String getFixedPreference(Context context, String preferenceName)
	{
		// Missing names read as "".
		SharedPreferences sharedPrefs = context.getSharedPreferences("GTFixedPrefs", Context.MODE_PRIVATE);
		return sharedPrefs.getString(preferenceName, "");
	}

	//storePreference
	public static void storesharedPreference(Context context, String preferenceName, String preferenceValue)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("GTPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(preferenceName, preferenceValue);
		editor.commit();
	}

	//getPreference
	public static String getsharedPreference(Context context, String preferenceName)
	{
		SharedPreferences sharedPrefs = context.getSharedPreferences("GTPrefs", Context.MODE_PRIVATE);
		return sharedPrefs.getString(preferenceName, "");
	}

	//clearSharedPreference
	public static void clearSharedPreference(Context context)
	{
		// Clears every "GTPrefs" value, including the skip choices stored by checkboxDialog and
		// the "mainTimer" value.
		SharedPreferences sharedPref = context.getSharedPreferences("GTPrefs", Context.MODE_PRIVATE);
		sharedPref.edit().clear().commit();

	}

	//------------------------------------------------------------------------
	// Checks that all values are present in the .ini file
	//------------------------------------------------------------------------
	public static boolean isSyncFileComplete(Context context, String filename) {

		// Accepts a file only when it splits on ';' into exactly two parts, a version part and one
		// section, so a file holding several sections is rejected. The section's comma count must
		// be a non-zero multiple of the fields per record: 2 for parameters and codes, 6 for
		// officers, 4 for reports, accounts and tours. Other sections pass, and a read error or
		// exception gives false.
		String filecontent = read_from_file(context, filename, false);
		String[] temp;
		boolean result = false;

		try {

			temp = filecontent.split(";");

			if (temp.length == 2 && temp[0].contains("version")) {

				int numcommas = getNumCharInString(temp[1], ',');

				if (temp[1].contains("_parameters")) {
					// Example: "_parameters,\r\nk1,v1,\r\nk2,v2" has 1 + 2 + 1 = 4 commas, an even
					// number, so it passes.
					if (numcommas  != 0 && numcommas % 2 == 0) {
						result = true;
					} 
				} else if (temp[1].contains("_officer")) {
					if (numcommas  != 0 && numcommas % 6 == 0) {
						result = true;
					} 				

				} else if (temp[1].contains("_incident_codes")) {
					if (numcommas  != 0 && numcommas % 2 == 0) {
						result = true;
					} 				

				} else if (temp[1].contains("_incident_report")) {
					if (numcommas  != 0 && numcommas % 4 == 0) {
						result = true;
					} 				

				} else if (temp[1].contains("_accounts")) {
					if (numcommas  != 0 && numcommas % 4 == 0) {
						result = true;
					} 				

				} else if (temp[1].contains("_set_tours")) {
					if (numcommas  != 0 && numcommas % 4 == 0) {
						result = true;
					} 				


				} else {
					//true anyways as there are some other commands
					//without parameters
					result = true;
				}

			}
		} catch (Exception e1) {
			return false;
		}

		return result;
	}

	//-------------------------------------------------------------------------------
	// Removes spaces and dashes from a license plate and upper-cases it
	//-------------------------------------------------------------------------------
	private static String cleanLicensePlate(String LPN)
	{
		// Spaces and dashes are removed and the rest upper-cased, so "ab 12-3" becomes "AB123";
		// lookups and inserts use this form.
		String cleanLPN = LPN;
		cleanLPN = cleanLPN.replaceAll(" ", "");
		cleanLPN = cleanLPN.replaceAll("-", "");
		cleanLPN = cleanLPN.toUpperCase();

		return cleanLPN;
	}

	//------------------------------------------------------------------------
	// Updates a violation record in traffic data base
	//------------------------------------------------------------------------
	public static void updatetrafficViolations(Context context, String owner, String LPN) {


		//Increment traffic violations
		trafficDataBase tDB = new trafficDataBase(context);
		// A known plate gets its column 5 count increased by one and today's date, keeping column
		// 3; a new plate is inserted with today as both dates and a count of "1". A non-numeric
		// count throws NumberFormatException out of the method.
		LPN = cleanLicensePlate(LPN);
		tDB.open();
		Cursor c = tDB.getRecordByParameter(LPN);
		if (c != null && c.moveToFirst() ) {
			//if it's already in the DB
			String numTickets = c.getString(5);
			String itickets = String.valueOf(Integer.parseInt(numTickets) + 1);
			String make = c.getString(3);

			tDB.UpdateRecord(Long.parseLong(c.getString(0)), owner, LPN, make,
					Utility.getLocalDate(), itickets);
		} else {

			tDB.insertRecord(owner, LPN, Utility.getLocalDate(),Utility.getLocalDate(), "1");		

		}

		tDB.close();
	}

	//------------------------------------------------------------------------
	// Gets the violation record in traffic data base
	//------------------------------------------------------------------------
	public static Cursor getTrafficViolations(Context context, String LPN) {


		// Returns an open cursor on the plate's row, or null. Commas survive the cleaning, so
		// "NAME,ab-12" becomes "NAME,AB12" and only "AB12" is looked up. The caller closes the
		// cursor.
		try {

			String LPN2search = LPN;

			LPN2search = cleanLicensePlate(LPN2search);
			//LPN could have also a driver full name, handle it here
			if (LPN2search.contains(",")){
				//if so get only the LPN number
				String[] instr = LPN2search.split(",");
				LPN2search = instr[1];
			}

			trafficDataBase tDB = new trafficDataBase(context);

			tDB.open();
			Cursor c = tDB.getRecordByParameter(LPN2search);
			if (c != null && c.moveToFirst() ) {
				tDB.close();
				return(c);
			} 

			tDB.close();

		} catch (Exception e) { return(null);
		}


		return null;
	}

	//------------------------------------------------------------------------
	// Gets the days since last violation
	//------------------------------------------------------------------------
	public static String getdayssincelastViolation(Context context, String LPN) {


		// Whole days from column 4 of the plate's row to today via getdiffDays; "" when the plate
		// is unknown or on error.
		try {

			String LPN2search = LPN;
			Cursor c = null;

			LPN2search = cleanLicensePlate(LPN2search);

			trafficDataBase tDB = new trafficDataBase(context);

			tDB.open();
			c = tDB.getRecordByParameter(LPN2search);
			if (c != null && c.moveToFirst() ) {

				String diff = Utility.getdiffDays(c.getString(4), Utility.getLocalDate());
				tDB.close();
				return(diff);
			} 

			tDB.close();

		} catch (Exception e) { return("");
		}


		return "";
	}

	//------------------------------------------------------------------------------------	
	// Parses driver's license barcode
	// DLDAQ, DAQ: license #
	// RAM: plate
	// VAD: VIN
	// DAA: full name
	// DCS, DAB: last name
	// DCT, DAC: first name
	// DAL: address
	// DAI, DAN: city
	// DAJ, DAO: state
	// DAK, DAP: zip
	// DBB: date of birth
	// DAU: height
	// DAY: eye color
	// DBD, DBA: ID issue date
	//
	// Returns the formatted fields, the raw input and whether it was a driver's license,
	// separated by "~"
	//----------------------------------------------------------------------------------
	//Parse drivers license
	public static String parseDriversLicense(Context context, String input)
	{
		// Reads barcode text line by line and labels the fields it finds; each slot in fl is
		// filled once, and the first match wins. Most codes are matched in the first four
		// characters of a line, but "DLDAQ" and "DAA" match anywhere. Lines of four characters or
		// fewer are skipped. The result is "<labelled lines>~<all lines read,
		// joined>~<isDriversLicense>".
		boolean[] fl = new boolean[13];
		Arrays.fill(fl, false);
		String line;
		String line1 = "";
		String name = "";
		String output = "";
		boolean isDriversLicense = true;
		int loopcounter = 0;


		Scanner sc = new Scanner(input);

		while(sc.hasNextLine())
		{
			line = sc.nextLine();
			line1 += line;


			if (line.length() > 4)
			{

				if (line.contains("DLDAQ"))
				{
					if (!fl[0])
					{
						line = line.substring(line.indexOf("DLDAQ") + 5);
						line = line.trim();
						name = name + "License #: " + line + CRLF;
						loopcounter ++;
						fl[0] = true;
					}
				}
				else if (line.substring(0, 4).contains("RAM")) //plate
				{
					if (!fl[0])
					{
						line = line.substring(line.indexOf("RAM") + 3);
						line = line.trim();
						name = name + "Plate: " + line + CRLF;
						fl[0] = true;
						isDriversLicense = false;

					}
				}
				else if(line.substring(0, 4).contains("DAQ"))
				{
					if (!fl[1])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "License #: " + line + CRLF;
						loopcounter ++;
						fl[1] = true;
					}
				}
				else if(line.substring(0, 4).contains("VAD"))//VIN
				{
					if (!fl[1])
					{
						line = line.substring(line.indexOf("VAD") + 3);
						line = line.trim();
						name = name + "VIN: " + line + CRLF;
						fl[1] = true;
						isDriversLicense = false;

					}
				}
				else if(line.contains("DAA"))//full name
				{
					if (!fl[2])
					{
						line = line.substring(line.indexOf("DAA") + 3);
						line = line.trim();
						line = line.replace(",", " ");
						name = name + "Name: " + line + CRLF;
						loopcounter ++;
						fl[2] = true;
					}
				}
				else if(line.substring(0, 4).contains("DCS"))
				{

					if (!fl[3])
					{
						// The three-letter code is dropped and the rest trimmed: "DAK12345" gives
						// "Zip: 12345".
						line = line.substring(3);
						line = line.trim();
						name = name + "Last Name: " + line + CRLF;
						loopcounter ++;
						fl[3] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAB"))
				{
					if (!fl[3])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "Last Name: " + line + CRLF;
						loopcounter ++;
						fl[3] = true;
					}
				}
				else if(line.substring(0, 4).contains("DCT"))
				{

					if (!fl[4])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "First Name: " + line + CRLF;
						loopcounter ++;
						fl[4] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAC"))
				{
					if (!fl[4])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "First Name: " + line + CRLF;
						loopcounter ++;
						fl[4] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAL"))
				{

					if (!fl[5])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "Address: " + line + CRLF;
						loopcounter ++;
						fl[5] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAC"))
				{
					if (!fl[5])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "Address: " + line + CRLF;
						loopcounter ++;
						fl[5] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAI"))
				{
					if (!fl[6])
					{
						line = line.substring(3);
						line = line.trim();
						line = line.trim();
						name = name + "City: " + line + CRLF;
						loopcounter ++;
						fl[6] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAN"))
				{
					if (!fl[6])
					{
						line = line.substring(3);
						line = line.trim();
						line = line.trim();
						name = name + "City: " + line + CRLF;
						loopcounter ++;
						fl[6] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAJ"))
				{

					if (!fl[7])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "State: " + line + CRLF;
						loopcounter ++;
						fl[7] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAO"))
				{
					if (!fl[7])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "State: " + line + CRLF;
						loopcounter ++;
						fl[7] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAK"))
				{
					if (!fl[8])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "Zip: " + line + CRLF;
						loopcounter ++;
						fl[8] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAP"))
				{
					if (!fl[8])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "Zip: " + line + CRLF;
						loopcounter ++;
						fl[8] = true;
					}
				}
				else if(line.substring(0, 4).contains("DBB"))
				{

					if (!fl[9])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "DOB: " + line + CRLF;
						loopcounter ++;
						fl[9] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAU"))
				{

					if (!fl[10])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "Height: " + line + CRLF;
						loopcounter ++;
						fl[10] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAY"))
				{

					if (!fl[11])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "Eye Color: " + line + CRLF;
						loopcounter ++;
						fl[11] = true;
					}
				}
				else if(line.substring(0, 4).contains("DBD")|| line.substring(0, 4).contains("DBA"))
				{

					if (!fl[12])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "ID Issue Date: " + line + CRLF;
						loopcounter ++;
						fl[12] = true;
					}
				}
			}
			
			// Reading stops after 11 recognised license fields, so the raw text in the result
			// holds only the lines read up to that point.
			if (loopcounter == 11)
				break;

		}

		sc.close();
		output = name + "~" + line1 + "~" + String.valueOf(isDriversLicense);


		return output;
	}

	//------------------------------------------------------------------------
	// Parses a TAR file
	//------------------------------------------------------------------------
	public static String parsetarFile(Context context){

		// Turns the shift's TAR file into readable lines. "Start shift;t;d" becomes "Shift start:
		// t on d", and each duration field "DD:HH:MM..." is shown as hours and minutes when the
		// days are "00", so "00:02:15" gives "02 hrs and 15 mins". An IOException returns " ". A
		// line with missing fields throws out of the method, since only IOException is caught.
		String destFolder = GTConstants.dardestinationFolder;
		String tarfileName = GTConstants.tarfileName;
		String strLine;
		String output="";

		//----------------reads the TAR file ---------------------------
		File tarfile = new File(destFolder + tarfileName);

		FileInputStream fstream;
		try {
			fstream = new FileInputStream(tarfile);

			BufferedReader br = new BufferedReader(new InputStreamReader(fstream));

			//Read File Line By Line
			while ((strLine = br.readLine()) != null)   {

				String[] outputList = strLine.split(";");

				if (outputList[0].equalsIgnoreCase("Start shift")) {

					output += "Shift start: " +  outputList[1] +  " on " +  outputList[2] + CRLF;

				} else if (outputList[0].equalsIgnoreCase("End shift")) {

					output += "Shift end: " +  outputList[1] +  " on " +  outputList[2] + CRLF;

				} else if (outputList[0].equalsIgnoreCase("Total Time")) {

					output += "Total: ";

					String[] tmp = outputList[1].split(":");

					if (tmp[0].equalsIgnoreCase("00")) {

						output+= tmp[1] + " hrs and " + tmp[2] + " mins" + CRLF;

					} else {

						output+= tmp[0] + " days and " + tmp[1] + " hrs" + tmp[2] + " mns" + CRLF;

					}

				} else if (outputList[0].equalsIgnoreCase("Time on Lunch")) {

					output += "Lunch: ";

					String[] tmp = outputList[1].split(":");

					if (tmp[0].equalsIgnoreCase("00")) {

						output+= tmp[1] + " hrs and " + tmp[2] + " mins" + CRLF;

					} else {

						output+= tmp[0] + " days and " + tmp[1] + " hrs" + tmp[2] + " mins" + CRLF;

					}


				} else if (outputList[0].equalsIgnoreCase("Time on Break")) {

					output += "Break: ";

					String[] tmp = outputList[1].split(":");

					if (tmp[0].equalsIgnoreCase("00")) {

						output+= tmp[1] + " hrs and " + tmp[2] + " mins" + CRLF;

					} else {

						output+= tmp[0] + " days and " + tmp[1] + " hrs" + tmp[2] + " mins" + CRLF;

					}


				}

			}
			fstream.close();

		} catch (IOException e) {
			return " ";
		}


		return(output);
	}

	//------------------------------------------------------------------------
	//get the difference in days
	//------------------------------------------------------------------------
	public static String getdiffDays(String lastdate, String datetoday)
	{
		// Both dates are "MM-dd-yy", and the result is datetoday minus lastdate in whole days, cut
		// by integer division, so it is negative when lastdate is later. Unparseable input gives
		// "".
		String days;

		try {
			SimpleDateFormat dates = new SimpleDateFormat("MM-dd-yy", Locale.US);

			Date date1 = dates.parse(datetoday);
			Date date2 = dates.parse(lastdate);

			long difference = date1.getTime() - date2.getTime();
			days = String.valueOf(difference / (1000 * 60 * 60 * 24));
			return days;
		}
		catch (Exception exception) {
			days = "";
		}

		return days;
	}

	//------------------------------------------------------------------------
	// Parses the sync (.ini) file content and loads each section
	//------------------------------------------------------------------------
	public static void parse_ini(Context context, String content)
	{
		// Loads a sync file: each section in the content replaces its table, in this fixed order
		// whatever the order in the file. The version is read first because the report and account
		// layouts depend on it. getVersionInt turns "1.0.3" into 103. Loops stop at the last
		// complete record, so leftover values are ignored.
		if (content.contains("_version")) {
			GTConstants.syncFileVersion = getVersionInt(get_data_string(context, content, "_version")[0]);
		}

		if (content.contains("_incident_codes")) {
			String[] values = get_data_string(context, content, "_incident_codes");
			if (values[0].length() > 0) {
				incidentCodeDataBase icDB = new incidentCodeDataBase(context);
				icDB.open();
				icDB.deleteDB();
				for (int i = 0; i + 1 < values.length; i += 2) {
					icDB.insertRecord(values[i] + "," + values[i + 1]);
				}
				icDB.close();
				GTConstants.refreshSpinner = true;
			}
		}

		if (content.contains("_incident_report")) {
			String[] values = get_data_string(context, content, "_incident_report");
			if (values[0].length() > 0) {
				incidentReportDataBase irDB = new incidentReportDataBase(context);
				irDB.open();
				irDB.deleteDB();
				// From 103 up, reports have four fields each; older files store one all-"NA" row,
				// which getincidentcodeList skips.
				if (GTConstants.syncFileVersion > 102) {
					for (int i = 0; i + 3 < values.length; i += 4) {
						irDB.insertRecord(values[i], values[i + 1], values[i + 2], values[i + 3]);
					}
				} else {
					irDB.insertRecord("NA", "NA", "NA", "NA");
				}
				irDB.close();
			}
		}

		if (content.contains("_preferences")) {
			int numPrefs = get_data_string(context, content, "_preferences").length;
		}

		if (content.contains("_parameters")) {
			String[] values = get_data_string(context, content, "_parameters");
			if (values[0].length() > 0) {
				GTParams params = new GTParams(context);
				params.open();
				//keep the user and sync records across the reload
				Cursor userCursor = params.getRecordByParameter("user");
				Cursor syncCursor = params.getRecordByParameter("sync");
				// The user and sync rows are read before the table is wiped and written back after
				// the new pairs, so a parameter reload keeps them.
				params.deleteDB();
				for (int i = 0; i + 1 < values.length; i += 2) {
					params.insertRecord(values[i], values[i + 1]);
				}
				if (userCursor != null && userCursor.moveToFirst()) {
					for (int i = 0; i < userCursor.getCount(); i++) {
						params.insertRecord("user", userCursor.getString(2));
						userCursor.moveToNext();
					}
				}
				if (syncCursor != null && syncCursor.moveToFirst()) {
					for (int i = 0; i < syncCursor.getCount(); i++) {
						params.insertRecord("sync", syncCursor.getString(2));
						syncCursor.moveToNext();
					}
				}
				params.close();

				String apk = get_from_GTParamsDataBase(context, "apk");
				if (apk.length() != 0) {
					GTConstants.customApk = apk;
					GTConstants.isCustomApk = true;
				}
				// The globals are reloaded only after the table has been rebuilt, so they reflect
				// the new values.
				loadGTParams(context);
			}
		}

		if (content.contains("_officer")) {
			String[] values = get_data_string(context, content, "_officer");
			officerDataBase oDB = new officerDataBase(context);
			oDB.open();
			// The officer table is emptied whenever the section is present, even when no officer
			// is loaded because the first three values are all "NA" or the first is empty.
			oDB.deleteDB();
			if (values.length > 2 && (!values[0].equals("NA") || !values[1].equals("NA") || !values[2].equals("NA")) && values[0].length() > 0) {
				for (int i = 0; i + 5 < values.length; i += 6) {
					oDB.insertRecord(values[i], values[i + 1], values[i + 2], values[i + 3], values[i + 4], values[i + 5]);
				}
			}
			oDB.close();
		}

		if (content.contains("_accounts")) {
			String[] values = get_data_string(context, content, "_accounts");
			if (values[0].length() > 0) {
				accountsDB aDB = new accountsDB(context);
				aDB.open();
				aDB.deleteDB();
				//the number of fields per account depends on the sync file version
				if (GTConstants.syncFileVersion > 101) {
					for (int i = 0; i + 3 < values.length; i += 4) {
						aDB.insertRecord(values[i], values[i + 1], values[i + 2], values[i + 3]);
					}
				} else if (GTConstants.syncFileVersion == 101) {
					for (int i = 0; i + 2 < values.length; i += 3) {
						aDB.insertRecord(values[i], values[i + 1], values[i + 2], "NA");
					}
				} else {
					for (int i = 0; i + 1 < values.length; i += 2) {
						aDB.insertRecord(values[i], values[i + 1], "No email", "NA");
					}
				}
				aDB.close();
			}
		}

		if (content.contains("_autoDB_load")) {
			String[] values = get_data_string(context, content, "_autoDB_load");
			// Make and model values load only as complete pairs; an odd count leaves the table
			// untouched.
			if (values[0].length() > 0 && values.length % 2 == 0) {
				autoMakeModelDB amDB = new autoMakeModelDB(context);
				amDB.open();
				amDB.deleteDB();
				for (int i = 0; i < values.length; i += 2) {
					amDB.insertRecord(values[i], values[i + 1]);
				}
				amDB.close();
			}
		}

		if (content.contains("_set_traffic")) {
			String[] values = get_data_string(context, content, "_set_traffic");
			// "clean" as the first value repairs the stored traffic rows instead of loading;
			// otherwise only whole groups of five are merged.
			if (values[0].equals("clean")) {
				cleanTrafficDataBase(context);
			} else if (values[0].length() > 0 && values.length % 5 == 0) {
				updatetrafficdataBase(context, values);
			}
		}

		if (content.contains("_set_tours")) {
			String[] values = get_data_string(context, content, "_set_tours");
			if (values[0].length() > 0) {
				updatetoursdataBase(context, values);
			}
		}

		if (content.contains("_set_contacts")) {
			String[] values = get_data_string(context, content, "_set_contacts");
			if (values[0].length() > 0) {
				for (int i = 0; i < values.length; i++) {
					//each entry is "add|delete <first> <second>"
					String[] command = values[i].split(" ");
					if (command.length < 3) {
						continue;
					}
					if (command[0].equalsIgnoreCase("add")) {
						addContact(context, command[1], command[2]);
					}
					if (command[0].equalsIgnoreCase("delete")) {
						deleteContact(context, command[1], command[2]);
					}
				}
			}
		}
	}

	/**
	 * Accepts a reply with at least five commas and one ';', or exactly "No contacts" once
	 * trimmed. The table is emptied before parsing, so a reply that fails part way leaves only the
	 * rows inserted so far. Records are separated by ';', and the text after the last ';' is not
	 * used.
	 */
	public static void phpUpdateContacts(Context mContext, String reply) {

		if (((getNumCharInString(reply, ',') >= 5) && (getNumCharInString(reply, ';') >= 1)) || (reply.trim().equals("No contacts"))) {

			contactsDataBase db = new contactsDataBase(mContext);
			db.open();
			db.deleteDB();

			if (reply.equals("No contacts")) {
				db.close();
				return;
			}

			String[] sParsedItems = reply.split(";");
			int i = 0;

			try {
				while (i < sParsedItems.length - 1) {
					// The -1 limit keeps empty trailing fields, so a record with blank last
					// columns still has all seven fields; field 0 is not stored.
					String strResult[] = sParsedItems[i].split(",", -1);
					db.insertRecord(strResult[3], strResult[1], strResult[2], strResult[4], strResult[5], strResult[6]);
					i++;
				}
				db.close();
			} catch (Exception e) {
				db.close();
			}
		}
	}

	public static void phpUpdateOfficers(Context mContext, String reply) {

		if (((getNumCharInString(reply, ',') >= 5) && (getNumCharInString(reply, ';') >= 1)) || (reply.trim().equals("No officers"))) {

			officerDataBase Obj = new officerDataBase(mContext);
			Obj.open();
			Obj.deleteDB();

			// An empty officer list also turns on GTConstants.isAllowAddOfficers.
			if (reply.equals("No officers")) {
				GTConstants.isAllowAddOfficers = true;
				Obj.close();
				return;
			}

			// The last character, the closing ';', is removed first, so every piece is a record;
			// the fields go in as 2, 0, 1, 3, 4, 5.
			String[] sParsedItems = (reply.substring(0, reply.length() - 1)).split(";");
			int i = 0;
			try {
				while (i < sParsedItems.length) {
					String strResult[] = sParsedItems[i].split(",");
					Obj.insertRecord(strResult[2], strResult[0], strResult[1], strResult[3], strResult[4], strResult[5]);
					i++;
				} // end of while loop
				Obj.close();
			} catch (Exception e) {
				Obj.close();
			}
		}
	}

	public static void phpUpdateTours(final Context mContext, String reply) {

		// (A && B) || C: the list needs both markers, or the reply must be "No tours".
		if ( (reply.contains("start tour list;")) && (reply.contains("end tour list;")) || (reply.trim().equals("No tours"))) {

			tourDataBase Obj = new tourDataBase(mContext);
			Obj.open();
			Obj.deleteDB();

			if (reply.equals("No tours")) {
				Obj.close();
				return;
			}

			// "start tour list;a,b,c,d;end tour list;" splits into the start marker, the record
			// and the end marker; starting at 1 and stopping before the last piece keeps only the
			// records.
			String[] sParsedItems = reply.split(";");
			int i = 1;
			try {
				while (i < sParsedItems.length-1) {
					String strResult[] = sParsedItems[i].split(",");
					Obj.insertRecord(strResult[0], strResult[1], strResult[2], strResult[3]);
					i++;
				} // end of while loop
				Obj.close();
			} catch (Exception e) {
				Obj.close();
			}
		}
	}

	/**
	 * Rebuilds the parameter table from the reply while keeping the device's checkpoints. Local
	 * "gps_loc_c" and "tag_chk_pnt" values missing from the reply are queued for upload. Without
	 * "loadCheckPoints" in the reply, the local checkpoints are put back and the reply's
	 * checkpoints are used only for a kind with no local values. With it, the local ones are
	 * dropped and the reply's are used.
	 */
	public static void phpUpdateParameters(Context mContext, String reply) {

		List<String> custLoclist = new ArrayList<>();
		List<String> checkpntlist = new ArrayList<>();
		boolean custLocFlag;
		boolean checkpntflag;
		GTParams Obj = new GTParams(mContext);
		boolean loadCheckPoints = reply.contains("loadCheckPoints");

		Obj.open();
		Cursor cs = Obj.getRecordByParameter("gps_loc_c");
		if (cs == null || (!cs.moveToFirst())) {
			custLocFlag = true;
		} else {
			custLocFlag = false;
			for (int i = 0; i < cs.getCount(); i++) {
				custLoclist.add(cs.getString(2));
				cs.moveToNext();
			}
		}
		// The upload is queued before the table is wiped, so the local values reach the server
		// even if parsing fails.
		if ((custLoclist.size() >= 1)&&(!reply.contains("gps_loc_c"))) {
			for (int i = 0; i < custLoclist.size(); i++)
				phpPutParameter(mContext, "gps_loc_c", custLoclist.get(i));
		}

		Cursor cs1 = Obj.getRecordByParameter("tag_chk_pnt");
		if ((cs1 == null) || (!cs1.moveToFirst())) {
			checkpntflag = true;
		} else {
			checkpntflag = false;
			for (int i = 0; i < cs1.getCount(); i++) {
				checkpntlist.add(cs1.getString(2));
				cs1.moveToNext();
			}
		}
		if ((checkpntlist.size() >= 1) && (!reply.contains("tag_chk_pnt"))) {
			for (int i = 0; i < checkpntlist.size(); i++)
				phpPutParameter(mContext, "tag_chk_pnt", checkpntlist.get(i));
		}

		try {
			Obj.deleteDB();
		} catch (Exception e) {
		}

		// Reinsert the check points into the params list
		if (!loadCheckPoints) {
			if (custLoclist.size() > 0) {
				for (int i = 0; i < custLoclist.size(); i++)
					Obj.insertRecord("gps_loc_c", custLoclist.get(i));
			}
			if (checkpntlist.size() > 0) {
				for (int i = 0; i < checkpntlist.size(); i++)
					Obj.insertRecord("tag_chk_pnt", checkpntlist.get(i));
			}
		} else {
			custLocFlag = true;
			checkpntflag = true;
		}

		// "No parameters" resets the globals to built-in defaults and then reloads, so any
		// checkpoints just restored are still applied.
		if (reply.equals("No parameters")) {

			GTConstants.isAppSuspended = false;
			GTConstants.sendUDP = true;
			GTConstants.gpsAccuracy = 15;
			GTConstants.gpsTimeOut = 30;
			GTConstants.isAccount = false;
			GTConstants.buttonMask = 0x3F;
			GTConstants.startShiftOnOfficerSwap = false;
			GTConstants.allowAssistedGps = false;
			GTConstants.isAutoEndShift = false;
			GTConstants.isStatusDisplay = true;
			GTConstants.isAllowAddOfficers = false;
			GTConstants.APP_TYPE = "android";
			GTConstants.videoFeed = "";
			GTConstants.nodataSMS = "";
			GTConstants.sendPing = false;
			GTConstants.isGeoFence = false;
			GTConstants.isTraffic = false;
			GTConstants.isTimeandAttendance = false;
			GTConstants.isTour = false;
			GTConstants.isOnlineTimeandAttendance = false;
			GTConstants.isLoginRequired = false;
			GTConstants.tcpAddress = "tracking-server.example";
			GTConstants.tcpPort = 6020;
			GTConstants.useExternalScannerApp = false;
			GTConstants.postorderURL = "";

			Obj.close();
			loadGTParams(mContext);
			return;
		}

		// Records are "name,value;" pairs; only the first two comma fields of each are stored, and
		// the piece after the last ';' is not used.
		if (((getNumCharInString(reply, ',') >= 1) && (getNumCharInString(reply, ';') >= 1))) {

			String[] sParsedItems = reply.split(";");
			int i = 0;

			try {
				while (i < sParsedItems.length - 1) {
					String strResult[] = sParsedItems[i].split(",");

					if (strResult[0].contains("gps_loc_c")) {
						if (custLocFlag)
							Obj.insertRecord(strResult[0], strResult[1]);
					} else if (strResult[0].contains("tag_chk_pnt")) {
						if (checkpntflag)
							Obj.insertRecord(strResult[0], strResult[1]);
					} else {
						if (!strResult[0].contains("loadCheckPoints")) {
							Obj.insertRecord(strResult[0], strResult[1]);
						}
					}

					i++;
				}
				Obj.close();
			} catch (Exception e) {
				Obj.close();
			}
			// Now load the global variables with the information from database
			loadGTParams(mContext);
		}
	}

	/**
	 * Each ';'-separated piece is stored whole as one "label,code" row, the form
	 * getincidentcodeList splits; the piece after the last ';' is not used.
	 */
	public static void phpUpdateCodes(Context mContext, String reply) {

		if (((getNumCharInString(reply, ',') >= 1) && (getNumCharInString(reply, ';') >= 1)) || (reply.trim().equals("No codes"))) {
			incidentCodeDataBase Obj = new incidentCodeDataBase(mContext);
			Obj.open();
			Obj.deleteDB();
			if (reply.equals("No codes")) {
				Obj.close();
				return;
			}
			String[] sParsedItems = reply.split(";");
			int i = 0;
			try {
				while (i < sParsedItems.length - 1) {
					Obj.insertRecord(sParsedItems[i]);
					i++;
				}
				Obj.close();
			} catch (Exception e) {
				Obj.close();
			}
		}
	}

	/**
	 * Requires a comma and a ':'. Records are four consecutive comma fields; a short final group
	 * throws at i + 3 and ends parsing with the earlier rows kept.
	 */
	public static void phpUpdateReports(Context mContext, String reply) {

		if (((getNumCharInString(reply, ',') >= 1) && (getNumCharInString(reply, ':') >= 1)) || (reply.trim().equals("No reports"))) {
			incidentReportDataBase Obj = new incidentReportDataBase(mContext);
			Obj.open();
			Obj.deleteDB();
			if (reply.equals("No reports")) {
				Obj.close();
				return;
			}
			String[] sParsedItems = reply.split(",");
			int i = 0;
			try {
				while (i < sParsedItems.length - 1) {
					Obj.insertRecord(sParsedItems[i], sParsedItems[i + 1], sParsedItems[i + 2], sParsedItems[i + 3]);
					i += 4;
				}
				Obj.close();
			} catch (Exception e) {
				Obj.close();
			}
		}
	}

	public static void phpUpdateAccounts(Context mContext, String reply) {

		// At least three commas, or exactly "No accounts"; records are groups of four comma
		// fields, with the same short-group behaviour as reports.
		if (getNumCharInString(reply, ',') >= 3 || reply.trim().equals("No accounts")) {
			accountsDB Obj = new accountsDB(mContext);
			Obj.open();
			Obj.deleteDB();

			if (reply.equals("No accounts")) {
				Obj.close();
				return;
			}

			String[] sParsedItems = reply.split(",");
			int i = 0;

			try {
				while (i < sParsedItems.length - 1) {
					Obj.insertRecord(sParsedItems[i], sParsedItems[i + 1], sParsedItems[i + 2],
							sParsedItems[i + 3]);
					i += 4;
				}
				Obj.close();
			} catch (Exception e) {
				Obj.close();
			}
		}
	}

	/**
	 * Rows are groups of four values; a count that is not a multiple of four throws
	 * ArrayIndexOutOfBoundsException after the table has been emptied, and nothing here catches
	 * it.
	 */
	private static void updatetoursdataBase(Context mContext, String[] values) {
		tourDataBase tourdb = new tourDataBase(mContext);
		tourdb.open();
		tourdb.deleteDB();
		int i = 0;
		while (i < values.length) {
			tourdb.insertRecord(values[i], values[i + 1], values[i + 2], values[i + 3]);
			i += 4;
		}
		tourdb.close();
	}

	public static String getDescriptionFromTag(Context mContext, String tag) {

		// Column 2 of the tour row for the tag, or "NA".
		String desc = "NA";
		tourDataBase objtDB = new tourDataBase(mContext);
		objtDB.open();
		Cursor cs = objtDB.getRecordByTag(tag);
		if ((cs != null) && (cs.moveToFirst())) {
			desc = cs.getString(2);
		}
		objtDB.close();
		return desc;
	}

	/**
	 * Repairs stored traffic rows. A first-seen date (column 3) without '-' takes the last-seen
	 * date (column 4) when that has one; when neither has one, both get one fixed value. Column 1
	 * values that are not exactly two characters become "xx", and column 2 values shorter than
	 * three become "xxxxxx". Any exception stops the pass.
	 */
	private static void cleanTrafficDataBase(Context mContext) {
		String cListFirstSeendate = "", cListLastSeendate = "";

		try {
			trafficDataBase trafficDB = new trafficDataBase(mContext);
			trafficDB.open();

			Cursor cs = trafficDB.getallRecords();
			if (cs != null && (cs.moveToFirst())) {
				for (int i = 0; i < cs.getCount(); i++) {

					cListFirstSeendate = cs.getString(3);
					cListLastSeendate = cs.getString(4);
					String plate = cs.getString(1);
					String color = cs.getString(2);
					if (!cListFirstSeendate.contains("-") && (cListLastSeendate.contains("-"))) {
						cListFirstSeendate = cListLastSeendate;
						trafficDB.UpdateRecord(Long.parseLong(cs.getString(0)),cs.getString(1),cs.getString(2),cListFirstSeendate,cListLastSeendate,cs.getString(5));
					}
					else if (!cListFirstSeendate.contains("-") && (!cListLastSeendate.contains("-"))) {
						cListFirstSeendate = "05-01-15";
						cListLastSeendate = cListFirstSeendate;
						trafficDB.UpdateRecord(Long.parseLong(cs.getString(0)),cs.getString(1),cs.getString(2),cListFirstSeendate,cListLastSeendate,cs.getString(5));
					}

					// scan the plate numbers and color numbers for invalid ones and update the table
					if (cs.getString(1).length() != 2) {
						plate = "xx";
						trafficDB.UpdateRecord(Long.parseLong(cs.getString(0)),plate,cs.getString(2),cListFirstSeendate,cListLastSeendate,cs.getString(5));
					}
					if (cs.getString(2).length() < 3) {
						color = "xxxxxx";
						trafficDB.UpdateRecord(Long.parseLong(cs.getString(0)),plate,color,cListFirstSeendate,cListLastSeendate,cs.getString(5));
					}
					cs.moveToNext();
				}
			}
			trafficDB.close();
		} catch(Exception e) {}
	}

	/**
	 * Merges groups of five values into the traffic table, matching on the second value of each
	 * group; an unknown key is inserted as given. Any exception stops the remaining groups and is
	 * ignored.
	 */
	private static void updatetrafficdataBase(Context mContext, String[] values) {

		String uPlate = "", uColor = "";
		String cListFirstSeendate = "", cListLastSeendate = "";
		String pFirstseendate = "", pLastseendate = "";
		String uViolation = "";
		String uFirstseendate, uLastseendate;
		int cViolation, pViolation;

		try {
			trafficDataBase trafficDB = new trafficDataBase(mContext);
			trafficDB.open();

			int i = 0;
			while (i < values.length) {
				Cursor cs = trafficDB.getRecordByParameter(values[i + 1]);
				if ((cs != null) && (cs.moveToFirst())) {
					// "--" as the first value keeps the stored column 1.
					if (values[i].equalsIgnoreCase("--"))
						uPlate = cs.getString(1);
					else
						uPlate = values[i];
					uColor = values[i + 1];

					cListFirstSeendate = cs.getString(3);
					pFirstseendate = values[i + 2];
					// The earlier first-seen date wins: when the incoming date is on or after the
					// stored one, getdiffDays is 0 or more and the stored date stays.
					if (Integer.parseInt(getdiffDays(cListFirstSeendate, pFirstseendate)) >= 0) {
						uFirstseendate = cs.getString(3);
					} else {
						uFirstseendate = values[i + 2];
					}

					cListLastSeendate = cs.getString(4);
					pLastseendate = values[i + 3];
					// An incoming last-seen date on or after the stored one replaces it and brings
					// the larger of the two counts; an older one leaves both the date and the
					// count as stored.
					if (Integer.parseInt(getdiffDays(cListLastSeendate, pLastseendate)) >= 0) {
						uLastseendate = values[i + 3];

						pViolation = Integer.parseInt(values[i + 4]);
						cViolation = Integer.parseInt(cs.getString(5));
						if (pViolation >= cViolation) {
							uViolation = values[i + 4];
						} else {
							uViolation = cs.getString(5);
						}
					} else {
						uLastseendate = cs.getString(4);
						uViolation = cs.getString(5);
					}
					// update the database
					trafficDB.UpdateRecord(Long.parseLong(cs.getString(0)), uPlate, uColor, uFirstseendate,
							uLastseendate, uViolation);
				} else {
					trafficDB.insertRecord(values[i], values[i + 1], values[i + 2], values[i + 3], values[i + 4]);
				}
				i = i + 5;
			}
			trafficDB.close();
		} catch (Exception e) {}
	}

	public static void savefileatURL(Context mContext, String fileUrl, String filePath) throws IOException {

		// fileUrl is the URL to fetch and filePath is the full path of the output file. Every
		// failure is swallowed, so the caller never sees an exception and a partly written file
		// may remain.
		File file;
		try {
			URL url = new URL(fileUrl);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(false); // set this to false
			c.connect();

			file = new File(filePath);
			int len;

			FileOutputStream f = new FileOutputStream(file);
			InputStream in = c.getInputStream();
			byte[] buffer = new byte[1024];

			// The response is copied 1 KB at a time; a read returning 0 or -1 ends the copy.
			while ((len = in.read(buffer)) > 0) {
				f.write(buffer, 0, len);
			}
			f.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Checks a lunch or break code against the current state: lunch in needs On Shift, lunch out
	 * needs On Lunch, start break needs On Shift and end break needs On Break. A failed check
	 * shows an error dialog and returns false; any other selection is valid.
	 */
	public static boolean isselectionValid(Context context, String selection) {

		String errorMessage = "";
		boolean returnvalue = true;
		boolean errorOccurred = false;

		if ((selection.equals(GTConstants.lunchin)) && (!currentState.equals(GTConstants.onShift))) {
			errorMessage = "You must be On Shift to Lunch In";
			returnvalue = false;
			errorOccurred = true;
		} else if ((selection.equals(GTConstants.lunchout)) && (!currentState.equals(GTConstants.onLunch))) {
			errorMessage = "You must be On Lunch In to Lunch Out";
			returnvalue = false;
			errorOccurred = true;
		} else if ((selection.equals(GTConstants.startbreak))
				&& (!currentState.equals(GTConstants.onShift))) {
			errorMessage = "You must be On Shift to Start Break";
			returnvalue = false;
			errorOccurred = true;
		} else if ((selection.equals(GTConstants.endbreak)) && (!currentState.equals(GTConstants.onBreak))) {
			errorMessage = "You must be On Break  to End Break";
			returnvalue = false;
			errorOccurred = true;
		}

		if (errorOccurred) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle("Error");
			alert.setMessage(errorMessage);
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			alert.show();
		}
		return returnvalue;
	}

	/**
	 * Writes the parameter, account and tour tables as space-separated text to "<license
	 * tail>_ddMMyy_HHmmss_DataBase.dat" in the send folder, one appended line per row, and then
	 * raises the upload flag. A table that fails to read is skipped, but its heading is still
	 * written.
	 */
	private static void sendDatabaseData(Context mContext)
	{
		String fileNameWOExtn = GTConstants.LICENSE_ID.substring(7) + "_" + getUTCDate() + "_" + Utility.getUTCTime() + "_" + "DataBase";
		String fullFileNameandPath = GTConstants.sendfileFolder+fileNameWOExtn+".dat";

		write_to_file(fullFileNameandPath,"Parameters"+CRLF,true);

		try {
			GTParams params = new GTParams(mContext);
			params.open();
			Cursor cs = params.getallRecords();
			if ((cs != null) && (cs.moveToFirst())) {
				for (int i = 0; i < cs.getCount(); i++) {
					write_to_file(fullFileNameandPath, cs.getString(1) + "  " + cs.getString(2) + CRLF, true);
					cs.moveToNext();
				}
			}
			params.close();
		} catch (Exception e) {}

		write_to_file(fullFileNameandPath,CRLF+"Accounts"+CRLF,true);

		try {
			accountsDB db = new accountsDB(mContext);
			db.open();
			Cursor cs = db.getallRecords();
			if ((cs != null) && (cs.moveToFirst())) {
				for (int i = 0; i < cs.getCount(); i++) {
					write_to_file(fullFileNameandPath, cs.getString(1) + "  " + cs.getString(2) + "  " + cs.getString(3) + "  " + cs.getString(4) + CRLF, true);
					cs.moveToNext();
				}
			}
			db.close();
		} catch (Exception e) {}

		write_to_file(fullFileNameandPath,CRLF+"Tours"+CRLF,true);

		try {
			tourDataBase db = new tourDataBase(mContext);
			db.open();
			Cursor cs = db.getallRecords();
			if ((cs != null) && (cs.moveToFirst())) {
				for (int i = 0; i < cs.getCount(); i++) {
					write_to_file(fullFileNameandPath, cs.getString(1) + "  " + cs.getString(2) + "  " + cs.getString(3) + "  " + cs.getString(4) + CRLF, true);
					cs.moveToNext();
				}
			}
			db.close();
		} catch (Exception e) {}

		setUploadAvailable();
	}

	public static boolean isCustLocList(Context mContext)
	{
		boolean flag = false;

		GTParams mobjParams = new GTParams(mContext);
		mobjParams.open();
		// True when at least one "cust_Loc" record exists.
		Cursor cs = mobjParams.getRecordByParameter("cust_Loc");
		if (cs != null && cs.getCount() > 0)
				flag = true;
		mobjParams.close();

		return flag;
	}

	public static boolean isRcptList(Context mContext)
	{
		boolean flag = false;

		// Recipients are offered only when selection is turned on in the parameters, and there
		// must also be at least one "rcpt" record.
		if (!GTConstants.isSelectRecipient)
			return flag;

		GTParams mobjParams = new GTParams(mContext);
		mobjParams.open();
		Cursor cs = mobjParams.getRecordByParameter("rcpt");
		if (cs != null && cs.getCount() > 0)
			flag = true;
		mobjParams.close();

		return flag;
	}

	/**
	 * Menu items: "GPS", then the part before ':' of each "cust_Loc" value, then "Cancel"; with no
	 * records the result is just "Cancel".
	 */
	public static String[] getLocationNames(Context context) {
		List<String> locationNames = new ArrayList<>();
		GTParams mobjParams = new GTParams(context);
		mobjParams.open();
		Cursor cs = mobjParams.getRecordByParameter("cust_Loc");
		if ((cs != null) && (cs.moveToFirst())) {
			locationNames.add("GPS");
			for (int i = 0; i < cs.getCount(); i++) {
				String temp = cs.getString(2);
				String[] templist = temp.split(":");
				locationNames.add(templist[0]);
				cs.moveToNext();
			}
		}
		locationNames.add("Cancel");
		mobjParams.close();
		return locationNames.toArray(new String[locationNames.size()]);
	}

	public static CharSequence[] getDeliveryRecipientNames(Context context) {
		// Make a list of recipients
		List<CharSequence> rcpntlist = new ArrayList<>();
		GTParams mobjParams = new GTParams(context);
		mobjParams.open();
		Cursor cs = mobjParams.getRecordByParameter("rcpt");
		if ((cs != null) && (cs.moveToFirst())) {
			for (int i = 0; i < cs.getCount(); i++) {
				// Each "rcpt" value is "name:address"; the name is the part before the first ':'.
				String temp = cs.getString(2);
				String[] templist = temp.split(":");
				rcpntlist.add(templist[0]);
				cs.moveToNext();
			}
		}
		mobjParams.close();
		return rcpntlist.toArray(new CharSequence[rcpntlist.size()]);
	}

	public static List<String> getDeliveryRecipientAddress(Context context) {
		// Make a list of recipient addresses
		List<String> addresses = new ArrayList<>();
		GTParams mobjParams = new GTParams(context);
		mobjParams.open();
		Cursor cs = mobjParams.getRecordByParameter("rcpt");
		if ((cs != null) && (cs.moveToFirst())) {
			for (int i = 0; i < cs.getCount(); i++) {
				String temp = cs.getString(2);
				String[] templist = temp.split(":");
				// The part after the first ':'; a value without ':' throws
				// ArrayIndexOutOfBoundsException.
				addresses.add(templist[1]);
				cs.moveToNext();
			}
		}
		mobjParams.close();
		return addresses;
	}

	public static String getDeliveryAddress(Context context, String srecipent) {
		String return_value = "";
		GTParams mobjParams = new GTParams(context);
		mobjParams.open();
		Cursor cs = mobjParams.getRecordByParameter("rcpt");
		if ((cs != null) && (cs.moveToFirst())) {
			for (int i = 0; i < cs.getCount(); i++) {
				String temp = cs.getString(2);
				String[] templist = temp.split(":");
				// First recipient whose name matches exactly; "" when none does.
				if (templist[0].equals(srecipent)) {
					return_value = templist[1];
					break;
				}
				cs.moveToNext();
			}
		}
		mobjParams.close();
		return return_value;
	}

	public static String get_sim(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns "" without READ_PHONE_STATE.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		return telephonyManager.getSimSerialNumber();
	}

    /**
     * Decides whether to send now. The "android" app type or isScreenshot is required. A connected
     * Wi-Fi alone decides, by its signal level against minWifiStrength: level 3 with a minimum of
     * 4 refuses without trying cellular. Without Wi-Fi, cellular needs enough stored strength, a
     * connection and mobile data on. An exception allows the send.
     */
    public static boolean allowSend(Context context, boolean isScreenshot) {
        try {
            if (GTConstants.APP_TYPE.equals("android") || isScreenshot) {
                if (iswifiConnected(context)) {
                    int wifiStrength = getWifiStrength(context);
                    if (wifiStrength >= GTConstants.minWifiStrength) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    int gsmStrength = getCellSignalStrength();
                    if (gsmStrength >= GTConstants.minGsmStrength) {
                        if (getCellConnected()) {
                            if (isMobileDataEnabled(context)) {
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return true;
        }
    }

    public static List<String> getAllApps(Context context) {
        List<String> apps = new ArrayList<String>();
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);

        final PackageManager pm = context.getPackageManager();
        // Labels of all launcher activities; an app with several launcher entries appears more
        // than once.
        List<ResolveInfo> ril = context.getPackageManager().queryIntentActivities(main, 0);
        for (ResolveInfo ri : ril) {
            String app = ri.activityInfo.applicationInfo.loadLabel(pm).toString();
            apps.add(app);
        }
        return apps;
    }


    public static String getUsername(Context context) {
        AccountManager manager = AccountManager.get(context);
        // Part before '@' of the first account of the given type, or null when there is none.
        Account[] accounts = manager.getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<String>();

        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }

        if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
            String email = possibleEmails.get(0);
            String[] parts = email.split("@");
            if (parts.length > 0 && parts[0] != null)
                return parts[0];
            else
                return null;
        } else
            return null;
    }

    public static boolean day_match(String date) {
        try {
            Calendar c = Calendar.getInstance();
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            // Same day mask as the scheduled messages: "62" is true on Monday (bit value 2) and
            // false on Sunday (bit value 1); a non-numeric mask gives false.
            int result = Integer.valueOf(date) & (1 << (dayOfWeek - 1));
            if (result != 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static void showScan(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ScanBarCodeScreen.class);
        context.startActivity(intent);
    }

    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                // Deletes the cache folder and everything in it, the folder itself included.
                deleteDir(dir);
            } //if
        } catch (Exception e) {
        }
    }

    public static void makeCall(Context context, String number) {
        try {
            // ACTION_CALL dials directly and needs the CALL_PHONE permission; without it the
            // SecurityException is swallowed and nothing happens.
            Intent in = new Intent(Intent.ACTION_CALL);
            in.setData(Uri.parse("tel:" + number));
            context.startActivity(in);
        } catch (SecurityException e) {
            // Should we take any action here ?
        }
    }

    /**
     * Depth-first: the children go first, and the first failure stops the walk and returns false;
     * a plain file skips the loop and is deleted directly.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                } //if
            } //for
        } //if

        // The directory is now empty so delete it
        return dir != null && dir.delete();
    }

    public static boolean isAvailableSpace() {
        // True only above 5000 KB free; below API 19 the size reads as -1, so it is false.
        if (getAvailableSpaceInKB() > 5000) {
            return true;
        } else {
            return false;
        }
    }

    private static long getAvailableSpaceInKB() {
        final long SIZE_KB = 1024L;
        long availableSpace = -1L;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            StatFs stat = new StatFs(Environment
                    .getExternalStorageDirectory().getPath());
            // Blocks times block size gives bytes, and dividing by 1024 gives kibibytes.
            availableSpace = stat.getAvailableBlocksLong()
                    * stat.getBlockSizeLong() / SIZE_KB;
        }
        return availableSpace;
    }

    public static String gettotalmegaBytes(Context context) {
        String bandwidth = "";
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            return bandwidth;
        }
        final int uid = ai.uid;
        // Bytes received plus sent by this app's uid, in decimal megabytes cut to a whole number:
        // 2,500,000 bytes gives "2".
        long received = TrafficStats.getUidRxBytes(uid);
        long sent = TrafficStats.getUidTxBytes(uid);
        long total = received + sent;
        long megaBytes = total / (1000 * 1000);
        bandwidth = String.valueOf(megaBytes);
        return bandwidth;
    }

    public static void galleryAddPic(Context context, String photoPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(photoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    public static void galleryDeletePic(Context context, String photoPath) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] fileNames = new String[]{photoPath};
        // Removes the media row whose DATA column equals the path.
        contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", fileNames);
    }


    public static String getImageRotation(Context context, String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            return exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (IOException e) {
            return "-1";
        }
    }


    //general utilities
    public static String cleanString(String origstr) {
        // Replaces ',', ';' and ':' with spaces so user text cannot add separators to the ';' and
        // ',' framed formats, and pads '/' with spaces: "a,b;c:d/e" becomes "a b c d / e".
        String mystring = origstr.replace("[\n\r]", ". ");
        mystring = mystring.replace("\r", " ");
        mystring = mystring.replace("\n", " ");
        mystring = mystring.replace(",", " ");
        mystring = mystring.replace(";", " ");
        mystring = mystring.replace(":", " ");
        mystring = mystring.replace("/", " / ");
        return mystring;
    }

    public static String cleanReportString(String origstr) {
        return origstr.replace("'", " ");
    }

    /**
     * Same cleaning as cleanString, except that everything from the first ':' on is cut:
     * "bob:admin" becomes "bob".
     */
    public static String cleanUserNameString(String origstr) {
        String mystring = origstr.replace("[\n\r]", ". ");
        mystring = mystring.replace("\r", " ");
        mystring = mystring.replace("\n", " ");
        mystring = mystring.replace(",", " ");
        mystring = mystring.replace(";", " ");
        mystring = mystring.replace("/", " / ");
        if (mystring.contains(":")) {
            mystring = mystring.substring(0, mystring.indexOf(':'));
        }
        return mystring;
    }

    /**
     * Columns 5 and 6 of the current officer's row, or {"NA","NA"} when there is no row or on
     * error.
     */
    public static String[] getUserNamePassWord(Context context) {
        String[] result = new String[]{"NA", "NA"};
        try {
            officerDataBase officerHandler;
            officerHandler = new officerDataBase(context);
            officerHandler.open();
            Cursor rs = officerHandler.getRecordByParameter(GTConstants.officerID);
            if (rs != null && rs.moveToFirst()) {
                result[0] = rs.getString(5);
                result[1] = rs.getString(6);
                rs.close();
            }//if
            officerHandler.close();
        } catch (Exception t) {
            return new String[]{"NA", "NA"};
        }
        return result;
    }

    /**
     * p1 and p2 only decide whether credentials are added; the values themselves come from the
     * officer table. Each is Base64-encoded, with the newline that Base64.DEFAULT adds trimmed
     * away, and then URL-encoded: "user" becomes "dXNlcg==" and then "dXNlcg%3D%3D".
     */
    public static String timeClockUrl(Context context, String p1, String p2) {
        String res = GTConstants.timeClockUrl;
        if (!p1.equals("NA") && !p2.equals("NA")) {
            String[] tmpStr = getUserNamePassWord(context);
            try {
                tmpStr[0] = URLEncoder.encode(Base64.encodeToString(tmpStr[0].getBytes("UTF-8"), Base64.DEFAULT).trim(), "UTF-8");
                tmpStr[1] = URLEncoder.encode(Base64.encodeToString(tmpStr[1].getBytes("UTF-8"), Base64.DEFAULT).trim(), "UTF-8");
            } catch (UnsupportedEncodingException t) {
                return res;
            }
            res += "/EmployeeFront/home?user=" + tmpStr[0].trim() + "&pass=" + tmpStr[1].trim();
        }
        return res;
    }

    public static void OKOnly(Context context, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Dots are removed and the digits read as a number: "1.0.3" gives 103. Non-numeric text throws
     * NumberFormatException.
     */
    public static long getVersionInt(String ver) {
        long res = 0;
        ver = ver.replace(".", "");
        res = Integer.valueOf(ver);
        return res;
    }

    /**
     * Repeats `number` times: a vibration that waits 1000 ms and then runs for 500 ms, and two
     * acknowledgement tones 500 ms apart, with another 500 ms pause when number is above 1. It
     * sleeps on the calling thread, and the generator is released on every path.
     */
    public static void beep_buzz(Context context, boolean tone1, boolean vibrate1, int number ) {
        ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 500);
        try {
            long[] pattern = {1000, 500};
            for (int i = 0; i < number; i++) {
                if (vibrate1) {
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (v != null) {
                        v.vibrate(pattern, -1);
                    }
                }
                if (tone1) {
                    toneG.startTone(ToneGenerator.TONE_PROP_ACK);
                    Sleep(500);
                    toneG.startTone(ToneGenerator.TONE_PROP_ACK);
                }
                if (number > 1) {
                    Sleep(500);
                }
            }
            toneG.release();
        } catch (Exception e) {
            toneG.release();
        }
    }

    private static void setNearestCheckPoint(Double distance, String name) {
        // Stores the distance with two decimals, so getNearestCheckPoint returns text such as
        // "Gate:12.35".
        chkPntDistance = String.format("%.2f", distance);
        chkPntName = name;
    }

    public static String getNearestCheckPoint() {
        return chkPntName + ":" + chkPntDistance;
    }

    public static boolean isNotNullorWhiteSpaceOnly(String data) {
        if ((data != null) && (!data.isEmpty()) && (!data.trim().isEmpty())) {
            return true;
        }
        return false;
    }

    /**
     * The settings and registration flags and their resetters are used at the end of
     * sendDataToServer to save settings once and restart the service.
     */
    private static boolean getparamChange() {
        return updateDataBase;
    }

    private static void resetparamChange() {
        updateDataBase = false;
    }

    private static boolean getregChange() {
        return updateRegistration;
    }

    private static void resetregChange() {
        updateRegistration = false;
    }
    //end general utilities


    //image processing

    public static ArrayList<String> getimageFileArray() {
        // Returns the live list, not a copy, so changes by the caller affect what
        // write_data_to_ftpdatabase stores.
        return imageFileList;
    }

    //get imei from image name

    public static String getimageIMEIString(String val) {
        // Text before the first '_': "123_abc.jpg" gives "123"; a name without '_' is returned
        // whole.
        if (val.contains("_")) {
            String[] temp = val.split("_");
            return temp[0];
        }
        return val;
    }
    //end image processing


    //ftp and transmission processing


    public static String getgsString() {
        return gsString;
    }

    public static String getServerResponse() {
        return serverResponse;
    }

    public static boolean isTransmitBusy() {
        return TransmitBusy;
    }

    public static boolean getUploadAvailable() {
        return ftpUploadAvailable;
    }

    public static void setUploadAvailable() {
        ftpUploadAvailable = true;
    }

    public static void resetUploadAvailable() {
        ftpUploadAvailable = false;
    }

    public static boolean getpostorderAvailable() {
        return postorderAvailable;
    }

    private static void setpostorderAvailable() {
        postorderAvailable = true;
    }

    public static void resetpostorderAvailable() {
        postorderAvailable = false;
    }

    public static String getlastDocument() {
        return lastDocument;
    }

    public static boolean getgeneraltimerFlag() {
        return generalTimerFlag;
    }

    private static void resetmessageString() {
        message = "";
    }

    private static String getmessageString() {
        return message;
    }

    //end ftp and transmission processing

    //registration processing
    public static boolean getRegistrationValue(String value) {
        // "yes" and "true", in any case, count as registered; everything else does not.
        boolean result = false;
        if (value.equalsIgnoreCase("yes")) {
            result = true;
        }
        if (value.equalsIgnoreCase("true")) {
            result = true;
        }
        return result;
    }

    public static void setRegistration(boolean mystate) {
        // A device still on the default license is always stored as unregistered.
        if (!GTConstants.LICENSE_ID.equals(GTConstants.DEFAULT_LICENSE)) {
            GTConstants.REGISTRATION = mystate;
        } else {
            GTConstants.REGISTRATION = false;
        }

    }

    public static boolean deviceRegistered() {
        return GTConstants.REGISTRATION;
    }

    //end registration processing


    //start session processing
    public static String getSessionStart() {
        // An unset start reports the current local time, which is not saved.
        if (sessionStart.equals("")) {
            return getLocalDateTime();
        }
        return sessionStart;
    }

    public static void setSessionStart(String param) {
        sessionStart = param;
    }

    public static void setcurrentState(String param) {
        // isOnShift mirrors a case-insensitive match, but currentState keeps the exact text, and
        // the other checks in this class compare it case-sensitively.
        if (param.equalsIgnoreCase(GTConstants.onShift)) {
            GTConstants.isOnShift = true;
        } else {
            GTConstants.isOnShift = false;
        }
        currentState = param;
    }

    public static String getcurrentState() {
        return currentState;
    }

    public static String getcurrentstateVerbose() {
        String result = "";
        // Any state other than the four known ones gives "".
        if (currentState.equals(GTConstants.offShift)) {
            result = "Off Shift";
        }
        if (currentState.equals(GTConstants.onShift)) {
            result = "On Shift";
        }
        if (currentState.equals(GTConstants.onLunch)) {
            result = "On Lunch";
        }
        if (currentState.equals(GTConstants.onBreak)) {
            result = "On Break";
        }
        return result;
    }

    //related to activity detection
    public static void setFootSteps(boolean doReset) {
        if (doReset) {
            numFootSteps = 0;
        } else {
            numFootSteps++;
        }
    }

    public static long getFootSteps() {
        return numFootSteps;
    }

    public static String getlunchStart() {
        return lunchStart;
    }

    /**
     * Synchronized because it formats with the shared sdf; false clears the value to "".
     * setbreakStart works the same way.
     */
    public static synchronized void setlunchStart(boolean start) {
        if (start) {
            lunchStart = sdf.format(new Date());
        } else {
            lunchStart = "";
        }
    }

    public static String getbreakStart() {
        return breakStart;
    }

    public static synchronized void setbreakStart(boolean start) {
        if (start) {
            breakStart = sdf.format(new Date());
        } else {
            breakStart = "";
        }
    }

    //end session processing

    //methods preventing duplicate transmission
    public static boolean isConnecting() {
        // True after any non-empty server reply and false again after a failed or empty one.
        return isConnectingToServer;
    }

    public static void resetisConnecting() {
        isConnectingToServer = false;
    }

    //general utility methods
    public static String isvalidGps() {
        // "yes" only for status "A" in any case; every other status gives "no".
        if (GTConstants.locationInfoDTO.getGpsStatus().equalsIgnoreCase("A")) {
            return "yes";
        } else {
            return "no";
        }
    }

    public static boolean isTablet(Context context) {
        // True for the large and xlarge screen size classes.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void Sleep(long time) {
        try {
            // An interruption is swallowed and the thread's interrupt status stays cleared.
            Thread.sleep(time);
        } catch (InterruptedException e) {
        }
    }

    public static int getNumCharInString(String source, char toFind) {
        int result = 0;
        // Counts exact matches: "a,b,c" with ',' gives 2.
        for (int i = 0; i < source.length(); i++) {
            if (source.charAt(i) == toFind) {
                result++;
            }//if
        }//for
        return result;
    }

    //History.txt
    public static void createHistoryFile(Context context) {
        try {
            // Copies the current DAR file into the document folder as History.txt, overwriting any
            // earlier copy.
            copyFile(context, GTConstants.dardestinationFolder, GTConstants.darfileName, GTConstants.documentfileFolder, "History.txt");
        } catch (Exception e) {
        }
    }
    //end History.txt functions

    //start NFC functions
    public static String dumpTagData(Parcelable p) {
        StringBuilder sb = new StringBuilder();
        // The Parcelable must be an NFC Tag; the id bytes come out as upper-case hex in the order
        // that getHex produces.
        Tag tag = (Tag) p;
        byte[] id = tag.getId();
        sb.append(getHex(id));
        return sb.toString().toUpperCase();
    }

    /**
     * Bytes are taken from last to first, and within each byte the two hex digits are swapped:
     * {0x12, 0xAB} gives "BA" and then "21", so "BA21"; 0x05 gives "50".
     */
    private static String getHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        StringBuilder sb1 = new StringBuilder();
        for (int i = bytes.length - 1; i >= 0; --i) {
            sb1.setLength(0);
            int b = bytes[i] & 0xff;
            if (b < 0x10)
                sb1.append('0');
            sb1.append(Integer.toHexString(b));
            sb.append(sb1.charAt(1));
            sb.append(sb1.charAt(0));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Builds an NDEF well-known text record. The first payload byte has bit 7 set for UTF-16 and
     * the language code length in its low bits, followed by the ASCII language code and the
     * encoded text. Locale "en" with UTF-8 and "hi" gives the payload 2, 'e', 'n', 'h', 'i'. The
     * record id is empty.
     */
    public static NdefRecord newTextRecord(String data, Locale locale, boolean encodeInUtf8) {
        byte[] langBytes = locale.getLanguage().getBytes(Charset.forName("US-ASCII"));
        Charset utfEncoding = encodeInUtf8 ? Charset.forName("UTF-8") : Charset.forName("UTF-16");
        byte[] textBytes = data.getBytes(utfEncoding);
        int utfBit = encodeInUtf8 ? 0 : (1 << 7);
        char status = (char) (utfBit + langBytes.length);
        byte[] total = new byte[1 + langBytes.length + textBytes.length];
        total[0] = (byte) status;
        System.arraycopy(langBytes, 0, total, 1, langBytes.length);
        System.arraycopy(textBytes, 0, total, 1 + langBytes.length, textBytes.length);
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], total);
    }


    //end NFC Utility functions

    public static void fixPartialDar(Context context) {
        // Finishes every .dar file left in the DAR folder and moves it to the send folder: a "$GM"
        // header line is appended, the method waits, and the file is renamed to "<license
        // tail>_<UTC date>_<UTC time>.dar" using header fields 10 and 2. A failed rename leaves
        // the file where it was.
        File myPath = null;
        File myFile = null;
        myPath = new File(GTConstants.dardestinationFolder);
        if (myPath.exists()) {
            if (myPath.list().length > 0) {
                //we have partial dar files to process
                String filelist[] = myPath.list();
                for (int i = 0; i < filelist.length; i++) {
                    if (filelist[i].endsWith(".dar")) {
                        //create $GM to indicate start of transmission
                        String msg = Utility.getHeaderMessage("$GM", "19");
                        Utility.write_to_file(GTConstants.dardestinationFolder + filelist[i], msg + "\r\n", true);
                        //allow 5 seconds for queuing and processing to complete
                        Utility.initializeGeneralTimer(5000);
                        // The do-while always sleeps at least one second per file, then keeps
                        // waiting while the write is unfinished and the 5-second timer has not
                        // fired.
                        do {
                            Utility.Sleep(1000);
                        } while (!Utility.fileAccessComplete() && !Utility.getgeneraltimerFlag());
                        myFile = new File(GTConstants.dardestinationFolder, filelist[i]);
                        String[] temp = msg.split(",");
                        String imei = GTConstants.LICENSE_ID.substring(7);
                        String newName = imei + "_" + temp[10] + "_" + temp[2] + ".dar";
                        myFile.renameTo(new File(GTConstants.sendfileFolder, newName));
                    }//if
                }//for
            }//if
        }//if myPath.exists()
    }//fixPartialDar


    /**
     * Splits the first value of the parameter on ':' and adds "Cancel": "A:B" gives
     * ["A","B","Cancel"]. A single option, no record or an error gives [""].
     */
    public static String[] getSubSelection(Context context, String param) {
        String[] result = new String[]{""};
        try {
            GTParams gtparam = new GTParams(context);
            gtparam.open();
            Cursor rs = gtparam.getRecordByParameter(param);
            if (rs != null) {
                if (rs.moveToFirst()) {
                    String[] tmpStr = rs.getString(2).split(":");
                    if (tmpStr.length > 1) {
                        result = new String[tmpStr.length + 1];
                        for (int i = 0; i < tmpStr.length + 1; i++) {
                            if (i < tmpStr.length) {
                                result[i] = tmpStr[i];
                            } else {
                                result[i] = "Cancel";
                            }
                        }//for
                        gtparam.close();
                        rs.close();
                        return result;
                    }
                }
            }
            gtparam.close();
            rs.close();
        } catch (Exception t) {
        }
        return result;
    }

    /**
     * Every "unassignedTag" value in row order, or [""] when there are none or on error.
     */
    public static String[] getUnassignedTagInfo(Context context) {
        String[] result = new String[]{""};
        try {
            GTParams gtparam = new GTParams(context);
            gtparam.open();
            Cursor rs = gtparam.getRecordByParameter("unassignedTag");
            if (rs != null) {
                if (rs.moveToFirst()) {
                    result = new String[rs.getCount()];
                    for (int i = 0; i < rs.getCount(); i++) {
                        result[i] = rs.getString(2);
                        rs.moveToNext();
                    }//for


                    gtparam.close();
                    rs.close();
                    return result;
                }
            }
            gtparam.close();
            rs.close();
        } catch (Exception t) {
        }
        return result;
    }

    /**
     * Only all-digit text after trimming is parsed: " 12 " gives 12. "-5", "1.5", empty text,
     * null, or a number too large for a long all give def.
     */
    public static long getLongFromString(String str, long def) {
        String res = "";
        long buff = def;

        try {
            res = str.trim();
            if (res != null && res.length() >= 1) {
                if (res.matches("[0-9]+")) {
                    buff = Long.parseLong(res);
                }
            } else {
                res = String.valueOf(buff);
            }
        } catch (Exception t) {
        }
        return buff;
    }

    public static String parseMobiDriversLicense(Context context, String data)
    {
        String result="";


        return result;
    }


}
