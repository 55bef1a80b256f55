/*
 * Runs one reporting screen in one of three modes chosen from the launching intent's extras: a
 * step-by-step incident report, a parking violation report, or a short activity note. The two
 * stepped modes walk field_number through two parallel lists. incidentFieldsArray holds prompts
 * with type markers and replyFieldsArray holds the answers. Back and Next call updateField to
 * store the visible answer before moving, then setDisplayField to show the next widget. Questions
 * come from a report database record, a resource array, a traffic file or a saved .ird file that
 * saveIncidentReport writes and getreportfromFile reads back in the same line order. When a report
 * is finished, saveReport or saveForAppend writes it; the note and traffic paths also send a
 * message from sendCodeToDatabase on a worker thread, and photos come back through
 * onActivityResult.
 */
package com.bralevan.ui.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bralevan.R;
import com.bralevan.db.PreferenceDB;
import com.bralevan.db.autoMakeModelDB;
import com.bralevan.db.incidentReportDataBase;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Flag fields decide the mode. bincidentReport or trafficModule select the stepped incident_report
 * layout, and a banner of "Activity Report" selects the reportscreen layout. fromFile,
 * createActivity and bcustomReport change how a finished report is stored.
 */
public class ReportScreen extends Activity {
	
	/**
	 * Time of the last data-field touch that was handled, from SystemClock.elapsedRealtime;
	 * starting at 0 lets the first touch pass the one-second gap check.
	 */
	private long mLastClickTime = 0;

	EditText activity_text;
	RadioGroup radioYesNo;
	RadioButton radioYes, radioNo;
	Button btn_sendReport, btn_cancel, btn_back, btn_nextdone;
	TextView user_Name, current_time, current_date, incidentType, promptText;
	Spinner stateSpinner;
	EditText dataField;

	/**
	 * Title shown in the banner; the exact value "Activity Report" switches onCreate and onResume
	 * to the note layout.
	 */
	String bannerstring = "";
	String messageUDP = "";
	/**
	 * Text of the latest spinner choice, set by the spinner listener and copied into
	 * replyFieldsArray by updateField; the entry "Select item" is refused there as no answer.
	 */
	String stringState = "--";
	/**
	 * Report type handed to Utility.getReportMessage; onCreate sets it to "1" for the note layout,
	 * otherwise it keeps "-1".
	 */
	String report_type = "-1";
	String incidentDescription = "";
	String incidentCode = "";
	String incidentName = "";
	String appVersion = GTConstants.version;
	/**
	 * Report ID written into saved and sent reports, taken from the last element of a custom
	 * definition, the traffic list or a saved file; the value "*DMV*" sends showSendSave down its
	 * separate message path.
	 */
	String ID = "00000000";
	String photoTitle = "NA";
	String photoDescription = "NA";
	String licenseNumber = "";
	String state = "";
	/**
	 * Set from the make spinner while makeLoaded is true, and read when a later model spinner
	 * queries autoMakeModelDB by make.
	 */
	String carMake = "";   // used by ADB
	
	/**
	 * True once the report has been stored or handed off; onBackPressed then exits without its
	 * warning dialog, and the send wait loops stop early.
	 */
	boolean dataSaved = false;
	/**
	 * Marks a spinner filled from the StateList resource, so updateField copies its choice into
	 * state and clears the flag; makeLoaded below marks a car-make list so each selection also
	 * updates carMake, and Back and Next clear it.
	 */
	boolean statesLoaded = false;
	boolean makeLoaded = false;

	/**
	 * Index of the current question in incidentFieldsArray and replyFieldsArray; the same question
	 * sits at parseQA[field_number + 1] because parseQA[0] holds the title.
	 */
	int field_number = 0;
	
	Dialog pdialog;
	
	String CRLF = "\r\n";
	String sTime = Utility.getLocalTime();
	String sDate = Utility.getLocalDate();
	
	boolean bincidentReport = false;
	boolean bcustomReport = false;  //received custom report
	/**
	 * Cleared by the Save choice so the next onBackPressed exits at once and does not store
	 * anything again.
	 */
	boolean sendReport = true;
	boolean fromFile = false;

	boolean trafficModule = false;
	/**
	 * Set when the definition was found under the "%" name prefix; such reports are written as one
	 * log line by saveReport and skip the Send or Save question.
	 */
	boolean createActivity = false;
	
	/**
	 * Parallel lists with one entry per question: prompts keep their marker text such as "*Y/N" or
	 * "*D/D", and replies hold the answers. Every add to one list is matched by an add to the
	 * other, and saveIncidentReport and getreportfromFile rely on equal sizes.
	 */
	ArrayList<String> incidentFieldsArray = new ArrayList<String>();
	ArrayList<String> replyFieldsArray = new ArrayList<String>();

	/**
	 * Each entry is "fileName;rotation;title;description", built in show_photoText_dialog and
	 * written after the answers in saved and sent reports.
	 */
	ArrayList<String> selectedphotoArray = new ArrayList<String>();
	ArrayList<String> mediaList = new ArrayList<String>();
	final static private int ACTIVITY_SELECT_IMAGE = 120;
	final static private int CAMERA_PIC_REQUEST = 1337;
	Intent galleryIntent = null;
	Intent cameraIntent = null;
	/**
	 * Full path chosen by snapPhoto for the camera to write into; onActivityResult reads it back
	 * when the camera returns.
	 */
	String snapfileName = "";
	String signaturefileName = "";
	
	/**
	 * Null unless the report was loaded from a saved file; then createsavedreportfileName reuses
	 * its name so a later save overwrites that file, and deleteFileDialog can remove it after
	 * sending.
	 */
	File fromfilefileName;
	int selectedCodePosition = -1;
	
	/**
	 * Raw definition: index 0 is the title, then each question in full, including any drop-down
	 * option list; for database records the last entry is the ID.
	 */
	String[] parseQA = new String[1];
	String fileVersion = "1.2.0";  // version of the saved incident report file format
	PreferenceDB preferenceDB;
	String customLocation = "";
	int hour = -1, minute = -1;
	int id = 0;
	
	//Animation
	final Animation buttonClick = new AlphaAnimation(1.0f, 0.0f);

