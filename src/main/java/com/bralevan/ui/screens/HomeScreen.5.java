package com.bralevan.ui.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevan.R;
import com.bralevan.bgservices.MainService;
import com.bralevan.db.eventsDataBase;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeScreen extends Activity {

	eventsDataBase eDB;

	Spinner spinner;
	Button btn_time_attendance;
	long id;
	public boolean offShiftTourSelectedEvent=false;
	public boolean freeTourSelected=false;
	public int numFreeTagsScanned=0;
	PowerManager.WakeLock wl=null;
	static String selectedCode;
	public Context ctx;
	static String clockInTime;
	boolean onLineClockIn=false;
	boolean onLineClockOut=false;
	static String CRLF="\r\n";
	static int dialogCounter=0;
	static boolean newRegistration;
	static TextView textWarning;
	static boolean loadingState=false;
	static String lunchTime="00:00:00:00";
	static String breakTime="00:00:00:00";
	static int lunchoutLocation=-1;
	static int breakoutLocation=-1;
	static int touritemNumber=-1;
	static String tourTime="";
	static Long tourEnd=0L;
	static List<String> tourPhotos=new ArrayList<String>();
	static long alertSystemTime=-1;
	
	/**
	 * Restores the saved shift session into GTConstants and the static fields. loadingState is
	 * cleared on every exit, including both early returns.
	 */
	private void reloadParameters(){
		loadPreferenceDataBase();
		loadGTParams();
		String paramsSaved;
    	try{
        	// Only the exact text "true" counts as a saved session; any other value or an
        	// exception leaves the defaults untouched.
        	paramsSaved=Utility.getsharedPreference(this,"ParamsSaved");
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
		// Only this key gets a fallback, "120000"; the other string keys keep whatever the lookup
		// returns.
		GTConstants.LOCATIONUPDATESINTERVAL=Utility.getsharedPreference(this,"mainTimer");
		if(GTConstants.LOCATIONUPDATESINTERVAL==null){
			GTConstants.LOCATIONUPDATESINTERVAL="120000";
		}
		GTConstants.PANIC_NUMBER=Utility.getsharedPreference(this,"panicNumber");
		GTConstants.locateLicenses=Utility.getsharedPreference(this,"locateLicenses");
		// These keys must hold numeric text: Integer.valueOf and Long.valueOf throw on anything
		// else, and nothing in this method catches that.
		lunchoutLocation=Integer.valueOf(Utility.getsharedPreference(this,"lunchoutLocation"));
		breakoutLocation=Integer.valueOf(Utility.getsharedPreference(this,"breakoutLocation"));
		touritemNumber=Integer.valueOf(Utility.getsharedPreference(this,"touritemNumber"));
		GTConstants.lastTagScanTime=Integer.valueOf(Utility.getsharedPreference(this,"lastTagScan"));
		numFreeTagsScanned=Integer.valueOf(Utility.getsharedPreference(this,"numFreeTagsScanned"));
		tourEnd=Long.valueOf(Utility.getsharedPreference(this,"TourEnd"));
		alertSystemTime=Long.valueOf(Utility.getsharedPreference(this,"alertSystemTime"));
		GTConstants.messageTimer=Long.valueOf(Utility.getsharedPreference(this,"messageTimer"));
		// Not restored from preferences, so the no-motion timer restarts from the moment of
		// reload.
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
		
		GTConstants.schMessageArray=Utility.getSchMessages(this);
		GTConstants.geoFenceArray=Utility.getGpsGeoFence(this,1);

		//OnShift
		if(Utility.getsharedPreference(this,"ShiftState").equals(GTConstants.onShift)){
			spinner.setEnabled(true);
			GTConstants.sendData=true;
		}
		else{
			GTConstants.sendData=false;
		}
    	try{
    		// The spinner is looked up and initialized at most once; any error while doing so is
    		// ignored.
    		if(spinner==null){
    			spinner = (Spinner) findViewById(R.id.spinner_list);
    			initializeSpinnerControl();
    		}
    	}catch(Exception e){}
    	// The time-and-attendance button is usable only with online T&A. When disabled it is
    	// greyed with a MULTIPLY filter, and enabling it clears the filter.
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
	 * Static, so it relies on textWarning already being bound. In assign-tags mode or during a new
	 * registration the text is shown as given, without the status header.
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
			int idirFileCount=Utility.getnumFiles(new File(GTConstants.sendfileFolder));
			if((idirFileCount>0)||(Utility.getNumDBRecords()>0)){
				tempString=tempString+"Data and/or Files pending..."+CRLF+"Do not power off!"+CRLF;
			}
			// Messages of one character or less are left out, as are the account and tour names
			// below.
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
	 * Runs the start-of-shift sequence: state, timers, report files, events, then a save of all
	 * parameters.
	 */
	private void startShiftCode(){
		// The tour check applies only when tours are enabled. A tour name shorter than 2
		// characters counts as none selected.
		if(GTConstants.isRequireTourSelected&&(GTConstants.tourName.length()<2)&&GTConstants.isTour){
			showAlert("Warning", "You must first select a tour!.  Go to menu->Select Tour  and select your tour.",true,"");
			return;
		}
		ToastMessage.displayToastFromResource(HomeScreen.this,5,Gravity.CENTER,(ViewGroup)findViewById(R.id.toast_layout_root) );
		// Not cancelable; the only dismissal is in the 2000 ms timer below.
		final AlertDialog pdialog=new AlertDialog.Builder(HomeScreen.this).create();
		if(GTConstants.isConstantUpdate)
			pdialog.setTitle("Constant Update");
		else
			pdialog.setTitle("Please wait");
		pdialog.setMessage("Starting shift ...");
		pdialog.setCancelable(false);
		pdialog.show();
		GTConstants.immediateEndShift=false;
		dialogCounter=0;
		GTConstants.warningMessage="";
		GTConstants.scheduledMessage="";

		GTConstants.messageTimer=Utility.getSystemTime(true);
		GTConstants.noMotionTimer=Utility.getSystemTime(false);
		spinner.setEnabled(true);
		if(GTConstants.isConstantUpdate){
			// With constant update the last position is zeroed before the location listener is
			// reopened further down.
			GTConstants.locationInfoDTO.setLatitude(0.0);
			GTConstants.locationInfoDTO.setLongitude(0.0);
		}
		GTConstants.geoFenceArray=Utility.getGpsGeoFence(this,1);
		GTConstants.schMessageArray=Utility.getSchMessages(this);
		GTConstants.lastTagScanTime=Utility.numSeconds();
		initializeStatusTimer();
		GTConstants.isOnSleep=false;
		alertSystemTime=Utility.getSystemTime(true);
		GTConstants.scheduledMessage="";
		tourPhotos.clear();
		Utility.setcurrentState(GTConstants.onShift);
		invalidateOptionsMenu();
		setuserBanner();
		try{
			// The wake lock is held only when pings are off and a lock exists; failures are
			// ignored.
			if(!GTConstants.sendPing)
				if(wl!=null)
					wl.acquire();
		}catch(Exception e){}
		// onFinish runs 2000 ms later, after this method has already written the files and sent
		// the clock-in events.
		new CountDownTimer(2000,1000){
			public void onTick(long millisUntilFinished){
			}
			public void onFinish(){
				if(pdialog!=null)
					pdialog.dismiss();
				String startMsg=Utility.getStartShiftMessage(HomeScreen.this);
				if((startMsg!=null)&&startMsg.length()>2)
					showAlert("Start Shift Message", startMsg,true,"");
				if(GTConstants.officerUsername.contains("@")&&(GTConstants.officerUsername.length()>6)&&GTConstants.isAddOfficerToDarEmail)
					showAlert("Message", "Activity Report will be sent to: "+GTConstants.officerUsername,true,"");
				LogOnOffADP();
			}
		}.start();
		
		// The events database is emptied at every shift start, before the report header is
		// written.
		try{
			eDB.open();
			eDB.deleteDB();
			eDB.close();
			Utility.createDarHeader(HomeScreen.this,true,GTConstants.report_name,"");
			// Report lines are semicolon separated, e.g. "Start shift;<battery>;<time>;<date>".
			Utility.write_to_file(GTConstants.dardestinationFolder+GTConstants.darfileName,"Start shift"+";"+GTConstants.currentBatteryPercent+";"+Utility.getLocalTime()+";"+Utility.getLocalDate()+CRLF,true);
			if(GTConstants.srpfileName.length()>1)
				Utility.write_to_file(GTConstants.dardestinationFolder+GTConstants.srpfileName,"Name"+";"+GTConstants.report_name+CRLF+"Start shift"+";"+GTConstants.currentBatteryPercent+";"+Utility.getLocalTime()+";"+Utility.getLocalDate()+CRLF,true);
			if(GTConstants.isTimeandAttendance){
				// substring(7) drops the first 7 characters of LICENSE_ID, so it must be at least
				// 7 long. For "ABCDEFG12345" the name starts "12345_".
				GTConstants.tarfileName=GTConstants.LICENSE_ID.substring(7)+"_"+Utility.getUTCDate()+"_"+Utility.getUTCTime()+".tar";
				Utility.write_to_file(GTConstants.dardestinationFolder+GTConstants.tarfileName,"Name"+";"+GTConstants.report_name+CRLF+"Start shift"+";"+Utility.getLocalTime()+";"+Utility.getLocalDate()+CRLF,false);
			}
			// A tour chosen while off shift is logged once here, then the flag is cleared.
			if(offShiftTourSelectedEvent){
				offShiftTourSelectedEvent=false;
				Utility.write_to_file(GTConstants.dardestinationFolder+GTConstants.darfileName,"Event; Tour "+GTConstants.tourName+" selected"+";"+Utility.getLocalTime()+";"+Utility.getLocalDate()+CRLF,true);
			}
		}catch(Exception e){Toast.makeText(HomeScreen.this,"error = "+e,Toast.LENGTH_LONG).show();}

		// Set before the two clock-in events below are sent.
		GTConstants.sendData=true;
		send_event("11",false);// clock in
		// Same license suffix plus "0000011"; e.g. suffix "12345" gives "123450000011".
		send_event(GTConstants.LICENSE_ID.substring(7)+"0000011",false);
		// Locale.US keeps the digits and the MM-dd-yy HH:mm:ss pattern fixed regardless of device
		// language.
		Utility.setSessionStart(new SimpleDateFormat("MM-dd-yy HH:mm:ss",Locale.US).format(new Date()));
		Utility.resetisConnecting();
		GTConstants.isGeoFence=false;
		GTConstants.lastGeoFence=" ";
		MainService.openLocationListener();

		spinner.setSelection(2);
		setwarningText("");
		if(GTConstants.isTimeandAttendance)
			show_taa_scan(true,false);
	        Utility.setShiftState(ctx,true,false);
	        Utility.phpAddToStatus(HomeScreen.this);
	        if(GTConstants.isOnlineTimeandAttendance){
	        	btn_time_attendance.setEnabled(true);
	       		btn_time_attendance.getBackground().setColorFilter(null);
	        }
		// Persists everything so reloadParameters can restore this shift.
		saveParameters();
	}

}
