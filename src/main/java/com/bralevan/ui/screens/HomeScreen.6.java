package com.bralevan.ui.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevan.R;
import com.bralevan.bgservices.MainService;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;
import java.io.File;
import java.util.List;
import java.util.Timer;

public class HomeScreen extends Activity {

	static String selectedCode;
	static Timer statusDisplayTimer;
	static String CRLF = "\r\n";
	TextView textuserName;
	ImageView serverImage;
	ImageView gpsImage;
	public Context ctx;
	long id;
	Button btn_send, btn_time_attendance;
	Spinner spinner;
	public boolean freeTourSelected = false;
	Upload_FTP fileUpload = null;
	/** wake lock */
	PowerManager.WakeLock wl = null;

	/**
	 * Ends the current shift and cleans up the state of the tours
	 * 
	 * @param restart start a new shift once this one has ended
	 */
	private void endshiftCode(final boolean restart) {
		Utility.setcurrentState(GTConstants.offShift);
		selectedCode = GTConstants.startShift;
		Utility.phpAddToUpdates(this);

		Utility.setShiftState(ctx, false, true);

		final AlertDialog pdialog = new AlertDialog.Builder(HomeScreen.this)
				.create();

		pdialog.setTitle("Please wait");
		pdialog.setMessage("Ending shift ...");
		pdialog.setCancelable(false);
		pdialog.show();

		// Display a message
		ToastMessage
				.displayToastFromResource(
						HomeScreen.this,
						5,
						Gravity.CENTER,
						(ViewGroup) findViewById(R.id.toast_layout_root));

		if (GTConstants.isOnlineTimeandAttendance) {
			btn_time_attendance.setEnabled(false);
			btn_time_attendance.getBackground().setColorFilter(Color.GRAY,
					PorterDuff.Mode.MULTIPLY);
		}

		spinner.setEnabled(false);
		spinner.setSelection(0);
		new Thread() {
			public void run() {
				File dartemp = null;
				Boolean showLockScreen = false;
				// release the wake lock unless pings are still being sent
				try {
					if (GTConstants.sendPing == false) {
						if (wl != null) {
							if (wl.isHeld()) {
								wl.release();

							}
						}
					}
				} catch (Exception ex98) {
				}
				if (GTConstants.isTour) {
					if (((GTConstants.trpfilename.length() > 1) && (isTourTagScanned()))
							|| (freeTourSelected)) {
						endtrpFile(false);
						Utility.Sleep(1100);
					} else {
						cleantourInfo();
					}
				}

				// close all account (.srp) files and move them to the send folder
				List<String> files = Utility.get_saved_file_names(
						"/GT/temp/", false, true, "srp");
				if (files != null) {
					if (files.size() > 0) {

						for (int x = 0; x < files.size(); x++) {
							GTConstants.srpfileName = files.get(x);
							GTConstants.accountName = GTConstants.srpfileName
									.substring(
											0,
											GTConstants.srpfileName
													.indexOf("."));
							Utility.write_to_file(
									GTConstants.dardestinationFolder
											+ GTConstants.srpfileName,
									"End account;" + GTConstants.accountName
											+ ";" + Utility.getLocalTime()
											+ ";" + Utility.getLocalDate()
											+ CRLF, true);
							Utility.write_to_file(
									GTConstants.dardestinationFolder
											+ GTConstants.darfileName,
									"End account;" + GTConstants.accountName
											+ ";" + Utility.getLocalTime()
											+ ";" + Utility.getLocalDate()
											+ CRLF, true);
							Utility.Sleep(1100);

							String darheader = Utility.getHeaderMessage("$GM",
									"19");
							Utility.write_to_file(
									GTConstants.dardestinationFolder
											+ GTConstants.srpfileName, darheader
											+ CRLF, true);
							Utility.initializeGeneralTimer(5000);// use this
							// as its a
							// small file
							do {
								Utility.Sleep(100);
							} while ((!Utility.fileAccessComplete())
									&& (!Utility.getgeneraltimerFlag()));

							dartemp = new File(
									GTConstants.dardestinationFolder,
									GTConstants.srpfileName);

							String[] DARHeader = darheader.split(",");
							String ftpfileName = GTConstants.LICENSE_ID
									.substring(7)
									+ "_"
									+ DARHeader[10]
									+ "_"
									+ DARHeader[2] + ".srp";

							dartemp.renameTo(new File(
									GTConstants.sendfileFolder, ftpfileName));

						}
						Utility.Sleep(2000);

					}
				}
				// for txt files
				List<String> txtfiles = Utility.get_saved_file_names(
						"/GT/temp/", false, true, "txt");
				if (txtfiles != null) {
					if (txtfiles.size() > 0) {
						for (int x = 0; x < txtfiles.size(); x++) {
							if (!txtfiles.get(x).equals("license.txt")
									&& (!txtfiles.get(x).equals("syncAT.txt"))
									&& (!txtfiles.get(x).contains("_sync"))
									&& (!txtfiles.contains(":"))) {
								// append the photo file, if any
								String phofileName = GTConstants.dardestinationFolder
										+ txtfiles.get(x).substring(
												0,
												txtfiles.get(x).length() - 4)
										+ ".pho";
								if (Utility.isfileExists(phofileName)) {
									String file = Utility.read_from_file(
											HomeScreen.this, phofileName, true);
									Utility.write_to_file(
											GTConstants.dardestinationFolder
													+ txtfiles.get(x), file,
											true);
									Utility.initializeGeneralTimer(5000);// use
									// this
									// as
									// its
									// a
									// small
									// file
									do {
										Utility.Sleep(100);
									} while ((!Utility.fileAccessComplete())
											&& (!Utility.getgeneraltimerFlag()));
									Utility.delete_file(HomeScreen.this,
											GTConstants.dardestinationFolder,
											txtfiles.get(x).substring(
													0,
													txtfiles.get(x).length() - 4)
													+ ".pho");
								}
								// append the signature file, if any
								String sigfileName = GTConstants.dardestinationFolder
										+ txtfiles.get(x).substring(
												0,
												txtfiles.get(x).length() - 4)
										+ ".sig";
								if (Utility.isfileExists(sigfileName)) {
									String file = Utility.read_from_file(
											HomeScreen.this, sigfileName, true);
									Utility.write_to_file(
											GTConstants.dardestinationFolder
													+ txtfiles.get(x), file,
											true);
									Utility.initializeGeneralTimer(5000);// use
									// this
									// as
									// its
									// a
									// small
									// file
									do {
										Utility.Sleep(100);
									} while ((!Utility.fileAccessComplete())
											&& (!Utility.getgeneraltimerFlag()));
									Utility.delete_file(HomeScreen.this,
											GTConstants.dardestinationFolder,
											txtfiles.get(x).substring(
													0,
													txtfiles.get(x).length() - 4)
													+ ".sig");
								}

								dartemp = new File(
										GTConstants.dardestinationFolder,
										txtfiles.get(x));
								String ftpfileName = Utility.createFileName()
										+ ".txt";
								dartemp.renameTo(new File(
										GTConstants.sendfileFolder, ftpfileName));
								Utility.Sleep(2000);

							}
							if (txtfiles.get(x).contains(":")) {
								String ftpfileName = Utility.createFileName()
										+ ".txt";
								dartemp.renameTo(new File(
										GTConstants.sendfileFolder, ftpfileName));
								Utility.Sleep(2000);
							}
						}
					}
				}
				Utility.write_to_file(
						GTConstants.dardestinationFolder
								+ GTConstants.darfileName,
						"End shift;" + (GTConstants.currentBatteryPercent)
								+ ";" + Utility.getLocalTime() + ";"
								+ Utility.getLocalDate() + CRLF, true);
				Utility.createHistoryFile(HomeScreen.this);

				String darheader = Utility.getHeaderMessage("$GM", "19");
				Utility.write_to_file(GTConstants.dardestinationFolder
						+ GTConstants.darfileName, darheader + CRLF, true);
				Utility.initializeGeneralTimer(5000);// use this as its a small
				// file
				do {
					Utility.Sleep(1000);
				} while ((!Utility.fileAccessComplete())
						&& (!Utility.getgeneraltimerFlag()));

				dartemp = new File(GTConstants.dardestinationFolder,
						GTConstants.darfileName);
				// The sent file is named from the license id, header fields 10
				// and 2, and the .dar extension

				String[] DARHeader = darheader.split(",");
				String ftpfileName = GTConstants.LICENSE_ID.substring(7) + "_"
						+ DARHeader[10] + "_" + DARHeader[2] + ".dar";
				dartemp.renameTo(new File(GTConstants.sendfileFolder,
						ftpfileName));
				Utility.fixPartialDar(HomeScreen.this);
				Utility.createTagScanFiles(HomeScreen.this);

				if (GTConstants.offShiftTracking == false
						&& GTConstants.sendPing == false) {
					MainService.pauseLocationListener();
				} else {
					MainService.openLocationListener();
				}

				manageCurrentAccount(GTConstants.accountName,
						GTConstants.accountID, GTConstants.accountLicense,
						showLockScreen, showLockScreen, "");

				Utility.setUploadAvailable();
			}
		}.start();

		new CountDownTimer(3000, 1000) {
			public void onTick(long millisUntilFinished) {
				if (GTConstants.sendData)
					;
			}

			public void onFinish() {
				// send the end shift events
				send_event("93", false);
				String event = GTConstants.LICENSE_ID.substring(7)
						+ "0000093";
				send_event(event, false);
				GTConstants.checkPointText = "";
				setwarningText("");

				if (!GTConstants.offShiftTracking) {
					HomeScreen.this.gpsImage.setVisibility(View.INVISIBLE);
					HomeScreen.this.serverImage.setVisibility(View.INVISIBLE);
					if (statusDisplayTimer != null) {
						statusDisplayTimer.cancel();
						statusDisplayTimer.purge();
						statusDisplayTimer = null;
					}

				}

				HomeScreen.this.invalidateOptionsMenu();

				if (restart == false) {
					GTConstants.report_name = "Officer";
					GTConstants.officerID = "FFFFFF";
					saveParameters();
				}

				setuserBanner();
				btn_send.setEnabled(true);

				if (pdialog != null) {
					pdialog.dismiss(); // drop dialog once complete.
				}
				if (restart == true) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startShiftCode();
						}
					});
				} else {
					try {
						if (fileUpload != null) {
							// Check to see if the file upload task is already
							// running first. If it is, then ... don't run it
							if (!fileUpload.getStatus().equals(
									AsyncTask.Status.RUNNING)) {
								syncftpUpload(true);
							}
						}
						LogOnOffADP();
					} catch (Exception ex) {

					}
				}
			}
		}.start();

	}

	private void setuserBanner() {

		String uname = GTConstants.report_name;
		if (uname == null) {
			GTConstants.report_name = Utility.getsharedPreference(this,
					"OfficerName");
			uname = GTConstants.report_name;
		}
		if (GTConstants.report_name.length() > 15) {
			uname = GTConstants.report_name.substring(0, 15);

		}
		String state = "";

		if (Utility.getcurrentState().equals(GTConstants.offShift))
			state = "Off Shift";
		if (Utility.getcurrentState().equals(GTConstants.onShift))
			state = "On Shift";
		if (Utility.getcurrentState().equals(GTConstants.onLunch))
			state = "On Lunch";
		if (Utility.getcurrentState().equals(GTConstants.onBreak))
			state = "On Break";

		textuserName = (TextView) findViewById(R.id.textUsername);

		textuserName.setText(uname + " - " + state);
		textuserName.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(1, 0, 0, "User name");
		menu.add(1, 1, 1, "Accounts");
		menu.add(1, 2, 2, "Select Tour");
		menu.add(1, 3, 3, "License Plate Check");
		menu.add(1, 5, 5, "Check Point");
		menu.add(1, 6, 6, "Message");
		menu.add(1, 15, 7, "History");
		menu.add(1, 17, 8, "Find");

		SubMenu downloadMenu = menu.addSubMenu(3, 11, 8, "Download");
		downloadMenu.add(3, 12, 1, "GT");
		downloadMenu.add(3, 13, 2, "Blocker");
		downloadMenu.add(3, 14, 3, "QR Scanner");

		SubMenu moreMenu = menu.addSubMenu(2, 8, 9, "More...");
		moreMenu.add(2, 9, 1, "Help");
		moreMenu.add(2, 10, 2, "About");
		moreMenu.add(2, 4, 3, "Diagnostics");
		moreMenu.add(2, 7, 4, "Sync");
		moreMenu.add(2, 16, 5, "Register");
		moreMenu.add(2, 18, 6, "Assign Tags");
		moreMenu.add(2, 19, 7, "Map It");
		moreMenu.add(2, 20, 8, "Playstore Update");

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (Utility.getcurrentState().equals(GTConstants.onShift)
				&& GTConstants.isAccount) {
			menu.getItem(1).setEnabled(true);
		} else {
			menu.getItem(1).setEnabled(false);
		}

		if (GTConstants.isTour) {
			menu.getItem(2).setEnabled(true);
		} else {
			menu.getItem(2).setEnabled(false);
		}

		if (GTConstants.isTraffic) {
			menu.getItem(3).setEnabled(true);
		} else {
			menu.getItem(3).setEnabled(false);
		}

		if (!Utility.deviceRegistered()) {
			menu.getItem(0).setEnabled(false);
			menu.getItem(4).setEnabled(false);
			menu.getItem(5).setEnabled(false);
			menu.getItem(6).setEnabled(false);
			menu.getItem(7).setEnabled(false);
		} else {
			menu.getItem(0).setEnabled(true);
			menu.getItem(4).setEnabled(true);
			menu.getItem(5).setEnabled(true);
			menu.getItem(6).setEnabled(true);
			menu.getItem(7).setEnabled(true);
		}
		if (GTConstants.isLocked == true) {
			menu.getItem(7).setEnabled(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case 0:
			show_users_dialog(false, false);

			return true;

		case 1:
			show_accounts_group_dialog();
			return true;

		case 2:
			show_tours_dialog(false);
			return true;

		case 3:
			show_license_dialog();
			return true;
		case 4:
			show_diagnostics_dialog();
			return true;
		case 5:
			show_checkpoint_dialog();
			return true;
		case 6:
			show_secureMessage_dialog();
			return true;
		case 7:
			restartApplication();
			return true;
		case 9:
			if (GTConstants.isLocked == false) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://docs.vendor.example/manuals/android-users-guide/1/en/topic/introduction-to-android")));
			} else {
				Toast.makeText(this, "Not available in lock mode",
						Toast.LENGTH_LONG).show();
			}
			return true;
		case 10:
			show_about_dialog();
			return true;
		case 12:
			if (GTConstants.isLocked == false) {
				new DownloadTask(HomeScreen.this)
						.execute("http://apps.vendor.example/app-release.apk");
			} else {
				Toast.makeText(this, "Not available in lock mode",
						Toast.LENGTH_LONG).show();
			}
			return true;
		case 13:
			if (GTConstants.isLocked == false) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://apps.vendor.example/blocker.apk")));
			} else {
				Toast.makeText(this, "Not available in lock mode",
						Toast.LENGTH_LONG).show();
			}
			return true;
		case 14:
			if (GTConstants.isLocked == false) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://apps.vendor.example/extras/BarcodeScanner4.31.apk")));
			} else {
				Toast.makeText(this, "Not available in lock mode",
						Toast.LENGTH_LONG).show();
			}
			return true;
		case 15:
			show_history_dialog();
			return true;
		case 16:
			showRegistrationDialog("");
			return true;
		case 17:
			plMap();
			return true;

		case 18:
			assignTags();
			return true;

		case 19:
			mapIt();
			return true;
		case 20:
			installPalystoreUpdate();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Logs on or off through the ADP phone line or the ADP application
	 */
	private void LogOnOffADP() {

		// check that ADP settings are enabled
		boolean isADP = Boolean.valueOf(Utility.getParamValue(this, "isUseADP",
				true));

		if (isADP) {
			boolean isPhone = Boolean.valueOf(Utility.getParamValue(this,
					"isUseADPPhone", true));

			// call the ADP phone time and access device
			if (isPhone) {
				try {
					String callADP = "tel:" + GTConstants.adpPhoneNumber;
					Intent in = new Intent(Intent.ACTION_CALL);
					in.setData(Uri.parse(callADP));
					startActivity(in);
					Utility.storesharedPreference(this, "isUseADPPhone", "true");

				} catch (SecurityException ex) {

				}
			} else {
				// open the ADP application and access device
				try {
					Intent launchIntent = getPackageManager()
							.getLaunchIntentForPackage("com.adpmobile.android");
					startActivity(launchIntent);
					Utility.storesharedPreference(this, "isUseADPApp", "true");
				} catch (Exception e) {
					new AlertDialog.Builder(this)
							.setTitle("WARNING:")
							.setMessage(
									"ADP must be installed. Please install it.")
							.setCancelable(false)
							.setNeutralButton("Install it now",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Uri uri = Uri
													.parse("https://play.google.com/store/search?q=pname:com.adpmobile.android");
											startActivity(new Intent(
													Intent.ACTION_VIEW, uri));
										}
									}).show();
				}
			}

		}

	}

	private void assignTags() {
		GTConstants.isAssigntags = true;
		GTConstants.allowAssistedGps = true;
		GTConstants.offShiftTracking = true;
		setwarningText("Tag Assignment in Process" + CRLF
				+ "Hit Send when done");
		MainService.openLocationListener();
	}

	private void mapIt() {
		if (GTConstants.isMapit) {
			try
			{
				Intent i = new Intent();
			i.setClass(this, mapit.class);

		    	startActivity(i);
			}catch (Exception ex)
			{
				Toast.makeText(this, "Error: " + ex, Toast.LENGTH_SHORT).show();	
			}
			
			
		} else {
			Utility.OKOnly(this, "Info",
					"Contact PatrolCo to enable this feature");
		}
	}

	// Open the mobile map web page, logging in with the stored map login.
	private void plMap() {
		String data = Utility.get_from_GTParamsDataBase(this, "mapLogin");

		if (data != null) {
			if (data.contains("Username=") && data.contains("Password=")) {
				try {
					Intent i = new Intent();
					i.setClass(this, WebPage.class);
					i.putExtra(
							"url",
							"http://portal.vendor.example/mob/login.aspx?ByPasss=true&auto=true&"
									+ Utility.get_from_GTParamsDataBase(this,
											"mapLogin") + "");

					startActivity(i);

				} catch (Exception ex) {
					Toast.makeText(this, "Error: " + ex, Toast.LENGTH_LONG)
							.show();
				}

			} else {
				Toast.makeText(this, "Please contact PatrolCo",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	private void show_history_dialog() {
		final TextView tv2 = new TextView(this);
		String lines = "";
		if (Utility.isfileExists(GTConstants.documentfileFolder + "History.txt")) {
			String history = Utility.read_from_file(ctx,
					GTConstants.documentfileFolder + "History.txt", true);

			String[] Record = history.split("[\\r\\n]+");

			for (int x = 0; x < Record.length; x++) {
				String[] record = Record[x].split(";");
				if (record[0].equals("Start shift")) {
					tv2.setText("History" + CRLF + record[3]);
					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "Shift began at " + "</font>" + record[2]
							+ "<br/>";
				}
				if (record[0].equals("Name")) {
					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "User " + "</font>" + record[1] + "<br/>";
				}
				if (record[0].equals("Event")) {
					if (record[1].contains("*NU*")) {
						lines = lines + "<br>" + "<font color='#00FF00'>"
								+ "New user " + "</font>"
								+ record[1].substring(5) + "<font color='#FF0000'>"
								+ " at " + "</font>" + record[2] + "<br/>";
					} else {
						lines = lines + "<br>" + "<font color='#00FF00'>"
								+ "Event " + "</font>" + record[1] + "<font color='#FF0000'>"
								+ " at " + "</font>" + record[2] + "<br/>";
					}
				}
				if (record[0].equals("Incident Report")) {
					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "Incident " + "</font>" + record[1]
							+ "<font color='#FF0000'>" + " sent at "
							+ "</font>" + record[3] + "<br/>";
				}
				if (record[0].equals("Activity")) {
					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "Note recorded by " + record[1] + "</font> "
							+ record[2] + "<font color='#FF0000'>" + " at "
							+ "</font>" + record[3] + "<br/>";
				}
				if (record[0].equals("Tag Scan")) {
					lines = lines + "<br>" + "<font color='#00FF00'>" + "Tag "
							+ "</font>" + record[1].substring(6, record[1].length()) + "<font color='#FF0000'>"
							+ " scanned at " + "</font>" + record[2] + "<br/>";
				}
				if (record[0].equals("Incoming Call")) {
					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "Call from " + "</font>" + record[1]
							+ "<font color='#FF0000'>" + " at " + "</font>"
							+ record[2] + "<br/>";
				}
				if (record[0].equals("Outgoing Call")) {

					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "Call to " + "</font>" + record[1] + "<font color='#FF0000'>"
							+ " at " + "</font>" + record[2] + "<br/>";
				}

				if (record[0].equals("Message")) {
					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "Message " + "</font>" + record[1] + "<font color='#FF0000'>"
							+ " at " + "</font>" + record[2] + "<br/>";
				}
				if (record[0].equalsIgnoreCase("on charger")) {
					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "On charger at " + "</font>" + record[2] + "<br/>";

				}

				if (record[0].equalsIgnoreCase("off charger")) {
					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "Off charger at " + "</font>" + record[2] + "<br/>";

				}

				if (record[0].equals("End shift")) {
					lines = lines + "<br>" + "<font color='#00FF00'>"
							+ "Shift ended at " + "</font>" + record[2]
							+ "<br/>";
				}

			}
		} else {
			tv2.setText("No Histroy Available");
			lines = " ";
		}

		LayoutInflater factoryI2 = LayoutInflater.from(HomeScreen.this);
		final View scrollDialogView = factoryI2.inflate(R.layout.scroll_dialog,
				null);

		TextView tv = (TextView) scrollDialogView.findViewById(R.id.dialogtext);

		tv.setText(Html.fromHtml(lines));

		AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreen.this);
		tv2.setPadding(10, 10, 10, 10);
		tv2.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
		tv2.setTextColor(Color.parseColor("#79ABFF"));
		tv2.setTextSize(20);

		builder.setCustomTitle(tv2);
		builder.setView(scrollDialogView);

		builder.setPositiveButton("OK", null);
		builder.create().show();
	}
	
}
