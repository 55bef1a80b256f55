package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.db.officerDataBase;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.servers.StubServers;

/** J23: the tracking server answers the start of shift with a setting; the app applies it and answers $GS. */
@RunWith(RobolectricTestRunner.class)
public class ServerCommandsTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void settingFromServerIsAppliedAndAnswered() throws Exception {
        Application app = UploadsTest.registeredDevice();
        new officerDataBase(app).open().insertRecord("Carter", "Sam", "NA", "101", "scarter", "1234");
        HomeScreen home = Host.launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StubServers.queueCommand("$S,T,60");

        home.findViewById(R.id.btn_Send).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        UploadsTest.await(() -> StubServers.trackingMessages.stream()
                .anyMatch(m -> m.startsWith("$GS,123456789,T,60,*")));

        assertEquals("60000", GTConstants.LOCATIONUPDATESINTERVAL);
        assertEquals("60000", Utility.getsharedPreference(app, "mainTimer"));
    }
}
