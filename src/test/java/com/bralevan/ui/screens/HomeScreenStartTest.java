/*
 * Launches HomeScreen under Robolectric and checks the state it opens in: the event spinner is
 * filled with Start Shift selected, the Send button is shown, and whether MainService is started
 * depends on registration. The @Before puts three GTConstants statics back to their starting
 * values, because both tests share one JVM and statics set by one test would carry into the next.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.Button;
import android.widget.Spinner;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.bgservices.MainService;
import com.bralevan.util.GTConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher opens HomeScreen, which shows its buttons and the event list. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenStartTest {

    @Before
    public void freshProcess() {
        // both tests run in one JVM: the statics a process starts with
        GTConstants.service_intent = null;
        GTConstants.REGISTRATION = false;
        GTConstants.LICENSE_ID = GTConstants.DEFAULT_LICENSE;
    }

    @Test
    public void launcherShowsMainScreen() {
        HomeScreen home = Host.launch().get();
        Spinner events = home.findViewById(R.id.spinner_list);
        assertNotNull(events.getAdapter());
        // The list must have at least five entries, with Start Shift as the first selection, which
        // is what an officer sees before any shift.
        assertTrue(events.getAdapter().getCount() > 4);
        assertEquals("Start Shift", events.getSelectedItem().toString());
        assertTrue(((Button) home.findViewById(R.id.btn_Send)).isShown());
        // unregistered: no background service
        assertNull(shadowOf(home.getApplication()).getNextStartedService());
    }

    @Test
    public void registeredStartStartsService() {
        // Host.registered sets the device up as registered under the given id and returns the
        // Application; launching alone is then enough for HomeScreen to start MainService, which
        // the shadow application records.
        Application app = Host.registered("AD00000A00001234");
        Host.launch();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
