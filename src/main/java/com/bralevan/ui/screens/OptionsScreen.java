/*
 * Lets the user edit the tracking settings (two interval spinners, server address and port, panic
 * number and an accelerometer seekbar), stores them as a new PreferenceDB row and copies that row
 * into the static GTConstants fields. onCreate fills the widgets from the last stored row, or,
 * when there is no database, from the GTConstants defaults. The spinner listeners keep the static
 * interval strings current. Save checks the fields, inserts a row, reads it back by row ID into
 * GTConstants and shared preferences, and on OK restarts MainService. The static String fields are
 * shared by every instance of this screen.
 */
package com.bralevan.ui.screens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bralevan.R;
import com.bralevan.bgservices.MainService;
import com.bralevan.db.PreferenceDB;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.lang.reflect.Method;

public class OptionsScreen extends Activity {
	Button btn_save;
	Cursor cursor;
	Spinner spinner_time,spinner_distance;
	EditText edit_Call,edit_Addr,edit_Port;
	/**
	 * Static, so values set by one instance stay visible to the next; licenseid, phonetype and
	 * registration are never edited here and only carry the stored row's or the default values
	 * into the next insert.
	 */
	static String serverIPAddr,serverPortNumber,timeInterval,distanceInterval,panicNumber,licenseid,phonetype,registration;
	long id;
	PreferenceDB preferencedb;	  
	String uniqueID = ""; 
	String uniqueIdDB = "";	  
	TelephonyManager telephonyManager;
	SeekBar seekbar;
	/**
	 * Starts from the constant and is replaced by the seekbar position only when a save passes
	 * validation.
	 */
	int accelerometerSpeed = GTConstants.ACCELEROMETER_SPEED;
	Cursor savecursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
          
