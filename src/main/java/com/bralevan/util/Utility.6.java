package com.bralevan.util;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import com.bralevan.db.GTParams;
import com.bralevan.db.accountsDB;
import com.bralevan.db.autoMakeModelDB;
import com.bralevan.db.incidentCodeDataBase;
import com.bralevan.db.incidentReportDataBase;
import com.bralevan.db.officerDataBase;
import com.bralevan.db.trafficDataBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

//////////////////////////////////////////////////////////
// General helper methods
//
//
///////////////////////////////////////////////////////////
public class Utility {

	private static SimpleDateFormat sdf = new SimpleDateFormat ("MM-dd-yy HH:mm:ss", Locale.US);
	private static String CRLF = "\r\n";

	//------------------------------------------------------------------------
	// Checks whether a network connection is available
	//------------------------------------------------------------------------
	public static boolean isOnline(Context context)
	{
		NetworkInfo netInfo = null;

		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {netInfo = cm.getActiveNetworkInfo();}

			// A connection that is still connecting counts as online.
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			}
		} catch (Exception e) {}

		return false;
	}

	//send_sms
	public static void send_sms(Context context, String phoneNumber, String message)
	{
		try {
			// The null intents mean no sent or delivery result is reported. Any failure is
			// swallowed.
			SmsManager.getDefault().sendTextMessage(phoneNumber, null, message, null, null);
		} catch (Exception e) {}
	}

	//------------------------------------------------------------------------
	// Sends an SMS telling that data has been disabled on this device
	//------------------------------------------------------------------------
	public static void send_nodata_message(Context context)
	{
		// The SMS is sent only when the configured number is at least 10 characters long. An empty
		// value skips it.
		if (GTConstants.nodataSMS.length() > 9) {
			try {
				send_sms(context, GTConstants.nodataSMS, "Data has been disabled on device with License ID: " + GTConstants.LICENSE_ID);
			} catch (Exception e) {}
		}
	}

	//------------------------------------------------------------------------
	// Returns the comma separated values of a section (key,...;) of the sync file
	//------------------------------------------------------------------------
	private static String[] get_data_string(Context context, String content, String key)
	{
		String[] values = {""};

		// When the key is missing, start is -1 and the check below fails. The caller then gets
		// {""}, and every caller tests values[0].length() for that case.
		int start = content.indexOf(key, 0);
		int end = content.indexOf(";", start);

		if (start >= 0 && end > start) {
			String section = content.substring(start, end);
			//drop the key itself
			String data = section.substring(section.indexOf(",") + 1);

			if (key.equals("_accounts")) {
				data = data.replace("\n\r", "");
			}

			// String.split drops trailing empty strings. For example, "_parameters,a,1,b,2;"
			// yields ["a","1","b","2"].
			values = data.split(",");
		}

		return values;
	}

	//getStartShiftMessage
	public static String getStartShiftMessage(Context context)
	{
		return Utility.get_from_GTParamsDataBase(context, "startShiftMessage");
	}

	public static String getTimeDiff(String time1, String time2) {

		String diffTime = "";
		Date d1 = null;
		Date d2 = null;
		boolean timeIsNegative = false;

		try {	

			// A negative difference is shown with a leading minus
			d2 = sdf.parse(time2); //later time first
			d1 = sdf.parse(time1);
			long diff = d2.getTime() - d1.getTime();

			// The sign is removed before splitting into fields because Java's % keeps the sign of
			// the dividend, so every field would otherwise carry its own minus. The single leading
			// "-" is added back at the end.
			if (diff<0) {timeIsNegative = true; diff = diff * -1;}

			// Example: 90,061,000 ms gives 1 s, 1 min, 1 h and 1 day, formatted as "01:01:01:01".
			// Each field is zero-padded to two digits.
			long diffSeconds = diff / 1000 % 60;
			long diffMinutes = diff / (60 * 1000) % 60;
			long diffHours = diff / (60 * 60 * 1000) % 24;
			// Days are not reduced by a modulo, so this field can grow past two digits.
			long diffDays = diff / (24 * 60 * 60 * 1000);
			String sdays = String.valueOf(diffDays);
			if (sdays.length()==1) {sdays = "0" + sdays;}
			String shours = String.valueOf(diffHours);
			if (shours.length()==1) {shours = "0" + shours;}
			String sminutes = String.valueOf(diffMinutes);
			if (sminutes.length()==1) {sminutes = "0" + sminutes;}
			String sseconds = String.valueOf(diffSeconds);
			if (sseconds.length()==1) {sseconds = "0" + sseconds;}

			if (timeIsNegative) {
				diffTime =  "-"+ sdays + ":" + shours + ":"+ sminutes+ ":"+ sseconds;

			} else {
				diffTime =  sdays + ":" + shours + ":"+ sminutes+ ":"+ sseconds;

			}
		} catch (Exception e) 
		{ diffTime = "diffTime error";
		return diffTime;} 
		return diffTime;

	}//end getTimeDiff

	//storePreference
	public static void storeFixedPreference(Context context, String preferenceName, String preferenceValue)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("GTFixedPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(preferenceName, preferenceValue);
		// commit() writes synchronously, so the value is on disk before this method returns.
		editor.commit();
	}

	//getPreference
	public static String getFixedPreference(Context context, String preferenceName)
	{
		// Returns "" when the key has never been stored.
		String preferenceValue = "";
		SharedPreferences sharedPrefs = context.getSharedPreferences("GTFixedPrefs", Context.MODE_PRIVATE);
		preferenceValue = sharedPrefs.getString(preferenceName, "");
		return preferenceValue;
	}

	//storePreference
	public static void storesharedPreference(Context context, String preferenceName, String preferenceValue)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("GTPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(preferenceName, preferenceValue);
		editor.commit();
	}

	//getPreference
	public static String getsharedPreference(Context context, String preferenceName)
	{
		String preferenceValue = "";
		SharedPreferences sharedPrefs = context.getSharedPreferences("GTPrefs", Context.MODE_PRIVATE);
		preferenceValue = sharedPrefs.getString(preferenceName, "");
		return preferenceValue;
	}

	//clearSharedPreference
	public static void clearSharedPreference(Context context)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("GTPrefs", Context.MODE_PRIVATE);
		sharedPref.edit().clear().commit();

	}

	//------------------------------------------------------------------------
	// Checks that all values are present in the .ini file
	//------------------------------------------------------------------------
	public static boolean isSyncFileComplete(Context context, String filename) {

		String filecontent = read_from_file(context, filename, false);
		String[] temp;
		boolean result = false;

		try {

			// After the split, trailing empty strings are dropped, so "version...;_section...;"
			// still gives exactly two parts.
			temp = filecontent.split(";");

			if (temp.length == 2 && temp[0].contains("version")) {

				int numcommas = getNumCharInString(temp[1], ',');

				if (temp[1].contains("_parameters")) {
					// Each section starts with its key and a comma, then holds comma-separated
					// pairs. For example, "_parameters,a,1,b,2" has 4 commas. Officers use 6
					// fields per record, and incident reports, accounts and tours use 4.
					if (numcommas  != 0 && numcommas % 2 == 0) {
						result = true;
					} 
				} else if (temp[1].contains("_officer")) {
					if (numcommas  != 0 && numcommas % 6 == 0) {
						result = true;
					} 				

				} else if (temp[1].contains("_incident_codes")) {
					if (numcommas  != 0 && numcommas % 2 == 0) {
						result = true;
					} 				

				} else if (temp[1].contains("_incident_report")) {
					if (numcommas  != 0 && numcommas % 4 == 0) {
						result = true;
					} 				

				} else if (temp[1].contains("_accounts")) {
					if (numcommas  != 0 && numcommas % 4 == 0) {
						result = true;
					} 				

				} else if (temp[1].contains("_set_tours")) {
					if (numcommas  != 0 && numcommas % 4 == 0) {
						result = true;
					} 				


				} else {
					//true anyways as there are some other commands
					//without parameters
					result = true;
				}

			}
		} catch (Exception e1) {
			return false;
		}

		return result;
	}

	//-------------------------------------------------------------------------------
	// Removes spaces and dashes from a license plate and upper-cases it
	//-------------------------------------------------------------------------------
	private static String cleanLicensePlate(String LPN)
	{
		// For example, "ab-12 3" becomes "AB123".
		String cleanLPN = LPN;
		cleanLPN = cleanLPN.replaceAll(" ", "");
		cleanLPN = cleanLPN.replaceAll("-", "");
		cleanLPN = cleanLPN.toUpperCase();

		return cleanLPN;
	}

	//------------------------------------------------------------------------
	// Updates a violation record in traffic data base
	//------------------------------------------------------------------------
	public static void updatetrafficViolations(Context context, String owner, String LPN) {


		//Increment traffic violations
		trafficDataBase tDB = new trafficDataBase(context);
		// The plate is cleaned before both lookup and insert, so stored plates and searched plates
		// take the same form.
		LPN = cleanLicensePlate(LPN);
		tDB.open();
		Cursor c = tDB.getRecordByParameter(LPN);
		if (c != null && c.moveToFirst() ) {
			//if it's already in the DB
			String numTickets = c.getString(5);
			// The ticket count is stored as text and incremented here. A new plate starts at "1".
			String itickets = String.valueOf(Integer.parseInt(numTickets) + 1);
			String make = c.getString(3);

			tDB.UpdateRecord(Long.parseLong(c.getString(0)), owner, LPN, make,
					Utility.getLocalDate(), itickets);
		} else {

			tDB.insertRecord(owner, LPN, Utility.getLocalDate(),Utility.getLocalDate(), "1");		

		}

		tDB.close();
	}

	//------------------------------------------------------------------------
	// Gets the violation record in traffic data base
	//------------------------------------------------------------------------
	public static Cursor getTrafficViolations(Context context, String LPN) {


		try {

			String LPN2search = LPN;

			LPN2search = cleanLicensePlate(LPN2search);
			//LPN could have also a driver full name, handle it here
			if (LPN2search.contains(",")){
				//if so get only the LPN number
				String[] instr = LPN2search.split(",");
				LPN2search = instr[1];
			}

			trafficDataBase tDB = new trafficDataBase(context);

			tDB.open();
			Cursor c = tDB.getRecordByParameter(LPN2search);
			// Returns the cursor positioned on its first row. Returns null when there is no match
			// or on any exception.
			if (c != null && c.moveToFirst() ) {
				tDB.close();
				return(c);
			} 

			tDB.close();

		} catch (Exception e) { return(null);
		}


		return null;
	}

	//------------------------------------------------------------------------
	// Gets the days since last violation
	//------------------------------------------------------------------------
	public static String getdayssincelastViolation(Context context, String LPN) {


		try {

			String LPN2search = LPN;
			Cursor c = null;

			LPN2search = cleanLicensePlate(LPN2search);

			trafficDataBase tDB = new trafficDataBase(context);

			tDB.open();
			c = tDB.getRecordByParameter(LPN2search);
			if (c != null && c.moveToFirst() ) {

				// Column 4 holds the last violation date in MM-dd-yy form.
				String diff = Utility.getdiffDays(c.getString(4), Utility.getLocalDate());
				tDB.close();
				return(diff);
			} 

			tDB.close();

		} catch (Exception e) { return("");
		}


		return "";
	}

	//------------------------------------------------------------------------------------	
	// Parses driver's license barcode
	// DLDAQ, DAQ: license #
	// RAM: plate
	// VAD: VIN
	// DAA: full name
	// DCS, DAB: last name
	// DCT, DAC: first name
	// DAL: address
	// DAI, DAN: city
	// DAJ, DAO: state
	// DAK, DAP: zip
	// DBB: date of birth
	// DAU: height
	// DAY: eye color
	// DBD, DBA: ID issue date
	//
	// Returns the formatted fields, the raw input and whether it was a driver's license,
	// separated by "~"
	//----------------------------------------------------------------------------------
	//Parse drivers license
	public static String parseDriversLicense(Context context, String input)
	{
		// The slots are shared by fields that exclude each other: slot 0 is taken by DLDAQ or RAM,
		// and slot 1 by DAQ or VAD. Whichever field appears first fills the slot.
		boolean[] fl = new boolean[13];
		Arrays.fill(fl, false);
		String line;
		String line1 = "";
		String name = "";
		String output = "";
		boolean isDriversLicense = true;
		int loopcounter = 0;


		Scanner sc = new Scanner(input);

		while(sc.hasNextLine())
		{
			line = sc.nextLine();
			line1 += line;


			// Lines of four characters or fewer are skipped. This also keeps the substring(0, 4)
			// calls below in range.
			if (line.length() > 4)
			{

				// DLDAQ is tested before the prefix test for DAQ. A "DLDAQ..." line must go to
				// this branch, because substring(0, 4) of such a line does not contain DAQ.
				if (line.contains("DLDAQ"))
				{
					if (!fl[0])
					{
						line = line.substring(line.indexOf("DLDAQ") + 5);
						line = line.trim();
						name = name + "License #: " + line + CRLF;
						loopcounter ++;
						fl[0] = true;
					}
				}
				else if (line.contains("RAM")) //plate
				{
					if (!fl[0])
					{
						line = line.substring(line.indexOf("RAM") + 3);
						line = line.trim();
						name = name + "Plate: " + line + CRLF;
						fl[0] = true;
						// A plate or VIN marks the barcode as a vehicle record. The last part of
						// the output is then "false".
						isDriversLicense = false;

					}
				}
				else if(line.substring(0, 4).contains("DAQ"))
				{
					if (!fl[1])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "License #: " + line + CRLF;
						loopcounter ++;
						fl[1] = true;
					}
				}
				else if(line.contains("VAD"))//VIN
				{
					if (!fl[1])
					{
						line = line.substring(line.indexOf("VAD") + 3);
						line = line.trim();
						name = name + "VIN: " + line + CRLF;
						fl[1] = true;
						isDriversLicense = false;

					}
				}
				else if(line.contains("DAA"))//full name
				{
					if (!fl[2])
					{
						line = line.substring(line.indexOf("DAA") + 3);
						line = line.trim();
						// Commas in the name become spaces, so "DOE,JOHN" is shown as "DOE JOHN".
						line = line.replace(",", " ");
						name = name + "Name: " + line + CRLF;
						loopcounter ++;
						fl[2] = true;
					}
				}
				else if(line.substring(0, 4).contains("DCS"))
				{

					if (!fl[3])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "Last Name: " + line + CRLF;
						loopcounter ++;
						fl[3] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAB"))
				{
					if (!fl[3])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "Last Name: " + line + CRLF;
						loopcounter ++;
						fl[3] = true;
					}
				}
				else if(line.substring(0, 4).contains("DCT"))
				{

					if (!fl[4])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "First Name: " + line + CRLF;
						loopcounter ++;
						fl[4] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAC"))
				{
					if (!fl[4])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "First Name: " + line + CRLF;
						loopcounter ++;
						fl[4] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAL"))
				{

					if (!fl[5])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "Address: " + line + CRLF;
						loopcounter ++;
						fl[5] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAC"))
				{
					if (!fl[5])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "Address: " + line + CRLF;
						loopcounter ++;
						fl[5] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAI"))
				{
					if (!fl[6])
					{
						line = line.substring(3);
						line = line.trim();
						line = line.trim();
						name = name + "City: " + line + CRLF;
						loopcounter ++;
						fl[6] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAN"))
				{
					if (!fl[6])
					{
						line = line.substring(3);
						line = line.trim();
						line = line.trim();
						name = name + "City: " + line + CRLF;
						loopcounter ++;
						fl[6] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAJ"))
				{

					if (!fl[7])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "State: " + line + CRLF;
						loopcounter ++;
						fl[7] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAO"))
				{
					if (!fl[7])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "State: " + line + CRLF;
						loopcounter ++;
						fl[7] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAK"))
				{
					if (!fl[8])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "Zip: " + line + CRLF;
						loopcounter ++;
						fl[8] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAP"))
				{
					if (!fl[8])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "Zip: " + line + CRLF;
						loopcounter ++;
						fl[8] = true;
					}
				}
				else if(line.substring(0, 4).contains("DBB"))
				{

					if (!fl[9])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "DOB: " + line + CRLF;
						loopcounter ++;
						fl[9] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAU"))
				{

					if (!fl[10])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "Height: " + line + CRLF;
						loopcounter ++;
						fl[10] = true;
					}
				}
				else if(line.substring(0, 4).contains("DAY"))
				{

					if (!fl[11])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "Eye Color: " + line + CRLF;
						loopcounter ++;
						fl[11] = true;
					}
				}
				else if(line.substring(0, 4).contains("DBD")|| line.substring(0, 4).contains("DBA"))
				{

					if (!fl[12])
					{
						line = line.substring(3);
						line = line.trim();
						name = name + "ID Issue Date: " + line + CRLF;
						loopcounter ++;
						fl[12] = true;
					}
				}
			}
			
			// Only driver's license fields are counted, never plate or VIN. Reading stops once 11
			// of them have been found, so the raw text in line1 holds only the lines read up to
			// that point.
			if (loopcounter == 11)
				break;

		}

		sc.close();
		// line1 joins the raw lines with no separator between them. Neither part should contain
		// "~", or splitting the output on "~" gives more than three parts.
		output = name + "~" + line1 + "~" + String.valueOf(isDriversLicense);


		return output;
	}

	//------------------------------------------------------------------------
	// Parses a TAR file
	//------------------------------------------------------------------------
	public static String parsetarFile(Context context){

		String destFolder = GTConstants.dardestinationFolder;
		String tarfileName = GTConstants.tarfileName;
		String strLine;
		String output="";

		//----------------reads the TAR file ---------------------------
		File tarfile = new File(destFolder + tarfileName);

		FileInputStream fstream;
		try {
			fstream = new FileInputStream(tarfile);

			BufferedReader br = new BufferedReader(new InputStreamReader(fstream));

			//Read File Line By Line
			while ((strLine = br.readLine()) != null)   {

				String[] outputList = strLine.split(";");

				if (outputList[0].equalsIgnoreCase("Start shift")) {

					output += "Shift start: " +  outputList[1] +  " on " +  outputList[2] + CRLF;

				} else if (outputList[0].equalsIgnoreCase("End shift")) {

					output += "Shift end: " +  outputList[1] +  " on " +  outputList[2] + CRLF;

				} else if (outputList[0].equalsIgnoreCase("Total Time")) {

					output += "Total: ";

					// Durations are read as "dd:hh:mm..." fields. For example, "00:07:30" gives
					// "07 hrs and 30 mins". Any seconds field is ignored.
					String[] tmp = outputList[1].split(":");

					if (tmp[0].equalsIgnoreCase("00")) {

						output+= tmp[1] + " hrs and " + tmp[2] + " mins" + CRLF;

					} else {

						output+= tmp[0] + " days and " + tmp[1] + " hrs" + tmp[2] + " mns" + CRLF;

					}

				} else if (outputList[0].equalsIgnoreCase("Time on Lunch")) {

					output += "Lunch: ";

					String[] tmp = outputList[1].split(":");

					if (tmp[0].equalsIgnoreCase("00")) {

						output+= tmp[1] + " hrs and " + tmp[2] + " mins" + CRLF;

					} else {

						output+= tmp[0] + " days and " + tmp[1] + " hrs" + tmp[2] + " mins" + CRLF;

					}


				} else if (outputList[0].equalsIgnoreCase("Time on Break")) {

					output += "Break: ";

					String[] tmp = outputList[1].split(":");

					if (tmp[0].equalsIgnoreCase("00")) {

						output+= tmp[1] + " hrs and " + tmp[2] + " mins" + CRLF;

					} else {

						output+= tmp[0] + " days and " + tmp[1] + " hrs" + tmp[2] + " mins" + CRLF;

					}


				}

			}
			fstream.close();

		} catch (IOException e) {
			// A read failure returns a single space. An empty file returns "".
			return " ";
		}


		return(output);
	}

	//------------------------------------------------------------------------
	//get the difference in days
	//------------------------------------------------------------------------
	public static String getdiffDays(String lastdate, String datetoday)
	{
		String days;

		try {
			SimpleDateFormat dates = new SimpleDateFormat("MM-dd-yy", Locale.US);

			Date date1 = dates.parse(datetoday);
			Date date2 = dates.parse(lastdate);

			long difference = date1.getTime() - date2.getTime();
			// Integer division truncates partial days. The result is negative when lastdate is
			// after datetoday, and "" when either date fails to parse.
			days = String.valueOf(difference / (1000 * 60 * 60 * 24));
			return days;
		}
		catch (Exception exception) {
			days = "";
		}

		return days;
	}

	//------------------------------------------------------------------------
	// Parses the sync (.ini) file content and loads each section
	//------------------------------------------------------------------------
	public static void parse_ini(Context context, String content)
	{
		// _version is read first because the incident report and account sections below choose
		// their field count from syncFileVersion.
		if (content.contains("_version")) {
			GTConstants.syncFileVersion = getVersionInt(get_data_string(context, content, "_version")[0]);
		}

		if (content.contains("_incident_codes")) {
			String[] values = get_data_string(context, content, "_incident_codes");
			if (values[0].length() > 0) {
				incidentCodeDataBase icDB = new incidentCodeDataBase(context);
				icDB.open();
				icDB.deleteDB();
				// Stopping at i + 1 keeps an odd trailing value from being read past the end. That
				// value is dropped.
				for (int i = 0; i + 1 < values.length; i += 2) {
					icDB.insertRecord(values[i] + "," + values[i + 1]);
				}
				icDB.close();
				GTConstants.refreshSpinner = true;
			}
		}

		if (content.contains("_incident_report")) {
			String[] values = get_data_string(context, content, "_incident_report");
			if (values[0].length() > 0) {
				incidentReportDataBase irDB = new incidentReportDataBase(context);
				irDB.open();
				irDB.deleteDB();
				// Files up to version 102 carry no report fields. One "NA" row is stored in their
				// place.
				if (GTConstants.syncFileVersion > 102) {
					for (int i = 0; i + 3 < values.length; i += 4) {
						irDB.insertRecord(values[i], values[i + 1], values[i + 2], values[i + 3]);
					}
				} else {
					irDB.insertRecord("NA", "NA", "NA", "NA");
				}
				irDB.close();
			}
		}

		if (content.contains("_preferences")) {
			int numPrefs = get_data_string(context, content, "_preferences").length;
		}

		if (content.contains("_parameters")) {
			String[] values = get_data_string(context, content, "_parameters");
			if (values[0].length() > 0) {
				GTParams params = new GTParams(context);
				params.open();
				//keep the user and sync records across the reload
				Cursor userCursor = params.getRecordByParameter("user");
				Cursor syncCursor = params.getRecordByParameter("sync");
				params.deleteDB();
				for (int i = 0; i + 1 < values.length; i += 2) {
					params.insertRecord(values[i], values[i + 1]);
				}
				if (userCursor != null && userCursor.moveToFirst()) {
					for (int i = 0; i < userCursor.getCount(); i++) {
						params.insertRecord("user", userCursor.getString(2));
						userCursor.moveToNext();
					}
				}
				if (syncCursor != null && syncCursor.moveToFirst()) {
					for (int i = 0; i < syncCursor.getCount(); i++) {
						params.insertRecord("sync", syncCursor.getString(2));
						syncCursor.moveToNext();
					}
				}
				params.close();

				String apk = get_from_GTParamsDataBase(context, "apk");
				if (apk.length() != 0) {
					GTConstants.customApk = apk;
					GTConstants.isCustomApk = true;
				}
				// This runs after params.close() so the reload reads the rows just written.
				loadGTParams(context);
			}
		}

		if (content.contains("_officer")) {
			String[] values = get_data_string(context, content, "_officer");
			officerDataBase oDB = new officerDataBase(context);
			oDB.open();
			// The officer table is emptied even when the section holds no usable data.
			oDB.deleteDB();
			// The table is refilled only when the first value is non-empty and the first three
			// values are not all "NA".
			if (values.length > 2 && (!values[0].equals("NA") || !values[1].equals("NA") || !values[2].equals("NA")) && values[0].length() > 0) {
				for (int i = 0; i + 5 < values.length; i += 6) {
					oDB.insertRecord(values[i], values[i + 1], values[i + 2], values[i + 3], values[i + 4], values[i + 5]);
				}
			}
			oDB.close();
		}

		if (content.contains("_accounts")) {
			String[] values = get_data_string(context, content, "_accounts");
			if (values[0].length() > 0) {
				accountsDB aDB = new accountsDB(context);
				aDB.open();
				aDB.deleteDB();
				//the number of fields per account depends on the sync file version
				if (GTConstants.syncFileVersion > 101) {
					for (int i = 0; i + 3 < values.length; i += 4) {
						aDB.insertRecord(values[i], values[i + 1], values[i + 2], values[i + 3]);
					}
				} else if (GTConstants.syncFileVersion == 101) {
					for (int i = 0; i + 2 < values.length; i += 3) {
						aDB.insertRecord(values[i], values[i + 1], values[i + 2], "NA");
					}
				} else {
					for (int i = 0; i + 1 < values.length; i += 2) {
						aDB.insertRecord(values[i], values[i + 1], "No email", "NA");
					}
				}
				aDB.close();
			}
		}

		if (content.contains("_autoDB_load")) {
			String[] values = get_data_string(context, content, "_autoDB_load");
			// An odd number of values leaves the existing make/model table untouched.
			if (values[0].length() > 0 && values.length % 2 == 0) {
				autoMakeModelDB amDB = new autoMakeModelDB(context);
				amDB.open();
				amDB.deleteDB();
				for (int i = 0; i < values.length; i += 2) {
					amDB.insertRecord(values[i], values[i + 1]);
				}
				amDB.close();
			}
		}

		if (content.contains("_set_traffic")) {
			String[] values = get_data_string(context, content, "_set_traffic");
			// "clean" wipes the traffic table. Any other data must come in groups of 5 values, or
			// it is ignored.
			if (values[0].equals("clean")) {
				cleanTrafficDataBase(context);
			} else if (values[0].length() > 0 && values.length % 5 == 0) {
				updatetrafficdataBase(context, values);
			}
		}

		if (content.contains("_set_tours")) {
			String[] values = get_data_string(context, content, "_set_tours");
			if (values[0].length() > 0) {
				updatetoursdataBase(context, values);
			}
		}

		if (content.contains("_set_contacts")) {
			String[] values = get_data_string(context, content, "_set_contacts");
			if (values[0].length() > 0) {
				for (int i = 0; i < values.length; i++) {
					//each entry is "add|delete <first> <second>"
					String[] command = values[i].split(" ");
					if (command.length < 3) {
						continue;
					}
					if (command[0].equalsIgnoreCase("add")) {
						addContact(context, command[1], command[2]);
					}
					if (command[0].equalsIgnoreCase("delete")) {
						deleteContact(context, command[1], command[2]);
					}
				}
			}
		}
	}


}
