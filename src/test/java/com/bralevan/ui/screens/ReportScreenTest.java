package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.db.GTParams;
import com.bralevan.db.incidentReportDataBase;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.servers.StubServers;

/** J25 incident report wizard, J26 activity report, J27 parking violation report (ReportScreen). */
@RunWith(RobolectricTestRunner.class)
public class ReportScreenTest {

    @Before
    public void servers() throws Exception {
        StubServers.start();
        StubServers.holdUploads = true;   // the files sent stay in GT/s for the test to read
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    /**
     * J25: the event "Incident Report   " opens the wizard on incident_fields; the questions are
     * answered, a photo is snapped and a signature drawn; Send puts the report in GT/s and a DAR line.
     */
    @Test
    public void incidentReportIsSent() throws Exception {
        HomeScreen home = onShift();
        ReportScreen report = fromEvent(home, 3);
        EditText data = report.findViewById(R.id.dataField);
        next(report);   // Reported by: the officer
        data.setText("Lobby");
        for (int i = 0; i < 3; i++) {                          // location, date, time
            next(report);
        }
        data.setText("Door forced");
        for (int i = 0; i < 3; i++) {                          // description, injuries, services called
            next(report);
        }

        ((RadioButton) report.findViewById(R.id.radioYes)).setChecked(true);   // Photos Taken / Take a photo
        Host.press(Host.dialog("Photos"), Dialog.BUTTON_POSITIVE);   // Snap
        Intent camera = shadowOf(report).getNextStartedActivityForResult().intent;
        try (OutputStream out = report.getContentResolver().openOutputStream(
                (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null);
        AlertDialog description = Host.dialog("Photo");
        ((EditText) shadowOf(description).getView()).setText("Broken lock");
        Host.press(description, Dialog.BUTTON_POSITIVE);
        Host.press(Host.dialog("Photo attached!"), Dialog.BUTTON_NEGATIVE);   // no more photos
        next(report);

        ((RadioButton) report.findViewById(R.id.radioYes)).setChecked(true);   // Signature
        SignatureScreen sign = Robolectric.buildActivity(SignatureScreen.class,
                shadowOf(report).getNextStartedActivity()).setup().get();
        View pad = ((ViewGroup) sign.findViewById(R.id.signature_frame)).getChildAt(0);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 40, 0));
        sign.findViewById(R.id.btn_save).performClick();
        next(report);   // done
        Host.press(Host.dialog("Report"), Dialog.BUTTON_POSITIVE);   // Send

        String text = report("Incident Report   ");
        assertTrue(text, text.startsWith("Incident Report\r\n"));
        assertTrue(text, text.contains("Reported by : < Jane Doe />"));
        assertTrue(text, text.contains("Location : < Lobby />"));
        assertTrue(text, text.contains("Description of incident: < Door forced />"));
        String photo = new File(GTConstants.receivefileFolder).list()[0];   // copied from GT/s
        assertTrue(text, text.contains("***PHOTO***\r\n" + photo + ";0;NA;Broken lock"));
        assertTrue(text, text.matches("(?s).*\\*\\*\\*SIGNATURE\\*\\*\\*\r\n\\d+_\\d+\\.png\r\n"));
        assertTrue(sign.isFinishing());
        assertTrue(report.isFinishing());
    }

    /**
     * The question markers of the wizard, on a template picked in Reports -> Create -> Incident
     * Report: "!@" fills in the officer, *D/D is a drop-down that refuses "Select item", *L/L a
     * plate, *Y/N a yes/no, *T/T and *D/P open time and date pickers, *C/B gives check boxes.
     */
    @Test
    public void questionMarkers() throws Exception {
        HomeScreen home = onShift();
        ReportScreen report = fromList(home, "Vehicle Check");
        next(report);
        TextView prompt = report.findViewById(R.id.promptText);
        next(report);   // still "Select item"
        assertEquals("Vehicle", prompt.getText().toString());
        ((Spinner) report.findViewById(R.id.spinner_state)).setSelection(2);
        next(report);
        ((EditText) report.findViewById(R.id.dataField)).setText("ABC123");
        next(report);
        ((RadioButton) report.findViewById(R.id.radioYes)).setChecked(true);
        next(report);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(21, 30);
        Host.press(time, Dialog.BUTTON_POSITIVE);
        next(report);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 10, 2);
        Host.press(date, Dialog.BUTTON_POSITIVE);
        next(report);
        ((CheckBox) report.findViewById(1)).setChecked(true);   // Rear
        next(report);   // done
        Host.press(Host.dialog("Report"), Dialog.BUTTON_POSITIVE);   // Send

        String text = report("Vehicle Check");
        assertTrue(text, text.startsWith("Vehicle Check\r\n"));
        assertTrue(text, text.contains("ID:V1\r\n"));
        assertTrue(text, text.contains("Officer : < Jane Doe />"));
        assertTrue(text, text.contains("Vehicle: Truck"));
        assertTrue(text, text.contains("Plate*L/L: < ABC123 />"));
        assertTrue(text, text.contains("Damage*Y/N:   Yes"));
        assertTrue(text, text.contains("Seen at: 21:30"));
        assertTrue(text, text.contains("Seen on: 11-02-2026"));
        assertTrue(text, text.contains("Lights*C/B-2-Front-Rear: 2-false-true"));
    }