          this.setContentView(R.layout.optionscreen);
          preferencedb = new PreferenceDB(this);		
          btn_save = (Button)findViewById(R.id.btn_save);
          spinner_time = (Spinner)findViewById(R.id.spinner_time);
          spinner_distance = (Spinner)findViewById(R.id.spinner_distance);
  		  edit_Call = (EditText)findViewById(R.id.edit_PanicCall);
  		edit_Addr = (EditText)findViewById(R.id.edit_addr);
  		edit_Port =  (EditText)findViewById(R.id.edit_Port);
  		seekbar = (SeekBar)findViewById(R.id.seekbar); 
 		// The seekbar is set from GTConstants.ACCELEROMETER_SPEED rather than from column 7 of the
 		// stored row; saveInConstants copies column 7 of each newly inserted row into that
 		// constant.
 		seekbar.setProgress(GTConstants.ACCELEROMETER_SPEED); 
          // Listeners are attached before the stored values are selected below, so the selections
          // made there also reach timeInterval and distanceInterval through onItemSelected.
          initialiseIntervalSpinner();
          initialiseDistanceSpinner();
          initialiseSaveBtn(); 
          // With an existing database the last row fills the widgets; otherwise the defaults fill
          // both the widgets and the static fields, so a save without edits still has values to
          // check.
          if(preferencedb.checkDataBase())
          {
        	  	
        	  	preferencedb.open();
   			 	// Each save inserts a row rather than updating one, so the last row of
   			 	// getallRecords is the one shown.
   			 	savecursor = preferencedb.getallRecords();	   			 	 			 
   			 	if(savecursor != null && savecursor.moveToLast())
   			 	{   			            		 	    			 	                	 
   			 		int len,ctr;
   			 	   	String value;
    			 	String time = savecursor.getString(1);
    			 	 len = getResources().getStringArray(R.array.TimeUpdate).length;
    			 
    			 	// Stored times are milliseconds, so each minute entry of R.array.TimeUpdate is
    			 	// scaled by 60000 before the string comparison: an entry "5" at index 2 gives
    			 	// "300000" and selects index 2 when column 1 holds "300000". If nothing
    			 	// matches, the spinner keeps its current selection.
    			 	for(ctr=0;ctr<len;ctr++)
    			 	{
    			 		 value = String.valueOf(Long.parseLong(getResources().getStringArray(R.array.TimeUpdate)[ctr]) * 60000);
    			 		 if(time.equals(value))
    			 		 {
    			 			 spinner_time.setSelection(ctr);
    			 			 break;
    			 		 }
    			 	}
    			 	String distance =  savecursor.getString(2);
    			 	len = getResources().getStringArray(R.array.Distanceinterval).length;
    			 	
    			 	// The same 60000 scaling is applied here, matching how the distance spinner's
    			 	// onItemSelected builds distanceInterval, so stored and listed values compare
    			 	// as equal strings.
    			 	for(ctr=0;ctr<len;ctr++)
    			 	{
    			 		 value = String.valueOf(Long.parseLong(getResources().getStringArray(R.array.Distanceinterval)[ctr]) * 60000);
    			 		 if(distance.equals(value))
    			 		 {
    			 			 spinner_distance.setSelection(ctr);
    			 			 break;
    			 		 }
    			 	}
    			 	
    			 	// Columns 3 to 5 hold address, port and panic number, in the order
    			 	// insertRecord receives them and saveInConstants reads them.
    			 	edit_Addr.setText(savecursor.getString(3));
    			 	edit_Port.setText(savecursor.getString(4));
    			 	edit_Call.setText(savecursor.getString(5));

    				// Columns 6, 8, 9 and 10 are only held here and written back unchanged on the
    				// next save; column 7 is skipped in favour of the seekbar.
    				uniqueIdDB = savecursor.getString(6);
    				licenseid = savecursor.getString(8);
    				phonetype = savecursor.getString(9);
    				registration = savecursor.getString(10); 

   			 	}

   			 	savecursor.close();
   			 	preferencedb.close();
          }
          else
          {             
        		edit_Addr.setText(GTConstants.SERVERIP); 
        		edit_Port.setText(String.valueOf(GTConstants.SERVERPORT));
        		edit_Call.setText(GTConstants.PANIC_NUMBER);
        		
        		timeInterval = GTConstants.LOCATIONUPDATESINTERVAL;
        		distanceInterval = GTConstants.LOCATIONUPDATEDISTANCEINTERVAL;
        		serverIPAddr = GTConstants.SERVERIP;	
        		serverPortNumber = Integer.toString(GTConstants.SERVERPORT);
        		panicNumber = GTConstants.PANIC_NUMBER;
        		accelerometerSpeed = GTConstants.ACCELEROMETER_SPEED;
        		uniqueIdDB = GTConstants.UNIQUE_ID;
        		licenseid = 	GTConstants.LICENSE_ID;
        		phonetype = 	GTConstants.PHONE_TYPE;
        		registration = String.valueOf(GTConstants.REGISTRATION) ;
        		           	  
          }
          
	}
	
	@Override
	public void onBackPressed() {
	   super.onBackPressed();
	}
	
	@Override
	public void onResume() {
         super.onResume();
         
	}
	 private void initialiseDistanceSpinner()
     {    
      	 spinner_distance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowId) {
				// Scales the chosen entry by 60000 like the time spinner, e.g. "2" becomes
				// "120000".
				distanceInterval =  String.valueOf(Long.parseLong(parent.getItemAtPosition(position).toString()) * 60000);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Toast.makeText(OptionsScreen.this,"Please select the time interval ",Toast.LENGTH_LONG).show();
				
			}          	 
    		});      	   	
       } 
	 
	private void initialiseIntervalSpinner()
     {    
      	 spinner_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen minute count becomes milliseconds as text, e.g. "10" gives "600000",
				// the form saved in column 1 and matched in onCreate.
				timeInterval =  String.valueOf(Long.parseLong(parent.getItemAtPosition(position).toString()) * 60000);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Toast.makeText(OptionsScreen.this,"Please select the time interval ",Toast.LENGTH_LONG).show();
				
			}          	 
    		});      	   	
       } 
	
	 private void initialiseSaveBtn(){
 			 		 
 		 btn_save.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	
	            	serverIPAddr = edit_Addr.getText().toString().trim();	            	
	            	serverPortNumber = edit_Port.getText().toString().trim();	            	
	            	panicNumber =  edit_Call.getText().toString().trim();	  
	            	
	            	
	            	// The intervals come from the spinners or the defaults rather than from text
	            	// fields; because of the trims above, a field holding only spaces counts as
	            	// empty.
	            	if(serverIPAddr.equals("") || (serverPortNumber.equals("")  || timeInterval.equals("") || distanceInterval.equals("") || panicNumber.equals("")))	          
            	  		Toast.makeText(OptionsScreen.this,"Please fill all the Fields",Toast.LENGTH_LONG).show();
	            	else
	            	{
	            		accelerometerSpeed = seekbar.getProgress();
		                // Saving runs before the dialog opens, so the row and GTConstants are
		                // already updated whether or not OK is pressed.
		                saveInPreferenceDB();	

		                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OptionsScreen.this);  
						alertDialogBuilder.setTitle("Saved");  
						// Setting Dialog Message  
						alertDialogBuilder.setMessage("Parameters saved successfully!");
						// on pressing OK restart the service
						alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								// Stopping first and then starting with a fresh intent replaces
								// any running MainService after GTConstants has changed, and
								// stores that intent so saveInConstants sees a non-null
								// service_intent on later saves.
								stopService(new Intent(OptionsScreen.this, MainService.class));
								GTConstants.service_intent = new Intent(OptionsScreen.this, MainService.class);
								startService(GTConstants.service_intent); 
							}
						});
					       
						AlertDialog alertDialog = alertDialogBuilder.create();  
						// Showing Alert Message  
						alertDialog.show();
	            	}
	            }
	        });    	  
	 }
 	    /**
 	     * Tries each source in turn until one gives a non-null ID: telephony device ID, Wi-Fi MAC
 	     * address, Bluetooth adapter address, then the ro.serialno system property read through
 	     * reflection with "unknown" as its default. Without READ_PHONE_STATE it returns early and
 	     * leaves uniqueIdDB untouched. A NullPointerException in the chain, such as from a missing
 	     * Bluetooth adapter, skips the remaining sources but still reaches the conversion below.
 	     */
 	    protected void getUniqueID()
 	    { 	    	
 	    	   try {
 	   			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
 		        
 		        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {	            
 		            return;
 		        }
 		        uniqueID = telephonyManager.getDeviceId();	 	
 		        	if (uniqueID == null)
 	    	        {
 		        		WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
 		                WifiInfo info = manager.getConnectionInfo();
 		                uniqueID = info.getMacAddress();

 	    	        }
 		        	if (uniqueID == null)
 	    	        {
	                    uniqueID =  BluetoothAdapter.getDefaultAdapter().getAddress();
 	    	        }
 	 	        	
 	    	        if (uniqueID == null) 
 	    	        {
 	    	    	try {
 	    	            Class<?> c = Class.forName("android.os.SystemProperties");
 	    	            Method get = c.getMethod("get", String.class, String.class);
 	    	            uniqueID = (String) (get.invoke(c, "ro.serialno", "unknown"));
 	    	        } catch (Exception e) {  }
 	    	        }
 	    	        
 		    } catch(NullPointerException e){}
 	   			// Runs even when every source failed, so Utility.getUniqueNumber may receive null.
 	   			uniqueIdDB = Utility.getUniqueNumber(uniqueID); 

 	    }
 	    
 	/**
 	 * Uses two separate try blocks: an insert failure is shown as a toast, while any failure while
 	 * reading the row back is ignored. If the insert throws, id keeps its earlier value, and the
 	 * read-back uses that row.
 	 */
 	protected void saveInPreferenceDB(){
  		
  		try
    	{
  		
  			preferencedb.open();
    		 id = preferencedb.insertRecord(timeInterval,distanceInterval, serverIPAddr,serverPortNumber,
    				 						panicNumber,uniqueIdDB,String.valueOf(accelerometerSpeed),licenseid,phonetype,registration);
    		  
    		 // Address and port are copied here before the read-back, so they change even if the
    		 // later lookup fails.
    		 GTConstants.SERVERIP = serverIPAddr;
    		 GTConstants.SERVERPORT = Integer.parseInt(serverPortNumber);
    		 preferencedb.close();		 
    	}
    	catch(Exception e)
    	{
    		Toast.makeText(OptionsScreen.this,"Error: "+e.toString(),Toast.LENGTH_LONG).show();
    	}
  		try{
    		preferencedb.open();
    		// The constants are read from the row whose ID insertRecord just returned.
    		cursor = preferencedb.getRecordByRowID(String.valueOf(id));   		
    		saveInConstants(cursor);
    	    cursor.close();
    		preferencedb.close();	  		
  		}
  		catch(Exception e){ }	

  	}

  	/**
  	 * Column order matches insertRecord's arguments: 1 time, 2 distance, 3 address, 4 port, 5
  	 * panic number, 6 unique ID, 7 accelerometer speed, 8 license, 9 phone type, 10 registration.
  	 * Port and speed are parsed as ints, so a non-numeric value throws into the caller's silent
  	 * catch and leaves every constant after that point unchanged.
  	 */
  	private void saveInConstants(Cursor cursor)
  	{
  		GTConstants.LOCATIONUPDATESINTERVAL = cursor.getString(1) ;
  		GTConstants.LOCATIONUPDATEDISTANCEINTERVAL =  cursor.getString(2);
  		GTConstants.SERVERIP = cursor.getString(3) ;
  		GTConstants.SERVERPORT = Integer.parseInt(cursor.getString(4)) ;
  		GTConstants.PANIC_NUMBER = cursor.getString(5) ;
  		// HomeScreen's onResume restores these two from the shared preferences
  		Utility.storesharedPreference(this, "mainTimer", GTConstants.LOCATIONUPDATESINTERVAL);
  		Utility.storesharedPreference(this, "panicNumber", GTConstants.PANIC_NUMBER);
  		GTConstants.UNIQUE_ID = cursor.getString(6) ;
  		GTConstants.ACCELEROMETER_SPEED = Integer.parseInt(cursor.getString(7) );
  		GTConstants.LICENSE_ID =  	cursor.getString(8) ;
  		GTConstants.PHONE_TYPE = 	cursor.getString(9) ;
  		// Registration is stored as text and turned back through Utility.getRegistrationValue,
  		// while onCreate's defaults make it text with String.valueOf.
  		GTConstants.REGISTRATION = Utility.getRegistrationValue( cursor.getString(10)) ; 
  		

		//start the service
		if(GTConstants.service_intent == null)
		{    		
			// Starts the service only when no intent has been recorded; the OK button of the save
			// dialog then restarts it.
			GTConstants.service_intent = new Intent(this, MainService.class);	 
			startService(GTConstants.service_intent);	
		}
  	}						
	

}
