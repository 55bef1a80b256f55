package com.bralevan.ui.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevan.R;
import com.bralevan.db.GTParams;
import com.bralevan.db.accountsDB;
import com.bralevan.db.tourDataBase;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Home screen activity: tour and incident selection dialogs, tour progress display, persisting
 * tour and account state through GTParams, and the time-attendance scan prompt. Tour state is
 * static, so it is shared by every instance.
 */
public class HomeScreen extends Activity {

    public Context ctx;

    accountsDB aDB;
    tourDataBase tourDB;

    /**
     * Set when a tour is chosen off shift, since the selection event is not logged then.
     */
    public boolean offShiftTourSelectedEvent = false;
    public boolean freeTourSelected = false;
    public int numFreeTagsScanned = 0;

    static String tourTime = "";
    /**
     * -1 means no tour item is current; trip-file handling checks for >= 0.
     */
    static int touritemNumber = -1;
    static String incidentDescription = "";
    /**
     * Milliseconds since the epoch; 0 means no end time could be parsed.
     */
    static Long tourEnd = 0L;

    static boolean trafficIncident = false;
    static String CRLF = "\r\n";              // carriage return, line feed

    static String selectedNameCode = "custom:000000";
    /**
     * 1 for a begin-shift scan, 2 for end of shift, 0 when a begin-shift scan is declined.
     */
    static short taa;
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance must not be used from several
     * threads at once.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy HH:mm:ss", Locale.US);

    /**
     * Expects "id:name"; anything without exactly one colon is rejected without a message. The
     * name must match column 1 of a record for that id, ignoring case.
     */
    private boolean CheckForActiveAccount(String account_in) {

        String[] a = account_in.split(":");
        if (a.length != 2) return false;

        aDB.open();
        Cursor acc = aDB.getRecordByAccountID(a[0]);  // check for active account
        if ((acc != null) && acc.moveToFirst()) {
            for (int i = 0; i < acc.getCount(); i++) {
                if (a[1].equalsIgnoreCase(acc.getString(1))) {
                    aDB.close();
                    return true;
                }
                acc.moveToNext();
            }
        }
        aDB.close();
        Toast.makeText(this, "Not a valid Account: " + a[1], Toast.LENGTH_LONG).show();
        return false;
    }

    private void show_incident_select_dialog() {

        List<String> eList = Utility.getincidentcodeList(this, "*", "%$");
        // The first two entries of the incident list are never offered; a list shorter than two
        // throws IndexOutOfBoundsException.
        final List eventList = eList.subList(2, eList.size());

        CharSequence[] selectList = (CharSequence[]) eventList.toArray(new CharSequence[eventList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Incident from List");

        builder.setItems(selectList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                trafficIncident = false;
                incidentDescription = (String) eventList.get(which);
                // Kept in "name:code" form, the same shape CheckForActiveAccount splits on.
                selectedNameCode = incidentDescription + ":" + "000000";
                String event = incidentDescription;
                String[] subEvent = Utility.getSubSelection(HomeScreen.this, event);
                // The sub-selection prompt appears only when there is more than one sub-option;
                // otherwise the main selection goes straight to the report.
                if ((subEvent != null) && (subEvent.length > 1)) {
                    // activate sub selection prompt
                    radioAlert("Select Event", subEvent, "subEvent");
                } else incidentreportScreen.run();                  // use main selection only
            }
        });
        builder.show();
    }

