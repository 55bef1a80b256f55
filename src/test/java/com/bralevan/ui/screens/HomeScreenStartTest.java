package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.Spinner;

import com.bralevan.Host;
import com.bralevan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher opens HomeScreen, which shows its buttons and the event list. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenStartTest {

    @Test
    public void launcherShowsMainScreen() {
        HomeScreen home = Host.launch().get();
        Spinner events = home.findViewById(R.id.spinner_list);
        assertNotNull(events.getAdapter());
        assertTrue(events.getAdapter().getCount() > 4);
        assertEquals("Start Shift", events.getSelectedItem().toString());
        assertTrue(((Button) home.findViewById(R.id.btn_Send)).isShown());
    }
}