	/**
	 * Reads the extras to choose the mode, then builds the screen. Incident and traffic modes load
	 * the question list (unless a saved file already filled it), show the first field and wire
	 * Back and Next. The note mode fills name, time and date and wires Send and Cancel. Incident
	 * mode ends by offering the recipient and location pickers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		preferenceDB = new PreferenceDB(this);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
			// backwards compatibility to api 17
			id = View.generateViewId();
		
		// Placeholder title; replaced when a definition or saved file supplies one, and used as
		// the saved title if nothing does.
		parseQA[0] = "Incident Report";  //default title
        // The soft keyboard stays hidden at start until the user taps a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		//Animation
		buttonClick.setDuration(50);
		// Together these settings make buttonClick fade to transparent over 50 ms and back once, a
		// short blink played when a note-screen button is pressed.
		buttonClick.setInterpolator(new LinearInterpolator());
		buttonClick.setRepeatCount(1);
		buttonClick.setRepeatMode(Animation.REVERSE);
		
		//Get extras pertaining to receved values
		Bundle extras = getIntent().getExtras(); 
		// The "name" extra is split at ":" into incidentName and incidentCode, so "Theft:AB1XYZ"
		// gives "Theft" and "AB1XYZ"; a missing extra falls back to "custom:000000". The third
		// character of incidentCode later decides whether reports are appended.
		if (extras != null) {
			selectedCodePosition = extras.getInt("itemNum", -1);
			incidentName = extras.getString("name", "custom:000000");
			String[] splitinfo = incidentName.split(":");
			incidentName = splitinfo[0];
			incidentCode = splitinfo[1];
			// Traffic mode never counts as an incident report, even though both use the incident
			// layout.
			if(extras.getString("traffic").equalsIgnoreCase("yes")){
				trafficModule = true;   //then traffic module
				bincidentReport = false;
				bannerstring = extras.getString("type");
				incidentDescription = extras.getString("incident");
			}else{
				if (extras.getString("fromFile").equalsIgnoreCase("yes")){
					fromFile = true;
					bincidentReport = true;
					incidentDescription = extras.getString("incident");
					bannerstring = extras.getString("type");
					// getreportfromFile fills the field, reply and photo lists and may replace
					// parseQA; when it brought a title (parseQA longer than one entry), that title
					// replaces the banner.
					getreportfromFile(extras.getString("fileName"));  //Get report from file.
					if (parseQA.length > 1){
						// Get the received report title name.
						bannerstring = parseQA[0];
					}
				}else{
					bannerstring = extras.getString("type");
					// Only a type of "Incident Report", in any letter case, enables the stepped
					// layout; "Activity Report" goes to the note layout below.
					bincidentReport = bannerstring.equalsIgnoreCase("Incident Report");
					incidentDescription = extras.getString("incident");
				}
			}
		}

		if (bincidentReport || trafficModule){
			setContentView(R.layout.incident_report);
			TextView bannerText = (TextView)findViewById(R.id.bannerText);
			bannerText.setTextColor(Color.WHITE);
			bannerText.setText(bannerstring);
			bannerText.setGravity(Gravity.CENTER);
			incidentType = (TextView)findViewById(R.id.incidentTypeText);
			incidentType.setText(incidentDescription);
			incidentType.setTextColor(Color.WHITE);
			radioYesNo = (RadioGroup)findViewById(R.id.radioYesNo);
			radioYes = (RadioButton)findViewById(R.id.radioYes);
			radioNo = (RadioButton)findViewById(R.id.radioNo);
			dataField = (EditText)findViewById(R.id.dataField);
			dataField.setTextColor(Color.WHITE);
			btn_back = (Button)findViewById(R.id.btn_back);
			btn_nextdone = (Button)findViewById(R.id.btn_next_done); 
			stateSpinner = (Spinner)findViewById(R.id.spinner_state);
			// Spinner, Back button and Yes/No group start hidden; setDisplayField shows whichever
			// the current field needs, and Back appears after the first Next.
			stateSpinner.setVisibility(View.INVISIBLE);
			btn_back.setVisibility(View.INVISIBLE);
			radioYesNo.setVisibility(View.INVISIBLE);
			dataField.bringToFront();
			//Initialize placeholder text for data field;
			dataField.setHint("N/A");
			// A report loaded from a file already has its fields and replies, so the definition
			// lookup is skipped; new reports start with no signature recorded.
			if(!fromFile){
				GTConstants.isSignature = false;
				incidentReportDataBase reportDB = new incidentReportDataBase(this);
				if (bincidentReport)
				{
					reportDB.open();
					// Looks up the definition by column 2, trying in order the plain name, "*" +
					// name, "%" + name (which also sets createActivity), "$" + the incident
					// description, and finally "default"; the first lookup that returns rows is
					// used.
					Cursor cursor = reportDB.getRecordByValue(2, incidentName);
					if(cursor.getCount() <= 0)
						cursor = reportDB.getRecordByValue(2, "*" + incidentName);
					if(cursor.getCount() <= 0)
					{
						cursor = reportDB.getRecordByValue(2, "%" + incidentName);
						if(cursor.getCount() > 0){
							createActivity = true;
							}
					}
					if(cursor.getCount() <= 0)
						cursor = reportDB.getRecordByValue(2, "$" + incidentDescription);

					// A "default" record supplies questions but leaves the banner text from the
					// extras.
					boolean useDefault = false;
					if(cursor.getCount() <= 0)
					{
						cursor = reportDB.getRecordByValue(2, "default");
						if(cursor.getCount() > 0)
							useDefault = true;
					}

					if(cursor.getCount() > 0){
						// Display record
						cursor.moveToFirst();             
						bcustomReport = true;
		
						//Get length of parsed arrays and create title in array.
						parseQA = cursor.getString(4).split(":");
						String[] placeparseQA = new String[parseQA.length+1];
						placeparseQA[0] = cursor.getString(1);
						for (int i = 1; i < (parseQA.length+1); i++){
							placeparseQA[i] = parseQA[(i-1)];
						}
						parseQA = placeparseQA;
	
						if(!useDefault)
						{
							bannerText.setText(cursor.getString(1));
						}
						//Start QA List at index [1]
						for (int i = 1; i < parseQA.length; i++){
							if (i!= parseQA.length-1) { 
								if(parseQA[i].substring(0, 2).equals("!@")){
									parseQA[i] = parseQA[i].substring(2); //Remove the !@ at begining of text
									replyFieldsArray.add(GTConstants.report_name); // placeholder for reported name by user
									}else{
									replyFieldsArray.add(""); 
								}
								// Drop-down, license and date prompts are cut just past their
								// four-character marker, so "Color*D/D-Red-Blue" is stored as
								// "Color*D/D" while parseQA keeps the options for
								// initialiseStateSpinner.
								if ((parseQA[i].contains("*D/D"))|| (parseQA[i].contains("*L/L")) || (parseQA[i].contains("*D/P"))){
									incidentFieldsArray.add(parseQA[i].substring(0,(parseQA[i].indexOf("*") + 4))); // substring up to scan code
								}
								else{
									incidentFieldsArray.add(parseQA[i]);
								}
							}else{
								ID = parseQA[i];
							}
						}
					}
					else{
						//If custom report not found then list default fields
						ID  ="00000000";
						// Fallback list from the incident_fields resource: element 0 is the
						// question count and elements 1..count are the prompts, with the first
						// reply prefilled with the reporter's name.
						int count = Integer.parseInt(this.getResources().getStringArray(R.array.incident_fields)[0]);
	
						for (int i = 1; i < count+1; i++){
							incidentFieldsArray.add(this.getResources().getStringArray(R.array.incident_fields)[i]);
	
							if (i == 1){
								replyFieldsArray.add(GTConstants.report_name); // placeholder for reported name by user
							}else{
								replyFieldsArray.add("");
							}
						}
					}
					reportDB.close();
				}
			}
			// Traffic questions come from traffic.trf in the document folder when it exists, else
			// from the traffic_fields resource; both hold a count, then that many prompts, then
			// the ID.
			if (trafficModule){
				int count;
				if (Utility.isfileExists(GTConstants.documentfileFolder + "traffic" + ".trf")){
					String fieldinfo = "";
					fieldinfo = Utility.read_from_file(this, GTConstants.documentfileFolder + "traffic" + ".trf", false);
					// Example: "2,Plate*L/L,Color*D/D-Red-Blue,X" gives count 2, parseQA[1] and
					// parseQA[2] set to the two prompts, and ID "X".
					String[] parseLine1 = fieldinfo.split(",");
					count =  Integer.parseInt(parseLine1[0]);
					parseQA = new String[count+1];
					for (int i = 1; i < count+1; i++){
						parseQA[i] = parseLine1[i];
					}
					ID = parseLine1[count+1];
				}else{
					count =  Integer.parseInt(this.getResources().getStringArray(R.array.traffic_fields)[0]);
					parseQA = new String[count+1];
					for (int i = 1; i < count+1; i++){
						parseQA[i] = this.getResources().getStringArray(R.array.traffic_fields)[i];
					}
					ID = this.getResources().getStringArray(R.array.traffic_fields)[count+1];
				}
				
				// The title is fixed for traffic; getreportfromFile uses this exact title to
				// recognise a saved traffic report.
				parseQA[0] = "Parking Violation Report";

				// Same "!@" and marker handling as for database records, but every entry from 1 to
				// count is a question because the ID was read separately.
				for (int i = 1; i < count+1; i++){
					if(parseQA[i].substring(0, 2).equals("!@")){
						parseQA[i] = parseQA[i].substring(2); //Remove the !@ at begining of text
						replyFieldsArray.add(GTConstants.report_name); // placeholder for reported name by user
						}else{
						replyFieldsArray.add(""); 
					}
					if ((parseQA[i].contains("*D/D"))|| (parseQA[i].contains("*L/L"))|| (parseQA[i].contains("*D/P"))){
						incidentFieldsArray.add(parseQA[i].substring(0,(parseQA[i].indexOf("*") + 4))); // substring up to scan code
					}
					else{
						incidentFieldsArray.add(parseQA[i]);
					}
				}
			}
			
			// Opens the date or time picker when the current field is of that type; returning
			// false leaves normal EditText touch handling in place.
			dataField.setOnTouchListener(new OnTouchListener() { //important to use touchview on edit field
				public boolean onTouch(View v, MotionEvent event) {
				    // get time since last click event
				    long elapsedTime = SystemClock.elapsedRealtime() - mLastClickTime;
				    
				    // ignore touches within one second of the last handled one (debounce)
				    if (elapsedTime < 1000)
				    {
				    	return false;
				    }
				    mLastClickTime = SystemClock.elapsedRealtime();

				    if (isDatePicker(incidentFieldsArray.get(field_number))){
				    	showDatePicker();
		            }
				    if (isTimePicker(incidentFieldsArray.get(field_number))){
		            	showTimePicker();
		            }
				    return false;
				}
			});
			
			promptText = (TextView)findViewById(R.id.promptText);
			// Shows question 0 and then sets its keyboard; setDisplayField must run first because
			// setkeyboardandView reads the prompt text it sets.
			field_number = 0;
			setDisplayField();
			// With a single question the first field is also the last, so Next shows the Done
			// image straight away.
			if (field_number == incidentFieldsArray.size()-1){
				btn_nextdone.setBackgroundResource(R.drawable.done_btn);
			}	
			setkeyboardandView();
			
			// A Yes answer acts at once: photo prompts start the camera or gallery, and signature
			// prompts open SignatureScreen. A No only changes what updateField will store.
			radioYesNo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				 @Override
				 public void onCheckedChanged(RadioGroup group, int checkedId) {
					 if(checkedId == radioYes.getId()){
						 if(promptText.getText().toString().contains("Photo")){
							 try{
						    	// Only the exact prompt "Photos Taken / Take a photo" offers Snap
						    	// or Select; any other prompt containing "Photo" goes straight to
						    	// the camera.
						    	if (promptText.getText().toString().contains("Photos Taken / Take a photo")){
									AlertDialog.Builder builder = new AlertDialog.Builder(ReportScreen.this); 						
									builder.setTitle("Photos");
									builder.setMessage("Select or take a photo?");
									builder.setPositiveButton("Snap", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											snapPhoto();
										}
									        }
									      );
									builder.setNeutralButton("Select", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											openGallery();
										}
									        }
									      );
									builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
										}
									        }
									      );
									builder.show();
								}
						    	else{
						    		snapPhoto();
 						    	}
							 } catch (Exception e) {
							 }
						 }
						 // Signature capture gets a new file name from
						 // Utility.createSignatureFileName; saveReport lists that name when
						 // GTConstants.isSignature is set, and onResume switches the answer back
						 // to No when it is not.
						 if(promptText.getText().toString().contains("Signature")){
							signaturefileName = Utility.createSignatureFileName();
							Intent i = new Intent(); 
							i.setClass(ReportScreen.this, SignatureScreen.class);
							i.putExtra("file_name", signaturefileName);
							startActivity(i);
						 }
					 }
				 }
			 });
			
			// Stores the current answer, steps back one field and shows it; nothing moves when
			// updateField refuses the answer. Leaving the last field restores the Next image, and
			// reaching field 0 hides Back.
			btn_back.setOnClickListener(new OnClickListener(){
			    public void onClick(View v) {			
					makeLoaded = false;  //Reset when back pressed
					if(updateField()){
						if (field_number > 0){
							//Verify number is withing bounds.
							if ((field_number <= incidentFieldsArray.size()-1)&&(field_number > 0)){
								
								if (field_number == incidentFieldsArray.size()-1){
									btn_nextdone.setBackgroundResource(R.drawable.next_btn);
								}
								field_number--;
								setDisplayField();
							}
						}
						setkeyboardandView();
						if (field_number == 0){
							btn_back.setVisibility(View.INVISIBLE);
						}	
					}

			    }}); 
			
			// Stores the current answer first and stays put if updateField refuses it, as for an
			// unanswered drop-down. Before the last field it advances one step; on the last field
			// it finishes the report.
			btn_nextdone.setOnClickListener(new OnClickListener(){
			    public void onClick(View v) {
					makeLoaded = false;  //Reset when next or done pressed
					if(!updateField()){
						return; //data violates field argument
					}
					if (field_number < incidentFieldsArray.size()-1){
						field_number++;			
							btn_back.setVisibility(View.VISIBLE);	
							
							setDisplayField();
							setkeyboardandView();
						if (field_number == incidentFieldsArray.size()-1){
							btn_nextdone.setBackgroundResource(R.drawable.done_btn);
						}
					}else{	//last record => done state

						// An unregistered device does not send; Done only runs the normal back
						// handling with its exit question.
						if (!Utility.deviceRegistered()) {
							onBackPressed();
						} else {

							if (bincidentReport) {
								showSendSave();
							}
							if (trafficModule) {
								// Traffic reports need a plate of at least two characters; the
								// violation is recorded locally before the worker thread reads the
								// local records for that plate to build its message.
								if (licenseNumber.length() > 1) {
									Utility.updatetrafficViolations(ReportScreen.this, state,
											licenseNumber);
									// The network send runs off the UI thread; Looper.prepare
									// gives that thread a message loop, which calls that need one
									// require.
									final Thread sendData = new Thread() {
										public void run() {
											Looper.prepare();
											sendCodeToDatabase(true);
										}
									};
									sendData.start();
									showSendSave();
								} else {
									Utility.OKOnly(ReportScreen.this, "Warning", "License Plate # Required!");
								}
							}
						}
					}
			    }}); 
		}
		
		// Note layout: one free-text entry with the reporter's name, time and date, sent as a
		// short message and logged as a Note line.
		if (bannerstring.equals("Activity Report")){  //Do this only if transaction activity report is required.
			
			setContentView(R.layout.reportscreen);  //Don't need incident layout 
			
			user_Name = (TextView)findViewById(R.id.editName1);
			user_Name.setTextColor(Color.WHITE);
			current_time = (TextView)findViewById(R.id.editTime1);
			current_date = (TextView)findViewById(R.id.editDate1);
			activity_text = (EditText)findViewById(R.id.editActivity1);
			activity_text.setTextColor(Color.WHITE);
			activity_text.setText(GTConstants.report_activity);
			
			current_time.setEnabled(false);
			current_date.setEnabled(false);
			user_Name.setEnabled(false);
			
			btn_sendReport = (Button)findViewById(R.id.send_report1);
			btn_cancel =(Button)findViewById(R.id.cancel_report1);
			
			TextView bannerText = (TextView)findViewById(R.id.bannerText1);
			bannerText.setText(bannerstring);
			user_Name.setText(GTConstants.report_name);
			// When new_report is set, the time and date captured with the screen are kept and the
			// flag is cleared; otherwise fresh ones are taken.
			if (GTConstants.new_report){
				GTConstants.new_report = false;
			}else {
				sTime = Utility.getLocalTime();
				sDate = Utility.getLocalDate();					
			}
			current_time.setText("Time: " + sTime);
			current_date.setText("Date: " + sDate);
			
			// An empty saved name puts the cursor in the name field, otherwise in the note text.
			if (GTConstants.report_name.length() == 0){
				user_Name.requestFocus();
			}else {
				activity_text.requestFocus();
			}
				
			report_type = "1";		//REQUIRED FOR ACTIVITY REPORT ONLY
			
			btn_sendReport.setOnClickListener(new OnClickListener(){
			    public void onClick(View v) {
					btn_sendReport.startAnimation(buttonClick);
					save_data();  //Important to save_data. As sendCodeToDatabase is receiving information from local memory.
					// The message is sent on a worker thread while saveReport writes the log lines
					// here on the UI thread.
					final Thread sendData = new Thread() {
						public void run() {
							Looper.prepare();
							sendCodeToDatabase(false);  //false=not traffic
						}
					};
					sendData.start();
					
					try{
						saveReport();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "Error: " + e, Toast.LENGTH_SHORT).show();
					}
						
					// Spins until dataSaved is set, Utility's general timer (started with 2000 ms)
					// flags, or Utility reports file access complete; the loop is skipped when
					// new_report is set.
					Utility.initializeGeneralTimer(2000L);
					if (GTConstants.new_report == false){
						while((dataSaved == false)&&(Utility.getgeneraltimerFlag() == false)&&(Utility.fileAccessComplete() == false)){
							//Wait for files to be saved OR timeout => go back
						}
					}   
					// Marks files ready for upload, resets the form for the next note and leaves
					// the screen.
					Utility.setUploadAvailable();
					clear_data();				
					onBackPressed();  
					}});
			
			btn_cancel.setOnClickListener(new OnClickListener(){
			    public void onClick(View v) {
			    	btn_cancel.startAnimation(buttonClick);
			    	onBackPressed();  
					}});

			// Focusing either field clears new_report, so save_data will copy the entered text and
			// onResume stops refreshing the time.
			user_Name.setOnFocusChangeListener(new OnFocusChangeListener() {
			    public void onFocusChange(View v, boolean hasFocus) {
			        if (hasFocus) {
			    		GTConstants.new_report = false;
			        } 
			    }
			}); 
	
			activity_text.setOnFocusChangeListener(new OnFocusChangeListener() {
			    public void onFocusChange(View v, boolean hasFocus) {
			        if (hasFocus) {
			    		GTConstants.new_report = false;
			        } 
			    }
			}); 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);  //Restore to default settings

		}
		
		// Incident reports offer a recipient list and a location list when Utility says they
		// exist; both can appear, the location dialog second and not cancelable.
		if (bincidentReport){
			if (Utility.isRcptList(this)){
				showSelectRecptDialog();
			}
			if (Utility.isCustLocList(this)){
				showLocationDialog();
			}
		}
	}

	/**
	 * Shows the configured location names. The chosen name goes to customLocation, which
	 * saveReport and saveForAppend write as the report location, or replace with a map link when
	 * the choice is "GPS". Unless GTConstants.isSelectRecipient is set, the location's delivery
	 * address also replaces GTConstants.rcptEmailList.
	 */
	private void showLocationDialog()
	{
		//get locations
		final String[] rcptarray = Utility.getLocationNames(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("Select a Location");
		//ensures the "select a location" box is displayed
		builder.setItems(rcptarray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				customLocation = rcptarray[which];
				if(!GTConstants.isSelectRecipient)
					GTConstants.rcptEmailList = Utility.getDeliveryAddress(ReportScreen.this, customLocation);
			}
		});
		builder.show();

	}

	/**
	 * Lets the user tick any recipients; deliveryAddress and the name list are indexed alike, so
	 * position which maps a ticked name to its address.
	 */
	public void showSelectRecptDialog()
	{
		//get rcpt names and addresses
		CharSequence[] rcptarray = Utility.getDeliveryRecipientNames(this);
		
		
		final List deliveryAddress = Utility.getDeliveryRecipientAddress(this);
		//holds selections
		final ArrayList selectedItems = new ArrayList();
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("Select Recipients")
		.setMultiChoiceItems(rcptarray, null, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
				if(isChecked){
					//add recipients to rcptEmailList
					selectedItems.add(deliveryAddress.get(which));
				}
				else if (selectedItems.contains(deliveryAddress.get(which))){
					//remove recipients from rcptEmailList
					selectedItems.remove(deliveryAddress.get(which));}
			}
		})
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				// OK rebuilds GTConstants.rcptEmailList from the ticked addresses joined by "&":
				// ticking A then B gives "A&B&", trimmed to "A&B". With nothing ticked the list
				// becomes empty, while Cancel leaves the previous list.
				GTConstants.rcptEmailList="";
					for(int j = 0; j < selectedItems.size(); j++)
					{
						//concat recipients with a & sign
						GTConstants.rcptEmailList=GTConstants.rcptEmailList+(String)selectedItems.get(j)+"&";
					}
					//remove the trailing & sign
				if(selectedItems.size()>0)
					GTConstants.rcptEmailList=GTConstants.rcptEmailList.substring(0,GTConstants.rcptEmailList.length()-1);
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
			}
		})
		.create();
		dialog.show();
	}

	/**
	 * Chooses the keyboard from words in the current prompt, tested in order: Time, License,
	 * Numeric, otherwise plain text.
	 */
	private void setkeyboardandView() {

		//Set up keyboard type
		if (promptText.getText().toString().contains("Time")){
			dataField.setInputType(InputType.TYPE_CLASS_DATETIME); 
		}
		else if (promptText.getText().toString().contains("License")){
			dataField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);  
		}
		else if (promptText.getText().toString().contains("Numeric")){
			dataField.setInputType(InputType.TYPE_CLASS_PHONE);  
		}
		else
		{
			dataField.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		//Set up Multi-lines
		if (promptText.getText().toString().charAt(promptText.getText().length()-1) == ' '){  //Prompt ending in a space is single line
			dataField.setSingleLine(true);
		}
		else{
			dataField.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			dataField.setSingleLine(false);
			dataField.setMaxLines(4);
		}
	}	

	/**
	 * Runs after returning from the camera, gallery or signature screen. For stepped reports a
	 * signature prompt falls back to No when no signature was recorded; for unedited notes the
	 * time and date are refreshed.
	 */
	@Override
	public void onResume(){
		if (!bannerstring.equals("Activity Report")){
			if(promptText.getText().toString().contains("Signature")){
				if (!GTConstants.isSignature){
					radioNo.setChecked(true);
					radioYes.setChecked(false);
				}
			}
		}
		if (GTConstants.new_report && bannerstring.equals("Activity Report")){
			//Update the time and date while paused.
			sTime = Utility.getLocalTime();
			sDate = Utility.getLocalDate();
			current_time.setText("Time: " + sTime);
			current_date.setText("Date: " + sDate);
		}
		super.onResume();
	}

	/**
	 * Exits directly for the note screen, after the report was stored, or after Save; otherwise
	 * asks whether to Exit, Send/Save, or stay on the screen.
	 */
	@Override
	public void onBackPressed()
	{
		// && binds tighter than ||, so this reads (neither incident nor traffic) or dataSaved or
		// !sendReport.
		if (!bincidentReport && !trafficModule || dataSaved || !sendReport)	{
			super.onBackPressed();   
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this); 						
			builder.setTitle("Warning");
			builder.setMessage("Are you sure you want to exit?\r\nBy exiting now you will lose your report!\r\n");
			builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Exit keeps only what save_incident_data or save_data stores; the answers are
					// not written to a report file.
					if (sendReport){
						if(bincidentReport){
							save_incident_data();
						}else{
							save_data();
						}
					}
					// Closes a Save progress dialog if one is open before the screen goes away.
					if (pdialog != null) {
						pdialog.dismiss();
					}

					ReportScreen.super.onBackPressed();
				}
			}
			);
			builder.setNeutralButton("Send/Save", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// On the last field the done press itself asks Send or Save.
					boolean lastField = field_number == incidentFieldsArray.size()-1;
					// performClick runs the Next handler, which stores the current answer and
					// advances one field; showSendSave is only called here when that press was not
					// already the Done.
					btn_nextdone.performClick();

					if (!lastField) {
						showSendSave();
					}
				}
			}
			);
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			}
			);
			builder.show();
		}
	}

	/**
	 * Adds one menu item with id 0, handled by onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.FIRST, 0, 0, "Restore default preferences");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:{
				restoredefaultPreferences();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Resets only the reportEmailPref entry in GTPrefs; commit writes it synchronously before the
	 * toast appears.
	 */
	private void restoredefaultPreferences() {
		SharedPreferences pref = getSharedPreferences("GTPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("reportEmailPref", "NOT checked"); editor.commit();
		Toast.makeText(getApplicationContext(), "Default preferences restored", Toast.LENGTH_LONG).show();
	}

/** Method which initialises the spinner */
	private void initialiseStateSpinner()
	{
		// array list which will hold items for the spinner
		List<String> list = new ArrayList<String>();
		
		// Builds the option list from the definition entry parseQA[field_number + 1]. The first
		// field and every traffic field may use an inline "-" list, a "~" file list, a "^ADB" car
		// database list or, with none of these, the StateList resource; other fields only use the
		// inline "-" list.
		if((field_number == 0)||(trafficModule)){ // field number = 0 (i.e. default)
			String[] parseStateName = null;
			// Inline options follow the prompt: "Color*D/D-Red-Blue" splits to the prompt, "Red"
			// and "Blue", and element 0 is skipped.
			if (parseQA[field_number + 1].contains("-")){
				parseStateName = parseQA[field_number + 1].split("-");
				for(int i = 1; i < parseStateName.length; i++)
				{
					list.add(parseStateName[i]);
				}
			}
			else if (parseQA[field_number + 1].contains("~")){
				// The part after "~" names a file in the document folder holding comma-separated
				// options; a missing file leaves the list empty and shows a toast.
				parseStateName = parseQA[field_number + 1].split("~");

				if (Utility.isfileExists(GTConstants.documentfileFolder + parseStateName[1])){
					parseStateName = Utility.read_from_file(this,GTConstants.documentfileFolder + parseStateName[1],false).split(",");
					for(int i = 0; i < parseStateName.length; i++)
					{
						list.add(parseStateName[i]);
					}
				}
				else{
					Toast.makeText(getApplicationContext(),"Missing file: " + parseStateName[1] + ". Contact system administrator", Toast.LENGTH_LONG).show();
				}
			}
			else if (parseQA[field_number + 1].contains("^")){
				// The "^" is escaped because split takes a regular expression; the spec after it,
				// such as "ADB:make" or "ADB:model", picks the query.
				parseStateName = parseQA[field_number + 1].split("\\^");
				if(parseStateName[1].contains("ADB")){
					autoMakeModelDB dbToOpen = new autoMakeModelDB(this);
					dbToOpen.open();
					String[] adbSpec;
					adbSpec = parseStateName[1].split(":");
					// Make lists use distinct values from database column "1" and set makeLoaded;
					// an empty result offers "NA".
					if (adbSpec[1].equalsIgnoreCase("make")){
						Cursor myCursor = dbToOpen.getDistinctRecordByColumn("1");
						if (myCursor != null && myCursor.moveToFirst()) {
							makeLoaded = true;
							for(int i = 0; i < myCursor.getCount(); i++)
							{
								list.add(myCursor.getString(0));
								myCursor.moveToNext();
							}
						}
						else{
							list.add("NA");
						}
					}
					// Models depend on the carMake chosen earlier; with none chosen the list is
					// "NA", and an empty query result leaves it empty.
					if (adbSpec[1].equalsIgnoreCase("model")){
						if (!carMake.equals("")){
							Cursor myCursor = dbToOpen.getModelsByMake(carMake);
							if (myCursor != null && myCursor.moveToFirst()) {
								for(int i = 0; i < myCursor.getCount(); i++)
								{
									list.add(myCursor.getString(1)); //Second value in autoMakeModel= Model
									myCursor.moveToNext();
								}
							}
						} 
						else{
							list.add("NA");
						}
					}
					dbToOpen.close();
				}
			}
			else{
			
				// The built-in state list is the fallback; statesLoaded lets updateField copy the
				// choice into state.
				for(int i = 0; i < this.getResources().getStringArray(R.array.StateList).length; i++)
				{
					list.add(this.getResources().getStringArray(R.array.StateList)[i]);
				}
				statesLoaded = true;
			}
		}else{
			String[] parseStateName = parseQA[field_number + 1].split("-");
			for(int i = 1; i < parseStateName.length; i++)
			{
				list.add(parseStateName[i]);
			}
		}

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_text_1, list);
		
		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// attaching data adapter to spinner
		stateSpinner.setAdapter(dataAdapter);
		
		// Restores an earlier answer by matching it against the new items; an empty or unmatched
		// reply selects item 0.
		if(replyFieldsArray.get(this.field_number).equals(""))
		{
			stateSpinner.setSelection(0);
		}
		else{
			  // Loop through all items
			int i = 0;
			for(i = 0; i < list.size(); i++){
				// Compare each spinner item against the stored reply
				if(replyFieldsArray.get(this.field_number).equals(stateSpinner.getItemAtPosition(i).toString())){
				  //if the value matches the stored reply break from loop
				break;
				}
			}
			
			if(i < list.size())
			{
				stateSpinner.setSelection(i); //Set to the correct Item of spinner
			}else{
				stateSpinner.setSelection(0); //Set to the default position
			}
		}
		
		//To handle when its value is changed (the reply is only stored when the field is updated)
		stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			//Performed when an Item in the list is selected
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				// Only records the choice; the reply is written when updateField runs on Back or
				// Next.
				stringState  = (parent.getItemAtPosition(position).toString());
				if (makeLoaded){
					carMake = stringState;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0){}
		
		});

	}	

    /**
     * Handles gallery and camera results by copying the picture and then asking for a description;
     * any other request code offers another photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case ACTIVITY_SELECT_IMAGE:
				// A cancelled pick gives no data, which ends in the catch and its error toast.
				try {
					Uri uri = data.getData();
					//NOTE path and fName is OS dependent
					String path;
					String fName;
					// From Android P the path comes from a content query and the name from
					// getFileNameByUri; earlier versions read the DATA column through
					// managedQuery.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						path = getImageRealPath(this.getContentResolver(), uri, null);
						fName = getFileNameByUri(uri, false);
					}else {
						Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						File original = new File(cursor.getString(column_index));
						path = original.getAbsolutePath();
						fName = original.getName();
					}
					// The copy gets a fresh name built from part of LICENSE_ID and the UTC date
					// and time, so each attached photo has its own file in the send folder.
					String uniqueFileName = GTConstants.LICENSE_ID.substring(7) + "_" + Utility.getUTCDate() + "_" + Utility.getUTCTime() + ".jpg";
					// A picture whose folder path already contains "/GT/r" is not copied; the
					// description is still asked for under the new name.
					if(!path.substring(0,path.lastIndexOf(File.separator)).contains("/GT/r")){
						copyFile(path.substring(0,path.lastIndexOf(File.separator)) + "/", fName, GTConstants.sendfileFolder, uniqueFileName);
					}
					show_photoText_dialog("Description", uniqueFileName, uniqueFileName);
				}
				catch (Exception e)
				{
					Toast.makeText(getApplicationContext(), "Photo Error:" + e, Toast.LENGTH_LONG).show();
				}
				break;
			case CAMERA_PIC_REQUEST:
				// A camera closed without a picture adds no photo.
				if (resultCode != RESULT_OK) {
					break;
				}
				String fromFullName = snapfileName;
				// name keeps its leading slash, so a path ending in "/x.jpg" gives "/x.jpg"; that
				// is why the receive path is joined without a separator and the dialog gets
				// name.substring(1).
				String name = fromFullName.substring(fromFullName.lastIndexOf("/"));
				try {
					// The camera wrote into the send folder; a copy goes to the receive folder, is
					// listed in mediaList and is registered with the gallery.
					copyFile(fromFullName.substring(0, fromFullName.lastIndexOf(File.separator)) + "/", name, GTConstants.receivefileFolder, name);
					mediaList.add(GTConstants.receivefileFolder + name);
					Utility.galleryAddPic(this, GTConstants.receivefileFolder + name);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Copy error " + e, Toast.LENGTH_LONG).show();
				}
				show_photoText_dialog("Description",name.substring(1), snapfileName);
				break;
			// Any other request code lands here and offers to select or snap another photo.
			default:
				photoDialog();
				break;
		}
    }

	/**
	 * Returns the local file path stored in the media DATA column for a URI, or "" when the query
	 * gives no cursor or no rows. Audio and video collection URIs use their own DATA columns;
	 * every other URI uses the image one.
	 */
	private String getImageRealPath(ContentResolver contentResolver, Uri uri, String whereClause) {
		String ret = "";

		// Query the uri with condition.
		Cursor cursor = contentResolver.query(uri, null, whereClause, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {

				// Get columns name by uri type.
				String columnName = MediaStore.Images.Media.DATA;

				if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {
					columnName = MediaStore.Images.Media.DATA;
				} else if (uri == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) {
					columnName = MediaStore.Audio.Media.DATA;
				} else if (uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {
					columnName = MediaStore.Video.Media.DATA;
				}

				// Get column index.
				int imageColumnIndex = cursor.getColumnIndex(columnName);

				// Get column value which is the uri related file local path.
				ret = cursor.getString(imageColumnIndex);
			}
		}

		return ret;
	}

	/**
	 * Shows the current question by testing its markers in a fixed order (Yes/No, drop-down,
	 * license plate, check boxes, time, date, plain text) and making only the matching control
	 * usable. The drop-down and check-box tests also build their widgets, so a prompt is prepared
	 * only for the first type it matches.
	 */
	private void setDisplayField(){
		if(isyesNo(incidentFieldsArray.get(field_number))){ 	//Check for yes-no values and if reply is not Yes then set No to default
			dataField.setText(" ");
			radioYesNo.setVisibility(View.VISIBLE);
			stateSpinner.setVisibility(View.INVISIBLE);
			radioYesNo.bringToFront();
			dataField.setEnabled(false);
			dataField.setClickable(false);
			// The Yes/No reply is stored as "*Y*" or "*N*"; anything else, including an empty
			// reply, shows No.
			promptText.setText(yesNoString(incidentFieldsArray.get(field_number)));
			if (replyFieldsArray.get(field_number).equals("*Y*")){
				radioYes.setChecked(true);
				radioNo.setChecked(false);
			}
			else{
				radioNo.setChecked(true);
				radioYes.setChecked(false);
			}
		}
		else if(isdropDown(incidentFieldsArray.get(field_number),true)){
			// isdropDown has already filled the spinner for this field; the text field is blanked
			// and disabled under it.
			dataField.setText(" ");
			dataField.setEnabled(false);
			dataField.setClickable(false);
			radioYesNo.setVisibility(View.INVISIBLE);
			stateSpinner.setVisibility(View.VISIBLE);
			stateSpinner.bringToFront();
			promptText.setText(dropDownString(incidentFieldsArray.get(field_number)));
		}
		else if(islicensePlate(incidentFieldsArray.get(field_number))){ //Use DropDown procedure but hide stateSpinner.
			// A plate shares the drop-down's prompt trimming, since dropDownString removes the
			// last four characters, but the plate is typed into the text field.
			radioYesNo.setVisibility(View.INVISIBLE);
			stateSpinner.setVisibility(View.INVISIBLE);
			dataField.setEnabled(true);
			dataField.setClickable(false);
			dataField.bringToFront();
			dataField.setText(replyFieldsArray.get(field_number));
			promptText.setText(dropDownString(incidentFieldsArray.get(field_number)));
		}
		else if(ischeckBox(incidentFieldsArray.get(field_number),true)){
			// The boxes were added to the layout by ischeckBox; the text field only carries a hint
			// line above them.
			radioYesNo.setVisibility(View.INVISIBLE);
			stateSpinner.setVisibility(View.INVISIBLE);
			dataField.setEnabled(false);
			dataField.setClickable(false);
			dataField.bringToFront();
			dataField.setText("Select from options below");
			promptText.setText(checkBoxString(incidentFieldsArray.get(field_number)));
		}

		else if(isTimePicker(incidentFieldsArray.get(field_number))){
			radioYesNo.setVisibility(View.INVISIBLE);
			stateSpinner.setVisibility(View.INVISIBLE);
			dataField.setEnabled(true);
			dataField.setClickable(true);
			dataField.setText(replyFieldsArray.get(field_number));
			dataField.bringToFront();
			promptText.setText(timePickerString(incidentFieldsArray.get(field_number)));
			// The picker opens as soon as a time or date field is shown, starting from the stored
			// reply when it parses.
			showTimePicker();
		}
		else if(isDatePicker(incidentFieldsArray.get(field_number))){
			radioYesNo.setVisibility(View.INVISIBLE);
			stateSpinner.setVisibility(View.INVISIBLE);
			dataField.setEnabled(true);
			dataField.setText(replyFieldsArray.get(field_number));
			dataField.bringToFront();
			dataField.setClickable(true);
			promptText.setText(datePickerString(incidentFieldsArray.get(field_number)));
			showDatePicker();
		}
		else{
			radioYesNo.setVisibility(View.INVISIBLE);
			stateSpinner.setVisibility(View.INVISIBLE);
			dataField.setEnabled(true);
			dataField.bringToFront();
			dataField.setClickable(false);
			dataField.setText(replyFieldsArray.get(field_number));
			promptText.setText(incidentFieldsArray.get(field_number));
		}
	}

	/**
	 * Copies the visible control's value into replyFieldsArray at field_number; returns false only
	 * when a drop-down still shows "Select item", which keeps the user on that field.
	 */
	private boolean updateField(){
		if(radioYesNo.getVisibility() == View.VISIBLE){

			if(radioYes.isChecked()){
				replyFieldsArray.set(field_number, "*Y*");
			}else{
			   replyFieldsArray.set(field_number, "*N*");
			}
		}else if(stateSpinner.getVisibility() == View.VISIBLE){
			if(stringState.equals("Select item")){
				Toast.makeText(getApplicationContext(), "You must make a selection", Toast.LENGTH_SHORT).show();
				return false;  //required answer
			}else{
				replyFieldsArray.set(field_number, stringState);	
				// The choice from a StateList spinner is copied into state once, for the later
				// traffic violation record.
				if(statesLoaded){
					state = stringState;
					statesLoaded = false;
				}
			}

		}
		else if(isCheckBoxVisible(0)){
			// A check box with id 0 exists only while a check-box field is shown; readCheckBox
			// stores all their states and removes the boxes.
			readCheckBox();
		}else if(islicensePlate(incidentFieldsArray.get(field_number))){
			licenseNumber = dataField.getText().toString();
			replyFieldsArray.set(field_number, dataField.getText().toString());
		}		
		else{
			// Newlines in typed text become CRLF, matching the line endings used in the report
			// text.
			String answer = dataField.getText().toString().replaceAll("\\n", CRLF);
			replyFieldsArray.set(field_number, answer);
		}
		return true;
	}

	/**
	 * Offers another gallery pick or camera shot after a photo was attached; No simply closes the
	 * dialog.
	 */
	private void photoDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(ReportScreen.this); 						
		builder.setTitle("Photo attached!");
		builder.setMessage("Select or Snap another photo?");
		builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				openGallery();
			}
		    }
		  );
		builder.setNeutralButton("Snap", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				snapPhoto();
			}
		    }
		  );
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		    }
		  );
		builder.show();
	}
	
	/**
	 * Shown after Send for a report loaded from a file; either answer continues with SendReport,
	 * Delete first removing the saved .ird file.
	 */
	private void deleteFileDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(ReportScreen.this); 						
		builder.setTitle("File Manager");
		builder.setMessage("File \r\n" + fromfilefileName.getName() + " \r\nwas sent, Delete local copy?");
		builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				fromfilefileName.delete();
				SendReport();  //NOTE continue on after file question is answered.
			}
		    }
		  );
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SendReport();  //NOTE continue on after file question is answered.
			}
		    }
		  );
		builder.show();
	}

	
	private void report_screen_toast(final String sMessage, final boolean bShort)	{  //short duration is 2 seconds whereas long duration is 3.5 seconds.
		// Posting to the UI thread lets worker threads, such as the one running
		// sendCodeToDatabase, show a toast.
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				if (bShort) {
					Toast.makeText(ReportScreen.this, sMessage, Toast.LENGTH_SHORT).show();					
				} else {
					Toast.makeText(ReportScreen.this, sMessage, Toast.LENGTH_LONG).show();										
				}
			}
		});
	}

	/**
	 * The picked image comes back through onActivityResult under ACTIVITY_SELECT_IMAGE.
	 */
	private void openGallery(){
        try {
			galleryIntent =  new Intent(Intent.ACTION_PICK,  MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    		startActivityForResult(galleryIntent, ACTIVITY_SELECT_IMAGE);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Gallery Error " + e, Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * Asks the camera to write into a new file in the send folder named from part of LICENSE_ID
	 * and the UTC date and time; snapfileName keeps that path for onActivityResult.
	 */
	private void snapPhoto(){
        try {
			snapfileName = GTConstants.sendfileFolder + GTConstants.LICENSE_ID.substring(7) + "_" + Utility.getUTCDate() + "_" + Utility.getUTCTime() + ".jpg";
			File fileName = new File(snapfileName);
			cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri photoURI = null;
			// Android version check
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				photoURI = FileProvider.getUriForFile(this,
						getApplicationContext().getPackageName() + ".provider",
						fileName);
			} else
				photoURI = Uri.fromFile(fileName);

			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
			startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST); // Activity Code
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Snap Error " + e, Toast.LENGTH_LONG).show();
        }
	}

	/**
	 * Returns the file name behind a URI, or its full path when returnFullPath is set. Content
	 * URIs are resolved through the media DATA column, "file" URIs use their last segment, and
	 * other schemes give "unknown_" plus the last segment; a content URI with no rows returns
	 * "unknown".
	 */
	public String getFileNameByUri(Uri uri, boolean returnFullPath){
		String filepath = "unknown";  //default fileName
		Uri filePathUri = uri;
		if (uri.getScheme().compareTo(ContentResolver.SCHEME_CONTENT) == 0){
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()){
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				filePathUri = Uri.parse(cursor.getString(column_index));
				if (returnFullPath) {
					//Return full path
					return filePathUri.toString();
				}
				//Return filename only example format = image_0636.jpg
				filepath = filePathUri.getLastPathSegment();
				cursor.close();
			}
		}
		else {
			if (uri.getScheme().compareTo("file") == 0) {
				filepath = filePathUri.getLastPathSegment();
			}else {
				filepath = "unknown" + "_" + uri.getLastPathSegment();
			}

		}
		return filepath;
	}

	private boolean isyesNo(String tempString){
		if (tempString.contains("*Y/N")){
			return true;
		}else{
			return false;
		}
	}	

	/**
	 * Strips the last four characters, so the "*Y/N" marker must end the prompt: "Door locked*Y/N"
	 * gives "Door locked".
	 */
	private String yesNoString(String tempString){
		return tempString.substring(0, (tempString.length()-4));   //Remove the "*Y/N" text.
	}
	
	/**
	 * Drop-down and license prompts were cut to end at their marker in onCreate, so removing the
	 * last four characters leaves the visible prompt.
	 */
	private String dropDownString(String tempString){
		return tempString.substring(0, (tempString.length()-4));   //Remove the "*D/D" text.
	}

	/**
	 * With initilizeFlag set this also rebuilds the spinner for the current field; the save loops
	 * pass false so only the test runs.
	 */
	private boolean isdropDown(String tempString, boolean initilizeFlag){
		if (tempString.contains("*D/D")){
			if (initilizeFlag){
				initialiseStateSpinner();
			}
			return true;
		}else{
			return false;
		}
	}
	private boolean islicensePlate(String tempString){
		if (tempString.contains("*L/L")){
			return true;
		}else{
			return false;
		}
	}
	private boolean isTimePicker(String tempString){
		if (tempString.contains("*T/T")){
			return true;
		}else{
			return false;
		}
	}
	
	private boolean isDatePicker(String tempString){
		if (tempString.contains("*D/P")){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Keeps everything before the marker, so any text after "*T/T" is dropped as well.
	 */
	private String timePickerString(String tempString){
		int timeIndex = tempString.indexOf("*T/T");
		return tempString.substring(0, timeIndex);   //Remove the "*T/T" text.
	}
	
	private String datePickerString(String tempString){
		int dateIndex = tempString.indexOf("*D/P");
		return tempString.substring(0, dateIndex);   //Remove the "*D/P" text.
	}
	
	private String checkBoxString(String tempString){
		int cbIndex = tempString.indexOf("*C/B");
		return tempString.substring(0, cbIndex);  //Remove the "*C/B" text.
	}
	
	/**
	 * Check-box prompts look like "Tools*C/B-2-Hammer-Saw": element 1 is the box count and the
	 * labels follow. With initilizeFlag set the boxes are created, taking states from a stored
	 * reply such as "2-true-false", whose element 0 is the count; with no stored reply each box
	 * starts unchecked.
	 */
	private boolean ischeckBox(String tempString, boolean initilizeFlag){
		if (tempString.contains("*C/B")){
			if (initilizeFlag){
				String[] checkBox;
				checkBox = tempString.split("-");
				String[] replyvalue;
				int numberOfBoxes = 0;
				if (replyFieldsArray.get(field_number).contains("-")){
					replyvalue  = replyFieldsArray.get(field_number).split("-");
				}
				else{
					numberOfBoxes = Integer.valueOf(checkBox[1]+1);
					replyvalue = new String[numberOfBoxes];
					replyvalue[0] = checkBox[0];
					for( int i = 1; i < Integer.valueOf(checkBox[1])+1; i++ ) {
						replyvalue[i] = "false";
					}
				}
				for(int i = 0; i < Integer.valueOf(checkBox[1]); i++) {
					createCheckBox(checkBox[i+2],i, Boolean.valueOf(replyvalue[i+1]));
				}
			}
			return true;
		}
		else{
			return tempString.contains("*C/B");
		}
	}
	
	/**
	 * Adds one box at the end of the incident_report layout; the ids run 0, 1, 2 in creation
	 * order, which the readCheckBox walk depends on.
	 */
	private void createCheckBox(String description, int checkBoxCount, boolean checkBoxState){
		LinearLayout ll = (LinearLayout) findViewById(R.id.incident_report);

		CheckBox cb = new CheckBox(this);
		cb.setId(checkBoxCount); // check boxes are found again by their index
		cb.setTextSize(24);
		cb.setText(description);
		cb.setTextColor(Color.BLACK);
		cb.setBackgroundColor(Color.parseColor("#D3D3D3"));
		cb.setChecked(checkBoxState);
		ll.addView(cb);
	}
	
    private boolean getCheckState(final int id) {
        CheckBox cb = (CheckBox) findViewById(id);
        return cb.isChecked();
    }
    
    private String getChecktext(final int id) {
        CheckBox cb = (CheckBox) findViewById(id);
        return cb.getText().toString();
    }
    
    private boolean isCheckBoxVisible(final int id) {
        CheckBox cb = (CheckBox) findViewById(id);
        return cb != null;
    }
    
    /**
     * Walks boxes from id 0 upward until one is missing, appending each state, and removes each
     * box from the layout so the next field starts without them.
     */
    private void readCheckBox() {
        int id = 0;
        String text = "";
		LinearLayout parent = (LinearLayout) findViewById(R.id.incident_report);

        // The do-while reads box 0 before checking it exists, so this runs only when
        // isCheckBoxVisible(0) is true, as updateField ensures.
        do {
            if (getCheckState(id)==true){
            	text = text + "true-";
            }else{
            	text = text + "false-";
            }
            parent.removeView(findViewById(id));
            id++;
        } while (isCheckBoxVisible(id));
        /* Prepend string with the number of check boxes.
        Example: "3-false-true-false"  number of values "3" followed by each checkbox state
         */
        text = String.valueOf(id) + "-" + text;
        // Drops the trailing "-": with three boxes "3-false-true-false-" becomes
        // "3-false-true-false".
        text = text.substring(0,text.length()-1);
         
        replyFieldsArray.set(field_number, text);
    }    


	/**
	 * Resets the note screen after a send: clears the stored time, date and note text, stamps a
	 * fresh time and date, and sets new_report so onResume keeps them current.
	 */
	private void clear_data(){

		dataSaved = false;  //Clear flag for updating files with info from this screen.
		GTConstants.report_time = "";
		GTConstants.report_date = "";
		GTConstants.report_activity = "";
	
		sTime = Utility.getLocalTime();
		sDate = Utility.getLocalDate();
		
		current_time.setText("Time: " + sTime);
		current_date.setText("Date: " + sDate);
		GTConstants.new_report = true;
	}

	/**
	 * Stores the screen's time and date in GTConstants and saves the current reporter name to
	 * GTPrefs.
	 */
	private void save_incident_data(){
		
		GTConstants.report_time = sTime;
		GTConstants.report_date = sDate;
		
		//Save user name to preferences.
		SharedPreferences pref = getSharedPreferences("GTPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("userName", GTConstants.report_name); editor.commit();	
	}
	
	/**
	 * Copies the note screen's name, time, date and text into GTConstants and saves the name, but
	 * only after the user has edited the screen (new_report cleared); an untouched screen stores
	 * nothing.
	 */
	private void save_data(){
		
		if(!GTConstants.new_report){
			GTConstants.report_name = Utility.cleanString(user_Name.getText().toString());
			GTConstants.report_time = sTime;
			GTConstants.report_date = sDate;
			GTConstants.report_activity = activity_text.getText().toString();
			
			SharedPreferences pref = getSharedPreferences("GTPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("userName", GTConstants.report_name); editor.commit();	
		
		}
	}	


	/**
	 * Chooses the recipients, then writes the finished report. "%"-prefixed reports become one
	 * line in the darfileName log; append-coded reports go to a running per-incident file; other
	 * incident and traffic reports become a text file in the send folder plus a log line; notes
	 * become one Note log line. The srpfileName log gets the same lines when that name is set.
	 */
	private void saveReport(){
		String filePath = GTConstants.sendfileFolder + Utility.createFileName() + ".txt";
		
		//	File name without its folder
		String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
	
		// Recipient priority: a per-report address looked up for "@" + title, else the parking or
		// incident default, or the picked recipient list when it is longer than seven characters;
		// the officer may then be added, and a "Send email to" question overrides all of these.
		String clientEmail = "";
		String darEntry = "";

		if(bcustomReport){
			clientEmail = Utility.getCurrentAccountEmail(this, "@" + parseQA[0]);
		}

		if (clientEmail.equals("")){ //Default to api email preference if none set
			if(trafficModule){			
				clientEmail = Utility.getCurrentAccountEmail(this, "parking");
			}
			else{
				// Picked recipients are joined with "&" by showSelectRecptDialog and written here
				// with ":" instead, so "A&B" becomes "A:B".
				if(GTConstants.rcptEmailList.length()>7)
				{
					clientEmail=GTConstants.rcptEmailList.replaceAll("&",":");
				}
				else
					clientEmail = Utility.getCurrentAccountEmail(this, "incident");
			}
		}

		// The officer's username is added only when it contains "@" and is longer than six
		// characters; after a "No Email" value it becomes the only address, with a "%" prefix.
		if(GTConstants.isAddOfficerToDarEmail)
		{
			if(GTConstants.officerUsername.contains("@")&& GTConstants.officerUsername.length()>6)
			{
				if(clientEmail.contains("No Email"))
					clientEmail = "%" + GTConstants.officerUsername;
				else
					clientEmail = clientEmail + ":" + GTConstants.officerUsername;
			}
		}

		// Only the first question containing "Send email to" counts: an answer with "@" is used as
		// the address, one containing "default" or "Y" becomes "No Email", and anything else a
		// fixed placeholder address.
		boolean iternalEmail = false;		//checking for internal email script
		for(int i=0;i<incidentFieldsArray.size();i++)
		{
			if(incidentFieldsArray.get(i).contains("Send email to"))
			{
				if(replyFieldsArray.get(i).contains("@"))
					clientEmail = replyFieldsArray.get(i);
				else if(replyFieldsArray.get(i).contains("default")||replyFieldsArray.get(i).contains("Y"))
				{
					clientEmail = "No Email";
				}
				else
					clientEmail = "noemail@noemail.com";
				iternalEmail=true;
			}
			if(iternalEmail)
				break;
		}

		if(bincidentReport || trafficModule){
			// Reports found under the "%" prefix are logged as a single line, each answer after
			// its prompt with " <---> " between items; "Door locked*Y/N" answered Yes adds "Door
			// locked:  Yes <---> ". Nothing else is written for them.
			if(createActivity){
				for(int i = 0; i < incidentFieldsArray.size(); i++){
					if(isyesNo(incidentFieldsArray.get(i))){
						if(replyFieldsArray.get(i).equals("*Y*"))
						{
							darEntry+=yesNoString(incidentFieldsArray.get(i)) + ":  Yes <---> ";
						}
						if(replyFieldsArray.get(i).equals("*N*"))
						{
							darEntry+=yesNoString(incidentFieldsArray.get(i)) + ":  No <---> ";
						}
					}else if(isdropDown(incidentFieldsArray.get(i),false)){
						darEntry+=(dropDownString(incidentFieldsArray.get(i)) + ": " + replyFieldsArray.get(i) + " <---> " );
					}else if(isTimePicker(incidentFieldsArray.get(i))){
						darEntry+=(timePickerString(incidentFieldsArray.get(i)) + ": " + replyFieldsArray.get(i) + " <---> " );
					}else if(isDatePicker(incidentFieldsArray.get(i))){
						darEntry+=(datePickerString(incidentFieldsArray.get(i)) + ": " + replyFieldsArray.get(i) + " <---> " );
					}else if(ischeckBox(incidentFieldsArray.get(i),false)){
						darEntry+=(incidentFieldsArray.get(i) + ": " + replyFieldsArray.get(i) + " <---> " );
					}else{
						darEntry+=(incidentFieldsArray.get(i) + ": " + Utility.cleanReportString(replyFieldsArray.get(i)) + " <---> " );
					}
				}
					Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName,  "Activity;Report;" + darEntry + ";" + sTime + ";" + sDate + "\r\n", true);
					if (GTConstants.srpfileName.length()>1){
						Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName,  "Activity;Report;" + darEntry + ";" + sTime + ";" + sDate + "\r\n", true);
					}
				dataSaved = true;  
				return;
			}
			// Header lines: title, app version, recipients, ID and location, then the header from
			// Utility.getHeaderMessage, the incident type and the filing time, then a blank line
			// before the answers.
			String incidentSavedata = parseQA[0] + CRLF;
			incidentSavedata = incidentSavedata + "Version:" + GTConstants.version + CRLF;
			incidentSavedata = incidentSavedata + "Email:" + clientEmail + CRLF;
			incidentSavedata = incidentSavedata + "ID:" + ID + CRLF;


			// Location is a map link from the current fix when no location was picked, or "GPS"
			// was, and the report was not loaded from a file; otherwise it is the picked name or
			// "NA".
			if(customLocation.isEmpty()){
				if (GTConstants.locationInfoDTO.getGpsFix()&&(fromFile == false)){
					incidentSavedata = incidentSavedata + "Location:" + "http://www.google.com/maps/place/" + String.valueOf(GTConstants.locationInfoDTO.getLatitude()) + "," + String.valueOf(GTConstants.locationInfoDTO.getLongitude()) + CRLF;
				}
				else{
					incidentSavedata = incidentSavedata + "Location:NA" + CRLF;
				}
			}
			else{  // custom location selected
				if((customLocation.equals("GPS")) && (GTConstants.locationInfoDTO.getGpsFix())&&(fromFile == false)){
					incidentSavedata = incidentSavedata + "Location:" + "http://www.google.com/maps/place/" + String.valueOf(GTConstants.locationInfoDTO.getLatitude()) + "," + String.valueOf(GTConstants.locationInfoDTO.getLongitude()) + CRLF;
				}
				else {
					incidentSavedata = incidentSavedata + "Location:" + customLocation + CRLF;
				}
			}

			incidentSavedata = incidentSavedata + Utility.getHeaderMessage("$GM", "19") + CRLF;
			incidentSavedata = incidentSavedata + "Incident Type: " + incidentDescription + CRLF;
			incidentSavedata = incidentSavedata + "Report Filed: " + sTime + "  " + sDate + CRLF;
			incidentSavedata = incidentSavedata + CRLF;

			String questionHeader = "";   //  Question/Response
			String questionsAnswer = "";  //  Response
			// Each question becomes "prompt: answer" followed by a blank line. Yes/No prompts keep
			// their "*Y/N" marker and show "  Yes" or "  No", free text is cleaned and wrapped as
			// "< text />", and an answer that is still empty prints "N/A".
			for(int i = 0; i < incidentFieldsArray.size(); i++){
				if(isyesNo(incidentFieldsArray.get(i))){
					questionHeader = yesNoString(incidentFieldsArray.get(i)) + "*Y/N";
					questionsAnswer = replyFieldsArray.get(i);
					if (questionsAnswer.equals("*Y*")){
						questionsAnswer = "  Yes";
					}
					if (questionsAnswer.equals("*N*")){
						questionsAnswer = "  No";
					}
				}else if(isdropDown(incidentFieldsArray.get(i),false)){
					questionHeader = dropDownString(incidentFieldsArray.get(i));
					questionsAnswer = replyFieldsArray.get(i);
				}else if(isTimePicker(incidentFieldsArray.get(i))){
					questionHeader = timePickerString(incidentFieldsArray.get(i));
					questionsAnswer = replyFieldsArray.get(i);
					}
				else if(isDatePicker(incidentFieldsArray.get(i))){
					questionHeader = datePickerString(incidentFieldsArray.get(i));
					questionsAnswer = replyFieldsArray.get(i);
					}
				else if(ischeckBox(incidentFieldsArray.get(i),false)){
					questionHeader = incidentFieldsArray.get(i);
					questionsAnswer = replyFieldsArray.get(i);
				}else{
					questionHeader = incidentFieldsArray.get(i);
					questionsAnswer = "< " + Utility.cleanReportString(replyFieldsArray.get(i));
					questionsAnswer = questionsAnswer + " />";
				}
				if (questionsAnswer.equals("")){
					questionsAnswer = "N/A";}
				// Lines whose answer text contains "Send email to" are left out of the report.
				if(!questionsAnswer.contains("Send email to"))
					incidentSavedata = incidentSavedata + questionHeader + ": " + questionsAnswer + CRLF + CRLF;
			}

			// Photo entries and the signature file name follow under "***PHOTO***" and
			// "***SIGNATURE***" lines; the signature flag and name are cleared once written.
			if (selectedphotoArray.size() > 0){
				incidentSavedata = incidentSavedata + "***PHOTO***" + CRLF;
				for (int i = 0; i < selectedphotoArray.size(); i++ ){
					incidentSavedata = incidentSavedata + selectedphotoArray.get(i) + CRLF;
					}
				}

			if (GTConstants.isSignature){
				incidentSavedata = incidentSavedata + "***SIGNATURE***" + CRLF;
				incidentSavedata = incidentSavedata + signaturefileName + CRLF;
				GTConstants.isSignature = false;
				signaturefileName = "";
				}
			
			// When the third character of incidentCode is "1" the report goes to a running file
			// named from incidentName: an existing file gets only the body, a new one the whole
			// text. incidentCode needs at least three characters here.
			if(incidentCode.substring(2, 3).equals("1")){
				String appendToFile = GTConstants.dardestinationFolder+ ":" + incidentName +".txt";
				if(Utility.isfileExists(appendToFile)){
					String[] incidentText = incidentSavedata.split(CRLF);
					String textToAppend = "";
					// skip the header lines already in the file
					for(int i = 8; i < incidentText.length; i++ ){
						textToAppend = textToAppend + incidentText[i] + "\r\n" ;
					}
					Utility.write_to_file(appendToFile, textToAppend,true);
				}else{
					Utility.write_to_file(appendToFile, incidentSavedata,false);
				}
			}else{

				// Other reports get their own text file; the log line names the matching .pdf, so
				// "R1.txt" is logged as "R1.pdf".
				Utility.write_to_file(filePath, incidentSavedata,false);
				String pdfName = fileName.substring(0, fileName.length()-4) + ".pdf";
				Utility.write_to_file(GTConstants.dardestinationFolder+GTConstants.darfileName,  "Incident Report;" + incidentType.getText().toString() + ";" + pdfName + ";" + sTime + ";" + sDate + "\r\n", true);
				if (GTConstants.srpfileName.length()>1){
					Utility.write_to_file(GTConstants.dardestinationFolder+GTConstants.srpfileName,  "Incident Report;" + incidentType.getText().toString() + ";" + pdfName + ";" + sTime + ";" + sDate + "\r\n", true);
				}
			}
		}
		else {
			// Note entries log "Note;name;text;time;date", with name and text passed through
			// Utility.cleanString.
			darEntry = Utility.cleanString(user_Name.getText().toString()) + ";" + Utility.cleanString(activity_text.getText().toString());
			Utility.write_to_file(GTConstants.dardestinationFolder+GTConstants.darfileName,  "Note;" + darEntry + ";" + sTime + ";" + sDate + "\r\n", true);
			if (GTConstants.srpfileName.length()>1){
				Utility.write_to_file(GTConstants.dardestinationFolder+GTConstants.srpfileName,  "Note;" + darEntry + ";" + sTime + ";" + sDate + "\r\n", true);
			}
		}
		dataSaved = true;  //Set flag to true so that OnBackPressed process knows that the files were updated.
	}

	/**
	 * Builds and sends one message. For traffic it uses the first row of the local violation
	 * records for licenseNumber; with no row, messageUDP keeps whatever it held before. Other
	 * reports use Utility.getReportMessage with the note fields. Callers run it on a worker
	 * thread, so errors go through report_screen_toast.
	 */
	private void sendCodeToDatabase(boolean trafficCheck) {
		try {

			if (trafficCheck){
				
				Cursor myCursor = Utility.getTrafficViolations(this, licenseNumber);
				if (myCursor != null && myCursor.moveToFirst()) {
						//Get information from most recent record returned
					messageUDP = "$GV" + "," + GTConstants.LICENSE_ID.substring(7) + "," + 
							myCursor.getString(1) + "," + myCursor.getString(2) + "," + 
							myCursor.getString(3) + "," + myCursor.getString(4) + "," + 
							myCursor.getString(5);
				
				}
			}else{
					messageUDP = Utility.getReportMessage(report_type, sTime, sDate, GTConstants.report_name, activity_text.getText().toString());
			}
			
			//Wait till transmit buffer is free.
			while (Utility.isTransmitBusy()){
				Utility.Sleep(100L);
			}

			// Traffic and other reports differ only in the fourth argument passed to
			// Utility.sendDataToServer.
			if(!trafficModule){
				Utility.sendDataToServer(this,messageUDP, true, false, true);
			}else{
				Utility.sendDataToServer(this, messageUDP, true, true, true);
			}
		 
		} catch (Exception e) {
			report_screen_toast("error: " + e, false);
		}
	}
		
	/**
	 * Chooses how a finished report leaves the screen. A "*DMV*" ID sends a short message and
	 * closes; an append-coded incident is written by saveForAppend and closes. "%"-prefixed
	 * reports go straight to SendReport, and all others ask Send, with a delete offer for reports
	 * loaded from a file, or Save.
	 */
	private void showSendSave(){
		if (ID.equals("*DMV*")){
			// Fork thread to send data in background to DAR server.
				final Thread sendData = new Thread() {
					public void run() {
						Looper.prepare();
						// Uses replies 1 to 4 as first name, last name, plate and VIN, so a
						// "*DMV*" definition must place those questions there; the current time in
						// milliseconds serves as the key.
						String message = "First Name: " + replyFieldsArray.get(1) + "," +
								"Last Name: " + replyFieldsArray.get(2) + "," +
								"Plate: " + replyFieldsArray.get(3) + "," +
								"VIN: " + replyFieldsArray.get(4) + "," +
								"Key: " + String.valueOf(System.currentTimeMillis()) + "," ;
						messageUDP = Utility.getDMVMessage(message);
						Utility.sendDataToServer(ReportScreen.this,messageUDP, true, false, true);
					}
				};
				sendData.start();
			ToastMessage.displayToastFromResource(ReportScreen.this, 5, Gravity.CENTER, (ViewGroup) findViewById(R.id.toast_layout_root));
			dataSaved = true;  //Set flag to true to digress whether or not to save file.
			onBackPressed();
			return;
		}
		if(incidentCode.substring(2, 3).equals("1")){
			saveForAppend();
			dataSaved = true;  //Set flag to true to digress whether or not to save file.
			onBackPressed();
			return;
			}
		if (createActivity){
			SendReport();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(ReportScreen.this); 						
			builder.setTitle("Report");
			builder.setMessage("Send or Save report?");
			builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (fromFile){
						deleteFileDialog();
					}else {
						SendReport();
					}
				}
			}
			);
			// Save writes the .ird file for later editing instead of sending; a progress dialog
			// covers the wait and the CountDownTimer below closes the screen.
			builder.setNeutralButton("Save", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					runOnUiThread(new Runnable() {
						public void run() {pdialog = ProgressDialog.show(ReportScreen.this, "Please wait", "Saving file ...", true);
						//Run on ui thread prevents error msg
					}
			});

				sendReport = false;  //Set flag to false to state not to save file again when recurrsively calling onBackPress (2 References to onBackPress).  
				saveIncidentReport();
					// CountDownTimer calls onTick as soon as it starts, and then every 2 s. tickCount
					// skips that first tick, so the screen closes no earlier than about 2 s and no
					// later than the 6 s finish.
					new CountDownTimer(6000, 2000) {

						int tickCount = 0;
						public void onTick(long millisUntilFinished) {
							if (Utility.fileAccessComplete() && tickCount++ > 0) {
								Utility.setUploadAvailable();
								onBackPressed();
							}
						}

						public void onFinish() {
							try {
								Utility.setUploadAvailable();
								onBackPressed();
							} catch (Exception e){}
						}
					}.start();
				}
				}
			);
			builder.show();
		}		
	}
	
	/**
	 * Appends this report to files in dardestinationFolder named from the incident type text. The
	 * .txt file gets the header once and then each report's answers, .pho collects photo entries
	 * and .sig signature file names, each with its marker line only when the file is created.
	 */
	private void saveForAppend(){
		String appendToFile = GTConstants.dardestinationFolder+ incidentType.getText() +".txt";
		
		if(!Utility.isfileExists(appendToFile)) //For appending to existing file so do not add repetitive data.
		{
			String clientEmail = "";
			clientEmail = Utility.getCurrentAccountEmail(this, "@" + parseQA[0]);
			String incidentSavedata = parseQA[0] + CRLF;
			incidentSavedata = incidentSavedata + "Version:" + GTConstants.version + CRLF;
			incidentSavedata = incidentSavedata + "Email:" + clientEmail + CRLF;
			incidentSavedata = incidentSavedata + "ID:" + ID + CRLF;
			
			if(customLocation.isEmpty()){
				if (GTConstants.locationInfoDTO.getGpsFix()&&(fromFile == false)){
					incidentSavedata = incidentSavedata + "Location:" + "http://www.google.com/maps/place/" + String.valueOf(GTConstants.locationInfoDTO.getLatitude()) + "," + String.valueOf(GTConstants.locationInfoDTO.getLongitude()) + CRLF;
				}
				else{
					incidentSavedata = incidentSavedata + "Location:NA" + CRLF;
				}
			}
			else{  // custom location selected
				if((customLocation.equals("GPS")) && (GTConstants.locationInfoDTO.getGpsFix())&&(fromFile == false)){
					incidentSavedata = incidentSavedata + "Location:" + "http://www.google.com/maps/place/" + String.valueOf(GTConstants.locationInfoDTO.getLatitude()) + "," + String.valueOf(GTConstants.locationInfoDTO.getLongitude()) + CRLF;
				}
				else {
					incidentSavedata = incidentSavedata + "Location:" + customLocation + CRLF;
				}
			}
			incidentSavedata = incidentSavedata + Utility.getHeaderMessage("$GM", "19") + CRLF;
			incidentSavedata = incidentSavedata + "Incident Type: " + incidentDescription + CRLF;
			incidentSavedata = incidentSavedata + "Report Filed: " + sTime + "  " + sDate + CRLF;
			incidentSavedata = incidentSavedata + CRLF;
			Utility.write_to_file(appendToFile, incidentSavedata,false);
		}
		// Answers use the same layout as in saveReport, but "Send email to" lines are kept here.
		String questionHeader = "";   //  Question/Response
		String incidentSavedata = "";
		String questionsAnswer = "";  //  Response
		for(int i = 0; i < incidentFieldsArray.size(); i++){
			if(isyesNo(incidentFieldsArray.get(i))){
				questionHeader = yesNoString(incidentFieldsArray.get(i)) + "*Y/N";
				questionsAnswer = replyFieldsArray.get(i);
				if (questionsAnswer.equals("*Y*")){
					questionsAnswer = "  Yes";
				}
				if (questionsAnswer.equals("*N*")){
					questionsAnswer = "  No";
				}
			}else if(isdropDown(incidentFieldsArray.get(i),false)){
				questionHeader = dropDownString(incidentFieldsArray.get(i));
				questionsAnswer = replyFieldsArray.get(i);
			}else if(isTimePicker(incidentFieldsArray.get(i))){
				questionHeader = timePickerString(incidentFieldsArray.get(i));
				questionsAnswer = replyFieldsArray.get(i);
			}
			else if(isDatePicker(incidentFieldsArray.get(i))){
				questionHeader = datePickerString(incidentFieldsArray.get(i));
				questionsAnswer = replyFieldsArray.get(i);
			}
			else if(ischeckBox(incidentFieldsArray.get(i),false)){
				questionHeader = incidentFieldsArray.get(i);
				questionsAnswer = replyFieldsArray.get(i);
			}
			else{
				questionHeader = incidentFieldsArray.get(i);
				questionsAnswer = "< " + Utility.cleanReportString(replyFieldsArray.get(i));
				questionsAnswer = questionsAnswer + " />";
				}
			if (questionsAnswer.equals("")){
				questionsAnswer = "N/A";}
			incidentSavedata = incidentSavedata + questionHeader + ": " + questionsAnswer + CRLF + CRLF;
			
			}
		Utility.write_to_file(appendToFile, incidentSavedata,true);

		appendToFile = GTConstants.dardestinationFolder + incidentType.getText() +".pho";
		if (selectedphotoArray.size() > 0){
			if (Utility.isfileExists(appendToFile)){
					incidentSavedata = "";
					for (int i = 0; i < selectedphotoArray.size(); i++ ){
						incidentSavedata = incidentSavedata + selectedphotoArray.get(i) + CRLF;
					}
				Utility.write_to_file(appendToFile, incidentSavedata,true);
					}
			else {			
					incidentSavedata = "***PHOTO***" + CRLF;
					for (int i = 0; i < selectedphotoArray.size(); i++ ){
						incidentSavedata = incidentSavedata + selectedphotoArray.get(i) + CRLF;
					}
				Utility.write_to_file(appendToFile, incidentSavedata,false);
				}
			}
			
		if (GTConstants.isSignature){
			appendToFile = GTConstants.dardestinationFolder + incidentType.getText() +".sig";
			if(!Utility.isfileExists(appendToFile)){
					incidentSavedata = "***SIGNATURE***" + CRLF + signaturefileName + CRLF;						
				Utility.write_to_file(appendToFile, incidentSavedata,false);	
			}else{
				incidentSavedata = signaturefileName + CRLF;
				Utility.write_to_file(appendToFile, incidentSavedata, true);
			}
			GTConstants.isSignature = false;
			signaturefileName = "";
			}
	}
	
	/**
	 * Writes the report, waits as in the note Send button for storage to finish (skipped when
	 * new_report is set), marks files for upload and closes; saveReport sets dataSaved, so
	 * onBackPressed exits without asking.
	 */
	private void SendReport() {
			saveReport();
			Utility.initializeGeneralTimer(2000L);
			if (GTConstants.new_report == false){
				while((dataSaved == false)&&(Utility.getgeneraltimerFlag() == false)&&(Utility.fileAccessComplete() == false)){
					//Wait for files to be saved.
				}
			}
			Utility.setUploadAvailable();
			onBackPressed();  
		}

	/**
	 * Writes the resumable .ird file read back by getreportfromFile, one value per line. The order
	 * is format version, app version, ID, the counts of replies, photos and parseQA entries, and a
	 * Y/N signature flag. Then come title, description, prompts, replies, photos, the full parseQA
	 * when it has more than one entry, and the signature file name if any.
	 */
	private void saveIncidentReport(){
		//Save formated incident report
		String reportInfo = "";
		reportInfo = fileVersion + CRLF;
		reportInfo = reportInfo + appVersion + CRLF;
		reportInfo = reportInfo + ID + CRLF;
		String fqfn = createsavedreportfileName();
		reportInfo = reportInfo + String.valueOf(replyFieldsArray.size()) + CRLF;  //size "RO"
		reportInfo = reportInfo + String.valueOf(selectedphotoArray.size()) + CRLF;  //size "LP"
		reportInfo = reportInfo + String.valueOf(parseQA.length) + CRLF;  //size "QA"
		if(GTConstants.isSignature){
			reportInfo = reportInfo + "Y" + CRLF;
		}else{
			reportInfo = reportInfo + "N" + CRLF;
			}
		reportInfo = reportInfo + parseQA[0] + CRLF;
		
		reportInfo = reportInfo + incidentDescription + CRLF;
		//The fields displayed wont match the QA fields.
		for(int i = 0; i < incidentFieldsArray.size(); i++){
			reportInfo = reportInfo + incidentFieldsArray.get(i) + CRLF;
		}

		for(int i = 0; i < replyFieldsArray.size(); i++){
			// Line breaks inside answers become "~" so each reply stays on one line;
			// getreportfromFile turns "~" back into newlines.
			reportInfo = reportInfo + replyFieldsArray.get(i).replace("\n\r", "~").replace("\n", "~").replace("\r", "") + CRLF;
		}
		if (selectedphotoArray.size() > 0){
			for (int i = 0; i < selectedphotoArray.size(); i++ ){
				reportInfo = reportInfo + selectedphotoArray.get(i) + CRLF;
				}
			}
		if (parseQA.length > 1){
			for(int i = 0; i < parseQA.length; i++){
			reportInfo = reportInfo + parseQA[i] + CRLF;
			}
		}
		
		if (GTConstants.isSignature){
			reportInfo = reportInfo + signaturefileName;
		}   
		
		Utility.write_to_file(fqfn, reportInfo,false);
		}
	
	/**
	 * Reads a saved report in the order saveIncidentReport writes it. A first line with "." is the
	 * format version; when Utility.getVersionInt gives more than 100 the app version and ID
	 * follow, then the three counts. A first line without "." is an older file starting with the
	 * reply count, then the photo count, with no parseQA section. Any read or parse error shows a
	 * toast and keeps what was read so far.
	 */
	private void getreportfromFile(String fName){
		int ROsize = 0;
		int LPsize = 0;
		int QAsize;
		boolean FiledFileSignature;
		fromfilefileName = new File(fName); 
		try{
            FileInputStream fis = new FileInputStream(fromfilefileName);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(fis));
			
			String aDataRow = myReader.readLine();
			if(aDataRow.contains(".")){
				long version = Utility.getVersionInt(aDataRow);

				if(version > 100){   //then new incident report	version > v1
					appVersion = myReader.readLine();
					ID = myReader.readLine();
				}
				ROsize = Integer.valueOf(myReader.readLine());
				LPsize = Integer.valueOf(myReader.readLine());
				QAsize = Integer.valueOf(myReader.readLine());
			}else{  //OLD FORMAT
				ROsize = Integer.valueOf(aDataRow);
				LPsize = Integer.valueOf(myReader.readLine());
				QAsize = -1;
			}
			FiledFileSignature = myReader.readLine().equals("Y");
			parseQA[0] = myReader.readLine();
			// A saved title of "Parking Violation Report" restores traffic mode, since traffic
			// reports are saved under that title.
			if(parseQA[0].equalsIgnoreCase("Parking Violation Report"))
				trafficModule = true;
			incidentDescription = myReader.readLine();
			//The fields displayed wont match the QA fields.
			for(int i = 0; i < ROsize; i++){
				aDataRow = myReader.readLine();
				incidentFieldsArray.add(aDataRow);
			}
			// The reply count is used for both the prompt and the reply sections, which holds
			// because both lists grow together.
			for(int i = 0; i < ROsize; i++){
				aDataRow = myReader.readLine().replace("~", "\n");   //~ is replace string for new line
				replyFieldsArray.add(aDataRow);
			}
			for(int i = 0; i < LPsize; i++){
				aDataRow = myReader.readLine();
				selectedphotoArray.add(aDataRow);
			}
			// parseQA lines exist only when more than one entry was saved, matching
			// saveIncidentReport; otherwise the current parseQA and its title stay.
			if(QAsize > 1){
				parseQA = new String[QAsize];
			for(int i = 0; i < QAsize; i++){
				aDataRow = myReader.readLine();
				parseQA[i]=aDataRow;
				}
			}
			if(FiledFileSignature){
				aDataRow = myReader.readLine();
				signaturefileName = aDataRow;
				GTConstants.isSignature = true;
			}
			fis.close();
			myReader.close();
        } catch (Exception e) {
        	Toast.makeText(ReportScreen.this, "Error: " + e, Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * New reports are named from the first 15 characters of the description, a space and a "MMM dd
	 * hh:mm yyyy" stamp on a 12-hour clock, passed through Utility.cleanString, with ".ird" added.
	 * A report loaded from a file keeps its file name, so saving replaces it.
	 */
	private String createsavedreportfileName(){
		if (fromfilefileName == null){
		Date currentdate = Calendar.getInstance().getTime();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd hh:mm yyyy", Locale.US);

			String dateStamp = dateFormatter.format(currentdate);
			String internalfileName = incidentDescription;
			if (internalfileName.length() > 15){
				internalfileName = internalfileName.substring(0, 15);
			}
			internalfileName = internalfileName + " " + dateStamp;
			
			internalfileName = Utility.cleanString(internalfileName) + ".ird";
			
			return  GTConstants.documentfileFolder + internalfileName;
		}else{
			return GTConstants.documentfileFolder + fromfilefileName.getName();
		}
	}
	
	/**
	 * Copies bytes 1 KB at a time from fromPath plus the last name part of fromFileName to toPath
	 * + toFileName; any error stops the copy without a message.
	 */
	private void copyFile(String fromPath, String fromFileName, String toPath, String toFileName){
		String name = new File(fromFileName).getName();
	    try {
	    	InputStream myInput = new FileInputStream(fromPath + name);
	    	OutputStream outStream = new FileOutputStream(toPath + toFileName);
	           
	        // Transfer bytes from in to out
	        byte[] buf = new byte[1024];
	        int len;
	        while ((len = myInput.read(buf)) != -1) {
	        	outStream.write(buf, 0, len);      
	        }
	        
	        myInput.close();
	        outStream.flush();
	        outStream.close();   
	    } catch (Exception ex) {
	    }
	}
	
	
	/**
	 * Asks for text about a photo and records it. A "Title" call chains to a "Description" call.
	 * The Description answer, or Cancel, adds a "name;rotation;title;description" entry to
	 * selectedphotoArray, resets both texts to "NA", then offers another photo on the multi-photo
	 * prompt or presses Next.
	 */
	private void show_photoText_dialog(final String inputType,final String file_name, final String fullfileName)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Photo");
		if(inputType.equals("Title")){
			builder.setMessage("Add Photo Title");
		}
		if(inputType.equals("Description")){
			builder.setMessage("Add Photo Description");
		}
		final EditText input = new EditText(this); 
		builder.setView(input);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(inputType.equals("Title")){
					photoTitle = Utility.cleanString(input.getText().toString().trim());
					show_photoText_dialog("Description", file_name,fullfileName);
				}
				if(inputType.equals("Description")){
					photoDescription = Utility.cleanString(input.getText().toString().trim());
					// Names containing GTConstants.UNIQUE_ID are rebuilt from part of LICENSE_ID
					// and the second and third "_" parts; if that split fails, the name is used as
					// given.
					if (file_name.contains(GTConstants.UNIQUE_ID)){
						try{
							String[] splitFile = file_name.split("_");
							String modFileName = GTConstants.LICENSE_ID.substring(7) + "_" + splitFile[1] + "_" + splitFile[2] + ".jpg";
							selectedphotoArray.add(modFileName + ";" + Utility.getImageRotation(ReportScreen.this,fullfileName) + ";" + photoTitle + ";" + photoDescription);
						}catch(Exception e){
							selectedphotoArray.add( file_name +  ";" + Utility.getImageRotation(ReportScreen.this,fullfileName) + ";" + photoTitle + ";" + photoDescription);
						}

					}
					else{
						selectedphotoArray.add( file_name +  ";" + Utility.getImageRotation(ReportScreen.this,fullfileName) + ";" + photoTitle + ";" + photoDescription);
					}
					photoTitle = "NA"; //reset to default before next photo;
					photoDescription = "NA"; //reset to default before next photo;
					if (promptText.getText().toString().contains("Photos Taken / Take a photo")){
						photoDialog();
					}
					else{
						btn_nextdone.performClick();  //move on to the next field
					}
				}
			}
		});
		// Cancel records the photo the same way with the description left at "NA", so a
		// Description step always adds the photo.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
    				if(inputType.equals("Title")){
    					show_photoText_dialog("Description", file_name,fullfileName);
    				}
    				if(inputType.equals("Description")){
						if (file_name.contains(GTConstants.UNIQUE_ID)){
							try{
								String[] splitFile = file_name.split("_");
								String modFileName = GTConstants.LICENSE_ID.substring(7) + "_" + splitFile[1] + "_" + splitFile[2] + ".jpg";
								selectedphotoArray.add(modFileName + ";" + Utility.getImageRotation(ReportScreen.this,fullfileName) + ";" + photoTitle + ";" + photoDescription);
							}catch(Exception e){
								selectedphotoArray.add( file_name +  ";" + Utility.getImageRotation(ReportScreen.this,fullfileName) + ";" + photoTitle + ";" + photoDescription);
							}

						}
						else{
							selectedphotoArray.add( file_name +  ";" + Utility.getImageRotation(ReportScreen.this,fullfileName) + ";" + photoTitle + ";" + photoDescription);
						}
        				photoTitle = "NA"; //reset to default before next photo;
        				photoDescription = "NA"; //reset to default before next photo;
        				if (promptText.getText().toString().contains("Photos Taken / Take a photo")){
        					photoDialog();
        				}
        				else{
        					btn_nextdone.performClick();  //move on to the next field
        				}
    				}
			 	}
		    }
		  );
		builder.show();
	}	
	
	/**
	 * Starts from the current time, or from the field's text when it matches digits like "9:05".
	 * The choice is written back as hour of day without padding and two-digit minutes, so 9 and 5
	 * give "9:05"; the false argument selects the 12-hour picker view.
	 */
	private void showTimePicker(){
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		if (dataField.getText().toString().contains(":")){
			String[] timeString = dataField.getText().toString().split(":");
			if (dataField.getText().toString().matches("\\d{1,2}:\\d{1,2}")){
				hour = Integer.valueOf(timeString[0]);
				minute = Integer.valueOf(timeString[1]);
			}
		}
		TimePickerDialog timePickerDialog = new TimePickerDialog(this,
			    new TimePickerDialog.OnTimeSetListener() {
				        @Override
			        public void onTimeSet(TimePicker view, int hour, int minute) {
					String currentTime = "";
				        	currentTime = String.valueOf(hour);
					if (minute < 10){
						currentTime = currentTime + ":0" + String.valueOf(minute);
					}
					else{
						currentTime = currentTime + ":" + String.valueOf(minute);
					}
					dataField.setText(currentTime);	
		        	}
		   	}, hour, minute,false);
		timePickerDialog.show();
	}

	/**
	 * Starts from today's date, or from the field's text when it matches month-day-year digits.
	 * The choice is written back as two-digit month and day with the year after, so month index 2
	 * and day 7 give "03-07-" followed by the year.
	 */
	private void showDatePicker(){

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		if (dataField.getText().toString().contains("-")){
			String[] timeString = dataField.getText().toString().split("-");
			if (dataField.getText().toString().matches("\\d{1,2}-\\d{1,2}-\\d{1,4}")){
				year = Integer.valueOf(timeString[2]);
				month = Integer.valueOf(timeString[0])-1; //Months are numbered starting from 0
				day = Integer.valueOf(timeString[1]);
			}
		}
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view,  int year, int monthOfYear, int dayOfMonth) {
					String date = "";
					monthOfYear++; //Month is between 0-11, must increment
					if (monthOfYear < 10) {
						date = "0" + String.valueOf(monthOfYear);
					} else {
						date = String.valueOf(monthOfYear);
					}
					if (dayOfMonth < 10) {
						date = date  + "-0" + String.valueOf(dayOfMonth);
					} else {
						date = date  + "-" + String.valueOf(dayOfMonth);
					}
					date = date + "-" + String.valueOf(year);
					dataField.setText(date);
				}
			}, year, month, day);
			datePickerDialog.show();
	}

}
