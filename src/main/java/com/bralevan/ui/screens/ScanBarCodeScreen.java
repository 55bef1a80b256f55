/*
 * Runs a barcode and QR scan screen that reads codes with either an external scanner app or an
 * embedded ZXing camera view, sorts each result by its length and markers, and acts on it. Launch
 * extras pick one of three modes (tag, checkpoint or the taa mode), and the mode decides where the
 * result goes. Both scan callbacks feed processScan, which fills the read-only barcode field and
 * often presses Send or Back in code. Send builds a header message and posts it to the server on a
 * worker thread. Back stops the camera and hands the last value to HomeScreen or CheckPointScreen.
 */
package com.bralevan.ui.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.Result;
import com.bralevan.R;
import com.bralevan.db.GuardTraxDB;
import com.bralevan.db.PreferenceDB;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Result handler for the embedded scanner view; the fields below carry state from one scan,
 * through dialogs and button clicks, to the exit path.
 */
public class ScanBarCodeScreen extends Activity implements ZXingScannerView.ResultHandler {
    GuardTraxDB myDatabase;
    PreferenceDB preferenceDB;
    EditText txt_barcodeInfo;
    Button btn_scan;
    Button btn_sendInfo;
    /**
     * Last decoded text; processScan may rewrite it (prefixing or trimming) before it is shown or
     * sent.
     */
    String scan_result = "";
    String barCodeMessage = "";
    /**
     * True once a 16-character code starting with AD has been read; it keeps Send from closing the
     * screen and swaps the alert text.
     */
    boolean reg_device = false;
    String title = "";
    String message = "";
    /**
     * Set when the scan carried a message to show; it keeps the field text when an alert is
     * dismissed and keeps Send from backing out.
     */
    boolean bmessageQrCode = false;
    /**
     * Gates the Send handler; processScan sets it at its start, so every scan that presses Send in
     * code takes the sending branch.
     */
    boolean bgtQrCode = false;
    /**
     * Line ending used when building the licence text shown in dialogs.
     */
    static String CRLF = "\r\n";
    String tagText = "";
    /**
     * Set to "29" by a 17-character WB scan, which makes Send use the $GX header and stay on the
     * screen.
     */
    String eventNum = "";
    /**
     * Mode flags from the launch extras; tag mode is the default when no extras arrive or reading
     * them fails.
     */
    boolean tagScan = true;
    boolean chkPntScan = false;
    boolean taaScan = false;
    /**
     * Set when Send runs in taa mode, so Back does not write the no-location line to the file.
     */
    boolean taafileSaved = false;
    /**
     * Remembers that onPause released the embedded camera, so onResume restarts it only in that
     * case.
     */
    boolean cameraPaused = false;
    LinearLayout barcodeLayout;
    long id;
    EditText promptText;
    boolean isUseFlashLight = true;
    CheckBox checkBox;
    final Animation buttonClick = new AlphaAnimation(1.0f, 0.0f);
    private ZXingScannerView mScannerView;
    boolean pdf417 = false;
    boolean dlScan = false;
    /**
     * Request code matched in onActivityResult to recognise the external scanner's reply.
     */
    int reqCode = 1104;

