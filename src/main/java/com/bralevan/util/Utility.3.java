package com.bralevan.util;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import com.bralevan.bgservices.MainService;
import com.bralevan.db.GTParams;
import com.bralevan.db.GuardTraxDB;
import com.bralevan.db.messagesDB;
import com.bralevan.db.officerDataBase;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/*===============================================================================================
 * The Utility class contains convenience methods for sending and receiving data from the server
 * using TCP or UDP based on the setting of sendUDP. If the send is unsuccessful, the transmitted
 * string is logged away in the database. Messages are processed and a notification displayed.
 */
public class Utility {
    private static volatile boolean updateDataBase;
    private static boolean updateRegistration;
    private static ArrayList<String> imageFileList = new ArrayList<String>();
    private static String gsString = "";
    private static String serverResponse = "";
    private static String trafficString = "";
    private static volatile boolean TransmitBusy = false;
    private static volatile int numRecords = 0;
    private static String message = "";
    private static volatile boolean isConnectingToServer = false;
    private static String CRLF = "\r\n";

    private static String sendUDP(Context context, String data) {
        String response = "";
        try {
            DatagramSocket socket = new DatagramSocket();
            InetAddress serverAddress = InetAddress.getByName(GTConstants.SERVERIP);
            byte[] sendBuffer = new byte[data.length()];
            byte[] receiveBuffer = new byte[1024];
            int port = GTConstants.SERVERPORT;
            byte[] bytes = data.getBytes();
            DatagramPacket sendPacket = new DatagramPacket(bytes, bytes.length, serverAddress, port);
            DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, 1024);
            socket.setSoTimeout(5000);
            socket.send(sendPacket);
            socket.receive(receivePacket);
            response = new String(receivePacket.getData(), 0, receivePacket.getLength());
            socket.close();
        } catch (Exception e) {}
        return response;
    }

    public static boolean sendDataToServer(final Context cx, String data, boolean processResponse, boolean isResend, boolean addChecksum) {
        String sendString = data;
        String replacement = "";
        TransmitBusy = true;
        if (!GTConstants.sendData && !isResend && !data.contains("$GP") || data.contains(",,")
                || GTConstants.LICENSE_ID.equals(GTConstants.DEFAULT_LICENSE)) {
            TransmitBusy = false;
            return true;
        }
        if (addChecksum) {
            sendString = data + ",*" + getChecksum(data) + "^";
        }
        write_to_file(GTConstants.documentfileFolder + "temp.txt", sendString + CRLF, true);
        if (!allowSend(cx, true)) {
            resetisConnecting();
            if (!isResend) {
                logData(cx, sendString);
            }
            TransmitBusy = false;
            return false;
        }
        int trafficUpdate;
        int index;
        boolean result;
        try {
            int queryOnly = 0;
            trafficUpdate = 0;
            int sendReply;
            do {
                try {
                    if (GTConstants.sendUDP) {
                        Utility.serverResponse = sendUDP(cx, sendString);
                    } else {
                        Utility.serverResponse = sendTCP(cx, sendString);
                    }
                } catch (Exception e) {
                    Utility.serverResponse = "";
                    resetisConnecting();
                    if (!isResend) {
                        logData(cx, sendString);
                    }
                    TransmitBusy = false;
                    return false;
                }
                String serverResponse = Utility.serverResponse;
                index = 2;
                if (serverResponse != null && serverResponse.length() > 1) {
                    isConnectingToServer = true;
                    if (!processResponse) {
                        TransmitBusy = false;
                        return true;
                    }
                    // registration state reported by the server
                    if (Utility.serverResponse.contains("$N,") || Utility.serverResponse.contains("$R,")) {
                        if (!deviceRegistered() && Utility.serverResponse.contains("$R,")) {
                            GTConstants.REGISTRATION = true;
                            updateRegistration = true;
                        } else if (Utility.serverResponse.contains("$N,") && deviceRegistered()) {
                            GTConstants.REGISTRATION = false;
                            updateRegistration = true;
                        }
                        TransmitBusy = false;
                        return true;
                    }
                    gsString = "$GS," + GTConstants.UNIQUE_ID;
                    // settings command: a value of "?" asks for the current setting
                    if (Utility.serverResponse.contains("$S,")) {
                        String[] fields = Utility.serverResponse.split(",");
                        if (fields[2].equals("?")) {
                            queryOnly = 1;
                        } else {
                            updateDataBase = true;
                        }
                        if (fields[1].equals("A") && queryOnly != 0) {
                            gsString = gsString + ",A," + GTConstants.version + ","
                                    + Long.toString(Long.parseLong(GTConstants.LOCATIONUPDATESINTERVAL) / 1000L) + ","
                                    + Long.toString(Long.parseLong(GTConstants.LOCATIONUPDATEDISTANCEINTERVAL) / 1000L)
                                    + "," + GTConstants.ACCELEROMETER_SPEED + "," + GTConstants.PANIC_NUMBER + ","
                                    + GTConstants.LICENSE_ID;
                        }
                        if (fields[1].equals("M")) {
                            gsString = gsString + ",M,";
                            if (queryOnly != 0) {
                                gsString = gsString + GTConstants.ACCELEROMETER_SPEED;
                            } else {
                                GTConstants.ACCELEROMETER_SPEED = Integer.valueOf(fields[2]).intValue() * 10;
                                gsString = gsString + fields[2];
                            }
                        }
                        if (fields[1].equals("p")) {
                            gsString = gsString + ",p,";
                            if (queryOnly != 0) {
                                gsString = gsString + GTConstants.PANIC_NUMBER;
                            } else {
                                GTConstants.PANIC_NUMBER = fields[2];
                                gsString = gsString + fields[2];
                            }
                        }
                        if (fields[1].equals("T")) {
                            gsString = gsString + ",T,";
                            if (queryOnly != 0) {
                                gsString = gsString
                                        + Long.toString(Long.parseLong(GTConstants.LOCATIONUPDATESINTERVAL) / 1000L);
                            } else {
                                GTConstants.LOCATIONUPDATESINTERVAL = Long.toString(Long.parseLong(fields[2]) * 1000L);
                                storesharedPreference(cx, "mainTimer", GTConstants.LOCATIONUPDATESINTERVAL);
                                gsString = gsString + fields[2];
                            }
                        }
                        if (fields[1].equals("n")) {
                            gsString = gsString + ",n,";
                            if (queryOnly != 0) {
                                gsString = gsString
                                        + Long.toString(Long.parseLong(GTConstants.LOCATIONUPDATEDISTANCEINTERVAL)
                                        / 1000L);
                            } else {
                                GTConstants.LOCATIONUPDATEDISTANCEINTERVAL = Long.toString(Long.parseLong(fields[2]) * 1000L);
                                gsString = gsString + fields[2];
                            }
                        }
                        if (fields[1].equals("L")) {
                            gsString = gsString + ",L,";
                            if (queryOnly != 0) {
                                gsString = gsString + GTConstants.LICENSE_ID;
                            } else if (fields[2].length() == 16) {
                                GTConstants.LICENSE_ID = fields[2];
                                gsString = gsString + fields[2];
                            } else {
                                gsString = gsString + "length error";
                            }
                        }
                        if (fields[1].equals("E")) {
                            gsString = gsString + ",E,";
                            if (queryOnly != 0) {
                                gsString = gsString + GTConstants.privateKey;
                            } else {
                                GTConstants.privateKey = fields[2];
                                gsString = gsString + fields[2];
                            }
                        }
                        sendReply = 1;
                    } else {
                        sendReply = 0;
                    }
                    if (Utility.serverResponse.contains("$P,")) {
                        String[] fields = Utility.serverResponse.split(",");
                        gsString = gsString + ",P," + fields[1];
                        imageFileList.add(fields[1]);
                        sendReply = 1;
                    }
                    if (Utility.serverResponse.contains("$O,")) {
                        String[] fields = Utility.serverResponse.split(",");
                        gsString = gsString + ",O," + fields[1];
                        setpostorderAvailable();
                        sendReply = 1;
                    }
                    if (Utility.serverResponse.contains("$V,")) {
                        String[] fields = (trafficString = Utility.serverResponse.substring(3)).split(",");
                        try {
                            gsString = gsString + ",V," + fields[0] + "," + fields[1] + "," + fields[2] + "," + fields[3] + "," + fields[4];
                        } catch (Exception e) {
                            gsString = gsString + ",V,?";
                        }
                        sendReply = 1;
                        trafficUpdate = 1;
                    }
                    if (Utility.serverResponse.contains("$J,")) {
                        String[] fields = Utility.serverResponse.split(",");
                        message = message + CRLF + fields[1];
                        GTConstants.incomingMessage = fields[1];
                        gsString = gsString + ",J," + fields[1];
                        sendReply = 1;
                    }
                    if (Utility.serverResponse.contains("$X,")) {
                        String[] fields = Utility.serverResponse.split(",");
                        gsString = gsString + ",X," + fields[1];
                        sendDatabaseData(cx);
                        sendReply = 1;
                    }
                    gsString = gsString + ",*" + getChecksum(gsString) + "^";
                    // acknowledge the handled commands
                    if (sendReply != 0) {
                        if (GTConstants.sendUDP) {
                            Utility.serverResponse = sendUDP(cx, gsString);
                        } else {
                            Utility.serverResponse = sendTCP(cx, gsString);
                        }
                    }
                    result = true;
                } else {
                    Utility.serverResponse = "";
                    resetisConnecting();
                    if (!isResend) {
                        logData(cx, sendString);
                    }
                    result = false;
                    sendReply = 0;
                }
            } while (result && sendReply != 0);
        } catch (Exception e) {
            if (!isResend) {
                logData(cx, sendString);
            }
            TransmitBusy = false;
            return false;
        }
        write_data_to_ftpdatabase(cx);
        if (getparamChange() || getregChange()) {
            writetoDatabase(cx);
            resetregChange();
            resetparamChange();
            cx.stopService(new Intent(cx, MainService.class));
            GTConstants.service_intent = new Intent(cx, MainService.class);
            cx.startService(GTConstants.service_intent);
        }
        if (trafficUpdate != 0) {
            try {
                String[] fields = trafficString.split(",");
                updatetrafficdataBase(cx, new String[]{fields[0], fields[1], fields[2], fields[3], fields[4]});
            } catch (Exception e) {}
        }
        // show incoming messages only when called from an activity
        if (getmessageString().length() > 0 && cx.toString().contains(".ui.")) {
            ((Activity) cx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String displayMessage = Utility.getmessageString().contains("*") ? Utility.getmessageString().split("\\*")[0]
                            : Utility.getmessageString();
                    Utility.displayNotification(cx, GTConstants.checkPointCode, "Message", displayMessage);
                    Utility.resetmessageString();
                }
            });
        }
        // forward $GM data under the account license, with code substitutions from the license string
        if (getNumCharInString(GTConstants.accountLicense, '#') > 0 && sendString.contains("$GM,")) {
            try {
                String[] licenseFields = GTConstants.accountLicense.split("#");
                String forwardString = "$GM," + licenseFields[1] + sendString.substring(12);
                if (licenseFields.length > 2) {
                    for (; index < licenseFields.length; index += 2) {
                        String original = "," + licenseFields[index] + ",";
                        if (forwardString.contains(original)) {
                            replacement = "," + licenseFields[index + 1] + ",";
                            forwardString = forwardString.replaceAll(original, replacement);
                        }
                    }
                }
                if (!replacement.equals(",00,")) {
                    if (GTConstants.sendUDP) {
                        Utility.serverResponse = sendUDP(cx, forwardString);
                    } else {
                        Utility.serverResponse = sendTCP(cx, forwardString);
                    }
                }
            } catch (Exception e) {}
        }
        TransmitBusy = false;
        return result;
    }

    private static void logData(Context context, String data) {
        if (deviceRegistered() && !data.contains("$GG")) {
            try {
                GuardTraxDB db = new GuardTraxDB(context);
                Date date = new Date();
                String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US).format(date);
                db.open();
                db.insertRecord(data, "0", timeStamp);
                setNumDBRecords(db.getnumRecords());
                db.close();
            } catch (Exception e) {}
        }
    }

    public static int getNumLoggedData(Context context) {
        int count = 0;
        try {
            GuardTraxDB db = new GuardTraxDB(context);
            db.open();
            count = db.getNumLoggedData();
            db.close();
        } catch (Exception e) {}
        return count;
    }

    public static int getNumLoggedPhp(Context context) {
        int count = 0;
        try {
            GuardTraxDB db = new GuardTraxDB(context);
            db.open();
            count = db.getNumLoggedPhp();
            db.close();
        } catch (Exception e) {}
        return count;
    }

    public static void setNumDBRecords(int numRecords) {
        Utility.numRecords = numRecords;
    }

    public static int getNumDBRecords() {
        return numRecords;
    }

    public static String add_to_messagesDB(Context context, String key, String messageRecord, boolean encrypt) {
        String messageText = "";
        try {
            String[] fields = messageRecord.split(";");
            if (fields.length != 4) {
                return "";
            }
            // sent messages are stored encrypted with an "S" prefix, received ones with "R"
            if (encrypt) {
                messageText = RSA.encrypt(fields[3], RSA.getPrivateKey(key));
                messageText = "S" + messageText;
            } else {
                messageText = "R" + fields[3];
            }
            messagesDB db = new messagesDB(context);
            if (db.checkDataBase()) {
                db.open();
                db.insertRecord(fields[0], String.valueOf(System.currentTimeMillis()), fields[1], fields[2], messageText);
                db.close();
            }
        } catch (Exception e) {}
        return messageText.length() > 0 ? messageText.substring(1) : "";
    }

    public static String get_from_GTParamsDataBase(Context context, String parameter) {
        try {
            GTParams params = new GTParams(context);
            params.open();
            Cursor recordByParameter = params.getRecordByParameter(parameter);
            String value;
            if (recordByParameter != null && recordByParameter.getCount() > 0) {
                recordByParameter.moveToFirst();
                value = recordByParameter.getString(2);
                recordByParameter.close();
            } else {
                value = "";
            }
            params.close();
            return value;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getParamValue(Context context, String parameter, boolean isBoolean) {
        try {
            GTParams params = new GTParams(context);
            params.open();
            Cursor recordByParameter = params.getRecordByParameter(parameter);
            String value;
            if (recordByParameter != null) {
                recordByParameter.moveToFirst();
                value = recordByParameter.getString(2);
                // boolean parameters fall back to "false" for anything that is not true/false
                if (isBoolean) {
                    if (value == null) {
                        return "false";
                    }
                    if (value.length() < 4) {
                        return "false";
                    }
                    if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
                        value = "false";
                    }
                }
            } else {
                value = "";
            }
            params.close();
            return value;
        } catch (Exception e) {
            if (isBoolean) {
                return "false";
            }
            return "";
        }
    }

    public static Cursor getUniqueFromGTParamsDataBase(Context context, String parameter, String value, boolean exactMatch) {
        try {
            GTParams params = new GTParams(context);
            params.open();
            Cursor recordByParameterAndValue = params.getRecordByParameterAndValue(parameter, value, exactMatch);
            if (recordByParameterAndValue != null) {
                recordByParameterAndValue.moveToFirst();
            }
            params.close();
            return recordByParameterAndValue;
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeOfficersToFile(Context context, boolean syncFolder) {
        String fileContent = "_version,1.0.3;\r\n_officer,\r\n";
        officerDataBase base = new officerDataBase(context);
        base.open();
        try {
            Cursor allRecords = base.getAllRecords();
            if (allRecords != null && allRecords.moveToFirst()) {
                for (int i = 0; i < allRecords.getCount(); i++) {
                    fileContent = fileContent + allRecords.getString(1) + "," + allRecords.getString(2) + "," + allRecords.getString(3)
                            + "," + allRecords.getString(4) + "," + allRecords.getString(5) + ","
                            + allRecords.getString(6) + ",\r\n";
                    allRecords.moveToNext();
                }
                allRecords.close();
            }
        } catch (Exception e) {}
        base.close();
        // replace the trailing ",\r\n" with the terminating ";"
        String output = fileContent.substring(0, fileContent.length() - 3) + ";";
        if (syncFolder) {
            write_to_file(GTConstants.syncfileFolder + "officer_sync.txt", output, false);
        } else {
            write_to_file(GTConstants.dardestinationFolder + "officer_sync.txt", output, false);
        }
    }

    public static void writeGTParamToFile(Context context) {
        String fileContent = "_version,1.0.3;\r\n_parameters,\r\n";
        GTParams params = new GTParams(context);
        params.open();
        try {
            Cursor cursor = params.getallRecords();
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    // session and sync specific parameters are not exported
                    if (!cursor.getString(1).contains("sync") && !cursor.getString(1).contains("darFileName")
                            && !cursor.getString(1).contains("tarFileName")
                            && !cursor.getString(1).contains("isRecovery")
                            && !cursor.getString(1).contains("sessionStart") && !cursor.getString(1).contains("user")) {
                        fileContent = fileContent + cursor.getString(1) + "," + cursor.getString(2) + ",\r\n";
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {}
        params.close();
        // replace the trailing ",\r\n" with the terminating ";"
        String output = fileContent.substring(0, fileContent.length() - 3) + ";";
        write_to_file(GTConstants.syncfileFolder + "parameters_sync.txt", output, false);
    }
}
