package com.bralevan.util;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.widget.Toast;

import com.bralevan.R;
import com.bralevan.db.GuardTraxDB;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

/**<br>
 * Purpose: This class is used to provide classs for general purpose functions that support the entire application.<br>
 * PHP Components used by guard application:<br>
 *     php_get_mapit.php ----Gets markers to place in MapIt screen<br>
 *     php_put_mapit.php ----Updates login account to place marker on MapIt screen<br>
 */

public class Utility {
    private static ArrayList<String> imageFileList = new ArrayList<String>();
    private static String gsString = "";
    private static String serverResponse = "";
    private static String trafficString = "";
    private static volatile boolean imageAvailable = false;
    private static boolean updateRegistration = false;
    private static volatile boolean ftpUploadAvailable = false;
    private static volatile boolean updateDataBase = false;
    private static volatile boolean TransmitBusy = false;
    private static volatile int numRecords = 0;
    private static volatile String chkPntDistance = "";
    private static volatile String chkPntName = "";
    private static volatile int lastCheckPoint = -1;
    private static long numFootSteps = 0;
    private static volatile boolean generalTimerFlag = false;
    private static volatile boolean fileaccessComplete = true;
    private static List<String> codeList = new ArrayList<String>();
    private static String lastDocument = "";
    private static String message = "";
    private static SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy HH:mm:ss", Locale.US);
    private static volatile String sessionStart = "";
    private static volatile String lunchStart = "";
    private static volatile String breakStart = "";
    private static volatile String currentState = "";
    private static volatile boolean isConnectingToServer = false;
    private static boolean chkboxreturnValue = false;
    private static boolean chkboxClicked = false;
    private static String CRLF = "\r\n";
    private static volatile String phpMessageString = null;
    private static volatile boolean phpUpdateAvailable = false;
    private static volatile boolean postorderAvailable = false;
    private static volatile int cellStrength = 0;
    private static boolean cellConnected = true;

    //*****************************************************************************************************************
    //Manage generic data transfer between PHP scripts and Android App
    public static void setPhpMessageString(String message) {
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

        resetPhpMessageString();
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

        if(outTime == null){
            phpAddToDatabase(context, GTConstants.phpURL + "/php_clockin_clockout.php/?EmployeeID=" +
                    id + "&InDateTime=" + inTime + "," + "ClockInOut","1");
        }else {
            phpAddToDatabase(context, GTConstants.phpURL + "/php_clockin_clockout.php/?EmployeeID=" +
                    id + "&InDateTime=" + inTime + "&OutDateTime=" + outTime + "," + "ClockInOut","1");

        }
        return;
    }
    public static void phpAddToOfficers(Context context, String[] elements){

        phpAddToDatabase(context, GTConstants.phpURL + "/php_put_officer.php/?LicenseNumber=" +
                 GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) + "&FirstName=" +
                 elements[0] + "&MiddleName=" + elements[1] + "&LastName=" + elements[2] + "&UserId="
                 + elements[3] + "&UserName=" + elements[4] + "&PassWord=" + elements[5] + "," +
                 "Add Officer","1");

        return;
    }
    public static void phpAddToStatus(Context context){
        String officername = "";
        String latitude = "";
        String longitude = "";
        String dateTime = "";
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
        phpCommand = phpCommand.replaceAll(" ","%20");
        //Write the data to the database to be sent
        phpAddToDatabase(context, phpCommand,"2");

        return;
    }
    public static void phpPutParameter(Context context, String whichParam, String paramString){

        paramString = paramString.replaceAll("&","%26");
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

        GuardTraxDB guardTraxDB = new GuardTraxDB(context);
        java.util.Date noDate = new java.util.Date();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);
        String strDate = sdf.format(noDate);
        try {
            guardTraxDB.open();
            if(priority.equals("1")) {
                guardTraxDB.insertRecord(message, "1", strDate);
            }
            if(priority.equals("2")) {
                //priority 2 requests are only queued once
                Cursor cursor = guardTraxDB.getRecordByMessage(message);
                if(cursor.getCount() == 0)guardTraxDB.insertRecord(message, "2", strDate);
                cursor.close();
            }
            setNumDBRecords(getNumDBRecords());
            guardTraxDB.close();
            setPhpUpdateAvailable(true);
        } catch (Exception e) {
           ;
        }
    }
    public static void phpLoadData(Context context, String what, String data){

        String[] tokens;

        try {
            switch (what) {
                case "Asset Info": { //Used to report Asset Information
                    tokens = data.split(",");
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
                        GTConstants.phpMessageString = "GetInventory" + ";" + data;
                    }
                    break;
                }
                case("PutInventory"):
                {
                    if(data.contains("fail")){
                        uiToast(context,"Failed Inventory Update", true);
                    }else{
                        uiToast(context,"Inventory Update Success", true);
                    }
                    break;
                }
                case("GetMapIt"):{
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
            if (id == 0) {
                notificationManager.cancelAll();
            } else {
                notificationManager.cancel(id);
            }
        }catch(Exception e){
            ;
        }
    }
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

}
