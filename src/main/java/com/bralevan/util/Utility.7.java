package com.bralevan.util;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import com.bralevan.db.GTParams;
import com.bralevan.db.accountsDB;
import com.bralevan.db.contactsDataBase;
import com.bralevan.db.incidentCodeDataBase;
import com.bralevan.db.incidentReportDataBase;
import com.bralevan.db.officerDataBase;
import com.bralevan.db.tourDataBase;
import com.bralevan.db.trafficDataBase;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

//////////////////////////////////////////////////////////////////////////////////////////
//
// Set of utility methods to support various operations.
//
//////////////////////////////////////////////////////////////////////////////////////////

public class Utility {

	/**
	 * Read by isselectionValid. It is volatile so a value set on another thread is seen here.
	 */
	private static volatile String currentState = "";
	private static String CRLF = "\r\n";

	public static void phpUpdateContacts(Context mContext, String s3) {

		// A marker padded with spaces passes this check but fails the exact match below. The table
		// is then cleared and nothing is inserted.
		if (((getNumCharInString(s3, ',') >= 5) && (getNumCharInString(s3, ';') >= 1)) || (s3.trim().equals("No contacts"))) {

			contactsDataBase db = new contactsDataBase(mContext);
			db.open();
			// The table is wiped before parsing. If a row fails, the rows inserted before it stay
			// and later ones are lost.
			db.deleteDB();

			if (s3.equals("No contacts")) {
				db.close();
				return;
			}

			String[] sParsedItems = s3.split(";");
			int i = 0;

			try {
				while (i < sParsedItems.length - 1) {
					// A limit of -1 keeps trailing empty fields, so indexes up to 6 exist whenever
					// the segment has six commas. Field 0 is never stored.
					String strResult[] = sParsedItems[i].split(",", -1);
					db.insertRecord(strResult[3], strResult[1], strResult[2], strResult[4], strResult[5], strResult[6]);
					i++;
				}
				db.close();
			} catch (Exception e) {
				db.close();
			}
		}
	}

	public static void phpUpdateOfficers(Context mContext, String s3) {

		if (((getNumCharInString(s3, ',') >= 5) && (getNumCharInString(s3, ';') >= 1)) || (s3.trim().equals("No officers"))) {

			officerDataBase Obj = new officerDataBase(mContext);
			Obj.open();
			Obj.deleteDB();

			if (s3.equals("No officers")) {
				GTConstants.isAllowAddOfficers = true;
				Obj.close();
				return;
			}

			// The last character, the closing ';', is cut off first, so every segment here is a
			// row. That includes the final one, unlike the other parsers.
			String[] sParsedItems = (s3.substring(0, s3.length() - 1)).split(";");
			int i = 0;
			try {
				while (i < sParsedItems.length) {
					String strResult[] = sParsedItems[i].split(",");
					Obj.insertRecord(strResult[2], strResult[0], strResult[1], strResult[3], strResult[4], strResult[5]);
					i++;
				} // end of while loop
				Obj.close();
			} catch (Exception e) {
				Obj.close();
			}
		}
	}

	public static void phpUpdateTours(final Context mContext, String s3) {

		if ( (s3.contains("start tour list;")) && (s3.contains("end tour list;")) || (s3.trim().equals("No tours"))) {

			tourDataBase Obj = new tourDataBase(mContext);
			Obj.open();
			Obj.deleteDB();

			if (s3.equals("No tours")) {
				Obj.close();
				return;
			}

			// The first segment is the "start tour list" header and the last is "end tour list",
			// so only the segments between them are rows. For "start tour list;a,b,c,d;end tour
			// list;" only "a,b,c,d" is inserted.
			String[] sParsedItems = s3.split(";");
			int i = 1;
			try {
				while (i < sParsedItems.length-1) {
					String strResult[] = sParsedItems[i].split(",");
					Obj.insertRecord(strResult[0], strResult[1], strResult[2], strResult[3]);
					i++;
				} // end of while loop
				Obj.close();
			} catch (Exception e) {
				Obj.close();
			}
		}
	}

