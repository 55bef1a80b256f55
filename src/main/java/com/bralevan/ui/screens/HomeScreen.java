package com.bralevan.ui.screens;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.bralevan.util.GTConstants;
import com.bralevan.util.RSA;
import com.bralevan.util.Utility;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The single main activity. Its static fields outlive any one instance, so a screen recreated
 * while MainService keeps running finds the shift, tour and account state still in place, and only
 * the per-instance views and database helpers have to be built again.
 */
public class HomeScreen extends Activity {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the only
	 * requirement on them is that they differ from one another, since the result handler branches
	 * on them one by one.
	 */
	private static final int REQUEST_CODE_RECORD = 110;
	private static final int ACTION_SET_GPS = 140;
	private static final int ACTION_TAKE_VIDEO = 100;
	private static final int CAMERA_PIC_REQUEST = 1337;
	private static final int ACTIVITY_SELECT_IMAGE = 120;
	private static final int ACTIVITY_SELECT_VIDEO = 130;
	/**
	 * Application context captured in onCreate; the status timer needs it for the main looper and
	 * several helpers use it where a context must outlive a dialog.
	 */
	public Context ctx;
	/**
	 * Uri of the last image or video picked in onActivityResult; static so SingleImageView and
	 * other screens can read it through get_Uri_image after this activity starts them.
	 */
	public volatile static Uri Uri_image = null;

	/**
	 * Command string handed in through setExtra; processTagScan looks for "GTXDB" and then
	 * "Clear", "Note" or "Report" in it, runs the matching action and resets it to empty.
	 */
	volatile static String stringExtra = "";
	/**
	 * Id of the last scanned tag, set here by resolveIntent and from other screens through
	 * setlasttagScanned. "0" marks a failed read or an intent without a tag, "" means nothing
	 * pending, and a 16-character value is what the code treats as a real tag id.
	 */
	volatile static String lasttagScanned = "";

	/**
	 * When set, the Open button of the report dialog stops the send-button blink and passes
	 * Utility.getlastDocument to PostOrderScreen, then clears the flag so the document is offered
	 * once.
	 */
	static boolean new_document = false;

	/**
	 * Text of the chosen event or incident. Besides being logged, its trailing spaces choose the
	 * follow-up on send: four trailing spaces open a note, three open an incident report, two ask
	 * about a note, none asks about an incident report.
	 */
	static String incidentDescription = "";
	/**
	 * Key code of the current spinner entry, compared against GTConstants.startShift, endShift,
	 * lunchin and the other codes by the send button; reset to startShift when a shift ends.
	 */
	static String selectedCode;
	/**
	 * Incident index passed to ReportScreen as itemNum; the spinner listener stores position minus
	 * 3, so the first incident entry after the three fixed entries is 0.
	 */
	static int selectedCodePosition = 0;
	/**
	 * Set when the selected code equals GTConstants.trafficCode; incidentreportScreen then opens a
	 * parking violation report and clears it, and answering No in showYesNoAlert clears it too.
	 */
	static boolean trafficIncident = false;
	/**
	 * Entry picked in a "Selection" radioAlert; written to the reports only when OK is pressed,
	 * then cleared.
	 */
	static String radioPopUpSelection = "";
	/**
	 * "description:code" passed as the report name extra; "custom:000000" is the value used before
	 * any event is chosen.
	 */
	static String selectedNameCode = "custom:000000";
	/**
	 * Set by a tag linked with "@$" before the camera opens; cleared once a photo description has
	 * been stored.
	 */
	static volatile boolean allowPhotoDescription = false;

	/**
	 * Group name entered in showTagAssignDialog; it goes into the group column of every landmark
	 * line written afterwards and is cleared when Send finishes tag assignment.
	 */
	static String tagGroupName = "";
	/**
	 * Turns on the progress toasts in the upload code; false leaves the upload silent.
	 */
	static boolean debug = false;

	/**
	 * True from process start until the first sync completes. While set, Upload_FTP skips its
	 * five-second wait and ftpUploadFile connects even with nothing to send; the PHP fallback
	 * clears it after writing the sync stamp.
	 */
	static boolean startUp = true;
	/**
	 * Window token of the secure message input, recorded on each text change.
	 */
	static IBinder keyBoardBinder = null;
	static InputMethodManager mgr = null;
	/**
	 * Count of scheduled message dialogs shown in the current shift. Messages appear only while it
	 * is below 5, each OK press lowers it by one, and an alert or an end-shift message sets it to
	 * 5 to stop further dialogs.
	 */
	static int dialogCounter = 0;
	static boolean newRegistration = false;
	/**
	 * Static so a newly created activity can cancel the timer started by an earlier instance
	 * before scheduling its own, which keeps a single status loop running.
	 */
	static Timer statusDisplayTimer;
	/**
	 * Time of the last event or alert sent, from Utility.getSystemTime(true). The status timer
	 * compares it with signal88Time before acting on an "*ALERT*" message; -1 until the first
	 * send.
	 */
	static long alertSystemTime = -1;
	/**
	 * Static because setwarningText is static; it is assigned in onCreate, so calls made before
	 * that point would find it unset.
	 */
	static TextView textWarning;
	/**
	 * Blink applied to the send button after an event is chosen. With a 1000 ms duration and 10
	 * reverse repeats it runs 11 passes, about 11 seconds, and if still armed at the end the
	 * listener presses Send itself.
	 */
	static final Animation animation = new AlphaAnimation(1, 0);
	/**
	 * True while the send-button blink is armed. The spinner listener and the sub-event dialog
	 * clear it, so the automatic Send fires only when the blink runs out untouched.
	 */
	static boolean animRunning = false;
	static Timer keyBoardHide;
	/**
	 * Spinner positions of the break-end and lunch-end entries, loaded from Utility when time and
	 * attendance is on. After a break or lunch start the spinner jumps there so the next Send ends
	 * it; -1 until loaded.
	 */
	static int breakoutLocation = -1; // provide default
	static int lunchoutLocation = -1; // provide default
	/**
	 * Durations as "dd:hh:mm:ss"-shaped strings from Utility.getTimeDiff, written into the tar
	 * totals at end of shift and reset to zeros afterwards.
	 */
	static String breakTime = "00:00:00:00";
	static String lunchTime = "00:00:00:00";
	/**
	 * Timestamp sent as the clock-in time for online time and attendance. Clock-out sends it
	 * together with the current time and then clears it; it is stored in preferences under
	 * "ClkIn".
	 */
	static String clockInTime;
	/**
	 * Limits the "GPS MUST be enabled" prompt to one showing; checkLocationServices clears it when
	 * the prompt appears, and choosing OK sets it again.
	 */
	static boolean gpsReminder = true;
	/**
	 * Set through setShowWait before the screen is recreated. onCreate then restores the officer
	 * and shift from preferences, and onResume shows a "Restoring session" dialog, restarts the
	 * service and returns early.
	 */
	volatile static boolean showWait = false;
	/**
	 * True while onResume reloads parameters; show_users_dialog refuses to open while it is set,
	 * because the officer fields may be half restored.
	 */
	static boolean loadingState = false;

	/**
	 * Cursor row of the next tag the tour expects, set by updateTour from the order list; -1 when
	 * no tour is running.
	 */
	static int touritemNumber = -1;
	/**
	 * Display form of the tour schedule, such as "21:00 hrs for 45 mins", built in
	 * show_tours_dialog and passed to Utility.istourOntime.
	 */
	static String tourTime = "";
	/**
	 * Tour deadline in epoch milliseconds: today's date at the tour time plus the reminder
	 * minutes, or 0 when the time cannot be parsed.
	 */
	static Long tourEnd = 0L;
	/**
	 * Entries "fileName;description" collected during a shift or tour; endtrpFile appends them
	 * under a ***PHOTO*** marker and clears the list.
	 */
	static List<String> tourPhotos = new ArrayList<String>();
	/**
	 * Time-and-attendance stage advanced by onResume: 1 is a start-of-shift location scan, 2 an
	 * end-of-shift scan to be recorded, 5 the signature question showing, and 3 the step that
	 * closes the tar file and ends the shift.
	 */
	static short taa = 0;
	Spinner spinner;
	/**
	 * Pattern for "date time" strings; the tour deadline is parsed as Utility.getLocalDate plus a
	 * space plus the tour time, so the date must come in MM-dd-yy form or the parse fails and
	 * tourEnd becomes 0.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy HH:mm:ss",
			Locale.US);

	/**
	 * Permissions requested together when the OK button of an alert with action code "permission"
	 * is pressed.
	 */
	String[] PERMISSIONS = { Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_SMS, Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.CALL_PHONE };

	ImageView serverImage, gpsImage;

	static String CRLF = "\r\n";

	/**
	 * Status timer tick counter cycling 0 to 16, 17 ticks of 2 seconds each, about 34 seconds a
	 * cycle. Tick 1 rechecks GPS and tick 12 pushes a status update.
	 */
	int timeCounter = 0;
	/**
	 * Elapsed-realtime stamp of the last accepted Send press; a press within 2000 ms of it is
	 * ignored.
	 */
	private long mLastClickTime = 0L;
	/**
	 * Elapsed-realtime stamp of the last NFC read; a new NFC intent within 5000 ms only shows "Try
	 * again". A failed read resets it to 0 so the tag can be tried again at once.
	 */
	private long mLastScanTime = 0L;
	boolean chekUpdate = true;
	/**
	 * Name generated for the time-and-attendance signature image, passed to SignatureScreen and
	 * written after the signature marker in the tar record.
	 */
	String signaturefileName = "";
	String show_alert_title = "";
	String show_alert_message = "";
	boolean incidentcodeSent = false;

	/**
	 * Short press feedback for the screen buttons: a 50 ms fade that reverses once.
	 */
	final Animation buttonClick = new AlphaAnimation(1, 0);
	/**
	 * Full path of the last photo, video or audio file; onActivityResult and the photo description
	 * alert rebuild the short report name from its underscore-separated pieces.
	 */
	public String file_name = "";

	/**
	 * The one upload task; syncftpUpload cancels any previous one before starting a new one, and
	 * callers check its status so a running pass is not doubled.
	 */
	Upload_FTP fileUpload = null;
	Intent cameraIntent = null;

	/**
	 * Records that a tour was chosen while off shift, so startShiftCode can write the "Tour ...
	 * selected" event into the new activity report.
	 */
	public boolean offShiftTourSelectedEvent = false;
	/**
	 * Set for a tour whose name begins and ends with '*': any scanned tag is logged to the tour
	 * file and counted, with no order or list of expected tags.
	 */
	public boolean freeTourSelected = false;
	/**
	 * Count of tags logged on a free tour; endtrpFile reports it as both the scanned and the total
	 * figure.
	 */
	public int numFreeTagsScanned = 0;

	// last GSM signal strength reported by the telephony listener
	int SignalStrength = 0;

	// maintain the connection state
	connPhoneStateListener connectionListener;
	signalPhoneStateListener signalListener;

	PowerManager pm;
	/**
	 * Partial wake lock. onCreate takes it when pings are sent off shift, startShiftCode takes it
	 * otherwise, and end shift releases it only when pings are off.
	 */
	PowerManager.WakeLock wl = null;

	// clock in variables
	boolean onLineClockIn = false;
	/**
	 * Pending online clock actions, saved to and reloaded from preferences; onResume runs
	 * startShiftCode or endshiftCode for each one set and then clears it.
	 */
	boolean onLineClockOut = false;

	/**
	 * Tag name chosen in SelectTagName, either from the list or typed; AssignTagNameNumber pairs
	 * it with the scanned tag id.
	 */
	String tagNameSelected = "";
	/**
	 * Passes the cell signal strength to Utility whenever the telephony service reports a change;
	 * registered in onCreate.
	 */
	class signalPhoneStateListener extends PhoneStateListener {
		@Override
		public void onSignalStrengthsChanged(SignalStrength ss) {
			super.onSignalStrengthsChanged(ss);
			TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// On LTE the cell strength is forced to 99 and the stored SignalStrength field keeps its
			// previous value.
			boolean isLte = tManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;
			if (isLte) {
				Utility.setCellSignalStrength(99);
				return;
			}

			// A missing SignalStrength object is reported as 99, the same figure used for LTE
			// above.
			if (ss != null)
				HomeScreen.this.SignalStrength = ss.getGsmSignalStrength();
			else
				HomeScreen.this.SignalStrength = 99;

			Utility.setCellSignalStrength(HomeScreen.this.SignalStrength);
		}
	}

	/**
	 * Keeps Utility's cell-connected flag in step with the data connection: only DATA_CONNECTED
	 * counts as connected, while disconnected, connecting and suspended all count as not
	 * connected. Any other state leaves the flag as it was.
	 */
	class connPhoneStateListener extends PhoneStateListener {
		@Override
		public void onDataConnectionStateChanged(int state) {
			super.onDataConnectionStateChanged(state);
			switch (state) {
			case TelephonyManager.DATA_DISCONNECTED:
				Utility.setCellConnected(false);
				break;
			case TelephonyManager.DATA_CONNECTING:
				Utility.setCellConnected(false);
				break;
			case TelephonyManager.DATA_CONNECTED:
				Utility.setCellConnected(true);
				break;
			case TelephonyManager.DATA_SUSPENDED:
				Utility.setCellConnected(false);
				break;
			default:
				break;

			}
		}
	}

	FrameLayout framelayout;
	private NfcAdapter nfcAdapter;
	/**
	 * Re-delivers tags to this activity while it is in the foreground. SINGLE_TOP makes them
	 * arrive through onNewIntent rather than starting a second copy of the screen.
	 */
	PendingIntent pendingIntent;
	NdefMessage mNdefPushMessage;
	TextView textuserName;

	/**
	 * Database helpers are built in onCreate but opened only around each use; every method here
	 * opens and closes the helper it needs.
	 */
	messagesDB mDB;
	GuardTraxDB myDatabase;
	long id;
	/**
	 * Cursor field used by the upload task for its status-0 record pass, which runs outside the
	 * block where that task declares a cursor of its own.
	 */
	Cursor cursor;
	/**
	 * Sub-selection chosen in a "subEvent" radioAlert. Send appends it to incidentDescription
	 * after a space and then clears it.
	 */
	String subEvent;

	officerDataBase officerDB;
	TelephonyManager TelephonManager;
	eventsDataBase eDB;
	tourDataBase tourDB;
	contactsDataBase contactsDB;
	trafficDataBase trafficDB;
	ftpDataBase ftpdatabase;
	GTParams gtDB;
	autoMakeModelDB ammDB;
	accountsDB aDB;
	PreferenceDB preferenceDB;
	Button btn_camera, btn_send, btn_mic;
	Button btn_report_screen, btn_dial_screen, btn_scan_screen,
			btn_time_attendance;
	/**
	 * Most recent single-choice dialog; the button and item handlers of SelectTagName and
	 * radioAlert dismiss it through this field.
	 */
	AlertDialog choiceDialog;

	/**
	 * Opens ReportScreen for an incident. The traffic branch switches the type to a parking
	 * violation report with itemNum -1 and consumes the trafficIncident flag, so the next incident
	 * report is a normal one.
	 */
	Runnable incidentreportScreen = new Runnable() {
		public void run() { // Create the report intent and set as report type

			Intent intent = new Intent();
			intent.setClass(HomeScreen.this, ReportScreen.class);
			intent.putExtra("type", "Incident Report");
			intent.putExtra("name", selectedNameCode);
			intent.putExtra("incident", HomeScreen.incidentDescription);
			intent.putExtra("fromFile", "no");

			if (trafficIncident) {
				intent.putExtra("type", "Parking Violation Report");
				intent.putExtra("traffic", "yes");
				intent.putExtra("itemNum", -1);
				trafficIncident = false;
			} else {
				intent.putExtra("traffic", "no");
				// The index stored by the spinner listener, position minus 3, tells ReportScreen
				// which incident entry was picked.
				intent.putExtra("itemNum", selectedCodePosition);
			}
			startActivity(intent);
		}
	};

	/**
	 * Opens ReportScreen as a blank activity report (a note) under the current selectedNameCode;
	 * the main and tag flows run it directly or offer it through showYesNoAlert.
	 */
	Runnable createNote = new Runnable() {
		public void run() { // New activity report

			Intent intent = new Intent();
			intent.setClass(HomeScreen.this, ReportScreen.class);
			intent.putExtra("type", "Activity Report");
			intent.putExtra("name", selectedNameCode);
			intent.putExtra("incident", "");
			intent.putExtra("fromFile", "no");
			intent.putExtra("fileName", "");
			intent.putExtra("traffic", "no");
			intent.putExtra("itemNum", -1);
			startActivity(intent);
		}
	};



