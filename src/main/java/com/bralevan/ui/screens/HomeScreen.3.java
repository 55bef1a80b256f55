package com.bralevan.ui.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.bralevan.R;
import com.bralevan.bgservices.MainService;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class HomeScreen extends Activity {
    /**
     * Must be set before the status timer's first tick, because each tick builds its Handler from
     * this context's main looper.
     */
    public Context ctx;

    /**
     * Static so the one timer outlives a recreated activity; initializeStatusTimer cancels any
     * previous one, so only one status loop ever posts to the UI.
     */
    static Timer statusDisplayTimer;
    /**
     * Starts at -1, so the first *ALERT* is measured against -1 and is normally far past the
     * suppression window.
     */
    static long alertSystemTime = -1;
    /**
     * Counts scheduled messages shown; once it reaches 5 no more are shown until an 88 event
     * resets it to 0.
     */
    static int dialogCounter;
    static short taa;
    ImageView serverImage, gpsImage;
    private NfcAdapter nfcAdapter;
    PendingIntent pendingIntent;
    static boolean gpsReminder = true;
    static volatile  boolean showWait = false;
    static boolean loadingState = false;
    static int touritemNumber = -1;
    static String tourTime = "";
    static Long tourEnd = 0L;
    static String lunchTime = "00:00:00:00";
    static String breakTime = "00:00:00:00";
    static int lunchoutLocation = -1, breakoutLocation = -1;
    int timeCounter = 0;
    boolean chekUpdate = true;
    String signaturefileName = "";
    Upload_FTP fileUpload = null;
    boolean onLineClockIn = false, onLineClockOut = false;
    static String CRLF = "\r\n";
    static String selectedCode;
    /**
     * Cancels and drops any running status timer before creating a new one, so repeated calls
     * never stack loops.
     */
    private void initializeStatusTimer(){
        if (statusDisplayTimer != null) {
            statusDisplayTimer.cancel();
            statusDisplayTimer.purge();
            statusDisplayTimer = null;
        }
        statusDisplayTimer = new Timer();
        TimerTask updateStatus = new TimerTask(){

            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so all view and dialog work is posted
                // to the main looper.
                Handler handler = new Handler(ctx.getMainLooper());
                handler.post(new Runnable() {
                    public void run(){
                        //Cycle the status counter
                        if (timeCounter>15){
                            timeCounter= 0;
                        } else {
                            timeCounter++;
                        }
                        if (timeCounter == 1 && gpsReminder){
                            checkLocationServices();
                        }
                        if (Utility.getcurrentState().equals(GTConstants.onShift)) {
                            //Display checkPoint message if any
                            if (GTConstants.checkPointText.length() > 0) {
                                setwarningText(GTConstants.checkPointText);
                            }
                            //Scheduled Message handler
                            if (!GTConstants.scheduledMessage.equals("")) {
                                // End Shift sets dialogCounter to 5 and clears the message, so the
                                // display block below shows nothing this tick.
                                if (GTConstants.scheduledMessage.contains("*End Shift*")) {
                                    endshiftCode(false);
                                    dialogCounter = 5;
                                    GTConstants.scheduledMessage = "";
                                }else if (GTConstants.scheduledMessage.contains("*ALERT*")) {
                                    long lastPing = Utility.getSystemTime(true);
                                    // Alerts within signal88Time of the last 88 event are dropped
                                    // outright.
                                    if ((lastPing - alertSystemTime) <= GTConstants.signal88Time) {
                                        //Ignore the alert if one was sent within the signal88Time interval
                                        GTConstants.scheduledMessage = "";
                                    } else {
                                        // Between signal88Time and signal88Time plus the offset,
                                        // the message is kept and falls through to the display
                                        // block as a plain alert.
                                        if (lastPing - alertSystemTime > (GTConstants.signal88Time + GTConstants.signall88Offset)) {
                                            send_event("88", false);
                                            alertSystemTime = Utility.getSystemTime(true);
                                            // Sending an 88 is the only place dialogCounter
                                            // returns to 0, re-enabling message display.
                                            dialogCounter = 0;
                                            GTConstants.scheduledMessage = ""; //clear out this message
                                            // Dials only when the number has more than 9
                                            // characters.
                                            if (GTConstants.dialOutNumber.length()>9) {
                                                Utility.makeCall(HomeScreen.this, GTConstants.dialOutNumber);
                                            }
                                        }
                                    }
                                }
                                if (dialogCounter<5 && GTConstants.scheduledMessage.length()>0) {
                                    Utility.beep_buzz(ctx,true, true, 2);
                                    showAlert("Message", GTConstants.scheduledMessage,true,"scheduledMessage");
                                    // An alert sets dialogCounter to 5, so after it no later
                                    // messages are shown until the next 88 event.
                                    boolean isAlert = GTConstants.scheduledMessage.contains("*ALERT*");
                                    GTConstants.scheduledMessage = "";
                                    if (!isAlert){
                                        dialogCounter++;

                                    } else {
                                        dialogCounter = 5;  //If we just displayed (an) alert message(s), stop displaying messages
                                    }
                                }
                            }
                        }//if statement for shift
                        if (!GTConstants.phpMessageString.equals("")) {
                            if (GTConstants.phpMessageString.contains(";")) {
                                String[] messageArray = GTConstants.phpMessageString.split(";");
                                //Handle messages
                                if (messageArray[0].equals("GetInventory")) {
                                    if (messageArray.length > 1){
                                        String[] items = (messageArray[1].split(","));
                                        String msg = "";
                                        // Needs at least two comma-separated fields after the
                                        // semicolon; a second field containing "In" offers Check
                                        // Out, anything else Check In.
                                        if (items[1].contains("In")){
                                            msg = "Do you want to Check Out " + CRLF + items[0] +"?";
                                        } else {
                                            msg = "Do you want to Check In " + CRLF + items[0] + "?";
                                        }
                                        // display an alert with the Inventory Message
                                        showAlert("Message", msg ,false, "phpMessage");
                                    }
                                }
                            }//Contains ;
                            //clear out the message string
                            GTConstants.phpMessageString = "";
                        }//!phpMessage.equals
                        if (timeCounter == 12) {
                            if (GTConstants.isAllowPhpUpdates && Utility.getcurrentState().equals(GTConstants.onShift)) {
                                Utility.phpAddToStatus(HomeScreen.this);
                            }
                        }
                        if (GTConstants.incomingMessage.length()>0 ){
                            showAlert("Message", GTConstants.incomingMessage, true,"");
                            // Each incoming message is shown, appended to Messages.txt, then
                            // cleared so it is handled once.
                            Utility.write_to_file (GTConstants.documentfileFolder + "Messages.txt", GTConstants.incomingMessage +  "\r\n", true);
                            GTConstants.incomingMessage = "";
                        }
                        if (GTConstants.refreshSpinner ){
                            initializeSpinnerControl();
                            GTConstants.refreshSpinner= false;
                        }
                        //Change GPS image based on location data strength
                        if (GTConstants.locationInfoDTO.getGpsFix()) {
                            gpsImage.setImageResource(R.drawable.gps_fix);
                            gpsImage.setVisibility(View.VISIBLE);
                        } else if (GTConstants.locationInfoDTO.getWifiFix()){
                            gpsImage.setImageResource(R.drawable.wifi_loc);
                            gpsImage.setVisibility(View.VISIBLE);
                        } else {
                            gpsImage.setImageResource(R.drawable.gps_lost);
                            gpsImage.setVisibility(View.VISIBLE);
                        }
                        //Change server connection image based on connection state
                        if (Utility.isConnecting()) {
                            serverImage.setImageResource(R.drawable.server_conn);
                            serverImage.setVisibility(View.VISIBLE);
                        } else {
                            serverImage.setImageResource(R.drawable.server_nocon);
                            serverImage.setVisibility(View.VISIBLE);
                        }
                        //Warn user if offline
                        if (!Utility.isOnline(HomeScreen.this)) {
                            setwarningText("No internet connection");
                        } else {
                            setwarningText("");
                        }
                        if ((GTConstants.isOnSleep && GTConstants.isAutoEndShift) || GTConstants.immediateEndShift) {
                            //End shift automatically
                            endshiftCode(false);
                        }
                        // run temp FTP uploader if not already running
                        if (fileUpload == null ||
                                !fileUpload.getStatus().equals(AsyncTask.Status.RUNNING)) {
                            // Starts a new upload only when none is running, so at most one
                            // Upload_FTP is active.
                            syncftpUpload(false);
                        }
                    }//run
                }); //handler
            } //Time Task
        } ;
        try {
            // First tick after 1 s, then every 2 s; any scheduling exception is ignored and the
            // status loop does not run.
            statusDisplayTimer.schedule(updateStatus, 1000, 2000);
        } catch (Exception ignored){ }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stays true unless reloadParameters throws.
        loadingState = true;
        try {
            // Routes NFC tag intents to this activity while it is in the foreground; null filters
            // accept every tag.
            if (nfcAdapter != null)
                nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        } catch (Exception ignored){ }
        // Runs once after a restore: the dialog closes itself after 5 s, and the early return
        // skips tag, photo and time-and-attendance handling on this resume.
        if (showWait){
            final AlertDialog waitdialog = new AlertDialog.Builder(this).create();
            waitdialog.setTitle("Please wait");
            waitdialog.setMessage("Restoring session...");
            waitdialog.setCancelable(false);
            waitdialog.show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (waitdialog.isShowing()) {
                        waitdialog.dismiss();
                    }
                }
            }, 5000);
            showWait = false;
            //Start the background service now
            initService();
            initializeStatusTimer();
            reloadParameters();
            setuserBanner();
            return;
        }
        try {
            reloadParameters();
        } catch (Exception e) {
            loadingState = false;
        }
        // Each flag is cleared after use so a clock action runs once; the return skips the rest of
        // the resume.
        if (GTConstants.isOnlineTimeandAttendance && (onLineClockIn || onLineClockOut)) {
            if (onLineClockIn) {
                startShiftCode();
                onLineClockIn = false;
            }
            if (onLineClockOut) {
                endshiftCode(false);
                onLineClockOut = false;
            }
            return;
        }
        //Process any tags
        if (getlasttagScanned()!=null){
            if (getlasttagScanned().contains("AD000")){
                // An exact 16-character tag starting with AD00000 registers directly; any other
                // tag containing AD000 opens the registration dialog.
                if (getlasttagScanned().length() == 16 && (getlasttagScanned().subSequence(0,7)).equals("AD00000") ){
                    registerApp(GTConstants.LICENSE_ID, getlasttagScanned());
                } else {
                    showRegistrationDialog(getlasttagScanned());
                }
                return;
            }
        }
        // process any images that may have been added
        try {
            // LICENSE_ID must have more than 7 characters; an exception here is swallowed before
            // sendSelectedPhoto is cleared, so the photo is retried on the next resume.
            if (GTConstants.sendSelectedPhoto.length()>1) {
                File imagefile = new File(GTConstants.sendSelectedPhoto);
                //copy to the send folder
                String sourceFolder = imagefile.getAbsolutePath();
                // Keeps the parent directory with a trailing slash, since copyFile takes folder
                // and name separately.
                sourceFolder = sourceFolder.substring(0, sourceFolder.lastIndexOf(File.separator)) + "/";
                Utility.copyFile(this, sourceFolder, imagefile.getName(), GTConstants.sendfileFolder, imagefile.getName());
                //rename
                String fName = GTConstants.LICENSE_ID.substring(7) +
                        "_" + Utility.getUTCDate() + "_" + Utility.getUTCTime() + ".jpg";
                File from = new File(GTConstants.sendfileFolder, imagefile.getName());
                File to = new File(GTConstants.sendfileFolder, fName);
                from.renameTo(to);
                GTConstants.sendSelectedPhoto = "";
                if (GTConstants.isSuppressPhotoReports) {
                    //store reference to photo in the DAR
                    Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName ,
                            "Photo;" + fName + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true );
                    if (GTConstants.srpfileName.length()>1){
                        Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName ,
                                "Photo;" + fName + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true );
                    }
                } else {
                    //ASk for description
                    String c = "photo:" + fName;
                    showAlert("Photo", "Add Description" ,false,  c);
                }
            }//End of photo statements
        } catch (Exception ignored){ }
        try {
            setuserBanner();
        } catch (Exception ignored) { }
        // taa: 1 resets, 2 writes the end-shift totals and asks for a signature (state 5), 3
        // writes the final record, moves the file and ends the shift.
        switch (taa) {
            case 1:
                taa = 0;
                break;
            case 2:
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.tarfileName, "End shift;" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true);
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.tarfileName, "Total Time;"+ Utility.getTimeDiff(Utility.getSessionStart(), Utility.getLocalDateTime()) +
                        "\r\nTime on Lunch;" + lunchTime + "\r\nTime on Break;" + breakTime + "\r\n", true);
                Utility.initializeGeneralTimer(2000L);
                // Blocks the UI thread, polling every 100 ms until file access completes or the
                // 2000 ms general timer flag is set.
                do {
                    Utility.Sleep(100);
                } while (!Utility.fileAccessComplete() && !Utility.getgeneraltimerFlag());
                // Lunch and break totals reset only after they are written to the time file.
                lunchTime = "00:00:00:00";
                breakTime = "00:00:00:00";
                taa = 5;
                show_taaSignature_dialog();
                break;
            case 3:
                String timeRecord;
                if (GTConstants.isSignature) {
                    // The signature file name comes from shared preferences; the field is cleared
                    // along with the signature flag.
                    timeRecord = Utility.getHeaderMessage("$GM", "25") + HomeScreen.CRLF + "***SIGNATURE***" + HomeScreen.CRLF + Utility.getsharedPreference(this, "signaturefileName");
                    GTConstants.isSignature = false;
                    signaturefileName = "";
                } else {
                    timeRecord = Utility.getHeaderMessage("$GM", "25");
                }
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.tarfileName, timeRecord + "\r\n", true);
                Utility.initializeGeneralTimer(2000L);
                do {
                    Utility.Sleep(100);
                } while (!Utility.fileAccessComplete() && !Utility.getgeneraltimerFlag());
                //rename and move tar
                File from = new File(GTConstants.dardestinationFolder, GTConstants.tarfileName);
                // Needs at least 11 comma-separated fields; fields 10 and 2 of the header name the
                // moved file.
                String[] data = timeRecord.split(",");
                String fName = GTConstants.LICENSE_ID.substring(7) +
                        "_" + data[10] +
                        "_" + data[2] +
                        "_tar.tar";
                File to = new File(GTConstants.sendfileFolder, fName);
                from.renameTo(to);
                // End shift runs only after the time file has been written and moved.
                endshiftCode(false);
                taa = 0;
                break;
        }
        // Scan results are processed once on return from the scan screen; the flag is then
        // cleared.
        if (GTConstants.exitingScanScreen){
            processTagScan();
            GTConstants.exitingScanScreen = false;
        }
        //Check for licensed device
        if (Utility.deviceRegistered()) {
            if ((fileUpload == null || !fileUpload.getStatus().equals(AsyncTask.Status.RUNNING))) {
                //Upload Pending files if not already running
                syncftpUpload(true);
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Saving on every pause keeps parameters current if the process is killed afterwards.
        saveParameters();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", "Restoring GuardTrax");
        outState.putString("darfileName", GTConstants.darfileName);
        outState.putString("tarfileName", GTConstants.tarfileName);
        outState.putString("trpfilename", GTConstants.trpfilename);
        outState.putString("srpfileName", GTConstants.srpfileName);
        outState.putString("accountName", GTConstants.accountName);
        outState.putString("currentState", Utility.getcurrentState());
        outState.putString("getsessionStart", Utility.getSessionStart());
        outState.putString("selectedCode", selectedCode);
        outState.putString("lunchTime", lunchTime);
        outState.putString("breakTime", breakTime);
        outState.putString("signaturefileName", signaturefileName);
        outState.putString("tourName", GTConstants.tourName);
        outState.putString("tourTime", tourTime);
        outState.putString("darTemplate", GTConstants.darTemplate);
        outState.putString("tcpAddress", GTConstants.tcpAddress);
        outState.putString("reportName", GTConstants.report_name);
        outState.putString("officerID", GTConstants.officerID);
        outState.putString("version", GTConstants.version);
        outState.putString("panicNumber",GTConstants.PANIC_NUMBER);
        outState.putString("locateLicenses",GTConstants.locateLicenses);
        outState.putLong("tourEnd", tourEnd);
        outState.putInt("lunchoutLocation", lunchoutLocation);
        outState.putInt("breakoutLocation", breakoutLocation);
        outState.putInt("touritemNumber", touritemNumber);
        outState.putInt("gpsAccuracy", GTConstants.gpsAccuracy);
        outState.putInt("tcpPort", GTConstants.tcpPort);
        outState.putLong("messageTimer", GTConstants.messageTimer);
        outState.putBoolean("chekUpdate", chekUpdate);
        outState.putBoolean("send_data", GTConstants.sendData);
        outState.putBoolean("isTour", GTConstants.isTour);
        outState.putBoolean("isGeoFence", GTConstants.isGeoFence);
        outState.putBoolean("sendUDP", GTConstants.sendUDP);
        outState.putBoolean("externalScanner", GTConstants.useExternalScannerApp);
        outState.putBoolean("onlineTaa", GTConstants.isOnlineTimeandAttendance);
        outState.putBoolean("loginRequired", GTConstants.isLoginRequired);
        outState.putBoolean("sendOffShiftPing", GTConstants.sendPing);
        outState.putBoolean("offShiftTracking", GTConstants.offShiftTracking);
        outState.putBoolean("isAppSuspended", GTConstants.isAppSuspended);
        outState.putBoolean("startShiftOnOfficerSwap", GTConstants.startShiftOnOfficerSwap);
        outState.putBoolean("allowAssistedGps", GTConstants.allowAssistedGps);
        outState.putBoolean("isTagScanReports", GTConstants.isTagScanReports);
        outState.putBoolean("isUniqueTagScanReports", GTConstants.isUniqueTagScanReports);
        outState.putBoolean("isAllowAddOfficers", GTConstants.isAllowAddOfficers);
        outState.putBoolean("isLocked", GTConstants.isLocked);
        outState.putBoolean("isMapit", GTConstants.isMapit);
        // Fields are comma-joined in a fixed order with no escaping, so a name or address
        // containing a comma adds an extra field; this copy lives in shared preferences, beyond
        // the Bundle.
        Utility.storesharedPreference(this, "serviceString", String.valueOf(GTConstants.sendData) + "," + GTConstants.darfileName + ',' + GTConstants.tarfileName +  ',' + GTConstants.trpfilename + ',' + GTConstants.srpfileName + ","
                + GTConstants.tourName + "," + GTConstants.darTemplate + "," + GTConstants.tcpPort + "," + GTConstants.tcpAddress + "," + GTConstants.useExternalScannerApp + "," + GTConstants.isOnlineTimeandAttendance + ","
                + GTConstants.isLoginRequired + "," + GTConstants.sendPing + "," + GTConstants.isAppSuspended + "," + GTConstants.startShiftOnOfficerSwap + "," + GTConstants.allowAssistedGps + "," + GTConstants.offShiftTracking + "," + GTConstants.isTagScanReports + "," + GTConstants.isUniqueTagScanReports + ","
                + GTConstants.isAllowAddOfficers);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Location updates, the notification and the service are all stopped when the activity is
        // destroyed.
        MainService.pauseLocationListener();
        MainService.setDisplayNotification(false);
        stopService(new Intent(this, MainService.class));
        Utility.cancelNotification(this,0);
        // The timer is static, so it is cancelled here to stop ticks posting work through this
        // destroyed activity's context.
        if (statusDisplayTimer != null) {
            statusDisplayTimer.cancel();
            statusDisplayTimer.purge();
            statusDisplayTimer = null;
        }
        try{
            if (fileUpload !=null){
                // Cancels with interruption; any exception from a finished or absent task is
                // ignored.
                fileUpload.cancel(true);
            }
        } catch (Exception ignored) { }
    }

}//End home screen
