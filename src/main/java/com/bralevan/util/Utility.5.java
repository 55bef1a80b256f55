package com.bralevan.util;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.bralevan.R;
import com.bralevan.db.GTParams;
import com.bralevan.db.accountsDB;
import com.bralevan.db.eventsDataBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Utility {

    // true when the last file operation has finished writing
    private static volatile boolean fileaccessComplete = true;
    // result of the most recent check-box dialog
    private static boolean chkboxreturnValue = false;
    // true once the user has clicked Yes or Cancel in the check-box dialog
    private static boolean chkboxClicked = false;
    private static String CRLF = "\r\n";

    // Converts a decimal-degree longitude into a zero-padded DDDMM.MMMM string used in the report files
    private static String longitude2DDMMSS(double llongitude) {

        // A longitude of exactly 0 is returned as this all-zero placeholder.
        String longitude = "00000.0000";

        if (llongitude != 0) {

            // Math.abs drops the sign, so east and west longitudes with the same magnitude give
            // the same string.
            long deg = (long) (Math.abs(llongitude));
            double converted = ((Math.abs(llongitude) - deg) * 60);
            long min = (long) (converted);
            converted = converted - min;

            String degree = String.valueOf(deg);
            String minutes = String.valueOf(min);
            // substring(2) strips the leading "0." of the fractional minutes. Example: 73.5 gives
            // deg 73, min 30, fraction "0.0" -> "0", padded to "0000", result "07330.0000".
            String decimal = BigDecimal.valueOf(converted).toPlainString().substring(2);
            // Extra digits are truncated, not rounded.
            if(decimal.length() > 4){ decimal = decimal.substring(0,4);}
            else if(decimal.length() < 4){
                for(int i = decimal.length() ; i < 4 ; i++){
                    decimal = decimal + "0";
                }
            }

            // Minutes are 0..59 and degrees 0..180, so two and three digits always suffice; e.g. 5
            // degrees -> "005".
            if(minutes.length() == 1) {minutes = "0" + minutes;}
            if(degree.length() == 1) {degree = "00" + degree;}
            else if(degree.length() == 2){degree = "0" + degree;}
            longitude = degree + minutes + "." + decimal;
        }

        return longitude;
    }

    public static void createsrpFile(Context context){

        String email = getCurrentAccountEmail(context,"account");
        GTConstants.srpfileName = GTConstants.accountName + ".srp";

        //Check if srp file already created
        if(isfileExists(GTConstants.dardestinationFolder + GTConstants.srpfileName)){return;}

        Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Version;" + GTConstants.version + CRLF, false);
        Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Email;" + email + CRLF, true);
        Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Name;" + GTConstants.report_name + CRLF, true);
        Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.srpfileName, "Start account;" + GTConstants.accountName + ";" + getLocalTime() + ";"+ getLocalDate() + CRLF, true);
        // A length above 1 means a daily report file is open, so the account start is logged there
        // as well.
        if(GTConstants.darfileName.length() > 1){
            Utility.write_to_file(GTConstants.dardestinationFolder + GTConstants.darfileName,"Start account;"+GTConstants.accountName+";"+ getLocalTime()+";"+getLocalDate()+CRLF, true);
        }
    }

    public static String getAccountLicense(Context context, String user){

        accountsDB adb = new accountsDB(context);
        adb.open(); //Open the DB for use
        String lic = "NA";
        Cursor c = adb.getRecordByParameter(user);
        if (c != null && c.moveToFirst()) {
            // Column 4 holds the license; "NA" is returned when no row matches.
            lic = c.getString(4);
        }
        adb.close();
        return lic;
    }

    // Resolves an email address for the requested report type; falls back to the default email
    public static String getCurrentAccountEmail(Context context, String email_type) {

        accountsDB adb = new accountsDB(context);
        GTParams gtp = new GTParams(context);

        String email = "";
        Cursor c = null;

        // A policy email is used only when its stored value is longer than 6 characters; otherwise
        // the lookup falls through to the default email below.
        if(email_type.contains("@")) {  //If a policy email was sent in as a parameter
            gtp.open(); //Open the DB for use
            c = gtp.getRecordByParameter(email_type);
            if (c != null && c.moveToFirst()) {
                email = c.getString(2);
            }
            gtp.close();

            if(email.length()  > 6 ) {return email;} //account email should be the policy email

        }

        // The account branch runs only when an account name is set; with no account the result
        // comes from defaultEmail.
        if (!GTConstants.accountName.equals("") && email_type.equals("account")) {
            adb.open(); //Open the DB for use
            c = adb.getRecordByParameter(GTConstants.accountName);
            if (c != null && c.moveToFirst()) {
                email = c.getString(3);
            }
            adb.close();
         }

        else if(email_type.equals("parking")) {
            gtp.open(); //Open the DB for use
            c = gtp.getRecordByParameter("defaultParkingEmail");
            if (c != null && c.moveToFirst()) {
                email = c.getString(2);
            }
            gtp.close();
        }

        else if(email_type.equals("incident")) {
            gtp.open(); //Open the DB for use
            c = gtp.getRecordByParameter("defaultIncidentEmail");
            if (c != null && c.moveToFirst()) {
                email = c.getString(2);
            }
            gtp.close();
        }

        else if(email_type.equals("daily")) {
            gtp.open(); //Open the DB for use
            c = gtp.getRecordByParameter("defaultDarEmail");
            if (c != null && c.moveToFirst()) {
                email = c.getString(2);
            }
            gtp.close();
        }

        else if(email_type.equals("tours")) {
            gtp.open(); //Open the DB for use
            c = gtp.getRecordByParameter("defaultTrpEmail");
            if (c != null && c.moveToFirst()) {
                email = c.getString(2);
            }
            gtp.close();
        }

        // "No Email" is returned only when no defaultEmail row exists; createDarHeader tests for
        // this exact text. An existing but empty row still yields "".
        if (email.equals("")) {
            //Get email from the default email parameter
            gtp.open(); //Open the DB for use
            c = gtp.getRecordByParameter("defaultEmail");
            if (c != null && c.moveToFirst()) {
                email = c.getString(2);
            } else email = "No Email";
            gtp.close();
        }

        return email;
    }

    // Returns the number of entries in a directory, or 0 if it cannot be read
    static public int getnumFiles(File d) {
        try {
            if (d.exists()) {
                // list() returns null for a non-directory; the resulting exception is caught and 0
                // is returned.
                return d.list().length;
            }
            else{
                return 0;
            }
        }
        catch (Exception e){ }
        return 0;
    }

    static public void write_to_file(String path_file, String text, boolean append_file ) {

        // If path_file contains no '.', it is treated as a folder path and
        // "unknown.dar" is appended so a file name always exists.
        if (!path_file.contains(".")){path_file = path_file + "unknown.dar";}
        try {
            // The flag is false only while a write is in progress and is reset on IOException too,
            // so pollers of fileAccessComplete() never wait forever on a failed write.
            fileaccessComplete = false;
            File f = new File(path_file);

            if(!append_file){
                f.createNewFile();
            }

            // With append_file false the stream truncates any existing file, so the first write of
            // a header must pass false and every later line true.
            FileOutputStream fOut = new FileOutputStream(f, append_file);
            //Write to the file
            fOut.write(text.getBytes());
            //Close the file
            fOut.close();
            fileaccessComplete = true;
        }
        catch (IOException e) {
            fileaccessComplete = true;
        }
    }

    // Returns true when the most recent file write has completed
    static public boolean fileAccessComplete(){return fileaccessComplete;}

    // Returns the number of .dar files in a directory, or 0 if it cannot be read
    static public int getNumFilesWithExtension(File d) {
        try {
            if (d.exists()) {
                if(d.list().length > 0){
                    int count = 0;
                    String[] fileNames = d.list();
                    for(int i = 0 ; i < fileNames.length ; i++){
                        // The suffix match is case-sensitive, so ".DAR" names are not counted.
                        if(fileNames[i].endsWith(".dar")){count++;}
                    }
                    return count;
                } else {
                    return 0;
                }
            }
            else {
                return 0;
            }
        }
        catch (Exception e){ }
        return 0;
    }

    // Deletes from the sync folder every file whose name is listed in the given subfolder
    static public boolean deleteAllFiles(Context context, String subFolder){
        boolean status = false;
        List<String> dir = new ArrayList<>();
        dir = get_saved_file_names(subFolder,false, true, "*");
        for(int i = 0 ; i < dir.size() ; i++){
            status = delete_file(context, Environment.getExternalStorageDirectory() + "/GT/sync", dir.get(i));
        }
        // Only the result of the last deletion is returned, and false when nothing was listed.
        return status;
    }

    /*Function to get saved file names*/
    public static List<String> get_saved_file_names(String path, boolean return_path, boolean return_file_extention, String file_type) {

        // path is appended directly, so it must start with "/". A missing or non-directory path
        // makes listFiles() return null, and the loop then throws.
        path = Environment.getExternalStorageDirectory() + path;
        List<String> file_name = new ArrayList<String>();
        File file = new File(path);
        File[] list = file.listFiles();
        for( File f : list){
            String file_name_with_extension = f.getName();

            if(return_path){
                file_name_with_extension = path + "/" + file_name_with_extension;
            }

            // file_type is matched as a suffix of the name, or of the full path when return_path
            // is set; "*" keeps every entry.
            if((!file_type.equals("*") && file_name_with_extension.endsWith(file_type))||(file_type.equals("*"))){ //Filter by file type unless "*" is given
                if(!return_file_extention){
                    //code to remove extension of the file.
                    file_name_with_extension = file_name_with_extension.replaceFirst("[.][^.]+$", "");
                }
                file_name.add(file_name_with_extension);
            }
        }

        return file_name;

    }

    public static boolean iswifiConnected(Context con){

        WifiManager wifiManager;
        WifiInfo wifiInfo;

        wifiManager = (WifiManager) con.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {return false;}

        if (wifiManager.isWifiEnabled()) {
            wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {return false;}
            // A network id of -1 means Wi-Fi is on but not associated with any network.
            return (wifiInfo.getNetworkId() != -1);
        }

        return false;
    }

    //Reads everything from a file and returns it as a string
    static public String read_from_file(Context context, String file_path, boolean with_CRLF){

        String result = "";
        File file = new File(file_path);

        try {
            FileInputStream input = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine() strips line endings. With with_CRLF every line, including the last, gets
            // "\r\n"; without it, lines are joined with no separator.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                if(with_CRLF){
                    sb.append(CRLF);
                }
            }
            input.read("".getBytes());
            input.close();
            result = sb.toString();
        }
        catch (IOException e) {
        }
        // A missing or unreadable file yields an empty string.
        return result;
    }

    public static void copyFile(Context context, String srFolder, String fileName, String destFolder, String newFileName) {

        try {
            // Only the base name is kept, so a full path may be passed. Both folders must end with
            // a separator, because they are joined directly.
            fileName = new File(fileName).getName();
            InputStream in = new FileInputStream(srFolder+fileName);
            OutputStream out = new FileOutputStream(destFolder+newFileName);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1){
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
        }
        catch (Exception e) {
            return;
        }
    }

    public static String createFileName(){
        // substring(7) needs LICENSE_ID to be at least 7 characters long, or it throws. The result
        // is "<rest>_<UTC date>_<UTC time>".
        return GTConstants.LICENSE_ID.substring(7) + "_" + Utility.getUTCDate() + "_" + Utility.getUTCTime();

    }

    public static String createSignatureFileName(){
        return Utility.getUTCDate() + "_" + Utility.getUTCTime() + ".png";
    }

    static public Boolean delete_file(Context context, String folder_path, String file_name){
        //Delete the file
        Boolean status = false;
        try {
            String file_path = folder_path + "/" + file_name;
            File file = new File(file_path);
            status = file.delete();
        }
        catch(Exception e){}
        return status;
    }

    public static void addEventToeDB(Context context, String event_description, String event_detail, String gtime, String glatlng){
        eventsDataBase edb = new eventsDataBase(context);
        edb.open(); //Open the DB for use
        edb.insertRecord(GTConstants.report_name, event_description, event_detail, gtime, glatlng);
        edb.close();
    }

    // Builds one .dar report file per unique tag scan value and writes the matching scan events into it
    public static void createTagScanFiles(Context context){
        eventsDataBase edb = new eventsDataBase(context);
        edb.open(); //Open the DB for use
        Cursor c = edb.getRecordsByEvent("Tag Scan");
        try {
            if (c.getCount() == 0) {
                c.close();
                edb.close();
                return;
            }
        } catch(Exception ex){
            edb.close();
            c.close();
            return;
        }

        if(GTConstants.isUniqueTagScanReports){

            List<String> date = new ArrayList<>();
            String eventname = "";
            String fileName = "";
            c.moveToFirst();
            //Gather tag scan values
            for(int i = 0 ; i < c.getCount() ; i++) {
                date.add(c.getString(2));
                c.moveToNext();
            }
            //Remove duplicates
            Set setItems = new HashSet<>();
            setItems.addAll(date);
            date.clear();
            date.addAll(setItems);

            //For each tag scan value write its events out to a dar file
            for(int i = 0 ; i < date.size() ; i++){
                c.moveToFirst();
                boolean created = false;
                for(int j = 0 ; j < c.getCount() ; j++) {
                    // Matching uses contains(), so a scan value that is a substring of another
                    // value also collects that other value's rows into its file.
                    if(c.getString(2).contains(date.get(i))){
                        if(!created) {
                            eventname = c.getString(0);
                            // The trailing "_" + i keeps file names distinct when several files
                            // are created within the same UTC second.
                            fileName = createDarHeader(context, false, eventname, "_" + Utility.getUTCDate() + "_" + Utility.getUTCTime() + "_" + String.valueOf(i));
                            created = true;
                        }
                        // The first matching row only sets eventname, so an "Event;" line is
                        // written only when the event name changes inside one file.
                        if (!c.getString(0).equals(eventname)) {
                            eventname = c.getString(0);
                            String msg = "Event; *NU*" + eventname + ";" + c.getString(4) + ";" + c.getString(3);
                            Utility.write_to_file(fileName, msg + CRLF, true);
                        }

                        String msg = "Tag Scan;" + c.getString(2) + ";" + c.getString(4) + ";" + c.getString(3);
                        Utility.write_to_file(fileName, msg + CRLF, true);
                    }
                    c.moveToNext();
                }
                // Every per-value file is closed off with the "$GM" / "19" header message.
                Utility.write_to_file(fileName, Utility.getHeaderMessage("$GM", "19") + "\r\n", true);
            }
        }
    }

    // Creates a new report file (or a file in the send folder when newFile is false) and writes the report header
    public static String createDarHeader(Context context, boolean newFile, String doneLocation, String extension){

        String reportname;
        // Only a new file updates the global darfileName; send-folder files leave it untouched.
        if(newFile){
            // The same naming rule as createFileName, with ".dar" added.
            GTConstants.darfileName = GTConstants.LICENSE_ID.substring(7) + "_" + Utility.getUTCDate() + "_" + Utility.getUTCTime() + ".dar";
            reportname = GTConstants.dardestinationFolder + GTConstants.darfileName;
        } else {
            reportname = GTConstants.sendfileFolder + GTConstants.LICENSE_ID.substring(7) + extension + ".dar";
        }

        write_to_file(reportname, "Template;" + GTConstants.darTemplate + CRLF + "Version;" + GTConstants.version + CRLF, false);
        String email = Utility.getCurrentAccountEmail(context,"daily"); //Get policy email
        //Append current officer username to email
        if(GTConstants.isAddOfficerToDarEmail && GTConstants.officerUsername.contains("@") && GTConstants.officerUsername.length() > 6){
            if(email.contains("No Email")){ email = "%" + GTConstants.officerUsername;}
            else{email = email + ":" + GTConstants.officerUsername;}
        }
        write_to_file(reportname, "Email;" + email + CRLF, true);
        write_to_file(reportname, "Name;" + doneLocation + CRLF, true);
        return reportname;
    }

    /**
     * The dialog is asynchronous: this returns as soon as it is shown. Callers must poll
     * getchkboxClicked() until true and only then read getchkboxValue(); the reset below keeps a
     * stale earlier answer from being read.
     */
    static public void checkboxDialog(final Context cx, String title, final String PREF_NAME) {
        chkboxClicked = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(cx);
        LayoutInflater inflater = LayoutInflater.from(cx);
        final View myLayout = inflater.inflate(R.layout.checkbox, null);
        final CheckBox dontShowAgain = (CheckBox) myLayout.findViewById(R.id.skip);

        builder.setView(myLayout);
        builder.setTitle(title);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String checkBoxResult = "NOT checked";
                if (dontShowAgain.isChecked())
                    checkBoxResult = "checked";

                // Mode 0 is MODE_PRIVATE; the value is stored as "checked" or "NOT checked".
                SharedPreferences settings = cx.getSharedPreferences("GTPrefs", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(PREF_NAME, checkBoxResult); // Saves checkbox preference
                editor.commit();
                chkboxreturnValue = true;
                chkboxClicked = true;
            }
        });
        // Cancel also saves the box state, so ticking it and pressing Cancel suppresses every
        // later dialog for this preference.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String checkBoxResult = "NOT checked";
                if (dontShowAgain.isChecked())
                    checkBoxResult = "checked";

                SharedPreferences settings = cx.getSharedPreferences("GTPrefs", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(PREF_NAME, checkBoxResult); // Saves checkbox pref
                editor.commit();
                chkboxreturnValue = false;
                chkboxClicked = true;
            }
        });

        SharedPreferences settings = cx.getSharedPreferences("GTPrefs", 0);
        String skipMessage = settings.getString(PREF_NAME, "NOT checked");
        // Once the box has been ticked, the dialog is never shown again and the result is always
        // false, the same as pressing Cancel.
        if (!skipMessage.equals("checked"))
            builder.show();
        else {
            chkboxreturnValue = false;
            chkboxClicked = true;
        }
    }

    static public boolean getchkboxClicked(){
        return chkboxClicked;
    }

    static public boolean getchkboxValue(){
        return chkboxreturnValue;
    }

    static public void send_email(Context context, String to, ArrayList<String> file_path, String attachment_type, String subject, String message){

        ArrayList<Uri> uris = new ArrayList<Uri>();
        Intent email_intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        if(attachment_type.equals("none")){email_intent.setType("message/rfc822");} //limits the chooser to email apps

        if(attachment_type.equals("photo")){
            email_intent.setType("image/jpg");
        }

        String[] tos = {to};
        email_intent.putExtra(Intent.EXTRA_EMAIL, tos);

        email_intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        email_intent.putExtra(Intent.EXTRA_TEXT, message);

        // setType calls override one another, so "photo" with attachments ends up as text/plain.
        // "video" without files and unknown types set no type at all.
        if(attachment_type.equals("photo") && file_path.size() > 0){
            email_intent.setType("text/plain");
            for (int i = 0 ; i < file_path.size() ; i++){
                String fPath = file_path.get(i);
                uris.add(Uri.fromFile(new File(fPath)));
            }
            email_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        }

        if(attachment_type.equals("video") && file_path.size() > 0){
            email_intent.setType("text/plain");
            for (int i = 0 ; i < file_path.size() ; i++){
                String fPath = file_path.get(i);
                uris.add(Uri.fromFile(new File(fPath)));
            }
            email_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        // Unlike photo and video, audio attaches even when the list is empty and sends an empty
        // stream list.
        if(attachment_type.equals("audio")){
            email_intent.setType("text/plain");
            for (int i = 0 ; i < file_path.size() ; i++){
                String fPath = file_path.get(i);
                uris.add(Uri.fromFile(new File(fPath)));
            }
            email_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        try {
            context.startActivity(Intent.createChooser(email_intent, "Send mail..."));

        } catch (ActivityNotFoundException ex) {
        }

    }
    
    public static void addContact(Context context, String name, String phone) {
        ArrayList<ContentProviderOperation> op= new ArrayList<ContentProviderOperation>();
        // This raw-contact insert must stay first: the data rows below refer back to its result at
        // index 0.
        op.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
         .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
         .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

        if(!(name == null))
            op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
         .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,0)
         .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
         .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,name).build());

        if(!(phone == null))
            op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
         .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,0)
         .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
         .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,phone)
         .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        try{
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,op);
        }catch(Exception e){}

        }

    public static void deleteContact(Context context, String delete_name, String delete_number ) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(delete_number));
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    boolean isDeleted = false;
                    do {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                        // At most one contact is deleted: the first whose display name matches,
                        // ignoring case. The loop stops after that.
                        if(name.equalsIgnoreCase(delete_name)){
                            String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
                            Uri uri1 = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                            context.getContentResolver().delete(uri1, null, null);
                            isDeleted = true;
                        }
                    } while (cursor.moveToNext()&&isDeleted!=true);
                    cursor.close();
                }
            }
            catch(Exception e){}
        }
    }

    static public boolean isfileExists(String path){
        File file = new File(path);
        return file.exists();   //false if file does not exist
    }

    private static volatile int cellStrength = 0;
    private static int getWifiStrength( Context con){
        WifiManager wifiManager = (WifiManager) con.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null ) {
            // The result is in the range 0..9.
            int numberOfLevels = 10;
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
        }
        return 0;
    }

    /**
     * This defaults to connected until something else calls setCellConnected.
     */
    private static boolean cellConnected = true;

    public static boolean getCellConnected(){
        return cellConnected;
    }

    public static void setCellConnected(boolean connects){
        cellConnected = connects;
    }

    public static int getCellSignalStrength(){
        return cellStrength;
    }

    public static void setCellSignalStrength(int strength){
        cellStrength = strength;
    }

    // Attempts to read the mobile-data toggle via reflection; defaults to true if it cannot be determined
    public static boolean isMobileDataEnabled(Context context){
        // If the reflective call fails, mobile data is assumed to be on.
        boolean mobileDataEnabled = true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            mobileDataEnabled = (Boolean)method.invoke(cm);
        } catch (Exception e) {
            // Hidden API not accessible; keep the default
        }
        return mobileDataEnabled;
    }

}