	/**
	 * Builds the screen, creates the database helpers and GT folders, registers phone and NFC
	 * listeners, and restores state from the bundle or preferences. On the first creation in the
	 * process it also creates missing databases, loads parameters, fills the spinner and starts
	 * MainService.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		String message;
		super.onCreate(savedInstanceState);
		// Application context, kept for work that runs after dialogs or this activity have gone.
		ctx = getApplicationContext();
		try {
			// Version name from the package; if the lookup fails, whatever GTConstants.version
			// held before stays.
			GTConstants.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		// Input method service, kept in a static field.
		mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.homescreen);
		gpsImage = findViewById(R.id.imageGps);
		serverImage = findViewById(R.id.imageServer);
		// The GPS and server icons stay hidden until the status timer sets them on its first tick.
		gpsImage.setVisibility(View.INVISIBLE);
		serverImage.setVisibility(View.INVISIBLE);

		// Initialize on create

		myDatabase = new GuardTraxDB(this);
		// Constructing a helper does not open its database, so these lines do no disk work; the
		// checkDataBase, open and close calls further down create any missing files.
		preferenceDB = new PreferenceDB(this);
		ftpdatabase = new ftpDataBase(this);
		gtDB = new GTParams(this);
		aDB=new accountsDB(this);
		trafficDB=new trafficDataBase(this);
		tourDB=new tourDataBase(this);
		ammDB=new autoMakeModelDB(this);
		mDB=new messagesDB(this);
		officerDB=new officerDataBase(this);
		contactsDB=new contactsDataBase(this);
		eDB=new eventsDataBase(this);
		// The GT folders that the reports, tours, uploads and documents are written to
		for (String folder : new String[] {GTConstants.dardestinationFolder, GTConstants.sendfileFolder,
				GTConstants.receivefileFolder, GTConstants.documentfileFolder, GTConstants.syncfileFolder}) {
			// mkdirs makes each folder and any missing parents; a folder that already exists is
			// left untouched and the result is not checked.
			new File(folder).mkdirs();
		}

		// Setup phone state listener
		try {
			// Both listeners are registered only when the telephony service exists, and any
			// failure while registering is ignored so the screen still loads.
			signalListener = new signalPhoneStateListener();
			connectionListener = new connPhoneStateListener();

			TelephonManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (TelephonManager != null) {
				TelephonManager.listen(signalListener,
						PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
				TelephonManager.listen(connectionListener,
						PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
			}

		} catch (Exception e) {}

		// WakeLock will be used to keep the app waking up if GT is in sleep mode
		try {
			// The wake lock is only created here; it is acquired further down when pings are on,
			// or at shift start.
			pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (pm != null) {
				wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"GuardTrax:HomeWakelockTag");
			}
		} catch (Exception e) {
			wl = null;
		}

		// Setup NFC tag detection
		try {
			// Only on devices with NFC: the launch intent goes through resolveIntent first, in
			// case a tag opened the app, and then the adapter and the pending intent for
			// foreground dispatch are prepared.
			if (HomeScreen.this.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_NFC)) {
				// Handle all of our received NFC intents in this activity.
				resolveIntent(getIntent());
				try {
					NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
					if (manager != null) {
						nfcAdapter = manager.getDefaultAdapter();
					}
				} catch (Exception e) {}
				// Handle all of our received NFC intents in this activity.
				try {
					// Flags 0 give a plain PendingIntent; FLAG_ACTIVITY_CLEAR_TOP together with
					// SINGLE_TOP sends each tag back to this existing screen.
					pendingIntent = PendingIntent.getActivity(
							this,
							0,
							new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TOP),
							0);
					// Create a message to write.
					mNdefPushMessage = new NdefMessage(new NdefRecord[] {
							Utility.newTextRecord(
									"Message from NFC Reader :-)",
									Locale.ENGLISH, true)
					});
				} catch (Exception e) {}
				if (!nfcAdapter.isEnabled()) {
					Toast.makeText(this, "NFC is disabled.",
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {}

		// Restore the saved state of the screen
		if (savedInstanceState != null) {
			// Restores the values written by onSaveInstanceState; each key here must match the key
			// used there, or the field comes back as null, 0 or false.
			message = savedInstanceState.getString("message");
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			GTConstants.darfileName = savedInstanceState.getString("darfileName");
			GTConstants.tarfileName = savedInstanceState.getString("tarfileName");
			GTConstants.trpfilename = savedInstanceState.getString("trpfilename");
			GTConstants.srpfileName = savedInstanceState.getString("srpfileName");
			GTConstants.accountName = savedInstanceState.getString("accountName");
			GTConstants.darTemplate = savedInstanceState.getString("darTemplate");
			Utility.setcurrentState(savedInstanceState.getString("currentState"));

			Utility.setSessionStart(savedInstanceState.getString("getsessionStart"));
			selectedCode = savedInstanceState.getString("selectedCode");
			lunchTime = savedInstanceState.getString("lunchTime");
			breakTime = savedInstanceState.getString("breakTime");
			signaturefileName = savedInstanceState.getString("signaturefileName");
			GTConstants.tourName = savedInstanceState.getString("tourName");
			tourTime = savedInstanceState.getString("tourTime");
			tourEnd = savedInstanceState.getLong("tourEnd");
			lunchoutLocation = savedInstanceState.getInt("lunchoutLocation");
			breakoutLocation = savedInstanceState.getInt("breakoutLocation");
			touritemNumber = savedInstanceState.getInt("touritemNumber");
			GTConstants.gpsAccuracy = savedInstanceState.getInt("gpsAccuracy");
			chekUpdate = savedInstanceState.getBoolean("chekUpdate");
			GTConstants.sendData = savedInstanceState.getBoolean("send_data");
			GTConstants.isTour = savedInstanceState.getBoolean("isTour");
			GTConstants.isGeoFence = savedInstanceState.getBoolean("isGeoFence");
			GTConstants.sendUDP = savedInstanceState.getBoolean("sendUDP");
			GTConstants.tcpPort = savedInstanceState.getInt("tcpPort");
			GTConstants.tcpAddress = savedInstanceState.getString("tcpAddress");
			GTConstants.report_name = savedInstanceState.getString("reportName");
			GTConstants.officerID = savedInstanceState.getString("officerID");
			GTConstants.version = savedInstanceState.getString("version");
			clockInTime = savedInstanceState.getString("clkin");
			GTConstants.useExternalScannerApp = savedInstanceState.getBoolean("externalScanner");
			GTConstants.isOnlineTimeandAttendance = savedInstanceState.getBoolean("onlineTaa");
			GTConstants.isLoginRequired = savedInstanceState.getBoolean("loginRequired");
			GTConstants.sendPing = savedInstanceState.getBoolean("sendOffShiftPing");
			GTConstants.offShiftTracking = savedInstanceState.getBoolean("offShiftTracking");
			GTConstants.isAppSuspended = savedInstanceState.getBoolean("isAppSuspended");
			GTConstants.startShiftOnOfficerSwap = savedInstanceState.getBoolean("startShiftOnOfficerSwap");
			GTConstants.allowAssistedGps = savedInstanceState.getBoolean("allowAssistedGps");
			GTConstants.isTagScanReports = savedInstanceState.getBoolean("isTagScanReports");
			GTConstants.isUniqueTagScanReports = savedInstanceState.getBoolean("isUniqueTagScanReports");
			GTConstants.isAllowAddOfficers  = savedInstanceState.getBoolean("isAllowAddOfficers");
			GTConstants.isLocked = savedInstanceState.getBoolean("isLocked");
			GTConstants.isIncludeTourTagsInActivity = savedInstanceState.getBoolean("isIncludeTourTagsInActivity");
			GTConstants.messageTimer = savedInstanceState.getLong("messageTimer");
			GTConstants.PANIC_NUMBER = savedInstanceState.getString("panicNumber");
			GTConstants.locateLicenses = savedInstanceState.getString("locateLicenses");
			GTConstants.isMapit = savedInstanceState.getBoolean("isMapit");

		} else {
			// With showWait set, the officer, shift state and clock-in time come from preferences.
			// Otherwise the screen starts off shift with the placeholder officer "Officer" and id
			// "FFFFFF", which other code reads as "no user selected".
			if (showWait) {
				GTConstants.report_name = Utility.getsharedPreference(this,"OfficerName");
				GTConstants.officerID = Utility.getsharedPreference(this,"OfficerID");
				Utility.setcurrentState(Utility.getsharedPreference(this,"ShiftState"));
				clockInTime=Utility.getsharedPreference(this,"clkin");
			} else {
				Utility.setcurrentState(GTConstants.offShift);
				selectedCode = GTConstants.startShift;
				GTConstants.report_name = "Officer";
				GTConstants.officerID = "FFFFFF";
				startUp = true;
			}

		}

		// 11 passes of 1 second each (the first run plus 10 repeats) give the officer about 11
		// seconds to change the selection before Send is pressed for them.
		animation.setDuration(1000);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(10);
		animation.setRepeatMode(Animation.REVERSE);
		// Arms the blink on start and sends automatically on end. Code that cancels the blink
		// clears animRunning first, so an end callback caused by that cancel does nothing.
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Only an armed blink sends: animRunning is cleared first, so one blink causes at
				// most one beep and one Send.
				if (animRunning) {
					animRunning = false;
					Utility.beep_buzz(HomeScreen.this, true, true, 1);
					btn_send.performClick();
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				animRunning = true;

			}
		});

		// Press feedback for every button: 50 ms fading out and 50 ms back.
		buttonClick.setDuration(50);
		buttonClick.setInterpolator(new LinearInterpolator());
		buttonClick.setRepeatCount(1);
		buttonClick.setRepeatMode(Animation.REVERSE);

		// Banner for warnings, account and tour names; tapping it shows the tour progress dialog.
		textWarning = findViewById(R.id.txtWarning);
		textWarning.setWidth(500);
		textWarning.setGravity(Gravity.CENTER);
		textWarning.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tourName of one character, the " " that manageCurrentTour leaves, means no
				// tour is selected, so there is nothing to show.
				if (GTConstants.isTour &&  GTConstants.tourName.length() > 1) {
					displaytourInfo();
				}
			}
		});

		btn_time_attendance = findViewById(R.id.btn_taa);
		btn_time_attendance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_time_attendance.startAnimation(buttonClick);
				// Launches another installed app by package name, or shows a toast asking for it
				// to be installed.
				goToOnlineTaa();
			}
		});

		btn_scan_screen = findViewById(R.id.btn_goto_scan);
		btn_scan_screen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_scan_screen.startAnimation(buttonClick);
				scan_click(false);
			}
		});

		btn_report_screen = findViewById(R.id.btn_goto_report);
		btn_report_screen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_report_screen.startAnimation(buttonClick);
				report_click();
			}
		});

		btn_dial_screen = findViewById(R.id.btn_goto_dial);
		// With push-to-talk enabled the dial button gets a different background and, through
		// dial_click, opens the push-to-talk app instead of the panic screen.
		if (GTConstants.isPushToTalk) {
			btn_dial_screen
					.setBackgroundResource(R.drawable.btn_blank_ptt);
		}
		btn_dial_screen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_dial_screen.startAnimation(buttonClick);
				dial_click();
			}
		});

		btn_mic = findViewById(R.id.btn_mic);
		btn_mic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_mic.startAnimation(buttonClick);
				// Audio and video capture are refused off shift, because their report lines go
				// into the shift's activity report.
				if (Utility.getcurrentState().equals(GTConstants.offShift)) {
					show_alert_title = "Error";
					show_alert_message = "You must start your shift!";
					showAlert(show_alert_title, show_alert_message,
							true, "");
				} else {
					AV_click();
				}
			}
		});

		btn_camera = findViewById(R.id.btn_camera);
		btn_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_camera.startAnimation(buttonClick);
				if (Utility.getcurrentState().equals(GTConstants.offShift)) {
					show_alert_title = "Error";
					show_alert_message = "You must start your shift!";
					showAlert(show_alert_title, show_alert_message,
							true, "");
				} else {
					camera_click();
				}
			}
		});

		btn_send = findViewById(R.id.btn_Send);
		// The Send button drives the shift state machine: restart after registration, registration
		// and suspension checks, finishing tag assignment, start and end shift, lunch and break,
		// and logging any other event code with its report follow-up.
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {

				// After a registration the next Send relaunches the app: the launcher intent is
				// set to fire 500 ms later through AlarmManager and this screen finishes, so the
				// new license is loaded from scratch.
				if (newRegistration) {
					newRegistration = false;
					Intent nextintent = getPackageManager().getLaunchIntentForPackage(getPackageName());
					if (nextintent != null) {
						nextintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					}
					final PendingIntent ri = PendingIntent.getActivity(HomeScreen.this, 0,
							nextintent, PendingIntent.FLAG_ONE_SHOT);
					AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
					if (alarmManager != null) {
						alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, ri);
					}
					finish();
					return;
				}

				// Double-press guard: with presses at 0 ms and 1500 ms the second is dropped,
				// while a press at 2100 ms goes through.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// Any accepted Send counts as activity: it wakes from sleep mode, allows data to
				// be sent and restarts the no-motion timer.
				GTConstants.isOnSleep = false;
				GTConstants.sendData = true;
				GTConstants.noMotionTimer = Utility.getSystemTime(false);

				// An unregistered device can do nothing else; if it is on shift, the shift is also
				// ended.
				if (!Utility.deviceRegistered()) {
					// A license that does not start with "0" offers automatic registration with
					// that license; otherwise the "Not Registered" action clears the stored
					// license when OK is pressed.
					if (!GTConstants.LICENSE_ID.substring(0, 1).equals("0")) {
						show_alert_title = "Warning";
						show_alert_message = "You are NOT registered!  Auto register?";
						showAlert(show_alert_title,
								show_alert_message, false, "Auto Register");
					} else {
						show_alert_title = "Warning";
						show_alert_message = "You are NOT registered!";
						showAlert(show_alert_title,
								show_alert_message, true, "Not Registered");
					}
					// end shift and sign off officer
					if (Utility.getcurrentState().equals(GTConstants.onShift)) {
						// Send stays disabled until endshiftCode's countdown finishes, which
						// prevents a second end shift while files are being closed.
						btn_send.setEnabled(false);
						endshiftCode(false);
					}
					return;
				}
				// If app license is suspended, show the support contact
				if (GTConstants.isAppSuspended) {
					// The suspension notice lists the support contacts, one per line, and Send
					// does nothing else.
					String message = GTConstants.suspendMessage + CRLF + GTConstants.gtSupportEmail + CRLF + GTConstants.gtSupportPhone;
					showAlert("Warning",message, true, "");
					return;
				}
				// Finish tag assignment
				if (GTConstants.isAssigntags) {

					// Ending assignment first, so setwarningText builds the normal banner again
					// instead of the assignment prompt.
					GTConstants.isAssigntags = false;
					setwarningText("");
					if (!GTConstants.allowAssistedGps) {
						GTConstants.allowAssistedGps = false;
					}

					// Location updates were switched on only for tag assignment; they stop unless
					// off-shift tracking wants them.
					if (!GTConstants.offShiftTracking) {
						MainService.pauseLocationListener();
						GTConstants.offShiftTracking = false;
					}

					// move tag file to send folder
					File dardestinationFile = new File(GTConstants.dardestinationFolder, GTConstants.tagNameNumberFileName);
					// The tag file goes out as a .csv named after the license from character 7 on
					// plus the UTC date and time, for example "<license tail>_<utc date>_<utc
					// time>.csv".
					File destinationFile = new File(GTConstants.sendfileFolder, GTConstants.LICENSE_ID.substring(7)
							+ "_" + Utility.getUTCDate() + "_" + Utility.getUTCTime() + ".csv");
					// setUploadAvailable marks that the uploader has something to send.
					dardestinationFile.renameTo(destinationFile);
					tagGroupName = "";
					Utility.setUploadAvailable();

					return;
				} else {

					// Every other Send path first checks the shift state against the selected
					// code.
					incidentcodeSent = true;
					btn_send.startAnimation(buttonClick);
					// Off shift, the only code allowed is start shift; the spinner goes back to
					// position 0, where off-shift selection starts.
					if (Utility.getcurrentState().equals(GTConstants.offShift) &&
							!selectedCode.equals(GTConstants.startShift)) {
						show_alert_title = "Error";
						show_alert_message = "You must start your shift!";
						showAlert(show_alert_title, show_alert_message,
								true, "");
						spinner.setSelection(0);
					} else {
						// Start shift is refused while already on shift (the spinner moves to
						// position 2, the on-shift default). Online time and attendance clocks in,
						// other setups start the shift directly, and both ask for a user first
						// when only the placeholder name is set.
						if (selectedCode.equals(GTConstants.startShift)) {
							if (Utility.getcurrentState().equals(GTConstants.onShift)) {
								show_alert_title = "Warning";
								show_alert_message = "You must end shift!";
								spinner.setSelection(2);
								showAlert(show_alert_title,
										show_alert_message, true, "");
							} else if (GTConstants.isOnlineTimeandAttendance) {
								// An empty name or the placeholder "Officer" means nobody is
								// chosen; the user dialog then continues to the online clock-in.
								if (GTConstants.report_name.equals("Officer") ||
										GTConstants.report_name.length() < 1) {
									show_users_dialog(false, true);
								} else {
									showOnlineTaa(true);
								}
							} else {
								// A pending sync-file update is announced; OK on that alert
								// restarts the app through the "restartsyncTimer" action.
								if (Utility.getpostorderAvailable()) {
									showAlert("Sync Update", "Update of sync file required", true,
											"restartsyncTimer");
								}
								// A temporary officer name stored in preferences is used once and
								// then cleared.
								String tOName=Utility.getsharedPreference(HomeScreen.this,"tempOfficerName");
								if(tOName.length() >1){
									GTConstants.report_name=tOName;
									Utility.storesharedPreference(HomeScreen.this,"tempOfficerName","");
								}
								if (GTConstants.report_name.equals("Officer") ||
										GTConstants.report_name.length() < 1) {
									show_users_dialog(true, false);
								} else {
									startShiftCode();
								}
							}
						} else if (selectedCode.equals(GTConstants.endShift)) {
							// End shift
							if (!Utility.getcurrentState().equals(GTConstants.onShift) &&
									GTConstants.isTimeandAttendance) {
								// Reaching this branch means the state is neither on shift nor off
								// shift (off shift was caught above), so the officer is still on
								// lunch or break.
								show_alert_title = "Error";
								show_alert_message = "You must end your Lunch / Break!";
								showAlert(show_alert_title,
										show_alert_message, true, "");
								spinner.setSelection(2);
							} else if (GTConstants.isTimeandAttendance) {
								// With time and attendance the shift ends after the location scan:
								// stage 2 in onResume writes the totals and leads to the signature
								// step.
								show_taa_scan(false, true);
							} else if (GTConstants.isOnlineTimeandAttendance) {
								// Online time and attendance clocks out and then ends the shift.
								showOnlineTaa(false);
							} else {
								btn_send.setEnabled(false);
								endshiftCode(false);
							}
						} else {
							// Other Event codes besides start or stop shift
							if (Utility.isselectionValid(HomeScreen.this, selectedCode)) {
								// Update current user state.
								if (selectedCode.equalsIgnoreCase(GTConstants.lunchin)
										|| selectedCode
										.equalsIgnoreCase(GTConstants.lunchout)
										|| selectedCode
										.equalsIgnoreCase(GTConstants.startbreak)
										|| selectedCode
										.equalsIgnoreCase(GTConstants.endbreak)) {
									// Time-and-attendance file line "<spinner
									// text>;<time>;<date>", appended to the current tar file.
									if (GTConstants.isTimeandAttendance) {
										// The spinner's visible text is logged rather than the key
										// code.
										String recline =
												spinner.getSelectedItem()
														.toString()
														+ ";"
														+ Utility.getLocalTime()
														+ ";"
														+ Utility.getLocalDate()
														+ "\r\n";
										Utility.write_to_file(
												GTConstants.dardestinationFolder
														+ GTConstants.tarfileName,recline,true );
									}
									// Save lunch start and break start
									if (selectedCode.equalsIgnoreCase(GTConstants.lunchin)) {
										// Lunch or break start sets the state and records its
										// start time in Utility for the later duration.
										Utility.setcurrentState(GTConstants.onLunch);
										Utility.setlunchStart(true);
										setuserBanner();
									}
									if (selectedCode.equalsIgnoreCase(GTConstants.startbreak)) {
										Utility.setcurrentState(GTConstants.onBreak);
										Utility.setbreakStart(true);
										setuserBanner();
									}
									// Update current state
									if (selectedCode.equalsIgnoreCase(GTConstants.lunchout)) {
										// Lunch end returns to on shift and stores the lunch
										// length from the recorded start to now, for example start
										// 12:00:00 and end 12:30:15 give a 30-minute 15-second
										// difference.
										Utility.setcurrentState(GTConstants.onShift);
										lunchTime = Utility.getTimeDiff(Utility.getlunchStart(), Utility
												.getLocalDateTime());
										setuserBanner();
									}
									// Break end works like lunch end, but for breakTime.
									if (selectedCode.equalsIgnoreCase(GTConstants.endbreak)) {
										Utility.setcurrentState(GTConstants.onShift);
										breakTime = Utility.getTimeDiff(Utility.getbreakStart(), Utility
												.getLocalDateTime());
										setuserBanner();
									}
								}
								// Toast for event
								ToastMessage.displayToastFromResource(HomeScreen.this, 5,
										Gravity.CENTER, (ViewGroup) findViewById(R.id.toast_layout_root));
								// A sub-event from the radio dialog is appended after a space to
								// the description already set by the spinner; otherwise the
								// spinner text is used on its own.
								if (subEvent != null) {
									incidentDescription += " " + subEvent;
									subEvent = null;
								} else {
									incidentDescription = spinner.getSelectedItem().toString();
								}
								// Descriptions containing four spaces in a row are not logged or
								// sent as events; this holds for codes whose four trailing spaces
								// only open a note.
								if (!incidentDescription.contains("    ")) {
									String recline = "Event; " + incidentDescription + ";" +
											Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n";
									Utility.write_to_file(GTConstants.dardestinationFolder
											+ GTConstants.darfileName, recline, true);
									// srpfileName is " " when no account is open, so a length
									// above 1 means an account report is active and receives the
									// same line.
									if(GTConstants.srpfileName.length() >1) {
										Utility.write_to_file(GTConstants.dardestinationFolder
												+ GTConstants.srpfileName, recline, true);
									}
									send_event(selectedCode, false);
								}
								// For a traffic code without trailing space, ask whether to open
								// the parking violation form.
								if (incidentDescription.charAt(incidentDescription
										.length() - 1) != ' ' && trafficIncident) {
									showYesNoAlert("Report",
											"Create a Parking Violation?", incidentreportScreen);
								}
								// The trailing-space count picks the follow-up. "Check    " (four)
								// opens a note at once, "Check   " (three) opens an incident
								// report at once, "Check  " (two) asks about a note, "Check" asks
								// about an incident report, and "Check " (one) only logs the
								// event.
								if (incidentDescription.charAt(incidentDescription
										.length() - 1) == ' '
										&& incidentDescription.charAt(incidentDescription
										.length() - 2) == ' '
										&& incidentDescription.charAt(incidentDescription
										.length() - 3) == ' '
										&& incidentDescription.charAt(incidentDescription
										.length() - 4) == ' '
										&& incidentDescription.charAt(incidentDescription
										.length() - 5) != ' ') {
									createNote.run();
								} else if (incidentDescription.charAt(incidentDescription
										.length() - 1) == ' '
										&& incidentDescription.charAt(incidentDescription
										.length() - 2) == ' '
										&& incidentDescription.charAt(incidentDescription
										.length() - 3) == ' '
										&& incidentDescription.charAt(incidentDescription
										.length() - 4) != ' ') {
									incidentreportScreen.run();
								} else if (incidentDescription.charAt(incidentDescription
										.length() - 1) == ' '
										&& incidentDescription.charAt(incidentDescription
										.length() - 2) == ' '
										&& incidentDescription.charAt(incidentDescription
										.length() - 3) != ' ') {
									showYesNoAlert("Report", "Create a Note?", createNote);
								} else {
									// normal message
									if (incidentDescription.charAt(incidentDescription
											.length() - 1) != ' '
											&& !trafficIncident) {
										showYesNoAlert("Report",
												"Create an Incident Report?", incidentreportScreen);
									}

								}
							}
							// After lunch or break starts, the spinner moves to the matching end
							// entry so the next Send closes it; otherwise it goes back to position
							// 2.
							if (selectedCode.equalsIgnoreCase(GTConstants.lunchin)) {
								spinner.setSelection(lunchoutLocation);
							} else if (selectedCode.equalsIgnoreCase(GTConstants.startbreak)) {
								spinner.setSelection(breakoutLocation);
							} else {
								spinner.setSelection(2);
							}
						}
					}
				}
			}
		});

		// service_intent is still null only on the first creation in this process; a screen
		// recreated while the service is running skips database setup, spinner setup and service
		// start.
		if (GTConstants.service_intent == null) {
			// checks if files are missing and re-install
			if (!preferenceDB.checkDataBase()) {
				// Opening and closing a helper whose database file is missing creates it.
				preferenceDB.open();
				preferenceDB.close();
			}
			if (!aDB.checkDataBase()) {
				aDB.open();
				aDB.close();
			}
			if (!myDatabase.checkDataBase()) {
				myDatabase.open();
				myDatabase.close();
			}
			if (!ftpdatabase.checkDataBase()) {
				ftpdatabase.open();
				ftpdatabase.close();
			}
			if (!gtDB.checkDataBase()) {
				gtDB.open();
				gtDB.close();
			}
			if (!trafficDB.checkDataBase()) {
				trafficDB.open();
				trafficDB.close();
			}
			if(!tourDB.checkDataBase()) {
				tourDB.open();
				tourDB.close();
			}
			if(!ammDB.checkDataBase()) {
				ammDB.open();
				ammDB.close();
			}
			if(!mDB.checkDataBase()) {
				mDB.open();
				mDB.close();
			}
			if(!officerDB.checkDataBase()) {
				officerDB.open();
				officerDB.close();
			}
			if(!contactsDB.checkDataBase()) {
				contactsDB.open();
				contactsDB.close();
			}
			if(!eDB.checkDataBase()) {
				eDB.open();
				eDB.close();
			}
			// *** GT Params must be loaded first - next Preference ***
			loadGTParams();
			// Preferences are loaded after the GT parameters, as the note above requires.
			loadPreferenceDataBase();
			// Optional background image behind the spinner, chosen by a parameter.
			framelayout = findViewById(R.id.spinner_frame);
			if (GTConstants.isActivitiesBackground)
				framelayout.setBackgroundResource(R.drawable.incident_codes_activities);
			// Horizontal Spinner
			spinner = findViewById(R.id.spinner_list);
			// Fills the spinner with the incident code list and selects the default for the
			// current state.
			initializeSpinnerControl();
			// Kept disabled until a shift starts.
			spinner.setEnabled(false);

			// Service start, GPS check and log-record count happen only for a registered device.
			if (Utility.deviceRegistered()) {
				// If GPS is turned off display message to turn on GPS - use once
				if (gpsReminder) {
					// gpsReminder is still true at this point unless the prompt was already shown
					// in this process.
					checkLocationServices();
				}
				// Counts records still waiting to be sent, which drives the "pending" warning and
				// the upload loop.
				loadNumLogRecords();
				// After a boot triggered by a text message, Send is pressed automatically 5
				// seconds later and the boot marker goes back to "normalBoot" so this happens
				// once.
				if (Utility.getsharedPreference(this,"bootString").equals("txtBoot")) {
					// if booted from a text message, press send after a delay
					int timeout = 5000;
					// The delay gives the service and spinner time to be ready before Send runs.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Utility.storesharedPreference(HomeScreen.this,"bootString", "normalBoot");
							btn_send.performClick();
						};
					}, timeout);
				}
				// Start the service
				initService();
			}

		}

		// Check for NFC
		if (Utility.isNfc(this)) {
			// When Utility.isNfc reports true, the officer is offered the NFC settings; OK opens
			// them through the "NFC" action.
			showAlert("Settings", "To scan RFID tags you must turn on NFC", false, "NFC");
		}

		// Acquire wakelock
		if (GTConstants.sendPing) {
			// With off-shift pings enabled the wake lock is held from startup rather than only
			// during a shift.
			if (wl != null) {
				wl.acquire();
			}
		}

		try {
			// All six buttons start hidden and buttonMask bits show them: 1 scan, 2 report, 4
			// dial, 8 microphone, 16 camera, 32 time and attendance. A mask of 19 (16+2+1) shows
			// camera, report and scan.
			btn_scan_screen.setVisibility(View.INVISIBLE);
			btn_report_screen.setVisibility(View.INVISIBLE);
			btn_dial_screen.setVisibility(View.INVISIBLE);
			btn_mic.setVisibility(View.INVISIBLE);
			btn_camera.setVisibility(View.INVISIBLE);
			btn_time_attendance.setVisibility(View.INVISIBLE);

			if ((GTConstants.buttonMask & 1) == 1) {
				btn_scan_screen.setVisibility(View.VISIBLE);
			}
			if ((GTConstants.buttonMask & 2) == 2) {
				btn_report_screen.setVisibility(View.VISIBLE);
			}
			if ((GTConstants.buttonMask & 4) == 4) {
				btn_dial_screen.setVisibility(View.VISIBLE);
			}
			if ((GTConstants.buttonMask & 8) == 8) {
				btn_mic.setVisibility(View.VISIBLE);
			}
			if ((GTConstants.buttonMask & 16) == 16) {
				btn_camera.setVisibility(View.VISIBLE);
			}
			if ((GTConstants.buttonMask & 32) == 32) {
				btn_time_attendance.setVisibility(View.VISIBLE);
				// The time and attendance button is enabled only for online time and attendance.
				// Otherwise a Color.GRAY MULTIPLY filter greys it out and setColorFilter(null)
				// removes that again.
				if (GTConstants.isOnlineTimeandAttendance) {
					// Online time and attendance enables the button and removes any grey filter;
					// without it the button is shown but disabled and greyed.
					btn_time_attendance.setEnabled(true);
					btn_time_attendance.getBackground().setColorFilter(null);
				} else {
					btn_time_attendance.setEnabled(false);
					btn_time_attendance.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				}
			}

		} catch (Exception e) {}
		// The welcome box appears only on a fresh start of a licensed device (no saved bundle and
		// no session restore).
		if (GTConstants.COMPANY_NAME.length() > 1 && savedInstanceState == null) {
			if (!showWait) {
				showAlert("Welcome",
						"License assigned to: " + GTConstants.COMPANY_NAME + CRLF
								+ "Group: " + GTConstants.GROUP_NAME + CRLF
								+ "Device name: " + GTConstants.GUARDTRAX_NAME, true, "");
				// These keys, including the spelling "ComapnyName", are the ones reloadParameters
				// reads back.
				Utility.storesharedPreference(this,"Version", GTConstants.version);
				Utility.storesharedPreference(this,"ComapnyName", GTConstants.COMPANY_NAME);
				Utility.storesharedPreference(this,"GroupName", GTConstants.GROUP_NAME);
				Utility.storesharedPreference(this,"GuardTraxName", GTConstants.GUARDTRAX_NAME);
			}
		}
		// Builds the initial banner from the current state.
		setwarningText("");
	}
    /**
     * Replaces any running status timer with a new one that ticks every 2 seconds. Each tick posts
     * its work to the main thread, because it touches views, dialogs and shift state.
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
                // A Handler on the main looper carries the tick from the Timer thread onto the UI
                // thread.
                Handler handler = new Handler(ctx.getMainLooper());
                handler.post(new Runnable() {
                    public void run(){
                        //Cycle the status counter
                        if (timeCounter>15){
                            timeCounter= 0;
                        } else {
                            timeCounter++;
                        }
                        // One GPS check per cycle, and only while the reminder is still allowed.
                        if (timeCounter == 1 && gpsReminder){
                            checkLocationServices();
                        }
                        // Checkpoint text and scheduled messages are handled only while on shift,
                        // so they wait out lunch and breaks.
                        if (Utility.getcurrentState().equals(GTConstants.onShift)) {
                            //Display checkPoint message if any
                            if (GTConstants.checkPointText.length() > 0) {
                                // The checkpoint text replaces the warning banner on every
                                // on-shift tick.
                                setwarningText(GTConstants.checkPointText);
                            }
                            //Scheduled Message handler
                            if (!GTConstants.scheduledMessage.equals("")) {
                                // A scheduled "*End Shift*" message ends the shift and stops
                                // further message dialogs for this shift.
                                if (GTConstants.scheduledMessage.contains("*End Shift*")) {
                                    endshiftCode(false);
                                    dialogCounter = 5;
                                    GTConstants.scheduledMessage = "";
                                }else if (GTConstants.scheduledMessage.contains("*ALERT*")) {
                                    // Alert throttling, worked through with signal88Time 60 and
                                    // offset 30 (in getSystemTime's units): an alert 45 after the
                                    // last one is dropped, one at 75 stays and is only shown
                                    // below, and one at 100 sends event 88, restarts the window
                                    // and dials out.
                                    long lastPing = Utility.getSystemTime(true);
                                    if ((lastPing - alertSystemTime) <= GTConstants.signal88Time) {
                                        //Ignore the alert if one was sent within the signal88Time interval
                                        GTConstants.scheduledMessage = "";
                                    } else {
                                        if (lastPing - alertSystemTime > (GTConstants.signal88Time + GTConstants.signall88Offset)) {
                                            send_event("88", false);
                                            alertSystemTime = Utility.getSystemTime(true);
                                            dialogCounter = 0;
                                            GTConstants.scheduledMessage = ""; //clear out this message
                                            // Dial-out needs a number longer than 9 characters.
                                            if (GTConstants.dialOutNumber.length()>9) {
                                                Utility.makeCall(HomeScreen.this, GTConstants.dialOutNumber);
                                            }
                                        }
                                    }
                                }
                                // The message is shown, with a beep, only while fewer than 5
                                // dialogs have appeared in this shift.
                                if (dialogCounter<5 && GTConstants.scheduledMessage.length()>0) {
                                    Utility.beep_buzz(ctx,true, true, 2);
                                    showAlert("Message", GTConstants.scheduledMessage,true,"scheduledMessage");
                                    // Read before the message is cleared, because the test needs
                                    // the text.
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
                        // Server replies arrive as "Command;data". The only command handled is
                        // GetInventory, whose data "item,status" becomes a check-in or check-out
                        // question; the string is cleared whether or not it was handled.
                        if (!GTConstants.phpMessageString.equals("")) {
                            if (GTConstants.phpMessageString.contains(";")) {
                                String[] messageArray = GTConstants.phpMessageString.split(";");
                                //Handle messages
                                if (messageArray[0].equals("GetInventory")) {
                                    if (messageArray.length > 1){
                                        // The -1 limit keeps a trailing empty status field, so
                                        // items has two entries even when the status is blank.
                                        String[] items = (messageArray[1].split(",", -1));
                                        String msg = "";
                                        // The loader keeps only replies with a comma, so there are
                                        // two fields (an empty status kept); a second field
                                        // containing "In" offers Check Out, anything else Check In.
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
                        // Once per 34-second cycle an on-shift status update goes to the server
                        // when PHP updates are allowed.
                        if (timeCounter == 12) {
                            if (GTConstants.isAllowPhpUpdates && Utility.getcurrentState().equals(GTConstants.onShift)) {
                                Utility.phpAddToStatus(HomeScreen.this);
                            }
                        }
                        // Incoming messages are shown once, appended to Messages.txt in the
                        // documents folder with CRLF, and cleared.
                        if (GTConstants.incomingMessage.length()>0 ){
                            showAlert("Message", GTConstants.incomingMessage, true,"");
                            Utility.write_to_file (GTConstants.documentfileFolder + "Messages.txt", GTConstants.incomingMessage +  "\r\n", true);
                            GTConstants.incomingMessage = "";
                        }
                        // Other code requests a spinner rebuild through this flag; it is rebuilt
                        // on the UI thread here and the flag cleared.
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
                        // Only a running shift is ended: isOnSleep stays set after the end.
                        if (!Utility.getcurrentState().equals(GTConstants.offShift)
                                && ((GTConstants.isOnSleep && GTConstants.isAutoEndShift) || GTConstants.immediateEndShift)) {
                            //End shift automatically
                            endshiftCode(false);
                        }
                        // run temp FTP uploader if not already running
                        if (fileUpload == null ||
                                !fileUpload.getStatus().equals(AsyncTask.Status.RUNNING)) {
                            // Upload_FTP chains itself after each pass, so this only restarts the
                            // chain when no pass is running.
                            syncftpUpload(false);
                        }
                    }//run
                }); //handler
            } //Time Task
        } ;
        try {
            // First tick after 1 second, then every 2 seconds, until the timer is cancelled by a
            // new call, by end shift when off-shift tracking is off, or by onDestroy.
            statusDisplayTimer.schedule(updateStatus, 1000, 2000);
        } catch (Exception ignored){ }
    }

    /**
     * Reloads saved state, then handles whatever the screens opened from here left behind: a
     * session restore, pending online clock actions, a registration tag, a picked photo, the
     * time-and-attendance stage, a scan from the scan screen, and finally the uploader.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set while parameters reload so the user dialog stays closed; reloadParameters clears it
        // when done.
        loadingState = true;
        try {
            // While this screen is resumed every tag is sent here; null filters and tech lists
            // match any tag.
            if (nfcAdapter != null)
                nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        } catch (Exception ignored){ }
        // Session restore: the wait dialog closes itself after 5 seconds, and the service, status
        // timer, parameters and banner are restored before returning, which skips the rest of this
        // method for this resume.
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
            // A missing or non-numeric saved value makes reloadParameters throw; loadingState is
            // cleared here so the user dialog does not stay blocked.
            reloadParameters();
        } catch (Exception e) {
            loadingState = false;
        }
        // Pending online clock actions run first and end this resume.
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
            // A scanned registration code: 16 characters starting "AD00000" is registered
            // directly, any other tag containing "AD000" opens the registration dialog filled with
            // it.
            if (getlasttagScanned().contains("AD000")){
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
            // A photo chosen in another screen is copied into the send folder and renamed
            // "<license tail>_<utc date>_<utc time>.jpg" so the uploader accepts it under a unique
            // name.
            if (GTConstants.sendSelectedPhoto.length()>1) {
                File imagefile = new File(GTConstants.sendSelectedPhoto);
                //copy to the send folder
                String sourceFolder = imagefile.getAbsolutePath();
                // Keeps the folder with its trailing separator, the form Utility.copyFile is given
                // here.
                sourceFolder = sourceFolder.substring(0, sourceFolder.lastIndexOf(File.separator)) + "/";
                Utility.copyFile(this, sourceFolder, imagefile.getName(), GTConstants.sendfileFolder, imagefile.getName());
                //rename
                String fName = GTConstants.LICENSE_ID.substring(7) +
                        "_" + Utility.getUTCDate() + "_" + Utility.getUTCTime() + ".jpg";
                File from = new File(GTConstants.sendfileFolder, imagefile.getName());
                File to = new File(GTConstants.sendfileFolder, fName);
                from.renameTo(to);
                // Cleared so the same photo is not copied again on the next resume.
                GTConstants.sendSelectedPhoto = "";
                // With photo reports suppressed, only a Photo line goes into the activity and
                // account reports; otherwise the officer is asked for a description and the photo
                // report is built in showAlert.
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
                    showAlert("Photo", "Add Description" ,false,  "photo:" + fName);
                }
            }//End of photo statements
        } catch (Exception ignored){ }
        try {
            setuserBanner();
        } catch (Exception ignored) { }
        // Advances the time-and-attendance state machine that show_taa_scan and the signature
        // steps leave in taa.
        switch (taa) {
            case 1:
                // Start-of-shift scan finished; nothing more to do.
                taa = 0;
                break;
            case 2:
                // End-of-shift scan done: writes the "End shift" line and the totals, with the
                // total measured from the session start to now.
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.tarfileName, "End shift;" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true);
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.tarfileName, "Total Time;"+ Utility.getTimeDiff(Utility.getSessionStart(), Utility.getLocalDateTime()) +
                        "\r\nTime on Lunch;" + lunchTime + "\r\nTime on Break;" + breakTime + "\r\n", true);
                // Waits for the file writes to finish, at most about 2 seconds, checking every 100
                // ms on the UI thread.
                Utility.initializeGeneralTimer(2000L);
                do {
                    Utility.Sleep(100);
                } while (!Utility.fileAccessComplete() && !Utility.getgeneraltimerFlag());
                lunchTime = "00:00:00:00";
                breakTime = "00:00:00:00";
                // Stage 5 shows the signature question; OK moves to stage 3 through
                // SignatureScreen and Cancel moves to stage 3 directly.
                taa = 5;
                show_taaSignature_dialog();
                break;
            case 3:
                String timeRecord;
                // With a signature, the record gets the signature marker and file name on the
                // lines after the header.
                if (GTConstants.isSignature) {
                    // The signature file name is the one given to the signature screen; the field
                    // is cleared along with the signature flag.
                    timeRecord = Utility.getHeaderMessage("$GM", "25") + HomeScreen.CRLF + "***SIGNATURE***" + HomeScreen.CRLF + signaturefileName;
                    GTConstants.isSignature = false;
                    signaturefileName = "";
                } else {
                    timeRecord = Utility.getHeaderMessage("$GM", "25");
                }
                // The header record closes the tar file before it is renamed.
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.tarfileName, timeRecord + "\r\n", true);
                Utility.initializeGeneralTimer(2000L);
                do {
                    Utility.Sleep(100);
                } while (!Utility.fileAccessComplete() && !Utility.getgeneraltimerFlag());
                //rename and move tar
                File from = new File(GTConstants.dardestinationFolder, GTConstants.tarfileName);
                // The name is built from fields 10 and 2 of the comma-separated header record, the
                // same scheme used for dar, srp and trp files.
                String[] data = timeRecord.split(",");
                String fName = GTConstants.LICENSE_ID.substring(7) +
                        "_" + data[10] +
                        "_" + data[2] +
                        "_tar.tar";
                File to = new File(GTConstants.sendfileFolder, fName);
                from.renameTo(to);
                // Closing the tar also ends the shift, and the stage goes back to idle.
                endshiftCode(false);
                taa = 0;
                break;
        }
        // When the scan screen has just closed, the tag it left in lasttagScanned is processed
        // here and the flag cleared.
        if (GTConstants.exitingScanScreen){
            processTagScan();
            GTConstants.exitingScanScreen = false;
        }
        //Check for licensed device
        if (Utility.deviceRegistered()) {
            // Each resume of a registered device restarts the upload chain when no pass is
            // running.
            if ((fileUpload == null || !fileUpload.getStatus().equals(AsyncTask.Status.RUNNING))) {
                //Upload Pending files if not already running
                syncftpUpload(true);
            }
        }
    }

    /**
     * Saving on every pause lets reloadParameters rebuild the shift if the process is killed while
     * another screen is shown.
     */
    @Override
    public void onPause(){
        super.onPause();
        saveParameters();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys must match the ones onCreate reads back in its bundle branch.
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
        // Also stores a comma-joined snapshot of 20 values, from sendData through
        // isAllowAddOfficers; whoever reads "serviceString" has to split it in exactly this order.
        Utility.storesharedPreference(this, "serviceString", String.valueOf(GTConstants.sendData) + "," + GTConstants.darfileName + ',' + GTConstants.tarfileName +  ',' + GTConstants.trpfilename + ',' + GTConstants.srpfileName + ","
                + GTConstants.tourName + "," + GTConstants.darTemplate + "," + GTConstants.tcpPort + "," + GTConstants.tcpAddress + "," + GTConstants.useExternalScannerApp + "," + GTConstants.isOnlineTimeandAttendance + ","
                + GTConstants.isLoginRequired + "," + GTConstants.sendPing + "," + GTConstants.isAppSuspended + "," + GTConstants.startShiftOnOfficerSwap + "," + GTConstants.allowAssistedGps + "," + GTConstants.offShiftTracking + "," + GTConstants.isTagScanReports + "," + GTConstants.isUniqueTagScanReports + ","
                + GTConstants.isAllowAddOfficers);
    }

