package com.bralevan.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import com.bralevan.db.GuardTraxDB;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class HomeScreen extends Activity
{
	Cursor cursor;

	GuardTraxDB myDatabase;

	// launch screen mode
	static boolean startUp = true;
	static boolean debug = false;	

	private class Upload_FTP extends AsyncTask<Boolean, Integer, Boolean>
	{
		Context cx;
		boolean lastUpload;
		
		public Upload_FTP(Context d, boolean bool_lastUpload) {
		  cx = d;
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
		protected void onPostExecute(Boolean bool)
		{
		   if(bool && Utility.getPhpUpdateAvailable()){
  				Utility.setPhpUpdateAvailable(false); 
  				Utility.resetPhpMessageString();   
          }
		   
		   syncftpUpload(bool);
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
		   }catch(Exception ee ){
			   myDatabase.close();
		   }  	   

		   	 	if(Utility.getNumDBRecords() > 0)
		   	 	{
		   	 	  try
		   	 	  {
					myDatabase.open();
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
	    		    			
	    		    			List<String> files = get_saved_file_names("/GT/s");
	    		    			
	    		    			for(int k = 0; k<files.size(); k++)
		    		    		{	 
		    		    			String s =  files.get(k);	
		    		    			uploaded = phpUploadFile(s);
		    		    			
		    		    			String filetype = s.substring(s.lastIndexOf(".") + 1); 
		    		    			if( filetype.equals("jpg") || filetype.equals("3ga") || filetype.equals("mpeg") )
		    		    			{
	    		    			    	Utility.galleryDeletePic(cx, s);
		    		    			}		    		    			
		    		    		}
	    		    			
	    		    			Utility.resetUploadAvailable();
	    		    			
	    		    			if(startUp){
	    		    				startUp = false;
				    		    		
	   			    		    	String syncFile = Environment.getExternalStorageDirectory() + "/GT/temp/" + GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length()-9) + "_syncAt.txt"  ; 
	   			    		    	Utility.write_to_file(syncFile, "sync at " + Utility.getLocalTime() + " on " + Utility.getLocalDate() + " version: " + GTConstants.version + 
	   			    		    			"  Android Version: "+Build.VERSION.RELEASE+"  SDK: "+android.os.Build.VERSION.SDK_INT +"\n", false);
	   			    		    	
	   			    		    	phpUploadFile(syncFile);	
	   			    			
	   			    		    	phpGetDownloadFiles();	    		    			
	    		    			}
			    			}
			return uploaded;
	     }
 	}
	
	
	//download a new APK
	private class DownloadTask extends AsyncTask<String, Integer, String> 
	{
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
	        
	        mWakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK , getClass().getName());  
	        mWakeLock.acquire();
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        mWakeLock.release();
	        if (result != null)Toast.makeText(context,"Download error: "+result, Toast.LENGTH_LONG).show();
	        else Toast.makeText(context,"File downloaded", Toast.LENGTH_SHORT).show();
	    }

	    @Override
	    protected String doInBackground(String... sUrl) {
	        InputStream input = null;
	        OutputStream output = null;
	        HttpURLConnection connection = null;
	        String s = null;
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
	            output = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/GT.apk");

	            byte data[] = new byte[4096];
	            int count;
	            while ((count = input.read(data)) != -1) {
	                // stop if the task was cancelled
	                if (isCancelled()) {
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
	        
	        OpenNewVersion();
	        return s;
	    }
	    
	    void OpenNewVersion() 
	    {
	    	try {
	    		home_screen_toast("Please wait. Installing... ", false);
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
	    		// version 7.0
	    		if ( Build.VERSION.SDK_INT >= 24) {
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
	    }catch(Exception ee ){home_screen_toast("Error " + ee, false);}
	    }
	}
	
}
