package com.bralevan.ui.screens;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.bralevan.R;
import com.bralevan.db.GTParams;
import com.bralevan.db.GuardTraxDB;
import com.bralevan.db.accountsDB;
import com.bralevan.db.autoMakeModelDB;
import com.bralevan.db.incidentCodeDataBase;
import com.bralevan.db.incidentReportDataBase;
import com.bralevan.db.officerDataBase;
import com.bralevan.db.trafficDataBase;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;
import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Home screen for GuardTrax.
 */
public class HomeScreen extends Activity {

	GuardTraxDB myDatabase;
	/**
	 * 0 means no scan has been accepted yet, so the first scan always passes the 5-second check.
	 */
	private long mLastScanTime = 0;
	static String selectedCode;
	/**
	 * Static and volatile: shared by all instances and read by processTagScan after the scan is
	 * handled.
	 */
	static volatile String stringExtra = "";
	static String incidentDescription = "";
	static int lunchoutLocation = -1, breakoutLocation = -1, touritemNumber = -1;
	static long alertSystemTime = -1;
	/**
	 * Both times are kept as four colon-separated two-digit fields.
	 */
	static String lunchTime = "00:00:00:00" , breakTime = "00:00:00:00";
	public Context ctx;
	GTParams gtDB;
	officerDataBase officerDB;
	accountsDB aDB;
	autoMakeModelDB ammDB;
	trafficDataBase trafficDB;
	static String CRLF = "\r\n";
	String tagNameSelected = "";
	public boolean freeTourSelected = false;
	public int numFreeTagsScanned = 0;
	boolean onLineClockIn = false;
	boolean onLineClockOut = false;
	static boolean newRegistration = false;
	static boolean trafficIncident = false;
	static volatile String lasttagScanned = "";
	static volatile boolean allowPhotoDescription = false;
	Button btn_send;
	static String tourTime = "";
	static Long tourEnd = 0L;
	/**
	 * Format is "<description>:000000"; an incident-code tag overwrites it.
	 */
	static String selectedNameCode = "custom:000000";
	Spinner spinner;
	
