package com.bralevan.ui.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bralevan.R;
import com.bralevan.db.PreferenceDB;
import com.bralevan.db.accountsDB;
import com.bralevan.db.messagesDB;
import com.bralevan.util.GTConstants;
import com.bralevan.util.RSA;
import com.bralevan.util.Utility;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class HomeScreen extends Activity {
    
	String subEvent;
	static String radioPopUpSelection = "";
	static final Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
	static boolean animRunning = false;
	static Timer keyBoardHide;
	static IBinder keyBoardBinder;
	static String tagGroupName ="";
	long id;
	static String CRLF = "\r\n";
	messagesDB mDB;	
	Cursor cursor;
	accountsDB aDB;
	PreferenceDB preferenceDB;
	AlertDialog alertDialog1;
	Button btn_send;
	String tagNameSelected = "";
    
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
            if(regCode.length()==16){
                if(regCode.subSequence(0, 7).equals("AD00000")){
            		emailaddCodeValue = regCode;
                }
            }
        	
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
    
    private void registerApp(String currentLicense, final String regCode) {
       	
    		Utility.setRegistration(false);//always assume that the license is bad until register on server
        	GTConstants.LICENSE_ID = regCode;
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
                            if(currentLicense.equals(GTConstants.DEFAULT_LICENSE)){
                                GTConstants.LICENSE_ID = GTConstants.DEFAULT_LICENSE;                            	
                            } else {                                    
                                GTConstants.LICENSE_ID = currentLicense;
                                Utility.setRegistration(true);//assume that the license is good if not default
                            }
						}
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

    private void show_secureSend_dialog(final Boolean encrypted, final String privatePassword, List<String> list) {

    	final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
    			
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        if (encrypted){
            alert.setTitle("Secure Messages");        	
        }else{
            alert.setTitle("Non Secure Messages");
        }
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
    
    private void SelectTagName(String title, final CharSequence[] items){

    	final AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	
		final EditText tagNamText = new EditText(this);
		tagNamText.setInputType(InputType.TYPE_CLASS_TEXT);
		alert.setView(tagNamText);
		    	
    	alert.setTitle(title);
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
			alertDialog1.dismiss();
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
			alertDialog1.dismiss();		
		  }
    });
    alertDialog1 = alert.create();
    alertDialog1.show();
    }    
    
    private void radioAlert(String title, final CharSequence[] items, final String type){
    	
    	final AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle(title);
    				
    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			if (type.equals("Selection")){
	    		if (radioPopUpSelection.length() > 0){
	    			
	    			String actionTime = Utility.getLocalTime();
	    			String actionDate = Utility.getLocalDate();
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
            	if (which == items.length-1){
            		//the last item cancels the event and resets the spinner control
            		initializeSpinnerControl();
            		Toast.makeText(HomeScreen.this, "Event canceled",Toast.LENGTH_SHORT).show();
            	}else{
                    	subEvent = items[which].toString();
                    	animRunning=false;
            	        animation.cancel();
           		    	btn_send.performClick();//call click event 
            	}
        		alertDialog1.dismiss();
            }
            if (type.equals("Selection")){
            	radioPopUpSelection= items[which].toString();
            }
        }
    });
    alertDialog1 = alert.create();
    alertDialog1.show();   	
    }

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
   
	private void setupAccounts(String iconDirectory, String acctName, String linkcode, String constLinkCode, boolean showOEMs){
				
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
			String destFileName = GTConstants.LICENSE_ID.substring(7) + "_" + rsmFileNameParse[10] + "_" + rsmFileNameParse[2] + ".srp";
			File destFile = new File(GTConstants.sendfileFolder, destFileName);
			sourceFile.renameTo(destFile);//moves the closed srp file to the send folder
			Utility.setUploadAvailable();
			if (GTConstants.accountName.equals(acctName)) acctName = "Cancel";
		}

		if (!acctName.equalsIgnoreCase("Cancel")){
    		manageCurrentAccount(acctName,iconDirectory,linkcode,true,false, "");
    		if (constLinkCode.length() == 16 && showOEMs){
    			Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Tag Scan;" + 
    					constLinkCode + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + CRLF,true);
    		}
    	}else{
    		manageCurrentAccount(acctName,iconDirectory,linkcode,false,false, "");
    	}
    }
}