    /** Time or date typed with other text ("9:30 pm") opens its picker, at the current time. */
    @Test
    public void typedTimeAndDateWithTextOpenPickers() throws Exception {
        ReportScreen report = fromList(onShift(), "Vehicle Check");
        EditText data = report.findViewById(R.id.dataField);
        next(report);
        ((Spinner) report.findViewById(R.id.spinner_state)).setSelection(2);
        for (int i = 0; i < 3; i++) {                          // vehicle, plate, damage
            next(report);
        }
        data.setText("9:30 pm");
        next(report);
        data.setText("11-02-2026 Mon");
        report.findViewById(R.id.btn_back).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        next(report);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    /** A camera closed without a picture adds no photo: no description is asked for. */
    @Test
    public void cancelledCameraAddsNoPhoto() throws Exception {
        ReportScreen report = fromEvent(onShift(), 3);
        // as Snap leaves it (Snap itself is taken once a class: FileProvider keeps the first test's storage)
        report.snapfileName = GTConstants.sendfileFolder + "A00001234_20250101_120000.jpg";
        int shown = ShadowDialog.getShownDialogs().size();
        report.onActivityResult(1337, Activity.RESULT_CANCELED, null);   // CAMERA_PIC_REQUEST
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** An activity-type template ("%" before its name) logs a yes/no answer once, after its prompt, in a DAR line. */
    @Test
    public void activityTemplateLogsYesNoOnce() throws Exception {
        HomeScreen home = onShift();
        incidentReportDataBase templates = new incidentReportDataBase(home);
        templates.open();
        templates.insertRecord("Yard Check", "%Yard Check", "100300", "Gate locked*Y/N:Y1");
        templates.close();
        Intent intent = new Intent(home, ReportScreen.class).putExtra("type", "Incident Report")
                .putExtra("name", "Yard Check:100300").putExtra("incident", "Yard Check").putExtra("fromFile", "no")
                .putExtra("traffic", "no").putExtra("itemNum", -1);   // as HomeScreen starts it
        ReportScreen report = Robolectric.buildActivity(ReportScreen.class, intent).setup().get();
        ((RadioButton) report.findViewById(R.id.radioYes)).setChecked(true);
        next(report);   // done
        assertTrue(dar(), dar().contains("Activity;Report;Gate locked:  Yes <---> ;"));
    }

    /**
     * J25: with recipients to pick from, the picked one gets the report; the exit dialog's
     * Send/Save on the last question asks Send or Save once.
     */
    @Test
    public void pickedRecipientGetsTheReport() throws Exception {
        GTParams params = new GTParams(Host.device());
        params.open();
        params.insertRecord("isSelectRecipient", "true");
        params.insertRecord("rcpt", "Front Desk:desk@example.com");
        params.insertRecord("defaultEmail", "");
        params.close();
        ReportScreen report = fromList(onShift(), "Gate Check");
        Host.pick("Select Recipients", "Front Desk");
        Host.press(Host.dialog("Select Recipients"), Dialog.BUTTON_POSITIVE);
        ((EditText) report.findViewById(R.id.dataField)).setText("All fine");
        report.onBackPressed();
        int shown = ShadowDialog.getShownDialogs().size();
        Host.press(Host.dialog("Warning"), Dialog.BUTTON_NEUTRAL);   // Send/Save
        assertEquals(1, ShadowDialog.getShownDialogs().size() - shown);
        Host.press(Host.dialog("Report"), Dialog.BUTTON_POSITIVE);   // Send

        String text = report("Gate Check");
        assertTrue(text, text.contains("Email:desk@example.com\r\n"));
        assertTrue(text, text.contains("Remarks : < All fine />"));
    }

    /** J25: Save keeps the report as an .ird file in GT/docs, to be opened again later. */
    @Test
    public void incidentReportIsSavedForLater() throws Exception {
        HomeScreen home = onShift();
        ReportScreen report = fromEvent(home, 3);
        for (int i = 0; i < 9; i++) {
            next(report);
        }
        Host.press(Host.dialog("Report"), Dialog.BUTTON_NEUTRAL);   // Save
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

        String[] lines = read(only(GTConstants.documentfileFolder, ".ird")).split("\r\n");
        assertEquals(Arrays.asList("1.2.0", "3.61.01", "00000000", "9", "0", "1", "N", "Incident Report",
                "Incident Report   ", "Reported by ", "Location "), Arrays.asList(lines).subList(0, 11));
        assertEquals("Jane Doe", lines[18]);
        assertTrue(report.isFinishing());
    }

    /** J25: a code whose third digit is 1 appends each report to one running file, headed once. */
    @Test
    public void appendCodeAddsToRunningFile() throws Exception {
        HomeScreen home = onShift();
        for (String round : new String[] {"North", "South"}) {
            ReportScreen report = fromEvent(home, 5);
            ((EditText) report.findViewById(R.id.dataField)).setText(round);
            next(report);
            assertTrue(report.isFinishing());
        }
        String text = read(new File(GTConstants.dardestinationFolder, "Patrol Log.txt"));
        assertEquals(text, 1, text.split("Incident Type: Patrol Log").length - 1);
        assertTrue(text, text.contains("Round : < North />\r\n\r\nRound : < South />"));
    }

    /** J26: Reports -> Create -> Note opens the activity report; Send gives $GR and a DAR "Note" line. */
    @Test
    public void activityReportIsSent() throws Exception {
        HomeScreen home = onShift();
        home.findViewById(R.id.btn_goto_report).performClick();
        Host.press(Host.dialog("Reports"), Dialog.BUTTON_POSITIVE);   // Create
        Host.press(Host.dialog("Reports"), Dialog.BUTTON_POSITIVE);   // Note
        ReportScreen report = Robolectric.buildActivity(ReportScreen.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) report.findViewById(R.id.editActivity1)).setText("Gate 3 left open");
        report.findViewById(R.id.send_report1).performClick();

        String message = received("$GR");
        assertTrue(message, message.contains(";Name: Jane Doe;;Activity: Gate 3 left open,"));
        assertTrue(dar().contains("Note;Jane Doe;Gate 3 left open;"));
        assertTrue(report.isFinishing());
    }

    /**
     * J27: the event "Parking Violation" offers the traffic wizard (traffic_fields); done records
     * the plate in the traffic database, sends $GV and, on Send, the report.
     */
    @Test
    public void parkingViolationIsRecorded() throws Exception {
        HomeScreen home = onShift();
        ReportScreen report = fromEvent(home, 4);
        Spinner choice = report.findViewById(R.id.spinner_state);
        EditText data = report.findViewById(R.id.dataField);
        next(report);   // Officer
        data.setText("abc 123");
        next(report);
        choice.setSelection(5);   // State: CA
        next(report);
        data.setText("Ford");
        next(report);
        choice.setSelection(5);   // Color: Red
        next(report);
        choice.setSelection(3);   // Violation: Fire lane
        for (int i = 0; i < 4; i++) {                          // date, time, notes, done
            next(report);
        }

        Cursor plate = Utility.getTrafficViolations(home, "ABC123");
        assertEquals("CA", plate.getString(1));
        assertEquals("1", plate.getString(5));
        String message = received("$GV");
        assertTrue(message, message.startsWith("$GV,A00001234,CA,ABC123,"));
        Host.press(Host.dialog("Report"), Dialog.BUTTON_POSITIVE);   // Send
        String text = report("Parking Violation");
        assertTrue(text, text.startsWith("Parking Violation Report\r\n"));
        assertTrue(text, text.contains("License Plate*L/L: < abc 123 />"));
        assertTrue(text, text.contains("State: CA"));
        assertTrue(text, text.contains("Violation: Fire lane"));
    }

    /** J27: a traffic form (GT/docs/traffic.trf) with the id *DMV* sends its answers as $GD, no report. */
    @Test
    public void dmvFormIsSentAsGD() throws Exception {
        HomeScreen home = onShift();
        Utility.write_to_file(GTConstants.documentfileFolder + "traffic.trf",
                "5,!@Officer ,First Name ,Last Name ,Plate*L/L,VIN ,*DMV*", false);
        ReportScreen report = fromEvent(home, 4);
        EditText data = report.findViewById(R.id.dataField);
        next(report);
        for (String answer : new String[] {"John", "Doe", "XYZ987", "1HGCM82633A004352"}) {
            data.setText(answer);
            next(report);
        }

        String message = received("$GD");
        assertTrue(message, message.contains(",Jane Doe,"));
        assertTrue(message, message.contains(",First Name: John,Last Name: Doe,Plate: XYZ987,VIN: 1HGCM82633A004352,Key: "));
        assertFalse(dar().contains("Incident Report;"));
        assertTrue(report.isFinishing());
    }

    /**
     * The device's state: GT folders, a Wi-Fi connection, a registered licence in the preference
     * database, the traffic module on and two report templates, as downloaded (the same in every
     * test, so the event list is too); then the officer is added and the shift started through Send.
     */
    private HomeScreen onShift() {
        Application app = Host.registeredAfresh();
        GTParams params = new GTParams(app);
        params.open();
        params.insertRecord("trfc", "true");
        params.close();
        incidentReportDataBase templates = new incidentReportDataBase(app);
        templates.open();
        templates.insertRecord("Patrol Log", "Patrol Log", "101300", "Round :A1");
        templates.insertRecord("Vehicle Check", "Vehicle Check", "100300", "!@Officer :Vehicle*D/D-Select item-Car-Truck"
                + ":Plate*L/L:Damage*Y/N:Seen at*T/T:Seen on*D/P:Lights*C/B-2-Front-Rear:V1");
        templates.insertRecord("Gate Check", "Gate Check", "100301", "Remarks :G1");
        templates.close();
        return Host.launchOnShiftAsNewOfficer();
    }

    /** Reports -> Create -> Incident Report -> the incident picked: the wizard it opens. */
    private static ReportScreen fromList(HomeScreen home, String incident) {
        home.findViewById(R.id.btn_goto_report).performClick();
        Host.press(Host.dialog("Reports"), Dialog.BUTTON_POSITIVE);   // Create
        Host.press(Host.dialog("Reports"), Dialog.BUTTON_NEUTRAL);   // Incident Report
        Host.pick("Select Incident from List", incident);
        return Robolectric.buildActivity(ReportScreen.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Picks an event in the spinner, presses Send and builds the wizard that the event opens. */
    private static ReportScreen fromEvent(HomeScreen home, int position) {
        Host.sendEvent(home, position);
        Intent started = shadowOf(home).getNextStartedActivity();
        if (started == null) {                                 // "Create a ...?" Yes
            Host.press(Host.dialog("Report"), Dialog.BUTTON_POSITIVE);
            started = shadowOf(home).getNextStartedActivity();
        }
        return Robolectric.buildActivity(ReportScreen.class, started).setup().get();
    }

    private static void next(ReportScreen report) {
        report.findViewById(R.id.btn_next_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String received(String type) throws InterruptedException {
        String message;
        do {
            message = StubServers.trackingMessages.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + type, message);
        } while (!message.startsWith(type));
        return message;
    }

    private static File only(String folder, String extension) {
        File[] files = new File(folder).listFiles((dir, name) -> name.endsWith(extension));
        assertEquals(Arrays.toString(new File(folder).list()), 1, files.length);
        return files[0];
    }

    /** The report that the DAR line of this incident names, read in GT/s. */
    private static String report(String incident) throws IOException {
        Matcher line = Pattern.compile("Incident Report;" + incident + ";([^;]*)\\.pdf;").matcher(dar());
        assertTrue(dar(), line.find());
        String name = line.group(1) + ".txt";
        return read(new File(GTConstants.sendfileFolder, name));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static String dar() throws IOException {
        return read(new File(GTConstants.dardestinationFolder + GTConstants.darfileName));
    }
}
