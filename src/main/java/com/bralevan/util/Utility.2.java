package com.bralevan.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bralevan.R;
import com.bralevan.db.GTParams;
import com.bralevan.db.incidentCodeDataBase;
import com.bralevan.db.incidentReportDataBase;
import com.bralevan.db.messagesDB;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Utility {

	private static String CRLF = "\r\n";

	/**
	 * Shared by getLocalTime, getLocalDateTime and offsetTime. The time zone is reset on every
	 * use, and SimpleDateFormat holds parse state, so these calls should not overlap across
	 * threads.
	 */
	private static SimpleDateFormat sdf;
	static {
		sdf = new SimpleDateFormat("MM-dd-yy HH:mm:ss",Locale.US);

	}

	public static void setShiftState(Context context,Boolean isShift,Boolean isClear){
		try{
			GTParams gtParams = new GTParams(context);
			gtParams.open();
			// If both flags are set, the records are written and then deleted in the same call.
			// Failures are silently ignored.
			if (isShift) {
				gtParams.insertRecord ("isRecovery", "true");
				gtParams.insertRecord ("darFileName", GTConstants.darfileName);
				gtParams.insertRecord ("tarFileName", GTConstants.tarfileName);
				gtParams.insertRecord ("sessionStart", getSessionStart ());
			}
			if (isClear) {
				gtParams.deleteRecord_value ("isRecovery");
				gtParams.deleteRecord_value ("darFileName");
				gtParams.deleteRecord_value ("tarFileName");
				gtParams.deleteRecord_value ("sessionStart");
				gtParams.deleteRecord_value ("curTour");
				gtParams.deleteRecord_value ("curAccount");
			}
			gtParams.close ();
		}catch(Exception e){

		}
	}

	/**
	 * Returns a bit set: 1 when curTour is stored and 2 when curAccount is stored, so the result
	 * is 0..3. It returns 0 on any exception. It also restores the file names and session start
	 * into the globals.
	 */
	public static int getShiftState(Context context){
		int index=0;
		try{
			GTParams gtParams = new GTParams(context);
			gtParams.open();
			Cursor cur = gtParams.getRecordByParameter ("darFileName");
			if(cur !=null && cur.moveToFirst()){
				GTConstants.darfileName=cur.getString (2);
			}
			Cursor cur2= gtParams.getRecordByParameter ("tarFileName");
			if(cur2 !=null && cur2.moveToFirst()){
				GTConstants.tarfileName=cur2.getString (2);
			}

			Cursor cur4= gtParams.getRecordByParameter ("sessionStart");
			if(cur4 !=null && cur4.moveToFirst()){
				setSessionStart (cur4.getString (2));
			}

			Cursor cur3= gtParams.getRecordByParameter ("curTour");
			if(cur3 !=null && cur3.moveToFirst()){
				GTConstants.tourName=cur3.getString (2);
				index=1;
			}

			Cursor cur5= gtParams.getRecordByParameter ("curAccount");
			if(cur5 !=null && cur5.moveToFirst()){
				index=index+2;
			}

			gtParams.close ();
		}catch(Exception ignored){
			return 0;
		}
		return index;
	}

	public static String getHeaderMessage(String id,String useDOR){
		String IMEI_ID=GTConstants.UNIQUE_ID;
		String utcTime = getUTCTime();
		String status;
		String latti;
		String latDire;
		String longit;
		String longDire;
		String speed;
		String heading;
		if(GTConstants.locationInfoDTO.useAgps()){
			status=GTConstants.locationInfoDTO.getWifiStatus();
			latti=latitude2DDMMSS(GTConstants.locationInfoDTO.getWifiLatitude());
			latDire=GTConstants.locationInfoDTO.getWifiLatDirection();
			longit=longitude2DDMMSS(GTConstants.locationInfoDTO.getWifiLongitude());
			longDire=GTConstants.locationInfoDTO.getWifiLonDirection();
			// Wi-Fi/AGPS positions carry no motion, so fixed zero speed and heading are sent.
			speed="0.0";
			heading="0.000";
		}else{
			status=GTConstants.locationInfoDTO.getGpsStatus();
			latti=latitude2DDMMSS(GTConstants.locationInfoDTO.getLatitude());
			latDire=GTConstants.locationInfoDTO.getLatDirection();
			longit=longitude2DDMMSS(GTConstants.locationInfoDTO.getLongitude());
			longDire=GTConstants.locationInfoDTO.getLonDirection();
			if(GTConstants.isUseAverageSpeed){
				speed=GTConstants.locationInfoDTO.getAverageSpeed();
			}else{
				speed=GTConstants.locationInfoDTO.getGpsSpeed();
			}
			heading=GTConstants.locationInfoDTO.getGpsHeading();
		}

		String utcDate = getUTCDate();
		double batLevel = GTConstants.currentBatterylevel;

		// The license is appended only when it is exactly 9 characters long.
		if(GTConstants.accountLicense.length()==9){
			IMEI_ID=IMEI_ID+"-"+ GTConstants.accountLicense;
		}

		// getCellID contributes two comma-separated fields, cell ID and device ID.
		return id+","+
				IMEI_ID+","+
				utcTime+","+
				status+","+
				latti+","+
				latDire+","+
				longit+","+
				longDire+","+
				speed+","+
				heading+","+
				utcDate+","+
				batLevel+","+
				useDOR+","+
				getCellID();

	}


	public static String getDMVMessage(String message){
		String finalMessage=message.replace("\r\n",",");
		// Always drops the last character, which assumes the message ends with CRLF. An empty
		// message throws.
		finalMessage=finalMessage.substring(0,finalMessage.length()-1);
		return "$GD,"+GTConstants.UNIQUE_ID+","+ GTConstants.report_name+","+getUTCTime()+","+getUTCDate()+","+finalMessage;
	}

	public static String getSecureMessage(String message){
		String finalMessage=message.replace("\r\n",",");
		// Removes only a trailing comma. An empty message throws at charAt.
		if(finalMessage.charAt(finalMessage.length()-1)==','){
			finalMessage=finalMessage.substring(0,finalMessage.length()-1);
		}

		return "$GJ,"+GTConstants.UNIQUE_ID+","+ GTConstants.report_name+","+getUTCTime()+","+getUTCDate()+","+finalMessage;
	}

	public static String getReportMessage(String reportCode,String Time,String Date,String Name, String detail){
		String utcTime = getUTCTime();
		String IMEI_ID=GTConstants.UNIQUE_ID;
		// Always uses the GPS fields, even when AGPS is selected.
		String status = GTConstants.locationInfoDTO.getGpsStatus();
		String latti = latitude2DDMMSS(GTConstants.locationInfoDTO.getLatitude());
		String latDire = GTConstants.locationInfoDTO.getLatDirection();
		String longit = longitude2DDMMSS(GTConstants.locationInfoDTO.getLongitude());
		String longDire = GTConstants.locationInfoDTO.getLonDirection();

		String utcDate = getUTCDate();
		String Report,Message;

		if(GTConstants.accountLicense.length()==9){
			IMEI_ID=IMEI_ID+"-"+ GTConstants.accountLicense;
		}

		Report="$GR"+","+IMEI_ID+","+utcTime+","+status+","+latti+","+
				latDire+","+longit+","+longDire+","+utcDate;

		// Time loses its colons and Date its dashes. The whole string follows the "Time: " label
		// added below.
		Message=Time.replace(":","");
		Message=Message+";Date: "+Date.replace("-","");
		Message=Message+";Name: "+Name;
		Message=Message+";;"+"Activity: "+detail;
		Report=Report+","+reportCode+","+"Time: "+Message;

		return(Report);

	}

	public static String getCellID() {
		String deviceID="FFFFFF";
		// An officer ID of 1..6 characters is zero-padded to six, so "42" becomes "000042". Any
		// other length gives "FFFFFF".
		if((GTConstants.officerID.length()>0)&&(GTConstants.officerID.length()<7)){
			deviceID="000000".substring(GTConstants.officerID.length())+GTConstants.officerID;
		}
		return ""+ GTConstants.cellID + "," + deviceID;
	}

	public static String getUniqueNumber(String Serial){
		if(Serial.contains(":")){
			Serial=Serial.replace(":","");
		}
		// Keeps the last 9 characters after removing colons. For example "AA:BB:CC:DD:EE:FF" gives
		// "BCCDDEEFF".
		if(Serial.length()>9){
			return Serial.substring(Serial.length()-9,Serial.length());
		}else{
			return Serial;
		}

	}




	public static void createPhotoReport(Context context,String reportMessage,String fileName){
		String photofn=GTConstants.sendfileFolder+createFileName()+".txt";
		int lastIndex=photofn.lastIndexOf("/");
		String dmsfn=photofn.substring(lastIndex+1);
		// Strips the folder and the ".txt" suffix. The log line refers to the same base name with
		// ".pdf".
		dmsfn=dmsfn.substring(0,dmsfn.length()-4);

		write_to_file(GTConstants.dardestinationFolder+GTConstants.darfileName, "Photo;"+dmsfn+".pdf"+";"+getLocalTime()+";"+getLocalDate()+"\r\n", true);
		// The SRP log is written only when an SRP file name is set.
		if(GTConstants.srpfileName.length()>1) {
			write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Photo;" + dmsfn + ".pdf" + ";" + getLocalTime() + ";" + getLocalDate() + "\r\n", true);
		}

		String datafileBody="Photo Report";
		//Report Header
		datafileBody=datafileBody+CRLF;

		datafileBody=datafileBody+"Version:"+ GTConstants.version+CRLF;
		datafileBody=datafileBody+"Email:"+"No Email"+CRLF;
		datafileBody=datafileBody+"ID:"+"10000000"+CRLF;

		if(GTConstants.locationInfoDTO.getGpsFix()){
			datafileBody=datafileBody+"Location:"+ "http://www.google.com/maps/place/"+GTConstants.locationInfoDTO.getLatitude()+","+GTConstants.locationInfoDTO.getLongitude()+CRLF;
		}else{
			datafileBody=datafileBody+"Location:"+ "NA"+CRLF;
		}

		datafileBody=datafileBody+getHeaderMessage("$GM","19")+CRLF;

		//Report Message
		datafileBody=datafileBody+"Incident Type: Photo"+CRLF;
		datafileBody=datafileBody+"Report Filed: "+getLocalTime()+"  "+getLocalDate()+CRLF;
		datafileBody=datafileBody+ CRLF;
		datafileBody=datafileBody+"Photo Taken / Take a photo*Y/N:   Yes"+CRLF;
		datafileBody=datafileBody+"Description: "+reportMessage+CRLF;



		datafileBody=datafileBody+"***PHOTO***"+CRLF;
		String rotationAngle=getImageRotation(context, fileName);
		// The body ends without a trailing CRLF.
		datafileBody=datafileBody+fileName+";"+rotationAngle+";"+"NA"+";"+reportMessage;

		write_to_file(photofn,datafileBody, false);

		// The upload is flagged only after the file has been written.
		setUploadAvailable();
	}

	public static String getDataProtocol(){
		String dataProtocol="TCP Protocol";
		if(GTConstants.sendUDP){
			dataProtocol="UDP Protocol";
		}
		return dataProtocol;
	}


	public static String getUTCTime(){
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd-MM-yy HH:mm:ss",Locale.US);
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));

		// The format "dd-MM-yy HH:mm:ss" puts the time at index 9. Dropping the colons gives
		// HHmmss, for example 14:05:09 becomes "140509".
		return dateFormatGmt.format(new Date()).substring(9).replace(":","");
	}

	public static String getLocalTimeFromSystemtime(long systemtime){
		// 12-hour time with an AM/PM marker, in the device time zone.
		SimpleDateFormat dateFormatLocal = new SimpleDateFormat("hh:mm aa dd/MM/yyyy",Locale.US);
		return dateFormatLocal.format(new Date(systemtime));
	}

	public static String getUTCDate(){

		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd-MM-yy",Locale.US);
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));

		return dateFormatGmt.format(new Date()).replace("-","");
	}


	public static String getLocalTime(){
		sdf.setTimeZone(TimeZone.getDefault());
		// Keeps "HH:mm:ss" with colons; istourOntime splits this into three parts.
		return sdf.format(new Date()).substring(9);
	}

	public static String getLocalDate(){
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd-yy",Locale.US);
		sdf2.setTimeZone(TimeZone.getDefault());
		return sdf2.format(new Date());
	}

	public static String getLocalDateTime(){
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(new Date());
	}

	/**
	 * offse is in milliseconds. If systemTime does not parse as "MM-dd-yy HH:mm:ss", the input is
	 * returned unchanged.
	 */
	private static String offsetTime(String systemTime,long offse){
		String convTime=systemTime;

		try {
			Date cTime=sdf.parse(systemTime);


			cTime.setTime(cTime.getTime()+offse);
			convTime=sdf.format(cTime);

		}catch (Exception ignored){


		}

		return convTime;
	}



	public static long getSystemTime(boolean isSecond){
		long systemtime = -1;

		try {
			systemtime=System.currentTimeMillis();
			if (isSecond) {
				systemtime = systemtime/1000;
			}


		} catch (Exception ignored) {


		}

		return systemtime;
	}

	public static boolean isNfc(Context context){
		boolean isNfc=false;
		try {
			NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
			if (manager != null) {
				NfcAdapter adapter = manager.getDefaultAdapter();
				// Returns true only when an adapter exists but is turned off.
				if (adapter != null && !adapter.isEnabled()) {
					isNfc = true;
				}
			}

		}catch (Exception ignored){

		}

		return isNfc;
	}

	public static String getMyPhoneNumber(Context context){
		String phNumber= "NA";
		TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		// Returns "NA" without CALL_PHONE permission and "xxxxxxxxxx" when the line number is
		// unknown.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			if (tMgr.getLine1Number() == null) {
				phNumber="xxxxxxxxxx";
			}else{
				phNumber=tMgr.getLine1Number();
			}
		}


		return phNumber;
	}

	public static void settourReminder(Context context,String reminderTime,long lunchTimeOffset,String destMessage){
		// A '#' in the time means no reminder is scheduled.
		if(reminderTime.contains("#"))return;
		String tourDate=getLocalDate()+" "+reminderTime;
		String timeDiff=getTimeDiff(getLocalDateTime(),tourDate);
		try{
			if(timeDiff.charAt(0)!='-'){
				tourDate=offsetTime(tourDate,lunchTimeOffset);
			}else if((timeDiff.charAt(0) =='-') && Integer.valueOf(timeDiff.substring(4,6))>=12 ) { //Start next day if time difference is 12 hours or more.
				tourDate=offsetTime(tourDate,lunchTimeOffset+ (24 * 60 * 60 * 1000L));
			}else{
				//Check for the late arrival
				String currentDateTime=offsetTime(getLocalDateTime(),0);
				timeDiff=getTimeDiff(currentDateTime,offsetTime(tourDate,lunchTimeOffset));
				if(timeDiff.charAt(0)=='-'){//undergo late arrival message.
					// When the tour start has already passed, the reminder fires two seconds from
					// now and is marked late. Any exception skips the reminder entirely.
					currentDateTime=offsetTime(getLocalDateTime(),2 * 1000L );
					tourDate=currentDateTime;
					destMessage="Late: "+destMessage;
				}else{
					tourDate=offsetTime(tourDate,lunchTimeOffset);
				}
			}

			OKOnly(context,tourDate,destMessage);
		}catch(Exception ignored){

		}
	}


	/**
	 * Expects tourTime like "HH:mm hrs for N mins". Start and end are counted to the minute, but
	 * the current time includes seconds. On any parse error it shows a toast and returns true, so
	 * a malformed value counts as on time.
	 */
	public static boolean istourOntime(Context context, String tourTime){
		int startTime,endTime,currentTime;
		try {
			String tourSets[]=tourTime.split(" hrs for ");
			String sttime[]=tourSets[0].split(":");
			startTime=(Integer.valueOf(sttime[0]) * 3600) + (Integer.valueOf(sttime[1]) *60);
			// The end time is computed by adding the minutes to a dummy date so that midnight
			// rollover is handled. For example, "22:30 hrs for 120 mins" gives start 81000 s and
			// end "00:30", which is 1800 s; end <= start then selects the wrap-around test below.
			String etTime=offsetTime("01-01-70 "+tourSets[0].trim()+":00",Long.valueOf(tourSets[1].substring(0,tourSets[1].indexOf(" mins")) )* 60 * 1000);
			String etTimeArr[]=etTime.trim().split(" ");
			etTime=etTimeArr[1];

			sttime=etTime.split(":");
			endTime=(Integer.valueOf(sttime[0]) * 3600) + (Integer.valueOf(sttime[1]) *60);

			sttime=getLocalTime().split(":");
			currentTime=(Integer.valueOf(sttime[0]) * 3600) + (Integer.valueOf(sttime[1]) *60)+(Integer.valueOf(sttime[2]));

			if(endTime>startTime){
				return (currentTime>=startTime && currentTime<=endTime)?true:false;
			}else{
				return (currentTime>=startTime || currentTime<=endTime)?true:false;
			}


		}catch (Exception e){
			Toast.makeText(context,"Error "+e,Toast.LENGTH_LONG).show();
			return true;
		}

	}

	public static double getBatteryLevel (int level)
	{
		double BatLevel;
		// Maps the raw level to volts and rounds to two decimals, so level 100 gives 4.2.
		double batVoltage = (double) level * 0.006d + 3.600d;
		DecimalFormat df = new DecimalFormat("#.##");
		BatLevel = Double.valueOf (df.format(batVoltage));
		return BatLevel;
	}
	private static List<String> codeList=new ArrayList<String>();
	/**
	 * spinnerCode and codeList are built as parallel lists; getkeyCode and the position lookups
	 * index codeList by spinner position, so every add must go to both.
	 */
	public static List<String> getincidentcodeList(Context context,String AccCode,String queCode){
		List<String> spinnerCode=new ArrayList<String>();
		for(int i=0;i<context.getResources().getStringArray (R.array.Code_array).length;i++){
			String codeArr[]=context.getResources().getStringArray (R.array.Code_array)[i].split(",");
			spinnerCode.add(codeArr[0]);
			codeList.add(codeArr[1]);
			// Built-in entries are "label,code". The parking and incident report entries are
			// inserted right after the fourth built-in entry.
			if(i==3){
				if(GTConstants.isTraffic){
					spinnerCode.add("Parking Violation");
					codeList.add(GTConstants.trafficCode);
				}
				incidentReportDataBase incidentReportDB = new incidentReportDataBase(context);
				incidentReportDB.open ();
				Cursor cur=incidentReportDB.getallRecords ();
				if(cur !=null && cur.moveToFirst()){
					for(int k=0;k<cur.getCount () ;k++){
						if(!cur.getString (1).equals("NA") && !cur.getString (3).equals("NA")){
							spinnerCode.add(cur.getString (2));
							codeList.add(cur.getString (3));
						}
						cur.moveToNext ();
					}
					incidentReportDB.close ();
					cur.close ();
				}else{incidentReportDB.close ();}
			}

		}


		incidentCodeDataBase incidentcodeDB = new incidentCodeDataBase(context);
		if(incidentcodeDB.checkDataBase()){
			incidentcodeDB.open();
			Cursor cursor=incidentcodeDB.getRecordByRowID("1");
			if(cursor !=null && cursor.moveToFirst ()){
				// A custom code table replaces the list unless row 1 contains "default". Only the
				// first two built-in entries are kept.
				if(!cursor.getString (1).contains("default")&& incidentcodeDB.getNumRecords ()>0){
					spinnerCode.clear();
					codeList.clear();
					for(int i=0;i<2;i++){
						String codeArr[]=context.getResources().getStringArray (R.array.Code_array)[i].split(",");
						spinnerCode.add(codeArr[0]);
						codeList.add(codeArr[1]);
					}

					for(int i=1;i<incidentcodeDB.getNumRecords ()+1;i++){
						Cursor curr=incidentcodeDB.getRecordByRowID (String.valueOf(i));
						String colText=curr.getString (1);
						String Array[]=colText.split(",");
						// The first character of a custom label is a prefix. Labels whose prefix
						// appears in queCode are skipped, and a prefix equal to AccCode is
						// stripped before display.
						if(!queCode.contains(Array[0].substring(0,1))){
							if(Array[0].substring(0,1).equals(AccCode)){
								Array[0]=Array[0].substring(1);
							}
							spinnerCode.add(Array[0]);
							codeList.add(Array[1]);
						}

						if(i==1){
							if(GTConstants.isTraffic){
								spinnerCode.add("Parking Violation");
								codeList.add(GTConstants.trafficCode);
							}
							incidentReportDataBase incidentReportDB = new incidentReportDataBase(context);
							incidentReportDB.open ();
							Cursor cur=incidentReportDB.getallRecords ();
							if(cur !=null && cur.moveToFirst()){
								for(int k=0;k<cur.getCount () ;k++){
									if(!cur.getString (1).equals("NA")){
										colText=cur.getString (2);
										if(!queCode.contains(colText.substring(0,1))){
											if(colText.substring(0,1).equals(AccCode)){
												colText=colText.substring(1);
											}
											spinnerCode.add(colText);
											codeList.add(cur.getString (3));
										}
									}
									cur.moveToNext ();
								}
								incidentReportDB.close ();
								curr.close ();
							}
						}

					}
				}
			}

			incidentcodeDB.close();
		}

		return spinnerCode;
	}

	public static String getkeyCode(Context context, int selectedCode){
		String key="000";
		// selectedCode must be a position in the most recently built list; an out-of-range value
		// throws.
		key = codeList.get(selectedCode);
		return key;
	}
	public static int getlunchendPosition(){
		int position=0;
		for(int i=0;i<codeList.size();i++){
			if( codeList.get(i).equals(GTConstants.lunchout)){
				// Returns 0 when the code is absent, which is the same as a match at the first
				// entry.
				position=i;
				break;
			}
		}
		return position;
	}
	public static int getbreakendPosition(){
		int position=0;
		for(int i=0;i<codeList.size();i++){
			if( codeList.get(i).equals(GTConstants.endbreak)){
				position=i;
				break;
			}
		}
		return position;
	}

	public static String getDateCode(){
		Calendar cal = Calendar.getInstance(); 
		String date=String.valueOf(cal.get(Calendar.DATE));
		if(date.length()==1){date="0"+date;}
		String month=String.valueOf(cal.get(Calendar.MONTH)+1);
		if(month.length()==1){month="0"+month;}
		StringBuffer dateBuffer = new StringBuffer(date);
		StringBuffer monthBuffer = new StringBuffer(month);
		// Day and month are each zero-padded and then reversed, so day 07 and month 12 give
		// "7021".
		date=dateBuffer.reverse().toString();
		month=monthBuffer.reverse().toString();
		return(date+month);
	}

	public static void cleanmDB(Context context){
		try{
			messagesDB messagedb=new messagesDB(context);
			if(messagedb.checkDataBase()){
				messagedb.open();
				Cursor cur=messagedb.getallRecords();
				if(cur !=null && cur.moveToFirst()){
					for(int i=0;i<cur.getCount();i++){
						long current=System.currentTimeMillis();
						// Remove messages older than one day
						if((current- (Double.valueOf(cur.getString(2))))>86400000){
							messagedb.deleteRecord(Long.valueOf(cur.getString(0)));
						}
						cur.moveToNext();
					}
				}
				messagedb.close();
			}
		}catch(Exception ignored){

		}
	}



	private static String sendTCP(Context context, String message) {
		String returnMessage="";
		Socket socket;
		int timeOut=5 *1000;
		OutputStream outputStream;
		DataOutputStream dataOutputStream;
		InputStream is;
		try{
			socket = new Socket(InetAddress.getByName (GTConstants.tcpAddress),GTConstants.tcpPort);
			socket.setSoTimeout (timeOut);
			if(socket.isConnected ()){
				outputStream = socket.getOutputStream();
				dataOutputStream = new DataOutputStream(socket.getOutputStream ());
				is=socket.getInputStream();
				// writeUTF sends a 2-byte length prefix followed by modified UTF-8, which limits
				// the message to 65535 encoded bytes.
				dataOutputStream.writeUTF(message);
				outputStream.flush();
				BufferedReader rd=new BufferedReader(new InputStreamReader(socket.getInputStream ()));
				String buff="";
				char [] chars=new char[2048];
				int i=0;

				// Only the last chunk read is kept
				while ((i=rd.read(chars)) != -1) {
					buff=new String(chars).substring(0,i);

				}

				is.close();
				outputStream.close();
				socket.close();
				returnMessage=buff;
			}
		}catch(Exception ignored){

		}

		return returnMessage;
	}
}
