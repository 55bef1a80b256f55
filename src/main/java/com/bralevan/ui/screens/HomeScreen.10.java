package com.bralevan.ui.screens;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import com.bralevan.db.GTParams;
import com.bralevan.db.GuardTraxDB;
import com.bralevan.db.PreferenceDB;
import com.bralevan.db.officerDataBase;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class HomeScreen extends Activity {

    GTParams gtDB;
    GuardTraxDB myDatabase;
    officerDataBase officerDB;
    public Context ctx;
    PreferenceDB preferenceDB;
    static boolean loadingState;
    static String CRLF = "\r\n";
    public static volatile Uri Uri_image = null;
    public static Uri get_Uri_image() { return Uri_image;}

    public static void setlasttagScanned(String status) {lasttagScanned = status;}
    private String getlasttagScanned() {return lasttagScanned;}
    static int breakoutLocation = -1, lunchoutLocation = -1;
    public static void setExtra(String status) {stringExtra = status;}

    private void loadPreferenceDataBase() {
        preferenceDB.open();
        Cursor c = preferenceDB.getallRecords();
        if ((c != null) && (c.moveToLast())) {
            saveInConstants(c);
            c.close();
            preferenceDB.close();
        }
        // An id that is not exactly 9 characters is treated as unset. Defaults are then stored as
        // a new record, which the moveToLast read above picks up on the next load.
        if(GTConstants.UNIQUE_ID.length() != 9) { //if not set
            GTConstants.UNIQUE_ID = getUniqueId();
            GTConstants.PHONE_TYPE = getPhoneType();
            GTConstants.report_name = "Officer";
            GTConstants.LOCATIONUPDATESINTERVAL = "120000";
            //Default record
            preferenceDB.open();
            preferenceDB.insertRecord(GTConstants.LOCATIONUPDATESINTERVAL,
                    GTConstants.LOCATIONUPDATEDISTANCEINTERVAL,
                    GTConstants.SERVERIP, String.valueOf(GTConstants.SERVERPORT),
                    GTConstants.PANIC_NUMBER, GTConstants.UNIQUE_ID,
                    String.valueOf(GTConstants.ACCELEROMETER_SPEED), GTConstants.LICENSE_ID, GTConstants.PHONE_TYPE,
                    String.valueOf(GTConstants.REGISTRATION));
            preferenceDB.close();
        }
    }

    private String getUniqueId() {
        String uid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if(GTConstants.LICENSE_ID.contains("C0000")) {
            // This path is outside the try, so LICENSE_ID must be at least 16 characters. It
            // returns the 9 characters at positions 7 to 15, which matches the length 9 test used
            // to decide the id is set.
            return GTConstants.LICENSE_ID.substring(7,16);
        }
        try {
            //Mobile phone IMEI
            @SuppressLint("MissingPermission") final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String tmDevice = "";
            if (null != tm) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // From P onward a random UUID is used instead of the device id. Its 36
                    // characters always pass the length test below, so a new id is made on each
                    // call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        tmDevice = UUID.randomUUID().toString();
                    }else {
                        tmDevice = tm.getDeviceId();
                    }
                } else {
                    Toast.makeText(this, "Permissions needed", Toast.LENGTH_LONG).show();
                    // Without the permission this call keeps ANDROID_ID. The result comes back in
                    // onRequestPermissionsResult under code 1001.
                    ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_PHONE_STATE}, 1001);}}
            if(tmDevice != null) {
                // Device ids shorter than 9 characters, or with a run of nine zeros, are rejected
                // and ANDROID_ID is kept.
                if((tmDevice.length() >= 9) && (!tmDevice.contains("000000000"))) {
                    uid = tmDevice;
                }
            }
        } catch(Exception e) {}
        return Utility.getUniqueNumber(uid);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1001: {
                // An empty grantResults, as when the request is interrupted, is reported as not
                // granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permissions granted", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Permissions not granted", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    private void loadNumLogRecords() {
        try {
            myDatabase.open();
            Utility.setNumDBRecords(myDatabase.getnumRecords() );
            // When no logged data remains, the log table is wiped and the stored count reset to 0.
            if(Utility.getNumLoggedData(HomeScreen.this) == 0) {
                myDatabase.open();
                myDatabase.deleteDB();
                myDatabase.close();
                Utility.setNumDBRecords(0);
            }
        } catch (Exception e) {
            Toast.makeText(HomeScreen.this,"Error " + e , Toast.LENGTH_SHORT).show();
        }
    }

    private void loadGTParams() {
        Utility.loadGTParams(this);
        // The break and lunch positions are only refreshed in time and attendance mode. Otherwise
        // they keep their last value, -1 at start.
        if(GTConstants.isTimeandAttendance) {
            lunchoutLocation = Utility.getlunchendPosition();
            breakoutLocation = Utility.getbreakendPosition();
        }
    }

    private void putOfficerNames(List<String> officer, boolean killPrevious)  {
        int lastID = 0, k = 0;
        String[] output = new String[6];//officer + id
        officerDB.open();
        if(killPrevious) { //delete to refresh
            officerDB.deleteDB();
        }else { //get last ID number
            Cursor c = officerDB.getAllRecords();
            if ((c != null) && (c.moveToFirst())){
                for (int i = 0; i < c.getCount(); i++) {
                    try {
                        // Ids that do not parse as integers are skipped while searching for the
                        // highest id.
                        if(Integer.valueOf(c.getString(4)) > lastID) {
                            lastID = Integer.valueOf(c.getString(4));
                        }
                    } catch(Exception e) {}
                    c.moveToNext();
                }
            }
            lastID += 1;
        }
        for(int i = 0; i < officer.size(); i++) {
            // Whitespace runs become single commas, so "Ann Lee Ray" gives numElements 2 and
            // inserts ("Ray", "Ann", "Lee"). A fourth word or more is ignored.
            String clean = officer.get(i).replaceAll("\\s", ",").replaceAll(",+",",");
            int numElements = Utility.getNumCharInString(clean, ',');
            // A single added name gets the next free id: highest existing plus one, or 0 after
            // killPrevious. A list uses each name's index instead.
            if(officer.size() == 1) {
                k = lastID;
            }else {
                k = i;
            }
            String[] name = clean.split(",");
            if(numElements == 0){
                officerDB.insertRecord(" ", officer.get(i).trim(), " ", String.valueOf(k),"UN","PW");
                output[0] = officer.get(i).trim();
                output[1] = "NA";
                output[2] = "NA";
            }else if(numElements == 1) {
                officerDB.insertRecord(name[1], name[0], " ", String.valueOf(k),"UN","PW");
                output[0] = name[0];
                output[1] = "NA";
                output[2] = name[1];
            }else if((numElements == 2) || (numElements > 2)){
                officerDB.insertRecord(name[2], name[0], name[1], String.valueOf(k),"UN","PW");
                output[0] = name[0];
                output[1] = name[1];
                output[2] = name[2];
            }
        }
        officerDB.close();
        // Only the last officer in the list is sent to the server. An empty list leaves the name
        // fields null with id 0.
        output[3] = String.valueOf(k);
        output[4] = "UN";
        output[5] = "PW";

        Utility.phpAddToOfficers(HomeScreen.this, output);
    }
    private List<String> getOfficerNames() {
        List<String> userList = new ArrayList<String>();
        gtDB.open();
        Cursor c = gtDB.getRecordByParameter("user");
        if ((c != null) && (c.moveToFirst())){
            for (int i = 0; i < c.getCount(); i++) {
                // Column 2 of each "user" parameter record holds the name.
                userList.add(Utility.cleanUserNameString(c.getString(2)));
                c.moveToNext();
            }
            c.close();
        }
        gtDB.close();
        return userList;
    }
    private void show_login_dialog() {
        //ask for password of the selected user
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Welcome " + GTConstants.report_name + CRLF + "Please enter your password." );
        final EditText two = new EditText(this);
        two.setHint("Password");
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(two);
        builder.setView(ll);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int whichButton) {
                // On a correct password, clock-in for online time and attendance happens before
                // the shift starts.
                if(two.getText().toString().trim().equals(GTConstants.officerPassword)) {
                    if(GTConstants.isOnlineTimeandAttendance) {
                        ClockInClockOut(true);
                    }
                    startShiftCode();
                }else{
                    // A wrong password drops back to the default officer and saves that name, so a
                    // user must be selected again.
                    GTConstants.report_name = "Officer";
                    GTConstants.officerID = "FFFFFF";
                    GTConstants.officerPassword = "";
                    SharedPreferences prefs = getSharedPreferences("GTPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("userName", GTConstants.report_name);
                    editor.commit();
                    setuserBanner();
                    Utility.OKOnly(HomeScreen.this,"Error","Incorrect Password");
                }
            }
        });
        builder.show();
    }
    private void show_users_dialog(boolean startShift, boolean onlinTaa) {
        final List<String> userList = new ArrayList<String>();
        final List<String> userIds = new ArrayList<String>();
        final List<String> userNames = new ArrayList<String>();
        final List<String> userPasswords = new ArrayList<String>();
        // Refuses to open while loadingState is set, so the officer table is not read mid-load.
        if(loadingState) {
            Utility.OKOnly(this, "Warning", "Busy.  Please try again in a moment");
            return;
        }
        officerDB.open();
        Cursor c = officerDB.getAllRecords();
        if ((c != null) && (c.moveToFirst())){
            for (int i = 0; i < c.getCount(); i++) {
                // These four lists are parallel by cursor position: display name from columns 2, 3
                // and 1, then id, username and password from columns 4 to 6.
                userList.add(Utility.cleanUserNameString(c.getString(2) + " " + c.getString(3)  + " " + c.getString(1)));
                userIds.add(c.getString(4));
                userNames.add(c.getString(5));
                userPasswords.add(c.getString(6));
                c.moveToNext();
            }
        }
        // ADD and CANCEL are appended after the officers, so they have no entries in the id,
        // username and password lists. The check in onClick keeps those lists from being indexed
        // at those positions.
        if(GTConstants.isAllowAddOfficers || (c == null) || (c.getCount()==0)) {
            userList.add("ADD");
            userList.add("CANCEL");
        }
        final CharSequence[] usersC =  userList.toArray(new CharSequence[userList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(GTConstants.report_name.equals("Officer")) {builder.setTitle("You must select a user name");} else {builder.setTitle("User name : " + GTConstants.report_name);}
        //select user
        builder.setItems(usersC, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if((!userList.get(which).equals("ADD")) && (!userList.get(which).equals("CANCEL"))) {
                    GTConstants.officerID = userIds.get(which);
                    GTConstants.officerUsername = userNames.get(which);
                    GTConstants.officerPassword = userPasswords.get(which);
                    GTConstants.report_name = Utility.cleanString(userList.get(which));

                    SharedPreferences prefs = getSharedPreferences("GTPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("userName", GTConstants.report_name);
                    editor.commit();
                    setuserBanner();
                    // Swapping officer mid-shift logs a *NU* event to the DAR file, and to the SRP
                    // file when one is named. The shift restarts only if startShiftOnOfficerSwap
                    // is set.
                    if(Utility.getcurrentState().equals(GTConstants.onShift)) {
                        Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName, "Event; *NU*" + GTConstants.report_name  + ";" + Utility.getLocalTime()  + ";" +  Utility.getLocalDate() + "\r\n", true);
                        if (GTConstants.srpfileName.length() > 1) {
                            Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Event; *NU*" + GTConstants.report_name  + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true );
                        }
                        if(GTConstants.startShiftOnOfficerSwap) {
                            Toast.makeText(HomeScreen.this,"re-starting ", Toast.LENGTH_SHORT).show();
                            endshiftCode(true);
                            startShiftCode();
                        }
                    }
                    // A required login takes precedence over startShift and onlinTaa. Those paths
                    // continue from the login dialog instead.
                    if(Boolean.valueOf(Utility.getParamValue(HomeScreen.this,"loginRequired",true))) {
                        show_login_dialog();
                    }else if(startShift) {
                        startShiftCode();
                    }else if(onlinTaa) {
                        showOnlineTaa(true);
                    }
                }else {
                    if((userList.get(which).equals("ADD"))){
                        show_username_dialog();
                    }else if (userList.get(which).equals("CANCEL")) {
                        //no action
                    }
                }
            }
        });
        // Long-press deletion is only wired up when officers may be added or the table is empty.
        // The row passed is the list position plus one.
        if((GTConstants.isAllowAddOfficers) || (c == null) || (c.getCount()==0)) {
            AlertDialog ad = builder.create();
            ad.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ad.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            delete_user_name(userList.get(position), position+1);
                            ad.cancel();
                            return true;
                        }
                    });
                }
            });
            ad.show();} else {
            builder.show();
        }
        c.close();
        officerDB.close();
    }
    private void show_username_dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Current User: " + GTConstants.report_name);
        builder.setMessage("Enter new user");
        final EditText input = new EditText(this);
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = Utility.cleanString(input.getText().toString().trim());
                // A blank entry sets the default name without saving it or adding an officer.
                if(Utility.isNotNullorWhiteSpaceOnly(name)) {
                    GTConstants.report_name = Utility.cleanString(name);
                    List<String> newName = new ArrayList<String>();
                    newName.add(GTConstants.report_name);
                    // False keeps existing officers and appends this one with the next free id.
                    putOfficerNames(newName,false);
                    SharedPreferences prefs = getSharedPreferences("GTPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("userName", GTConstants.report_name);
                    editor.commit();
                }else {
                    GTConstants.report_name = "Officer";
                }
                setuserBanner();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
    private void delete_user_name(String officer, final int ID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning");
        builder.setMessage("Are you sure you want to delete " + CRLF + officer);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                officerDB.open();
                Cursor c = officerDB.getRecordByRow(ID);
                // The server copy is deleted by the id in column 4 before the local row is
                // removed.
                if ((c != null) && (c.moveToFirst())){ //delete from server
                    if(c.getString(4) != null) {
                        Utility.phpDeleteOfficer(HomeScreen.this, c.getString(4));
                    }
                }
                officerDB.deleteRecord_id(ID);
                Utility.Sleep(100);
                officerDB.close();
                // If the deleted officer is the current one, the name falls back to the default
                // and is saved.
                if(officer.equals(GTConstants.report_name)) {
                    GTConstants.report_name = "Officer";
                    SharedPreferences prefs = getSharedPreferences("GTPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("userName", GTConstants.report_name);
                    editor.commit();
                    setuserBanner();
                }
                // Both OK and Cancel reopen the user list.
                show_users_dialog(false, false);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                show_users_dialog(false, false);
                //return to users dialog.
            }
        });
        builder.show();
    }
    String show_alert_title = "";
    String show_alert_message = "";

    private void show_license_dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Traffic Violation Database");
        builder.setMessage("Enter Plate #");
        final EditText input = new EditText(this);
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Columns used: 1 state, 5 violation count, 4 last violation. With no row the
                // message reports no violations.
                Cursor cursor = Utility.getTrafficViolations(HomeScreen.this, input.getText().toString().trim());
                show_alert_title = "License Plate: " + input.getText().toString().trim().toUpperCase();
                if ((cursor != null) && (cursor.moveToFirst())) {
                    show_alert_message = "State: " + cursor.getString(1) + CRLF;
                    show_alert_message += "Number of Violations: " + cursor.getString(5) + CRLF;
                    show_alert_message += "Last Violation: " + cursor.getString(4) + CRLF;
                    show_alert_message += "Days since last violation: " + Utility.getdayssincelastViolation((HomeScreen.this), input.getText().toString().trim());
                    cursor.close();
                } else { show_alert_message = "No Recorded Violations";}
                showAlert(show_alert_title, show_alert_message, true, "");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //return to main
            }
        });
        builder.show();
    }
    private boolean isTourTagScanned() {
        try {
            String text = Utility.read_from_file(ctx,GTConstants.dardestinationFolder + "toursScanned.txt",false);
            String[] array = text.split(",");
            // Checks only the scanned flag of each triple. A missing or unreadable file counts as
            // nothing scanned.
            for(int i = 0; i < array.length; i+=3) {
                if(Boolean.valueOf(array[i])) {
                    return true;
                }
            }
        } catch(Exception e){}
        return false;
    }
    /**
     * Keeps toursScanned.txt as comma-separated triples per tag: scanned flag, known flag, order
     * index. With setBlank it rewrites or deletes the file and returns null. With useOrder it
     * marks one tag and returns null. Otherwise it returns one flag per tag, or an empty list if
     * no section flag is set. Any exception returns null.
     */
    private List<Boolean> refreshtourtagList(int numTags, boolean setBlank, boolean isFirstSection, boolean isSecondSection, boolean useOrder) {
        List<Boolean> toursScanned = new ArrayList<Boolean>();
        List<Boolean> known = new ArrayList<Boolean>();
        List<Integer> order = new ArrayList<Integer>();
        int count = 0;
        String tOut = "";
        try {
            if (setBlank) {
                if(numTags == 0 ){
                    Utility.delete_file(ctx,GTConstants.dardestinationFolder,"toursScanned.txt");
                }else {
                    for (int i = 0; i < numTags; i++) {
                        order.add(i, i);
                    }
                    if (isRandomTour()) {
                        Collections.shuffle(order);
                    }
                    for (int i = 0; i < numTags; i++) {
                        // With numTags 3 and no shuffle this gives
                        // "false,true,0,false,true,1,false,true,2", once the trailing comma is cut
                        // below.
                        tOut = tOut + "false," + "true," + order.get(i) + ",";
                    }
                    tOut = tOut.substring(0, tOut.length() - 1);
                    Utility.write_to_file(GTConstants.dardestinationFolder + "toursScanned.txt", tOut, false);
                }
                return null;
            } else {
                if (isFirstSection) {
                    String text = Utility.read_from_file(ctx, GTConstants.dardestinationFolder + "toursScanned.txt", false);
                    String[] array = text.split(",");
                    // Reads every third field from 0, the scanned flags. It stops at the first
                    // missing entry, so the list can be shorter than numTags.
                    for (int i = 0; i < numTags * 3; i += 3) {
                        try {
                            toursScanned.add(Boolean.valueOf(array[i]));
                        } catch (Exception e) {
                            break;
                        }
                    }
                } else if (isSecondSection) {
                    String text = Utility.read_from_file(ctx, GTConstants.dardestinationFolder + "toursScanned.txt", false);
                    String[] array = text.split(",");
                    // Same as the first section but starting at field 1, the known flags.
                    for (int i = 1; i < numTags * 3; i += 3) {
                        try {
                            toursScanned.add(Boolean.valueOf(array[i]));
                        } catch (Exception e) {
                            break;
                        }
                    }
                } else if (useOrder) {
                    String text = Utility.read_from_file(ctx, GTConstants.dardestinationFolder + "toursScanned.txt", false);
                    String[] array = text.split(",");
                    // Integer division drops any incomplete trailing triple, so all three lists
                    // stay the same length when the file is written back.
                    count = array.length / 3;
                    for (int i = 0; i < count * 3; i += 3) {
                        toursScanned.add(Boolean.valueOf(array[i]));
                    }
                    for (int i = 1; i < count * 3; i += 3) {
                        known.add(Boolean.valueOf(array[i]));
                    }
                    for (int i = 2; i < count * 3; i += 3) {
                        order.add(Integer.parseInt(array[i]));
                    }
                    // Here numTags is used as the position of the tag to mark scanned, not as a
                    // count. A position at or past count throws, which the outer catch turns into
                    // null with the file unchanged.
                    toursScanned.set(numTags, true);
                    for (int i = 0; i < count; i++) {
                        tOut = tOut + toursScanned.get(i) + "," + known.get(i) + "," + order.get(i) + ",";
                    }
                    tOut = tOut.substring(0, tOut.length() - 1);
                    Utility.write_to_file(GTConstants.dardestinationFolder + "toursScanned.txt", tOut, false);
                    return null;
                }
            }
        } catch(Exception e){
            return null;
        }
        return toursScanned;
    }
    private List<Integer> gettourOrder(int numTags) {
        List<Integer> toursScanned = new ArrayList<Integer>();
        String text = Utility.read_from_file(ctx,GTConstants.dardestinationFolder + "toursScanned.txt",false);
        String[] array = text.split(",");
        // Field 2 of each triple is the tag's order index. It stops at the first missing or
        // non-numeric entry.
        for(int i = 2; i < numTags*3; i+=3) {
            try{
                toursScanned.add(Integer.parseInt(array[i]));
            }catch(Exception e){
                break;
            }
        }
        return toursScanned;
    }

    static volatile String lasttagScanned = "";
    static volatile String stringExtra = "";
}