	/**
	 * Location ("gps_loc_c") and checkpoint ("tag_chk_pnt") rows are copied out before the table
	 * is wiped. They are written back afterwards unless the payload contains "loadCheckPoints", in
	 * which case the payload's own rows replace them.
	 */
	public static void phpUpdateParameters(Context mContext, String s3) {

		List<String> custLoclist = new ArrayList<>();
		List<String> checkpntlist = new ArrayList<>();
		boolean custLocFlag;
		boolean checkpntflag;
		GTParams Obj = new GTParams(mContext);
		boolean loadCheckPoints = s3.contains("loadCheckPoints");

		Obj.open();
		Cursor cs = Obj.getRecordByParameter("gps_loc_c");
		// A flag stays true only when the table held no such rows, so payload rows of that kind
		// are inserted only then, or when "loadCheckPoints" forces both flags true.
		if (cs == null || (!cs.moveToFirst())) {
			custLocFlag = true;
		} else {
			custLocFlag = false;
			for (int i = 0; i < cs.getCount(); i++) {
				custLoclist.add(cs.getString(2));
				cs.moveToNext();
			}
		}
		// Local locations the payload does not mention are passed to phpPutParameter one by one
		// before the wipe.
		if ((custLoclist.size() >= 1)&&(!s3.contains("gps_loc_c"))) {
			for (int i = 0; i < custLoclist.size(); i++)
				phpPutParameter(mContext, "gps_loc_c", custLoclist.get(i));
		}

		Cursor cs1 = Obj.getRecordByParameter("tag_chk_pnt");
		if ((cs1 == null) || (!cs1.moveToFirst())) {
			checkpntflag = true;
		} else {
			checkpntflag = false;
			for (int i = 0; i < cs1.getCount(); i++) {
				checkpntlist.add(cs1.getString(2));
				cs1.moveToNext();
			}
		}
		if ((checkpntlist.size() >= 1) && (!s3.contains("tag_chk_pnt"))) {
			for (int i = 0; i < checkpntlist.size(); i++)
				phpPutParameter(mContext, "tag_chk_pnt", checkpntlist.get(i));
		}

		try {
			Obj.deleteDB();
		} catch (Exception e) {
		}

		// Reinsert the check points into the params list
		if (!loadCheckPoints) {
			if (custLoclist.size() > 0) {
				for (int i = 0; i < custLoclist.size(); i++)
					Obj.insertRecord("gps_loc_c", custLoclist.get(i));
			}
			if (checkpntlist.size() > 0) {
				for (int i = 0; i < checkpntlist.size(); i++)
					Obj.insertRecord("tag_chk_pnt", checkpntlist.get(i));
			}
		} else {
			custLocFlag = true;
			checkpntflag = true;
		}

		// An exact "No parameters" resets every global to its default, leaves only the kept
		// location and checkpoint rows in the table, and reloads from them.
		if (s3.equals("No parameters")) {

			GTConstants.isAppSuspended = false;
			GTConstants.sendUDP = true;
			GTConstants.gpsAccuracy = 15;
			GTConstants.gpsTimeOut = 30;
			GTConstants.isAccount = false;
			GTConstants.buttonMask = 0x3F;
			GTConstants.startShiftOnOfficerSwap = false;
			GTConstants.allowAssistedGps = false;
			GTConstants.isAutoEndShift = false;
			GTConstants.isStatusDisplay = true;
			GTConstants.isAllowAddOfficers = false;
			GTConstants.APP_TYPE = "android";
			GTConstants.videoFeed = "";
			GTConstants.nodataSMS = "";
			GTConstants.sendPing = false;
			GTConstants.isGeoFence = false;
			GTConstants.isTraffic = false;
			GTConstants.isTimeandAttendance = false;
			GTConstants.isTour = false;
			GTConstants.isOnlineTimeandAttendance = false;
			GTConstants.isLoginRequired = false;
			GTConstants.tcpAddress = "tracking-server.example";
			GTConstants.tcpPort = 6020;
			GTConstants.useExternalScannerApp = false;
			GTConstants.postorderURL = "";

			Obj.close();
			loadGTParams(mContext);
			return;
		}

		if (((getNumCharInString(s3, ',') >= 1) && (getNumCharInString(s3, ';') >= 1))) {

			String[] sParsedItems = s3.split(";");
			int i = 0;

			try {
				// The last ';' segment is never inserted. Java's split drops the trailing empty
				// item, so for "a,1;b,2;" only "a,1" is stored.
				while (i < sParsedItems.length - 1) {
					String strResult[] = sParsedItems[i].split(",");

					if (strResult[0].contains("gps_loc_c")) {
						if (custLocFlag)
							Obj.insertRecord(strResult[0], strResult[1]);
					} else if (strResult[0].contains("tag_chk_pnt")) {
						if (checkpntflag)
							Obj.insertRecord(strResult[0], strResult[1]);
					} else {
						// The "loadCheckPoints" marker only switches the behaviour above and is
						// never stored as a parameter.
						if (!strResult[0].contains("loadCheckPoints")) {
							Obj.insertRecord(strResult[0], strResult[1]);
						}
					}

					i++;
				}
				Obj.close();
			} catch (Exception e) {
				Obj.close();
			}
			// Now load the global variables with the information from database
			loadGTParams(mContext);
		}
	}

