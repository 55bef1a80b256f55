package com.bralevan.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ToneGenerator;
import android.net.TrafficStats;
import android.net.Uri;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Base64;
import com.bralevan.db.GTParams;
import com.bralevan.db.officerDataBase;
import com.bralevan.ui.screens.ScanBarCodeScreen;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

@SuppressLint({"NewApi", "SimpleDateFormat"})
public class Utility {


    private static volatile boolean updateDataBase;
    private static boolean updateRegistration = false;

    private static ArrayList<String> imageFileList = new ArrayList<String>();
    private static String gsString = "";
    private static String serverResponse = "";
    private static volatile boolean TransmitBusy = false;

    private static volatile String chkPntDistance = "";
    private static volatile String chkPntName = "";
    private static long numFootSteps = 0;
    private volatile static boolean generalTimerFlag = false;

    private static String lastDocument = "";
    private static String message = "";
    private static SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy HH:mm:ss", java.util.Locale.US);
    private static volatile String sessionStart = "";
    private static volatile String lunchStart = "";
    private static volatile String breakStart = "";
    private static volatile String currentState = "";
    private static volatile boolean isConnectingToServer = false;

    public static boolean allowSend(Context context, boolean isScreenshot) {
        try {
            if (GTConstants.APP_TYPE.equals("android") || isScreenshot) {
                if (iswifiConnected(context)) {
                    int ss = getWifiStrength(context);
                    if (ss >= GTConstants.minWifiStrength) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    int t = getCellSignalStrength();
                    if (t >= GTConstants.minGsmStrength) {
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
        Intent main = new Intent("android.intent.action.MAIN", null);
        main.addCategory("android.intent.category.LAUNCHER");

        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> ril = context.getPackageManager().queryIntentActivities(main, 0);
        for (ResolveInfo ri : ril) {
            String app = ri.activityInfo.applicationInfo.loadLabel(pm).toString();
            apps.add(app);
        }
        return apps;
    }


    public static String getUsername(Context context) {
        AccountManager manager = AccountManager.get(context);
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
                deleteDir(dir);
            } //if
        } catch (Exception e) {
        }
    }

    public static void makeCall(Context context, String number) {
        try {
            Intent in = new Intent(Intent.ACTION_CALL);
            in.setData(Uri.parse("tel:" + number));
            context.startActivity(in);
        } catch (SecurityException e) {
            // Should we take any action here ?
        }
    }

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
        long received = TrafficStats.getUidRxBytes(uid);
        long sent = TrafficStats.getUidTxBytes(uid);
        long total = received + sent;
        long ttt = total / (1000 * 1000);
        bandwidth = String.valueOf(ttt);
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
        String mystring = origstr.replace("'", " ");
        return mystring;
    }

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

    public static String timeClockUrl(Context context, String p1, String p2) {
        String res = GTConstants.timeClockUrl;
        if (!p1.equals("NA") && !p2.equals("NA")) {
            String[] tmpStr = getUserNamePassWord(context);
            try {
                tmpStr[0] = String.valueOf(Base64.encodeToString(tmpStr[0].getBytes("UTF-8"), Base64.DEFAULT));
                tmpStr[1] = String.valueOf(Base64.encodeToString(tmpStr[1].getBytes("UTF-8"), Base64.DEFAULT));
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

    public static long getVersionInt(String ver) {
        long res = 0;
        ver = ver.replace(".", "");
        res = Integer.valueOf(ver);
        return res;
    }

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
                    toneG.startTone(25);
                    Sleep(500);
                    toneG.startTone(25);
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

    private static void setNearestCheckPoint(Double d, String s) {
        chkPntDistance = String.format("%.2f", d);
        chkPntName = s;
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
        return imageFileList;
    }

    //get imei from image name

    public static String getimageIMEIString(String val) {
        String result = val;
        if (val.contains("_")) {
            String[] temp = val.split("_");
            return temp[0];
        }
        return result;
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

    private volatile static boolean ftpUploadAvailable = false;

    public static boolean getUploadAvailable() {
        return ftpUploadAvailable;
    }

    public static void setUploadAvailable() {
        ftpUploadAvailable = true;
    }

    public static void resetUploadAvailable() {
        ftpUploadAvailable = false;
    }

    private volatile static boolean postorderAvailable = false;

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
        if (sessionStart.equals("")) {
            return getLocalDateTime();
        }
        return sessionStart;
    }

    public static void setSessionStart(String param) {
        sessionStart = param;
    }

    public static void setcurrentState(String param) {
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

    public static void setlunchStart(boolean start) {
        if (start) {
            lunchStart = sdf.format(new Date());
        } else {
            lunchStart = "";
        }
    }

    public static String getbreakStart() {
        return breakStart;
    }

    public static void setbreakStart(boolean start) {
        if (start) {
            breakStart = sdf.format(new Date());
        } else {
            breakStart = "";
        }
    }

    //end session processing

    //methods preventing duplicate transmission
    public static boolean isConnecting() {
        return isConnectingToServer;
    }

    public static void resetisConnecting() {
        isConnectingToServer = false;
    }

    //general utility methods
    public static String isvalidGps() {
        if (GTConstants.locationInfoDTO.getGpsStatus().equalsIgnoreCase("A")) {
            return "yes";
        } else {
            return "no";
        }
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void Sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
        }
    }

    public static int getNumCharInString(String source, char toFind) {
        int result = 0;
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
            copyFile(context, GTConstants.dardestinationFolder, GTConstants.darfileName, GTConstants.documentfileFolder, "History.txt");
        } catch (Exception e) {
        }
    }
    //end History.txt functions

    //start NFC functions
    public static String dumpTagData(Parcelable p) {
        StringBuilder sb = new StringBuilder();
        Tag tag = (Tag) p;
        byte[] id = tag.getId();
        sb.append(getHex(id));
        return sb.toString().toUpperCase();
    }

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
        NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], total);
        return record;
    }


    //end NFC Utility functions

    public static void fixPartialDar(Context context) {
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
