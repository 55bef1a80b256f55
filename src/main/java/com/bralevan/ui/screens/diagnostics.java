/*
 * Shows a live, scrolling text report of connection, GPS, Wi-Fi location, pending data and device
 * settings. The report is read from static state in GTConstants and Utility and redrawn on the
 * main thread every two seconds by a Timer. The menu opens the map or system settings, resets GPS,
 * sends a "$GD" line to the server, or toggles settings through a confirm dialog that saves each
 * change to shared preferences, the PHP parameters and the GTParams table. On back, changed
 * parameters are written out and flagged for upload.
 */
package com.bralevan.ui.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevan.R;
import com.bralevan.bgservices.MainService;
import com.bralevan.db.GTParams;
import com.bralevan.db.GuardTraxDB;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class diagnostics extends Activity{

	TextView textDiags;
	/**
	 * Application context from onCreate; timer callbacks post to its main looper, and toasts and
	 * send checks use it.
	 */
	Context ctx;
	GuardTraxDB myDatabase;
	/**
	 * Set by each confirmed toggle except clearing logged data; onBackPressed uses it to decide
	 * whether to write the parameter file and flag an upload.
	 */
	boolean dataBaseUpdated = false;
	/**
	 * Static, so it is shared across instances; onDestroy cancels and nulls it, and each onCreate
	 * schedules a new one.
	 */
	static Timer diagTimer;
	

	@Override	
	public void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);

        ctx = this.getApplicationContext();

		setContentView(R.layout.diagnostics);

		textDiags = (TextView) findViewById(R.id.diagText);
		textDiags.setMovementMethod(new ScrollingMovementMethod());


		// Held unopened; createDiagString opens and closes it around each count.
		myDatabase = new GuardTraxDB(this);


		// Starts location updates so the report has fresh fixes; onBackPressed may pause them
		// again.
		MainService.openLocationListener();
		initializeTimer();
		// Draws at once, because the timer's first run waits two seconds.
		displayDiagnostics();

		// Raised while this screen is open and lowered again in onBackPressed.
		GTConstants.isDignostics = true;

	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(dataBaseUpdated){
			Utility.writeGTParamToFile(this);
			Utility.setUploadAvailable(); //to send php
		}
		GTConstants.isDignostics = false;
		// Location updates stop on leaving only when off shift with neither off-shift tracking nor
		// a pending ping; otherwise they keep running.
		if (Utility.getcurrentState().equals(GTConstants.offShift) 
				&& (!GTConstants.offShiftTracking) 
				&& (!GTConstants.sendPing)){
			MainService.pauseLocationListener();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the refresh task so it no longer posts redraws once the activity is gone; purge
		// drops the cancelled task from the timer queue.
		if(diagTimer != null){
			diagTimer.cancel();
			diagTimer.purge();
			diagTimer = null;
		}
	}


	// Builds the options menu
	@SuppressLint("DefaultLocale")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/*
	      group  – The group identifier that this item should be part of. This can be used to define groups of items for batch state changes. Normally use NONE if an item should not be in a group.
	      id  – Unique item ID. Use NONE if you do not need a unique ID.
	      order – The order for the item. Use NONE if you do not care about the order. See Menu.getOrder().
	      title – The text to display for the item.
		 */
		menu.add(Menu.FIRST, 0,0, "Map location");
		menu.add(Menu.FIRST, 1,1, "Send diagnostics");
		menu.add(Menu.FIRST, 2,2, "GPS Settings");
		menu.add(Menu.FIRST, 3,3, "Reset GPS");
		menu.add(Menu.FIRST, 4,4, "APN settings");
		menu.add(Menu.FIRST, 5,5, "UDP / TCP");
		menu.add(Menu.FIRST, 6,6, "Internal / External Scanner");
		menu.add(Menu.FIRST, 7,7, "Switch ON / OFF AGPS");
		menu.add(Menu.FIRST, 8,8, "Add Officers");
		menu.add(Menu.FIRST, 9,9, "Clear logged data");

		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){

		// Before displaying the menu options is a good time to determine if the google maps will display!
		if(Utility.allowSend(ctx, false)){
			// getItem works by position, so items 0 and 1 are the map and send entries only while
			// they are added first; both are enabled only when Utility.allowSend passes.
			menu.getItem(0).setEnabled(true);
			menu.getItem(1).setEnabled(true);
		} else {
			menu.getItem(0).setEnabled(false);
			menu.getItem(1).setEnabled(false);
		} 
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Implement menu item tasks    	  
		switch (item.getItemId()){
		case 0:{
			// Use geo intent to open google map

			// This code creates a string query that essentially centers the google map and drops
			// a pinpoint on the current location.
			double lat = GTConstants.locationInfoDTO.getLatitude();
			double lon = GTConstants.locationInfoDTO.getLongitude();

			// For lat 45.5 and lon -73.6 this builds geo:45.5,-73.6, then a query of the encoded
			// "45.5,-73.6(Your Location)" that drops a labelled pin, then zoom level 16.
			String url = "geo:" + lat + "," + lon;
			url += "?q=" + Uri.encode(lat + "," + lon + "(Your Location)");
			url += "&z=16";

			Uri uri = Uri.parse(url);
			Intent mapIntention = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(mapIntention);

			return true;
		}
		case 1:
			Toast.makeText(ctx, "Sending data...", Toast.LENGTH_SHORT).show();
			// The string, including its record count from the database, is built on this thread;
			// only the send runs on a worker thread.
			sendtoDatabase(createDiagString()); 
			return true;
		case 2:
			confirmgpsSettings();
			return true;	
		case 3:
			try{
				MainService.restGPS();

				final Dialog pdialog = ProgressDialog.show(this, "Please wait", "Resetting GPS ...\r\nIt may take several minutes for GPS to be restored!", true);

				// Waits five seconds behind a progress dialog, then zeroes the shared fix and
				// marks it invalid ("V"), so the report shows no stale position until a new fix
				// arrives.
				new CountDownTimer(5000, 1000)
				{ 

					@Override
					public void onFinish() {
						if (pdialog != null){
							pdialog.dismiss();
						}
						GTConstants.locationInfoDTO.setLatitude(0);
						GTConstants.locationInfoDTO.setLongitude(0);
						GTConstants.locationInfoDTO.setGpsSpeed(0);
						GTConstants.locationInfoDTO.setGpsStatus("V");
						GTConstants.locationInfoDTO.setNumSats(0);
						displayDiagnostics();
					}

					@Override
					public void onTick(long millisUntilFinished) {

					}
				}.start();	
			}catch(Exception e){
				Toast.makeText(ctx, "Error: "+e , Toast.LENGTH_SHORT).show();

			}
		return true;

		case 4:
			confirmapnSettings();
			return true;

		case 5:{
			// The prompt names the opposite of the current value, because OK flips it.
			OKCancel("Communications Protocol",(GTConstants.sendUDP ? "Change to TCP?" : "Change to UDP?"), "protocol");
			return true;
		}
		case 6:{
			OKCancel("Barcode Scanner", (GTConstants.useExternalScannerApp ? "Change to Internal Scanner?" : "Change to External Scanner?"), "scanner");
			return true;
		}
		case 7:{
			OKCancel("Assisted GPS", (GTConstants.allowAssistedGps ? "Change to NO Assisted GPS?" : "Change to Allow Assisted GPS?"), "assistedgps");
			return true;
		}
		case 8:{
			OKCancel("Officers", (GTConstants.isAllowAddOfficers ? "Do not allow Add Officers?" : "Allow Add Officers?"), "addOfficers");
			return true;
		}
		case 9:{
			OKCancel("data", "Clear logged data?" , "loggedData");
			return true;
		}	

		default:
			return super.onOptionsItemSelected(item);

		}          
	}
	

	/**
	 * Confirm dialog in which action selects what OK does. Each of the four toggle branches flips
	 * a GTConstants flag and saves it to shared preferences, the PHP parameters and a GTParams
	 * row. An action string that matches no branch does nothing, and Cancel changes nothing.
	 */
	private void OKCancel(String title, String message, final String action){
		AlertDialog.Builder builder = new AlertDialog.Builder(diagnostics.this);
		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				if(action.equals("protocol")){
					GTConstants.sendUDP = !GTConstants.sendUDP;

					// Store keys differ per setting and store, e.g. useExternalScannerApp in the
					// shared preferences and externalScanner in the PHP parameters and GTParams
					// for the scanner. Keep each as written, since stored values are found by
					// these exact names.
					Utility.storesharedPreference(diagnostics.this, "sendUDP", String.valueOf(GTConstants.sendUDP));
					Utility.phpPutParameter(diagnostics.this, "sendUDP", String.valueOf(GTConstants.sendUDP));


					GTParams myParamsdb = new GTParams(diagnostics.this);
					myParamsdb.open();
					Cursor cParam = myParamsdb.getRecordByParameter("sendUDP");
					// Column 0 of the found row is used as the record id, so an existing parameter
					// is updated in place and repeated toggles never add a second row; with no
					// row, one is inserted.
					if (cParam != null && cParam.moveToFirst()) {
						myParamsdb.UpdateRecord(cParam.getInt(0), "sendUDP", String.valueOf(GTConstants.sendUDP));
						
					}else{
						myParamsdb.insertRecord("sendUDP", String.valueOf(GTConstants.sendUDP));
					}
					myParamsdb.close();
					// Makes onBackPressed write the parameter file and flag an upload.
					dataBaseUpdated = true;
				}
				
				if(action.equals("scanner")){
					GTConstants.useExternalScannerApp = !GTConstants.useExternalScannerApp;

					Utility.storesharedPreference(diagnostics.this, "useExternalScannerApp", String.valueOf(GTConstants.useExternalScannerApp));
					Utility.phpPutParameter(diagnostics.this, "externalScanner", String.valueOf(GTConstants.useExternalScannerApp));


					GTParams myParamsdb = new GTParams(diagnostics.this);
					myParamsdb.open();
					Cursor cParam = myParamsdb.getRecordByParameter("externalScanner");
					if (cParam != null && cParam.moveToFirst()) {
						myParamsdb.UpdateRecord(cParam.getInt(0), "externalScanner", String.valueOf(GTConstants.useExternalScannerApp));
						
					}else{
						myParamsdb.insertRecord("externalScanner", String.valueOf(GTConstants.useExternalScannerApp));
					}
					myParamsdb.close();
					dataBaseUpdated = true;
				}

				if(action.equals("assistedgps")){
					GTConstants.allowAssistedGps = !GTConstants.allowAssistedGps;

					Utility.storesharedPreference(diagnostics.this, "allowAssistedGps", String.valueOf(GTConstants.allowAssistedGps));
					Utility.phpPutParameter(diagnostics.this, "allowAssistedGps", String.valueOf(GTConstants.allowAssistedGps));


					GTParams myParamsdb = new GTParams(diagnostics.this);
					myParamsdb.open();
					Cursor cParam = myParamsdb.getRecordByParameter("allowAssistedGps");
					if (cParam != null && cParam.moveToFirst()) {
						myParamsdb.UpdateRecord(cParam.getInt(0), "allowAssistedGps", String.valueOf(GTConstants.allowAssistedGps));
						
					}else{
						myParamsdb.insertRecord("allowAssistedGps", String.valueOf(GTConstants.allowAssistedGps));
					}
					myParamsdb.close();
					dataBaseUpdated = true;
				}
				
				if(action.equals("addOfficers")){
					GTConstants.isAllowAddOfficers = !GTConstants.isAllowAddOfficers;

					Utility.storesharedPreference(diagnostics.this, "isAllowAddOfficers", String.valueOf(GTConstants.isAllowAddOfficers));
					Utility.phpPutParameter(diagnostics.this, "isAllowAddOfficers", String.valueOf(GTConstants.isAllowAddOfficers));


					GTParams myParamsdb = new GTParams(diagnostics.this);
					myParamsdb.open();
					Cursor cParam = myParamsdb.getRecordByParameter("isAllowAddOfficers");
					if (cParam != null && cParam.moveToFirst()) {
						myParamsdb.UpdateRecord(cParam.getInt(0), "isAllowAddOfficers", String.valueOf(GTConstants.isAllowAddOfficers));
						
					}else{
						myParamsdb.insertRecord("isAllowAddOfficers", String.valueOf(GTConstants.isAllowAddOfficers));
					}
					myParamsdb.close();
					dataBaseUpdated = true;
				}				
				
				// Empties the logged event database only and leaves dataBaseUpdated unset, so
				// leaving the screen triggers no parameter upload for this action; failures are
				// shown as a toast.
				if(action.equals("loggedData")){
					try{
						GuardTraxDB myDatabase = new GuardTraxDB(diagnostics.this);
						myDatabase.open();			
						myDatabase.deleteDB();
						myDatabase.close();	
						
					}catch(Exception e){
						Toast.makeText(ctx, "Error: "+e , Toast.LENGTH_SHORT).show();

					}
				}
			}
		});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				// Canceled.
			}
		});

		builder.show();
	}	

	private void confirmgpsSettings() {
		// Start from activity

		Intent myIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(myIntent);

	}	

	private void confirmapnSettings() {
		// Start from activity

		Intent myIntent = new Intent(
				android.provider.Settings.ACTION_APN_SETTINGS);
		startActivity(myIntent);
	}


	public void initializeTimer(){
		diagTimer = new Timer();

		TimerTask doAsynchronousTask = new TimerTask() {

			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the redraw is posted to the main
				// looper, the only thread allowed to touch views.
				new Handler(ctx.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {					  

						displayDiagnostics();


					}
				});
			}
		};
		try{
			// First run after 2000 ms, then every 2000 ms until onDestroy cancels the timer.
			diagTimer.schedule(doAsynchronousTask, 2000, 2000); //execute every 2000 ms, time specified in ms

		}catch(Exception e){
		}
	}

	private void displayDiagnostics(){
		String protocol;
		if(GTConstants.sendUDP){
			protocol = "UDP";
		} else {
			protocol = "TCP";
		}
		
		String externalApp;
		if(GTConstants.useExternalScannerApp){
			externalApp = "Yes";
		} else {
			externalApp = "No";
		}

		// The two substrings take the parts labelled as time and date from the session start
		// string, which must be at least 14 characters or substring throws.
		String diag = "\nSession started at: " + Utility.getSessionStart().substring(9, 14) + " on: " + Utility.getSessionStart().substring(0, 5) 
				+"\nConnected to server: " + String.valueOf(Utility.isConnecting())
				+"\nData protocol: " + protocol
				+"\nMobile Data: " + String.valueOf(Utility.isMobileDataEnabled(ctx))
				+"\nCell Connected: " + String.valueOf(Utility.getCellConnected())	
				+"\nGSM Strength: " + String.valueOf(Utility.getCellSignalStrength()) 
				+"\n" 
				+"\nValid GPS: " + GTConstants.locationInfoDTO.getGpsStatus()
				+"\nGPS Accuracy: " + String.valueOf(GTConstants.locationInfoDTO.getGpsAccuracy()) + " / " + String.valueOf(GTConstants.gpsAccuracy)
				+"\nGPS Timeout: " + String.valueOf(GTConstants.locationInfoDTO.getLastAcquire())	
				+"\nSats: " + String.valueOf(GTConstants.locationInfoDTO.getNumSats())
				+"\nGPS Lat:     " + String.valueOf(GTConstants.locationInfoDTO.getLatitude()) + " " + GTConstants.locationInfoDTO.getLatDirection()
				+"\nGPS Lon: " + String.valueOf(GTConstants.locationInfoDTO.getLongitude()) + " " + GTConstants.locationInfoDTO.getLonDirection()
				+"\nSpeed: " + GTConstants.locationInfoDTO.getGpsSpeed()
				+"\n" 
				+"\nAssisted GPS: " + String.valueOf(GTConstants.allowAssistedGps)
				+"\nValid Wifi: " + GTConstants.locationInfoDTO.getWifiStatus()
				+"\nWifi Accuracy: " + String.valueOf(GTConstants.locationInfoDTO.getWifiAccuracy())
				+"\nWifi Timeout: " + String.valueOf(GTConstants.locationInfoDTO.getLastWifiAcquire())	
				+"\nWifi lat: " + String.valueOf(GTConstants.locationInfoDTO.getWifiLatitude())
				+"\nWifi Lon: " + String.valueOf(GTConstants.locationInfoDTO.getWifiLongitude())
				+"\n" 
				+"\nPending files:   " + String.valueOf(Utility.getnumFiles(new File(GTConstants.sendfileFolder)))
				+"\nLogged events: " + String.valueOf(Utility.getNumLoggedData(this))
				+"\nLogged php: " + String.valueOf(Utility.getNumLoggedPhp(this))
				+"\n" 
				+"\nExternal Scanner: " + externalApp
				+"\n"
				+"\nAndroid Version: " + Build.VERSION.RELEASE + "  SDK: " + String.valueOf(Build.VERSION.SDK_INT)
				+"\nGT Version: " + GTConstants.version
				+"\nMode: " + GTConstants.APP_TYPE
				+"\nLicense #: " + GTConstants.LICENSE_ID
				+"\nIMEI    #: " + GTConstants.UNIQUE_ID
				+"\nPhone type: " + GTConstants.PHONE_TYPE
				+"\nRegistered: " + GTConstants.REGISTRATION
				+"\nPanic #: " + GTConstants.PANIC_NUMBER
				+"\nTime Event: " + GTConstants.LOCATIONUPDATESINTERVAL
				+"\nNM Time: "+ GTConstants.LOCATIONUPDATEDISTANCEINTERVAL
				+"\nMotion S: " + String.valueOf(GTConstants.ACCELEROMETER_SPEED)
				+"\n\n"
				;
		textDiags.setText(diag);


	}

	/**
	 * Comma-separated record: "$GD", unique id, connecting flag, valid-GPS flag, satellites,
	 * latitude, longitude, speed, pending file count, then logged record count; the database is
	 * opened only long enough to count.
	 */
	private String createDiagString(){
		myDatabase.open();
		String numRecords = String.valueOf(myDatabase.getnumRecords());
		myDatabase.close();

		return "$GD,"+ GTConstants.UNIQUE_ID + "," 
				+ Utility.isConnecting() +"," 
				+ Utility.isvalidGps() +"," 				
				+ String.valueOf(GTConstants.locationInfoDTO.getNumSats())  +","
				+ String.valueOf(GTConstants.locationInfoDTO.getLatitude()) +"," 
				+ String.valueOf(GTConstants.locationInfoDTO.getLongitude())  +"," 
				+ GTConstants.locationInfoDTO.getGpsSpeed() + ","
				+ String.valueOf(Utility.getnumFiles(new File(GTConstants.sendfileFolder))) + ","
				+ numRecords ;
	}
	
	private void sendtoDatabase (final String dbString){

		new Thread() {
			public void run() {

				// Gives the worker thread a Looper, which Android requires before a Handler or
				// Toast is created on that thread; loop() is never called, so no messages are
				// processed here.
				Looper.prepare();
				Utility.sendDataToServer(diagnostics.this, dbString, false, true, true);		

			}
		}.start();	

	}
}