	public static void phpUpdateCodes(Context mContext, String s3) {

		if (((getNumCharInString(s3, ',') >= 1) && (getNumCharInString(s3, ';') >= 1)) || (s3.trim().equals("No codes"))) {
			incidentCodeDataBase Obj = new incidentCodeDataBase(mContext);
			Obj.open();
			Obj.deleteDB();
			if (s3.equals("No codes")) {
				Obj.close();
				return;
			}
			String[] sParsedItems = s3.split(";");
			int i = 0;
			try {
				while (i < sParsedItems.length - 1) {
					Obj.insertRecord(sParsedItems[i]);
					i++;
				}
				Obj.close();
			} catch (Exception e) {
				Obj.close();
			}
		}
	}

	public static void phpUpdateReports(Context mContext, String s3) {

		if (((getNumCharInString(s3, ',') >= 1) && (getNumCharInString(s3, ':') >= 1)) || (s3.trim().equals("No reports"))) {
			incidentReportDataBase Obj = new incidentReportDataBase(mContext);
			Obj.open();
			Obj.deleteDB();
			if (s3.equals("No reports")) {
				Obj.close();
				return;
			}
			// The reply is a flat comma list read in groups of four. An incomplete final group
			// throws, and the groups already inserted are kept.
			String[] sParsedItems = s3.split(",");
			int i = 0;
			try {
				while (i < sParsedItems.length - 1) {
					Obj.insertRecord(sParsedItems[i], sParsedItems[i + 1], sParsedItems[i + 2], sParsedItems[i + 3]);
					i += 4;
				}
				Obj.close();
			} catch (Exception e) {
				Obj.close();
			}
		}
	}

	public static void phpUpdateAccounts(Context mContext, String s3) {

		if (getNumCharInString(s3, ',') >= 3 || s3.trim().equals("No accounts")) {
			accountsDB Obj = new accountsDB(mContext);
			Obj.open();
			Obj.deleteDB();

			if (s3.equals("No accounts")) {
				Obj.close();
				return;
			}

			String[] sParsedItems = s3.split(",");
			int i = 0;

			try {
				while (i < sParsedItems.length - 1) {
					Obj.insertRecord(sParsedItems[i], sParsedItems[i + 1], sParsedItems[i + 2],
							sParsedItems[i + 3]);
					i += 4;
				}
				Obj.close();
			} catch (Exception e) {
				Obj.close();
			}
		}
	}

	private static void updatetoursdataBase(Context mContext, String[] sPI) {
		tourDataBase tourdb = new tourDataBase(mContext);
		tourdb.open();
		tourdb.deleteDB();
		int i = 0;
		// The array length must be a multiple of four. Otherwise the last pass reads past the end,
		// and the exception is not caught here.
		while (i < sPI.length) {
			tourdb.insertRecord(sPI[i], sPI[i + 1], sPI[i + 2], sPI[i + 3]);
			i += 4;
		}
		tourdb.close();
	}

	public static String getDescriptionFromTag(Context mContext, String tag) {

		// "NA" is returned when the tag has no tour row.
		String desc = "NA";
		tourDataBase objtDB = new tourDataBase(mContext);
		objtDB.open();
		Cursor cs = objtDB.getRecordByTag(tag);
		if ((cs != null) && (cs.moveToFirst())) {
			desc = cs.getString(2);
		}
		objtDB.close();
		return desc;
	}

