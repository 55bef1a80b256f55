package com.bralevan.ui.screens;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.bralevan.db.messagesDB;
import com.bralevan.db.officerDataBase;
import com.bralevan.db.tourDataBase;
import com.bralevan.db.trafficDataBase;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;
import java.io.File;
import java.util.Locale;

/**
 * Main screen. The send button drives the shift cycle (off shift, on shift, lunch or break) and
 * logs the selected event code. Several static fields keep their values while the process lives,
 * even after this activity is recreated.
 */
public class HomeScreen extends Activity {
	public Context ctx;

	/**
	 * Static, so one instance is shared by every HomeScreen. onCreate replaces its listener each
	 * time, so the send button that gets auto-pressed belongs to the latest instance.
	 */
	static final Animation animation = new AlphaAnimation(1, 0);
	static boolean animRunning = false;
	static String CRLF = "\r\n";
	static String selectedCode;
	static TextView textWarning;
	static InputMethodManager mgr;
	Button btn_send;
	ImageView gpsImage;
	ImageView serverImage;
	private long mLastClickTime = 0;
	String signaturefileName = "";
	static boolean trafficIncident = false;
	static boolean newRegistration = false;
	String show_alert_title = "";
	String show_alert_message = "";
	boolean incidentcodeSent = false;
	static boolean startUp = true;
	private NfcAdapter nfcAdapter;
	PendingIntent pendingIntent;
	NdefMessage mNdefPushMessage;
	TelephonyManager TelephonManager;
	PowerManager pm;
	PowerManager.WakeLock wl = null;
	/**
	 * Elapsed lunch and break times use the "00:00:00:00" shape, the same one getTimeDiff produces
	 * for them.
	 */
	static String breakTime = "00:00:00:00";
	/**
	 * Spinner position to jump to after a break starts; -1 until set.
	 */
	static int breakoutLocation = -1;
	static String clockInTime;
	static String incidentDescription = "";
	static String lunchTime = "00:00:00:00";
	static int lunchoutLocation = -1;
	static String tagGroupName = "";
	static boolean gpsReminder = true;
	/**
	 * Volatile so a change made on another thread is seen here. When true, onCreate restores the
	 * officer from shared preferences instead of resetting to the defaults.
	 */
	static volatile boolean showWait = false;
	static int touritemNumber = -1;
	static String tourTime = "";
	static Long tourEnd = 0L;
	accountsDB aDB;
	autoMakeModelDB ammDB;
	Button btn_camera;
	Button btn_dial_screen;
	Button btn_mic;
	Button btn_report_screen;
	Button btn_scan_screen;
	Button btn_time_attendance;
	contactsDataBase contactsDB;
	eventsDataBase eDB;
	FrameLayout framelayout;
	ftpDataBase ftpdatabase;
	GTParams gtDB;
	long id;
	messagesDB mDB;
	GuardTraxDB myDatabase;
	officerDataBase officerDB;
	PreferenceDB preferenceDB;
	signalPhoneStateListener pslistener;
	connPhoneStateListener pslistener1;
	Spinner spinner;
	String subEvent;
	tourDataBase tourDB;
	trafficDataBase trafficDB;
	boolean chekUpdate = true;
	final Animation buttonClick = new AlphaAnimation(1, 0);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String message;
		super.onCreate(savedInstanceState);
		ctx = getApplicationContext();
		mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.homescreen);
		gpsImage = findViewById(R.id.imageGps);
		serverImage = findViewById(R.id.imageServer);
		gpsImage.setVisibility(View.INVISIBLE);
		serverImage.setVisibility(View.INVISIBLE);

		// Initialize on create

		myDatabase = new GuardTraxDB(this);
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

		// Setup phone state listener
		try {
			pslistener = new signalPhoneStateListener();
			pslistener1 = new connPhoneStateListener();

			TelephonManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (TelephonManager != null) {
				TelephonManager.listen(pslistener,
						PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
				TelephonManager.listen(pslistener1,
						PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
			}

		} catch (Exception e) {}

		// WakeLock will be used to keep the app waking up if GT is in sleep mode
		try {
			pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (pm != null) {
				// A partial wake lock keeps the CPU running while the screen is off. It is only
				// acquired further down, when off-shift pings are enabled.
				wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"GuardTrax:HomeWakelockTag");
			}
		} catch (Exception e) {
			wl = null;
		}

		// Setup NFC tag detection
		try {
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
					// SINGLE_TOP and CLEAR_TOP bring tag intents back to this instance instead of
					// stacking new screens.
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
			// Without saved state, the officer and shift state come from shared preferences only
			// when showWait is set. Otherwise the screen starts off shift with the default
			// officer.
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

		// With 1000 ms per pass, 10 repeats and REVERSE mode, the alpha swings between 1 and 0 for
		// 11 passes (about 11 s) before the end callback fires.
		animation.setDuration(1000);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(10);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Clearing the flag before the press means each completed run clicks send only
				// once. An end without a recorded start does nothing.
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

		// A 50 ms fade out plus one reversed repeat gives a 100 ms blink, and the button ends
		// fully visible.
		buttonClick.setDuration(50);
		buttonClick.setInterpolator(new LinearInterpolator());
		buttonClick.setRepeatCount(1);
		buttonClick.setRepeatMode(Animation.REVERSE);

		textWarning = findViewById(R.id.txtWarning);
		textWarning.setWidth(500);
		textWarning.setGravity(Gravity.CENTER);
		textWarning.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tour details are shown only for an active tour whose name is longer than one
				// character.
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
				// Audio and video capture are refused until a shift has started.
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
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {

				// After a new registration the app relaunches itself. The launch intent is
				// scheduled 500 ms ahead as a one-shot alarm, then this activity finishes. This
				// check comes before the double-tap guard, so it always runs.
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

				// Presses less than 2000 ms apart are ignored. elapsedRealtime is not affected by
				// wall-clock changes.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// These flags are reset on every accepted press, including when the device turns
				// out to be unregistered.
				GTConstants.isOnSleep = false;
				GTConstants.sendData = true;
				GTConstants.noMotionTimer = Utility.getSystemTime(false);

				if (!Utility.deviceRegistered()) {
					// Expects LICENSE_ID to be at least one character. A first character other
					// than "0" offers automatic registration.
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
						btn_send.setEnabled(false);
						endshiftCode(false);
					}
					return;
				}
				// If app license is suspended, show the support contact
				if (GTConstants.isAppSuspended) {
					String message = GTConstants.suspendMessage + CRLF + GTConstants.gtSupportEmail + CRLF + GTConstants.gtSupportPhone;
					showAlert("Warning",message, true, "");
					return;
				}
				// Finish tag assignment
				if (GTConstants.isAssigntags) {

					GTConstants.isAssigntags = false;
					setwarningText("");
					if (!GTConstants.allowAssistedGps) {
						GTConstants.allowAssistedGps = false;
					}

					// When tag assignment finishes, location updates pause unless off-shift
					// tracking is on.
					if (!GTConstants.offShiftTracking) {
						MainService.pauseLocationListener();
						GTConstants.offShiftTracking = false;
					}

					// move tag file to send folder
					File dardestinationFile = new File(GTConstants.dardestinationFolder, GTConstants.tagNameNumberFileName);
					// The file is named from LICENSE_ID after its first 7 characters, so the ID
					// must have at least 7. For example "ABCDEFG123" yields "123_<utc date>_<utc
					// time>.csv".
					File destinationFile = new File(GTConstants.sendfileFolder, GTConstants.LICENSE_ID.substring(7)
							+ "_" + Utility.getUTCDate() + "_" + Utility.getUTCTime() + ".csv");
					dardestinationFile.renameTo(destinationFile);
					tagGroupName = "";
					Utility.setUploadAvailable();

					return;
				} else {

					incidentcodeSent = true;
					btn_send.startAnimation(buttonClick);
					// While off shift, start shift is the only code accepted.
					if (Utility.getcurrentState().equals(GTConstants.offShift) &&
							!selectedCode.equals(GTConstants.startShift)) {
						show_alert_title = "Error";
						show_alert_message = "You must start your shift!";
						showAlert(show_alert_title, show_alert_message,
								true, "");
						spinner.setSelection(0);
					} else {
						if (selectedCode.equals(GTConstants.startShift)) {
							if (Utility.getcurrentState().equals(GTConstants.onShift)) {
								show_alert_title = "Warning";
								show_alert_message = "You must end shift!";
								spinner.setSelection(2);
								showAlert(show_alert_title,
										show_alert_message, true, "");
							} else if (GTConstants.isOnlineTimeandAttendance) {
								// "Officer" or an empty name means no officer has been chosen yet,
								// so the user list is shown before the shift starts.
								if (GTConstants.report_name.equals("Officer") ||
										GTConstants.report_name.length() < 1) {
									show_users_dialog(false, true);
								} else {
									showOnlineTaa(true);
								}
							} else {
								// The sync prompt does not block the shift start below.
								if (Utility.getpostorderAvailable()) {
									showAlert("Sync Update", "Update of sync file required", true,
											"restartsyncTimer");
								}
								// A temporary officer name is used for one shift start, then
								// cleared.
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
								show_alert_title = "Error";
								show_alert_message = "You must end your Lunch / Break!";
								showAlert(show_alert_title,
										show_alert_message, true, "");
								spinner.setSelection(2);
							} else if (GTConstants.isTimeandAttendance) {
								show_taa_scan(false, true);
							} else if (GTConstants.isOnlineTimeandAttendance) {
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
									// A time and attendance line looks like "<spinner text>;<local
									// time>;<local date>\r\n" and is appended to the tar file.
									if (GTConstants.isTimeandAttendance) {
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
										Utility.setcurrentState(GTConstants.onShift);
										// Lunch length is measured from the start saved when lunch
										// began.
										lunchTime = Utility.getTimeDiff(Utility.getlunchStart(), Utility
												.getLocalDateTime());
										setuserBanner();
									}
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
								// A pending sub-event is appended to the previous description and
								// then used up. Otherwise the description is the spinner text.
								if (subEvent != null) {
									incidentDescription += " " + subEvent;
									subEvent = null;
								} else {
									incidentDescription = spinner.getSelectedItem().toString();
								}
								// A description containing four spaces in a row is not logged or
								// sent.
								if (!incidentDescription.contains("    ")) {
									String recline = "Event; " + incidentDescription + ";" +
											Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n";
									Utility.write_to_file(GTConstants.dardestinationFolder
											+ GTConstants.darfileName, recline, true);
									// The srp file gets a copy only when its name is longer than
									// one character.
									if(GTConstants.srpfileName.length() >1) {
										Utility.write_to_file(GTConstants.dardestinationFolder
												+ GTConstants.srpfileName, recline, true);
									}
									send_event(selectedCode, false);
								}
								// Trailing spaces in the description select the follow-up action.
								// No trailing space on a traffic incident offers a parking
								// violation.
								if (incidentDescription.charAt(incidentDescription
										.length() - 1) != ' ' && trafficIncident) {
									showYesNoAlert("Report",
											"Create a Parking Violation?", incidentreportScreen);
								}
								// Longer suffixes are tested first so a four-space ending is not
								// read as three or two. For example "Alarm    " (four spaces)
								// opens a note, "Alarm   " the incident report, and "Alarm  " asks
								// about a note.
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
							// code so the next press ends it. Any other code returns to position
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

		// Runs only while no service intent exists, so setup happens once per process.
		if (GTConstants.service_intent == null) {
			// checks if files are missing and re-install
			if (!preferenceDB.checkDataBase()) {
				// Open and close only give the helper a chance to create the missing file. No
				// handle is kept.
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
			loadPreferenceDataBase();
			framelayout = findViewById(R.id.spinner_frame);
			if (GTConstants.isActivitiesBackground)
				framelayout.setBackgroundResource(R.drawable.incident_codes_activities);
			// Horizontal Spinner
			spinner = findViewById(R.id.spinner_list);
			initializeSpinnerControl();
			// The spinner is disabled straight after initialization.
			spinner.setEnabled(false);

			if (Utility.deviceRegistered()) {
				// If GPS is turned off display message to turn on GPS - use once
				if (gpsReminder) {
					checkLocationServices();
				}
				loadNumLogRecords();
				// After a boot triggered by a text message, send is pressed 5000 ms later. The
				// flag is reset before the press so this happens only once.
				if (Utility.getsharedPreference(this,"bootString").equals("txtBoot")) {
					// if booted from a text message, press send after a delay
					int timeout = 5000;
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
			showAlert("Settings", "To scan RFID tags you must turn on NFC", false, "NFC");
		}

		// Acquire wakelock
		if (GTConstants.sendPing) {
			if (wl != null) {
				wl.acquire();
			}
		}

		try {
			btn_scan_screen.setVisibility(View.INVISIBLE);
			btn_report_screen.setVisibility(View.INVISIBLE);
			btn_dial_screen.setVisibility(View.INVISIBLE);
			btn_mic.setVisibility(View.INVISIBLE);
			btn_camera.setVisibility(View.INVISIBLE);
			btn_time_attendance.setVisibility(View.INVISIBLE);

			// buttonMask bits: 1 scan, 2 report, 4 dial, 8 mic, 16 camera, 32 time and attendance.
			// For example a mask of 19 (16+2+1) shows scan, report and camera.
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
				// Otherwise a 0xFF888888 MULTIPLY filter greys it out and setColorFilter(null)
				// removes that again.
				if (GTConstants.isOnlineTimeandAttendance) {
					btn_time_attendance.setEnabled(true);
					btn_time_attendance.getBackground().setColorFilter(null);
				} else {
					btn_time_attendance.setEnabled(false);
					btn_time_attendance.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
				}
			}

		} catch (Exception e) {}
		// The welcome alert and the stored license details appear only on a fresh start, not on
		// recreation and not when showWait is set.
		if (GTConstants.COMPANY_NAME.length() > 1 && savedInstanceState == null) {
			if (!showWait) {
				showAlert("Welcome",
						"License assigned to: " + GTConstants.COMPANY_NAME + CRLF
								+ "Group: " + GTConstants.GROUP_NAME + CRLF
								+ "Device name: " + GTConstants.GUARDTRAX_NAME, true, "");
				Utility.storesharedPreference(this,"Version", GTConstants.version);
				Utility.storesharedPreference(this,"ComapnyName", GTConstants.COMPANY_NAME);
				Utility.storesharedPreference(this,"GroupName", GTConstants.GROUP_NAME);
				Utility.storesharedPreference(this,"GuardTraxName", GTConstants.GUARDTRAX_NAME);
			}
		}
		setwarningText("");
	}

	/**
	 * Only DATA_CONNECTED counts as connected. Connecting and suspended count as disconnected, and
	 * any other state leaves the last value.
	 */
	class connPhoneStateListener extends PhoneStateListener {
		@Override
		public void onDataConnectionStateChanged(int state) {
			super.onDataConnectionStateChanged(state);
			switch (state) {
				case TelephonyManager.DATA_DISCONNECTED:
					Utility.setCellConnected(false);
					break;
				case TelephonyManager.DATA_CONNECTED:
					Utility.setCellConnected(true);
					break;
				case TelephonyManager.DATA_CONNECTING:
					Utility.setCellConnected(false);
					break;
				case TelephonyManager.DATA_SUSPENDED:
					Utility.setCellConnected(false);
					break;
				default:
					break;

			}
		}
	}

	/**
	 * On LTE, and when no reading arrives, strength is reported as 99, the same not-known value
	 * getGsmSignalStrength uses.
	 */
	class signalPhoneStateListener extends PhoneStateListener {

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);

			TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			boolean isLte = (mTelephonyManager.getNetworkType() ==
					TelephonyManager.NETWORK_TYPE_LTE);

			if (isLte) {
				Utility.setCellSignalStrength(99);
			} else {
				if (signalStrength != null) {
					HomeScreen.this.SignalStrength = signalStrength.getGsmSignalStrength();
				} else {
					HomeScreen.this.SignalStrength = 99;
				}
				Utility.setCellSignalStrength(HomeScreen.this.SignalStrength);
			}
		}
	}
}
