package com.bralevan.ui.screens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import com.bralevan.db.GTParams;
import com.bralevan.db.GuardTraxDB;
import com.bralevan.db.PreferenceDB;
import com.bralevan.db.accountsDB;
import com.bralevan.db.autoMakeModelDB;
import com.bralevan.db.contactsDataBase;
import com.bralevan.db.eventsDataBase;
import com.bralevan.db.ftpDataBase;
import com.bralevan.db.messagesDB;
import com.bralevan.db.officerDataBase;
import com.bralevan.db.tourDataBase;
import com.bralevan.db.trafficDataBase;
import com.bralevan.util.Utility;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class HomeScreen extends Activity {
	private static final int REQUEST_CODE_RECORD = 110;
	private static final int ACTION_SET_GPS = 140;
	private static final int ACTION_TAKE_VIDEO = 100;
	private static final int CAMERA_PIC_REQUEST = 1337;
	private static final int ACTIVITY_SELECT_IMAGE = 120;
	private static final int ACTIVITY_SELECT_VIDEO = 130;
	public Context ctx;
	public volatile static Uri Uri_image;

	/**
	 * These statics belong to the class, not to one activity instance. They keep their values when
	 * the activity is recreated, and volatile makes writes from other threads visible.
	 */
	volatile static String stringExtra = "";
	volatile static String lasttagScanned = "";

	static boolean new_document;

	static String incidentDescription = "";
	static String selectedCode;
	static int selectedCodePosition;
	static boolean trafficIncident = false;
	static String radioPopUpSelection = "";
	static String selectedNameCode = "custom:000000";
	static volatile boolean allowPhotoDescription = false;

	static String tagGroupName = "";
	static boolean debug = false;

	static boolean startUp = true;
	static IBinder keyBoardBinder = null;
	static InputMethodManager mgr = null;
	static int dialogCounter = 0;
	static boolean newRegistration = false;
	static Timer statusDisplayTimer;
	static long alertSystemTime = -1;
	static TextView textWarning;
	/**
	 * Fades from fully opaque to fully transparent. The instance is shared by every HomeScreen.
	 */
	static final Animation animation = new AlphaAnimation(1, 0);
	static boolean animRunning = false;
	static Timer keyBoardHide;
	static int breakoutLocation = -1; // provide default
	static int lunchoutLocation = -1; // provide default
	static String breakTime = "00:00:00:00";
	static String lunchTime = "00:00:00:00";
	static String clockInTime;
	static boolean gpsReminder = true;
	volatile static boolean showWait = false;
	static boolean loadingState = false;

	static int touritemNumber = -1;
	static String tourTime = "";
	static Long tourEnd = 0L;
	static List<String> tourPhotos = new ArrayList<String>();
	static short taa = 0;
	Spinner spinner;
	static SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy HH:mm:ss",
			Locale.US);

	/**
	 * Permissions this screen works with, kept together so they can be checked or requested as one
	 * list.
	 */
	String[] PERMISSIONS = { Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_SMS, Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.CALL_PHONE };

	ImageView serverImage, gpsImage;

	static String CRLF = "\r\n";

	int timeCounter = 0;
	/**
	 * Both timestamps stay 0 until the first click or scan is recorded.
	 */
	private long mLastClickTime = 0L;
	private long mLastScanTime = 0L;
	boolean chekUpdate = true;
	String signaturefileName = "";
	String show_alert_title = "";
	String show_alert_message = "";
	boolean incidentcodeSent = false;

	final Animation buttonClick = new AlphaAnimation(1, 0);
	public String file_name = "";

	Upload_FTP fileUpload = null;
	Intent cameraIntent = null;

	public boolean offShiftTourSelectedEvent = false;
	public boolean freeTourSelected = false;
	public int numFreeTagsScanned = 0;

	// last GSM signal strength reported by the telephony listener
	int SignalStrength = 0;

	// maintain the connection state
	connPhoneStateListener pslistener1;
	signalPhoneStateListener pslistener;

	PowerManager pm;
	PowerManager.WakeLock wl = null;

	// clock in variables
	boolean onLineClockIn = false;
	boolean onLineClockOut = false;

	String tagNameSelected = "";
	/**
	 * Publishes the GSM signal strength to Utility each time the telephony listener reports a
	 * change.
	 */
	class signalPhoneStateListener extends PhoneStateListener {
		@Override
		public void onSignalStrengthsChanged(SignalStrength ss) {
			super.onSignalStrengthsChanged(ss);
			TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Despite the name, this flag is true only when the network type is LTE. Then the cell
			// strength is forced to 99 and the stored SignalStrength field keeps its previous
			// value.
			boolean isRoaming = (tManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) ? true
					: false;
			if (isRoaming) {
				Utility.setCellSignalStrength(99);
				return;
			}

			// A null reading is stored as 99, the GSM value for an unknown strength. Otherwise the
			// value is the GSM strength from 0 to 31, or 99.
			if (ss != null)
				HomeScreen.this.SignalStrength = ss.getGsmSignalStrength();
			else
				HomeScreen.this.SignalStrength = 99;

			Utility.setCellSignalStrength(HomeScreen.this.SignalStrength);
		}
	}

	class connPhoneStateListener extends PhoneStateListener {
		@Override
		public void onDataConnectionStateChanged(int state) {
			super.onDataConnectionStateChanged(state);
			// Only DATA_CONNECTED marks the cell as connected; connecting and suspended both count
			// as down. Any other state leaves the last value in Utility unchanged.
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
	PendingIntent pendingIntent;
	NdefMessage mNdefPushMessage;
	TextView textuserName;

	messagesDB mDB;
	GuardTraxDB myDatabase;
	long id;
	Cursor cursor;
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
	AlertDialog alertDialog1;

	/**
	 * Opens ReportScreen for a new incident report, built from the static selection state that was
	 * set before this runs.
	 */
	Runnable incidentreportScreen = new Runnable() {
		public void run() { // Create the report intent and set as report type

			Intent intent = new Intent();
			intent.setClass(HomeScreen.this, ReportScreen.class);
			intent.putExtra("type", "Incident Report");
			intent.putExtra("name", selectedNameCode);
			intent.putExtra("incident", HomeScreen.incidentDescription);
			intent.putExtra("fromFile", "no");

			// The second "type" put replaces "Incident Report" in the same intent. Traffic reports
			// are sent with itemNum -1 rather than the selected code position.
			if (trafficIncident) {
				intent.putExtra("type", "Parking Violation Report");
				intent.putExtra("traffic", "yes");
				intent.putExtra("itemNum", -1);
				// The flag is reset once it has been read, so the next launch falls back to a
				// plain incident report unless it is set again.
				trafficIncident = false;
			} else {
				intent.putExtra("traffic", "no");
				intent.putExtra("itemNum", selectedCodePosition);
			}
			startActivity(intent);
		}
	};

	/**
	 * Opens ReportScreen for a blank activity report: empty incident and file name, no traffic
	 * data, itemNum -1.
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

}