	private static void cleanTrafficDataBase(Context mContext) {
		String cListFirstSeendate = "", cListLastSeendate = "";

		try {
			trafficDataBase trafficDB = new trafficDataBase(mContext);
			trafficDB.open();

			Cursor cs = trafficDB.getallRecords();
			if (cs != null && (cs.moveToFirst())) {
				for (int i = 0; i < cs.getCount(); i++) {

					cListFirstSeendate = cs.getString(3);
					cListLastSeendate = cs.getString(4);
					String plate = cs.getString(1);
					String color = cs.getString(2);
					// A date without '-' counts as unset. If only the last-seen date is set, it is
					// copied into the first-seen date. If neither is set, both get the same fixed
					// value.
					if (!cListFirstSeendate.contains("-") && (cListLastSeendate.contains("-"))) {
						cListFirstSeendate = cListLastSeendate;
						trafficDB.UpdateRecord(Long.parseLong(cs.getString(0)),cs.getString(1),cs.getString(2),cListFirstSeendate,cListLastSeendate,cs.getString(5));
					}
					else if (!cListFirstSeendate.contains("-") && (!cListLastSeendate.contains("-"))) {
						cListFirstSeendate = "05-01-15";
						cListLastSeendate = cListFirstSeendate;
						trafficDB.UpdateRecord(Long.parseLong(cs.getString(0)),cs.getString(1),cs.getString(2),cListFirstSeendate,cListLastSeendate,cs.getString(5));
					}

					// scan the plate numbers and color numbers for invalid ones and update the table
					if (cs.getString(1).length() != 2) {
						plate = "xx";
						trafficDB.UpdateRecord(Long.parseLong(cs.getString(0)),plate,cs.getString(2),cListFirstSeendate,cListLastSeendate,cs.getString(5));
					}
					// The plate fix above may already have replaced the plate, so this write
					// reuses it. That keeps both corrections on the row.
					if (cs.getString(2).length() < 3) {
						color = "xxxxxx";
						trafficDB.UpdateRecord(Long.parseLong(cs.getString(0)),plate,color,cListFirstSeendate,cListLastSeendate,cs.getString(5));
					}
					cs.moveToNext();
				}
			}
			trafficDB.close();
		} catch(Exception e) {}
	}

	private static void updatetrafficdataBase(Context mContext, String[] sPI) {

		String uPlate = "", uColor = "";
		String cListFirstSeendate = "", cListLastSeendate = "";
		String pFirstseendate = "", pLastseendate = "";
		String uViolation = "";
		String uFirstseendate, uLastseendate;
		int cViolation, pViolation;

		try {
			trafficDataBase trafficDB = new trafficDataBase(mContext);
			trafficDB.open();

			int i = 0;
			while (i < sPI.length) {
				// The input is a flat list in groups of five: plate, colour, first seen, last
				// seen, violations. The lookup uses the second field of each group. Any short
				// group or unparsable number ends the whole pass quietly, and earlier updates are
				// kept.
				Cursor cs = trafficDB.getRecordByParameter(sPI[i + 1]);
				if ((cs != null) && (cs.moveToFirst())) {
					// A plate of "--" keeps the plate already on record.
					if (sPI[i].equalsIgnoreCase("--"))
						uPlate = cs.getString(1);
					else
						uPlate = sPI[i];
					uColor = sPI[i + 1];

					cListFirstSeendate = cs.getString(3);
					pFirstseendate = sPI[i + 2];
					// Which date wins depends on the sign of getdiffDays(stored, incoming). When
					// it is zero or more, the stored first-seen date is kept.
					if (Integer.parseInt(getdiffDays(cListFirstSeendate, pFirstseendate)) >= 0) {
						uFirstseendate = cs.getString(3);
					} else {
						uFirstseendate = sPI[i + 2];
					}

					cListLastSeendate = cs.getString(4);
					pLastseendate = sPI[i + 3];
					// The incoming last-seen date replaces the stored one only here. The violation
					// count is then the larger of the two, otherwise the stored count is kept.
					if (Integer.parseInt(getdiffDays(cListLastSeendate, pLastseendate)) >= 0) {
						uLastseendate = sPI[i + 3];

						pViolation = Integer.parseInt(sPI[i + 4]);
						cViolation = Integer.parseInt(cs.getString(5));
						if (pViolation >= cViolation) {
							uViolation = sPI[i + 4];
						} else {
							uViolation = cs.getString(5);
						}
					} else {
						uLastseendate = cs.getString(4);
						uViolation = cs.getString(5);
					}
					// update the database
					trafficDB.UpdateRecord(Long.parseLong(cs.getString(0)), uPlate, uColor, uFirstseendate,
							uLastseendate, uViolation);
				} else {
					trafficDB.insertRecord(sPI[i], sPI[i + 1], sPI[i + 2], sPI[i + 3], sPI[i + 4]);
				}
				i = i + 5;
			}
			trafficDB.close();
		} catch (Exception e) {}
	}

