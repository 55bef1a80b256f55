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
import com.bralevan.db.PreferenceDB;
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
        assertTrue(events.getAdapter().getCount() > 4);
        assertEquals("Start Shift", events.getSelectedItem().toString());
        assertTrue(((Button) home.findViewById(R.id.btn_Send)).isShown());
        // unregistered: no background service
        assertNull(shadowOf(home.getApplication()).getNextStartedService());
    }

    @Test
    public void registeredStartStartsService() {
        Application app = Host.device();
        PreferenceDB prefs = new PreferenceDB(app);
        prefs.open();
        prefs.insertRecord("120000", GTConstants.LOCATIONUPDATEDISTANCEINTERVAL, GTConstants.SERVERIP,
                String.valueOf(GTConstants.SERVERPORT), GTConstants.PANIC_NUMBER, "123456789",
                String.valueOf(GTConstants.ACCELEROMETER_SPEED), "AD00000A00001234", "NONE", "true");
        prefs.close();
        Host.launch();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
