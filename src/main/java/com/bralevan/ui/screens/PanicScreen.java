/*
 * Offers two ways to place a phone call, each behind a confirmation dialog: a panic button that
 * dials GTConstants.PANIC_NUMBER, and a contact button that dials the entry picked in a spinner.
 * The spinner lists names from the app's contacts database, or from the phone's contacts when that
 * gives none, with a parallel list of numbers at matching indexes. On confirm, both paths hand a
 * "$GM" header message to a background thread that waits for the transmitter to be free before
 * sending it, then show a toast and start the call at once. Panic presses during a shift are also
 * logged to files, and contact calls can be limited by geofence and GPS status.
 */
package com.bralevan.ui.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.bralevan.R;
import com.bralevan.bgservices.MainService;
import com.bralevan.db.GuardTraxDB;
import com.bralevan.db.PreferenceDB;
import com.bralevan.db.contactsDataBase;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class PanicScreen extends Activity
{
	Button btn_sendPanicMessage,btn_dialContact;
	Spinner contacts_spinner;
	/**
	 * number is the selected contact's number. The panic button passes the panic number on its
	 * own, so a panic press leaves it as it was.
	 */
	String messageUDP = "", number="",dialName = "";
	GuardTraxDB myDatabase;
	PreferenceDB preferenceDB;
	long id;  
	final Animation buttonClick = new AlphaAnimation(1.0f, 0.0f);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panicscreen);
		buttonClick.setDuration(200); //You can manage the time of the blink with this parameter
		buttonClick.setInterpolator(new LinearInterpolator());
		// One reversed repeat makes the 200 ms fade-out play back as a fade-in, so each blink
		// takes 400 ms and ends fully visible.
		buttonClick.setRepeatCount(1);
		buttonClick.setRepeatMode(Animation.REVERSE);
		contacts_spinner = (Spinner)findViewById(R.id.spinner_contacts);		
		// The spinner is filled before the buttons are wired, so its first selection can set
		// number and dialName before any press.
		initializeSpinnerControl();
		btn_sendPanicMessage = (Button)findViewById(R.id.btn_sendPanicMessage);
		
		myDatabase = new GuardTraxDB(this);
		preferenceDB = new PreferenceDB(this);	    	
		MainService.openLocationListener();
	
		btn_sendPanicMessage.setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v) 
            {
            	btn_sendPanicMessage.startAnimation(buttonClick);
            	// Read at press time, so a panic number saved on the options screen takes effect
            	// without reopening this screen.
            	String number = GTConstants.PANIC_NUMBER;
            	// Logging happens only in the on-shift state and before the confirmation dialog,
            	// so a press that is later cancelled is still recorded; each entry reads "Panic;
            	// <number>;<time>;<date>" ending in CRLF.
            	if(Utility.getcurrentState().equals(GTConstants.onShift))
				{
					Utility.write_to_file(GTConstants.dardestinationFolder+GTConstants.darfileName,"Panic; "+ number +";"+Utility.getLocalTime() +";" +Utility.getLocalDate()+"\r\n",true);//Panic call during shift
					// A second copy goes to the file named by srpfileName only when that name is
					// longer than one character.
					if(GTConstants.srpfileName.length() > 1)//during SRP
						Utility.write_to_file(GTConstants.dardestinationFolder+GTConstants.srpfileName,"Panic; "+ number +";"+Utility.getLocalTime() +";" +Utility.getLocalDate()+"\r\n",true);//Placed a panic call

				}
					
            	sendPanicMessage(number);                    
            }        	
	     });
		
		btn_dialContact = (Button)findViewById(R.id.btn_DialContact);
		btn_dialContact.setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v) 
            {//with geofencing on, calls are only allowed inside the calling zone
            	btn_dialContact.startAnimation(buttonClick);
            	// With geofencing off the call dialog opens at once; with it on, a GPS status of
            	// "V" refuses the call and otherwise Utility.isInsideGeofence decides. Both
            	// refusals use an OK-only dialog and send nothing to the server.
            	if(GTConstants.isGeoFence)
            	{
            		if(GTConstants.locationInfoDTO.getGpsStatus().equals("V"))//GPS signal must be present to make outgoing call
            		{
            			okonlyDialog("Warning",
        	            		"Call cannot be placed. You must have GPS signal.");
            		}
            		else
            		{
            			if(Utility.isInsideGeofence(PanicScreen.this))//The user is inside the area to make call           		
            				dialContactNumber();
            			else
            				okonlyDialog("Warning",
            		            		"Call cannot be placed. You are outside GPS calling zone");	            		
            		}
            		
            	}
            	else
            		dialContactNumber();            			          		            	
            }        	
	     });
	}	
	
	@Override
	public void onBackPressed() 
	{
	   super.onBackPressed();
	}
	
	private void initializeSpinnerControl()
	{		 
	        // Parallel lists: the spinner shows contactname, and position i there maps to index i
	        // of contactnumberlist, so entries must always be added in pairs.
	        final List<String> contactname = new ArrayList<String>();
	        final List<String> contactnumberlist = new ArrayList<String>();
	        contacts_spinner.setSelection(0);
	        
	        try
			{
				 contactsDataBase db = new contactsDataBase(this);
				 db.open();
				 Cursor	cursor = db.getAllRecords();						 
  					
		        if(cursor != null && cursor.moveToFirst())
		        {
		        	 // Walks getCount() rows with moveToNext; a row whose three name columns are
		        	 // all "NA" is dropped from both lists together, keeping indexes aligned, and
		        	 // column 4 gives the number.
		        	 for (int i = 0; i < cursor.getCount(); i++) 
		             {
		        		String name = null;
		        		// Columns 2, 3 and 1 are joined with spaces, skipping any equal to "NA".
		        		// For example "A", "NA", "B" gives "A B", and "NA", "NA", "B" gives "B".
		        		if(cursor.getString(2).equalsIgnoreCase("NA") == false)
		        			name = cursor.getString(2);
			 				if(cursor.getString(3).equalsIgnoreCase("NA") == false)			 				
			 					name = (name == null ? "" : name +" ")+cursor.getString(3);
			 				if(cursor.getString(1).equalsIgnoreCase("NA") == false)
			 					name = (name == null ? "" : name +" ")+cursor.getString(1);
			 				if(name != null)
		        		 	{
			 					contactname.add(name);				
					            contactnumberlist.add(cursor.getString(4));
		        		 	}				               
	                
		        		 cursor.moveToNext();
		             }
		        	 cursor.close();
		        }

			// Reached only without an exception; a failure part-way shows the error toast and
			// keeps the pairs added so far, and even one such pair stops the phone-contacts
			// fallback.
			db.close();

	        }
	        catch(Exception ex){Toast.makeText(this,"Error: "+ex,Toast.LENGTH_SHORT).show();
	        }
	        
	        //fall back to the phone's contacts
	        if(contactname.size() == 0)
	        {
	        	// Reads every phone-number row of the device contacts: a row with name and number
	        	// adds both, a row with an empty name shows its number as the label, and a row
	        	// with an empty number is skipped. Any exception, such as a null name, ends the
	        	// loop with a toast and keeps the rows read so far.
	        	try
		        {				        	
		        	ContentResolver cr = getContentResolver();
			        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
			                           null, null, null, null);
			        while (pCur != null && pCur.moveToNext()) 
			        {
			            String name = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			            String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

			            if(name.length() > 0 && phoneNo.length() > 0)
			            {
			            	contactname.add(name);
			            	contactnumberlist.add(phoneNo);
			            }else if(name.length() == 0 && phoneNo.length() > 0)
			            {
			            	contactname.add(phoneNo);
			            	contactnumberlist.add(phoneNo);
			            }
				   
			         }
			        if(pCur != null)
			        	pCur.close();
		        
		        }
		        catch(Exception exp)
		        {
		        	Toast.makeText(this,"Error reading from contacts",Toast.LENGTH_LONG).show();
		        }
		    }
	        
	        // The adapter is backed by contactname, so spinner positions line up with
	        // contactnumberlist.
	        ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>
			(PanicScreen.this, R.layout.spinner_text, contactname);					
			spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			contacts_spinner.setAdapter(spinner_adapter);
	      
	        
	        contacts_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// With an empty list no item is ever selected, so number and dialName keep
						// their initial empty strings.
						number = contactnumberlist.get(position);
						dialName = contacts_spinner.getSelectedItem().toString();
						
					}
		
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						Toast.makeText(PanicScreen.this, "Please select an Item ",Toast.LENGTH_LONG).show();
						
					}                   
        		});
        
	}
	
	/**
	 * ACTION_CALL dials without further user action and needs the CALL_PHONE permission; without
	 * it startActivity throws SecurityException, which becomes a toast instead of ending the
	 * screen.
	 */
	protected void makeACall(String number)
	{
		
		try
		{			
			Intent callIntent = new Intent(Intent.ACTION_CALL);			
			callIntent.setData(Uri.parse("tel:"+ number)); 
			startActivity(callIntent);
			
	     }
			
	     catch (SecurityException e) {  
	    	 Toast.makeText(PanicScreen.this,"You must set permission for this action! ",Toast.LENGTH_LONG).show();
	     }  
		
	}	
	
	/**
	 * Shows a message whose only button just dismisses it.
	 */
	private void okonlyDialog(String title,String message)  
	{  
		// Setting Dialog Title  
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PanicScreen.this);  
		alertDialogBuilder.setTitle(title);  
		// Setting Dialog Message  
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id){}
		});
	   
		AlertDialog alertDialog = alertDialogBuilder.create();  
		// Showing Alert Message  
		alertDialog.show();		  
	}  
	
	/**
	 * Confirmation for the spinner contact: OK sends code "90" and places the call, while Cancel
	 * closes the dialog without sending anything.
	 */
	private void dialContactNumber()
	{
		// Setting Dialog Title  
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PanicScreen.this);  
		alertDialogBuilder.setTitle("Info");  
		// Setting Dialog Message  
		alertDialogBuilder.setMessage("Call " + dialName+"?");
		// on pressing OK notify the server and place the call
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id){
				
				// The header is built on the UI thread when OK is pressed; the worker thread only
				// sends it.
				messageUDP =  Utility.getHeaderMessage("$GM", "90");
				new Thread() {
					public void run() {
						// Looper.prepare gives the worker thread a Looper, which Android requires
						// on any thread that creates a Handler; loop() is never called here.
						Looper.prepare();
						// Polls every 100 ms with no upper limit until Utility.isTransmitBusy() is
						// false, so the send can lag behind the call that starts below.
						while (Utility.isTransmitBusy()) {
							Utility.Sleep(100L);
						}
						
						Utility.sendDataToServer(PanicScreen.this, messageUDP, false, false, true);
					}
				}.start();
				// The toast and the call follow start() at once, without waiting for the send to
				// finish.
				ToastMessage.displayToastFromResource(PanicScreen.this,
						3, Gravity.CENTER,(ViewGroup) findViewById(R.id.toast_layout_root));
				makeACall(number);		    
		    	
			}
		});
	   
		 alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();  
		// Showing Alert Message  
		alertDialog.show();		
	}
	
	/**
	 * The parameter is final so the OK listener can capture it; it shadows the number field, so
	 * panic calls never use the spinner's selection.
	 */
	private void sendPanicMessage(final String number)
	{
		// The dialog shows the panic number the button passed.
		String message = "Do you want to make a Panic call to " +number;
		// Setting Dialog Title  
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PanicScreen.this);  
		alertDialogBuilder.setTitle("Info");  
		// Setting Dialog Message  
		alertDialogBuilder.setMessage(message);
		// on pressing OK notify the server and place the call
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id){
				// Same flow as dialContactNumber, differing only in the message code "91" and in
				// the number dialled.
				messageUDP =  Utility.getHeaderMessage("$GM", "91");
				new Thread() {
					public void run() {
						Looper.prepare();
						while (Utility.isTransmitBusy()) {
							Utility.Sleep(100L);
						}
						
						Utility.sendDataToServer(PanicScreen.this, messageUDP, false, false, true);
					}
				}.start();
				ToastMessage.displayToastFromResource(PanicScreen.this,
						3, Gravity.CENTER,(ViewGroup) findViewById(R.id.toast_layout_root));
				makeACall(number);
			}
		});
	   
		 alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();  
		// Showing Alert Message  
		alertDialog.show();		
	}
}