    /**
     * Stops location updates, the service notification and the service itself, then the status
     * timer and any upload pass, so nothing keeps running for a screen that is gone.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        MainService.pauseLocationListener();
        MainService.setDisplayNotification(false);
        stopService(new Intent(this, MainService.class));
        Utility.cancelNotification(this,0);
        if (statusDisplayTimer != null) {
            statusDisplayTimer.cancel();
            statusDisplayTimer.purge();
            statusDisplayTimer = null;
        }
        try{
            if (fileUpload !=null){
                fileUpload.cancel(true);
            }
        } catch (Exception ignored) { }
    }
	
	private void processTagScan() {
		// "0" marks a failed or empty read; any tag beyond that goes through the branches below,
		// otherwise a "Tag Scan Error" toast appears.
		if (getlasttagScanned() != null && !getlasttagScanned().equals("0")) {
			// The warning does not stop the processing below; off-shift scans still reach tours,
			// checkpoints and linked actions.
			if (Utility.getcurrentState().equals(GTConstants.offShift))
				showAlert("Warning", "You must Start Shift", true, "");
			// A scan restarts the alert window, so an "*ALERT*" arriving within signal88Time of a
			// scan is dropped by the status timer.
			alertSystemTime = Utility.getSystemTime(true);
			if (GTConstants.isAssigntags) {
				// In tag assignment mode the tag only receives a name, chosen from the unassigned
				// list or typed.
				SelectTagName("Select Tag Name", Utility.getUnassignedTagInfo(HomeScreen.this)); return; }
			else {
				// Inventory tags ask the server for the item's status; the reply comes back later
				// through phpMessageString and is turned into a check-in or check-out question by
				// the status timer.
				if (getlasttagScanned().contains("GTAT")) {
					Utility.phpGetInventoryItemStatus(HomeScreen.this, getlasttagScanned());
					GTConstants.phpInventoryTag = getlasttagScanned();
					setlasttagScanned("");
					return;
				} else {
					// Stored as seconds from Utility.numSeconds and saved with the parameters.
					GTConstants.lastTagScanTime = Utility.numSeconds();
					// logTourScan is true when the tour took the scan (accepted, finishing the
					// tour, or refused as out of order) and keeps it out of the activity report
					// unless tour tags are included there.
					boolean logTourScan = false;
					boolean scanLogged = false;   // an account tag below logs the scan itself
					if (GTConstants.isTour) {
						// With no tour selected (name " "), a 16-character tag offers the tours
						// that contain it; otherwise updateTour checks it against the current
						// tour.
						if (GTConstants.tourName.length() != 1) logTourScan = updateTour(getlasttagScanned());
						else if (getlasttagScanned().length() == 16) show_tours_dialog(true); }
					// A checkpoint tag has a "tag_chk_pnt" row whose column 2 is split on '&'; the
					// second part is the checkpoint name written to the reports.
					Cursor c = Utility.getUniqueFromGTParamsDataBase(HomeScreen.this, "tag_chk_pnt", getlasttagScanned(), false);
					if (c!=null && c.moveToFirst()) {
						try {
							String[] scanPoints = c.getString(2).split("&");
							// The checkpoint line is written only on shift, but event 38 is sent
							// in either state.
							if (Utility.getcurrentState().equals(GTConstants.onShift)) {
								Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName , "Activity" + ";" + "Enter Check Point" + ";" + scanPoints[1] + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + CRLF, true);
								if (GTConstants.srpfileName.length() > 1) Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Activity" + ";" + "Enter Check Point" + ";" + scanPoints[1] + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + CRLF, true);	}
							send_event("38", false);	} 
						catch (Exception e) {} }
					// 16-character tags may carry a link string in GT parameters; markers at its
					// start choose the action, and more than one marker can match the same link.
					if (getlasttagScanned().length() == 16) {
						if(GTConstants.isAssigntags) { showTagAssignDialog(false); GTConstants.exitingScanScreen = false; return;
						} else {
							// The link is looked up with the tag id as the parameter name.
							String scannedLink = Utility.get_from_GTParamsDataBase(HomeScreen.this, getlasttagScanned());
							// "@*" links log an officer in: the parts after the first and second
							// ':' become the officer id and username, and the shift starts at
							// once.
							if (scannedLink.contains("@*")) {
								try {
									String[] officer = scannedLink.split(":");
									GTConstants.officerID = officer[1];
									GTConstants.officerUsername = officer[2];	
									GTConstants.report_name = GTConstants.officerUsername;
									startShiftCode(); return;} 
									catch (Exception e) {}}
							// "@$" opens the camera with a photo description allowed.
							if (scannedLink.contains("@$")) {allowPhotoDescription = true; camera_click();}
							// "@#" shows the link text after its first '$' (the whole link when
							// there is none) as a message.
							if (scannedLink.contains("@#")) showAlert("Message", scannedLink.substring(scannedLink.indexOf('$') + 1), true, "");	
							// "@&id:name" opens the account named after the ':' once
							// CheckForActiveAccount confirms the id and name; a link with more
							// than one ':' stops processing here.
							if (scannedLink.contains("@&")) {
								String [] linkParts = scannedLink.split(":");
								if (linkParts.length == 2) {
									String accountLicense = Utility.getAccountLicense(HomeScreen.this, linkParts[1]);	
									if (CheckForActiveAccount(scannedLink.substring(2))) setupAccounts("0", linkParts[1], accountLicense, getlasttagScanned(), false);	
								} else return;	}
							if (scannedLink.contains("@!")) {
								// "@!name" refers to the account file "name.srp". Scanning the tag
								// of the open account closes it; any other on-shift scan is logged
								// to both reports and marked as logged.
								scannedLink = scannedLink.substring(2) + ".srp";
								if (scannedLink.equals(GTConstants.srpfileName)) setupAccounts("0", "Cancel", "NA", getlasttagScanned(), false);
								else if (Utility.getcurrentState().equals(GTConstants.onShift)) {
									String timeString = Utility.getLocalTime();
									String dateString = Utility.getLocalDate();
									String event = "Tag Scan" + ";" + getlasttagScanned() + ";" + timeString + ";" + dateString;
									Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName , event + CRLF, true);
									Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, event + CRLF, true);
									Utility.addEventToeDB(HomeScreen.this, "Tag Scan", getlasttagScanned(), dateString, timeString);
									scanLogged = true;}	}
							// The description is everything after the first '*', and ":000000"
							// gives it the same shape as the default "custom:000000".
							if (scannedLink.contains("%*")) {trafficIncident = false; incidentDescription = scannedLink.substring(scannedLink.indexOf('*') + 1); selectedNameCode = incidentDescription + ":000000"; incidentreportScreen.run();}
							// "%!" opens a blank note.
							if (scannedLink.contains("%!")) launchNotes();
							if (scannedLink.contains("%#")) {
								String dataUri = scannedLink.substring(2);
								scannedLink = dataUri;
								if (Utility.isfileExists(GTConstants.documentfileFolder + dataUri) || dataUri.contains("http://www.")) {
									if (dataUri.contains("http://www.")) 
										try {startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(dataUri)));} 
										catch (Exception e) {showAlert("Warning", "Internet Browser Error " + e, true, "");} 
									else {	
										try {
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_VIEW);   
											File file = new File(GTConstants.documentfileFolder + dataUri);
											String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
											String mimetype = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
											if(extension.equalsIgnoreCase("") || mimetype == null){intent.setDataAndType(Uri.fromFile(file), "text/*");}
											else {intent.setDataAndType(Uri.fromFile(file), mimetype);}
											// A chooser is shown even when only one app can open
											// the file.
											startActivity(Intent.createChooser(intent,"Choose an Application:"));} 
		                                    catch(Exception e) {Toast.makeText(HomeScreen.this, "Error " + e, Toast.LENGTH_LONG).show();}
									}} 
								else {showAlert("Warning", "File not found.  Consult your system administrator.", true, "");	}	}	
							// Plain on-shift scans are logged once here unless an account tag
							// above already wrote them, and tour tags reach the activity report
							// only when that setting allows it.
							if (Utility.getcurrentState().equals(GTConstants.onShift) && !scanLogged) {
								String timeString = Utility.getLocalTime(); String dateString = Utility.getLocalDate();	String event = "Tag Scan" + ";" + getlasttagScanned() + ";" + timeString + ";" + dateString;
								if (GTConstants.isIncludeTourTagsInActivity || !logTourScan) {
									Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName , event + CRLF, true);
									if (GTConstants.srpfileName.length() > 1) Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, event + CRLF, true);}
								Utility.addEventToeDB(HomeScreen.this, "Tag Scan", getlasttagScanned(), dateString, timeString);	} 
							// A ".jpg" link shows the image from the documents folder, using the
							// part after the first ':' when there is one.
							if (scannedLink.contains(".jpg")) {
								String[] parseArray = new String[2];
								if (scannedLink.contains(":")) parseArray = scannedLink.split(":");
								else parseArray[1] = scannedLink;
								showImage(Uri.parse(GTConstants.documentfileFolder + parseArray[1]));	}
							// A "~" link offers the choices separated by '~' (taken before any
							// ':') in a "Selection" radio dialog.
							if (scannedLink.contains("~")) {
								String[] parseArray = new String[2];
								if (scannedLink.contains(":")) parseArray = scannedLink.split(":");
								else parseArray[0] = scannedLink;
								radioAlert("Select Event", parseArray[0].split("~"), "Selection");	}	} }	}	}
			// Commands passed in through setExtra run after the tag handling.
			if (stringExtra.contains("GTXDB")) {
				if (stringExtra.contains("Clear")) btn_send.performClick();
				if (stringExtra.contains("Note")) launchNotes();
				if (stringExtra.contains("Report")) show_incident_select_dialog();
				stringExtra = "";	}	} 
		else Toast.makeText(HomeScreen.this, "Tag Scan Error", Toast.LENGTH_LONG).show();	}

    /**
     * Appends "name,tagId" to the tag assignment file, which Send moves to the send folder when
     * assignment ends.
     */
    private void AssignTagNameNumber() { Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.tagNameNumberFileName , tagNameSelected + "," + getlasttagScanned() + CRLF, true);
    Toast.makeText(HomeScreen.this, tagNameSelected + " has been assigned to Tag: " + getlasttagScanned(), Toast.LENGTH_LONG).show();  }
    
    /**
     * Reads an NFC intent into lasttagScanned, debouncing repeated reads, sends an on-shift
     * 16-character tag to the server as an event, and then hands off to processTagScan.
     */
    private void resolveIntent(Intent intent) {
		String action = intent.getAction();
		// Only an intent with no action is ignored; any other action resets the tag to "0" first,
		// so an intent without a tag reaches processTagScan as "0".
		if (action == null) return; 
		lasttagScanned = "0";
		// Debounce for NFC reads only: a tag held to the phone that reads again 3 seconds later
		// gets "Try again", one read 6 seconds later goes through.
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) { if (SystemClock.elapsedRealtime() - mLastScanTime < 5000) {Toast.makeText(HomeScreen.this, "Try again", Toast.LENGTH_LONG).show(); return; }	}
		mLastScanTime = SystemClock.elapsedRealtime();
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
			// For TAG_DISCOVERED the id comes from Utility.dumpTagData; a failure resets the
			// debounce so the officer can retry at once.
			try {Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG); lasttagScanned = Utility.dumpTagData(tag);} 
			catch (Exception e) { Toast.makeText(HomeScreen.this, "Tag read error: " + e, Toast.LENGTH_LONG).show(); mLastScanTime = 0; return; }	} 
		else if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			// For NDEF tags each record is decoded in turn and the last one wins.
			Tag myTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			Ndef ndefTech = Ndef.get(myTag);
			NdefMessage ndefMesg = ndefTech.getCachedNdefMessage();
			NdefRecord[] ndefRecords = ndefMesg.getRecords();
			for (NdefRecord record : ndefRecords) {
				try {lasttagScanned = readText(record, myTag); } 
				catch (Exception e) {Toast.makeText(HomeScreen.this, "Tag read error: " + e, Toast.LENGTH_LONG).show(); mLastScanTime = 0; return;}	}}
		// On shift, a 16-character tag beeps and is sent to the server as an event code before any
		// further processing.
		if (Utility.getcurrentState().equals(GTConstants.onShift)) {
			if (lasttagScanned.length() == 16) {
				Utility.beep_buzz(HomeScreen.this, true, true, 1); send_event(lasttagScanned, false);
				ToastMessage.displayToastFromResource(HomeScreen.this, 3, Gravity.CENTER, (ViewGroup) findViewById(R.id.toast_layout_root)); }	} 
		processTagScan();	}
	/**
	 * Reads the text of an NDEF text record; falls back to the raw tag id if decoding fails.
	 */
	private String readText(NdefRecord record, Parcelable parcelable) throws UnsupportedEncodingException {
		// Follows the NDEF text record layout: a status byte, then the language code, then the
		// text.
		String enc = "UTF-8";
		byte[] payload = record.getPayload();
		//the top bit of the status byte selects UTF-8 or UTF-16
		if((payload[0] & 0200) != 0) {
			enc = "UTF-16";}
		//the low six bits hold the length of the language code
		int languageSize = payload[0] & 0077;
		// Example: payload 0x02 'e' 'n' 'H' 'i' has UTF-8 (top bit clear) and a 2-byte language
		// code, so the text starts at offset 3 with length 2 and gives "Hi".
		try {return new String(payload, languageSize + 1, payload.length - languageSize - 1, enc);} 
		catch (Exception e) {
			String retStr = Utility.dumpTagData(parcelable);
			// A 14-character id gets "GT" in front so it reaches the 16 characters the rest of the
			// code expects from a tag.
			if (retStr.length() == 14) retStr = "GT" + retStr;
			return retStr;}	}
	
	/**
	 * True only for records of type TNF_EMPTY.
	 */
	private boolean getTnfType(NdefRecord record) { if (record.getTnf() == NdefRecord.TNF_EMPTY) return true; return false; }    
    
    
    //end NFC Module
	

	private void restartApplication() {
		// Clears the PHP message and map list and resets the sync markers, then relaunches the app
		// 500 ms later through AlarmManager and closes this screen.
		Utility.resetPhpMessageString();
		GTConstants.mapItList.clear();
    	refeshApplication(false, true, false, false);
    	Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
    	mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, mStartActivity, PendingIntent.FLAG_ONE_SHOT);
    	AlarmManager mgr = (AlarmManager)getSystemService(HomeScreen.ALARM_SERVICE);
    	mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
    	finish();
	}
	
	/**
	 * Four independent resets: res arms the reboot-on-Send state, btn clears the sync folder and
	 * every sync file's stored marker to "0", deletePreferences clears GTPrefs, and deleteDBs
	 * empties each database.
	 */
	private void refeshApplication(boolean res, boolean btn, boolean deletePreferences, boolean deleteDBs) {
		// commit writes the cleared preferences synchronously before anything rereads them.
		if (deletePreferences) {SharedPreferences settings = ctx.getSharedPreferences("GTPrefs", MODE_PRIVATE); settings.edit().clear().commit();
		GTConstants.mapItList.clear();}
		if (btn) {
			setlasttagScanned("");
			Utility.deleteAllFiles(this, "/GT/sync");
			Utility.storesharedPreference(ctx, "incident_codes_sync.txt", "0");
			Utility.storesharedPreference(ctx, "officer_sync.txt", "0");
			Utility.storesharedPreference(ctx, "officers_sync.txt", "0");
			Utility.storesharedPreference(ctx, "parameters_sync.txt", "0");
			Utility.storesharedPreference(ctx, "tours_sync.txt", "0");
			Utility.storesharedPreference(ctx, "incident_report_sync.txt", "0");
			Utility.storesharedPreference(ctx, "accounts_sync.txt", "0");
			Utility.storesharedPreference(ctx, "auto_make_model_sync.txt", "0"); }
		if (deleteDBs) {
			// Each database is deleted in its own try, so one failure shows a toast and the others
			// are still cleared.
			try {incidentCodeDataBase icDB = new incidentCodeDataBase(HomeScreen.this); if (icDB.checkDataBase()) {icDB.open(); icDB.deleteDB(); icDB.close();}}
			catch (Exception e) {Toast.makeText(HomeScreen.this, "icdatabase ERROR: " + e, Toast.LENGTH_LONG).show();}
			try {incidentReportDataBase irDB = new incidentReportDataBase(HomeScreen.this); if (irDB.checkDataBase()) {irDB.open(); irDB.deleteDB(); irDB.close();}}
			catch (Exception e) {Toast.makeText(HomeScreen.this, "irdatabase ERROR: " + e, Toast.LENGTH_LONG).show();}
			try {gtDB.open(); gtDB.deleteDB(); gtDB.close(); }
			catch (Exception e) {Toast.makeText(HomeScreen.this, "gtDB ERROR: " + e, Toast.LENGTH_LONG).show();}
			try {myDatabase.open(); myDatabase.deleteDB(); myDatabase.close(); }
			catch (Exception e) {Toast.makeText(HomeScreen.this, "myDatabase ERROR: " + e, Toast.LENGTH_LONG).show();}
			try {officerDB.open(); officerDB.deleteDB(); officerDB.close(); }
			catch (Exception e) {Toast.makeText(HomeScreen.this, "officerDB ERROR: " + e, Toast.LENGTH_LONG).show();}
			try {aDB.open(); aDB.deleteDB(); aDB.close(); }
			catch (Exception e) {Toast.makeText(HomeScreen.this, "aDB ERROR: " + e, Toast.LENGTH_LONG).show();}
			try {ammDB.open(); ammDB.deleteDB(); ammDB.close(); }
			catch (Exception e) {Toast.makeText(HomeScreen.this, "ammDB ERROR: " + e, Toast.LENGTH_LONG).show();}
			try {trafficDB.open(); trafficDB.deleteDB(); trafficDB.close(); }
			catch (Exception e) {Toast.makeText(HomeScreen.this, "trafficDB ERROR: " + e, Toast.LENGTH_LONG).show();} }
		// After this, the spinner is hidden and the next Send restarts the app (see the
		// newRegistration branch of the send button).
		if (res) {newRegistration = true; spinner.setVisibility(View.INVISIBLE); setwarningText("Press Send to reboot");}
	}

	
	/**
	 * Saves the current state to shared preferences.
	 */
	private void saveParameters() {
		// The marker that tells reloadParameters the values below exist; every value is stored as
		// a string and parsed back there under the same key.
		Utility.storesharedPreference(this, "ParamsSaved", "true");
		Utility.storesharedPreference(this, "DarFileName", GTConstants.darfileName);
		Utility.storesharedPreference(this, "TrpFileName", GTConstants.trpfilename);
		Utility.storesharedPreference(this, "OfficerName", GTConstants.report_name);
		Utility.storesharedPreference(this, "OfficerID", GTConstants.officerID);
		Utility.storesharedPreference(this, "OfficerUserName", GTConstants.officerUsername);
		Utility.storesharedPreference(this, "ShiftState", Utility.getcurrentState());
		Utility.storesharedPreference(this, "AccountName", GTConstants.accountName);
		Utility.storesharedPreference(this, "SrpFileName", GTConstants.srpfileName);
		Utility.storesharedPreference(this, "SessionStart", Utility.getSessionStart());
		Utility.storesharedPreference(this, "SelectedCode", selectedCode);
		Utility.storesharedPreference(this, "LunchTime", lunchTime);
		Utility.storesharedPreference(this, "BreakTime", breakTime);
		Utility.storesharedPreference(this, "Version", GTConstants.version);
		Utility.storesharedPreference(this, "TourName", GTConstants.tourName);
		Utility.storesharedPreference(this, "TourTime", tourTime);
		Utility.storesharedPreference(this, "ComapnyName", GTConstants.COMPANY_NAME);
		Utility.storesharedPreference(this, "GroupName", GTConstants.GROUP_NAME);
		Utility.storesharedPreference(this, "GuardTraxName", GTConstants.GUARDTRAX_NAME);
		Utility.storesharedPreference(this, "LastGeoFence", GTConstants.lastGeoFence);
		Utility.storesharedPreference(this, "rcptEmailList", GTConstants.rcptEmailList);
		Utility.storesharedPreference(this, "dialOutNumber", GTConstants.dialOutNumber);
		Utility.storesharedPreference(this, "mainTimer", GTConstants.LOCATIONUPDATESINTERVAL);
		Utility.storesharedPreference(this, "panicNumber", GTConstants.PANIC_NUMBER);
		Utility.storesharedPreference(this, "locateLicenses", GTConstants.locateLicenses);
		Utility.storesharedPreference(this, "lunchoutLocation", String.valueOf(lunchoutLocation)); //int
		Utility.storesharedPreference(this, "breakoutLocation", String.valueOf(breakoutLocation));
		Utility.storesharedPreference(this, "touritemNumber", String.valueOf(touritemNumber));
		Utility.storesharedPreference(this, "lastTagScan", String.valueOf(GTConstants.lastTagScanTime));
		Utility.storesharedPreference(this, "numFreeTagsScanned", String.valueOf(numFreeTagsScanned));
		Utility.storesharedPreference(this, "TourEnd", String.valueOf(tourEnd));
		Utility.storesharedPreference(this, "messageTimer", String.valueOf(GTConstants.messageTimer));
		Utility.storesharedPreference(this, "alertSystemTime", String.valueOf(alertSystemTime)); //long
		Utility.storesharedPreference(this, "isAllowAddOfficers", String.valueOf(GTConstants.isAllowAddOfficers)); //boolean
		Utility.storesharedPreference(this, "allowAssistedGps", String.valueOf(GTConstants.allowAssistedGps)); //boolean
		Utility.storesharedPreference(this, "useExternalScannerApp", String.valueOf(GTConstants.useExternalScannerApp)); //boolean
		Utility.storesharedPreference(this, "sendUDP", String.valueOf(GTConstants.sendUDP)); //boolean
		Utility.storesharedPreference(this, "onLineTaa", String.valueOf(GTConstants.isOnlineTimeandAttendance)); //boolean
		Utility.storesharedPreference(this, "onLineClockOut", String.valueOf(onLineClockOut)); //boolean
		Utility.storesharedPreference(this, "onLineClockIn", String.valueOf(onLineClockIn)); //boolean
		Utility.storesharedPreference(this, "isSuppressPhotoReports", String.valueOf(GTConstants.isSuppressPhotoReports)); //boolean
		Utility.storesharedPreference(this, "isRequireTourSelected", String.valueOf(GTConstants.isRequireTourSelected)); //boolean
		Utility.storesharedPreference(this, "isIncludeTourTagsInActivity", String.valueOf(GTConstants.isIncludeTourTagsInActivity)); //boolean
		Utility.storesharedPreference(this, "isAddOfficerToDarEmail", String.valueOf(GTConstants.isAddOfficerToDarEmail)); //boolean
		Utility.storesharedPreference(this, "freeTourSelected", String.valueOf(freeTourSelected)); //boolean
		Utility.storesharedPreference(this, "isPushToTalk", String.valueOf(GTConstants.isPushToTalk)); //boolean
		Utility.storesharedPreference(this, "isActivitiesBackground", String.valueOf(GTConstants.isActivitiesBackground)); //boolean
		Utility.storesharedPreference(this, "isUseFlashlight", String.valueOf(GTConstants.isUseFlashlight)); //boolean
		Utility.storesharedPreference(this, "isConstantUpdate", String.valueOf(GTConstants.isConstantUpdate)); //boolean
		Utility.storesharedPreference(this, "sendPing", String.valueOf(GTConstants.sendPing)); //boolean
		Utility.storesharedPreference(this, "offShiftTracking", String.valueOf(GTConstants.offShiftTracking)); //boolean
		Utility.storesharedPreference(this, "isMapit", String.valueOf(GTConstants.isMapit)); //boolean
	}
	
	/**
	 * Reloads the database and GT parameters, then, when saveParameters has run before, the shift,
	 * officer, tour and account state from preferences, finishing with the spinner and
	 * time-and-attendance button.
	 */
	private void reloadParameters(){
		loadPreferenceDataBase();
		loadGTParams();
		String paramsSaved;
    	try{
        	paramsSaved=Utility.getsharedPreference(this,"ParamsSaved");
        	// Without the marker only the database-backed parameters are loaded and the screen
        	// keeps its current state.
        	if(!paramsSaved.equals("true")){
    			loadingState=false;
        		return;
        	}
    	}catch(Exception e){
			loadingState=false;
    		return;
    	}

		GTConstants.darfileName=Utility.getsharedPreference(this,"DarFileName");
		GTConstants.trpfilename=Utility.getsharedPreference(this,"TrpFileName");
		GTConstants.report_name=Utility.getsharedPreference(this,"OfficerName");
		GTConstants.officerID=Utility.getsharedPreference(this,"OfficerID");
		GTConstants.officerUsername=Utility.getsharedPreference(this,"OfficerUserName");
		GTConstants.accountName=Utility.getsharedPreference(this,"AccountName");
		GTConstants.srpfileName=Utility.getsharedPreference(this,"SrpFileName");
		GTConstants.version=Utility.getsharedPreference(this,"Version");
		GTConstants.tourName=Utility.getsharedPreference(this,"TourName");
		GTConstants.COMPANY_NAME=Utility.getsharedPreference(this,"ComapnyName");
		GTConstants.GROUP_NAME=Utility.getsharedPreference(this,"GroupName");
		GTConstants.GUARDTRAX_NAME=Utility.getsharedPreference(this,"GuardTraxName");
		GTConstants.lastGeoFence=Utility.getsharedPreference(this,"LastGeoFence");
		GTConstants.rcptEmailList=Utility.getsharedPreference(this,"rcptEmailList");
		
		//share preferences-------------------
		Utility.setcurrentState(Utility.getsharedPreference(this,"ShiftState"));
		Utility.setSessionStart(Utility.getsharedPreference(this,"SessionStart"));
		selectedCode=Utility.getsharedPreference(this,"SelectedCode");
		lunchTime=Utility.getsharedPreference(this,"LunchTime");
		breakTime=Utility.getsharedPreference(this,"BreakTime");
		tourTime=Utility.getsharedPreference(this,"TourTime");
		clockInTime=Utility.getsharedPreference(this,"ClkIn");
		GTConstants.dialOutNumber=Utility.getsharedPreference(this,"dialOutNumber");
		GTConstants.LOCATIONUPDATESINTERVAL=Utility.getsharedPreference(this,"mainTimer");
		// Falls back to "120000" when the interval was never stored.
		if(GTConstants.LOCATIONUPDATESINTERVAL==null){
			GTConstants.LOCATIONUPDATESINTERVAL="120000";
		}
		GTConstants.PANIC_NUMBER=Utility.getsharedPreference(this,"panicNumber");
		GTConstants.locateLicenses=Utility.getsharedPreference(this,"locateLicenses");
		// Integer.valueOf and Long.valueOf throw on a missing value, which aborts the rest of this
		// method; onResume catches that on its normal path.
		lunchoutLocation=Integer.valueOf(Utility.getsharedPreference(this,"lunchoutLocation"));
		breakoutLocation=Integer.valueOf(Utility.getsharedPreference(this,"breakoutLocation"));
		touritemNumber=Integer.valueOf(Utility.getsharedPreference(this,"touritemNumber"));
		GTConstants.lastTagScanTime=Integer.valueOf(Utility.getsharedPreference(this,"lastTagScan"));
		numFreeTagsScanned=Integer.valueOf(Utility.getsharedPreference(this,"numFreeTagsScanned"));
		tourEnd=Long.valueOf(Utility.getsharedPreference(this,"TourEnd"));
		alertSystemTime=Long.valueOf(Utility.getsharedPreference(this,"alertSystemTime"));
		GTConstants.messageTimer=Long.valueOf(Utility.getsharedPreference(this,"messageTimer"));
		GTConstants.noMotionTimer=Utility.getSystemTime(false);
		GTConstants.isAllowAddOfficers=Boolean.valueOf(Utility.getsharedPreference(this,"isAllowAddOfficers"));
		GTConstants.allowAssistedGps=Boolean.valueOf(Utility.getsharedPreference(this,"allowAssistedGps"));
		GTConstants.useExternalScannerApp=Boolean.valueOf(Utility.getsharedPreference(this,"useExternalScannerApp"));
		GTConstants.sendUDP=Boolean.valueOf(Utility.getsharedPreference(this,"sendUDP"));
		GTConstants.isOnlineTimeandAttendance=Boolean.valueOf(Utility.getsharedPreference(this,"onLineTaa"));
		onLineClockOut=Boolean.valueOf(Utility.getsharedPreference(this,"onLineClockOut"));
		onLineClockIn=Boolean.valueOf(Utility.getsharedPreference(this,"onLineClockIn"));
		GTConstants.isRequireTourSelected=Boolean.valueOf(Utility.getsharedPreference(this,"isRequireTourSelected"));
		GTConstants.isSuppressPhotoReports=Boolean.valueOf(Utility.getsharedPreference(this,"isSuppressPhotoReports"));
		GTConstants.isAddOfficerToDarEmail=Boolean.valueOf(Utility.getsharedPreference(this,"isAddOfficerToDarEmail"));
		GTConstants.isIncludeTourTagsInActivity=Boolean.valueOf(Utility.getsharedPreference(this,"isIncludeTourTagsInActivity"));
		freeTourSelected=Boolean.valueOf(Utility.getsharedPreference(this,"freeTourSelected"));
		GTConstants.isPushToTalk=Boolean.valueOf(Utility.getsharedPreference(this,"isPushToTalk"));
		GTConstants.isActivitiesBackground=Boolean.valueOf(Utility.getsharedPreference(this,"isActivitiesBackground"));
		GTConstants.isUseFlashlight=Boolean.valueOf(Utility.getsharedPreference(this,"isUseFlashLight"));
		GTConstants.isConstantUpdate=Boolean.valueOf(Utility.getsharedPreference(this,"isConstantUpdate"));
		GTConstants.sendPing=Boolean.valueOf(Utility.getsharedPreference(this,"sendPing"));
		GTConstants.offShiftTracking=Boolean.valueOf(Utility.getsharedPreference(this,"offShiftTracking"));
		
		// Scheduled messages and geofences are read again, because they live only in memory.
		GTConstants.schMessageArray=Utility.getSchMessages(this);
		GTConstants.geoFenceArray=Utility.getGpsGeoFence(this,1);

		//OnShift
		if(Utility.getsharedPreference(this,"ShiftState").equals(GTConstants.onShift)){
			// null when the screen was made anew while the service ran; it is looked up below
			if(spinner!=null) spinner.setEnabled(true);
			GTConstants.sendData=true;
		}
		else{
			GTConstants.sendData=false;
		}
    	try{
    		if(spinner==null){
    			spinner = findViewById(R.id.spinner_list);
    			initializeSpinnerControl();
    		}
    	}catch(Exception e){}
    	// Same enabling and grey filter as in onCreate, because the online setting may have
    	// changed since.
    	if(GTConstants.isOnlineTimeandAttendance){
    		btn_time_attendance.setEnabled(true);
    		btn_time_attendance.getBackground().setColorFilter(null);
    	}
    	else{
    		btn_time_attendance.setEnabled(false);
    		btn_time_attendance.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
    	}
    	loadingState=false;
	}

	/**
	 * Static so other classes can refresh the banner. Tag assignment and pending re-registration
	 * show the given text alone; otherwise it is built from the off-shift warning, pending data,
	 * account name and tour name, followed by the given text.
	 */
	public static void setwarningText(String text){
		if(GTConstants.isAssigntags){
			textWarning.setText(text);
			textWarning.setVisibility(View.VISIBLE);
			return;
		}
		
		if(newRegistration){
			textWarning.setText(text);
			textWarning.setVisibility(View.VISIBLE);
			return;
		}
		String tempString="";
		
		if(Utility.getcurrentState().equals(GTConstants.offShift)){
			tempString="Warning: Start Shift!"+CRLF;
			// Off shift, files in the send folder or unsent records add a "Do not power off" line;
			// for example 2 pending files with no account and no tour give the start-shift
			// warning, the pending lines, a blank line and the text.
			int idirFileCount=Utility.getnumFiles(new File(GTConstants.sendfileFolder));
			if((idirFileCount>0)||(Utility.getNumDBRecords()>0)){
				tempString=tempString+"Data and/or Files pending..."+CRLF+"Do not power off!"+CRLF;
			}
			if(GTConstants.warningMessage.length()>1){
				tempString=tempString+CRLF+GTConstants.warningMessage+CRLF;
			}
		}
		
		if(GTConstants.accountName.length()>1){
			tempString=tempString+"Account: "+GTConstants.accountName+CRLF;
		}

		if(GTConstants.isTour&&(GTConstants.tourName.length()>1)){
			tempString=tempString+GTConstants.tourName+CRLF;
		}
		tempString=tempString+CRLF+text;

		textWarning.setText(tempString);
		textWarning.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts a shift: resets message and alert state, starts the status timer and location, opens
	 * the activity report (and tar file when time and attendance is on), sends the clock-in events
	 * and saves everything. The progress dialog closes 2 seconds later, followed by any start
	 * message and the external time clock.
	 */
	private void startShiftCode(){
		// A tour can be required before the shift starts; a name shorter than 2 means none is
		// selected.
		if(GTConstants.isRequireTourSelected&&(GTConstants.tourName.length()<2)&&GTConstants.isTour){
			showAlert("Warning", "You must first select a tour!.  Go to menu->Select Tour  and select your tour.",true,"");
			return;
		}
		ToastMessage.displayToastFromResource(HomeScreen.this,5,Gravity.CENTER,(ViewGroup)findViewById(R.id.toast_layout_root) );
		final AlertDialog pdialog=new AlertDialog.Builder(HomeScreen.this).create();
		if(GTConstants.isConstantUpdate)
			pdialog.setTitle("Constant Update");
		else
			pdialog.setTitle("Please wait");
		pdialog.setMessage("Starting shift ...");
		pdialog.setCancelable(false);
		pdialog.show();
		// Clears leftovers from the previous shift so the timer does not end the new shift or
		// replay old messages.
		GTConstants.immediateEndShift=false;
		dialogCounter=0;
		GTConstants.warningMessage="";
		GTConstants.scheduledMessage="";

		GTConstants.messageTimer=Utility.getSystemTime(true);
		GTConstants.noMotionTimer=Utility.getSystemTime(false);
		spinner.setEnabled(true);
		// With constant update the location starts at 0,0.
		if(GTConstants.isConstantUpdate){
			GTConstants.locationInfoDTO.setLatitude(0.0);
			GTConstants.locationInfoDTO.setLongitude(0.0);
		}
		GTConstants.geoFenceArray=Utility.getGpsGeoFence(this,1);
		GTConstants.schMessageArray=Utility.getSchMessages(this);
		GTConstants.lastTagScanTime=Utility.numSeconds();
		// A fresh status timer for the shift; the counter keeps its current value.
		initializeStatusTimer();
		GTConstants.isOnSleep=false;
		alertSystemTime=Utility.getSystemTime(true);
		GTConstants.scheduledMessage="";
		tourPhotos.clear();
		Utility.setcurrentState(GTConstants.onShift);
		// Rebuilds the menu so the shift-dependent items change state.
		invalidateOptionsMenu();
		setuserBanner();
		try{
			// When pings are on the lock was taken in onCreate, so it is acquired here only
			// otherwise.
			if(!GTConstants.sendPing)
				if(wl!=null)
					wl.acquire();
		}catch(Exception e){}
		// After 2 seconds the dialog closes, then the start message, the report e-mail notice and
		// the external time clock follow.
		new CountDownTimer(2000,1000){
			public void onTick(long millisUntilFinished){
			}
			public void onFinish(){
				if(pdialog!=null)
					pdialog.dismiss();
				String startMsg=Utility.getStartShiftMessage(HomeScreen.this);
				if((startMsg!=null)&&startMsg.length()>2)
					showAlert("Start Shift Message", startMsg,true,"");
				// The notice appears only for usernames containing '@' that are longer than 6
				// characters, and only with the e-mail option on.
				if(GTConstants.officerUsername.contains("@")&&(GTConstants.officerUsername.length()>6)&&GTConstants.isAddOfficerToDarEmail)
					showAlert("Message", "Activity Report will be sent to: "+GTConstants.officerUsername,true,"");
				LogOnOffADP();
			}
		}.start();
		
		try{
			// The events database is emptied at the start of each shift.
			eDB.open();
			eDB.deleteDB();
			eDB.close();
			// Writes the activity report header; the "Start shift" line with the battery level
			// follows it.
			Utility.createDarHeader(HomeScreen.this,true,GTConstants.report_name,"");
			Utility.write_to_file(GTConstants.dardestinationFolder+GTConstants.darfileName,"Start shift"+";"+GTConstants.currentBatteryPercent+";"+Utility.getLocalTime()+";"+Utility.getLocalDate()+CRLF,true);
			if(GTConstants.srpfileName.length()>1)
				Utility.write_to_file(GTConstants.dardestinationFolder+GTConstants.srpfileName,"Name"+";"+GTConstants.report_name+CRLF+"Start shift"+";"+GTConstants.currentBatteryPercent+";"+Utility.getLocalTime()+";"+Utility.getLocalDate()+CRLF,true);
			if(GTConstants.isTimeandAttendance){
				// A new tar file named "<license tail>_<utc date>_<utc time>.tar" is started;
				// false overwrites any file of the same name.
				GTConstants.tarfileName=GTConstants.LICENSE_ID.substring(7)+"_"+Utility.getUTCDate()+"_"+Utility.getUTCTime()+".tar";
				Utility.write_to_file(GTConstants.dardestinationFolder+GTConstants.tarfileName,"Name"+";"+GTConstants.report_name+CRLF+"Start shift"+";"+Utility.getLocalTime()+";"+Utility.getLocalDate()+CRLF,false);
			}
			// A tour chosen while off shift is logged now, once.
			if(offShiftTourSelectedEvent){
				offShiftTourSelectedEvent=false;
				Utility.write_to_file(GTConstants.dardestinationFolder+GTConstants.darfileName,"Event; Tour "+GTConstants.tourName+" selected"+";"+Utility.getLocalTime()+";"+Utility.getLocalDate()+CRLF,true);
			}
		}catch(Exception e){Toast.makeText(HomeScreen.this,"error = "+e,Toast.LENGTH_LONG).show();}

		// Data sending is turned on before the clock-in events are queued.
		GTConstants.sendData=true;
		send_event("11",false);// clock in
		// The second clock-in event uses the license tail followed by "0000011" as its code.
		send_event(GTConstants.LICENSE_ID.substring(7)+"0000011",false);
		// Session start in the same "MM-dd-yy HH:mm:ss" form used elsewhere for time differences.
		Utility.setSessionStart(new SimpleDateFormat("MM-dd-yy HH:mm:ss",Locale.US).format(new Date()));
		Utility.resetisConnecting();
		// Geofence state is reset so the first fix of the shift is treated as new.
		GTConstants.isGeoFence=false;
		GTConstants.lastGeoFence=" ";
		MainService.openLocationListener();

		spinner.setSelection(2);
		setwarningText("");
		// Time and attendance asks for a start-of-shift location scan (stage 1).
		if(GTConstants.isTimeandAttendance)
			show_taa_scan(true,false);
	        // Records the shift state in Utility and sends a status update to the server.
	        Utility.setShiftState(ctx,true,false);
	        Utility.phpAddToStatus(HomeScreen.this);
	        if(GTConstants.isOnlineTimeandAttendance){
	        	btn_time_attendance.setEnabled(true);
	       		btn_time_attendance.getBackground().setColorFilter(null);
	        }
		// Saved at once so a restart in mid-shift comes back on shift.
		saveParameters();
	}

	/**
	 * Ends the current shift and cleans up the state of the tours
	 * 
	 * @param restart start a new shift once this one has ended
	 */
	private void endshiftCode(final boolean restart) {
		// Set first, so timer ticks and Send presses during the close-down already see off shift.
		Utility.setcurrentState(GTConstants.offShift);
		selectedCode = GTConstants.startShift;
		// Queues the off-shift update for the server.
		Utility.phpAddToUpdates(this);

		Utility.setShiftState(ctx, false, true);

		final AlertDialog pdialog = new AlertDialog.Builder(HomeScreen.this)
				.create();

		pdialog.setTitle("Please wait");
		pdialog.setMessage("Ending shift ...");
		pdialog.setCancelable(false);
		pdialog.show();

		// Display a message
		ToastMessage
				.displayToastFromResource(
						HomeScreen.this,
						5,
						Gravity.CENTER,
						(ViewGroup) findViewById(R.id.toast_layout_root));

		// The online time-and-attendance button is disabled and greyed until the next shift.
		if (GTConstants.isOnlineTimeandAttendance) {
			btn_time_attendance.setEnabled(false);
			btn_time_attendance.getBackground().setColorFilter(Color.GRAY,
					PorterDuff.Mode.MULTIPLY);
		}

		// Spinner locked at the start-shift entry.
		spinner.setEnabled(false);
		spinner.setSelection(0);
		// Runs on its own thread because of the sleeps and write waits; it overwrites
		// GTConstants.srpfileName and accountName as it walks the account files.
		final Thread closing = new Thread() {
			public void run() {
				File dartemp = null;
				// false for both flags makes the manageCurrentAccount call at the end clear the
				// current account.
				Boolean showLockScreen = false;
				// release the wake lock unless pings are still being sent
				try {
					if (GTConstants.sendPing == false) {
						if (wl != null) {
							if (wl.isHeld()) {
								wl.release();

							}
						}
					}
				} catch (Exception ignored) {
				}
				// A tour with at least one tag scanned, or a free tour, is written out as not
				// completed; a tour with nothing scanned is simply discarded.
				if (GTConstants.isTour) {
					if (((GTConstants.trpfilename.length() > 1) && (isTourTagScanned()))
							|| (freeTourSelected)) {
						endtrpFile(false);
						Utility.Sleep(1100);
					} else {
						cleantourInfo();
					}
				}

				// close all account (.srp) files and move them to the send folder
				List<String> files = Utility.get_saved_file_names(
						"/GT/temp/", false, true, "srp");
				// Every open account file is closed, not only the current one.
				if (files != null) {
					if (files.size() > 0) {

						for (int x = 0; x < files.size(); x++) {
							GTConstants.srpfileName = files.get(x);
							// The account name is the file name up to its first '.'.
							GTConstants.accountName = GTConstants.srpfileName
									.substring(
											0,
											GTConstants.srpfileName
													.indexOf("."));
							Utility.write_to_file(
									GTConstants.dardestinationFolder
											+ GTConstants.srpfileName,
									"End account;" + GTConstants.accountName
											+ ";" + Utility.getLocalTime()
											+ ";" + Utility.getLocalDate()
											+ CRLF, true);
							Utility.write_to_file(
									GTConstants.dardestinationFolder
											+ GTConstants.darfileName,
									"End account;" + GTConstants.accountName
											+ ";" + Utility.getLocalTime()
											+ ";" + Utility.getLocalDate()
											+ CRLF, true);
							// A pause of just over a second before each account's header is taken.
							Utility.Sleep(1100);

							// The header both closes the file and supplies fields 10 and 2 for the
							// sent name.
							String darheader = Utility.getHeaderMessage("$GM",
									"19");
							Utility.write_to_file(
									GTConstants.dardestinationFolder
											+ GTConstants.srpfileName, darheader
											+ CRLF, true);
							// Waits up to 5 seconds for the header write to finish before
							// renaming.
							Utility.initializeGeneralTimer(5000);// use this
							// as its a
							// small file
							do {
								Utility.Sleep(100);
							} while ((!Utility.fileAccessComplete())
									&& (!Utility.getgeneraltimerFlag()));

							dartemp = new File(
									GTConstants.dardestinationFolder,
									GTConstants.srpfileName);

							String[] DARHeader = darheader.split(",");
							String ftpfileName = GTConstants.LICENSE_ID
									.substring(7)
									+ "_"
									+ DARHeader[10]
									+ "_"
									+ DARHeader[2] + ".srp";

							dartemp.renameTo(new File(
									GTConstants.sendfileFolder, ftpfileName));

						}
						// Extra 2-second pause after all account files are moved.
						Utility.Sleep(2000);

					}
				}
				// for txt files
				List<String> txtfiles = Utility.get_saved_file_names(
						"/GT/temp/", false, true, "txt");
				if (txtfiles != null) {
					if (txtfiles.size() > 0) {
						for (int x = 0; x < txtfiles.size(); x++) {
							// license.txt, syncAT.txt and names containing "_sync" are skipped;
							// every other text report gets its matching .pho and .sig files
							// appended and is moved under a new name.
							if (!txtfiles.get(x).equals("license.txt")
									&& (!txtfiles.get(x).equals("syncAT.txt"))
									&& (!txtfiles.get(x).contains("_sync"))
									&& (!txtfiles.contains(":"))) {
								// append the photo file, if any
								String phofileName = GTConstants.dardestinationFolder
										+ txtfiles.get(x).substring(
												0,
												txtfiles.get(x).length() - 4)
										+ ".pho";
								// A photo file with the report's base name is appended to the
								// report and then deleted.
								if (Utility.isfileExists(phofileName)) {
									String file = Utility.read_from_file(
											HomeScreen.this, phofileName, true);
									Utility.write_to_file(
											GTConstants.dardestinationFolder
													+ txtfiles.get(x), file,
											true);
									Utility.initializeGeneralTimer(5000);// use
									// this
									// as
									// its
									// a
									// small
									// file
									do {
										Utility.Sleep(100);
									} while ((!Utility.fileAccessComplete())
											&& (!Utility.getgeneraltimerFlag()));
									Utility.delete_file(HomeScreen.this,
											GTConstants.dardestinationFolder,
											txtfiles.get(x).substring(
													0,
													txtfiles.get(x).length() - 4)
													+ ".pho");
								}
								// append the signature file, if any
								String sigfileName = GTConstants.dardestinationFolder
										+ txtfiles.get(x).substring(
												0,
												txtfiles.get(x).length() - 4)
										+ ".sig";
								// The signature file is handled like the photo file.
								if (Utility.isfileExists(sigfileName)) {
									String file = Utility.read_from_file(
											HomeScreen.this, sigfileName, true);
									Utility.write_to_file(
											GTConstants.dardestinationFolder
													+ txtfiles.get(x), file,
											true);
									Utility.initializeGeneralTimer(5000);// use
									// this
									// as
									// its
									// a
									// small
									// file
									do {
										Utility.Sleep(100);
									} while ((!Utility.fileAccessComplete())
											&& (!Utility.getgeneraltimerFlag()));
									Utility.delete_file(HomeScreen.this,
											GTConstants.dardestinationFolder,
											txtfiles.get(x).substring(
													0,
													txtfiles.get(x).length() - 4)
													+ ".sig");
								}

								dartemp = new File(
										GTConstants.dardestinationFolder,
										txtfiles.get(x));
								// Text reports are sent under a fresh Utility.createFileName name
								// with ".txt".
								String ftpfileName = Utility.createFileName()
										+ ".txt";
								dartemp.renameTo(new File(
										GTConstants.sendfileFolder, ftpfileName));
								Utility.Sleep(2000);

							}
							if (txtfiles.get(x).contains(":")) {
								String ftpfileName = Utility.createFileName()
										+ ".txt";
								dartemp.renameTo(new File(
										GTConstants.sendfileFolder, ftpfileName));
								Utility.Sleep(2000);
							}
						}
					}
				}
				// Closing line of the activity report with the battery level.
				Utility.write_to_file(
						GTConstants.dardestinationFolder
								+ GTConstants.darfileName,
						"End shift;" + (GTConstants.currentBatteryPercent)
								+ ";" + Utility.getLocalTime() + ";"
								+ Utility.getLocalDate() + CRLF, true);
				// Builds the history file before the header closes the report.
				Utility.createHistoryFile(HomeScreen.this);

				// The closing header line, whose fields 10 and 2 name the sent file below.
				String darheader = Utility.getHeaderMessage("$GM", "19");
				Utility.write_to_file(GTConstants.dardestinationFolder
						+ GTConstants.darfileName, darheader + CRLF, true);
				// Waits at most about 5 seconds, polling once a second.
				Utility.initializeGeneralTimer(5000);// use this as its a small
				// file
				do {
					Utility.Sleep(1000);
				} while ((!Utility.fileAccessComplete())
						&& (!Utility.getgeneraltimerFlag()));

				dartemp = new File(GTConstants.dardestinationFolder,
						GTConstants.darfileName);
				// The sent file is named from the license id, header fields 10
				// and 2, and the .dar extension

				String[] DARHeader = darheader.split(",");
				String ftpfileName = GTConstants.LICENSE_ID.substring(7) + "_"
						+ DARHeader[10] + "_" + DARHeader[2] + ".dar";
				dartemp.renameTo(new File(GTConstants.sendfileFolder,
						ftpfileName));
				// Further report clean-up and the tag scan files are handled by Utility after the
				// activity report is moved.
				Utility.fixPartialDar(HomeScreen.this);
				Utility.createTagScanFiles(HomeScreen.this);

				// Location stays on only when off-shift tracking or pings need it.
				if (GTConstants.offShiftTracking == false
						&& GTConstants.sendPing == false) {
					MainService.pauseLocationListener();
				} else {
					MainService.openLocationListener();
				}

				manageCurrentAccount(GTConstants.accountName,
						GTConstants.accountID, GTConstants.accountLicense,
						showLockScreen, showLockScreen, "");

				// Tells the uploader that new files are waiting.
				Utility.setUploadAvailable();
			}
		};
		// The countdown below keeps the UI waiting until this thread finishes.
		closing.start();

		// Re-arms itself while the closing thread runs: with a 7-second close the first finish at
		// 3 seconds restarts, the second at 6 seconds restarts, and the work runs at 9 seconds.
		new CountDownTimer(3000, 1000) {
			public void onTick(long millisUntilFinished) {
				if (GTConstants.sendData)
					;
			}

			public void onFinish() {
				// the files are closed and moved before the upload or the next shift starts
				if (closing.isAlive()) {
					start();
					return;
				}
				// send the end shift events
				send_event("93", false);
				// The second end-shift event uses the license tail followed by "0000093".
				String event = GTConstants.LICENSE_ID.substring(7)
						+ "0000093";
				send_event(event, false);
				// Checkpoint text is cleared so the off-shift banner returns.
				GTConstants.checkPointText = "";
				setwarningText("");

				// Without off-shift tracking the status icons hide and the status timer stops.
				if (!GTConstants.offShiftTracking) {
					HomeScreen.this.gpsImage.setVisibility(View.INVISIBLE);
					HomeScreen.this.serverImage.setVisibility(View.INVISIBLE);
					if (statusDisplayTimer != null) {
						statusDisplayTimer.cancel();
						statusDisplayTimer.purge();
						statusDisplayTimer = null;
					}

				}

				HomeScreen.this.invalidateOptionsMenu();

				// A plain end shift signs the officer out to the placeholder name and saves that.
				if (restart == false) {
					GTConstants.report_name = "Officer";
					GTConstants.officerID = "FFFFFF";
					saveParameters();
				}

				// Refreshes the banner and re-enables Send, which was disabled while the shift
				// ended.
				setuserBanner();
				btn_send.setEnabled(true);

				if (pdialog != null) {
					pdialog.dismiss(); // drop dialog once complete.
				}
				// A restart (officer swap) begins the next shift on the UI thread once the files
				// are closed.
				if (restart == true) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startShiftCode();
						}
					});
				} else {
					try {
						// The upload only starts when a task object already exists and is not
						// running.
						if (fileUpload != null) {
							// Check to see if the file upload task is already
							// running first. If it is, then ... don't run it
							if (!fileUpload.getStatus().equals(
									AsyncTask.Status.RUNNING)) {
								syncftpUpload(true);
							}
						}
						// The external time clock is called for clock-out too.
						LogOnOffADP();
					} catch (Exception ex) {

					}
				}
			}
		}.start();

	}

	/**
	 * Shows "name - state" under the toolbar; the name falls back to the stored officer name and
	 * is cut to 15 characters, so "Night Supervisor Team" shows as "Night Superviso". An unknown
	 * state leaves the state part empty.
	 */
	private void setuserBanner() {

		String uname = GTConstants.report_name;
		if (uname == null) {
			GTConstants.report_name = Utility.getsharedPreference(this,
					"OfficerName");
			uname = GTConstants.report_name;
		}
		if (GTConstants.report_name.length() > 15) {
			uname = GTConstants.report_name.substring(0, 15);

		}
		String state = "";

		if (Utility.getcurrentState().equals(GTConstants.offShift))
			state = "Off Shift";
		if (Utility.getcurrentState().equals(GTConstants.onShift))
			state = "On Shift";
		if (Utility.getcurrentState().equals(GTConstants.onLunch))
			state = "On Lunch";
		if (Utility.getcurrentState().equals(GTConstants.onBreak))
			state = "On Break";

		textuserName = findViewById(R.id.textUsername);

		textuserName.setText(uname + " - " + state);
		textuserName.setVisibility(View.VISIBLE);
	}

	/**
	 * Item ids are what onOptionsItemSelected switches on; the order values decide the positions
	 * onPrepareOptionsMenu addresses with getItem.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(1, 0, 0, "User name");
		menu.add(1, 1, 1, "Accounts");
		menu.add(1, 2, 2, "Select Tour");
		menu.add(1, 3, 3, "License Plate Check");
		menu.add(1, 5, 5, "Check Point");
		menu.add(1, 6, 6, "Message");
		menu.add(1, 15, 7, "History");
		menu.add(1, 17, 8, "Find");

		// Submenu entries are reached only through their ids, never by position.
		SubMenu downloadMenu = menu.addSubMenu(3, 11, 8, "Download");
		downloadMenu.add(3, 12, 1, "GT");
		downloadMenu.add(3, 13, 2, "Blocker");
		downloadMenu.add(3, 14, 3, "QR Scanner");

		SubMenu moreMenu = menu.addSubMenu(2, 8, 9, "More...");
		moreMenu.add(2, 9, 1, "Help");
		moreMenu.add(2, 10, 2, "About");
		moreMenu.add(2, 4, 3, "Diagnostics");
		moreMenu.add(2, 7, 4, "Sync");
		moreMenu.add(2, 16, 5, "Register");
		moreMenu.add(2, 18, 6, "Assign Tags");
		moreMenu.add(2, 19, 7, "Map It");
		moreMenu.add(2, 20, 8, "Playstore Update");

		return true;
	}

	/**
	 * getItem takes positions in order-value order, not ids: 0 User name, 1 Accounts, 2 Select
	 * Tour, 3 License Plate Check, then Check Point, Message, History and Find at 4 to 7 (Find was
	 * added before the Download submenu that shares its order 8).
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (Utility.getcurrentState().equals(GTConstants.onShift)
				&& GTConstants.isAccount) {
			// Accounts need both an active shift and the accounts feature.
			menu.getItem(1).setEnabled(true);
		} else {
			menu.getItem(1).setEnabled(false);
		}

		if (GTConstants.isTour) {
			menu.getItem(2).setEnabled(true);
		} else {
			menu.getItem(2).setEnabled(false);
		}

		if (GTConstants.isTraffic) {
			menu.getItem(3).setEnabled(true);
		} else {
			menu.getItem(3).setEnabled(false);
		}

		// Unregistered devices lose the user, checkpoint, message, history and find entries.
		if (!Utility.deviceRegistered()) {
			menu.getItem(0).setEnabled(false);
			menu.getItem(4).setEnabled(false);
			menu.getItem(5).setEnabled(false);
			menu.getItem(6).setEnabled(false);
			menu.getItem(7).setEnabled(false);
		} else {
			menu.getItem(0).setEnabled(true);
			menu.getItem(4).setEnabled(true);
			menu.getItem(5).setEnabled(true);
			menu.getItem(6).setEnabled(true);
			menu.getItem(7).setEnabled(true);
		}
		// Lock mode also disables Find even on a registered device.
		if (GTConstants.isLocked == true) {
			menu.getItem(7).setEnabled(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Cases match the ids given in onCreateOptionsMenu; ids 8 and 11 open submenus and reach
		// the default branch.
		switch (item.getItemId()) {

		case 0:
			show_users_dialog(false, false);

			return true;

		case 1:
			show_accounts_group_dialog();
			return true;

		case 2:
			show_tours_dialog(false);
			return true;

		case 3:
			show_license_dialog();
			return true;
		case 4:
			show_diagnostics_dialog();
			return true;
		case 5:
			show_checkpoint_dialog();
			return true;
		case 6:
			show_secureMessage_dialog();
			return true;
		case 7:
			// "Sync" clears the sync markers and relaunches the app.
			restartApplication();
			return true;
		case 9:
			if (GTConstants.isLocked == false) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://docs.vendor.example/manuals/android-users-guide/1/en/topic/introduction-to-android")));
			} else {
				Toast.makeText(this, "Not available in lock mode",
						Toast.LENGTH_LONG).show();
			}
			return true;
		case 10:
			show_about_dialog();
			return true;
		case 12:
			if (GTConstants.isLocked == false) {
				// The app package is downloaded in the background by DownloadTask, which then
				// opens the installer.
				new DownloadTask(HomeScreen.this)
						.execute("https://apps.vendor.example/app-release.apk");
			} else {
				Toast.makeText(this, "Not available in lock mode",
						Toast.LENGTH_LONG).show();
			}
			return true;
		case 13:
			if (GTConstants.isLocked == false) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://apps.vendor.example/blocker.apk")));
			} else {
				Toast.makeText(this, "Not available in lock mode",
						Toast.LENGTH_LONG).show();
			}
			return true;
		case 14:
			if (GTConstants.isLocked == false) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://apps.vendor.example/extras/BarcodeScanner4.31.apk")));
			} else {
				Toast.makeText(this, "Not available in lock mode",
						Toast.LENGTH_LONG).show();
			}
			return true;
		case 15:
			show_history_dialog();
			return true;
		case 16:
			showRegistrationDialog("");
			return true;
		case 17:
			plMap();
			return true;

		case 18:
			assignTags();
			return true;

		case 19:
			mapIt();
			return true;
		case 20:
			installPalystoreUpdate();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Logs on or off through the ADP phone line or the ADP application
	 */
	private void LogOnOffADP() {

		// check that ADP settings are enabled
		boolean isADP = Boolean.valueOf(Utility.getParamValue(this, "isUseADP",
				true));

		// Parameters come back as strings, so "true" in isUseADP enables the external time clock,
		// and isUseADPPhone picks a phone call over launching the app.
		if (isADP) {
			boolean isPhone = Boolean.valueOf(Utility.getParamValue(this,
					"isUseADPPhone", true));

			// call the ADP phone time and access device
			if (isPhone) {
				// Calling requires the phone permission; without it the SecurityException is
				// ignored and nothing happens.
				try {
					String callADP = "tel:" + GTConstants.adpPhoneNumber;
					Intent in = new Intent(Intent.ACTION_CALL);
					in.setData(Uri.parse(callADP));
					startActivity(in);
					Utility.storesharedPreference(this, "isUseADPPhone", "true");

				} catch (SecurityException ex) {

				}
			} else {
				// open the ADP application and access device
				try {
					// A missing app gives a null launch intent; starting it throws, and the catch
					// offers to install the app from the Play Store.
					Intent launchIntent = getPackageManager()
							.getLaunchIntentForPackage("com.adpmobile.android");
					startActivity(launchIntent);
					Utility.storesharedPreference(this, "isUseADPApp", "true");
				} catch (Exception e) {
					new AlertDialog.Builder(this)
							.setTitle("WARNING:")
							.setMessage(
									"ADP must be installed. Please install it.")
							.setCancelable(false)
							.setNeutralButton("Install it now",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Uri uri = Uri
													.parse("https://play.google.com/store/search?q=pname:com.adpmobile.android");
											startActivity(new Intent(
													Intent.ACTION_VIEW, uri));
										}
									}).show();
				}
			}

		}

	}

	/**
	 * Tag assignment needs coordinates for each landmark, so assisted GPS and location updates are
	 * switched on until Send ends the mode.
	 */
	private void assignTags() {
		GTConstants.isAssigntags = true;
		GTConstants.allowAssistedGps = true;
		GTConstants.offShiftTracking = true;
		setwarningText("Tag Assignment in Process" + CRLF
				+ "Hit Send when done");
		MainService.openLocationListener();
	}

	private void mapIt() {
		// Without the map feature only an information box is shown.
		if (GTConstants.isMapit) {
			try
			{
				Intent i = new Intent();
			i.setClass(this, mapit.class);

		    	startActivity(i);
			}catch (Exception ex)
			{
				Toast.makeText(this, "Error: " + ex, Toast.LENGTH_SHORT).show();	
			}
			
			
		} else {
			Utility.OKOnly(this, "Info",
					"Contact PatrolCo to enable this feature");
		}
	}

	// Open the mobile map web page, logging in with the stored map login.
	private void plMap() {
		String data = Utility.get_from_GTParamsDataBase(this, "mapLogin");

		if (data != null) {
			// The stored login must contain both "Username=" and "Password=" pairs; it is appended
			// as-is to the query string of the map page URL.
			if (data.contains("Username=") && data.contains("Password=")) {
				try {
					Intent i = new Intent();
					i.setClass(this, WebPage.class);
					i.putExtra(
							"url",
							"https://portal.vendor.example/mob/login.aspx?ByPasss=true&auto=true&"
									+ Utility.get_from_GTParamsDataBase(this,
											"mapLogin") + "");

					startActivity(i);

				} catch (Exception ex) {
					Toast.makeText(this, "Error: " + ex, Toast.LENGTH_LONG)
							.show();
				}

			} else {
				Toast.makeText(this, "Please contact PatrolCo",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Turns History.txt into an HTML summary: each line is split on ';', the first field chooses a
	 * sentence, and the other fields supply name, time and date.
	 */
	private void show_history_dialog() {
		final TextView titleView = new TextView(this);
		String lines = "";
		if (Utility.isfileExists(GTConstants.documentfileFolder + "History.txt")) {
			String history = Utility.read_from_file(ctx,
					GTConstants.documentfileFolder + "History.txt", true);

			// Splits on any run of CR and LF, so blank lines produce no records.
			String[] Record = history.split("[\\r\\n]+");

			for (int x = 0; x < Record.length; x++) {
				String[] record = Record[x].split(";");
				// "Start shift;battery;time;date" puts the date in the title and "Shift began at
				// <time>" in the body.
				if (record[0].equals("Start shift")) {
					titleView.setText("History" + CRLF + record[3]);
					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "Shift began at " + "</font>" + record[2]
							+ "<br/>";
				}
				if (record[0].equals("Name")) {
					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "User " + "</font>" + record[1] + "<br/>";
				}
				if (record[0].equals("Event")) {
					// New-user events carry "*NU*" after a space, so the name starts at index 5.
					if (record[1].contains("*NU*")) {
						lines = lines + "<br>" + "<font color='#00FF00'>"
								+ "New user " + "</font>"
								+ record[1].substring(5) + "<font color='#FF0000'>"
								+ " at " + "</font>" + record[2] + "<br/>";
					} else {
						lines = lines + "<br>" + "<font color='#00FF00'>"
								+ "Event " + "</font>" + record[1] + "<font color='#FF0000'>"
								+ " at " + "</font>" + record[2] + "<br/>";
					}
				}
				if (record[0].equals("Incident Report")) {
					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "Incident " + "</font>" + record[1]
							+ "<font color='#FF0000'>" + " sent at "
							+ "</font>" + record[3] + "<br/>";
				}
				if (record[0].equals("Activity")) {
					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "Note recorded by " + record[1] + "</font> "
							+ record[2] + "<font color='#FF0000'>" + " at "
							+ "</font>" + record[3] + "<br/>";
				}
				if (record[0].equals("Tag Scan")) {
					// Tag ids lose their first 6 characters, so a 16-character id shows its last
					// 10.
					lines = lines + "<br>" + "<font color='#00FF00'>" + "Tag "
							+ "</font>" + record[1].substring(6, record[1].length()) + "<font color='#FF0000'>"
							+ " scanned at " + "</font>" + record[2] + "<br/>";
				}
				if (record[0].equals("Incoming Call")) {
					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "Call from " + "</font>" + record[1]
							+ "<font color='#FF0000'>" + " at " + "</font>"
							+ record[2] + "<br/>";
				}
				if (record[0].equals("Outgoing Call")) {

					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "Call to " + "</font>" + record[1] + "<font color='#FF0000'>"
							+ " at " + "</font>" + record[2] + "<br/>";
				}

				if (record[0].equals("Message")) {
					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "Message " + "</font>" + record[1] + "<font color='#FF0000'>"
							+ " at " + "</font>" + record[2] + "<br/>";
				}
				if (record[0].equalsIgnoreCase("on charger")) {
					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "On charger at " + "</font>" + record[2] + "<br/>";

				}

				if (record[0].equalsIgnoreCase("off charger")) {
					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "Off charger at " + "</font>" + record[2] + "<br/>";

				}

				if (record[0].equals("End shift")) {
					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "Shift ended at " + "</font>" + record[2]
							+ "<br/>";
				}

			}
		} else {
			// The title spelling is what the dialog shows when the file is missing.
			titleView.setText("No Histroy Available");
			lines = " ";
		}

		LayoutInflater inflater = LayoutInflater.from(HomeScreen.this);
		final View scrollDialogView = inflater.inflate(R.layout.scroll_dialog,
				null);

		TextView tv = scrollDialogView.findViewById(R.id.dialogtext);

		// The lines use font tags, which Html.fromHtml turns into colored text.
		tv.setText(Html.fromHtml(lines));

		AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreen.this);
		titleView.setPadding(10, 10, 10, 10);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
		titleView.setTextColor(Color.parseColor("#79ABFF"));
		titleView.setTextSize(20);

		builder.setCustomTitle(titleView);
		builder.setView(scrollDialogView);

		builder.setPositiveButton("OK", null);
		builder.create().show();
	}

	/**
	 * setIntent makes later getIntent calls return this tag intent rather than the one that first
	 * opened the screen.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		resolveIntent(intent);
	}

	/**
	 * Warns once when location is off: with assisted GPS either the GPS or the network provider is
	 * enough, without it GPS itself must be on.
	 */
	private void checkLocationServices() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			if (GTConstants.allowAssistedGps) {
				// network location is accepted in place of GPS
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					gpsReminder = false;
					showAlert("Warning", "GPS MUST be enabled.  Enable it now?", false, "setGPS");
				}
			} else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				gpsReminder = false;
				showAlert("Warning", "GPS MUST be enabled.  Enable it now?", false, "setGPS");
			}
		}
	}

	/**
	 * Sends clock-in or clock-out to the server with a "yyyy-MM-dd_HH:mm:ss" stamp, the space
	 * replaced by '_'. Clock-out sends the stored clock-in time with it and clears it, and the
	 * result is kept in preferences under "ClkIn".
	 */
	private void ClockInClockOut(boolean clockIn) {
		String timestamp;
		timestamp = DateFormat.format("yyyy-MM-dd HH:mm:ss",
				new Date().getTime()).toString();
		timestamp = timestamp.replace(" ", "_");
		if (clockIn == true) {
			clockInTime = timestamp;
			Utility.phpClockInClockOut(this, GTConstants.officerID, clockInTime, null);
			Utility.displayNotification(this, GTConstants.clkInOutCode, "GuardTrax Time Clock", GTConstants.report_name + " Clocked In");
		}
		else {
			Utility.phpClockInClockOut(this, GTConstants.officerID, clockInTime, timestamp);
			clockInTime = null;
			Utility.displayNotification(this, GTConstants.clkInOutCode, "GuardTrax Time Clock", GTConstants.report_name + " Clocked Out");
		}
		Utility.storesharedPreference(this, "ClkIn", clockInTime);
	}

	/**
	 * Offers to take a photo into the send folder or to view existing images.
	 */
	private void camera_click() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Camera");
		builder.setMessage("Snap a Picture?");
		builder.setPositiveButton("Snap", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,
					int id) {
				try {
					// The photo is written straight into the send folder; file_name is kept so
					// onActivityResult can log it.
					file_name = GTConstants.sendfileFolder + Utility.createFileName() + ".jpg";
					File newFile = new File(file_name);
					cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri outputFileUri;
					// From Android N on, other apps must get a content Uri from FileProvider
					// instead of a file Uri; the authority is the package name plus ".provider".
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
						final String authority = getApplicationContext().getPackageName() + ".provider";
						outputFileUri = FileProvider.getUriForFile(HomeScreen.this, authority, newFile);
					}else{
						outputFileUri = Uri.fromFile(newFile);
					}
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
					// The result comes back in onActivityResult under CAMERA_PIC_REQUEST.
					startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
				} catch (Exception e) {
					Toast error_toast = Toast.makeText(HomeScreen.this,
							"camera busy-please try again", Toast.LENGTH_SHORT);
					error_toast.show();
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.setNeutralButton("View", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(HomeScreen.this,
						SingleImageView.class);
				startActivity(intent);
			}
		});
		builder.show();
	}

	/**
	 * Starts the system sound recorder; the recording is moved into the send folder when the
	 * result arrives.
	 */
	private void voice_click() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Microphone");
		builder.setMessage("Record a voice note?");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
					startActivityForResult(intent, REQUEST_CODE_RECORD);
				} catch (Exception e) {
					Toast error_toast = Toast.makeText(HomeScreen.this, "Voice Recorder not found: ", Toast.LENGTH_LONG);
					error_toast.show();
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	}

	/**
	 * Push-to-talk mode launches that app, or asks for it to be installed; otherwise the button
	 * opens the panic screen.
	 */
	private void dial_click() {
		if (GTConstants.isPushToTalk == true) {
			try {
				String packageName = "com.rebelvox.voxer";
				PackageManager pm = getPackageManager();
				Intent launchIntent = pm
						.getLaunchIntentForPackage(packageName);
				if (launchIntent != null) {
					startActivity(launchIntent);
				} else {
					showAlert("Warning", "Please go to the Playstore and " +
							"download Voxer", true, "");
				}
			} catch (android.content.ActivityNotFoundException anfe) {
				try {
					// Falls back to the Play Store page when launching fails with
					// ActivityNotFoundException.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id="
									+ "com.rebelvox.voxer")));
				} catch (android.content.ActivityNotFoundException anfe2) {
					Toast error_toast = Toast.makeText(this, "Error: " + anfe2, Toast.LENGTH_LONG);
					error_toast.show();
				}
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(HomeScreen.this,
					PanicScreen.class);
			startActivity(intent);
		}

	}

	/**
	 * Opens the barcode scan screen as either a time-and-attendance location scan or a normal tag
	 * scan; the last tag is cleared first so onResume only sees the new result.
	 */
	private void scan_click(boolean taascan) {
		Intent intent = new Intent();
		intent.setClass(HomeScreen.this, ScanBarCodeScreen.class);
		if (taascan) {
			intent.putExtra("taaScan", "yes");
			intent.putExtra("tagScan", "no");
			intent.putExtra("chkPntScan", "no");
		} else {
			intent.putExtra("taaScan", "no");
			intent.putExtra("tagScan", "yes");
			intent.putExtra("chkPntScan", "no");
		}
		setlasttagScanned("");
		startActivity(intent);
	}

	/**
	 * The positive button is labeled Cancel and does nothing; Audio records sound and Video
	 * records to a ".mpeg" file in the send folder.
	 */
	private void AV_click() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Audio - Video");
		builder.setMessage("Create Audio or Video File?");
		builder.setPositiveButton("Cancel",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//cancel, do nothing
			}
		});
		builder.setNegativeButton("Audio",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(
									MediaStore.Audio.Media.RECORD_SOUND_ACTION);
							startActivityForResult(intent, REQUEST_CODE_RECORD);
						} catch (Exception e) {
							Toast error_toast = Toast.makeText(HomeScreen.this,
									"Voice Recorder not found: ", Toast.LENGTH_LONG);
							error_toast.show();
						}
					}
				});
		builder.setNeutralButton("Video",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							//video capture
							Intent intent = new Intent(
									MediaStore.ACTION_VIDEO_CAPTURE);
							file_name = GTConstants.sendfileFolder
									+ Utility.createFileName() + ".mpeg";
							File newFile = new File(file_name);
							Uri outputFileUri;
							// Same FileProvider rule as for photos.
							if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
								final String authority = getApplicationContext().getPackageName() + ".provider";
								outputFileUri = FileProvider.getUriForFile(HomeScreen.this, authority, newFile);
							}else{
								outputFileUri = Uri.fromFile(newFile);
							}
							intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
							startActivityForResult(intent, ACTION_TAKE_VIDEO);
						} catch (Exception e) {
							Toast error_toast = Toast.makeText(HomeScreen.this,
									"video error", Toast.LENGTH_LONG);
							error_toast.show();
						}
					}
				});
		builder.show();
	}

	/**
	 * Create needs an active shift; Open shows the documents in PostOrderScreen, passing the
	 * newest one when new_document is set.
	 */
	private void report_click() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Reports");
		builder.setMessage("Create or Open a Document?");
		builder.setPositiveButton("Create",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String status = Utility.getcurrentState();
				if (status.equals(GTConstants.offShift)){
					show_alert_title= "Error";
					show_alert_message = "You must start your shift!";
					showAlert(show_alert_title, show_alert_message, true, "");
				}else
					create_note_report();
			}
		});
		builder.setNegativeButton("Cancel",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//do nothing
			}
		});
		builder.setNeutralButton("Open",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent();
				intent.setClass(HomeScreen.this, PostOrderScreen.class);
				if (new_document) {
					animation.cancel();
					new_document = false;
					intent.putExtra("new_document", Utility.getlastDocument());
				}
				startActivity(intent);
			}
		});
		builder.show();
	}

	private void create_note_report() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Reports");
		builder.setMessage("Create Note or Incident Report?");
		builder.setPositiveButton("Note", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				launchNotes();
			}
		});
		builder.setNeutralButton("Incident Report",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				show_incident_select_dialog();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//do nothing
			}
		});
		builder.show();
	}

	/**
	 * Opens a blank activity report; new_report is set first for ReportScreen.
	 */
	private void launchNotes() {
		GTConstants.new_report = true;
		Intent reportnotesIntent = new Intent();
		reportnotesIntent.setClass(HomeScreen.this, ReportScreen.class);
		reportnotesIntent.putExtra("type", "Activity Report");
		reportnotesIntent.putExtra("name", selectedNameCode);
		reportnotesIntent.putExtra("incident", "");
		reportnotesIntent.putExtra("fromFile", "no");
		reportnotesIntent.putExtra("fileName", "");
		reportnotesIntent.putExtra("traffic", "no");
		reportnotesIntent.putExtra("itemNum", -1);
		startActivity(reportnotesIntent);
	}

	/**
	 * Closes the tour file into the send folder. A free tour writes "Tour Completed" and its scan
	 * count as both figures; any other tour writes completed or not, lists missed tags when not
	 * completed, and adds scanned and total stats. Photos follow, then the tour state is reset.
	 */
	private void endtrpFile(boolean completed) {

		try {
			String endMessage;
			String statsMsg = "";
			if (freeTourSelected) {
				endMessage = "Tour Completed;";

				Utility.write_to_file(
						GTConstants.dardestinationFolder + GTConstants.trpfilename,
						endMessage + Utility.getLocalTime() + ";"
								+ Utility.getLocalDate() + "\r\n", true);
				// Free tours report the same count twice, for example "Stats;7;7".
				statsMsg = "Stats;" + String.valueOf(numFreeTagsScanned) +
						";" + String.valueOf(numFreeTagsScanned) + "\r\n";
				Utility.write_to_file(
						GTConstants.dardestinationFolder + GTConstants.trpfilename,
						statsMsg, true);
				endMessage = Utility.getHeaderMessage("$GM", "19");
				Utility.write_to_file(
						GTConstants.dardestinationFolder + GTConstants.trpfilename,
						endMessage + "\r\n", true);
			}
			else {
				if (completed == true)
					endMessage = "Tour Completed;";
				else
					endMessage = "Tour Not Completed;";

				Utility.write_to_file(
						GTConstants.dardestinationFolder + GTConstants.trpfilename,
						endMessage + Utility.getLocalTime() + ";"
								+ Utility.getLocalDate() + "\r\n", true);

				tourDB.open();
				Cursor c = tourDB.getRecordByTour(GTConstants.tourName);
				// Scanned flags and known flags from toursScanned.txt, both indexed by position in
				// the tour order.
				List<Boolean> tagsScannedList = refreshtourtagList(
						c.getCount(), false, true, false, false);
				List<Boolean> tagsMissedList = refreshtourtagList(
						c.getCount(), false, false, true, false);
				// the flags are kept by order position, the tags by cursor row (as in updateTour)
				List<Integer> tourOrder = gettourOrder(c.getCount());
				int numOfTagTours = 0;
				// Counts the tags the tour expects.
				for (int i = 0; i < c.getCount(); i++) {
					if (tagsMissedList.get(i))
						numOfTagTours++;
				}
				int numMissedTags = 0;
				if ((!completed) && (c != null) && (c.moveToFirst())) {
					if ((tagsScannedList != null) && (tagsMissedList != null)) {
						for (int i = 0; i < c.getCount(); i++) {

							// A known tag that was not scanned is a missed tag; its cursor row is
							// the order value at that position, and its id comes from column 3.
							if ((!tagsScannedList.get(i))
									&& (tagsMissedList.get(i))) {
								numMissedTags++;
								c.moveToPosition(tourOrder.get(i));
								String tagDesc = Utility
										.getDescriptionFromTag(ctx,
												c.getString(3));
								Utility.write_to_file(
										GTConstants.dardestinationFolder
												+ GTConstants.trpfilename, "Missed Tag;"
												+ c.getString(3) + ";"
												+ tagDesc + CRLF, true);
							}
							c.moveToNext();
						}
					}
				}
				tourDB.close();
				// now write stats
				statsMsg = "Stats;" + String.valueOf((numOfTagTours-numMissedTags))
						+ ";" + String.valueOf(numOfTagTours) + CRLF;
				Utility.write_to_file(
						GTConstants.dardestinationFolder + GTConstants.trpfilename,
						statsMsg, true);
				// now write header for tour information
				endMessage = Utility.getHeaderMessage("$GM", "19");
				Utility.write_to_file(
						GTConstants.dardestinationFolder + GTConstants.trpfilename,
						endMessage + CRLF, true);
			}



			//add photo list to end of file
			int lastImage = tourPhotos.size();
			// Photos taken during the tour are listed after a ***PHOTO*** marker.
			if (lastImage > 0) {
				Utility.write_to_file(
						GTConstants.dardestinationFolder
								+ GTConstants.trpfilename, "***PHOTO***" + CRLF, true);

				for (int ii = 0; ii < lastImage; ii++) {
					String tmp = "";
					// Each photo entry is "name;description", the description possibly empty
					// (kept by the -1 limit). The output line is
					// field0;rotation;photoTitle;field1.
					String[] photoLine = tourPhotos.get(ii).split(";", -1);
					tmp = photoLine[0] + ";"
							+ Utility.getImageRotation(this,
							tourPhotos.get(ii))
							+ ";"
							+ "photoTitle"
							+ ";"
							+ photoLine[1];

					Utility.write_to_file(
							GTConstants.dardestinationFolder
									+ GTConstants.trpfilename,
							tmp + CRLF, true);
				}
				tourPhotos.clear();
			}
			// wait for file writes to finish, at most until the timer expires
			Utility.initializeGeneralTimer(2000L);
			do {
				Utility.Sleep(100L);
			} while ((Utility.fileAccessComplete() != true)
					&& (Utility.getgeneraltimerFlag() != true));

			// move the tour file to the send folder under its final name
			File trpFile = new File(GTConstants.dardestinationFolder, GTConstants.trpfilename);
			// endMessage now holds the header, whose fields 10 and 2 name the ".trp" file in the
			// send folder.
			String[] headerFields = endMessage.split(",");
			String sendName = GTConstants.LICENSE_ID.substring(7) + "_"
					+ headerFields[10] + "_" + headerFields[2] + ".trp";
			trpFile.renameTo(new File(GTConstants.sendfileFolder, sendName));
			// Tour state is cleared whatever the outcome.
			cleantourInfo();
			Utility.setUploadAvailable();
			return;
		} catch (Exception e) {
		}
	}

	// Tour state lives in static fields, so it outlives this activity and has to be reset
	// explicitly here, and in the saved parameters that onResume restores.
	private void cleantourInfo() {
		// Cancels the reminder, removes the tour from GT parameters, deletes toursScanned.txt
		// (numTags 0), resets the tour fields and saves them.
		MainService.canceltourReminder();
		manageCurrentTour(GTConstants.tourName, false, false);
		refreshtourtagList(0, true, false, false, false);
		touritemNumber = -1;
		tourTime = "";
		tourEnd = 0L;
		tourPhotos.clear();
		saveParameters();
	}

	// the tour type is marked by trailing spaces in the tour name
	private static boolean isRandomTour() {
		// Name ending in exactly one or two spaces: the visit order is shuffled when the tour
		// starts. "North " and "North  " are random, "North   " is not.
		if (isSingleOrderedTour()) {
			return false;
		}
		return GTConstants.tourName.length() > 1
				&& GTConstants.tourName.charAt(GTConstants.tourName.length() - 1) == ' ';
	}

	/**
	 * Tags must be scanned one at a time in the set order for names ending in two spaces (shuffled
	 * order) or three spaces (fixed order).
	 */
	private static boolean isSingleRandomTour() {
		if (isSingleOrderedTour()) {
			return true;
		}
		if (GTConstants.tourName.length() > 1) {
			return GTConstants.tourName.charAt(GTConstants.tourName.length() - 2) == ' '
					&& GTConstants.tourName.charAt(GTConstants.tourName.length() - 1) == ' ';
		}
		return false;
	}

	/**
	 * Three trailing spaces: fixed order, scanned one at a time; "North   " qualifies, "North  "
	 * does not.
	 */
	private static boolean isSingleOrderedTour() {
		return GTConstants.tourName.length() > 2
				&& GTConstants.tourName.charAt(GTConstants.tourName.length() - 3) == ' '
				&& GTConstants.tourName.charAt(GTConstants.tourName.length() - 2) == ' '
				&& GTConstants.tourName.charAt(GTConstants.tourName.length() - 1) == ' ';
	}

	/**
	 * Checks a scanned tag against the current tour, records it, finds the next expected tag and
	 * ends the tour when none are left. Returns true when the tour took the scan (accepted,
	 * refused as out of order, or finishing the tour) and false for free tours, no tour or a tag
	 * outside it.
	 */
	public boolean updateTour(String tagScanned) {

		if (GTConstants.tourName.length() < 2) {
			return false;
		}

		// Free tours log any tag with its description and "True", count it and leave the activity
		// report to the caller.
		if (freeTourSelected) {
			String descFreeTag = Utility.getDescriptionFromTag(ctx,
					tagScanned);
			Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.trpfilename,
					"Tag Scan;" + tagScanned+ ";" + descFreeTag + ";True;" +
							Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true);
			numFreeTagsScanned++;
			return false;
		}
		try { // tour name has been sent so find out the tour tags and order
			tourDB.open();
			Cursor c = tourDB.getRecordByTour(GTConstants.tourName);
			if ((c != null) && (c.moveToFirst())) {
				// The known flags mark which positions the tour expects; the scanned flags mark
				// which are done.
				List<Boolean> tagsInTourList = refreshtourtagList(c.getCount(), false,
						false, true, false);
				List<Boolean> tagsScannedList = refreshtourtagList(c.getCount(), false,
						true, false, false);

				//get tourNumber order. E.g. 0, 1, 2, 3, 4 or 0, 3, 1, 2, 4
				List<Integer> tourOrder = gettourOrder(c.getCount());
				String currentTag = "";
				boolean tagAccepted = false;
				// An empty tag only advances to the next expected tag; show_tours_dialog uses this
				// to set the first target.
				if (tagScanned.length() > 0) { // check that tag is correct
					for (int i = 0; i < c.getCount(); i++) {

						if (tagsInTourList.get(i)
								&& !tagsScannedList.get(i)) {

							// Positions map to cursor rows through the order list, so for a tour
							// shuffled to 2,0,1 position 0 checks row 2.
							c.moveToPosition(tourOrder.get(i));
							if (c.getString(3).equals(tagScanned)) {
								// out of order in a single random tour
								if ((tourOrder.get(i) != touritemNumber)
										&& (isSingleRandomTour())) {
									tourDB.close();
									return true;
								}
								// Marks position i as scanned in toursScanned.txt.
								refreshtourtagList(i, false, false,
										false, true);

								// check to see if the tour is on time
								String orderStatus = String
										.valueOf(Utility
												.istourOntime(this, tourTime));
								String descTag = Utility
										.getDescriptionFromTag(ctx,
												tagScanned);
								// Tour line "Tag Scan;id;description;onTime;time;date", where
								// onTime comes from Utility.istourOntime.
								Utility.write_to_file(GTConstants.dardestinationFolder
											+ GTConstants.trpfilename, "Tag Scan;"
											+ tagScanned + ";" + descTag
											+ ";" + orderStatus + ";"
											+ Utility.getLocalTime()
											+ ";"
											+ Utility.getLocalDate()
											+ "\r\n", true);
								tagAccepted = true;
								break;
							}

						} else {
							if ((tagsInTourList.get(i))
									&& (!tagsScannedList.get(i))) {
								tourDB.close();
								return true;
							}
						}
					}

				}

				// get next tag name or end tour
				tagsScannedList = refreshtourtagList(c.getCount(), false,
						true, false, false);
				boolean isDone = true;
				for (int i = 0; i < c.getCount(); i++) {
					if (tagsScannedList.get(i) == false
							&& (tagsInTourList.get(i))) {
						isDone = false;
						// The next target is the pending position's cursor row, and its
						// description is column 2.
						touritemNumber = tourOrder.get(i);
						c.moveToPosition(touritemNumber); // point to
															// tourorder number,
															// e.g. 2 then 1
															// then 3 then 0
															// instead of 0 then
															// 1 then 2 then 3
						currentTag = c.getString(2); // tag description
						break;
					}
				}

				// Nothing left pending ends the tour as completed.
				if (isDone == true) {
					//endtour
					tourDB.close();
					endtrpFile(true);
					setwarningText("Tour complete");
					return true;
				}
				// One-at-a-time tours tell the officer which tag comes next.
				if (isSingleRandomTour()) {
					Utility.OKOnly(HomeScreen.this, "Tour Info", "Next Tag: "
							+ CRLF + currentTag);
				}
				tourDB.close();
				setwarningText("");
				return tagAccepted;
			}
			tourDB.close();
		} catch (Exception e) {
			tourDB.close();
		}
		return false;

	}

	private void show_about_dialog() {
		String licenseNumber;
		// The license number shown is character 7 plus the last four characters; the default
		// license shows a blank.
		if (!GTConstants.LICENSE_ID.equals(GTConstants.DEFAULT_LICENSE)) {
			String lastDigits = GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 4);
			licenseNumber = GTConstants.LICENSE_ID.substring(7, 8) + lastDigits;
		} else {
			licenseNumber = " ";
		}
		show_alert_title = "About";
		try {
			show_alert_message = "Android Version: " + Build.VERSION.RELEASE + "  SDK: "
					+ String.valueOf(Build.VERSION.SDK_INT) + "\nGT Version: " + GTConstants.version + "\nLicense #: "
					+ licenseNumber + "\nAssigned to: " + GTConstants.COMPANY_NAME + "\nGroup: " + GTConstants.GROUP_NAME
					+ "\nDevice name: " + GTConstants.GUARDTRAX_NAME + "\nIMEI #: " + GTConstants.UNIQUE_ID
					+ "\nPhone type: " + GTConstants.PHONE_TYPE + "\nRegistered: " + GTConstants.REGISTRATION
					+ "\nPanic #: " + GTConstants.PANIC_NUMBER + "\n";
		} catch (Exception e) {
			show_alert_message = "Error: " + e;
		}
		showAlert(show_alert_title, show_alert_message, true, "");
	}

	/**
	 * Shows the parsed time-and-attendance summary. OK opens the signature screen (action "taa5")
	 * and Cancel skips it; both reach stage 3 in onResume.
	 */
	private void show_taaSignature_dialog() {
		taa = 5;
		try {
			showAlert("Time-Attendance - Signature?", Utility.parsetarFile(this), false, "taa5");
		} catch (Exception e) {
			Toast error_toast = Toast.makeText(this, "Error: " + e, Toast.LENGTH_SHORT);
			error_toast.show();
		}
	}

	private void show_diagnostics_dialog() {
		try {
			Intent intent = new Intent();
			intent.setClass(HomeScreen.this, diagnostics.class);
			startActivity(intent);
		} catch (Exception e) {
			Toast error_toast = Toast.makeText(this, "Error: " + e, Toast.LENGTH_SHORT);
			error_toast.show();
		}
	}

	private void show_checkpoint_dialog() {
		try {
			Intent intent = new Intent();
			intent.setClass(HomeScreen.this, CheckPointScreen.class);
			startActivity(intent);
		} catch (Exception e) {
			Toast error_toast = Toast.makeText(this, "Error " + e, Toast.LENGTH_SHORT);
			error_toast.show();
		}
	}
    
    /**
     * Asks for a group or landmark name. A landmark name is written as a CSV line with the last
     * scanned tag, the current longitude and latitude (the Wi-Fi fix when assisted GPS is used)
     * and the current group name.
     */
    private void showTagAssignDialog(boolean taggroup) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        
		if (taggroup){
	        alert.setTitle("Tag group");
	        alert.setMessage("Enter tag group name");
		}else{
	        alert.setTitle("Tag Landmark");
	        alert.setMessage("Enter Landmark name");
		}
        
		// Set an EditText view to get user input 
        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
			if (taggroup){
			  		tagGroupName = input.getText().toString().trim();
				}else{
				String ScanName = input.getText().toString().trim();
				String tagNumb = getlasttagScanned();
				String Longitude = "";
				String Latitude = "";
				if(GTConstants.locationInfoDTO.useAgps()){
					Longitude = String.valueOf(GTConstants.locationInfoDTO.getWifiLongitude());
					Latitude = String.valueOf(GTConstants.locationInfoDTO.getWifiLatitude());	
				}else{
					Longitude = String.valueOf(GTConstants.locationInfoDTO.getLongitude());
					Latitude = String.valueOf(GTConstants.locationInfoDTO.getLatitude());
				}
				// Fixed column layout: name, tag, empty, longitude, latitude, empty columns,
				// 0.031, more empty columns, the group name and trailing empty columns; the line
				// ends with CRLF.
				String CompleteTagLandmark = ScanName + "," + tagNumb + ",," + Longitude + "," + Latitude + ",,,,,,,,0.031,,," + tagGroupName + ",,,,,,\r\n";
				Utility.write_to_file(GTConstants.dardestinationFolder+GTConstants.assigntagfilename,CompleteTagLandmark, true); 	
				}
			}
        });

        alert.setNegativeButton("Cancel", 
		        new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            // Canceled.
		        	return;
		        }
        });

        alert.show();       
    }   

    /**
     * Takes a license or short code. "gtx" clears the stored date code and reopens the dialog;
     * Scan opens the tag scanner instead.
     */
    private void showRegistrationDialog(String defaultText) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        
        alert.setTitle("Registration");
        alert.setMessage("Enter License");
        
		// Set an EditText view to get user input 
        final EditText input = new EditText(this);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.AllCaps();
        input.setFilters(filterArray);
        alert.setView(input);
        if (defaultText != null){
        	input.setText(defaultText);
        }
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	String regCode = input.getText().toString().trim();
        	String LicenseCode = GTConstants.LICENSE_ID;
       	
        	if(regCode.equalsIgnoreCase("gtx")){
        		Utility.storesharedPreference(HomeScreen.this,"code", "");
        		showRegistrationDialog("");
        		return;
        	}
        	String emailaddCodeValue = "";
            // An 8-character code must start with the current 4-character date code; its last 4
            // characters are appended to "AD00000A0000", so date code plus "1234" becomes
            // "AD00000A00001234".
            if(regCode.length()==8){
            	String code = Utility.getDateCode();
            	String keySuffix = "AD00000A0000";
            	if (regCode.substring(0, 4).equals(code)){
            		//The first four characters must match the current date code;
            		//the accepted date code is stored to shared preferences
            		Utility.storesharedPreference(HomeScreen.this,"code", code);
            		emailaddCodeValue = keySuffix + regCode.substring(4);

            	}
            }
            // A full 16-character key starting "AD00000" is used as entered.
            if(regCode.length()==16){
                if(regCode.subSequence(0, 7).equals("AD00000")){
            		emailaddCodeValue = regCode;
                }
            }
        	
        	// Only a 16-character result is registered; anything else shows "Invalid Registration
        	// Code".
        	if (emailaddCodeValue.length()== 16){
        		registerApp(LicenseCode, emailaddCodeValue);
        	}else{ 
        		showAlert("Error","Invalid Registration Code",true, "");        
       	
        	}
        }
        });
        alert.setNeutralButton("Scan", 
		        new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
					scan_click(false);
				}
		  });
        alert.setNegativeButton("Cancel", 
		        new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		          
		        	return;
		        }
        });

        alert.show();       
    }   
    
    /**
     * Registers a license. "C0000" codes are accepted locally at once; others send a registration
     * message up to 5 times, 2 seconds apart, about 10 seconds in all, and either reset the app
     * under the new license or return to the previous one.
     */
    private void registerApp(String currentLicense, final String regCode) {
       	
    		// The device counts as unregistered until the server confirms.
    		Utility.setRegistration(false);//always assume that the license is bad until register on server
        	GTConstants.LICENSE_ID = regCode;
        	// The id is captured before anything can change it, so a server registration keeps it.
        	final String tempIMEI = GTConstants.UNIQUE_ID;
        	GTConstants.exitingScanScreen = false;
        	setlasttagScanned("");//reset tag scan   
        	if (regCode.contains("C0000")){
        		//C codes are registered locally without contacting the server
        		Utility.setRegistration(true);
            	Utility.setDefaultValues();
            	preferenceDB.open();
            	preferenceDB.deleteDB();
            	preferenceDB.close();
            	GTConstants.LICENSE_ID = regCode;
            	GTConstants.REGISTRATION = true;				
            	GTConstants.UNIQUE_ID = GTConstants.LICENSE_ID.substring(7, 15);
            	Utility.writetoDatabase(HomeScreen.this);
				// Registration wipes the preference database, then sync markers, preferences and
				// databases, and arms the reboot on Send.
				refeshApplication(true,true,true,true);
				
				showAlert("Registration","License C" + regCode.substring(regCode.length()-4) + " processed", true, "register");
        	}else{
        		final Dialog progDialog = ProgressDialog.show(HomeScreen.this, "Wait", "Waiting for registration ...", true); 
        		Thread thread = new Thread() {
            		public void run() {
            			//for loop tries to register for up to 10 seconds as it waits for a response from server
            	        for (int i=0; i<5; i++ ){
            	        	if (Utility.deviceRegistered()){
            	        		break;
            	        	}else{
            	        		// Waits for the shared transmitter before each attempt.
            	        		while (Utility.isTransmitBusy()){Utility.Sleep(100);}//wait until the transmitter is free
                        		String message = Utility.getHeaderMessage("$GG",regCode);
                        		Utility.sendDataToServer(HomeScreen.this, message,true,true, true);
                        		Utility.Sleep(2000);
            	        	}            		        	
            	        }
				
						if (Utility.deviceRegistered()){
							HomeScreen.this.runOnUiThread(new Runnable() {
                                public void run() {
	                				Utility.setDefaultValues();
	                            	preferenceDB.open();
	                            	preferenceDB.deleteDB();
	                            	preferenceDB.close();
	                            	GTConstants.LICENSE_ID = regCode;
	                            	GTConstants.REGISTRATION = true;				
	                            	GTConstants.UNIQUE_ID = tempIMEI;
	                            	Utility.writetoDatabase(HomeScreen.this);
	                				refeshApplication(true,true,true,true);
                                }
	                        });
						}else{
                            // On failure the default license stays unregistered and any other
                            // license is restored and treated as registered.
                            if(currentLicense.equals(GTConstants.DEFAULT_LICENSE)){
                                GTConstants.LICENSE_ID = GTConstants.DEFAULT_LICENSE;                            	
                            } else {                                    
                                GTConstants.LICENSE_ID = currentLicense;
                                Utility.setRegistration(true);//assume that the license is good if not default
                            }
						}
						// Dismissed from the worker thread once the attempts end.
						progDialog.dismiss();
						
						HomeScreen.this.runOnUiThread(new Runnable() {
                            public void run() {
                            	if (Utility.deviceRegistered()){
                                    showAlert("Registration","License " + regCode.substring(regCode.length()-4) + " processed", true, "register");                            		
                            	}else{
                                    
                                    Utility.setRegistration(true);//assume that the license is good
                                    GTConstants.LICENSE_ID = currentLicense;
                                    Utility.OKOnly(HomeScreen.this, "Registration","Error Processing Registration");                            		
                            	}
                            }
                        });
            		}
            	};
            	thread.start();
        	}
    }

    /**
     * Lists decrypted messages and sends a new one. Encrypted messages are stored as
     * "**SM;millis;Y;text", plain ones as "**US;millis;N;text", and sending happens on a thread
     * because it waits for the transmitter.
     */
    private void show_secureSend_dialog(final Boolean encrypted, final String privatePassword, List<String> list) {

    	final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
    			
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        if (encrypted){
            alert.setTitle("Secure Messages");        	
        }else{
            alert.setTitle("Non Secure Messages");
        }
    	// An empty list replaces the title with "No Messages".
    	if (list.size() == 0){
            alert.setTitle("No Messages");        		
    	}
    	
        alert.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {		    	
		    }		
		});

		// Set an EditText view to get user input 
        final EditText input = new EditText(this);
        alert.setView(input);
		input.setHint("Send a message");
		
		input.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable editable) {
				if (keyBoardHide != null){
					keyBoardHide.cancel();
					keyBoardHide.purge();
					keyBoardHide = null;
				}
				keyBoardBinder = input.getWindowToken();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			});
		
        alert.setPositiveButton("Send", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {

		   // Messages need at least 2 characters; shorter input shows the negative toast.
		   if (input.getText().toString().length() > 1){
			   Time timeNow = new Time();
		       timeNow.setToNow(); 
		       long timeStamp = timeNow.toMillis(false);
		       
			   String message;
			   if (encrypted){
				   message = "**SM;" + String.valueOf(timeStamp) + ";Y;" + input.getText().toString();
			   }else{
				   message = "**US;" + String.valueOf(timeStamp) + ";N;" + input.getText().toString();
			   }

			   // The message is stored under the given password, and the stored form is then
			   // turned into what is transmitted.
			   final String secureMessage = Utility.add_to_messagesDB(HomeScreen.this, privatePassword, message, true);
			   ToastMessage.displayToastFromResource(HomeScreen.this,5,Gravity.CENTER,(ViewGroup)findViewById(R.id.toast_layout_root)); 
			   Thread thread = new Thread() {
	            public void run() {
            	   String secureToSend = Utility.getSecureMessage(secureMessage);
            	   sendCodeToDatabase(secureToSend,true);
            	   
	            }
			   };
			   thread.start();			   	
		   }else{
			    ToastMessage.displayNegativeToastFromResource(HomeScreen.this,5,Gravity.CENTER,(ViewGroup)findViewById(R.id.toast_layout_root));
		   }            
        }
		});

        alert.setNegativeButton("Cancel", 
        new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            // Canceled.
        }
		});

		alert.show();       
    }
    
    /**
     * Lets the officer pick an existing tag name or type a new one; typed text wins over the list
     * choice, and a non-empty name is assigned to the last scanned tag.
     */
    private void SelectTagName(String title, final CharSequence[] items){

    	final AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	
		final EditText tagNamText = new EditText(this);
		tagNamText.setInputType(InputType.TYPE_CLASS_TEXT);
		alert.setView(tagNamText);
		    	
    	alert.setTitle(title);
    	// The list is shown only when its first entry has text.
    	if (items.length > 0){
    		if (items[0].toString().length() > 0){
    			alert.setSingleChoiceItems(items,-1, new DialogInterface.OnClickListener (){
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					tagNameSelected = items[which].toString();
    				}
    			});
    		}
    	}

    alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			choiceDialog.dismiss();
			String txtInput = tagNamText.getText().toString();
			if (txtInput.length() > 0){
				tagNameSelected = txtInput;
			}
			if (tagNameSelected.length() > 0){		
				AssignTagNameNumber();
				return;
			}
		}
    });
    
    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
			choiceDialog.dismiss();		
		  }
    });
    choiceDialog = alert.create();
    choiceDialog.show();
    }    
    
    /**
     * Single-choice dialog with two modes. "subEvent" acts on the tap itself, while "Selection"
     * stores the tap and writes it to the reports when OK is pressed.
     */
    private void radioAlert(String title, final CharSequence[] items, final String type){
    	
    	final AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle(title);
    				
    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			if (type.equals("Selection")){
	    		if (radioPopUpSelection.length() > 0){
	    			
	    			String actionTime = Utility.getLocalTime();
	    			String actionDate = Utility.getLocalDate();
	    			// Report line "Custom;Event;Selection;choice;time;date".
	    			String encounteredMessage = "Custom;" + "Event;" + "Selection;" + radioPopUpSelection + ";" + actionTime + ";" + actionDate;
	    			radioPopUpSelection = "";
	    			Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName, encounteredMessage + CRLF,true);
	    			if (GTConstants.srpfileName.length() > 1){
	    				Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, encounteredMessage + CRLF,true);
	    			}
	    		}
			}
		}
    });
    
    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	//Canceled.
        }
	});


    alert.setSingleChoiceItems(items,-1, new DialogInterface.OnClickListener (){
        public void onClick(DialogInterface dialog, int which) {
            if (type.equals("subEvent")){
            	// The last item cancels the event and rebuilds the spinner.
            	if (which == items.length-1){
            		//the last item cancels the event and resets the spinner control
            		initializeSpinnerControl();
            		Toast.makeText(HomeScreen.this, "Event canceled",Toast.LENGTH_SHORT).show();
            	}else{
                    	subEvent = items[which].toString();
                    	// The flag is cleared before cancel, so an end callback caused by the
                    	// cancel does not press Send a second time.
                    	animRunning=false;
            	        animation.cancel();
           		    	// Picking a sub-event sends at once with it appended to the description.
           		    	btn_send.performClick();//call click event 
            	}
        		choiceDialog.dismiss();
            }
            if (type.equals("Selection")){
            	radioPopUpSelection= items[which].toString();
            }
        }
    });
    choiceDialog = alert.create();
    choiceDialog.show();   	
    }

    /**
     * Shows the image full-screen in a borderless dialog with a transparent background.
     */
    public void showImage(Uri uri) {
        Dialog builder = new Dialog(this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
            new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                //nothing;
            }
        });

        ImageView imageView = new ImageView(this);
        imageView.setImageURI(uri);
        builder.addContentView(imageView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        builder.show();
    }
    

    
  /**
   * Reads all stored messages, asks for a password, and shows those it can decrypt. Cancel tries
   * the "*" key, and messages that fail to decrypt are left out.
   */
  private void show_secureMessage_dialog(){
    	Utility.cleanmDB(this);//purges old messages
    	String messages = "";
    	String messagetime = "";
		try
		{	
			boolean dbExisting = mDB.checkDataBase();
			if(dbExisting)
			{
	    		mDB.open();
	    		Cursor cursor = mDB.getallRecords();
	    		
				if (cursor != null && cursor.moveToFirst())
		        {
	    			for(int i = 0; i< cursor.getCount(); i++){				    				
		                // Times and texts are joined with commas and split again below, so index j
		                // pairs a text with its time.
		                messagetime += cursor.getString(2) + ",";
		                messages += cursor.getString(5) + ",";
 		                cursor.moveToNext();
			    	}
		     	}
	    		mDB.close();

			}
		}catch(Exception e) {
			return;
		}
		
		final String _message = messages;
		final String _messageTime = messagetime;
		final List<String> listMessages = new ArrayList<String>();

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Security");
        alert.setMessage("Enter password");
        
		// Set an EditText view to get user input 
        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {

			String pswd = input.getText().toString().trim();
			String[] messageTimes = _messageTime.split(",");
  	
    		String[] listMessage = _message.split(",");
			for (int j= 0; j<listMessage.length; j++){
				try{
					String result;// first character is key indicator
					// The first character marks the direction, 'S' sent or 'R' received, and the
					// rest is decrypted with the password's key.
					result = RSA.decrypt(listMessage[j].substring(1), RSA.getPrivateKey(pswd));
					if (listMessage[j].charAt(0) == 'S'){
						result = "Sent:" + Utility.getLocalTimeFromSystemtime(Long.parseLong(messageTimes[j])) + CRLF + result;
					}
					if (listMessage[j].charAt(0) == 'R'){
						result = "Received:" + Utility.getLocalTimeFromSystemtime(Long.parseLong(messageTimes[j])) + CRLF + result;
					}
					listMessages.add(result);
				}catch (Exception e) {
                }
			}
			
			show_secureSend_dialog(true, pswd, listMessages);
        }
        });
        alert.setNegativeButton("Cancel", 
        new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	//without a password only messages encrypted with the "*" key can be read
			String[] messageTimes = _messageTime.split(",");
    		String[] listMessage = _message.split(",");
			for (int j= 0; j<listMessage.length; j++){
				try{
					String result;// first character is key indicator
					result = RSA.decrypt(listMessage[j].substring(1), RSA.getPrivateKey("*"));
					if (listMessage[j].charAt(0) == 'S'){
						result = "Sent:" + Utility.getLocalTimeFromSystemtime(Long.parseLong(messageTimes[j])) + CRLF + result;
					}
					if (listMessage[j].charAt(0) == 'R'){
						result = "Received:" + Utility.getLocalTimeFromSystemtime(Long.parseLong(messageTimes[j])) + CRLF + result;
					}
					listMessages.add(result);
				}catch (Exception e) {
                }
			}
			show_secureSend_dialog(false, "*", listMessages);
        }
		});
		alert.show();        	
    }
	 
 	/**
 	 * Lists account groups from column 2; exactly one group goes straight to its accounts,
 	 * otherwise a list with Cancel appears.
 	 */
 	private void show_accounts_group_dialog() {
 		//skips the group list when exactly one group exists
 		String currValue = "";
    	List<String> ListAccicon = new ArrayList<String>();
		aDB.open();
		Cursor cursor = aDB.getDistinctRecordByColumn("2");
    	if(cursor != null && cursor.moveToFirst())
        {
     		for(int i = 0; i< cursor.getCount(); i++){	
     			currValue = cursor.getString(0);
     			ListAccicon.add(currValue);
    			cursor.moveToNext();
     		}
    	} 
    	aDB.close();
    	int accountsFound = 0;
    	if(cursor != null){
    		accountsFound = cursor.getCount();
    	}
    	if (accountsFound ==1){cursor.moveToFirst();show_accounts_dialog(cursor.getString(0));
    	}else{    		
	    	ListAccicon.add("Cancel");
	        final CharSequence[] acciconlist = ListAccicon.toArray(new CharSequence[ListAccicon.size()]);
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("Select Account Group");
	     	builder.setItems(acciconlist, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int item) {
	           if(!acciconlist[item].equals("Cancel")){
	        	   show_accounts_dialog(acciconlist[item].toString());
	           }
	           return;
	        }
	     	});
	     	builder.show();	 
    	}	
    }
  
   /**
    * Lists the accounts of a group, names from column 1 and licenses from column 4, with
    * "Cancel"/"NA" added at the end so list indexes stay paired.
    */
   private void show_accounts_dialog(String accountId) {
    	String currValue = "";
    	List<String> AccNames = new ArrayList<String>();
    	List<String> AccLicns = new ArrayList<String>();
		aDB.open();
		Cursor cursor = aDB.getRecordByAccountID(accountId);
    	if(cursor != null && cursor.moveToFirst())
        {
     		for(int i = 0; i< cursor.getCount(); i++){	
     			currValue = cursor.getString(1);
     			AccNames.add(currValue);
     			currValue = cursor.getString(4);
     			AccLicns.add(currValue);
    			
    			cursor.moveToNext();
     		}
    	} 
    	aDB.close();
    	AccNames.add("Cancel");
		AccLicns.add("NA");
        final CharSequence[] acclist = AccNames.toArray(new CharSequence[AccNames.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select an Account");
     	builder.setItems(acclist, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int item) {
        	setupAccounts(accountId,AccNames.get(item),AccLicns.get(item), "",true);		
        	return;
        }
     	});
     	builder.show();
    } 
   
	/**
	 * Closes the open account report, if any, into the send folder, then opens the chosen account
	 * or clears it for "Cancel". Choosing the account already open turns it into "Cancel", so
	 * selecting it twice closes it.
	 */
	private void setupAccounts(String iconDirectory, String acctName, String linkcode, String constLinkCode, boolean showOEMs){
				
		// An account file named " .srp" counts as none open.
		if (GTConstants.srpfileName.length()>1 && !GTConstants.srpfileName.contains(" .srp")){
			
			Utility.write_to_file(GTConstants.dardestinationFolder+GTConstants.darfileName, "End account;" + 
		    		GTConstants.accountName + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() +  CRLF,true);
		    Utility.write_to_file(GTConstants.dardestinationFolder+GTConstants.srpfileName, "End account;" + 
		    		GTConstants.accountName	+ ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() +  CRLF,true);
		    		       
			String fileEndSummaryMessage = Utility.getHeaderMessage("$GM","19");
			Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, fileEndSummaryMessage + CRLF,true);
			Utility.initializeGeneralTimer(2000);
			do {		    				
				Utility.Sleep(100); //waits while file is being written to
			} while (!Utility.fileAccessComplete() && !Utility.getgeneraltimerFlag());
			File sourceFile = new File(GTConstants.dardestinationFolder, GTConstants.srpfileName);
			String[] rsmFileNameParse = fileEndSummaryMessage.split(",");
			// Sent as "<license tail>_<field 10>_<field 2>.srp" from the closing header.
			String destFileName = GTConstants.LICENSE_ID.substring(7) + "_" + rsmFileNameParse[10] + "_" + rsmFileNameParse[2] + ".srp";
			File destFile = new File(GTConstants.sendfileFolder, destFileName);
			sourceFile.renameTo(destFile);//moves the closed srp file to the send folder
			Utility.setUploadAvailable();
			if (GTConstants.accountName.equals(acctName)) acctName = "Cancel";
		}

		if (!acctName.equalsIgnoreCase("Cancel")){
    		manageCurrentAccount(acctName,iconDirectory,linkcode,true,false, "");
    		// A scanned account tag is logged into the new account report only when showOEMs is
    		// true.
    		if (constLinkCode.length() == 16 && showOEMs){
    			Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Tag Scan;" + 
    					constLinkCode + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + CRLF,true);
    		}
    	}else{
    		manageCurrentAccount(acctName,iconDirectory,linkcode,false,false, "");
    	}
    }

    /**
     * Expects "id:name"; returns true when an account with that id has that name, ignoring case,
     * and otherwise shows "Not a valid Account".
     */
    private boolean CheckForActiveAccount(String account_in) {

        String[] idAndName = account_in.split(":");
        if (idAndName.length != 2) return false;

        aDB.open();
        Cursor acc = aDB.getRecordByAccountID(idAndName[0]);  // check for active account
        if ((acc != null) && acc.moveToFirst()) {
            for (int i = 0; i < acc.getCount(); i++) {
                if (idAndName[1].equalsIgnoreCase(acc.getString(1))) {
                    aDB.close();
                    return true;
                }
                acc.moveToNext();
            }
        }
        aDB.close();
        Toast.makeText(this, "Not a valid Account: " + idAndName[1], Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Lists incident codes without the first two entries of the list; picking one opens its
     * sub-selection when there are at least two choices, or the incident report directly.
     */
    private void show_incident_select_dialog() {

        List<String> eList = Utility.getincidentcodeList(this, "*", "%$");
        final List eventList = eList.subList(2, eList.size());

        CharSequence[] selectList = (CharSequence[]) eventList.toArray(new CharSequence[eventList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Incident from List");

        builder.setItems(selectList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                trafficIncident = false;
                incidentDescription = (String) eventList.get(which);
                selectedNameCode = incidentDescription + ":" + "000000";
                String[] subEvent = Utility.getSubSelection(HomeScreen.this, incidentDescription);
                if ((subEvent != null) && (subEvent.length > 1)) {
                    // activate sub selection prompt
                    radioAlert("Select Event", subEvent, "subEvent");
                } else incidentreportScreen.run();                  // use main selection only
            }
        });
        builder.show();
    }

    /**
     * Lists the pending, missed and done tags of the current tour in tour order; in one-at-a-time
     * tours only the expected tag is listed. Tapping an entry only shows its name.
     */
    private void show_multi_tour() {
        final List<CharSequence> items = new ArrayList<CharSequence>();
        List<CharSequence> trList = new ArrayList<CharSequence>();
        List<CharSequence> multi_tourList = new ArrayList<CharSequence>();
        List<CharSequence> touritem_multi = new ArrayList<CharSequence>();
        List<Boolean> tourtag_multi;
        List<Boolean> tagmulti;
        List<Integer> tourmulti;

        final boolean single_tour = isSingleRandomTour();

        tourDB.open();
        Cursor tList = tourDB.getRecordByTour(GTConstants.tourName);
        if ((tList != null) && tList.moveToFirst()) {
            tourtag_multi = refreshtourtagList(tList.getCount(), false, true, false, false);
            tagmulti = refreshtourtagList(tList.getCount(), false, false, true, false);
            tourmulti = gettourOrder(tList.getCount());
            // room for every tour-order index, as in displaytourInfo; the blanks are not offered
            while (multi_tourList.size() < tList.getCount())
                multi_tourList.add("");

            for (int i = 0; i < tList.getCount(); i++) {
                if (tourtag_multi != null && tagmulti != null) {
                    if (tourtag_multi.get(i) && tagmulti.get(i) && !single_tour)
                        multi_tourList.add(tourmulti.get(i), tList.getString(2));
                    else if (!tourtag_multi.get(i) && !Utility.istourOntime(HomeScreen.this, tourTime) &&
                            Utility.getcurrentState().equals(GTConstants.onShift) && tagmulti.get(i) && !single_tour)
                        multi_tourList.add(tourmulti.get(i), tList.getString(2));
                    else if (!tourtag_multi.get(i) && tagmulti.get(i) && !single_tour)
                        multi_tourList.add(tourmulti.get(i), tList.getString(2));
                    else if (single_tour && i == touritemNumber)
                        multi_tourList.add(tourmulti.get(i), tList.getString(2));
                }

                tList.moveToNext();
            }
            tList.close();
            tourDB.close();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Choose..");

            final ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.select_dialog_item);

            for (int i=0; i < multi_tourList.size(); i++)
                if (multi_tourList.get(i).length() > 0) arrayAdapter.add(multi_tourList.get(i));


            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strName = (String) arrayAdapter.getItem(which);
                    Toast.makeText(HomeScreen.this, strName, Toast.LENGTH_LONG).show();
                }
            });
            builder.show();
        }
        else tourDB.close();
    }

    /**
     * Lists tours, either all of them or only those containing the last scanned tag. Choosing one
     * closes the previous tour, starts a new tour file and, for ordinary tours, builds the tag
     * list, deadline and reminder and sets the first target.
     */
    private void show_tours_dialog(boolean tag_based) {
        List<CharSequence> t_List;

        t_List = new ArrayList<CharSequence>();
        try {
            tourDB.open();
            if (tag_based) {
                Cursor tightList = tourDB.getRecordByTag(getlasttagScanned());
                if ((tightList != null) && tightList.moveToFirst()) {
                    for (int i = 0; i < tightList.getCount(); i++) {
                        t_List.add(tightList.getString(1)); // add tour name
                        tightList.moveToNext();
                    }
                    tightList.close();
                }
            } else {
                Cursor tList = tourDB.getDistinctRecordByColumn("1"); // tour name
                if ((tList != null) && tList.moveToFirst()) {
                    for (int i = 0; i < tList.getCount(); i++) {
                        t_List.add(tList.getString(0));
                        tList.moveToNext();
                    }
                    tList.close();
                }
            }
            tourDB.close();

            if (t_List.size() > 0) {
                t_List.add("Cancel");               // add cancel button
                final CharSequence[] tourList = t_List.toArray(new CharSequence[t_List.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Select a Tour");

                builder.setItems(tourList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The last entry is Cancel, which only closes the current tour.
                        if (which != (t_List.size() - 1)) {                        // dont process cancel selection
                            // A tour with a file and a target is written out as not completed;
                            // otherwise its state is just cleared.
                            if ((GTConstants.trpfilename.length() > 1) && (touritemNumber >= 0))
                                endtrpFile(false);                      // new operator selection, end last trp file
                            else
                                cleantourInfo();
                            manageCurrentTour((String) t_List.get(which), true, false);
                            tourDB.open();
                            Cursor tightList = tourDB.getRecordByTour((String) t_List.get(which));
                            tightList.moveToFirst();
                            tourDB.close();
                            // A tour name starting and ending with '*' is a free tour.
                            if ((tightList.getString(1).charAt(0) == '*') && (tightList.getString(1).charAt(tightList.getString(1).length() - 1) == '*')) {
                                freeTourSelected = true;
                                numFreeTagsScanned = 0;
                            } else freeTourSelected = false;

                            if (!freeTourSelected) {

                                Long tReminder = 0L;
                                Long mins;
                                String[] item;

                                // Writes a new toursScanned.txt for this tour, shuffled for random
                                // tours.
                                refreshtourtagList(tightList.getCount(), true, false, false, false);
                                tightList.moveToFirst();
                                String ttime = tightList.getString(4);

                                // Tour time "HH:MM:SS+minutes", for example "21:00:00+45", gives a
                                // reminder of 45*60*1000 = 2,700,000 ms, a deadline 45 minutes
                                // after 21:00 today, and the text "21:00 hrs for 45 mins".
                                if (ttime.contains("+")) {
                                    item = ttime.split("\\+");
                                    ttime = item[0];
                                    mins = Long.valueOf(item[1]);
                                    tReminder = mins * 1000 * 60;      // minutes to milliseconds
                                    try {
                                        tourEnd = (sdf.parse(Utility.getLocalDate() + " " + ttime)).getTime() + tReminder;
                                    } catch (ParseException e) {
                                        tourEnd = 0L;
                                    }
                                    tourTime = item[0].substring(0, item[0].length() - 3) + " hrs for " + item[1] + " mins";
                                } else {
                                    try {
                                        tourEnd = (sdf.parse(Utility.getLocalDate() + " " + ttime)).getTime();
                                    } catch (ParseException e) {
                                        tourEnd = 0L;
                                    }
                                    // Without '+' the seconds are dropped, so "21:00:00" shows as
                                    // "21:00".
                                    tourTime = ttime.substring(0, ttime.length() - 3);
                                }

                                // Schedules the "not completed" reminder for the tour time plus
                                // the extra minutes.
                                Utility.settourReminder(ctx, ttime, tReminder, "Tour " + GTConstants.tourName + " not completed!");

                                if (tag_based)
                                    updateTour(getlasttagScanned());
                                else
                                    updateTour("");
                            }

                            setwarningText("");
                            // On shift the selection is logged now; off shift it waits for
                            // startShiftCode.
                            if (Utility.getcurrentState().equals(GTConstants.onShift)) {
                                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName, "Event; Tour " + GTConstants.tourName + " selected;" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + CRLF, true);
                                if (GTConstants.srpfileName.length() > 1)
                                    Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Event; Tour " + GTConstants.tourName + " selected;" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + CRLF, true);
                            } else
                                offShiftTourSelectedEvent = true; // tour selected while off shift
                        } else {
                            if ((GTConstants.trpfilename.length() > 1) && (touritemNumber >= 0))
                                endtrpFile(false);                      // new operator selection, end last trp file
                            else cleantourInfo();

                            setwarningText("");
                        }
                    }
                });

                builder.show();
            }
        } catch (Exception e) {
            Utility.displayNotification(ctx, GTConstants.toastCode, "GuardTrax Info", "Database in use.  Try again in a moment");
        }
    }

    /**
     * Shows tour progress: for free tours the descriptions from the tour file, otherwise the tags
     * in tour order colored green when scanned, red when missed on a late tour, and white when
     * pending. One-at-a-time tours show only the next tag.
     */
    private void displaytourInfo() {
        List<CharSequence> DisplayList = new ArrayList<CharSequence>();
        String[] items = {};
        List<Boolean> tourtag_display;
        List<Boolean> tag_display;
        List<Integer> tour_display;
        String dialogtxt = "";
        String displaytxt = "";
        int numTourTags = 0, num;

        if (freeTourSelected) {
            String t = Utility.read_from_file(HomeScreen.this, GTConstants.dardestinationFolder + GTConstants.trpfilename, true);
            num = numFreeTagsScanned;
            items = t.split(CRLF);
            for (int j =0; j < items.length; j++) {
                // Free tour lines "Tag Scan;id;description;..." supply the description in field 2.
                if (items[j].contains("Tag Scan")) {
                    dialogtxt = items[j].split(";")[2];
                    dialogtxt = "<br><font color='#00FF00'>" + dialogtxt + "</font><br/>";
                    DisplayList.add( dialogtxt);
                }
            }

        }
        else {
            boolean single_tour = isSingleRandomTour();
            tourDB.open();
            Cursor tList = tourDB.getRecordByTour(GTConstants.tourName);
            if ((tList != null) && tList.moveToFirst()) {
                tourtag_display = refreshtourtagList(tList.getCount(),false, true, false, false);
                tag_display = refreshtourtagList(tList.getCount(),false, false, true, false);
                tour_display = gettourOrder(tList.getCount());

                // Blank entries fill the list so the insertions below land at the tag's tour
                // position; blanks are left out when the text is built.
                while(DisplayList.size() < tList.getCount())                                // create enough space for in order display
                    DisplayList.add("");

                try {
                    for (int i = 0; i < tList.getCount(); i++) {
                        if (tourtag_display != null && tag_display != null) {
                            if (tourtag_display.get(i) && tag_display.get(i) && !single_tour) {
                                dialogtxt = "<br><font color='#00FF00'>" + tList.getString(2) + "</font><br/>";
                                DisplayList.add(tour_display.get(i),dialogtxt);
                            }
                            else if (!tourtag_display.get(i) && !Utility.istourOntime(HomeScreen.this, tourTime) &&
                                    Utility.getcurrentState().equals(GTConstants.onShift) && tag_display.get(i) && !single_tour) {
                                dialogtxt = "<br><font color='#FF0000'>" + tList.getString(2) + "</font><br/>";
                                DisplayList.add(tour_display.get(i),dialogtxt);
                            }
                            else if (!tourtag_display.get(i) && tag_display.get(i) && !single_tour) {
                                dialogtxt = "<br><font color='#FFFFFF'>" + tList.getString(2) + "</font><br/>";
                                DisplayList.add(tour_display.get(i),dialogtxt);
                            }
                            else if (single_tour && i == touritemNumber) {
                                dialogtxt = "<br><font color='#FFFFFF'>" + tList.getString(2) + "</font><br/>";
                                DisplayList.add(tour_display.get(i),dialogtxt);
                            }

                            // Counts expected tags for the title.
                            if (tag_display.get(i))
                                numTourTags++;
                        }
                        tList.moveToNext();
                    }
                } catch (Exception e) {
                }
                num = numTourTags;
                tList.close();
                tourDB.close();
            }
            else {
                tourDB.close();
                return;
            }
        }

        for (int i = 0; i < DisplayList.size(); i++)
            if (DisplayList.get(i).length() > 1) // dont use blanks
                displaytxt = displaytxt + DisplayList.get(i);

        // populate scroll dialog with contents
        View convertView = LayoutInflater.from(this).inflate(R.layout.scroll_dialog, null);
        TextView sometext= convertView.findViewById(R.id.dialogtext);
        sometext.setText(Html.fromHtml(displaytxt));

        AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreen.this);

        TextView myMsg = new TextView(HomeScreen.this);
        if(isSingleRandomTour())
            myMsg.setText(GTConstants.tourName + CRLF + tourTime + CRLF);
        else myMsg.setText(GTConstants.tourName + CRLF + tourTime + CRLF + String.valueOf(num) + " Tags");
        myMsg.setPadding(10, 10, 10, 10);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextColor(Color.parseColor("#79ABFF"));

        myMsg.setTextSize(20);
        builder.setCustomTitle(myMsg);
        builder.setView(convertView);
        builder.setPositiveButton("OK",null);
        AlertDialog tourDialog = builder.create();
        tourDialog.show();
    }

    /**
     * Keeps the current tour in GT parameters: get_tour reloads the saved fields, select_tour
     * starts a new tour file and stores the tour, anything else deletes the records and sets the
     * tour and file names to " ".
     */
    public void manageCurrentTour (String TourName, Boolean select_tour, Boolean get_tour) {
        try {
            GTParams theParam = new GTParams(this.ctx);
            theParam.open();
            if(get_tour) {
                Cursor t = theParam.getRecordByParameter("touritemNumber");
                if(t != null && t.moveToFirst()) {
                    touritemNumber = Integer.valueOf(t.getString(2));
                }
                Cursor tt = theParam.getRecordByParameter("tourTime");
                if(tt != null && tt.moveToFirst()) {
                    tourTime = tt.getString(2);
                }
                Cursor ttEnd = theParam.getRecordByParameter("tourEnd");
                if(ttEnd != null && ttEnd.moveToFirst()) {
                    tourEnd = Long.valueOf(ttEnd.getString(2));
                }
                Cursor trp = theParam.getRecordByParameter("trpfilename");
                if(trp != null && trp.moveToFirst()) {
                    GTConstants.trpfilename = trp.getString(2);
                }
                theParam.close();
                return;
            }
            else if (select_tour == true) {
                // New tour files are named "<license tail>_<utc date>_<utc time>.trp".
                GTConstants.trpfilename = GTConstants.LICENSE_ID.substring(7) + "_" + Utility.getUTCDate() + "_"+ Utility.getUTCTime()+".trp";
                GTConstants.tourName = TourName;
                theParam.insertRecord("curTour", TourName);
                theParam.insertRecord("touritemNumber", String.valueOf(touritemNumber));
                theParam.insertRecord("tourTime", tourTime);
                theParam.insertRecord("tourEnd", String.valueOf(tourEnd));
                theParam.insertRecord("trpfilename", GTConstants.trpfilename);
                // The header lines start the file (false overwrites): version, account e-mail for
                // tours, tour name with time and date, officer name.
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.trpfilename,"Version;"+GTConstants.version + CRLF, false);
                String emailaddress = Utility.getCurrentAccountEmail(this, "tours");
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.trpfilename,"Email;"+emailaddress + CRLF, true);
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.trpfilename,"Tour;"+GTConstants.tourName + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + CRLF, true);
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.trpfilename,"Name;"+GTConstants.report_name + CRLF, true);
            } else {
                theParam.deleteRecord_param_value("curTour", TourName);
                theParam.deleteRecord_value("touritemNumber");
                theParam.deleteRecord_value("tourTime");
                theParam.deleteRecord_value("tourEnd");
                theParam.deleteRecord_value("trpfilename");
                // " " rather than empty: other checks test length > 1 or < 2 for "no tour".
                GTConstants.tourName = " ";              // clear current tour
                GTConstants.trpfilename = " ";
            }
            theParam.close();
        } catch (Exception ex) {
            Toast.makeText(this.ctx, "manage tour error: " + ex.toString(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Keeps the current account in GT parameters: get_account reloads it, a srf longer than 2
     * characters only records a new account file, select_account stores the account and creates
     * its report file, and otherwise everything is cleared.
     */
    public String manageCurrentAccount (String AccountName, String AccountID, String AccountLicense, Boolean select_account, Boolean get_account, String srf) {
        try {
            GTParams theParam = new GTParams(this.ctx);
            theParam.open();
            if(get_account) {
                Cursor A = theParam.getRecordByParameter("accountID");
                if(A != null && A.moveToFirst()) {
                    GTConstants.accountID = A.getString(2);
                }
                Cursor N = theParam.getRecordByParameter("accountName");
                if(N != null && N.moveToFirst()) {
                    GTConstants.accountName = N.getString(2);
                }
                Cursor L = theParam.getRecordByParameter("accountLicense");
                if(L != null && L.moveToFirst()) {
                    GTConstants.accountLicense = L.getString(2);
                }
                Cursor S = theParam.getRecordByParameter("srpfileName");
                if (S != null && S.moveToFirst()) {
                    GTConstants.srpfileName = S.getString(2);
                }
                theParam.close();
                update_home_screen_warning();
                return "";
            }
            else if(srf.length() > 2) {
                GTConstants.srpfileName = srf;
                theParam.insertRecord("srpfileName", srf);
                return "";
            } else if (select_account == true) {
                GTConstants.accountID = AccountID;
                GTConstants.accountName = AccountName;
                GTConstants.accountLicense = AccountLicense;
                theParam.insertRecord("curAccount", AccountName);
                theParam.insertRecord("accountID", AccountID);
                theParam.insertRecord("accountName", AccountName);
                theParam.insertRecord("accountLicense", AccountLicense);
                // Creates the account report file for the new account.
                Utility.createsrpFile(ctx);
            } else {
                theParam.deleteRecord_value("curAccount");
                theParam.deleteRecord_value("accountID");
                theParam.deleteRecord_value("accountName");
                theParam.deleteRecord_value("accountLicense");
                theParam.deleteRecord_value("srpfileName");
                // " " and "NA" are the values that mean "no account" elsewhere.
                GTConstants.srpfileName = " ";
                GTConstants.accountID = "";
                GTConstants.accountName = "";
                GTConstants.accountLicense = "NA";
            }
            // The banner refresh is posted to the UI thread because the end-shift thread calls
            // this method.
            runOnUiThread(new Runnable() {
                public void run() {
                    setwarningText("");
                }
            });

            theParam.close();
            return "";
        } catch (Exception ex) {
            home_screen_toast("manage tour error: " + ex.toString(), true);
        }
        return "";
    }

    /**
     * Asks for a location tag scan. OK sets stage 1 or 2 and opens the scanner; Cancel writes "No
     * Location Scan" and, at end of shift, runs onResume at once so stage 2 continues without a
     * scan.
     */
    private void show_taa_scan(final boolean beginshift, final boolean endshift) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Time-Attendance");

        builder.setMessage("Scan Location Tag?");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (beginshift) taa = 1;
                if (endshift) taa = 2;
                scan_click(true);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.tarfileName, "Tag Scan" + ";" + "No Location Scan" + CRLF, true);
                if (beginshift) taa = 0;
                if (endshift) {
                    taa = 2;
                    HomeScreen.this.onResume();
                }
            }
        });

        builder.show();
    }
    public static Uri get_Uri_image() { return Uri_image;}

    public static void setlasttagScanned(String tag) {lasttagScanned = tag;}
    private String getlasttagScanned() {return lasttagScanned;}
    public static void setExtra(String extra) {stringExtra = extra;}

    /**
     * Loads the newest preference row into GTConstants. When the stored unique id is not 9
     * characters long, a new id and phone type are made and a default row is written.
     */
    private void loadPreferenceDataBase() {
        preferenceDB.open();
        Cursor c = preferenceDB.getallRecords();
        if ((c != null) && (c.moveToLast())) {
            saveInConstants(c);
            c.close();
            preferenceDB.close();
        }
        // Only a 9-character id counts as set.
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

    /**
     * Gives the device id. Local "C0000" licenses use characters 7 to 15 of the license; otherwise
     * the Android id is used unless the phone returns an id of at least 9 characters without nine
     * zeros in a row (a random UUID from Android P on), and the result goes through
     * Utility.getUniqueNumber.
     */
    private String getUniqueId() {
        String uid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if(GTConstants.LICENSE_ID.contains("C0000")) {
            return GTConstants.LICENSE_ID.substring(7,16);
        }
        try {
            //Mobile phone IMEI
            @SuppressLint("MissingPermission") final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String tmDevice = "";
            if (null != tm) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        tmDevice = UUID.randomUUID().toString();
                    }else {
                        tmDevice = tm.getDeviceId();
                    }
                } else {
                    Toast.makeText(this, "Permissions needed", Toast.LENGTH_LONG).show();
                    // Request code 1001 is answered in onRequestPermissionsResult with a toast.
                    ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_PHONE_STATE}, 1001);}}
            if(tmDevice != null) {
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
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permissions granted", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Permissions not granted", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Counts stored log records; when Utility reports no logged data, the table is emptied and the
     * count set to 0.
     */
    private void loadNumLogRecords() {
        try {
            myDatabase.open();
            Utility.setNumDBRecords(myDatabase.getnumRecords() );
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

    /**
     * After the shared parameters load, the lunch and break end positions are refreshed when time
     * and attendance is on.
     */
    private void loadGTParams() {
        Utility.loadGTParams(this);
        if(GTConstants.isTimeandAttendance) {
            lunchoutLocation = Utility.getlunchendPosition();
            breakoutLocation = Utility.getbreakendPosition();
        }
    }

    /**
     * Adds officers to the database and sends the last one to the server. Whitespace runs become
     * single commas, so "First Middle Last" gives three parts stored last, first, middle; one part
     * or two are stored with blanks. A single new name gets the highest existing id plus 1, a list
     * uses each entry's index.
     */
    private void putOfficerNames(List<String> officer, boolean killPrevious)  {
        int lastID = 0, officerId = 0;
        String[] output = new String[6];//officer + id
        officerDB.open();
        if(killPrevious) { //delete to refresh
            officerDB.deleteDB();
        }else { //get last ID number
            Cursor c = officerDB.getAllRecords();
            if ((c != null) && (c.moveToFirst())){
                for (int i = 0; i < c.getCount(); i++) {
                    try {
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
            String clean = officer.get(i).replaceAll("\\s", ",").replaceAll(",+",",");
            int numElements = Utility.getNumCharInString(clean, ',');
            if(officer.size() == 1) {
                officerId = lastID;
            }else {
                officerId = i;
            }
            String[] name = clean.split(",");
            if(numElements == 0){
                officerDB.insertRecord(" ", officer.get(i).trim(), " ", String.valueOf(officerId),"UN","PW");
                output[0] = officer.get(i).trim();
                output[1] = "NA";
                output[2] = "NA";
            }else if(numElements == 1) {
                officerDB.insertRecord(name[1], name[0], " ", String.valueOf(officerId),"UN","PW");
                output[0] = name[0];
                output[1] = "NA";
                output[2] = name[1];
            }else if((numElements == 2) || (numElements > 2)){
                officerDB.insertRecord(name[2], name[0], name[1], String.valueOf(officerId),"UN","PW");
                output[0] = name[0];
                output[1] = name[1];
                output[2] = name[2];
            }
        }
        officerDB.close();
        output[3] = String.valueOf(officerId);
        output[4] = "UN";
        output[5] = "PW";

        Utility.phpAddToOfficers(HomeScreen.this, output);
    }
    /**
     * Officer names kept as "user" rows in GT parameters, cleaned for display.
     */
    private List<String> getOfficerNames() {
        List<String> userList = new ArrayList<String>();
        gtDB.open();
        Cursor c = gtDB.getRecordByParameter("user");
        if ((c != null) && (c.moveToFirst())){
            for (int i = 0; i < c.getCount(); i++) {
                userList.add(Utility.cleanUserNameString(c.getString(2)));
                c.moveToNext();
            }
            c.close();
        }
        gtDB.close();
        return userList;
    }
    /**
     * Checks the password of the selected officer. A match clocks in when online and starts the
     * shift; a mismatch goes back to the placeholder officer.
     */
    private void show_login_dialog() {
        //ask for password of the selected user
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Welcome " + GTConstants.report_name + CRLF + "Please enter your password." );
        final EditText passwordInput = new EditText(this);
        passwordInput.setHint("Password");
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(passwordInput);
        builder.setView(ll);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int whichButton) {
                if(passwordInput.getText().toString().trim().equals(GTConstants.officerPassword)) {
                    if(GTConstants.isOnlineTimeandAttendance) {
                        ClockInClockOut(true);
                    }
                    startShiftCode();
                }else{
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
    /**
     * Lists officers for selection. Choosing one sets id, username, password and display name,
     * logs a "*NU*" event when on shift, and then asks for a password, starts a shift or clocks in
     * depending on settings and flags. ADD and CANCEL appear only when adding is allowed or the
     * list is empty.
     */
    private void show_users_dialog(boolean startShift, boolean onlinTaa) {
        final List<String> userList = new ArrayList<String>();
        final List<String> userIds = new ArrayList<String>();
        final List<String> userNames = new ArrayList<String>();
        final List<String> userPasswords = new ArrayList<String>();
        final List<Long> userRows = new ArrayList<Long>();
        if(loadingState) {
            Utility.OKOnly(this, "Warning", "Busy.  Please try again in a moment");
            return;
        }
        officerDB.open();
        Cursor c = officerDB.getAllRecords();
        if ((c != null) && (c.moveToFirst())){
            for (int i = 0; i < c.getCount(); i++) {
                // Display name built from columns 2, 3 and 1.
                userList.add(Utility.cleanUserNameString(c.getString(2) + " " + c.getString(3)  + " " + c.getString(1)));
                userIds.add(c.getString(4));
                userNames.add(c.getString(5));
                userPasswords.add(c.getString(6));
                userRows.add(c.getLong(0));
                c.moveToNext();
            }
        }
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
                    if(Utility.getcurrentState().equals(GTConstants.onShift)) {
                        Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName, "Event; *NU*" + GTConstants.report_name  + ";" + Utility.getLocalTime()  + ";" +  Utility.getLocalDate() + "\r\n", true);
                        if (GTConstants.srpfileName.length() > 1) {
                            Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Event; *NU*" + GTConstants.report_name  + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true );
                        }
                        // With swap-on-change the shift is closed and reopened under the new
                        // officer.
                        if(GTConstants.startShiftOnOfficerSwap) {
                            Toast.makeText(HomeScreen.this,"re-starting ", Toast.LENGTH_SHORT).show();
                            endshiftCode(true);
                            startShiftCode();
                        }
                    }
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
        // The row passed is the listed officer's; ADD and CANCEL match no row.
        if((GTConstants.isAllowAddOfficers) || (c == null) || (c.getCount()==0)) {
            AlertDialog ad = builder.create();
            ad.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ad.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            // A long press deletes the pressed officer's row; ADD and CANCEL pass
                            // -1, which matches no row.
                            delete_user_name(userList.get(position), position < userRows.size() ? userRows.get(position) : -1);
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
    /**
     * Adds a typed name as a new officer; blank input leaves the placeholder "Officer".
     */
    private void show_username_dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Current User: " + GTConstants.report_name);
        builder.setMessage("Enter new user");
        final EditText input = new EditText(this);
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = Utility.cleanString(input.getText().toString().trim());
                if(Utility.isNotNullorWhiteSpaceOnly(name)) {
                    GTConstants.report_name = Utility.cleanString(name);
                    List<String> newName = new ArrayList<String>();
                    newName.add(GTConstants.report_name);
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
    /**
     * Deletes an officer after confirmation, on the server by its column 4 id and locally by row
     * id, then reopens the list; deleting the current officer returns to the placeholder.
     */
    private void delete_user_name(String officer, final long ID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning");
        builder.setMessage("Are you sure you want to delete " + CRLF + officer);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                officerDB.open();
                Cursor c = officerDB.getRecordByRow(ID);
                if ((c != null) && (c.moveToFirst())){ //delete from server
                    if(c.getString(4) != null) {
                        Utility.phpDeleteOfficer(HomeScreen.this, c.getString(4));
                    }
                }
                officerDB.deleteRecord_id(ID);
                Utility.Sleep(100);
                officerDB.close();
                if(officer.equals(GTConstants.report_name)) {
                    GTConstants.report_name = "Officer";
                    SharedPreferences prefs = getSharedPreferences("GTPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("userName", GTConstants.report_name);
                    editor.commit();
                    setuserBanner();
                }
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

    /**
     * Looks up a plate in the traffic table and shows state, count, last violation and days since
     * it.
     */
    private void show_license_dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Traffic Violation Database");
        builder.setMessage("Enter Plate #");
        final EditText input = new EditText(this);
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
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
    /**
     * True when any scanned flag in toursScanned.txt is set, that is, the first value of each
     * triple; a missing file gives false.
     */
    private boolean isTourTagScanned() {
        try {
            String text = Utility.read_from_file(ctx,GTConstants.dardestinationFolder + "toursScanned.txt",false);
            String[] array = text.split(",");
            for(int i = 0; i < array.length; i+=3) {
                if(Boolean.valueOf(array[i])) {
                    return true;
                }
            }
        } catch(Exception e){}
        return false;
    }
    /**
     * Reads and writes toursScanned.txt, which holds one "scanned,known,order" triple per tour
     * position, for example "false,true,0,false,true,1" for two tags. setBlank writes a fresh file
     * (numTags 0 deletes it) and returns null, isFirstSection returns the scanned flags,
     * isSecondSection the known flags, and useOrder marks position numTags as scanned and returns
     * null.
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
                    // Random tours shuffle the order values, so positions map to rows like 2,0,1.
                    if (isRandomTour()) {
                        Collections.shuffle(order);
                    }
                    for (int i = 0; i < numTags; i++) {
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
                    // Stops early when the file holds fewer triples than numTags.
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
                    // Here numTags is the position to mark, not a count.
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
    /**
     * Returns the order value (cursor row) for each tour position, reading the third value of each
     * triple.
     */
    private List<Integer> gettourOrder(int numTags) {
        List<Integer> toursScanned = new ArrayList<Integer>();
        String text = Utility.read_from_file(ctx,GTConstants.dardestinationFolder + "toursScanned.txt",false);
        String[] array = text.split(",");
        for(int i = 2; i < numTags*3; i+=3) {
            try{
                toursScanned.add(Integer.parseInt(array[i]));
            }catch(Exception e){
                break;
            }
        }
        return toursScanned;
    }

    /**
     * Handles results from the settings, capture and picker screens. Captures are copied to the
     * receive folder and gallery and logged as Voice, Photo or Video lines; photos either go
     * straight into the reports or wait for a description.
     */
    @Override
    protected void onActivityResult(final int req, final int res, Intent intent) {
        // returning from the location settings screen
        if (req == ACTION_SET_GPS) {
            // Returning from location settings restarts the service so the provider change takes
            // effect.
            Toast.makeText(HomeScreen.this, "Restarting services", Toast.LENGTH_SHORT).show();
            stopService(new Intent(HomeScreen.this, MainService.class));
            GTConstants.service_intent = new Intent(HomeScreen.this, MainService.class);
            startService(GTConstants.service_intent);

            return;
        }

        // A cancelled capture or pick writes nothing and copies nothing.
        if (res == RESULT_CANCELED)
            return;

        if (req == ACTIVITY_SELECT_IMAGE) {
            Uri_image = intent.getData();
            Intent intt = new Intent(this, SingleImageView.class);
            startActivity(intt);
        } else if (req == ACTIVITY_SELECT_VIDEO) {
            Uri_image = intent.getData();
            Intent intt = new Intent(Intent.ACTION_VIEW);
            intt.setDataAndType(Uri_image, "video/mpeg");
            startActivity(intt);
        } else if (req == REQUEST_CODE_RECORD) {
            // move the recorded audio into the send folder under a generated name
            Uri audioUri = intent.getData();
            // The recording's file path comes from the media DATA column and the file is moved
            // into the send folder with a ".3ga" name.
            ContentResolver contentResolver = getContentResolver();

            Cursor c = contentResolver.query(audioUri, null, null, null, null);

            if (c != null && c.moveToFirst()) {
                String dataPath = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                Uri path = Uri.parse(dataPath);
                String recordedPath = path.getPath();

                file_name = GTConstants.sendfileFolder + Utility.createFileName() + ".3ga";

                File file = new File(file_name);
                File recordedFile = new File(recordedPath);

                recordedFile.renameTo(file);

                c.close();
            }
        }

        if ((req == REQUEST_CODE_RECORD) || (req == CAMERA_PIC_REQUEST) || (req == ACTION_TAKE_VIDEO)) {
            String Shortfilename = "";
            try {
                // The short name is the license tail plus the pieces after the first and second
                // '_' of the full path.
                String[] Longfilename = file_name.split("_");

                Shortfilename = GTConstants.LICENSE_ID.substring(7) + "_" + Longfilename[1] + "_" + Longfilename[2];
            } catch (Exception e) {
                Toast.makeText(this, "File Naming Error: " + e, Toast.LENGTH_LONG).show();
                Shortfilename = e.toString();
            }

            try {
                File f = new File(file_name);

                // A copy in the receive folder is added to the gallery, and the send-folder
                // original waits for upload.
                Utility.copyFile(this, GTConstants.sendfileFolder, f.getName(), GTConstants.receivefileFolder, f.getName());
                Utility.galleryAddPic(this, GTConstants.receivefileFolder + f.getName());
                Utility.setUploadAvailable();
            } catch (Exception e) {
                Toast.makeText(this, "File copy Error: " + e, Toast.LENGTH_LONG).show();
            }

            if ((req == REQUEST_CODE_RECORD) && (!Utility.getcurrentState().equals(GTConstants.offShift))) {
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName, "Voice;" + Shortfilename + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true);

                if (GTConstants.srpfileName.length() > 1) {
                    Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Voice;" + Shortfilename + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true);
                }
            }

            if (req == CAMERA_PIC_REQUEST) {
                if (GTConstants.isSuppressPhotoReports) {
                    // Photos go into the activity report unless a tour is running and tour entries
                    // are kept out of it.
                    if ((GTConstants.isIncludeTourTagsInActivity) || (GTConstants.trpfilename.length() < 2)) {
                        Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName, "Photo;" + Shortfilename + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true);

                        if (GTConstants.srpfileName.length() > 1) {
                            Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Photo;" + Shortfilename + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true);
                        }
                    }

                    // Suppressed photo reports still list the photo for the tour file with the
                    // last tag's description.
                    tourPhotos.add(Shortfilename + ";" + Utility.getDescriptionFromTag(this, getlasttagScanned()));
                } else {
                    showAlert("Photo", "Add Description", false, "photo:" + Shortfilename);
                }
            }

            if ((req == ACTION_TAKE_VIDEO) && !Utility.getcurrentState().equals(GTConstants.offShift)) {
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName, "Video;" + Shortfilename + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true);

                if (GTConstants.srpfileName.length() > 1) {
                    Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Video;" + Shortfilename + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true);
                }
            }
        }
    } //end of onactional Result

    /**
     * Copies columns 1 to 10 of the preference row into GTConstants, then keeps license.txt in
     * step with the license.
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

        // "AD000" licenses are written to license.txt as a backup.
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
     * actionCode selects what OK does. okOnly leaves out the Cancel button.
     * The dialog itself always ignores back presses and outside touches, so one of the buttons
     * must be pressed.
     */
    private void showAlert(String title, String message, boolean okOnly, String actionCode) {
        // The action code is read inside the button handlers when they run.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);

        final EditText input = new EditText(this);
        // Photo alerts get a text field for the description.
        if (actionCode.contains("photo:")) {
            builder.setView(input);
        }

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // Each OK on a counted dialog lets one more scheduled message through.
                if (dialogCounter > 0)
                    --dialogCounter;

                // "Not Registered" sets the stored state to off shift, deletes the license backup,
                // resets the license to the default, clears the names and wipes the preference
                // database.
                if (actionCode.equals("Not Registered")) {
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

                if (actionCode.equals("NFC")) {
                    Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                    startActivity(intent);
                }

                // "photo:<name>" adds the description. With photo reports suppressed it logs a
                // Photo line and lists the photo for the tour; otherwise a photo report is made
                // and the tour list uses the description, or the last tag's description when none
                // was typed.
                if (actionCode.contains("photo:")) {
                    if (GTConstants.isSuppressPhotoReports) {
                        // In this branch the short name is rebuilt from file_name, not taken from
                        // actionCode.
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

                        if (Utility.cleanString(input.getText().toString().trim()).length() > 1) {
                            description = (Utility.cleanString(input.getText().toString().trim()));
                        }

                        tourPhotos.add(Shortfilename + ";" + description);
                    } else {
                        Utility.createPhotoReport(HomeScreen.this, Utility.cleanString(input.getText().toString().trim()), actionCode.substring(6));

                        if (Utility.cleanString(input.getText().toString().trim()).length() > 1) {
                            tourPhotos.add(actionCode.substring(6) + ";" + Utility.cleanString(input.getText().toString().trim()));
                        } else
                            tourPhotos.add(actionCode.substring(6) + ";" + Utility.getDescriptionFromTag(HomeScreen.this, getlasttagScanned()));
                    }
                }


                // "restartsyncTimer" resets sync markers and relaunches the app 500 ms later.
                if (actionCode.equals("restartsyncTimer")) {
                    //Reset PHP Warning Counter
                    Utility.resetPhpMessageString();

                    //Refresh CR Timer
                    refeshApplication(false, true, false, false);
                    // schedule a relaunch of the app and close this screen
                    Context context = HomeScreen.this;
                    PackageManager packageManager = context.getPackageManager();
                    Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);

                    HomeScreen.this.finish();
                }

                // "taa5" moves to stage 3 and opens the signature screen with a new file name.
                if (actionCode.equals("taa5")) {
                    // SignatureScreen
                    taa = 3;
                    signaturefileName = Utility.createSignatureFileName();

                    Intent intt = new Intent();


                    intt.setClass(HomeScreen.this, SignatureScreen.class);

                    intt.putExtra("file_name", signaturefileName);
                    startActivity(intt);
                }

                // "setGPS" opens location settings; the result restarts the service in
                // onActivityResult.
                if (actionCode.equals("setGPS")) {
                    gpsReminder = true;

                    try {
                        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, ACTION_SET_GPS);
                    } catch (Exception e) {
                    }

                }

                // "register" presses Send, which restarts the app after registration.
                if (actionCode.equals("register")) {
                    btn_send.performClick();
                }

                if (actionCode.equals("Auto Register")) {
                    registerApp(GTConstants.DEFAULT_LICENSE, GTConstants.LICENSE_ID);
                }

                if (actionCode.equals("permission")) {
                    ActivityCompat.requestPermissions(HomeScreen.this, PERMISSIONS, 1);
                }

                // Acknowledging an alert message restarts the alert window and clears the message.
                if ((actionCode.equals("scheduledMessage")) && (GTConstants.scheduledMessage.contains("*ALERT*"))) {
                    alertSystemTime = Utility.getSystemTime(true);

                    GTConstants.scheduledMessage = "";
                }

                // The inventory question text decides the new status: a "Check In" prompt contains
                // "In" and records "Checked In", otherwise "Checked Out".
                if (actionCode.equals("phpMessage")) {
                    String valueToAdd = "Checked Out";
                    if (message.contains("In"))
                        valueToAdd = "Checked In";

                    Utility.phpUpdateInventoryItemStatus(HomeScreen.this, GTConstants.phpInventoryTag, valueToAdd);
                }
            } // end of onclick
        }); // end of setPositiveButton

        // Cancel also moves "taa5" to stage 3 and runs onResume at once, and records photos with
        // "NA" as their description.
        if (!okOnly) {
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    if (actionCode.equals("taa5")) {
                        taa = 3;
                        onResume();
                    }

                    if (actionCode.contains("photo:")) {
                        Utility.createPhotoReport(HomeScreen.this, "NA", actionCode.substring(6));

                        tourPhotos.add(actionCode.substring(6) + ";" + "NA");
                    }

                }
            });
        }

        builder.show();
    }

    /**
     * Called before the screen is recreated to restore a session.
     */
    public static void setShowWait() {
        showWait = true;
    }

    /**
     * Runs yesAction on Yes; No clears any pending traffic flag so the next report is not a
     * parking violation.
     */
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
                if (trafficIncident)
                    trafficIncident = false;
            }
        });

        builder.show();
    }

    /**
     * True clocks in and starts a shift; false clocks out and ends it.
     */
    private void showOnlineTaa(boolean showTaa) {
        if (showTaa) {
            ClockInClockOut(true);
            startShiftCode();
        } else {
            ClockInClockOut(false);
            endshiftCode(false);
        }
    }

    /**
     * Stops and starts MainService so it runs with the current settings.
     */
    private void initService() {
        stopService(new Intent(this, MainService.class));

        GTConstants.service_intent = new Intent(this, MainService.class);
        startService(GTConstants.service_intent);
    }

    /**
     * Unregistered devices never upload. Each call replaces the running task and uses the thread
     * pool, so the pass does not wait behind other AsyncTasks.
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

    /**
     * Builds and sends the event on a worker thread because sending waits for the transmitter; the
     * alert window restarts immediately.
     */
    private void send_event(final String code, final boolean isStart) {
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
     * Waits in 100 ms steps while the transmitter is busy, then sends.
     */
    private void sendCodeToDatabase(String message, boolean isStart) {
        while (Utility.isTransmitBusy())
            Utility.Sleep(100);

        Utility.sendDataToServer(this, message, true, isStart, true);
    }

    /**
     * Fills the spinner with the incident code list. The default is position 2 on shift and 0 off
     * shift; positions above 2 are incident codes that start the auto-send blink.
     */
    public void initializeSpinnerControl() {
        List<String> spinner_items = Utility.getincidentcodeList(ctx, "%", "*$");

        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_text, spinner_items);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        if (Utility.getcurrentState().equals(GTConstants.onShift)) {
            spinner.setSelection(2);
            selectedCode = Utility.getkeyCode(ctx, 2);
        } else {
            spinner.setSelection(0);
            selectedCode = Utility.getkeyCode(ctx, 0);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A change while the blink is armed cancels it and snaps back to the default entry
                // instead of taking the new one.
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
                        // Incident index 0 is spinner position 3.
                        selectedCodePosition = position - 3;
                        selectedNameCode = spinner.getSelectedItem().toString() + ":" + selectedCode;
                        incidentDescription = spinner.getSelectedItem().toString();

                        SubItem_Arry = Utility.getSubSelection(HomeScreen.this, spinner.getSelectedItem().toString());
                        // Codes with at least two sub-selections ask for one first.
                        if ((SubItem_Arry != null) && (SubItem_Arry.length > 1)) {
                            radioAlert("Select Event", SubItem_Arry, "subEvent");
                        }
                    }

                    // Start shift (0), the default entry (2) and codes with sub-selections do not
                    // blink; every other entry starts the 11-second countdown to an automatic
                    // Send.
                    if ((position == 0) || (position == 2) || (SubItem_Arry != null))
                        btn_send.clearAnimation();
                    else
                        btn_send.startAnimation(animation);

                    // The traffic code makes the next report a parking violation.
                    if (selectedCode.equalsIgnoreCase(GTConstants.trafficCode))
                        trafficIncident = true;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(ctx, "Please select an Item ", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posts the toast to the UI thread, so upload and closing threads can call it.
     */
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

    /**
     * Refreshes the banner on the UI thread unless checkpoint display is on during a shift.
     */
    private void update_home_screen_warning() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!GTConstants.isCheckPointDisplay || (Utility.getcurrentState().equals(GTConstants.offShift)))
                    setwarningText("");
            }
        });
    }

    /**
     * Full paths of the files in a folder under external storage, with .jpg and .png files first
     * so photos upload before other files.
     */
    private List<String> get_saved_file_names(String path) {
        String finalPath = Environment.getExternalStorageDirectory() + path;
        File directory = new File(finalPath);
        File[] files = directory.listFiles();

        List<String> photoList = new ArrayList<>();
        List<String> fullList = new ArrayList<>();

        // images first, then all other files
        for (File file : files) {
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
            // getPackageInfo throws for a missing app, which leads to the install message.
            getPackageManager().getPackageInfo("com.loudtalks", 0);

            Intent intent = getPackageManager().getLaunchIntentForPackage("com.loudtalks");

            if (intent != null) {
                startActivity(intent);
            } else {
                Toast.makeText(this, "Unknown Error", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Please go to the Playstore and install Zello PTT!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True when a server file has the same name, ignoring case.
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

    /**
     * Opens the Play Store page for this package in its own task.
     */
    private void installPalystoreUpdate() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bralevan"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Playstore Error:  " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }


		public Boolean ftpUploadFile(final Context mContext) {

			// Counts files waiting in the send folder.
			int num_files = Utility.getnumFiles(new File(GTConstants.sendfileFolder));
			// With no pending files, the FTP session runs only while startUp is set; a completed
			// session clears it, so later empty calls return false without connecting, and after a
			// failed one Upload_FTP syncs through PHP. All receive-side sync and document handling
			// happens only inside this block.
			if(num_files > 0 || startUp){
				
				try {
					if(debug)
						home_screen_toast("Connecting to ftp...", true);
					// A 12-second connect timeout; any failure ends in the catch and returns
					// false.
					FTPClient mFTPClient = new FTPClient();
					String sDirectory = null;
					mFTPClient.setConnectTimeout(12000);
					mFTPClient.connect(GTConstants.ftpURL);
					if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
						// A refused login disconnects and returns false.
						boolean status = mFTPClient.login("ftpconnect", "FTP_PASSWORD");
						if(status){
							if(debug)
								home_screen_toast("Connected to ftp", true);
							// Passive mode lets the data connections be opened from the phone.
							mFTPClient.enterLocalPassiveMode();
							String path = "/GT/s";
							List<String> listFileNames = get_saved_file_names(path);
							FTPFile files[] = mFTPClient.listFiles();
							// result of the last attempted upload, returned at the end
							boolean uploaded = false;

							// Each local file not already on the server goes into the device's
							// send folder, which is made on first use.
							for(int i = 0 ; i < listFileNames.size(); i++){
								String sFile = listFileNames.get(i);
								if(!existsftpServer(files, sFile)){
									sDirectory = "/Android/send/" + GTConstants.LICENSE_ID.substring(7);
									mFTPClient.changeWorkingDirectory(sDirectory);
									if(mFTPClient.getReplyCode() == FTPReply.FILE_UNAVAILABLE){
										mFTPClient.makeDirectory(sDirectory);
										mFTPClient.changeWorkingDirectory(sDirectory);
									}
									File mFile = new File(sFile);
									String ext = sFile.substring(sFile.lastIndexOf(".") + 1, sFile.length());
									// message type reported to the server for the file extension
									String Type = "22";
									// Type code reported to the server for each extension; unknown
									// extensions and "srp" and "trp" use "22".
									switch (ext) {
									case "dar":
										Type = "20";
										break;
									case "srp":
										Type = "22";
										break;
									case "trp":
										Type = "22";
										break;
									case "jpg":
										Type = "16";
										break;
									case "mpeg":
										Type = "18";
										break;
									case "txt":
										Type = "19";
										break;
									case "3ga":
										Type = "17";
										break;	
									}
									mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
									// Files are stored under their bare name.
									String upFile = sFile.substring(sFile.lastIndexOf("/")+1);
									String[] fname = upFile.split("_");
									uploaded = false;
									try{
										FileInputStream sFileInputStream = new FileInputStream(new File(sFile));
										if(debug)
											home_screen_toast("file = " + upFile, true);

										try{
											// Known extensions keep their name; other files are
											// renamed to the license tail plus their underscore
											// pieces.
											if(ext.equals("dar") || ext.equals("srp") || ext.equals("trp") || ext.equals("jpg") || ext.equals("txt") || ext.equals("mpeg") || ext.equals("3ga")){

											}else{
												if(!fname[fname.length-2].contains(".") && upFile.charAt(0) != '_')
													upFile = GTConstants.LICENSE_ID.substring(7) + "_" + fname[1] + "_" + fname[2] + "_" + fname[fname.length-2] + "." + ext;
												else

													upFile = GTConstants.LICENSE_ID.substring(7) + "_" + fname[1] + "_" + fname[2] + "." + ext;

											}
										}catch(Exception e){
										}
										if(debug)
											home_screen_toast("ftp file = " + upFile, true);
										// storeFile returns false on a refused upload and the
										// local file then stays for the next pass.
										boolean result = mFTPClient.storeFile(upFile, sFileInputStream);
										if(debug)
											home_screen_toast("Error code: " + String.valueOf(mFTPClient.getReplyCode()), true);
										sFileInputStream.close();
										uploaded = result;
										if(result){
											
											Utility.resetUploadAvailable();

											// Text uploads do not send a notice.
											if(!Type.equals("19")){

												String msg = Utility.getHeaderMessage("$GM", Type);
												while(Utility.isTransmitBusy()){
													Utility.Sleep(100);	
												}
												Utility.sendDataToServer(this, msg, false, false, true);

											}
											if(Type.equals("20"))
												GTConstants.warningMessage = "Activity Report Sent";
											// Uploaded files are deleted, and media copies are
											// removed from the gallery.
											mFile.delete();
											if(ext.equals("jpg") || ext.equals("3ga") || ext.equals("mpeg"))
												Utility.galleryDeletePic(mContext,sFile);
										}		

									}catch(Exception e){
									}
								}
							}
						
							
							// Makes sure the device's receive folder and its sync and documents
							// subfolders exist.
							sDirectory = "/Android/receive/" + GTConstants.LICENSE_ID.substring(7);
							mFTPClient.changeWorkingDirectory(sDirectory);
							if(mFTPClient.getReplyCode() == FTPReply.FILE_UNAVAILABLE){
								mFTPClient.makeDirectory(sDirectory);
								mFTPClient.changeWorkingDirectory(sDirectory);
							}
							sDirectory = "/Android/receive/" + GTConstants.LICENSE_ID.substring(7) + "/sync";
							mFTPClient.changeWorkingDirectory(sDirectory);
							if(mFTPClient.getReplyCode() == FTPReply.FILE_UNAVAILABLE){
								mFTPClient.makeDirectory(sDirectory);
								mFTPClient.changeWorkingDirectory(sDirectory);
							}
							sDirectory = "/Android/receive/" + GTConstants.LICENSE_ID.substring(7) + "/documents";
							mFTPClient.changeWorkingDirectory(sDirectory);
							if(mFTPClient.getReplyCode() == FTPReply.FILE_UNAVAILABLE){
								mFTPClient.makeDirectory(sDirectory);
								mFTPClient.changeWorkingDirectory(sDirectory);
							}

							List<String> updatedSyncFileNames = new ArrayList<String>();
							mFTPClient.changeWorkingDirectory("/Android/receive/" + GTConstants.LICENSE_ID.substring(7) + "/sync");
							List<String> listSyncFileNames = get_saved_file_names("/GT/sync");
							if(listSyncFileNames.size() > 0){
								for(int j = 0 ; j < listSyncFileNames.size(); j++){
									File sfile = new File(listSyncFileNames.get(j));
									// Complete sync files are uploaded and deleted; incomplete
									// ones are deleted without upload.
									boolean complete = Utility.isSyncFileComplete(this, GTConstants.syncfileFolder + sfile.getName());
									if(complete){						
										FileInputStream sFileInputStream = new FileInputStream(new File(listSyncFileNames.get(j)));			
										boolean result = mFTPClient.storeFile(sfile.getName(), sFileInputStream);
										if(result){
											updatedSyncFileNames.add(sfile.getName());
											File file = new File(listSyncFileNames.get(j));
											file.delete();
										}
									}else{
										File file = new File(listSyncFileNames.get(j));
										file.delete();
									}
								}
							}


							String txtSyncAt = "";
							BufferedReader in = null;
							InputStream inputStream= null;
							try {
								// Reads the server's syncAt.txt, if any, up to its first empty
								// line; completePendingCommand finishes the transfer so the client
								// accepts further commands.
								inputStream = mFTPClient.retrieveFileStream("syncAt.txt");

								if (inputStream != null) {
									in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

									String s;
									while((s = in.readLine())!= null && s.length() != 0){
										txtSyncAt += s;
										txtSyncAt += "\r\n";
									}

									in.close();
									inputStream.close();

									mFTPClient.completePendingCommand();
								}
							} catch (Exception e) {
								if(in != null)
									in.close();
								if(inputStream != null)
									inputStream.close();
							}

							String txtSyncAtPath = Environment.getExternalStorageDirectory() + "/GT/temp/syncAt.txt";	
							String txtSyncDate = "sync at " + Utility.getLocalTime() + " on " + Utility.getLocalDate() + " version: " + GTConstants.version + "  Android Version: " + Build.VERSION.RELEASE + "  SDK: "+ String.valueOf(Build.VERSION.SDK_INT) + "\n"; 
							// The local stamp is appended to the server's text, or written alone
							// when there was none, and the file goes back up.
							if(txtSyncAt.length() > 1){
								Utility.write_to_file(txtSyncAtPath, txtSyncAt, false);
								Utility.write_to_file(txtSyncAtPath, txtSyncDate, true);
							}else{
								Utility.write_to_file(txtSyncAtPath, txtSyncDate, false);
							}
							FileInputStream upFileInputStream = new FileInputStream(new File(txtSyncAtPath));
							if(mFTPClient.storeFile("syncAt.txt", upFileInputStream)){
								File file = new File(txtSyncAtPath);
								file.delete();
							}



							mFTPClient.changeWorkingDirectory("/Android/receive/" + GTConstants.LICENSE_ID.substring(7) + "/documents");
							FTPFile docfiles[] = mFTPClient.listFiles();
							if(docfiles.length > 0){
								for (int j = 0 ; j < docfiles.length; j++){

									FTPFile docFile = docfiles[j];
									File mdocFile = new File(Environment.getExternalStorageDirectory() + "/GT/docs/" + docfiles[j].getName());				
									// Only names that resolve inside the local docs folder are
									// downloaded.
									if(!isInDocsFolder(mdocFile))
										continue;
									long serverModTime = docFile.getTimestamp().getTimeInMillis();
									long localModTime = 0;
									if(mdocFile.exists())
										localModTime = mdocFile.lastModified();

									// download documents newer on the server; traffic.trf is always refreshed
									if(serverModTime > localModTime || mdocFile.getName().equalsIgnoreCase("traffic.trf") ){
										// Documents newer on the server than the local copy are
										// downloaded.
										mdocFile.createNewFile();


										OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(mdocFile)); 

										mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
										boolean result = false;
										try {
											result = mFTPClient.retrieveFile(docFile.getName(), outputStream);
										} finally {
											outputStream.close();
											// a failed or cut-off download leaves no file, so the next sync fetches it again
											if(!result) mdocFile.delete();
										}
										if(result){
											Utility.resetpostorderAvailable();
										}



									}
								}

								// Local documents missing from the server are removed, except
								// History.txt and names ending in "ird".
								List<String> listDocFileNames = Utility.get_saved_file_names("/GT/docs", false, true, "*");

								// remove local documents no longer on the server
								for (int j = 0; j < listDocFileNames.size(); j++){
									boolean retainDocFile = false;
									for(int k = 0; k < docfiles.length; k++){
										if(listDocFileNames.get(j).equalsIgnoreCase(docfiles[k].getName()))
											retainDocFile = true;
									}

									if(!listDocFileNames.get(j).equals("History.txt") && !listDocFileNames.get(j).endsWith("ird") && retainDocFile == false)
										Utility.delete_file(this, Environment.getExternalStorageDirectory() + "/GT/docs/", listDocFileNames.get(j));
								}
							}

							mFTPClient.logout();
							mFTPClient.disconnect();
							// A finished session ends startup mode.
							startUp = false;
							return uploaded;
						}else{
							mFTPClient.disconnect();

						}

					}		
				}catch (Exception e) {
					if(debug)
						home_screen_toast("error: " + e.toString(), false);
				}
			}
			return false;
		}

		/**
		 * sourceFileUri is the local file path. It is sent both as the multipart filename and as the
		 * uploaded_file request header.
		 */
		public Boolean phpUploadFile(String sourceFileUri) {
			
			// Posts the file as a multipart form with boundary "*****" and returns whether the
			// server answered 200; on success the file is deleted and, for a .dar file, the upload
			// notice is sent.
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary =  "*****";
			int DEFAULT_BUFFER_SIZE = 1024 * 1024 * 4;
			int len = 0;
			Boolean success = false;
			HttpURLConnection conn = null;
			FileInputStream fstream;
			DataOutputStream dos;

			String upLoadServerUri = GTConstants.phpURL + "/php_file_upload.php"; 
			File file = new File(sourceFileUri);
			// Anything that is not a regular file returns false without connecting.
			if(!file.isFile()){
				return success;
			}
			try{
				fstream = new FileInputStream(file);

				URL url = new URL(upLoadServerUri); 

				conn = (HttpURLConnection) url.openConnection(); 
				conn.setDoInput(true); 
				conn.setDoOutput(true); 
				conn.setUseCaches(false); 
				conn.setRequestMethod("POST");

				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("ENCTYPE", "multipart/form-data");
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
				conn.setRequestProperty("uploaded_file", sourceFileUri);

				dos = new DataOutputStream( conn.getOutputStream() );

				dos.writeBytes(twoHyphens + boundary + end);
				dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename="
						+ "\"" + sourceFileUri + "\"" + end);

				dos.writeBytes(end);

				int bytesAvailable = fstream.available(); 

				// Reads in chunks of up to 4 MB, sized from the stream's available bytes.
				int bufferSize = Math.min(bytesAvailable, DEFAULT_BUFFER_SIZE);
				byte[] buffer = new byte[bufferSize];

				len = fstream.read(buffer, 0, bufferSize);  
				while (len > 0) 
				{  
					dos.write(buffer, 0, bufferSize);  
					bytesAvailable = fstream.available();  
					bufferSize = Math.min(bytesAvailable, DEFAULT_BUFFER_SIZE);   
					len = fstream.read(buffer, 0, bufferSize);  
				} 

				dos.writeBytes(end);
				dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
				int serverResponseCode = conn.getResponseCode();
				boolean responseOk = false;
				// Only HTTP 200 counts as uploaded and clears the upload flag.
				if(serverResponseCode == HttpURLConnection.HTTP_OK){
					Utility.resetUploadAvailable();
					responseOk = true;
				}
				// close the streams
				fstream.close();
				dos.flush();
				dos.close();
				success = responseOk;
			}catch (Exception e)
			{
			}

			
			if(success){
				String ext = sourceFileUri.substring(sourceFileUri.lastIndexOf(".") + 1);
				if(ext.equals("dar")){
					String msg = Utility.getHeaderMessage("$GM", "20");
					while(Utility.isTransmitBusy()){
						Utility.Sleep(100);	
					}
					Utility.sendDataToServer(this, msg, false, true, true);
					GTConstants.warningMessage = "Activity Report Sent";
				}
				File f = new File(sourceFileUri);
				f.delete();
				
			}
			
			if(conn != null)
				conn.disconnect();
			return success;
		}



		/**
		 * Asks the server for the device's document list (last 9 characters of the license), then
		 * downloads each .txt, .pdf and .jpg file that resolves inside the docs folder. Always
		 * returns true.
		 */
		public Boolean phpGetDownloadFiles() {
			String lastLine = "";
			StringBuilder sb = new StringBuilder();
			try{
				String url = GTConstants.phpURL + "/php_file_download.php/?LicenseNumber=" + GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) + "&GetDirectory=True";
				URL weburl = new URL(url);
				URLConnection urlConn = weburl.openConnection(); 
				urlConn.setDoOutput(true);
				// Waits 10 seconds to connect and 15 to read.
				urlConn.setConnectTimeout(10000);
				urlConn.setReadTimeout(15000);
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				sb.setLength(0);
				while ((lastLine = bufferedReader.readLine()) != null) {
					sb.append(lastLine);
				}
				lastLine = sb.toString();
				//closing stream
				bufferedReader.close();
			}catch(Exception e){

			}

			// the directory listing is a ';' separated list of file names
			if(lastLine.length() > 4){
				// The list is ';'-separated file names; a reply of 4 characters or fewer is taken
				// as empty.
				String[] fileNames = lastLine.split(";");
				for(int i = 0;i < fileNames.length; i++){
					if(!isInDocsFolder(new File(Environment.getExternalStorageDirectory() + "/GT/docs/" + fileNames[i])))
						continue;
					
					// Text files are rewritten line by line with '\n' endings.
					if(fileNames[i].contains(".txt")){
						try{
							String url = GTConstants.phpURL + "/php_file_download.php/?LicenseNumber=" + GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) + "&GetDirectory=" + fileNames[i];
							URL weburl = new URL(url);
							URLConnection urlConn = weburl.openConnection();
							BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
							sb.setLength(0);
							String line;
							while ((line = bufferedReader.readLine()) != null) {
								sb.append(line + "\n");
							}
							String content = sb.toString();
							bufferedReader.close();
							Utility.write_to_file(Environment.getExternalStorageDirectory() + "/GT/docs/" + fileNames[i], content, false);
						}catch(Exception e){

						}
					}
					
					// PDF files are copied byte for byte.
					if(fileNames[i].contains(".pdf")){
						try{
							String url = GTConstants.phpURL + "/php_file_download.php/?LicenseNumber=" + GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) + "&GetDirectory=" + fileNames[i];
							URL weburl = new URL(url); 
							URLConnection urlConn = weburl.openConnection(); 
							OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/GT/docs/" + fileNames[i]);

							InputStream is = urlConn.getInputStream();
							byte[] buffer = new byte[1024];
							int bytesRead = 0;
							while ((bytesRead = is.read(buffer)) != -1) {
								output.write(buffer, 0, bytesRead);
							}
							is.close();
							output.close();
						}catch(Exception e){

						}
					}
					
					if(fileNames[i].contains(".jpg")){
						try{
							String url = GTConstants.phpURL + "/php_file_download.php/?LicenseNumber=" + GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) + "&GetDirectory=" + fileNames[i];
							URL weburl = new URL(url); 
							URLConnection urlConn = weburl.openConnection(); 
							
							OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/GT/docs/" + fileNames[i]);
							
							InputStream is = urlConn.getInputStream();
							BufferedInputStream bis = new BufferedInputStream(is);
							// Images are decoded and saved again as JPEG at quality 100.
							Bitmap bm = BitmapFactory.decodeStream(bis);
							

							bm.compress(Bitmap.CompressFormat.JPEG, 100, output);
							is.close();
							output.close();
						}catch(Exception e){

						}
					}
				}
			}
			
		return true;
		}

	/**
	 * True only when the canonical path sits below the docs folder; the separator check keeps a
	 * sibling like "/GT/docsX" out, and names with ".." that leave the folder are rejected.
	 */
	private static boolean isInDocsFolder(File file){
		try{
			String base = new File(Environment.getExternalStorageDirectory() + "/GT/docs").getCanonicalPath();
			return file.getCanonicalPath().startsWith(base + File.separator);
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * Maps the telephony phone type to "CDMA", "GSM" or "NONE"; any other type or a failure gives
	 * "UNKNOWN".
	 */
	String getPhoneType(){
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneType = "UNKNOWN";
		try{
			switch (tm.getPhoneType()) {
			case TelephonyManager.PHONE_TYPE_CDMA:
				phoneType = "CDMA"; 
				break;
			case TelephonyManager.PHONE_TYPE_GSM:
				phoneType = "GSM";
				break;
			case TelephonyManager.PHONE_TYPE_NONE:
				phoneType = "NONE";
			default:
				break;
			}
		}catch(Exception ex){
			return phoneType;
		}
		return phoneType;
	}

	/**
	 * Back does nothing, so this screen cannot be closed with the back button.
	 */
	@Override
	public void onBackPressed(){
	}

	
	/**
	 * Tracks screen on and off in a static flag whenever it receives those broadcasts.
	 */
	public static class ScreenReceiver extends BroadcastReceiver {

		public static boolean wasScreenOn = true;

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					wasScreenOn = false;
				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					wasScreenOn = true;
				}
			}catch(Exception ex){

			}
		}

	}	

	/**
	 * One upload pass: it waits until something is pending, runs queued server requests, sends
	 * stored records, then syncs over FTP or falls back to HTTP. onPostExecute starts the next
	 * pass, so the chain runs until cancelled.
	 */
	private class Upload_FTP extends AsyncTask<Boolean, Integer, Boolean>
	{
		Context cx;
		/**
		 * Flag passed in by syncftpUpload.
		 */
		boolean lastUpload;
		
		public Upload_FTP(Context context, boolean bool_lastUpload) {
		  cx = context;
		  lastUpload = bool_lastUpload;
		} 
			    
				
	   @Override
		  protected void onPreExecute() 
		  {
	    	 if(debug){
	    		 Toast.makeText(HomeScreen.this, "ftp upload sync", Toast.LENGTH_SHORT).show(); 
	    	 }
		  }	  	
	   
	   @Override
		protected void onPostExecute(Boolean uploaded)
		{
		   // A successful pass also clears the PHP update flag and message.
		   if(uploaded && Utility.getPhpUpdateAvailable()){
  				Utility.setPhpUpdateAvailable(false); 
  				Utility.resetPhpMessageString();   
          }
		   
		   // Starts the next pass at once.
		   syncftpUpload(uploaded);
		}
	   
	   @Override
		protected Boolean doInBackground(Boolean... flag)
		{						
		   Boolean uploaded = false;
		   boolean recdsPresent = false;
		   boolean uploadNeeded = true;
		 
		   update_home_screen_warning();
		   
		// check if data needs to be uploaded every 5 seconds
		    while(uploadNeeded)
		    {					   	    
			    // check if records present in DB and need to upload , notify admin
				if( (Utility.getnumFiles(new File(GTConstants.sendfileFolder)) > 0) ||
					Utility.getNumDBRecords() > 0 ||
				    Utility.getUploadAvailable() ||
				    Utility.getpostorderAvailable() || 
				    Utility.getPhpUpdateAvailable()   ){
					
					recdsPresent = true;
					update_home_screen_warning();
				}
				
				if(!startUp) Utility.Sleep(5000);
				if(startUp || recdsPresent)break;
			}
		   
		   // load FTP data through php 		   
		   try
		   {
		   	 	// upload to php 
				if(Utility.getPhpUpdateAvailable() || (Utility.getNumDBRecords() > 0)) 
				{ 			   
					// Status 1 and 2 rows become "request,name,rowId"; rows without a comma cannot
					// be used and are deleted.
					List<String> ids = new ArrayList();	 
					myDatabase.open();	
	    		
		    		Cursor cursor = myDatabase.getRecordByStatus("1"); 
		    		if ((cursor != null) && cursor.moveToFirst())
		    		{	    			
	   		       	for(int i=0; i<cursor.getCount(); i++)
	   		    	{		
		   		       	if(cursor.getString(1).contains(",")){
		   		       		 String temp = cursor.getString(1) + "," + cursor.getString(0);
		   		       		ids.add( temp );
		   		       	}else{
		   		       		myDatabase.deleteRecord(Long.parseLong(cursor.getString(0))); //delete useless record with no , 
		   		       	}
	   		       		cursor.moveToNext();
		    		}
				}
					
					cursor = myDatabase.getRecordByStatus("2");
				
		    		if ((cursor != null) && cursor.moveToFirst())
		    		{
			    		for(int i=0; i<cursor.getCount(); i++)
		   		    	{	
		   		       		if(cursor.getString(1).contains(",")){
			   		        		 String temp = cursor.getString(1) + "," + cursor.getString(0);
			   		        		ids.add( temp );
			   		        	}else{
			   		        		myDatabase.deleteRecord(Long.parseLong(cursor.getString(0))); //delete useless record with no , 
			   		        	}
	   		       		cursor.moveToNext();			    		
		    		}
				}
		    		
		   		 String data = ""; 
		   		 StringBuilder sb = new StringBuilder();
			     URL url;
			     BufferedReader reader = null;
		    		
		    		for( int k =0; k < ids.size(); k++)
   	   		       	{
	   	   		       	try
	  			           {
	  			    		  // Runs the stored request, deletes the row, and passes the reply to
	  			    		  // Utility.phpLoadData under the name in field 1.
	  			    		  url = new URL(ids.get(k).split(",")[0]);
	  			    		  URLConnection conn = url.openConnection();
	  			    		  conn.setDoOutput( true );
	  			    		  conn.setConnectTimeout(10*1000);
	  			    		  conn.setReadTimeout(15000);
	  			    		reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	  			    		   sb.setLength(0); // Clear previous
	  			               String line;
	  			               while ((line = reader.readLine()) != null) {
	  			                   sb.append(line);
	  			               }
	  			               data = sb.toString();
	  			    		  reader.close();
	  			            			
	  			    		  //delete card 
	  			    		  myDatabase.deleteRecord(Long.parseLong(ids.get(k).split(",")[2]));	
	  			    		  Utility.setNumDBRecords(myDatabase.getnumRecords());
	  			    		  Utility.phpLoadData(HomeScreen.this, ids.get(k).split(",")[1], data);
	  			    		  uploaded = true;
	  			           }
	  			           catch(Exception ex)
	  			           {
	  			            // on failure continue after the index given by the status 2 record count
	  			            k = cursor.getCount();
	  			            reader.close();
	  			           }	  			               
						}
	   		       		myDatabase.close();	
					}
		   }catch(Exception e ){
			   myDatabase.close();
		   }  	   

		   	 	if(Utility.getNumDBRecords() > 0)
		   	 	{
		   	 	  try
		   	 	  {
					myDatabase.open();
			    	// Status 0 rows are raw messages sent in order; the first failure ends the
			    	// loop and leaves the rest for the next pass.
			    	cursor = myDatabase.getRecordByStatus("0");					
					if ((cursor != null) && cursor.moveToFirst())
					{
						for (int j=0; j<cursor.getCount(); j++)
						{
							
							String key = cursor.getString(1);    
		   	   
		   	   				while(Utility.isTransmitBusy())Utility.Sleep(100);
		   	   				if(Utility.sendDataToServer(HomeScreen.this, key, false, true, false ))
		   		            { 
		   		            	myDatabase.deleteRecord(Long.parseLong(cursor.getString(0)));	//delete card 
		   		             	Utility.Sleep(100);
		   		             	Utility.setNumDBRecords(myDatabase.getnumRecords());
		   		               	cursor.moveToNext();
		   	   				}else{
		   	   					j = cursor.getCount();
		   	   				}

	   		       		}
	   		       			cursor.close();
	   		       			myDatabase.close();	
					   }else{
						   myDatabase.close();	
					   }
		   	 	  }catch(Exception e){
		   	 		  myDatabase.close();
		   	 	  }
		   	 	}
			    	    	//synchronize with FTP
			    		if(!ftpUploadFile(cx)){
	    		    			
	    		    			// When the FTP sync fails, each file in the send folder is posted
	    		    			// over HTTP instead.
	    		    			List<String> files = get_saved_file_names("/GT/s");
	    		    			
	    		    			for(int k = 0; k<files.size(); k++)
		    		    		{	 
		    		    			String filePath =  files.get(k);	
		    		    			uploaded = phpUploadFile(filePath);
		    		    			
		    		    			String filetype = filePath.substring(filePath.lastIndexOf(".") + 1); 
		    		    			if( filetype.equals("jpg") || filetype.equals("3ga") || filetype.equals("mpeg") )
		    		    			{
	    		    			    	Utility.galleryDeletePic(cx, filePath);
		    		    			}		    		    			
		    		    		}
	    		    			
	    		    			Utility.resetUploadAvailable();
	    		    			
	    		    			// In startup mode a sync stamp is uploaded and the document list
	    		    			// downloaded, once.
	    		    			if(startUp){
	    		    				startUp = false;
				    		    		
	   			    		    	String syncFile = Environment.getExternalStorageDirectory() + "/GT/temp/" + GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length()-9) + "_syncAt.txt"  ; 
	   			    		    	Utility.write_to_file(syncFile, "sync at " + Utility.getLocalTime() + " on " + Utility.getLocalDate() + " version: " + GTConstants.version + 
	   			    		    			"  Android Version: "+Build.VERSION.RELEASE+"  SDK: "+android.os.Build.VERSION.SDK_INT +"\n", false);
	   			    		    	
	   			    		    	phpUploadFile(syncFile);	
	   			    			
	   			    		    	phpGetDownloadFiles();	    		    			
	    		    			}
			    			}
			// Reports whether the last HTTP upload succeeded; otherwise false or the value from
			// the record passes.
			return uploaded;
	     }
 	}
	
	
	//download a new APK
	private class DownloadTask extends AsyncTask<String, Integer, String> 
	{
	    /**
	     * Downloads the app package to Downloads/GT.apk under a wake lock and opens the installer.
	     */
	    private Context context;
	    private PowerManager.WakeLock mWakeLock;

	    public DownloadTask(Context context) {
	        this.context = context;
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // take CPU lock to prevent CPU from going off if the user 
	        // presses the power button during download
	        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	        
	        // Held during the download so turning the screen off does not stop it.
	        mWakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK , getClass().getName());  
	        mWakeLock.acquire();
	    }

	    @Override
	    protected void onCancelled(String result) {
	        // Released on cancel and on completion.
	        mWakeLock.release();
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        // A null result means success.
	        mWakeLock.release();
	        if (result != null)Toast.makeText(context,"Download error: "+result, Toast.LENGTH_LONG).show();
	        else Toast.makeText(context,"File downloaded", Toast.LENGTH_SHORT).show();
	    }

	    @Override
	    protected String doInBackground(String... sUrl) {
	        InputStream input = null;
	        OutputStream output = null;
	        HttpURLConnection connection = null;
	        try {
	            URL url = new URL(sUrl[0]);
	            connection = (HttpURLConnection) url.openConnection();
	            connection.connect();
	            
	            // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
	            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
	            	return "Server returned HTTP " + connection.getResponseCode() +  " "  + connection.getResponseMessage();
	            
	            //check if a new version of APK is present, delete it
	            File delfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/GT.apk");
	            File test = new File(delfile, "app-debug.apk");
	            if( test.exists() )test.delete();
	                        
	            input = connection.getInputStream();
	            // Overwrites GT.apk in the public Downloads folder, 4 KB at a time.
	            output = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/GT.apk");

	            byte data[] = new byte[4096];
	            int count;
	            while ((count = input.read(data)) != -1) {
	                // stop if the task was cancelled
	                if (isCancelled()) {
	                    // A cancelled download stops and returns; onCancelled then releases the
	                    // lock.
	                    input.close();
	                    return null;
	                }
	                output.write(data, 0, count);
	            }
	        } catch (Exception e) {
	            return e.toString();
	        } finally {
	            try {
	                if (output != null)
	                    output.close();
	                if (input != null)
	                    input.close();
	            } catch (IOException ignored) { }

	            if (connection != null)
	                connection.disconnect();
	        }
	        
	        // Runs only after the file is complete.
	        OpenNewVersion();
	        return null;
	    }
	    
	    void OpenNewVersion() 
	    {
	    	try {
	    		home_screen_toast("Please wait. Installing... ", false);
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
	    		// version 7.0
	    		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	    			// From Android N on, the installer gets a FileProvider Uri with read
	    			// permission; earlier versions use a file Uri.
	    			intent.setDataAndType(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider",
	    					new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/GT.apk")), "application/vnd.android.package-archive");
	    			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

	    		}else{
	    			intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/GT.apk")), 
	    							"application/vnd.android.package-archive");
	    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			startActivity(intent);
	    		}
	    		context.startActivity(intent);
	    }catch(Exception e ){home_screen_toast("Error " + e, false);}
	    }
	}


}
