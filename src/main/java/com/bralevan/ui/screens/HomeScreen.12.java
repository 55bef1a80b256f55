package com.bralevan.ui.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class HomeScreen extends Activity{


	int SignalStrength = 0;

	static boolean debug = false;
	static boolean startUp = true;


		public Boolean ftpUploadFile(final Context mContext) {

			int num_files = Utility.getnumFiles(new File(GTConstants.sendfileFolder));
			// With no pending files, the FTP session runs only on the first call after the class
			// loads; startUp is cleared so later empty calls return false without connecting. All
			// receive-side sync and document handling happens only inside this block.
			if(num_files > 0 || startUp){
				startUp = false;
				
				try {
					if(debug)
						home_screen_toast("Connecting to ftp...", true);
					FTPClient mFTPClient = new FTPClient();
					String sDirectory = null;
					mFTPClient.setConnectTimeout(12000);
					mFTPClient.connect(GTConstants.ftpURL);
					if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
						boolean status = mFTPClient.login("ftpconnect", "FTP_PASSWORD");
						if(status){
							if(debug)
								home_screen_toast("Connected to ftp", true);
							mFTPClient.enterLocalPassiveMode();
							String path = "/GT/s";
							List<String> listFileNames = get_saved_file_names(path);
							FTPFile files[] = mFTPClient.listFiles();
							// result of the last attempted upload, returned at the end
							boolean uploaded = false;

							for(int i = 0 ; i < listFileNames.size(); i++){
								String sFile = listFileNames.get(i);
								// The listing was taken in the login directory before any
								// directory change, so this check is against that listing and not
								// the send folder.
								if(!existsftpServer(files, sFile)){
									// The per-license folder name is LICENSE_ID without its first
									// 7 characters; a shorter LICENSE_ID throws here, the outer
									// catch takes it, and the method returns false.
									sDirectory = "/Android/send/" + GTConstants.LICENSE_ID.substring(7);
									mFTPClient.changeWorkingDirectory(sDirectory);
									// A 550 reply means the directory is missing, so it is created
									// and entered again before any file is stored.
									if(mFTPClient.getReplyCode() == 550){
										mFTPClient.makeDirectory(sDirectory);
										mFTPClient.changeWorkingDirectory(sDirectory);
									}
									File mFile = new File(sFile);
									// The extension is the text after the last dot; a path with no
									// dot yields the whole path, which falls through to the
									// renaming branch below.
									String ext = sFile.substring(sFile.lastIndexOf(".") + 1, sFile.length());
									// message type reported to the server for the file extension
									String Type = "22";
									switch (ext) {
									case "dar":
										Type = "20";
										break;
									case "srp":
										Type = "22";
										break;
									case "trp":
										Type = "22";
										break;
									case "jpg":
										Type = "16";
										break;
									case "mpeg":
										Type = "18";
										break;
									case "txt":
										Type = "19";
										break;
									case "3ga":
										Type = "17";
										break;	
									}
									mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
									String upFile = sFile.substring(sFile.lastIndexOf("/")+1);
									String[] fname = upFile.split("_");
									// uploaded is reset for each file, so the method returns the
									// result of the last file attempted, not of all of them.
									uploaded = false;
									try{
										FileInputStream sFileInputStream = new FileInputStream(new File(sFile));
										if(debug)
											home_screen_toast("file = " + upFile, true);

										try{
											// Known extensions keep their local name. Other names
											// are rebuilt from underscore fields: "x_A_B_C_D.log"
											// gives fname [x,A,B,C,D.log], fname[3] = "C" has no
											// dot, so the name becomes license + "_A_B_C.log". An
											// index error leaves the local name unchanged.
											if(ext.equals("dar") || ext.equals("srp") || ext.equals("trp") || ext.equals("jpg") || ext.equals("txt") || ext.equals("mpeg") || ext.equals("3ga")){

											}else{
												if(!fname[fname.length-2].contains(".") && upFile.charAt(0) != '_')
													upFile = GTConstants.LICENSE_ID.substring(7) + "_" + fname[1] + "_" + fname[2] + "_" + fname[fname.length-2] + "." + ext;
												else

													upFile = GTConstants.LICENSE_ID.substring(7) + "_" + fname[1] + "_" + fname[2] + "." + ext;

											}
										}catch(Exception e){
										}
										if(debug)
											home_screen_toast("ftp file = " + upFile, true);
										boolean result = mFTPClient.storeFile(upFile, sFileInputStream);
										if(debug)
											home_screen_toast("Error code: " + String.valueOf(mFTPClient.getReplyCode()), true);
										sFileInputStream.close();
										uploaded = result;
										if(result){
											
											Utility.resetUploadAvailable();

											// Text files (type 19) are uploaded without a header
											// message to the server.
											if(!Type.equals("19")){

												String msg = Utility.getHeaderMessage("$GM", Type);
												// The message is sent only after the transmitter is
												// free, polling every 100 ms with no time limit.
												while(Utility.isTransmitBusy()){
													Utility.Sleep(100);	
												}
												Utility.sendDataToServer(this, msg, false, false, true);

											}
											if(Type.equals("20"))
												GTConstants.warningMessage = "Activity Report Sent";
											// The local file is deleted only after a successful
											// store, so failed uploads stay in the send folder for
											// the next call.
											mFile.delete();
											if(ext.equals("jpg") || ext.equals("3ga") || ext.equals("mpeg"))
												Utility.galleryDeletePic(mContext,sFile);
										}		

									}catch(Exception e){
									}
								}
							}
						
							
							sDirectory = "/Android/receive/" + GTConstants.LICENSE_ID.substring(7);
							mFTPClient.changeWorkingDirectory(sDirectory);
							if(mFTPClient.getReplyCode() == 550){
								mFTPClient.makeDirectory(sDirectory);
								mFTPClient.changeWorkingDirectory(sDirectory);
							}
							sDirectory = "/Android/receive/" + GTConstants.LICENSE_ID.substring(7) + "/sync";
							mFTPClient.changeWorkingDirectory(sDirectory);
							if(mFTPClient.getReplyCode() == 550){
								mFTPClient.makeDirectory(sDirectory);
								mFTPClient.changeWorkingDirectory(sDirectory);
							}
							sDirectory = "/Android/receive/" + GTConstants.LICENSE_ID.substring(7) + "/documents";
							mFTPClient.changeWorkingDirectory(sDirectory);
							if(mFTPClient.getReplyCode() == 550){
								mFTPClient.makeDirectory(sDirectory);
								mFTPClient.changeWorkingDirectory(sDirectory);
							}

							List<String> updatedSyncFileNames = new ArrayList<String>();
							mFTPClient.changeWorkingDirectory("/Android/receive/" + GTConstants.LICENSE_ID.substring(7) + "/sync");
							List<String> listSyncFileNames = get_saved_file_names("/GT/sync");
							if(listSyncFileNames.size() > 0){
								for(int j = 0 ; j < listSyncFileNames.size(); j++){
									File sfile = new File(listSyncFileNames.get(j).toString());
									// Sync files reported incomplete are deleted without being
									// uploaded.
									boolean complete = Utility.isSyncFileComplete(this, GTConstants.syncfileFolder + sfile.getName());
									if(complete){						
										FileInputStream sFileInputStream = new FileInputStream(new File(listSyncFileNames.get(j).toString()));			
										boolean result = mFTPClient.storeFile(sfile.getName(), sFileInputStream);
										if(result){
											updatedSyncFileNames.add(sfile.getName());
											File file = new File(listSyncFileNames.get(j).toString());
											file.delete();
										}
									}else{
										File file = new File(listSyncFileNames.get(j).toString());
										file.delete();
									}
								}
							}


							String txtSyncAt = "";
							BufferedReader in = null;
							InputStream inputStream= null;
							try {
								// retrieveFileStream leaves the transfer open;
								// completePendingCommand must follow closing the stream before the
								// next FTP command.
								inputStream = mFTPClient.retrieveFileStream("syncAt.txt");

								if (inputStream != null) {
									in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

									String s;
									// Reading stops at end of file or at the first empty line, so
									// lines after a blank line are not carried forward.
									while((s = in.readLine())!= null && s.length() != 0){
										txtSyncAt += s;
										txtSyncAt += "\r\n";
									}

									in.close();
									inputStream.close();

									mFTPClient.completePendingCommand();
								}
							} catch (Exception e) {
								if(in != null)
									in.close();
								if(inputStream != null)
									inputStream.close();
							}

							String txtSyncAtPath = Environment.getExternalStorageDirectory() + "/GT/temp/syncAt.txt";	
							String txtSyncDate = "sync at " + Utility.getLocalTime() + " on " + Utility.getLocalDate() + " version: " + GTConstants.version + "  Android Version: " + Build.VERSION.RELEASE + "  SDK: "+ String.valueOf(Build.VERSION.SDK_INT) + "\n"; 
							// Non-empty server history is rewritten locally and the new line
							// appended, so syncAt.txt grows by one line per sync. Otherwise the
							// file starts with just this line.
							if(txtSyncAt.length() > 1){
								Utility.write_to_file(txtSyncAtPath, txtSyncAt, false);
								Utility.write_to_file(txtSyncAtPath, txtSyncDate, true);
							}else{
								Utility.write_to_file(txtSyncAtPath, txtSyncDate, false);
							}
							FileInputStream upFileInputStream = new FileInputStream(new File(txtSyncAtPath));
							if(mFTPClient.storeFile("syncAt.txt", upFileInputStream)){
								File file = new File(txtSyncAtPath);
								file.delete();
							}



							mFTPClient.changeWorkingDirectory("/Android/receive/" + GTConstants.LICENSE_ID.substring(7) + "/documents");
							FTPFile docfiles[] = mFTPClient.listFiles();
							if(docfiles.length > 0){
								for (int j = 0 ; j < docfiles.length; j++){

									FTPFile docFile = docfiles[j];
									File mdocFile = new File(Environment.getExternalStorageDirectory() + "/GT/docs/" + docfiles[j].getName());				
									// Names that resolve outside /GT/docs, such as ones containing
									// "..", are skipped.
									if(!isInDocsFolder(mdocFile))
										continue;
									// A missing local file counts as time 0, so it is always
									// downloaded. An existing one is compared by its lastModified,
									// which is the time of its own download.
									long ModTimeDocFile = docFile.getTimestamp().getTimeInMillis();
									long ModTimeDocServer = 0;
									if(mdocFile.exists())
										ModTimeDocServer = mdocFile.lastModified();

									// download documents newer on the server; traffic.trf is always refreshed
									if(ModTimeDocFile > ModTimeDocServer || mdocFile.getName().equalsIgnoreCase("traffic.trf") ){
										mdocFile.createNewFile();


										OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(mdocFile)); 

										mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
										boolean result = mFTPClient.retrieveFile(docFile.getName(), outputStream);
										outputStream.close(); 
										if(result){
											Utility.resetpostorderAvailable();
										}



									}
								}

								// Deleting local documents happens only when the server documents
								// folder lists at least one file.
								List<String> listDocFileNames = Utility.get_saved_file_names("/GT/docs", false, true, "*");

								// remove local documents no longer on the server
								for (int j = 0; j < listDocFileNames.size(); j++){
									boolean retainDocFile = false;
									for(int k = 0; k < docfiles.length; k++){
										if(listDocFileNames.get(j).equalsIgnoreCase(docfiles[k].getName()))
											retainDocFile = true;
									}

									// History.txt and names ending in "ird" are kept even when
									// absent on the server.
									if(!listDocFileNames.get(j).equals("History.txt") && !listDocFileNames.get(j).endsWith("ird") && retainDocFile == false)
										Utility.delete_file(this, Environment.getExternalStorageDirectory() + "/GT/docs/", listDocFileNames.get(j));
								}
							}

							mFTPClient.logout();
							mFTPClient.disconnect();
							// Only a successful login reaches this return; every other path
							// returns false.
							return uploaded;
						}else{
							mFTPClient.disconnect();

						}

					}		
				}catch (Exception e) {
					if(debug)
						home_screen_toast("error: " + e.toString(), false);
				}
			}
			return false;
		}

		/**
		 * flag is the local file path. It is sent both as the multipart filename and as the
		 * uploaded_file request header.
		 */
		public Boolean phpUploadFile(String flag) {
			
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary =  "*****";
			int DEFAULT_BUFFER_SIZE = 1024 * 1024 * 4;
			int len = 0;
			Boolean success = false;
			HttpURLConnection conn = null;
			FileInputStream fstream;
			DataOutputStream dos;

			String sourceFileUri = flag;
			String upLoadServerUri = GTConstants.phpURL + "/php_file_upload.php"; 
			File file = new File(sourceFileUri);
			if(!file.isFile()){
				return success;
			}
			try{
				fstream = new FileInputStream(file);

				URL url = new URL(upLoadServerUri); 

				conn = (HttpURLConnection) url.openConnection(); 
				conn.setDoInput(true); 
				conn.setDoOutput(true); 
				conn.setUseCaches(false); 
				conn.setRequestMethod("POST");

				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("ENCTYPE", "multipart/form-data");
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
				conn.setRequestProperty("uploaded_file", sourceFileUri);

				dos = new DataOutputStream( conn.getOutputStream() );

				dos.writeBytes(twoHyphens + boundary + end);
				dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename="
						+ "\"" + sourceFileUri + "\"" + end);

				dos.writeBytes(end);

				// available() is taken as the remaining byte count of the local file; each chunk
				// is at most 4 MiB.
				int bytesAvailable = fstream.available(); 

				int bufferSize = Math.min(bytesAvailable, DEFAULT_BUFFER_SIZE);
				byte[] buffer = new byte[bufferSize];

				len = fstream.read(buffer, 0, bufferSize);  
				while (len > 0) 
				{  
					dos.write(buffer, 0, bufferSize);  
					bytesAvailable = fstream.available();  
					bufferSize = Math.min(bytesAvailable, DEFAULT_BUFFER_SIZE);   
					len = fstream.read(buffer, 0, bufferSize);  
				} 

				dos.writeBytes(end);
				dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
				// Reading the response code completes the request; only 200 counts as success.
				int serverResponseCode = conn.getResponseCode();
				boolean responseOk = false;
				if(serverResponseCode == 200){
					Utility.resetUploadAvailable();
					responseOk = true;
				}
				// close the streams
				fstream.close();
				dos.flush();
				dos.close();
				success = responseOk;
			}catch (Exception e)
			{
			}

			
			// After any 200 response the local file is deleted; only .dar files also send a type
			// 20 message and set the warning text.
			if(success){
				String ext = sourceFileUri.substring(sourceFileUri.lastIndexOf(".") + 1);
				if(ext.equals("dar")){
					String msg = Utility.getHeaderMessage("$GM", "20");
					while(Utility.isTransmitBusy()){
						Utility.Sleep(100);	
					}
					Utility.sendDataToServer(this, msg, false, true, true);
					GTConstants.warningMessage = "Activity Report Sent";
				}
				File f = new File(sourceFileUri);
				f.delete();
				
			}
			
			if(conn != null)
				conn.disconnect();
			return success;
		}



		public Boolean phpGetDownloadFiles() {
			String lastLine = "";
			StringBuilder sb = new StringBuilder();
			try{
				// The server identifies the license by the last 9 characters of LICENSE_ID.
				String url = GTConstants.phpURL + "/php_file_download.php/?LicenseNumber=" + GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) + "&GetDirectory=True";
				URL weburl = new URL(url);
				URLConnection urlConn = weburl.openConnection(); 
				urlConn.setDoOutput(true);
				urlConn.setConnectTimeout(10000);
				urlConn.setReadTimeout(15000);
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				sb.setLength(0);
				while ((lastLine = bufferedReader.readLine()) != null) {
					sb.append(lastLine);
				}
				lastLine = sb.toString();
				//closing stream
				bufferedReader.close();
			}catch(Exception e){

			}

			// the directory listing is a ';' separated list of file names
			if(lastLine.length() > 4){
				// A response of 4 characters or fewer is treated as an empty listing.
				String[] s = lastLine.split(";");
				for(int i = 0;i < s.length; i++){
					if(!isInDocsFolder(new File(Environment.getExternalStorageDirectory() + "/GT/docs/" + s[i])))
						continue;
					
					// Matching uses contains, not endsWith, so a name like "a.txt.pdf" is fetched
					// by more than one branch.
					if(s[i].contains(".txt")){
						try{
							String url = GTConstants.phpURL + "/php_file_download.php/?LicenseNumber=" + GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) + "&GetDirectory=" + s[i];
							URL weburl = new URL(url);
							URLConnection urlConn = weburl.openConnection();
							BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
							sb.setLength(0);
							String line;
							while ((line = bufferedReader.readLine()) != null) {
								sb.append(line + "\n");
							}
							String content = sb.toString();
							bufferedReader.close();
							Utility.write_to_file(Environment.getExternalStorageDirectory() + "/GT/docs/" + s[i], content, false);
						}catch(Exception e){

						}
					}
					
					if(s[i].contains(".pdf")){
						try{
							String url = GTConstants.phpURL + "/php_file_download.php/?LicenseNumber=" + GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) + "&GetDirectory=" + s[i];
							URL weburl = new URL(url); 
							URLConnection urlConn = weburl.openConnection(); 
							OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/GT/docs/" + s[i]);

							InputStream is = urlConn.getInputStream();
							byte[] buffer = new byte[1024];
							int bytesRead = 0;
							while ((bytesRead = is.read(buffer)) != -1) {
								output.write(buffer, 0, bytesRead);
							}
							is.close();
							output.close();
						}catch(Exception e){

						}
					}
					
					if(s[i].contains(".jpg")){
						try{
							String url = GTConstants.phpURL + "/php_file_download.php/?LicenseNumber=" + GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9) + "&GetDirectory=" + s[i];
							URL weburl = new URL(url); 
							URLConnection urlConn = weburl.openConnection(); 
							
							OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/GT/docs/" + s[i]);
							
							InputStream is = urlConn.getInputStream();
							BufferedInputStream bis = new BufferedInputStream(is);
							// Images are decoded and re-encoded as JPEG at quality 100 instead of
							// being copied byte for byte.
							Bitmap bm = BitmapFactory.decodeStream(bis);
							

							bm.compress(Bitmap.CompressFormat.JPEG, 100, output);
							is.close();
							output.close();
						}catch(Exception e){

						}
					}
				}
			}
			
		// The result is always true; download failures are swallowed per file.
		return true;
		}

	/**
	 * True only if the canonical path lies strictly below /GT/docs. The appended separator keeps
	 * "/GT/docs2" from matching. Any resolution error returns false.
	 */
	private static boolean isInDocsFolder(File file){
		try{
			String base = new File(Environment.getExternalStorageDirectory() + "/GT/docs").getCanonicalPath();
			return file.getCanonicalPath().startsWith(base + File.separator);
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * Returns "UNKNOWN" when the phone type is not CDMA, GSM or NONE, or when the query throws.
	 */
	String getPhoneType(){
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneType = "UNKNOWN";
		try{
			switch (tm.getPhoneType()) {
			case TelephonyManager.PHONE_TYPE_CDMA:
				phoneType = "CDMA"; 
				break;
			case TelephonyManager.PHONE_TYPE_GSM:
				phoneType = "GSM";
				break;
			case TelephonyManager.PHONE_TYPE_NONE:
				phoneType = "NONE";
			default:
				break;
			}
		}catch(Exception ex){
			return phoneType;
		}
		return phoneType;
	}

	@Override
	public void onBackPressed(){
	}

	
	public static class ScreenReceiver extends BroadcastReceiver {

		/**
		 * wasScreenOn is static, shared by all receivers, and only changed by screen on/off
		 * broadcasts.
		 */
		public static boolean wasScreenOn = true;

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					wasScreenOn = false;
				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					wasScreenOn = true;
				}
			}catch(Exception ex){

			}
		}

	}



	class signalPhoneStateListener extends PhoneStateListener {

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			int networkType = 0;
			super.onSignalStrengthsChanged(signalStrength);

			TelephonyManager mTelphonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			networkType = mTelphonyManager.getNetworkType();

			boolean is4g = (networkType == TelephonyManager.NETWORK_TYPE_LTE);
			
			
			// on LTE a fixed strength of 99 is reported
			if (is4g){
				// On LTE the reported strength is always 99, whatever the reading.
				Utility.setCellSignalStrength(99);
				return;
			}

			// A missing reading is also reported as 99.
			if(signalStrength != null)
				SignalStrength = signalStrength.getGsmSignalStrength();   	
			else
				SignalStrength = 99;



			Utility.setCellSignalStrength(SignalStrength);



		}
	}

	class connPhoneStateListener extends PhoneStateListener {
		@Override
		public void onDataConnectionStateChanged(int state) 
		{
			super.onDataConnectionStateChanged(state);

			// States other than these four leave the stored connection flag unchanged.
			switch (state) {
			case TelephonyManager.DATA_DISCONNECTED: 
				Utility.setCellConnected(false);
				break;
			case TelephonyManager.DATA_CONNECTING:	
				Utility.setCellConnected(false);
				break;                    

			case TelephonyManager.DATA_SUSPENDED:
				Utility.setCellConnected(false);
				break;
			case TelephonyManager.DATA_CONNECTED:
				Utility.setCellConnected(true);
			}

		}
	}
}
