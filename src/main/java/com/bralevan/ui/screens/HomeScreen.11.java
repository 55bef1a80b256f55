package com.bralevan.ui.screens;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bralevan.R;
import com.bralevan.bgservices.MainService;
import com.bralevan.db.PreferenceDB;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.net.ftp.FTPFile;

public class HomeScreen extends Activity {

    public Context ctx;
    String signaturefileName = "";
    public String file_name = "";
    static public volatile Uri Uri_image;

    static final Animation animation = new AlphaAnimation(1.0f, 0.0f);
    static boolean animRunning = false;
    static boolean gpsReminder = true;

    static short taa = 0;

    static volatile boolean showWait = false;
    Button btn_send;
    static String incidentDescription = "";
    static int selectedCodePosition = 0;
    static boolean trafficIncident = false;

    Cursor cursor;
    PreferenceDB preferenceDB;
    Spinner spinner;

    Upload_FTP fileUpload = null;

    /**
     * Static, so the queued entries outlive this activity instance.
     */
    static List<String> tourPhotos = new ArrayList<>();

    /**
     * The format is "name:code".
     */
    static String selectedNameCode = "custom:000000";

    String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_SMS,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CALL_PHONE
    };

    static int dialogCounter=0;

    static volatile boolean allowPhotoDescription = false;
    static long alertSystemTime = -1;

    @Override
    protected void onActivityResult(final int req, final int res, Intent intent) {
        // returning from the location settings screen
        if (req == 140) {
            Toast.makeText(HomeScreen.this, "Restarting services", Toast.LENGTH_SHORT).show();
            stopService(new Intent(HomeScreen.this, MainService.class));
            GTConstants.service_intent = new Intent(HomeScreen.this, MainService.class);
            startService(GTConstants.service_intent);

            return;
        }

        // A result code of 0 is RESULT_CANCELED. A cancelled capture or pick writes nothing and
        // copies nothing.
        if (res == 0)
            return;

        if (req == 120) {
            Uri_image = intent.getData();
            Intent intt = new Intent(this, SingleImageView.class);
            startActivity(intt);
        } else if (req == 130) {
            Uri_image = intent.getData();
            Intent intt = new Intent(Intent.ACTION_VIEW);
            intt.setDataAndType(Uri_image, "video/mpeg");
            startActivity(intt);
        } else if (req == 110) {
            // move the recorded audio into the send folder under a generated name
            Uri audioUri = intent.getData();
            ContentResolver contentResolver = getContentResolver();

            Cursor c = contentResolver.query(audioUri, null, null, null, null);

            // If the query finds no row, file_name keeps its earlier value and the steps below use
            // that value.
            if (c != null && c.moveToFirst()) {
                String id = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                Uri path = Uri.parse(id);
                String path2 = path.getPath();

                file_name = GTConstants.sendfileFolder + Utility.createFileName() + ".3ga";

                File file = new File(file_name);
                File file2 = new File(path2);

                // Moves the recording into the send folder. The copy below then puts it into the
                // receive folder as well.
                file2.renameTo(file);

                c.close();
            }
        }

        if ((req == 110) || (req == 1337) || (req == 100)) {
            String Shortfilename = "";
            try {
                String[] Longfilename = file_name.split("_");

                // Builds the short name from the characters of LICENSE_ID from index 7 on, plus
                // the second and third "_"-separated parts of file_name. For example, LICENSE_ID
                // "XXXXXXX42" and file_name "/send/p_111_222.jpg" give "42_111_222.jpg". If
                // file_name has fewer than two underscores, this throws, and the exception text
                // becomes the short name, so the log lines below are still written.
                Shortfilename = GTConstants.LICENSE_ID.substring(7) + "_" + Longfilename[1] + "_" + Longfilename[2];
            } catch (Exception eeee) {
                Toast.makeText(this, "File Naming Error: " + eeee, Toast.LENGTH_LONG).show();
                Shortfilename = eeee.toString();
            }

            // A copy failure only shows a toast. The report lines below are still written.
            try {
                File f = new File(file_name);

                Utility.copyFile(this, GTConstants.sendfileFolder, f.getName(), GTConstants.receivefileFolder, f.getName());
                Utility.galleryAddPic(this, GTConstants.receivefileFolder + f.getName());
                Utility.setUploadAvailable();
            } catch (Exception ee) {
                Toast.makeText(this, "File copy Error: " + ee, Toast.LENGTH_LONG).show();
            }

            // Voice and video are logged only while not off shift. Photos are logged whatever the
            // shift state.
            if ((req == 110) && (!Utility.getcurrentState().equals(GTConstants.offShift))) {
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName, "Voice;" + Shortfilename + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true);

                if (GTConstants.srpfileName.length() > 1) {
                    Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Voice;" + Shortfilename + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true);
                }
            }

            if (req == 1337) {
                // With photo reports suppressed, the photo is logged at once with the last scanned
                // tag as its description. Otherwise a dialog asks for a description, and the
                // "photo:" prefix tells showAlert to show an input field.
                if (GTConstants.isSuppressPhotoReports) {
                    // Photo activity lines are written only when tour tags go into the activity
                    // report or no tour report file name is set.
                    if ((GTConstants.isIncludeTourTagsInActivity) || (GTConstants.trpfilename.length() < 2)) {
                        Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName, "Photo;" + Shortfilename + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true);

                        if (GTConstants.srpfileName.length() > 1) {
                            Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Photo;" + Shortfilename + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true);
                        }
                    }

                    // Entries have the form "shortname;description".
                    tourPhotos.add(Shortfilename + ";" + Utility.getDescriptionFromTag(this, getlasttagScanned()));
                } else {
                    showAlert("Photo", "Add Description", false, "photo:" + Shortfilename);
                }
            }

            if ((req == 100) && !Utility.getcurrentState().equals(GTConstants.offShift)) {
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName, "Video;" + Shortfilename + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true);

                if (GTConstants.srpfileName.length() > 1) {
                    Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Video;" + Shortfilename + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true);
                }
            }
        }
    } //end of onactional Result

    /**
     * Reads columns 1 to 10 in this fixed order; column 0 is not read. A non-numeric port or speed
     * throws NumberFormatException before the cursor is closed. On success, the cursor is closed
     * and the caller must not use it again.
     */
    private void saveInConstants(Cursor c) {
        GTConstants.LOCATIONUPDATESINTERVAL = c.getString(1);
        GTConstants.LOCATIONUPDATEDISTANCEINTERVAL = c.getString(2);
        GTConstants.SERVERIP = c.getString(3);
        GTConstants.SERVERPORT = Integer.parseInt(c.getString(4));
        GTConstants.PANIC_NUMBER = c.getString(5);
        GTConstants.UNIQUE_ID = c.getString(6);
        GTConstants.ACCELEROMETER_SPEED = Integer.parseInt(c.getString(7));
        GTConstants.LICENSE_ID = c.getString(8);
        GTConstants.PHONE_TYPE = c.getString(9);
        GTConstants.REGISTRATION = Utility.getRegistrationValue(c.getString(10));

        c.close();

        // A license containing "AD000" is saved to license.txt, replacing its contents. A default
        // license, or one not 9 characters long, is restored from that file if it exists and
        // marked registered; otherwise it is marked unregistered. Any other 9-character license is
        // left unchanged.
        if (GTConstants.LICENSE_ID.contains("AD000")) {
            Utility.write_to_file(GTConstants.dardestinationFolder + "license.txt", GTConstants.LICENSE_ID, false);
        } else if (GTConstants.LICENSE_ID.equals(GTConstants.DEFAULT_LICENSE) || (GTConstants.LICENSE_ID.length() != 9)) {
            if (Utility.isfileExists(GTConstants.dardestinationFolder + "license.txt")) {
                GTConstants.LICENSE_ID = Utility.read_from_file(this, GTConstants.dardestinationFolder + "license.txt", false).trim();

                Utility.setRegistration(true);
                Utility.writetoDatabase(this);
            } else {
                Utility.setRegistration(false);
                Utility.writetoDatabase(this);
            }
        }
    }

    /**
     * DebugCode selects what OK does. isCancelable only decides whether a Cancel button is added.
     * The dialog itself always ignores back presses and outside touches, so one of the buttons
     * must be pressed.
     */
    private void showAlert(String title, String message, boolean isCancelable, String DebugCode) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

        builder1.setCancelable(false);
        final String DebugString = DebugCode;
        builder1.setTitle(title);
        builder1.setMessage(message);

        final EditText input = new EditText(this);
        if (DebugString.contains("photo:")) {
            builder1.setView(input);
        }

        builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // The counter never goes below zero.
                if (dialogCounter > 0)
                    --dialogCounter;

                // Unregistering puts the app off shift, deletes the stored license file, clears
                // the names and wipes the preference database.
                if (DebugString.equals("Not Registered")) {
                    Utility.storesharedPreference(HomeScreen.this, "ShiftState", GTConstants.offShift);

                    Utility.delete_file(HomeScreen.this, Environment.getExternalStorageDirectory() + "/GT/temp", "license.txt");
                    GTConstants.LICENSE_ID = GTConstants.DEFAULT_LICENSE;
                    GTConstants.GROUP_NAME = "";
                    GTConstants.GUARDTRAX_NAME = "";
                    GTConstants.COMPANY_NAME = "";

                    preferenceDB.open();
                    preferenceDB.deleteDB();
                    preferenceDB.close();
                }

                if (DebugString.equals("NFC")) {
                    Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                    startActivity(intent);
                }

                if (DebugString.contains("photo:")) {
                    if (GTConstants.isSuppressPhotoReports) {
                        // In this branch the short name is rebuilt from file_name, not taken from
                        // DebugString.
                        String[] Longfilename = file_name.split("_");
                        String Shortfilename = GTConstants.LICENSE_ID.substring(7) + "_" + Longfilename[1] + "_" + Longfilename[2];

                        if ((GTConstants.isIncludeTourTagsInActivity) || (GTConstants.trpfilename.length() < 2)) {
                            Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName, "Photo;" + Shortfilename + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true);

                            if (GTConstants.srpfileName.length() > 1) {
                                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Photo;" + Shortfilename + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true);
                            }
                        }

                        allowPhotoDescription = false;

                        String description = "";

                        // A description is kept only if it is longer than one character after
                        // cleaning.
                        if (Utility.cleanString(input.getText().toString().trim()).length() > 1) {
                            description = (Utility.cleanString(input.getText().toString().trim()));
                        }

                        tourPhotos.add(Shortfilename + ";" + description);
                    } else {
                        // substring(6) removes the 6-character "photo:" prefix.
                        Utility.createPhotoReport(HomeScreen.this, Utility.cleanString(input.getText().toString().trim()), DebugString.substring(6));

                        if (Utility.cleanString(input.getText().toString().trim()).length() > 1) {
                            tourPhotos.add(DebugString.substring(6) + ";" + Utility.cleanString(input.getText().toString().trim()));
                        } else
                            tourPhotos.add(DebugString.substring(6) + ";" + Utility.getDescriptionFromTag(HomeScreen.this, getlasttagScanned()));
                    }
                }


                if (DebugString.equals("restartsyncTimer")) {
                    //Reset PHP Warning Counter
                    Utility.resetPhpMessageString();

                    //Refresh CR Timer
                    refeshApplication(false, true, false, false);
                    // schedule a relaunch of the app and close this screen
                    Context context = HomeScreen.this;
                    PackageManager packageManager = context.getPackageManager();
                    Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
                    // The clear flags make the relaunch start a fresh task rather than return to
                    // this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    // Relaunches 500 ms later through a one-shot alarm. The RTC alarm type does
                    // not wake the device.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);

                    HomeScreen.this.finish();
                }

                // OK and Cancel both set taa to 3.
                if (DebugString.equals("taa5")) {
                    // SignatureScreen
                    taa = 3;
                    signaturefileName = Utility.createSignatureFileName();

                    Intent intt = new Intent();


                    intt.setClass(HomeScreen.this, SignatureScreen.class);

                    intt.putExtra("file_name", Utility.getsharedPreference(HomeScreen.this, "signaturefileName"));
                    startActivity(intt);
                }

                if (DebugString.equals("setGPS")) {
                    gpsReminder = true;

                    try {
                        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The result arrives in onActivityResult with code 140, which restarts
                        // MainService. If no settings screen exists, the exception is ignored.
                        startActivityForResult(intent, 140);
                    } catch (Exception e) {
                    }

                }

                if (DebugString.equals("register")) {
                    btn_send.performClick();
                }

                if (DebugString.equals("Auto Register")) {
                    registerApp(GTConstants.DEFAULT_LICENSE, GTConstants.LICENSE_ID);
                }

                if (DebugString.equals("permission")) {
                    ActivityCompat.requestPermissions(HomeScreen.this, PERMISSIONS, 1);
                }

                // The alert time is recorded and the message cleared only for messages containing
                // "*ALERT*".
                if ((DebugString.equals("scheduledMessage")) && (GTConstants.scheduledMessage.contains("*ALERT*"))) {
                    alertSystemTime = Utility.getSystemTime(true);

                    GTConstants.scheduledMessage = "";
                }

                if (DebugString.equals("phpMessage")) {
                    String valueToAdd = "Checked Out";
                    // The match is case-sensitive. Any message without "In" marks the item Checked
                    // Out.
                    if (message.contains("In"))
                        valueToAdd = "Checked In";

                    Utility.phpUpdateInventoryItemStatus(HomeScreen.this, GTConstants.phpInventoryTag, valueToAdd);
                }
            } // end of onclick
        }); // end of setPositiveButton

        if (!isCancelable) {
            builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    if (DebugString.equals("taa5")) {
                        taa = 3;
                        onResume();
                    }

                    if (DebugString.contains("photo:")) {
                        // Cancelling a photo description records "NA" both in the report and in
                        // tourPhotos.
                        Utility.createPhotoReport(HomeScreen.this, "NA", DebugString.substring(6));

                        tourPhotos.add(DebugString.substring(6) + ";" + "NA");
                    }

                }
            });
        }

        builder1.show();
    }

    public static void setShowWait() {
        showWait = true;
    }

    private void showYesNoAlert(String title, String message, final Runnable yesAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                yesAction.run();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only "No" clears the traffic flag. "Yes" leaves it for yesAction to handle.
                if (trafficIncident)
                    trafficIncident = false;
            }
        });

        builder.show();
    }

    private void showOnlineTaa(boolean showTaa) {
        if (showTaa) {
            ClockInClockOut(true);
            startShiftCode();
        } else {
            ClockInClockOut(false);
            endshiftCode(false);
        }
    }

    private void initService() {
        stopService(new Intent(this, MainService.class));

        GTConstants.service_intent = new Intent(this, MainService.class);
        startService(GTConstants.service_intent);
    }

    /**
     * Runs only when registered. Any upload still running is cancelled before a new one starts.
     * The thread pool executor lets it run alongside other AsyncTasks.
     */
    private void syncftpUpload(boolean reload) {
        if (GTConstants.REGISTRATION) {
            if (fileUpload != null) {
                fileUpload.cancel(true);
            }

            fileUpload = new Upload_FTP(this, reload);
            fileUpload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void send_event(final String code, final boolean isStart) {
        // The time is recorded on the calling thread, before the send starts.
        alertSystemTime = Utility.getSystemTime(true);

        Thread thread = new Thread() {
            @Override
            public void run() {
                String message = Utility.getHeaderMessage("$GM", code);

                sendCodeToDatabase(message, isStart);
            }
        };
        thread.start();
    }

    /**
     * Polls every 100 ms until the transmitter is free, with no time limit, so it must not run on
     * the UI thread.
     */
    private void sendCodeToDatabase(String message, boolean isStart) {
        while (Utility.isTransmitBusy())
            Utility.Sleep(100);

        Utility.sendDataToServer(this, message, true, isStart, true);
    }

    static String selectedCode;

    public void initializeSpinnerControl() {
        List<String> spinner_items = Utility.getincidentcodeList(ctx, "%", "*$");

        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_text, spinner_items);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        // Positions 0 to 2 are fixed entries. The default selection is 2 while on shift and 0
        // otherwise.
        if (Utility.getcurrentState().equals(GTConstants.onShift)) {
            spinner.setSelection(2);
            selectedCode = Utility.getkeyCode(ctx, 2);
        } else {
            spinner.setSelection(0);
            selectedCode = Utility.getkeyCode(ctx, 0);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection made while the send button is flashing only stops the
                // flashing and snaps back to the default position. The picked item is discarded.
                if (animRunning) {
                    animRunning = false;

                    btn_send.clearAnimation();

                    if (Utility.getcurrentState().equals(GTConstants.onShift)) {
                        spinner.setSelection(2);
                        selectedCode = Utility.getkeyCode(ctx, 2);
                    } else {
                        spinner.setSelection(0);
                        selectedCode = Utility.getkeyCode(ctx, 0);
                    }
                } else {
                    selectedCode = Utility.getkeyCode(ctx, position);
                    String[] SubItem_Arry = null;
                    if (position > 2)
                    {
                        // Incident codes start at position 3, so position 5 gives index 2.
                        selectedCodePosition = position - 3;
                        selectedNameCode = spinner.getSelectedItem().toString() + ":" + selectedCode;
                        incidentDescription = spinner.getSelectedItem().toString();

                        SubItem_Arry = Utility.getSubSelection(HomeScreen.this, spinner.getSelectedItem().toString());
                        // The sub-event chooser opens only when there is more than one sub-item.
                        if ((SubItem_Arry != null) && (SubItem_Arry.length > 1)) {
                            radioAlert("Select Event", SubItem_Arry, "subEvent");
                        }
                    }

                    // The send button flashes only for an incident-level pick that has no sub-item
                    // list.
                    if ((position == 0) || (position == 2) || (SubItem_Arry != null))
                        btn_send.clearAnimation();
                    else
                        btn_send.startAnimation(animation);

                    // The comparison is case-insensitive. The flag stays set until the user
                    // answers No in showYesNoAlert.
                    if (selectedCode.equalsIgnoreCase(GTConstants.trafficCode))
                        trafficIncident = true;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(ctx, "Please select an Item ", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void home_screen_toast(final String toastMessage, final boolean isShort) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (isShort) {
                    Toast.makeText(HomeScreen.this, toastMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(HomeScreen.this, toastMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void update_home_screen_warning() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Can be called from any thread. The warning is cleared only when checkpoint
                // display is off or the user is off shift.
                if (!GTConstants.isCheckPointDisplay || (Utility.getcurrentState().equals(GTConstants.offShift)))
                    setwarningText("");
            }
        });
    }

    private List<String> get_saved_file_names(String path) {
        // path is appended directly to the storage root, so it must start with "/". The directory
        // must exist, because listFiles returns null otherwise.
        String finalPath = Environment.getExternalStorageDirectory() + path;
        File directory = new File(finalPath);
        File[] files = directory.listFiles();

        List<String> photoList = new ArrayList<>();
        List<String> fullList = new ArrayList<>();

        // images first, then all other files
        for (File file : files) {
            // The match uses contains and is case-sensitive, so ".JPG" files go into the second
            // group.
            if (file.getName().contains(".jpg") || file.getName().contains(".png")) {
                photoList.add(finalPath + "/" + file.getName());
            } else
                fullList.add(finalPath + "/" + file.getName());
        }

        for (String aFullList : fullList) photoList.add(aFullList);

        return photoList;
    }

    private void goToOnlineTaa() {
        try {
            // Throws NameNotFoundException when the package is missing, which leads to the install
            // toast.
            getPackageManager().getPackageInfo("com.loudtalks", 0);

            Intent intent = getPackageManager().getLaunchIntentForPackage("com.loudtalks");

            if (intent != null) {
                startActivity(intent);
            } else {
                Toast.makeText(this, "Unknown Error", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ServerAddress_not_installed) {
            Toast.makeText(this, "Please go to the Playstore and install Zello PTT!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The name match is case-insensitive. A null array is caught and gives false.
     */
    private boolean existsftpServer(FTPFile[] files, String name) {
        try {
            for (FTPFile file : files) {
                if (file.getName().equalsIgnoreCase(name)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    private void installPalystoreUpdate() {
        try {
            // The market: URI needs a store app to handle it. ActivityNotFoundException ends up in
            // the toast.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bralevan"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Playstore Error:  " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }
} /*- end of class */