	private void processTagScan() {
		if (getlasttagScanned() != null && getlasttagScanned() != "0") {
			// This warning does not stop processing; the scan is still handled off shift.
			if (Utility.getcurrentState().equals(GTConstants.offShift))
				showAlert("Warning", "You must Start Shift", true, "");
			alertSystemTime = Utility.getSystemTime(true);
			if (GTConstants.isAssigntags) {
				SelectTagName("Select Tag Name", Utility.getUnassignedTagInfo(HomeScreen.this)); return; }
			else {
				// GTAT tags only trigger an inventory lookup. lasttagScanned is cleared and the
				// method returns before the check-point, link and stringExtra handling.
				if (getlasttagScanned().contains("GTAT")) {
					Utility.phpGetInventoryItemStatus(HomeScreen.this, getlasttagScanned());
					GTConstants.phpInventoryTag = getlasttagScanned();
					setlasttagScanned("");
					return;
				} else {
					GTConstants.lastTagScanTime = Utility.numSeconds();
					boolean logTourScan = false;
					if (GTConstants.isTour) {
						// A tourName of exactly one character skips updateTour; a 16-character tag
						// then opens the tour selection dialog instead.
						if (GTConstants.tourName.length() != 1) logTourScan = updateTour(getlasttagScanned());
						else if (getlasttagScanned().length() == 16) show_tours_dialog(true); }
					Cursor c = Utility.getUniqueFromGTParamsDataBase(HomeScreen.this, "tag_chk_pnt", getlasttagScanned(), false);
					if (c!=null && c.moveToFirst()) {
						try {
							// Column 2 holds '&'-separated fields and [1] is logged as the check
							// point. With fewer than two fields, the on-shift path throws and the
							// catch also skips event 38.
							String[] scanPoints = c.getString(2).split("&");
							if (Utility.getcurrentState().equals(GTConstants.onShift)) {
								Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName , "Activity" + ";" + "Enter Check Point" + ";" + scanPoints[1] + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + CRLF, true);
								if (GTConstants.srpfileName.length() > 1) Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Activity" + ";" + "Enter Check Point" + ";" + scanPoints[1] + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + CRLF, true);	}
							send_event("38", false);	} 
						catch (Exception e) {} }
					if (getlasttagScanned().length() == 16) {
						if(GTConstants.isAssigntags) { showTagAssignDialog(false); GTConstants.exitingScanScreen = false; return;
						} else {
							String scannedLink = Utility.get_from_GTParamsDataBase(HomeScreen.this, getlasttagScanned());
							if (scannedLink.contains("@*")) {
								try {
									// Expects "prefix:id:username". Too few parts throw, are
									// swallowed, and the link falls through to the checks below.
									// On success, the return skips all later handling.
									String[] officer = scannedLink.split(":");
									GTConstants.officerID = officer[1];
									GTConstants.officerUsername = officer[2];	
									GTConstants.report_name = GTConstants.officerUsername;
									startShiftCode(); return;} 
									catch (Exception e) {}}
							if (scannedLink.contains("@$")) {allowPhotoDescription = true; camera_click();}
							// The message is the text after the first '$'. With no '$', indexOf
							// gives -1, so the whole link is shown.
							if (scannedLink.contains("@#")) showAlert("Message", scannedLink.substring(scannedLink.indexOf('$') + 1), true, "");	
							if (scannedLink.contains("@&")) {
								String [] s = scannedLink.split(":");
								// The link must split into exactly two ':' parts. Any other count
								// returns at once, skipping logging and stringExtra handling.
								if (s.length == 2) {
									String accountLicense = Utility.getAccountLicense(HomeScreen.this, s[1]);	
									if (CheckForActiveAccount(scannedLink.substring(2))) setupAccounts("0", s[1], accountLicense, getlasttagScanned(), false);	
								} else return;	}
							if (scannedLink.contains("@!")) {
								// The two-character prefix is dropped and ".srp" appended.
								// Scanning the tag of the currently open SRP file calls
								// setupAccounts with "Cancel".
								scannedLink = scannedLink.substring(2) + ".srp";
								if (scannedLink.equals(GTConstants.srpfileName)) setupAccounts("0", "Cancel", "NA", getlasttagScanned(), false);
								else if (Utility.getcurrentState().equals(GTConstants.onShift)) {
									String timeString = Utility.getLocalTime();
									String dateString = Utility.getLocalDate();
									String event = "Tag Scan" + ";" + getlasttagScanned() + ";" + timeString + ";" + dateString;
									Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName , event + CRLF, true);
									Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, event + CRLF, true);
									Utility.addEventToeDB(HomeScreen.this, "Tag Scan", getlasttagScanned(), dateString, timeString);}	}
							// 42 is the char code of '*'. The description is everything after the
							// first '*', and ":000000" gives it the same shape as the default
							// "custom:000000".
							if (scannedLink.contains("%*")) {trafficIncident = false; incidentDescription = scannedLink.substring(scannedLink.indexOf(42) + 1); selectedNameCode = incidentDescription + ":000000"; incidentreportScreen.run();}
							if (scannedLink.contains("%!")) launchNotes();
							if (scannedLink.contains("%#")) {
								String dataUri = scannedLink.substring(2);
								// scannedLink keeps the stripped value, so the ".jpg" and "~"
								// checks below test it without the prefix.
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
											startActivity(Intent.createChooser(intent,"Choose an Application:"));} 
		                                    catch(Exception e) {Toast.makeText(HomeScreen.this, "Error " + e, Toast.LENGTH_LONG).show();}
									}} 
								else {showAlert("Warning", "File not found.  Consult your system administrator.", true, "");	}	}	
							if (Utility.getcurrentState().equals(GTConstants.onShift)) {
								String timeString = Utility.getLocalTime(); String dateString = Utility.getLocalDate();	String event = "Tag Scan" + ";" + getlasttagScanned() + ";" + timeString + ";" + dateString;
								// When the scan already updated a tour, it reaches the DAR and SRP
								// files only if isIncludeTourTagsInActivity is set. The event
								// database entry below is added either way.
								if (GTConstants.isIncludeTourTagsInActivity || !logTourScan) {
									Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName , event + CRLF, true);
									if (GTConstants.srpfileName.length() > 1) Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, event + CRLF, true);}
								Utility.addEventToeDB(HomeScreen.this, "Tag Scan", getlasttagScanned(), dateString, timeString);	} 
							if (scannedLink.contains(".jpg")) {
								String[] parseArray = new String[2];
								// Without ':' the whole link is the file name. With ':' the part
								// after the first colon is used, e.g. "a:pic.jpg" gives "pic.jpg".
								if (scannedLink.contains(":")) parseArray = scannedLink.split(":");
								else parseArray[1] = scannedLink;
								showImage(Uri.parse(GTConstants.documentfileFolder + parseArray[1]));	}
							if (scannedLink.contains("~")) {
								String[] parseArray = new String[2];
								// Options come from the part before the first ':', separated by
								// '~'. For example, "A~B~C:x" offers A, B and C.
								if (scannedLink.contains(":")) parseArray = scannedLink.split(":");
								else parseArray[0] = scannedLink;
								radioAlert("Select Event", parseArray[0].split("~"), "Selection");	}	} }	}	}
			// This is reached only if no branch above returned. stringExtra is cleared so each
			// GTXDB command runs once.
			if (stringExtra.contains("GTXDB")) {
				if (stringExtra.contains("Clear")) btn_send.performClick();
				if (stringExtra.contains("Note")) launchNotes();
				if (stringExtra.contains("Report")) show_incident_select_dialog();
				stringExtra = "";	}	} 
		else Toast.makeText(HomeScreen.this, "Tag Scan Error", Toast.LENGTH_LONG).show();	}

    /**
     * Appends one "name,tag" line per assignment to the tag name file.
     */
    private void AssignTagNameNumber() { Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.tagNameNumberFileName , tagNameSelected + "," + getlasttagScanned() + CRLF, true);
    Toast.makeText(HomeScreen.this, tagNameSelected + " has been assigned to Tag: " + getlasttagScanned(), Toast.LENGTH_LONG).show();  }
    
    private void resolveIntent(Intent intent) {
		String action = intent.getAction();
		if (action == null) return; 
		// Preset to "0" so processTagScan shows "Tag Scan Error" when no tag data is read.
		lasttagScanned = "0";
		// Any NFC intent within 5000 ms of the previous accepted one is rejected. A read error
		// below resets mLastScanTime to 0, so an immediate retry is accepted.
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) { if (SystemClock.elapsedRealtime() - mLastScanTime < 5000) {Toast.makeText(HomeScreen.this, "Try again", Toast.LENGTH_LONG).show(); return; }	}
		// This runs for every non-null action, not only NFC ones, so any such intent starts a new
		// 5-second window.
		mLastScanTime = SystemClock.elapsedRealtime();
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
			try {Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG); lasttagScanned = Utility.dumpTagData(tag);} 
			catch (Exception e) { Toast.makeText(HomeScreen.this, "Tag read error: " + e, Toast.LENGTH_LONG).show(); mLastScanTime = 0; return; }	} 
		else if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			Tag myTag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			Ndef ndefTech = Ndef.get(myTag);
			NdefMessage ndefMesg = ndefTech.getCachedNdefMessage();
			NdefRecord[] ndefRecords = ndefMesg.getRecords();
			// Each record overwrites lasttagScanned, so the last readable record wins.
			for (NdefRecord record : ndefRecords) {
				try {lasttagScanned = readText(record, myTag); } 
				catch (Exception e) {Toast.makeText(HomeScreen.this, "Tag read error: " + e, Toast.LENGTH_LONG).show(); mLastScanTime = 0; return;}	}}
		if (Utility.getcurrentState().equals(GTConstants.onShift)) {
			if (lasttagScanned.length() == 16) {
				Utility.beep_buzz(HomeScreen.this, true, true, 1); send_event(lasttagScanned, false);
				ToastMessage.displayToastFromResource(HomeScreen.this, 3, 17, (ViewGroup) findViewById(R.id.toast_layout_root)); }	} 
		processTagScan();	}
	/**
	 * Reads the text of an NDEF text record; falls back to the raw tag id if decoding fails.
	 */
	private String readText(NdefRecord record, Parcelable parcelable) throws UnsupportedEncodingException {
		String enc = "UTF-8";
		byte[] payload = record.getPayload();
		//the top bit of the status byte selects UTF-8 or UTF-16
		if((payload[0] & 0200) != 0) {
			enc = "UTF-16";}
		//the low six bits hold the length of the language code
		int languageSize = payload[0] & 0077;
		// If the slice or the decode throws, the raw tag id is returned instead of failing the
		// scan.
		try {return new String(payload, languageSize + 1, payload.length - languageSize - 1, enc);} 
		catch (Exception e) {
			String retStr = Utility.dumpTagData(parcelable);
			// A 14-character id gets the "GT" prefix so it reaches 16 characters, the length the
			// scan handlers check for, e.g. 14 + 2 = 16.
			if (retStr.length() == 14) retStr = "GT" + retStr;
			return retStr;}	}
	
	private boolean getTnfType(NdefRecord record) { if (record.getTnf() == NdefRecord.TNF_EMPTY) return true; return false; }    
    
    
    //end NFC Module
	

	private void restartApplication() {
		Utility.resetPhpMessageString();
		GTConstants.mapItList.clear();
    	// Only scan state, sync files and sync markers are reset here; preferences and databases
    	// are kept.
    	refeshApplication(false, true, false, false);
    	Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
    	mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	// FLAG_ONE_SHOT lets the pending intent fire only once.
    	PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, mStartActivity, PendingIntent.FLAG_ONE_SHOT);
    	AlarmManager mgr = (AlarmManager)getSystemService(HomeScreen.ALARM_SERVICE);
    	// The relaunch is scheduled 500 ms ahead and the activity then finishes, so the app
    	// restarts in a fresh task with the cleared-task flags.
    	mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
    	finish();
	}
	
	private void refeshApplication(boolean res, boolean btn, boolean deletePreferences, boolean deleteDBs) {
		// Clears every key in "GTPrefs", including those written by saveParameters.
		if (deletePreferences) {SharedPreferences settings = ctx.getSharedPreferences("GTPrefs", 0); settings.edit().clear().commit();
		GTConstants.mapItList.clear();}
		if (btn) {
			setlasttagScanned("");
			Utility.deleteAllFiles(this, "/GT/sync");
			// The stored marker for each sync file is reset to "0".
			Utility.storesharedPreference(ctx, "incident_codes_sync.txt", "0");
			Utility.storesharedPreference(ctx, "officer_sync.txt", "0");
			Utility.storesharedPreference(ctx, "officers_sync.txt", "0");
			Utility.storesharedPreference(ctx, "parameters_sync.txt", "0");
			Utility.storesharedPreference(ctx, "tours_sync.txt", "0");
			Utility.storesharedPreference(ctx, "incident_report_sync.txt", "0");
			Utility.storesharedPreference(ctx, "accounts_sync.txt", "0");
			Utility.storesharedPreference(ctx, "auto_make_model_sync.txt", "0"); }
		// Each database is deleted in its own try block, so one failure shows a toast without
		// stopping the rest.
		if (deleteDBs) {
			try {incidentCodeDataBase icDB = new incidentCodeDataBase(HomeScreen.this); if (icDB.checkDataBase()) {icDB.open(); icDB.deleteDB(); icDB.close();}}
			catch (Exception e) {Toast.makeText(HomeScreen.this, "icdatabase ERROR: " + e, Toast.LENGTH_LONG).show();}
			try {incidentReportDataBase dbHelper4 = new incidentReportDataBase(HomeScreen.this); if (dbHelper4.checkDataBase()) {dbHelper4.open(); dbHelper4.deleteDB(); dbHelper4.close();}}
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
		// Requires spinner to be initialised; it is hidden and the user is asked to press Send.
		if (res) {newRegistration = true; spinner.setVisibility(View.INVISIBLE); setwarningText("Press Send to reboot");}
	}

	
	/**
	 * Saves the current state to shared preferences.
	 */
	private void saveParameters() {
		// Every value is stored as a string. Numbers and booleans go through String.valueOf, so
		// readers must parse them back.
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
		// The key is spelled "ComapnyName"; a reader must use that exact string.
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
}