	public static void savefileatURL(Context mContext, String fileName, String directory) throws IOException {

		// fileName is the URL to fetch and directory is the full path of the output file. Every
		// failure is swallowed, so the caller never sees an exception and a partly written file
		// may remain.
		String MAIN_URL = fileName;
		File folder;
		try {
			URL url = new URL(MAIN_URL);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(false); // set this to false
			c.connect();

			folder = new File(directory);
			int len;

			FileOutputStream f = new FileOutputStream(folder);
			InputStream in = c.getInputStream();
			byte[] buffer = new byte[1024];

			while ((len = in.read(buffer)) > 0) {
				f.write(buffer, 0, len);
			}
			f.close();
		} catch (Exception e) {
		}
	}

	public static boolean isselectionValid(Context context, String selection) {

		String errorMessage = "";
		boolean returnvalue = true;
		boolean errorOccurred = false;

		// Only the first matching rule applies. Any selection not listed here is always accepted.
		if ((selection.equals(GTConstants.lunchin)) && (!currentState.equals(GTConstants.onShift))) {
			errorMessage = "You must be On Shift to Lunch In";
			returnvalue = false;
			errorOccurred = true;
		} else if ((selection.equals(GTConstants.lunchout)) && (!currentState.equals(GTConstants.onLunch))) {
			errorMessage = "You must be On Lunch In to Lunch Out";
			returnvalue = false;
			errorOccurred = true;
		} else if ((selection.equals(GTConstants.startbreak))
				&& (!currentState.equals(GTConstants.onShift))) {
			errorMessage = "You must be On Shift to Start Break";
			returnvalue = false;
			errorOccurred = true;
		} else if ((selection.equals(GTConstants.endbreak)) && (!currentState.equals(GTConstants.onBreak))) {
			errorMessage = "You must be On Break  to End Break";
			returnvalue = false;
			errorOccurred = true;
		}

		// The dialog shows before returning, so context must be able to host an AlertDialog.
		if (errorOccurred) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle("Error");
			alert.setMessage(errorMessage);
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			alert.show();
		}
		return returnvalue;
	}

	private static void sendDatabaseData(Context mContext)
	{
		// LICENSE_ID must have more than seven characters, or substring throws before anything is
		// written.
		String fileNameWOExtn = GTConstants.LICENSE_ID.substring(7) + "_" + getUTCDate() + "_" + Utility.getUTCTime() + "_" + "DataBase";
		String fullFileNameandPath = GTConstants.sendfileFolder+fileNameWOExtn+".dat";

		write_to_file(fullFileNameandPath,"Parameters"+CRLF,true);

		try {
			GTParams params = new GTParams(mContext);
			params.open();
			Cursor cs = params.getallRecords();
			if ((cs != null) && (cs.moveToFirst())) {
				for (int i = 0; i < cs.getCount(); i++) {
					write_to_file(fullFileNameandPath, cs.getString(1) + "  " + cs.getString(2) + CRLF, true);
					cs.moveToNext();
				}
			}
			params.close();
		} catch (Exception e) {}

		write_to_file(fullFileNameandPath,CRLF+"Accounts"+CRLF,true);

		try {
			accountsDB db = new accountsDB(mContext);
			db.open();
			Cursor cs = db.getallRecords();
			if ((cs != null) && (cs.moveToFirst())) {
				for (int i = 0; i < cs.getCount(); i++) {
					write_to_file(fullFileNameandPath, cs.getString(1) + "  " + cs.getString(2) + "  " + cs.getString(3) + "  " + cs.getString(4) + CRLF, true);
					cs.moveToNext();
				}
			}
			db.close();
		} catch (Exception e) {}

		write_to_file(fullFileNameandPath,CRLF+"Tours"+CRLF,true);

		try {
			tourDataBase db = new tourDataBase(mContext);
			db.open();
			Cursor cs = db.getallRecords();
			if ((cs != null) && (cs.moveToFirst())) {
				for (int i = 0; i < cs.getCount(); i++) {
					write_to_file(fullFileNameandPath, cs.getString(1) + "  " + cs.getString(2) + "  " + cs.getString(3) + "  " + cs.getString(4) + CRLF, true);
					cs.moveToNext();
				}
			}
			db.close();
		} catch (Exception e) {}

		// Called only after every section has been appended, so the file is complete when flagged.
		setUploadAvailable();
	}

	public static boolean isCustLocList(Context mContext)
	{
		boolean flag = false;

		GTParams mobjParams = new GTParams(mContext);
		mobjParams.open();
		Cursor cs = mobjParams.getRecordByParameter("cust_Loc");
		if (cs != null && cs.getCount() > 0)
				flag = true;
		mobjParams.close();

		return flag;
	}

	public static boolean isRcptList(Context mContext)
	{
		boolean flag = false;

		if (!GTConstants.isSelectRecipient)
			return flag;

		GTParams mobjParams = new GTParams(mContext);
		mobjParams.open();
		Cursor cs = mobjParams.getRecordByParameter("rcpt");
		if (cs != null && cs.getCount() > 0)
			flag = true;
		mobjParams.close();

		return flag;
	}

	public static String[] getLocationNames(Context context) {
		List<String> rcpntlist = new ArrayList<>();
		GTParams mobjParams = new GTParams(context);
		mobjParams.open();
		Cursor cs = mobjParams.getRecordByParameter("cust_Loc");
		// "GPS" heads the list only when at least one location exists. "Cancel" is always last, so
		// an empty table gives just ["Cancel"].
		if ((cs != null) && (cs.moveToFirst())) {
			rcpntlist.add("GPS");
			for (int i = 0; i < cs.getCount(); i++) {
				String temp = cs.getString(2);
				// Stored values look like "name:…". Only the part before the first ':' is shown.
				String[] templist = temp.split(":");
				rcpntlist.add(templist[0]);
				cs.moveToNext();
			}
		}
		rcpntlist.add("Cancel");
		mobjParams.close();
		return rcpntlist.toArray(new String[rcpntlist.size()]);
	}

	public static CharSequence[] getDeliveryRecipientNames(Context context) {
		// Make a list of recipients
		List<CharSequence> rcpntlist = new ArrayList<>();
		GTParams mobjParams = new GTParams(context);
		mobjParams.open();
		Cursor cs = mobjParams.getRecordByParameter("rcpt");
		if ((cs != null) && (cs.moveToFirst())) {
			for (int i = 0; i < cs.getCount(); i++) {
				String temp = cs.getString(2);
				String[] templist = temp.split(":");
				rcpntlist.add(templist[0]);
				cs.moveToNext();
			}
		}
		mobjParams.close();
		return rcpntlist.toArray(new CharSequence[rcpntlist.size()]);
	}

	public static List<String> getDeliveryRecipientAddress(Context context) {
		// Make a list of recipient addresses
		List<String> fijilist = new ArrayList<>();
		GTParams mobjParams = new GTParams(context);
		mobjParams.open();
		Cursor cs = mobjParams.getRecordByParameter("rcpt");
		if ((cs != null) && (cs.moveToFirst())) {
			for (int i = 0; i < cs.getCount(); i++) {
				String temp = cs.getString(2);
				// Every "rcpt" value must contain ':'. Otherwise index 1 throws and nothing is
				// caught.
				String[] templist = temp.split(":");
				fijilist.add(templist[1]);
				cs.moveToNext();
			}
		}
		mobjParams.close();
		return fijilist;
	}

	public static String getDeliveryAddress(Context context, String srecipent) {
		String return_value = "";
		GTParams mobjParams = new GTParams(context);
		mobjParams.open();
		Cursor cs = mobjParams.getRecordByParameter("rcpt");
		if ((cs != null) && (cs.moveToFirst())) {
			for (int i = 0; i < cs.getCount(); i++) {
				String temp = cs.getString(2);
				String[] templist = temp.split(":");
				// The first recipient with a matching name wins. An empty string means there was
				// no match.
				if (templist[0].equals(srecipent)) {
					return_value = templist[1];
					break;
				}
				cs.moveToNext();
			}
		}
		mobjParams.close();
		return return_value;
	}

	public static String get_sim(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without READ_PHONE_STATE an empty string is returned instead of calling the manager.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		return telephonyManager.getSimSerialNumber();
	}
}
