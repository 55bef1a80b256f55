/*
 * Lets the user add, replace or delete check points of one type, GPS or Tag, chosen in a dialog
 * when the screen opens. Each check point is kept through GTParams as one '&'-separated row under
 * the parameter gps_loc_c or tag_chk_pnt. A GPS point takes the current fix plus a typed name and
 * an optional "+radius". A tag point takes a code scanned in ScanBarCodeScreen, which is handed
 * back through the static setQRString and picked up in onResume. updateParamDataBase does all the
 * database work, mirrors inserts and deletes through Utility's php calls, then rebuilds the
 * geofence array and the spinner; for GPS a timer also shows the nearest check point every two
 * seconds.
 */
package com.bralevan.ui.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevan.R;
import com.bralevan.bgservices.MainService;
import com.bralevan.db.GTParams;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CheckPointScreen extends Activity {

    /**
     * Index into fullArray of the spinner selection, which is the spinner position minus one, so
     * it is -1 while the prompt at position 0 is selected. Static, so it is shared by every
     * instance.
     */
    static int arrayPosition = -1;
    /**
     * Full row strings, in the same order as the spinner names that follow the prompt; cleared and
     * refilled by getSpinnerItems.
     */
    static List<String> fullArray = new ArrayList<String>();
    /**
     * Started only for GPS check points; cancelled and dropped in onDestroy.
     */
    static Timer chkPntTimer;

    /**
     * Scanned code, set from outside through setQRString before this screen resumes; static, so it
     * can be set without a reference to this activity.
     */
    static String qrCodeString;

    //Textviews
    TextView spinnertext;
    TextView CheckPointSpinnerText;
    TextView checkpointdatatext;
    TextView checkpointText;
    EditText checkPointText;

    //Spinner
    Spinner spinner;
    Button load_button;
    Button delete_button;

    /**
     * At most one of these two is set, by the type dialog, and the load button, spinner and
     * database code all branch on them.
     */
    boolean tagCheckPoint = false;
    boolean gpsCheckPoint = false;
    /**
     * Never reset once true, so every later updateParamDataBase call also refreshes the geofence
     * array and the spinner.
     */
    boolean dataBaseUpdated = false;

    String warningText;
    static String CRLF = "\r\n";
    /**
     * Prompt kept at spinner position 0; the selection listener compares against it to tell the
     * prompt from a real name.
     */
    static String spinnerMessage = "  Tap to select check point...";

    Context ctx;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Application context, used for toasts, the php calls and the main looper of the timer
        // task.
        ctx = getApplicationContext();

        setContentView(R.layout.checkpointscreen);

		/*Checkpoint window*/
        checkpointText = (TextView) findViewById(R.id.checkpointText);

		/*SpinnerText*/
        CheckPointSpinnerText = (TextView) findViewById(R.id.textCheckPointSpinner);
        CheckPointSpinnerText.setTextColor(Color.WHITE);

		/*Checkpoint Data*/
        checkpointdatatext = (TextView) findViewById(R.id.textCheckPointData);
        checkpointdatatext.setTextColor(Color.WHITE);
        // Lets the nearest-check-point text scroll when it is longer than the view.
        checkpointdatatext.setMovementMethod(new ScrollingMovementMethod());

		/*SpinnerText*/
        spinnertext = (TextView) findViewById(R.id.checkpointText);
        spinnertext.setTextColor(Color.WHITE);


		/*Checkpoint*/
        checkPointText = (EditText)findViewById(R.id.editCKText1);
        checkPointText.setTextColor(Color.BLACK);

		/*Spinner*/
        spinner = (Spinner)findViewById(R.id.checkpoint_spinner);

		/*Load Button*/
        load_button = (Button) findViewById(R.id.btn_AddCheckPoint);
        load_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty name is refused before any database work.
                if(gpsCheckPoint){
                    if(checkPointText.getText().length() < 1){
                        warningDialog("You must enter a check point name");
                    }else{
                        // The name is searched for as it is stored: "Gate+25" is stored as Gate.
                        String[] nameNumber = checkPointText.getText().toString().trim().split("\\+");
                        updateParamDataBase(nameNumber.length > 1 ? nameNumber[0].trim() : checkPointText.getText().toString().trim(), false);
                    }
                }
                // For tags the row is not written here: the scan screen hands the code back via
                // setQRString, and onResume passes it to updateParamDataBase. The extras mark this
                // as a check point scan.
                if(tagCheckPoint){
                    if(checkPointText.getText().length() < 1){
                        warningDialog("You must enter a check point name");
                    }else{
                        Intent mIntent = new Intent();
                        mIntent.setClass(CheckPointScreen.this, ScanBarCodeScreen.class);
                        mIntent.putExtra("chkPntScan", "yes");
                        mIntent.putExtra("taaScan", "no");
                        mIntent.putExtra("tagScan", "no");
                        startActivity(mIntent);
                    }
                }
            }


        });

		/*Delete Button*/
        delete_button = (Button) findViewById(R.id.btn_DeleteCheckPoint);
        delete_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The Yes button of this dialog deletes the row named by the edit text.
                deleteCheckPointTypeDialog();
            }


        });

        // Location updates supply the GPS fix used when adding points and by the nearest-point
        // timer; onBackPressed may pause them again.
        MainService.openLocationListener();

        // Nothing else is set up until the user picks a type here.
        checkPointTypeDialog();



    }

    private void reSetWarning() {
        Handler handler = new Handler();
        // After three seconds, restores the label that a "No GPS Signal" message replaced.
        handler.postDelayed(new Runnable(){public void run() {checkpointText.setText("Check Point Name");}}, 3000);
    }

    /**
     * Adds, updates or deletes the row for one check point of the current type. chkPntName is the
     * typed name, without a "+number", for GPS and the scanned code when adding a tag. On delete it is the name for
     * either type.
     */
    protected void updateParamDataBase(String chkPntName, boolean delete_flag) {
        GTParams params;
        params = new GTParams(this);
        params.open();
        Cursor data_c = null;

		/*Get all records*/
        if(gpsCheckPoint){
            // Column 2 of each row holds the '&'-separated data, and column 0 holds its row id.
            data_c = params.getRecordByParameter("gps_loc_c");
        }
        if(tagCheckPoint){
            data_c = params.getRecordByParameter("tag_chk_pnt");
        }

        int row_id = -1;


        if(data_c != null){
            if(data_c.moveToFirst()){

				/*Search for a record with a matching name, return the id*/
                if(gpsCheckPoint){
                    // Matching '&name&' keeps a name that only appears inside a longer name from
                    // counting; e.g. row lat&lon&10.00&Gate&0 matches Gate but not Gat.
                    for (int i = 0; i < data_c.getCount(); i++){
                        String cpt = data_c.getString(2);
                        if(cpt.contains("&" + chkPntName + "&")){
                            row_id = data_c.getInt(0);
                            break;
                        }else{
                            data_c.moveToNext();
                        }
                    }
                }


				/*Tag check point checks*/
                if(tagCheckPoint && !delete_flag){
                    int id1 = -1;
                    int id2 = -1;

					/*Search for a record with the entered check point name*/
                    for (int i = 0; i < data_c.getCount(); i++){
                        String cpt = data_c.getString(2);
                        // id1 is the first row whose name field is the typed name, i.e. '&name&'
                        // inside code&name&0.
                        if(cpt.contains("&" +
                                checkPointText.getText().toString().trim() + "&")){
                            id1 = data_c.getInt(0);
                            break;
                        }else{
                            data_c.moveToNext();
                        }
                    }

                    // Rewind, since the name search left the cursor on its match or past the end.
                    data_c.moveToFirst();

					/*Search for a record with the scanned code*/
                    for (int i = 0; i < data_c.getCount(); i++){
                        String cpt = data_c.getString(2);
                        // Only a trailing '&' is required, because the code is the first field and
                        // has no '&' before it.
                        if(cpt.contains(chkPntName + "&")){
                            id2 = data_c.getInt(0);
                            break;
                        }
                        else{
                            data_c.moveToNext();
                        }
                    }

                    //If the check point name and tag already exist in the same record
                    if(id1 != -1 && id2 != -1 && id1 == id2){
                        checkpointText.setText("Tag already added");
                        checkPointText.setText("");
                        return;
                    }

					/*Clean up of multiple records*/
                    //If there is a match to the name and a different match to the scanned code
                    if(id1 != -1 && id2 != -1)
                    {
                        //Remove double adds
                        params.deleteRecord_id(id1);
                        params.deleteRecord_id(id2);
                    }

					/*Clean up of multiple records*/
                    //If only the name matches, delete that record
                    if(id1 != -1 && id2 == -1)
                    {
                        params.deleteRecord_id(id1);
                    }

					/*Clean up of multiple records*/
                    //If only the scanned code matches, delete that record
                    if(id1 == -1 && id2 != -1)
                    {
                        params.deleteRecord_id(id2);
                    }
                }
            }
        }

        // Last field written into each new row; it is 0 for both types.
        int paramType = -1;

        if(delete_flag){
            String rowData = null;
            // Rewind, since the GPS name search left the cursor on its match or past the end.
            data_c.moveToFirst();
                for (int i = 0; i < data_c.getCount(); i++){
                    String s = data_c.getString(2);

                    // The same '&name&' match works for both types: the name is the fourth field
                    // of a GPS row and the second field of a tag row.
                    if(s.contains("&" + chkPntName + "&")){
                        row_id = data_c.getInt(0);
                        rowData = s;
                        break;
                    }else{
                        data_c.moveToNext();
                    }

                }


            // If no row matches, nothing is deleted and dataBaseUpdated keeps its earlier value.
            if(row_id != -1){
                params.deleteRecord_id(row_id);
                String paramName = null;
                if(gpsCheckPoint){
                    paramName = "gps_loc_c";
                }
                if(tagCheckPoint){
                    paramName = "tag_chk_pnt";
                }
                // The remote delete receives the full row text, not the local row id.
                Utility.phpDeleteParameter(ctx, paramName, rowData);
                dataBaseUpdated = true;
            }
        }else{



            if(gpsCheckPoint){
                // A GPS point needs a current fix; the warning clears itself after three seconds.
                if(!GTConstants.locationInfoDTO.getGpsFix()){
                    checkpointText.setText("No GPS Signal");
                    reSetWarning();
                    params.close();
                    return;
                }

                String strLat = String.valueOf(GTConstants.locationInfoDTO.getLatitude());
                String strLon = String.valueOf(GTConstants.locationInfoDTO.getLongitude());
                paramType = 0;
                String strRow = "";
                //Check and make sure the lat/lon are legitimate
                if(strLat.equals("0.0") | strLon.equals("0.0")){
                    checkpointText.setText("No GPS Signal");
                    reSetWarning();
                    params.close();
                    return;
                }


                // Row layout is lat&lon&radius&name&0. 'Gate+25' gives radius 25.00 and name Gate,
                // while 'Gate+7.5' keeps 7.5 as typed.
                if(checkPointText.getText().toString().contains("+")){
                    try{
                        String[] splitdata = (checkPointText.getText().toString()).split("\\+");
                        //Append .00 when no decimals are entered
                        if(splitdata[1].trim().contains(".")){
                            strRow = (strLat + "&" + strLon + "&" + splitdata[1].trim() + "&" + splitdata[0].trim() + "&" + paramType);
                        }else{
                            strRow = (strLat + "&" + strLon + "&" + splitdata[1].trim() + ".00&" + splitdata[0].trim() + "&" + paramType);
                        }
                    }catch(Exception e){
                        // 'Gate+' splits into one part, so splitdata[1] throws; the whole text,
                        // plus sign included, then becomes the name, with radius 2.00.
                        strRow = (strLat + "&" + strLon + "&" + "2" + ".00&" + checkPointText.getText().toString().trim() + "&" + paramType);
                        Toast.makeText(ctx, "Error: " + e, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // With no '+', the radius defaults to 10.00.
                    strRow = (strLat + "&" + strLon + "&" + "10" + ".00&" + checkPointText.getText().toString().trim() + "&" + paramType);
                }

                // row_id comes from the name search above, so a stored GPS name is rewritten in
                // place with the new position; updates make no php put.
                if(row_id == -1)
                {
                    params.insertRecord("gps_loc_c", strRow);
                    Utility.phpPutParameter(ctx, "gps_loc_c", strRow);
                    checkpointText.setText("Check Point added");
                }
                else
                {
                    //It is found, update it
                    params.UpdateRecord(row_id, "gps_loc_c", strRow);
                    checkpointText.setText("Check Point updated");
                }

                dataBaseUpdated = true;

                checkPointText.setText("");
            }

            if(tagCheckPoint){
                String strRow = "";

                paramType = 0;
                // Row layout is code&name&0. Outside deletes, row_id is set only by the GPS
                // search, so a tag add always inserts here after the cleanup above.
                strRow = (getQRString() + "&" + checkPointText.getText().toString().trim() + "&" + paramType);

                if(row_id == -1)
                {
                    params.insertRecord("tag_chk_pnt", strRow);
                    Utility.phpPutParameter(ctx, "tag_chk_pnt", strRow);
                    checkpointText.setText("Check Point added");
                }
                else
                {
                    //It is found, update it
                    params.UpdateRecord(row_id, "tag_chk_pnt", strRow);
                    checkpointText.setText("Check Point updated");
                }

                dataBaseUpdated = true;
            }

        }

        params.close();


        // Reloads GTConstants.geoFenceArray from the database and rebuilds the spinner from the
        // new rows.
        if(dataBaseUpdated){
            GTConstants.geoFenceArray = null;
            GTConstants.geoFenceArray = Utility.getGpsGeoFence(CheckPointScreen.this, 1);
            initializeSpinnerControl();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After leaving, location updates are paused only when off shift and off-shift tracking is
        // off.
        if(Utility.getcurrentState().equals(GTConstants.offShift) && !GTConstants.offShiftTracking){
            MainService.pauseLocationListener();
        }
    }

    public void onResume() {
        super.onResume();

        // Null until setQRString is called, so nothing is scanned on a first start.
        if(qrCodeString == null){
            return;
        }

        // Only codes longer than ten characters are saved; shorter ones are left in place. A saved
        // code is cleared so that a later resume does not add it again.
        if(getQRString().length() > 10){
            updateParamDataBase(qrCodeString, false);
            qrCodeString = "";
            checkPointText.setText("");
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Stops the two-second nearest-point task so it no longer posts updates to this screen's
        // views.
        if(chkPntTimer != null){
            chkPntTimer.cancel();
            chkPntTimer.purge();
            chkPntTimer = null;
        }
    }

    private List<String> getSpinnerItems(){
        List<String> spinItems = new ArrayList<String>();

        // Refilled on every call so that its order stays aligned with the spinner items.
        fullArray.clear();

        // The prompt takes position 0, so spinner item p+1 names fullArray entry p.
        spinItems.add(spinnerMessage);

        GTParams params = new GTParams(this);
        params.open();

        Cursor data_c = null;

        if(gpsCheckPoint){
            data_c = params.getRecordByParameter("gps_loc_c");
        }

        if(tagCheckPoint){
            data_c = params.getRecordByParameter("tag_chk_pnt");
        }


        if(data_c != null){
            if(data_c.moveToFirst()){

                String[] splitString;

                for (int i = 0; i < data_c.getCount(); i++){
                    fullArray.add(data_c.getString(2));
                    splitString = (data_c.getString(2)).split("&");
                    if(tagCheckPoint){
                        // A tag row code&name&0 gives field 1 as the name; a GPS row
                        // lat&lon&radius&name&0 gives field 3.
                        spinItems.add(splitString[1]);
                    }
                    if(gpsCheckPoint){
                        spinItems.add(splitString[3]);
                    }
                    data_c.moveToNext();
                }
            }
        }

        params.close();

        return spinItems;
    }

    private void initializeSpinnerControl(){
        List<String> spinnerArray = getSpinnerItems();

        if(spinnerArray == null){
            return;
        }


        try{
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.spinner_text,
                    spinnerArray);

            adapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(adapter);
            spinner.setSelection(0);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                    // Picking a name copies it into the edit text, so the load and delete buttons
                    // act on that check point; picking the prompt leaves the text alone.
                    if(!spinner.getSelectedItem().toString().equals(spinnerMessage)){
                        checkPointText.setText(spinner.getSelectedItem().toString());
                    }
                    arrayPosition = position - 1;
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    Toast.makeText(CheckPointScreen.this, "Please select an Item ", Toast.LENGTH_LONG).show();
                }
            });
        }catch(Exception e){
            Toast.makeText(this, "Error: " + e, Toast.LENGTH_LONG).show();
        }
    }
    private void checkPointTypeDialog(){
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle("Check Point");
        builder.setMessage("Which Type of Check Point?");

        // 3. Add the buttons
        builder.setPositiveButton("GPS", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only GPS gets the nearest-point timer, which depends on a fix.
                gpsCheckPoint = true;
                initializeSpinnerControl();
                initializeTimer();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                onBackPressed();
            }
        });
        builder.setNeutralButton("Tag", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tagCheckPoint = true;
                // From now on the load button starts a scan instead of saving directly.
                load_button.setBackgroundResource(R.drawable.btn_blank_scan);
                initializeSpinnerControl();

            }
        });

        // 4. Show the dialog
        builder.show();

    }

    private void deleteCheckPointTypeDialog(){
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle("Check Point");
        builder.setMessage("Delete Check Point?");

        // 3. Add the buttons
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //delete the point
                updateParamDataBase(checkPointText.getText().toString(), true);
                checkPointText.setText("");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });

        // 4. Show the dialog
        builder.show();

    }

    private void warningDialog(String warning){
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle("Check Point");
        builder.setMessage(warning);

        // 3. Add the button
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User clicked OK button
            }
        });
        // 4. Show the dialog
        builder.show();

    }

    private void initializeTimer()
	{
		/*Timer that displays the nearest check point at a regular interval*/
        chkPntTimer = new Timer();

        TimerTask timedTask = new TimerTask(){
            @Override
            public void run() {
                // A TimerTask runs on the timer's own thread, so the update is posted to the main
                // looper, where views may be changed.
                Handler mHandler = new Handler(ctx.getMainLooper());
                mHandler.post(new Runnable() {
                    public void run() {
                        displayCheckPoints();
                    }
                });
            }};

        try{
            // The first run comes after two seconds, then one every two seconds.
            chkPntTimer.schedule(timedTask, 2000, 2000);
        }catch(Exception e){
            Toast.makeText(ctx, "Timer Error: " + e, Toast.LENGTH_SHORT).show();
        }
	}

    private void displayCheckPoints(){

        // Without a fix, the last text shown stays.
        if(!GTConstants.locationInfoDTO.getGpsFix()){
            return;
        }

        try{
            // Expects 'name:distance'; e.g. 'Gate:42' shows Gate and '42 meters' on separate
            // lines. Any parsing failure is ignored and the old text stays.
            String in = Utility.getNearestCheckPoint();
            String[] inSplit = in.split(":");
            String checkPoint = "Nearest Check Point is:" + CRLF + inSplit[0] + CRLF + inSplit[1] + " meters";

            checkpointdatatext.setText(checkPoint);
        }catch(Exception e){
        }


    }

    /**
     * Called from outside to hand back a scanned code before this screen resumes.
     */
    public static void setQRString(String qr){
        qrCodeString = qr;
    }

    private String getQRString(){
        return qrCodeString;
    }
}
