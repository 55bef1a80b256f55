package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.servers.StubServers;

/** J4: an event chosen in the list and sent on shift, also once the list is built again with other entries. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

    private HomeScreen home;

    @Before
    public void servers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void sendOnShiftLogsEvent() throws Exception {
        home = Host.launchWithOfficer();
        Host.startShift(home);
        Host.sendEvent(home, 8);

        assertTrue(dar().contains("\r\nEvent; Alarm Response;"));
        Host.event("100102");
        // a description without a trailing space offers an incident report
        AlertDialog followUp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Create an Incident Report?", shadowOf(followUp).getMessage());
        followUp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent report = shadowOf(home).getNextStartedActivity();
        assertEquals(ReportScreen.class.getName(), report.getComponent().getClassName());
        assertEquals("Incident Report", report.getStringExtra("type"));
        assertEquals("Alarm Response", report.getStringExtra("incident"));

        // a report template downloaded: the list is built again with it after the fourth entry
        Utility.phpLoadData(home, "Reports", "Patrol Log,Patrol Log,101300,Round :A1");
        Spinner events = home.findViewById(R.id.spinner_list);
        Host.until(10, () -> "Patrol Log".equals(events.getAdapter().getItem(4)));
        Host.sendEvent(home, 9);   // Alarm Response, now one further down
        Host.event("100102");

        // the screen made anew (e.g. turned) while the service runs still sends from its list
        home = Host.launch().get();
        Host.sendEvent(home, 9);
        Host.event("100102");
    }

    @Test
    public void trailingSpacesChooseFollowUp() throws Exception {
        home = Host.launchWithOfficer();
        Host.startShift(home);
        // three spaces: straight to the incident report
        Host.sendEvent(home, 3);
        assertEquals("Incident Report", shadowOf(home).getNextStartedActivity().getStringExtra("type"));
        // two spaces: asks for a note
        Host.sendEvent(home, 10);
        AlertDialog followUp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Create a Note?", shadowOf(followUp).getMessage());
        followUp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Activity Report", shadowOf(home).getNextStartedActivity().getStringExtra("type"));
        // four spaces: a note, and nothing logged
        Host.sendEvent(home, 11);
        assertEquals("Activity Report", shadowOf(home).getNextStartedActivity().getStringExtra("type"));
        String dar = dar();
        assertTrue(dar.contains("\r\nEvent; Incident Report   ;") && dar.contains("\r\nEvent; Maintenance Issue  ;"));
        assertFalse(dar.contains("Activity Note"));
    }

    @Test
    public void lunchAndBreakChangeState() throws Exception {
        home = Host.launchWithOfficer();
        Host.startShift(home);
        TextView banner = home.findViewById(R.id.textUsername);
        Host.sendEvent(home, 4);
        assertEquals("Jane  Doe - On Lunch", banner.getText().toString());
        Host.sendEvent(home, 5);
        assertEquals("Jane  Doe - On Shift", banner.getText().toString());
        // the end of a break that never started is refused
        Host.sendEvent(home, 7);
        assertEquals("You must be On Break  to End Break", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        String dar = dar();
        assertTrue(dar.contains("\r\nEvent; Lunch In ;") && dar.contains("\r\nEvent; Lunch Out ;"));
        assertFalse(dar.contains("End Break"));
    }

    private static String dar() throws Exception {
        return new String(Files.readAllBytes(new File(GTConstants.dardestinationFolder, GTConstants.darfileName).toPath()),
                StandardCharsets.UTF_8);
    }

}