    /**
     * Reads the mode from the extras, wires the buttons, and starts a scan at once when the device
     * is registered and on shift.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myDatabase = new GuardTraxDB(this);
        preferenceDB = new PreferenceDB(this);

        setContentView(R.layout.scanbarcodescreen);
        Bundle extras = getIntent().getExtras();

        // The three keys are read in order, so a later "yes" overrides an earlier one; tagScan
        // "yes" wins over taaScan. chkPntScan is not cleared by the later checks. If any read
        // throws, the catch restores tag mode and the flashlight default.
        try {
            if (extras != null) {
                if (extras.getString("chkPntScan").equalsIgnoreCase("yes")) {
                    taaScan = false;
                    tagScan = false;
                    chkPntScan = true;
                }
                if (extras.getString("taaScan").equalsIgnoreCase("yes")) {
                    taaScan = true;
                    tagScan = false;
                }
                if (extras.getString("tagScan").equalsIgnoreCase("yes")) {
                    taaScan = false;
                    tagScan = true;
                }
            }

            // parseBoolean gives false for anything but "true" (case ignored), so a stored
            // preference that is missing or unreadable turns the flashlight off.
            isUseFlashLight = Boolean.parseBoolean(Utility.getFixedPreference(this, "isUseFlashLight"));

        } catch (Exception e) {
            isUseFlashLight = true;
            taaScan = false;
            tagScan = true;
        }

        // Fades from opaque to clear over 200 ms, then reverses once, so a full blink takes 400
        // ms.
        buttonClick.setDuration(200);
        buttonClick.setInterpolator(new LinearInterpolator());
        buttonClick.setRepeatCount(1);
        buttonClick.setRepeatMode(Animation.REVERSE);
        btn_scan = (Button) findViewById(R.id.btn_scan);
        btn_sendInfo = (Button) findViewById(R.id.btn_sendInfo);
        txt_barcodeInfo = (EditText) findViewById(R.id.txt_barcodeInfo);
        txt_barcodeInfo.setText("");
        barcodeLayout = (LinearLayout) findViewById(R.id.barcodeLayout);
        promptText = (EditText) findViewById(R.id.editText1);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        addListenerOnCheckBox();
        // With no key listener the field cannot be typed into; only scans and dialogs set its
        // text.
        txt_barcodeInfo.setKeyListener(null);
        showBarcodeBox(false);
        btn_scan.setFocusableInTouchMode(true);
        btn_scan.requestFocus();
        // Each scan hides the result box, clears the old text and sets the title and message by
        // registration state before opening the scanner.
        btn_scan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showBarcodeBox(false);

                if (Utility.deviceRegistered()) {
                    title = "Success";
                    message = "Action success";
                } else {
                    title = "Warning";
                    message = "You are NOT registered!";
                }
                txt_barcodeInfo.setText("");
                startscan();
            }
        });
        // Send checks the field in order: empty gives a hint, "options" opens OptionsScreen, a
        // processed scan or the event-29 case builds and sends a message, and anything else is
        // cleared.
        btn_sendInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (txt_barcodeInfo.getText().toString().equals("")) {
                    Toast.makeText(ScanBarCodeScreen.this,
                            "Please scan the Barcode and then click on Send button",
                            Toast.LENGTH_LONG).show();

                } else if (txt_barcodeInfo.getText().toString().trim().equals("options")) {
                    Intent intent = new Intent();
                    intent.setClass(ScanBarCodeScreen.this, OptionsScreen.class);
                    startActivity(intent);

                } else if (bgtQrCode || eventNum.equals("29")) {
                    // Event 29 sends a $GX header with code 29 followed by the field text; other
                    // scans wrap the field text itself in a $GM header.
                    if (eventNum.equals("29")) {
                        barCodeMessage = Utility.getHeaderMessage("$GX",
                                "29") + txt_barcodeInfo.getText().toString();
                    } else {
                        barCodeMessage = Utility.getHeaderMessage("$GM", txt_barcodeInfo.getText().toString());
                    }
                    if (taaScan) {
                        taafileSaved = true;
                    }
                    // Only tag mode sends, and only when the current state is not off shift; the
                    // message is read from a field, so it is set before the thread starts.
                    if (tagScan) {
                        if (!Utility.getcurrentState().equals(GTConstants.offShift)) {
                            Thread info_thread = new Thread() {
                                public void run() {
                                    // The worker thread prepares a Looper so that handler-based
                                    // calls made from it have one to attach to.
                                    Looper.prepare();
                                    UpdateDataToServer(barCodeMessage, false);
                                }
                            };
                            info_thread.start();
                            ToastMessage.displayToastFromResource(ScanBarCodeScreen.this, 3, Gravity.CENTER, (ViewGroup) findViewById(R.id.toast_layout_root));
                        }
                    }
                    // Only back out if can't make another scan
                    if (!reg_device && !eventNum.equals("29") && !bmessageQrCode) {
                        onBackPressed();

                    }
                } else {
                    txt_barcodeInfo.setText("");
                }
                showBarcodeBox(false);
            }
        });

        // Registered and on shift goes straight to the camera; otherwise the prompt asks for a
        // licence tag and the checkbox shows the stored flashlight choice.
        if (Utility.deviceRegistered() && Utility.getcurrentState().equals(GTConstants.onShift)) {
            btn_scan.performClick();
        } else {
            promptText.setVisibility(View.VISIBLE);
            promptText.setText("Scan license tag");
            if (isUseFlashLight) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
    }

    /**
     * Releases the camera, flags the exit for other screens and records the field text as the last
     * tag scanned before choosing how to leave.
     */
    public void onBackPressed() {
        if (mScannerView != null) {
            mScannerView.removeAllViews();
            mScannerView.stopCamera();
        }
        GTConstants.exitingScanScreen = true;
        HomeScreen.setlasttagScanned(txt_barcodeInfo.getText().toString());
        // A GTAT scan, or an unregistered tag scan made off shift outside checkpoint mode, leaves
        // at once; every other case first hands the result on.
        if ((!reg_device && tagScan && Utility.getcurrentState().equals(GTConstants.offShift) && !chkPntScan) || scan_result.contains("GTAT")) {
            finish();
            super.onBackPressed();
        } else {
            // Checkpoint mode passes the field text to CheckPointScreen; taa mode without a Send
            // first logs the lack of a location scan.
            if (chkPntScan) {
                CheckPointScreen.setQRString(txt_barcodeInfo.getText().toString());
            } else {
                if (taaScan && !taafileSaved) {
                    // No location after scan
                    Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.tarfileName, "Tag Scan;No Location Scan\r\n", true);
                    // Blocks the UI thread until the file write finishes or the 2000 ms timer
                    // fires, polling every 100 ms, so about 20 polls at most.
                    Utility.initializeGeneralTimer(2000);
                    do {
                        Utility.Sleep(100L);
                    } while (!Utility.fileAccessComplete() && !Utility.getgeneraltimerFlag());
                }
            }
            super.onBackPressed();
        }
    }

    public void onResume() {
        super.onResume();
        // The camera let go on pause is opened again for the scanner still on screen.
        if (cameraPaused) {
            cameraPaused = false;
            // cameraPaused is only set while mScannerView exists, so it is not null here.
            mScannerView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Other apps get the camera while this screen is away.
        if (mScannerView != null && mScannerView.isShown()) {
            mScannerView.stopCamera();
            cameraPaused = true;
        }
    }

    /**
     * Stores the checkbox state as a fixed preference; it takes effect the next time startscan
     * opens the embedded view.
     */
    public void addListenerOnCheckBox() {

        checkBox.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    isUseFlashLight = true;
                } else {
                    isUseFlashLight = false;
                }
                Utility.storeFixedPreference(ScanBarCodeScreen.this, "isUseFlashLight", String.valueOf(isUseFlashLight));
            }

        });

    }

    /**
     * Opens either the external scanner app, whose answer comes back in onActivityResult, or the
     * embedded view, whose answer comes back in handleResult.
     */
    private void startscan() {
        Intent intent;
        if (!pdf417) {
            if (GTConstants.useExternalScannerApp) {
                PackageManager pm = getPackageManager();
                // getApplicationInfo throws when the scanner package is absent; the dialog then
                // offers to open its store page and no scan starts.
                try {
                    pm.getApplicationInfo("com.google.zxing.client.android", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    new AlertDialog.Builder(this).setTitle("WARNING:")
                            .setMessage("Barcode Scanner must be installed. Please install it.")
                            .setCancelable(false)
                            .setNeutralButton("Install it now",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            Uri marketUri = Uri.parse("https://play.google.com/store/search?q=pname:com.google.zxing.client.android");
                                            startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
                                        }
                                    }).show();
                    return;
                }
            }
            try {
                if (GTConstants.useExternalScannerApp) {
                    intent = new Intent("com.google.zxing.client.android.SCAN");
                    // Asks the app for QR and PDF417 codes and keeps these scans out of its
                    // history.
                    intent.putExtra("SCAN_MODE", "QR_CODE_MODE,PDF_417");
                    intent.putExtra("SAVE_HISTORY", false);
                    startActivityForResult(intent, reqCode);
                } else {
                    // The embedded scanner view replaces the whole layout. The views found in
                    // onCreate stay referenced, off screen until a scan that waits for Send sets
                    // the form back.
                    setContentView(mScannerView = new ZXingScannerView(this));
                    mScannerView.setResultHandler(this);
                    mScannerView.setSoundEffectsEnabled(true);
                    mScannerView.startCamera();
                    // The flash follows the checkbox choice made before this scan started.
                    if (isUseFlashLight) {
                        mScannerView.setFlash(true);
                    } else {
                        mScannerView.setFlash(false);
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "ERROR:" + e, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Ignores new intents, so a new launch intent delivered to this running screen does not reread
     * the mode extras.
     */
    public void onNewIntent(Intent intent) {
    }


    /**
     * Handles the external scanner's reply: a cancelled scan, another request code or a null text
     * does nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == reqCode) {
            try {
                scan_result = intent.getStringExtra("SCAN_RESULT");

                if (scan_result == null) {
                    return;
                }
                // Accepts codes longer than 10 characters plus two short special values; a
                // 3-character code such as "ABC" only shows "Scan error".
                if (scan_result.length() > 10 || scan_result.equals("options") || scan_result.contains("GTAT")) {
                    Utility.beep_buzz(this, true, true, 1);
                    processScan();
                } else {
                    Toast.makeText(this, "Scan error", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Same gate as onActivityResult for codes read by the embedded view; a null text is ignored.
     */
    @Override
    public void handleResult(Result result) {
        scan_result = result.getText();
        if (scan_result != null) {
            if (scan_result.length() > 10 || scan_result.equals("options") || scan_result.contains("GTAT")) {
                Utility.beep_buzz(this, true, true, 1);
                processScan();
            } else {
                Toast.makeText(this, "Scan error", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sorts a scan by markers, then by length, and routes it to exit, Send, the server or a
     * dialog; any case that needs a prefix needs more than 10 characters, so the fixed-length
     * substrings below fit.
     */
    private void processScan() {

        // Only the GTXQR and GTXDA branches can set showMessage, which decides whether the trimmed
        // scan text is shown at the end.
        boolean showMessage = false;
        bmessageQrCode = false;
        bgtQrCode = true;

        if (scan_result.contains("GTAT")) {
            txt_barcodeInfo.setText(scan_result);
            onBackPressed();
            return;
        }

        if (scan_result.equals("options")) {
            txt_barcodeInfo.setText(scan_result);
            btn_sendInfo.performClick();
            return;
        }
        // In dl mode the raw text is shown, parsed, prefixed with $GD, the unique ID and UTC time
        // and date, and sent on a worker thread.
        if (dlScan) {
            showAlert("USDL", scan_result);
            final String substrFinal = Utility.parseMobiDriversLicense(this, scan_result);
            final String substrDL = "$GD," + GTConstants.UNIQUE_ID + "," + Utility.getUTCTime() + "," + Utility.getUTCDate() + "," + substrFinal;

            Thread info_thread = new Thread() {
                public void run() {
                    Looper.prepare();
                    UpdateDataToServer(substrDL, true);
                }
            };
            info_thread.start();
            return;

        }
        // An unregistered device accepts only a 16-character code starting with AD, so any other
        // code stops here.
        if (!Utility.deviceRegistered() && (!scan_result.substring(0, 2).contains("AD") || scan_result.length() != 16)) {
            promptText.setText("Not a registration code!");
            return;
        }
        // 14- and 16-character codes without spaces are serial numbers; a 14-character code such
        // as "12345678901234" becomes "GT12345678901234".
        if (((scan_result.length() == 14) || (scan_result.length() == 16)) && !scan_result.contains(" ")) {
            if (scan_result.length() == 14) {
                scan_result = "GT" + scan_result;
            }        // Short serial numbers get the GT prefix
            // An AD code registers the device: the code is recorded and the screen is left through
            // onBackPressed.
            if (scan_result.substring(0, 2).equals("AD")) {
                reg_device = true;
                txt_barcodeInfo.setText(scan_result);
                HomeScreen.setlasttagScanned(scan_result);
                onBackPressed();
            } else {
                reg_device = false;
                // The parameter store may map the code to a message; any of the listed markers, or
                // an empty result, means it is sent as a plain tag instead.
                String tokens = Utility.get_from_GTParamsDataBase(this, scan_result);
                if ((tokens.length() > 0) && (!tokens.contains("@&")) && (!tokens.contains("@!")) && (!tokens.contains("%!")) && (!tokens.contains("%#")) && (!tokens.contains("@$")) && (!tokens.contains("%*")) && (!tokens.contains("@*")) && (!tokens.contains("~")) && (!tokens.contains(".jpg"))) {
                    bmessageQrCode = true;
                    // A "^#" entry opens the three-choice dialog with the text after the first two
                    // characters.
                    if (tokens.contains("^#")) {
                        displayDialog(tokens.substring(2));
                    } else {
                        showAlert("Message", tokens);
                    }
                } else {

                    txt_barcodeInfo.setText(scan_result);
                    if (bgtQrCode) {
                        btn_sendInfo.performClick();
                    }
                }
            }
        } else { // regular barcode read
            reg_device = false;
            // A GTXQR code is split into a 16-character header that is sent and the text after the
            // 17th character that is shown; more than 18 characters leaves at least one for the
            // message.
            if (scan_result.contains("GTXQR") && scan_result.length() > 18) {  // Need to check for length to avoid crash
                bmessageQrCode = true;
                bgtQrCode = true;
                final String header = scan_result.substring(0, 16);
                txt_barcodeInfo.setText(header);
                scan_result = scan_result.substring(17);
                btn_sendInfo.performClick();
                showMessage = true;
            } else if (scan_result.contains("GTXDA")) {
                bgtQrCode = true;
                showMessage = Utility.day_match(scan_result.substring(5, 8));
                scan_result = scan_result.substring(8);
                btn_sendInfo.performClick();
            } else if (scan_result.contains("GTXID")) {
                // The text after the first five characters is stored as the report name, shown and
                // followed by an exit.
                GTConstants.report_name = Utility.cleanString(scan_result.substring(5));
                Toast.makeText(this, "ID: " + scan_result.substring(5), Toast.LENGTH_LONG).show();
                onBackPressed();
            } else if (scan_result.substring(0, 10).contains("ANSI") || scan_result.contains("AAMVA")) { //licence scan
                try {
                    String drivers_license = Utility.parseDriversLicense(this, scan_result);

                    // The parsed text holds at least three "~" fields: the licence text first and
                    // a boolean in the third that picks licence or registration.
                    String[] toks = drivers_license.split("~");

                    drivers_license = toks[0];
                    if (Boolean.valueOf(toks[2]) && GTConstants.dataBaseKey.equals("")) {
                        showDMVAlert("License Scan", drivers_license + CRLF + "Scan Registration?");
                        GTConstants.dataBaseKey = String.valueOf(System.currentTimeMillis());
                        drivers_license = drivers_license + "Key: " + GTConstants.dataBaseKey + CRLF;
                    } else if (Boolean.valueOf(toks[2]) && !GTConstants.dataBaseKey.equals("")) {
                        showAlert("License Scan", drivers_license);
                        drivers_license = drivers_license + "Key: " + GTConstants.dataBaseKey + CRLF;
                    } else if (!Boolean.valueOf(toks[2]) && GTConstants.dataBaseKey.equals("")) {
                        showDMVAlert("Registration Scan", drivers_license + CRLF + "Scan License?");
                        GTConstants.dataBaseKey = String.valueOf(System.currentTimeMillis());
                        drivers_license = drivers_license + "Key: " + GTConstants.dataBaseKey + CRLF;
                    } else if (!Boolean.valueOf(toks[2]) && !GTConstants.dataBaseKey.equals("")) {
                        showAlert("Registration Scan", drivers_license);
                        drivers_license = drivers_license + "Key: " + GTConstants.dataBaseKey + CRLF;
                    }
                    drivers_license = Utility.getDMVMessage(drivers_license);
                    final String substrFinal = drivers_license;
                    Thread info_thread = new Thread() {
                        public void run() {
                            Looper.prepare();
                            UpdateDataToServer(substrFinal, true);
                        }
                    };
                    info_thread.start();
                } catch (Exception e) {
                    Toast.makeText(this, "ERROR: " + e, Toast.LENGTH_LONG).show();
                }
            } // end licence scan
            else {
                // Any other code must be 17 characters; a wrong length shows a toast and rebuilds
                // the embedded scanner so another code can be read, or leaves when bgtQrCode is
                // false.
                if (scan_result.length() != 17) {
                    Toast.makeText(this, "Not a valid code ", Toast.LENGTH_LONG).show();
                    if (bgtQrCode) {
                        if (mScannerView != null) {   // its camera released for the new view
                            mScannerView.stopCamera();
                        }
                        mScannerView = null;
                        setContentView(mScannerView = new ZXingScannerView(this));
                        mScannerView.setResultHandler(this);
                        mScannerView.setSoundEffectsEnabled(true);
                        mScannerView.startCamera();
                        mScannerView.stopCamera();
                        mScannerView.startCamera();
                    } else {
                        onBackPressed();
                    }

                } else {    // BMW VIN scan
                    // A 17-character code starting with WB fills the field with the code and "No
                    // Tag" and sets event 29; the dialog can replace "No Tag" with a numeric ID
                    // before Send is pressed.
                    if (scan_result.substring(0, 2).equals("WB")) {
                        if (mScannerView != null) {   // the form back on screen for Send
                            mScannerView.stopCamera();
                            setContentView(barcodeLayout.getRootView());
                        }
                        showBarcodeBox(true);
                        eventNum = "29";
                        promptText.setText("BMW VIN");
                        promptText.setVisibility(View.VISIBLE);
                        txt_barcodeInfo.setText(scan_result + ",No Tag");
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Driver ID");
                        builder.setMessage("Add a Driver ID?");

                        final EditText input = new EditText(this);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        builder.setView(input);
                        input.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                tagText = input.getText().toString().trim();
                                txt_barcodeInfo.setText(scan_result + "," + tagText);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                }
            }
            // Shows the message part of a GTXQR or GTXDA scan, after the cut above has removed its
            // header.
            if (showMessage) {
                showAlert("Message", scan_result);
            }
        }
    }

    /**
     * The three buttons leave a different HomeScreen extra (clear, note or report) and then leave
     * this screen.
     */
    private void displayDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select");
        builder.setMessage(title);
        builder.setPositiveButton("All Clear", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                HomeScreen.setExtra("GTXDBClear");
                onBackPressed();
            }
        });
        builder.setNeutralButton("Note", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                HomeScreen.setExtra("GTXDBNote");
                onBackPressed();
            }
        });
        builder.setNegativeButton("Report", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                HomeScreen.setExtra("GTXDBReport");
                onBackPressed();
            }
        });
        builder.show();

    }

    /**
     * Runs on the worker threads started above: it polls every 100 ms until no transmit is in
     * progress, then sends the message.
     */
    protected void UpdateDataToServer(String serverMessage, boolean sendFlag) {

        while (Utility.isTransmitBusy()) {
            Utility.Sleep(100L);
        }
        Utility.sendDataToServer(this, serverMessage, true, sendFlag, true);


    }

    /**
     * Dismissing the alert clears the licence key and leaves the screen; the field text survives
     * only for message scans.
     */
    private void showAlert(String Title, String Msg) {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Title);
        // For a registration scan the message shown is fixed and Msg is not used.
        if (reg_device) {
            builder.setMessage("License registration being processed");
        } else {
            builder.setMessage(Msg);
        }
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                GTConstants.dataBaseKey = "";
                if (!bmessageQrCode) {
                    txt_barcodeInfo.setText("");
                }
                bmessageQrCode = false;
                onBackPressed();
            }
        });

        builder.show();
    }

    /**
     * Used for the first scan of a licence pair: OK keeps the key and opens the scanner for the
     * second scan, while Cancel drops the key and leaves.
     */
    private void showDMVAlert(String Title, String Msg) {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Title);

        builder.setMessage(Msg);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!bmessageQrCode) {
                    txt_barcodeInfo.setText("");
                }
                bmessageQrCode = false;
                btn_scan.performClick();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                GTConstants.dataBaseKey = "";
                if (!bmessageQrCode) {
                    txt_barcodeInfo.setText("");
                }
                bmessageQrCode = false;
                onBackPressed();
            }
        });

        builder.show();
    }

    /**
     * Hiding the result box also hides the prompt on registered devices, while unregistered
     * devices keep the prompt visible to ask for a registration code.
     */
    private void showBarcodeBox(boolean show) {
        if (!show) {
            barcodeLayout.setVisibility(View.INVISIBLE);
            if (Utility.deviceRegistered()) {
                promptText.setVisibility(View.INVISIBLE);
            } else {
                promptText.setVisibility(View.VISIBLE);
            }
        } else {
            barcodeLayout.setVisibility(View.VISIBLE);
            promptText.setVisibility(View.VISIBLE);
        }
    }
}