    /**
     * Builds a pick list of the current tour's tags in tour order.
     */
    private void show_multi_tour() {
        final List<CharSequence> items = new ArrayList<CharSequence>();
        List<CharSequence> trList = new ArrayList<CharSequence>();
        List<CharSequence> multi_tourList = new ArrayList<CharSequence>();
        List<CharSequence> touritem_multi = new ArrayList<CharSequence>();
        List<Boolean> tourtag_multi;
        List<Boolean> tagmulti;
        List<Integer> tourmulti;

        final boolean single_tour = isSingleRandomTour();

        tourDB.open();
        Cursor tList = tourDB.getRecordByTour(GTConstants.tourName);
        if ((tList != null) && tList.moveToFirst()) {
            tourtag_multi = refreshtourtagList(tList.getCount(), false, true, false, false);
            tagmulti = refreshtourtagList(tList.getCount(), false, false, true, false);
            tourmulti = gettourOrder(tList.getCount());

            for (int i = 0; i < tList.getCount(); i++) {
                if (tourtag_multi != null && tagmulti != null) {
                    // Taken together, outside a single random tour every entry with tagmulti set
                    // is offered; in a single random tour only the entry at touritemNumber is
                    // offered.
                    if (tourtag_multi.get(i) && tagmulti.get(i) && !single_tour)
                        multi_tourList.add(tourmulti.get(i), tList.getString(2));
                    else if (!tourtag_multi.get(i) && !Utility.istourOntime(HomeScreen.this, tourTime) &&
                            Utility.getcurrentState().equals(GTConstants.onShift) && tagmulti.get(i) && !single_tour)
                        multi_tourList.add(tourmulti.get(i), tList.getString(2));
                    else if (!tourtag_multi.get(i) && tagmulti.get(i) && !single_tour)
                        multi_tourList.add(tourmulti.get(i), tList.getString(2));
                    else if (single_tour && i == touritemNumber)
                        multi_tourList.add(tourmulti.get(i), tList.getString(2));
                }

                tList.moveToNext();
            }
            tList.close();
            tourDB.close();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Choose..");

            final ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.select_dialog_item);

            for (int i=0; i < multi_tourList.size(); i++)
                arrayAdapter.add(multi_tourList.get(i));


            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strName = (String) arrayAdapter.getItem(which);
                    Toast.makeText(HomeScreen.this, strName, Toast.LENGTH_LONG).show();
                }
            });
            builder.show();
        }
        else tourDB.close();
    }

    /**
     * Lists the tours containing the last scanned tag when tag_based, otherwise every distinct
     * tour name, and starts the chosen one.
     */
    private void show_tours_dialog(boolean tag_based) {
        List<CharSequence> t_List;

        t_List = new ArrayList<CharSequence>();
        try {
            tourDB.open();
            if (tag_based) {
                Cursor tightList = tourDB.getRecordByTag(getlasttagScanned());
                if ((tightList != null) && tightList.moveToFirst()) {
                    for (int i = 0; i < tightList.getCount(); i++) {
                        t_List.add(tightList.getString(1)); // add tour name
                        tightList.moveToNext();
                    }
                    tightList.close();
                }
            } else {
                Cursor tList = tourDB.getDistinctRecordByColumn("1"); // tour name
                if ((tList != null) && tList.moveToFirst()) {
                    for (int i = 0; i < tList.getCount(); i++) {
                        t_List.add(tList.getString(0));
                        tList.moveToNext();
                    }
                    tList.close();
                }
            }
            tourDB.close();

            if (t_List.size() > 0) {
                t_List.add("Cancel");               // add cancel button
                final CharSequence[] tourList = t_List.toArray(new CharSequence[t_List.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Select a Tour");

                builder.setItems(tourList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel is always appended after the tour names, so only the last index
                        // is Cancel.
                        if (which != (t_List.size() - 1)) {                        // dont process cancel selection
                            if ((GTConstants.trpfilename.length() > 1) && (touritemNumber >= 0))
                                endtrpFile(false);                      // new operator selection, end last trp file
                            else
                                cleantourInfo();
                            manageCurrentTour((String) t_List.get(which), true, false);
                            tourDB.open();
                            Cursor tightList = tourDB.getRecordByTour((String) t_List.get(which));
                            tightList.moveToFirst();
                            tourDB.close();
                            // A tour whose column-1 value both starts and ends with '*' is a free
                            // tour, and its tag count restarts at zero.
                            if ((tightList.getString(1).charAt(0) == '*') && (tightList.getString(1).charAt(tightList.getString(1).length() - 1) == '*')) {
                                freeTourSelected = true;
                                numFreeTagsScanned = 0;
                            } else freeTourSelected = false;

                            if (!freeTourSelected) {

                                Long tReminder = 0L;
                                Long mins;
                                String[] item;

                                refreshtourtagList(tightList.getCount(), true, false, false, false);
                                tightList.moveToFirst();
                                String ttime = tightList.getString(4);

                                // A tour time may carry a reminder offset in minutes, e.g.
                                // "14:30:00+45": ttime becomes "14:30:00", tReminder 45 * 60000 =
                                // 2700000 ms, tourEnd is today 15:15:00, and tourTime reads "14:30
                                // hrs for 45 mins".
                                if (ttime.contains("+")) {
                                    item = ttime.split("\\+");
                                    ttime = item[0];
                                    mins = Long.valueOf(item[1]);
                                    tReminder = mins * 1000 * 60;      // minutes to milliseconds
                                    try {
                                        // Utility.getLocalDate() must produce MM-dd-yy to match
                                        // sdf; anything unparseable leaves tourEnd at 0.
                                        tourEnd = (sdf.parse(Utility.getLocalDate() + " " + ttime)).getTime() + tReminder;
                                    } catch (ParseException e) {
                                        tourEnd = 0L;
                                    }
                                    tourTime = item[0].substring(0, item[0].length() - 3) + " hrs for " + item[1] + " mins";
                                } else {
                                    try {
                                        tourEnd = (sdf.parse(Utility.getLocalDate() + " " + ttime)).getTime();
                                    } catch (ParseException e) {
                                        tourEnd = 0L;
                                    }
                                    tourTime = ttime.substring(0, ttime.length() - 3);
                                }

                                Utility.settourReminder(ctx, ttime, tReminder, "Tour " + GTConstants.tourName + " not completed!");

                                if (tag_based)
                                    updateTour(getlasttagScanned());
                                else
                                    updateTour("");
                            }

                            setwarningText("");
                            // Off shift the selection is only flagged, so the event can be logged
                            // once a shift starts.
                            if (Utility.getcurrentState().equals(GTConstants.onShift)) {
                                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName, "Event; Tour " + GTConstants.tourName + " selected;" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + CRLF, true);
                                // The shift report copy is written only when an srp file is
                                // active.
                                if (GTConstants.srpfileName.length() > 1)
                                    Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Event; Tour " + GTConstants.tourName + " selected;" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + CRLF, true);
                            } else
                                offShiftTourSelectedEvent = true; // tour selected while off shift
                        } else {
                            // Choosing Cancel still ends the open trip file or clears the tour
                            // info, so it deselects the running tour.
                            if ((GTConstants.trpfilename.length() > 1) && (touritemNumber >= 0))
                                endtrpFile(false);                      // new operator selection, end last trp file
                            else cleantourInfo();

                            setwarningText("");
                        }
                    }
                });

                builder.show();
            }
        } catch (Exception e) {
            Utility.displayNotification(ctx, GTConstants.toastCode, "GuardTrax Info", "Database in use.  Try again in a moment");
        }
    }

    /**
     * Shows the current tour's tags in a scrolling dialog, colour-coded by state; nothing is shown
     * if the tour has no records.
     */
    private void displaytourInfo() {
        List<CharSequence> DisplayList = new ArrayList<CharSequence>();
        String[] items = {};
        List<Boolean> tourtag_display;
        List<Boolean> tag_display;
        List<Integer> tour_display;
        String dialogtxt = "";
        String displaytxt = "";
        int numscanned = 0, num;

        // A free tour has no fixed tag list, so its display comes from the trip file's Tag Scan
        // lines and the count from numFreeTagsScanned.
        if (freeTourSelected) {
            String t = Utility.read_from_file(HomeScreen.this, GTConstants.dardestinationFolder + GTConstants.trpfilename, true);
            num = numFreeTagsScanned;
            items = t.split(CRLF);
            for (int j =0; j < items.length; j++) {
                if (items[j].contains("Tag Scan")) {
                    // The third semicolon-separated field of each Tag Scan line is shown, so such
                    // a line needs at least three fields.
                    dialogtxt = items[j].split(";")[2];
                    dialogtxt = "<br><font color='#00FF00'>" + dialogtxt + "</font><br/>";
                    DisplayList.add( dialogtxt);
                }
            }

        }
        else {
            boolean single_tour = isSingleRandomTour();
            tourDB.open();
            Cursor tList = tourDB.getRecordByTour(GTConstants.tourName);
            if ((tList != null) && tList.moveToFirst()) {
                tourtag_display = refreshtourtagList(tList.getCount(),false, true, false, false);
                tag_display = refreshtourtagList(tList.getCount(),false, false, true, false);
                tour_display = gettourOrder(tList.getCount());

                // Padding to the cursor count keeps every tour-order index in range for add(index,
                // ...). Because add inserts rather than overwrites, the blanks stay in the list
                // and are skipped by the length check when the text is joined below.
                while(DisplayList.size() < tList.getCount())                                // create enough space for in order display
                    DisplayList.add("");

                // A failure part way through stops the list there; entries already added are still
                // shown.
                try {
                    for (int i = 0; i < tList.getCount(); i++) {
                        if (tourtag_display != null && tag_display != null) {
                            // Green when both flags are set; red when tourtag is unset, the tour
                            // is late and the guard is on shift; white otherwise. A single random
                            // tour shows only its current item, in white.
                            if (tourtag_display.get(i) && tag_display.get(i) && !single_tour) {
                                dialogtxt = "<br><font color='#00FF00'>" + tList.getString(2) + "</font><br/>";
                                DisplayList.add(tour_display.get(i),dialogtxt);
                            }
                            else if (!tourtag_display.get(i) && !Utility.istourOntime(HomeScreen.this, tourTime) &&
                                    Utility.getcurrentState().equals(GTConstants.onShift) && tag_display.get(i) && !single_tour) {
                                dialogtxt = "<br><font color='#FF0000'>" + tList.getString(2) + "</font><br/>";
                                DisplayList.add(tour_display.get(i),dialogtxt);
                            }
                            else if (!tourtag_display.get(i) && tag_display.get(i) && !single_tour) {
                                dialogtxt = "<br><font color='#FFFFFF'>" + tList.getString(2) + "</font><br/>";
                                DisplayList.add(tour_display.get(i),dialogtxt);
                            }
                            else if (single_tour && i == touritemNumber) {
                                dialogtxt = "<br><font color='#FFFFFF'>" + tList.getString(2) + "</font><br/>";
                                DisplayList.add(tour_display.get(i),dialogtxt);
                            }

                            // The count includes every entry with tag_display set, even ones not
                            // listed in single-tour mode.
                            if (tag_display.get(i))
                                numscanned++;
                        }
                        tList.moveToNext();
                    }
                } catch (Exception e) {
                }
                num = numscanned;
                tList.close();
                tourDB.close();
            }
            else {
                tourDB.close();
                return;
            }
        }

        for (int i = 0; i < DisplayList.size(); i++)
            if (((String) DisplayList.get(i)).length() > 1) // dont use blanks
                displaytxt = displaytxt + (String) DisplayList.get(i);

        // populate scroll dialog with contents
        View convertView = LayoutInflater.from(this).inflate(R.layout.scroll_dialog, null);
        TextView sometext= (TextView)convertView.findViewById(R.id.dialogtext);
        sometext.setText(Html.fromHtml(displaytxt));

        AlertDialog.Builder double_builder = new AlertDialog.Builder(HomeScreen.this);

        TextView myMsg = new TextView(HomeScreen.this);
        // A single random tour shows no tag count in the title.
        if(isSingleRandomTour())
            myMsg.setText(GTConstants.tourName + CRLF + tourTime + CRLF);
        else myMsg.setText(GTConstants.tourName + CRLF + tourTime + CRLF + String.valueOf(num) + " Tags");
        myMsg.setPadding(10, 10, 10, 10);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextColor(Color.parseColor("#79ABFF"));

        myMsg.setTextSize(20);
        double_builder.setCustomTitle(myMsg);
        double_builder.setView(convertView);
        double_builder.setPositiveButton("OK",null);
        AlertDialog helpDialog = double_builder.create();
        helpDialog.show();
    }

    /**
     * get_tour restores the saved tour state into the static fields; select_tour starts a new trip
     * file and persists the state; neither clears the stored tour.
     */
    public void manageCurrentTour (String TourName, Boolean select_tour, Boolean get_tour) {
        try {
            GTParams theParam = new GTParams(this.ctx);
            theParam.open();
            if(get_tour) {
                Cursor t = theParam.getRecordByParameter("touritemNumber");
                if(t != null && t.moveToFirst()) {
                    touritemNumber = Integer.valueOf(t.getString(2));
                }
                Cursor tt = theParam.getRecordByParameter("tourTime");
                if(tt != null && tt.moveToFirst()) {
                    tourTime = tt.getString(2);
                }
                Cursor ttEnd = theParam.getRecordByParameter("tourEnd");
                if(ttEnd != null && ttEnd.moveToFirst()) {
                    tourEnd = Long.valueOf(ttEnd.getString(2));
                }
                Cursor trp = theParam.getRecordByParameter("trpfilename");
                if(trp != null && trp.moveToFirst()) {
                    GTConstants.trpfilename = trp.getString(2);
                }
                theParam.close();
                return;
            }
            else if (select_tour == true) {
                // The trip file name joins LICENSE_ID from index 7 onward with the UTC date and
                // time; a LICENSE_ID shorter than 7 characters throws and ends in the toast below.
                GTConstants.trpfilename = GTConstants.LICENSE_ID.substring(7) + "_" + Utility.getUTCDate() + "_"+ Utility.getUTCTime()+".trp";
                GTConstants.tourName = TourName;
                theParam.insertRecord("curTour", TourName);
                theParam.insertRecord("touritemNumber", String.valueOf(touritemNumber));
                theParam.insertRecord("tourTime", tourTime);
                theParam.insertRecord("tourEnd", String.valueOf(tourEnd));
                theParam.insertRecord("trpfilename", GTConstants.trpfilename);
                // The first write does not append, so it starts the file fresh; the Version,
                // Email, Tour and Name header lines follow in that order.
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.trpfilename,"Version;"+GTConstants.version + CRLF, false);
                String emailaddress = Utility.getCurrentAccountEmail(this, "tours");
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.trpfilename,"Email;"+emailaddress + CRLF, true);
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.trpfilename,"Tour;"+GTConstants.tourName + ";" + Utility.getLocalTime() + ";" + Utility.getLocalDate() + CRLF, true);
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.trpfilename,"Name;"+GTConstants.report_name + CRLF, true);
            } else {
                theParam.deleteRecord_param_value("curTour", TourName);
                theParam.deleteRecord_value("touritemNumber");
                theParam.deleteRecord_value("tourTime");
                theParam.deleteRecord_value("tourEnd");
                theParam.deleteRecord_value("trpfilename");
                // A single space, not an empty string, marks "no tour", which is why callers test
                // trpfilename.length() > 1 to mean a trip file is open.
                GTConstants.tourName = " ";              // clear current tour
                GTConstants.trpfilename = " ";
            }
            theParam.close();
        } catch (Exception ex) {
            Toast.makeText(this.ctx, "manage tour error: " + ex.toString(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Always returns an empty string; failures are reported by toast.
     */
    public String manageCurrentAccount (String AccountName, String AccountID, String AccountLicense, Boolean select_account, Boolean get_account, String srf) {
        try {
            GTParams theParam = new GTParams(this.ctx);
            theParam.open();
            if(get_account) {
                Cursor A = theParam.getRecordByParameter("accountID");
                if(A != null && A.moveToFirst()) {
                    GTConstants.accountID = A.getString(2);
                }
                Cursor N = theParam.getRecordByParameter("accountName");
                if(N != null && N.moveToFirst()) {
                    GTConstants.accountName = N.getString(2);
                }
                Cursor L = theParam.getRecordByParameter("accountLicense");
                if(L != null && L.moveToFirst()) {
                    GTConstants.accountLicense = L.getString(2);
                }
                Cursor S = theParam.getRecordByParameter("srpfileName");
                if (S != null && S.moveToFirst()) {
                    GTConstants.srpfileName = S.getString(2);
                }
                theParam.close();
                update_home_screen_warning();
                return "";
            }
            else if(srf.length() > 2) {
                GTConstants.srpfileName = srf;
                theParam.insertRecord("srpfileName", srf);
                return "";
            } else if (select_account == true) {
                GTConstants.accountID = AccountID;
                GTConstants.accountName = AccountName;
                GTConstants.accountLicense = AccountLicense;
                theParam.insertRecord("curAccount", AccountName);
                theParam.insertRecord("accountID", AccountID);
                theParam.insertRecord("accountName", AccountName);
                theParam.insertRecord("accountLicense", AccountLicense);
                Utility.createsrpFile(ctx);
            } else {
                theParam.deleteRecord_value("curAccount");
                theParam.deleteRecord_value("accountID");
                theParam.deleteRecord_value("accountName");
                theParam.deleteRecord_value("accountLicense");
                theParam.deleteRecord_value("srpfileName");
                GTConstants.srpfileName = " ";
                GTConstants.accountID = "";
                GTConstants.accountName = "";
                GTConstants.accountLicense = "NA";
            }
            // runOnUiThread runs the update at once when already on the UI thread, otherwise it is
            // posted there.
            runOnUiThread(new Runnable() {
                public void run() {
                    setwarningText("");
                }
            });

            theParam.close();
            return "";
        } catch (Exception ex) {
            home_screen_toast("manage tour error: " + ex.toString(), true);
        }
        return "";
    }

    private void show_taa_scan(final boolean beginshift, final boolean endshift) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Time-Attendance");

        builder.setMessage("Scan Location Tag?");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // If both flags are set, endshift wins and taa ends as 2.
                if (beginshift) taa = 1;
                if (endshift) taa = 2;
                scan_click(true);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Declining a scan is still recorded in the tar file.
                Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.tarfileName, "Tag Scan" + ";" + "No Location Scan" + CRLF, true);
                if (beginshift) taa = 0;
                // Declining at end of shift keeps taa at 2 and calls onResume directly.
                if (endshift) {
                    taa = 2;
                    HomeScreen.this.onResume();
                }
            }
        });

        builder.show();
    }

}
