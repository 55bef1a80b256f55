package com.bralevan.ui.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import com.bralevan.bgservices.MainService;
import com.bralevan.db.tourDataBase;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "unused"})
public class HomeScreen extends Activity {

	public Context ctx;

	static String CRLF = "\r\n";
	static String selectedNameCode = "custom:" + "000000";
	String show_alert_title = "";
	String show_alert_message = "";
	static short taa = 0;
	// Fades from fully opaque to fully transparent. It is static and shared by all instances of
	// this screen.
	static final Animation animation = new AlphaAnimation(1, 0);
	static boolean gpsReminder = true;
	tourDataBase tourDB;
	public String file_name = "";
	Intent cameraIntent = null;
	public boolean freeTourSelected = false;
	public int numFreeTagsScanned = 0;

	static boolean new_document = false;
	static int touritemNumber = -1;
	static String tourTime = "";
	static Long tourEnd = (long) 0;
	static List<String> tourPhotos = new ArrayList<>();

	static String clockInTime;

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent() calls return this intent, not the one that first
		// started the activity.
		setIntent(intent);
		resolveIntent(intent);
	}

	private void checkLocationServices() {
		LocationManager locationManager = (LocationManager) getSystemService("location");
		if (locationManager != null) {
			// With assisted GPS, network location is enough, so the prompt appears only when both
			// providers are off.
			if (GTConstants.allowAssistedGps) {
				// network location is accepted in place of GPS
				if (!locationManager.isProviderEnabled("gps") && !locationManager.isProviderEnabled("network")) {
					// gpsReminder is cleared whenever the enable-GPS prompt is shown.
					gpsReminder = false;
					showAlert("Warning", "GPS MUST be enabled.  Enable it now?", false, "setGPS");
				}
			} else if (!locationManager.isProviderEnabled("gps")) {
				gpsReminder = false;
				showAlert("Warning", "GPS MUST be enabled.  Enable it now?", false, "setGPS");
			}
		}
	}

	// The timestamp has the form yyyy-MM-dd_HH:mm:ss, with the space replaced. Clock-out sends the
	// stored clock-in time paired with now.
	private void ClockInClockOut(boolean clockIn) {
		String timestamp;
		timestamp = DateFormat.format("yyyy-MM-dd HH:mm:ss",
				new Date().getTime()).toString();
		timestamp = timestamp.replace(" ", "_");
		if (clockIn == true) {
			clockInTime = timestamp;
			Utility.phpClockInClockOut(this, GTConstants.officerID, clockInTime, null);
			Utility.displayNotification(this, GTConstants.clkInOutCode, "GuardTrax Time Clock", GTConstants.report_name + " Clocked In");
		}
		else {
			Utility.phpClockInClockOut(this, GTConstants.officerID, clockInTime, timestamp);
			// Cleared after clock-out, so the stored "ClkIn" preference becomes null. A clock-out
			// with no prior clock-in sends a null start.
			clockInTime = null;
			Utility.displayNotification(this, GTConstants.clkInOutCode, "GuardTrax Time Clock", GTConstants.report_name + " Clocked Out");
		}
		Utility.storesharedPreference(this, "ClkIn", clockInTime);
	}

	private void camera_click() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Camera");
		builder.setMessage("Snap a Picture?");
		builder.setPositiveButton("Snap", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,
					int id) {
				try {
					// Kept in a field rather than a local so the path outlives this dialog
					// callback.
					file_name = GTConstants.sendfileFolder + Utility.createFileName() + ".jpg";
					File newFile = new File(file_name);
					cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri outputFileUri;
					if(Build.VERSION.SDK_INT>=24){
						final String x = getApplicationContext().getPackageName() + ".provider";
						outputFileUri = FileProvider.getUriForFile(HomeScreen.this, x, newFile);
					}else{
						outputFileUri = Uri.fromFile(newFile);
					}
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
					startActivityForResult(cameraIntent, 1337);
				} catch (Exception e) {
					Toast error_toast = Toast.makeText(HomeScreen.this,
							"camera busy-please try again", Toast.LENGTH_SHORT);
					error_toast.show();
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.setNeutralButton("View", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(HomeScreen.this,
						SingleImageView.class);
				startActivity(intent);
			}
		});
		builder.show();
	}

	private void voice_click() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Microphone");
		builder.setMessage("Record a voice note?");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
					startActivityForResult(intent, 110);
				} catch (Exception e) {
					Toast error_toast = Toast.makeText(HomeScreen.this, "Voice Recorder not found: ", Toast.LENGTH_LONG);
					error_toast.show();
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	}

	private void dial_click() {
		if (GTConstants.isPushToTalk == true) {
			try {
				String packageName = "com.rebelvox.voxer";
				PackageManager pm = getPackageManager();
				Intent launchIntent = pm
						.getLaunchIntentForPackage(packageName);
				// getLaunchIntentForPackage returns null when the app is not installed. The store
				// fallback below runs only if starting the activity throws.
				if (launchIntent != null) {
					startActivity(launchIntent);
				} else {
					showAlert("Warning", "Please go to the Playstore and " +
							"download Voxer", true, "");
				}
			} catch (android.content.ActivityNotFoundException anfe) {
				// Opens the Play Store listing. If no app handles market: URIs, a toast is shown
				// instead.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id="
									+ "com.rebelvox.voxer")));
				} catch (android.content.ActivityNotFoundException anfe2) {
					Toast error_toast = Toast.makeText(this, "Error: " + anfe2, Toast.LENGTH_LONG);
					error_toast.show();
				}
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(HomeScreen.this,
					PanicScreen.class);
			startActivity(intent);
		}

	}

	private void scan_click(boolean taascan) {
		Intent intent = new Intent();
		intent.setClass(HomeScreen.this, ScanBarCodeScreen.class);
		// Exactly one of taaScan or tagScan is "yes", and chkPntScan is always "no" from here.
		if (taascan) {
			intent.putExtra("taaScan", "yes");
			intent.putExtra("tagScan", "no");
			intent.putExtra("chkPntScan", "no");
		} else {
			intent.putExtra("taaScan", "no");
			intent.putExtra("tagScan", "yes");
			intent.putExtra("chkPntScan", "no");
		}
		// The last scanned tag is cleared before the scan screen starts.
		setlasttagScanned("");
		startActivity(intent);
	}

	private void AV_click() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Audio - Video");
		builder.setMessage("Create Audio or Video File?");
		builder.setPositiveButton("Cancel",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//cancel, do nothing
			}
		});
		builder.setNegativeButton("Audio",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(
									MediaStore.Audio.Media.RECORD_SOUND_ACTION);
							startActivityForResult(intent, 110);
						} catch (Exception e) {
							Toast error_toast = Toast.makeText(HomeScreen.this,
									"Voice Recorder not found: ", Toast.LENGTH_LONG);
							error_toast.show();
						}
					}
				});
		builder.setNeutralButton("Video",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							//video capture
							Intent intent = new Intent(
									MediaStore.ACTION_VIDEO_CAPTURE);
							file_name = GTConstants.sendfileFolder
									+ Utility.createFileName() + ".mpeg";
							File newFile = new File(file_name);
							Uri outputFileUri;
							if(Build.VERSION.SDK_INT>=24){
								final String x = getApplicationContext().getPackageName() + ".provider";
								outputFileUri = FileProvider.getUriForFile(HomeScreen.this, x, newFile);
							}else{
								outputFileUri = Uri.fromFile(newFile);
							}
							intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
							startActivityForResult(intent, 100);
						} catch (Exception e) {
							Toast error_toast = Toast.makeText(HomeScreen.this,
									"video error", Toast.LENGTH_LONG);
							error_toast.show();
						}
					}
				});
		builder.show();
	}

	private void report_click() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Reports");
		builder.setMessage("Create or Open a Document?");
		builder.setPositiveButton("Create",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String status = Utility.getcurrentState();
				if (status.equals(GTConstants.offShift)){
					show_alert_title= "Error";
					show_alert_message = "You must start your shift!";
					showAlert(show_alert_title, show_alert_message, true, "");
				}else
					create_note_report();
			}
		});
		builder.setNegativeButton("Cancel",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//do nothing
			}
		});
		builder.setNeutralButton("Open",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent();
				intent.setClass(HomeScreen.this, PostOrderScreen.class);
				// The new_document flag is static, so it survives this activity being recreated.
				// Opening it stops the shared fade animation and passes the last document name
				// once.
				if (new_document) {
					animation.cancel();
					new_document = false;
					intent.putExtra("new_document", Utility.getlastDocument());
				}
				startActivity(intent);
			}
		});
		builder.show();
	}

	private void create_note_report() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Reports");
		builder.setMessage("Create Note or Incident Report?");
		builder.setPositiveButton("Note", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				launchNotes();
			}
		});
		builder.setNeutralButton("Incident Report",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				show_incident_select_dialog();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//do nothing
			}
		});
		builder.show();
	}

	private void launchNotes() {
		GTConstants.new_report = true;
		Intent reportnotesIntent = new Intent();
		reportnotesIntent.setClass(HomeScreen.this, ReportScreen.class);
		reportnotesIntent.putExtra("type", "Activity Report");
		reportnotesIntent.putExtra("name", selectedNameCode);
		reportnotesIntent.putExtra("incident", "");
		reportnotesIntent.putExtra("fromFile", "no");
		reportnotesIntent.putExtra("fileName", "");
		reportnotesIntent.putExtra("traffic", "no");
		reportnotesIntent.putExtra("itemNum", -1);
		startActivity(reportnotesIntent);
	}

	// Any exception in here is swallowed and skips every later step. The file is then not renamed,
	// the tour state is not cleared and no upload is flagged.
	private void endtrpFile(boolean completed) {

		try {
			String endMessage;
			String statsMsg = "";
			if (freeTourSelected) {
				endMessage = "Tour Completed;";

				Utility.write_to_file(
						GTConstants.dardestinationFolder + GTConstants.trpfilename,
						endMessage + Utility.getLocalTime() + ";"
								+ Utility.getLocalDate() + "\r\n", true);
				statsMsg = "Stats;" + String.valueOf(numFreeTagsScanned) +
						";" + String.valueOf(numFreeTagsScanned) + "\r\n";
				Utility.write_to_file(
						GTConstants.dardestinationFolder + GTConstants.trpfilename,
						statsMsg, true);
				endMessage = Utility.getHeaderMessage("$GM", "19");
				Utility.write_to_file(
						GTConstants.dardestinationFolder + GTConstants.trpfilename,
						endMessage + "\r\n", true);
			}
			else {
				if (completed == true)
					endMessage = "Tour Completed;";
				else
					endMessage = "Tour Not Completed;";

				Utility.write_to_file(
						GTConstants.dardestinationFolder + GTConstants.trpfilename,
						endMessage + Utility.getLocalTime() + ";"
								+ Utility.getLocalDate() + "\r\n", true);

				// Stats is scanned;total. For example, 5 tour items with 2 missed gives
				// "Stats;3;5". A free tour writes n;n.
				tourDB.open();
				Cursor c = tourDB.getRecordByTour(GTConstants.tourName);
				List<Boolean> tagsScannedList = refreshtourtagList(
						c.getCount(), false, true, false, false);
				List<Boolean> tagsMissedList = refreshtourtagList(
						c.getCount(), false, false, true, false);
				// tagsMissedList is built with the same flags as tagsInTourList in updateTour, so
				// this counts the items in the tour.
				int numOfTagTours = 0;
				for (int i = 0; i < c.getCount(); i++) {
					if (tagsMissedList.get(i))
						numOfTagTours++;
				}
				int numMissedTags = 0;
				// Missed tags are listed only for an incomplete tour. When completed,
				// numMissedTags stays 0 and Stats reads total;total.
				if ((!completed) && (c != null) && (c.moveToFirst())) {
					if ((tagsScannedList != null) && (tagsMissedList != null)) {
						for (int i = 0; i < c.getCount(); i++) {

							if ((!tagsScannedList.get(i))
									&& (tagsMissedList.get(i))) {
								numMissedTags++;
								String tagDesc = Utility
										.getDescriptionFromTag(ctx,
												c.getString(3));
								Utility.write_to_file(
										GTConstants.dardestinationFolder
												+ GTConstants.trpfilename, "Missed Tag;"
												+ c.getString(3) + ";"
												+ tagDesc + CRLF, true);
							}
							c.moveToNext();
						}
					}
				}
				tourDB.close();
				// now write stats
				statsMsg = "Stats;" + String.valueOf((numOfTagTours-numMissedTags))
						+ ";" + String.valueOf(numOfTagTours) + CRLF;
				Utility.write_to_file(
						GTConstants.dardestinationFolder + GTConstants.trpfilename,
						statsMsg, true);
				// now write header for tour information
				endMessage = Utility.getHeaderMessage("$GM", "19");
				Utility.write_to_file(
						GTConstants.dardestinationFolder + GTConstants.trpfilename,
						endMessage + CRLF, true);
			}



			//add photo list to end of file
			int lastImage = tourPhotos.size();
			if (lastImage > 0) {
				Utility.write_to_file(
						GTConstants.dardestinationFolder
								+ GTConstants.trpfilename, "***PHOTO***" + CRLF, true);

				for (int ii = 0; ii < lastImage; ii++) {
					String tmp = "";
					// Each photo entry needs at least two ';' fields, or the index throws and
					// aborts the rest of the file finish. The output line is
					// field0;rotation;photoTitle;field1.
					String[] photoLine = tourPhotos.get(ii).split(";");
					tmp = photoLine[0] + ";"
							+ Utility.getImageRotation(this,
							tourPhotos.get(ii))
							+ ";"
							+ "photoTitle"
							+ ";"
							+ photoLine[1];

					Utility.write_to_file(
							GTConstants.dardestinationFolder
									+ GTConstants.trpfilename,
							tmp + CRLF, true);
				}
				tourPhotos.clear();
			}
			// wait for file writes to finish, at most until the timer expires
			Utility.initializeGeneralTimer(2000L);
			do {
				Utility.Sleep(100L);
			} while ((Utility.fileAccessComplete() != true)
					&& (Utility.getgeneraltimerFlag() != true));

			// move the tour file to the send folder under its final name
			File trpFile = new File(GTConstants.dardestinationFolder, GTConstants.trpfilename);
			// endMessage now holds the $GM header, which must have at least 11 comma fields.
			// LICENSE_ID must be longer than 7 characters. The result of renameTo is not checked.
			String[] headerFields = endMessage.split(",");
			String sendName = GTConstants.LICENSE_ID.substring(7) + "_"
					+ headerFields[10] + "_" + headerFields[2] + ".trp";
			trpFile.renameTo(new File(GTConstants.sendfileFolder, sendName));
			cleantourInfo();
			Utility.setUploadAvailable();
			return;
		} catch (Exception e) {
		}
	}

	// Tour state lives in static fields, so it outlives this activity and has to be reset
	// explicitly here.
	private void cleantourInfo() {
		MainService.canceltourReminder();
		manageCurrentTour(GTConstants.tourName, false, false);
		refreshtourtagList(0, true, false, false, false);
		touritemNumber = -1;
		tourTime = "";
		tourEnd = (long) 0;
		tourPhotos.clear();
	}

	// the tour type is marked by trailing spaces in the tour name
	private static boolean isRandomTour() {
		// Any trailing space counts as random except the three-space form. So "X " and "X  " both
		// return true.
		if (isSingleOrderedTour()) {
			return false;
		}
		return GTConstants.tourName.length() > 1
				&& GTConstants.tourName.charAt(GTConstants.tourName.length() - 1) == ' ';
	}

	// Two trailing spaces mark a single random tour, and so do three. A name of length 2 or more
	// is needed before the last two characters are read.
	private static boolean isSingleRandomTour() {
		if (isSingleOrderedTour()) {
			return true;
		}
		if (GTConstants.tourName.length() > 1) {
			return GTConstants.tourName.charAt(GTConstants.tourName.length() - 2) == ' '
					&& GTConstants.tourName.charAt(GTConstants.tourName.length() - 1) == ' ';
		}
		return false;
	}

	// A name ending in three spaces is a single ordered tour. isSingleRandomTour also returns true
	// for it, and isRandomTour returns false for it.
	private static boolean isSingleOrderedTour() {
		return GTConstants.tourName.length() > 2
				&& GTConstants.tourName.charAt(GTConstants.tourName.length() - 3) == ' '
				&& GTConstants.tourName.charAt(GTConstants.tourName.length() - 2) == ' '
				&& GTConstants.tourName.charAt(GTConstants.tourName.length() - 1) == ' ';
	}

	// Returns true when a scan is rejected as out of order in a single random tour, or when it
	// completes the tour. Returns tagAccepted otherwise. Returns false for free tours, for names
	// shorter than 2, and on any exception.
	public boolean updateTour(String tagScanned) {

		// A tour name shorter than 2 characters is treated as no active tour.
		if (GTConstants.tourName.length() < 2) {
			return false;
		}

		// In a free tour, every scan is logged as "True" with no tour checks, and the count feeds
		// the Stats line written in endtrpFile.
		if (freeTourSelected) {
			String descFreeTag = Utility.getDescriptionFromTag(ctx,
					tagScanned);
			Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.trpfilename,
					"Tag Scan;" + tagScanned+ ";" + descFreeTag + ";True;" +
							Utility.getLocalTime() + ";" + Utility.getLocalDate() + "\r\n", true);
			numFreeTagsScanned++;
			return false;
		}
		try { // tour name has been sent so find out the tour tags and order
			tourDB.open();
			Cursor c = tourDB.getRecordByTour(GTConstants.tourName);
			if ((c != null) && (c.moveToFirst())) {
				List<Boolean> tagsInTourList = refreshtourtagList(c.getCount(), false,
						false, true, false);
				List<Boolean> tagsScannedList = refreshtourtagList(c.getCount(), false,
						true, false, false);

				//get tourNumber order. E.g. 0, 1, 2, 3, 4 or 0, 3, 1, 2, 4
				List<Integer> tourOrder = gettourOrder(c.getCount());
				String currentTag = "";
				boolean tagAccepted = false;
				if (tagScanned.length() > 0) { // check that tag is correct
					for (int i = 0; i < c.getCount(); i++) {

						if (tagsInTourList.get(i)
								&& !tagsScannedList.get(i)) {

							// Lists are indexed by order position i, while the cursor row comes
							// from tourOrder. Column 3 holds the tag code compared with the scan.
							c.moveToPosition(tourOrder.get(i));
							if (c.getString(3).equals(tagScanned)) {
								// out of order in a single random tour
								if ((tourOrder.get(i) != touritemNumber)
										&& (isSingleRandomTour())) {
									tourDB.close();
									return true;
								}
								refreshtourtagList(i, false, false,
										false, true);

								// check to see if the tour is on time
								String orderStatus = String
										.valueOf(Utility
												.istourOntime(this, tourTime));
								String descTag = Utility
										.getDescriptionFromTag(ctx,
												tagScanned);
								Utility.write_to_file(GTConstants.dardestinationFolder
											+ GTConstants.trpfilename, "Tag Scan;"
											+ tagScanned + ";" + descTag
											+ ";" + orderStatus + ";"
											+ Utility.getLocalTime()
											+ ";"
											+ Utility.getLocalDate()
											+ "\r\n", true);
								tagAccepted = true;
								break;
							}

						} else {
							if ((tagsInTourList.get(i))
									&& (!tagsScannedList.get(i))) {
								tourDB.close();
								return true;
							}
						}
					}

				}

				// get next tag name or end tour
				tagsScannedList = refreshtourtagList(c.getCount(), false,
						true, false, false);
				// The scanned list is re-read above so the search sees the scan just recorded. The
				// first unscanned tour item in order becomes the next tag.
				boolean isDone = true;
				for (int i = 0; i < c.getCount(); i++) {
					if (tagsScannedList.get(i) == false
							&& (tagsInTourList.get(i))) {
						isDone = false;
						touritemNumber = tourOrder.get(i);
						c.moveToPosition(touritemNumber); // point to
															// tourorder number,
															// e.g. 2 then 1
															// then 3 then 0
															// instead of 0 then
															// 1 then 2 then 3
						currentTag = c.getString(2); // tag description
						break;
					}
				}

				// endtrpFile writes the end lines and clears all tour state before the caller
				// receives true.
				if (isDone == true) {
					//endtour
					tourDB.close();
					endtrpFile(true);
					setwarningText("Tour complete");
					return true;
				}
				if (isSingleRandomTour()) {
					Utility.OKOnly(HomeScreen.this, "Tour Info", "Next Tag: "
							+ CRLF + currentTag);
				}
				tourDB.close();
				setwarningText("");
				return tagAccepted;
			}
			tourDB.close();
		} catch (Exception e) {
			tourDB.close();
		}
		return false;

	}

	private void show_about_dialog() {
		String licenseNumber;
		// Shows character 7 of the license plus its last four characters, so the ID must be at
		// least 8 long. The default license shows a blank.
		if (!GTConstants.LICENSE_ID.equals(GTConstants.DEFAULT_LICENSE)) {
			String lastDigits = GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 4);
			licenseNumber = GTConstants.LICENSE_ID.substring(7, 8) + lastDigits;
		} else {
			licenseNumber = " ";
		}
		show_alert_title = "About";
		try {
			show_alert_message = "Android Version: " + Build.VERSION.RELEASE + "  SDK: "
					+ String.valueOf(Build.VERSION.SDK_INT) + "\nGT Version: " + GTConstants.version + "\nLicense #: "
					+ licenseNumber + "\nAssigned to: " + GTConstants.COMPANY_NAME + "\nGroup: " + GTConstants.GROUP_NAME
					+ "\nDevice name: " + GTConstants.GUARDTRAX_NAME + "\nIMEI #: " + GTConstants.UNIQUE_ID
					+ "\nPhone type: " + GTConstants.PHONE_TYPE + "\nRegistered: " + GTConstants.REGISTRATION
					+ "\nPanic #: " + GTConstants.PANIC_NUMBER + "\n";
		} catch (Exception e) {
			show_alert_message = "Error: " + e;
		}
		showAlert(show_alert_title, show_alert_message, true, "");
	}

	private void show_taaSignature_dialog() {
		// taa is set before the alert is shown, matching the "taa5" action tag passed with it.
		taa = 5;
		try {
			showAlert("Time-Attendance - Signature?", Utility.parsetarFile(this), false, "taa5");
		} catch (Exception e) {
			Toast error_toast = Toast.makeText(this, "Error: " + e, Toast.LENGTH_SHORT);
			error_toast.show();
		}
	}

	private void show_diagnostics_dialog() {
		try {
			Intent intent = new Intent();
			intent.setClass(HomeScreen.this, diagnostics.class);
			startActivity(intent);
		} catch (Exception e) {
			Toast error_toast = Toast.makeText(this, "Error: " + e, Toast.LENGTH_SHORT);
			error_toast.show();
		}
	}

	private void show_checkpoint_dialog() {
		try {
			Intent intent = new Intent();
			intent.setClass(HomeScreen.this, CheckPointScreen.class);
			startActivity(intent);
		} catch (Exception e) {
			Toast error_toast = Toast.makeText(this, "Error " + e, Toast.LENGTH_SHORT);
			error_toast.show();
		}
	}
}
