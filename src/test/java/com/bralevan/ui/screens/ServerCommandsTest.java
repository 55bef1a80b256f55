package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;

import com.bralevan.Host;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.servers.StubServers;

/** J23: the tracking server answers an event on shift with a setting; the app applies it and answers $GS. */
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
        HomeScreen home = Host.launchWithOfficer();
        Host.startShift(home);
        // the start of shift sends its two events from two threads at once, and a reply that one takes can be
        // overwritten by the other's: the command waits for them and goes to the one event sent next
        Host.until(30, () -> StubServers.trackingMessages.stream().filter(m -> m.startsWith("$GM")).count() == 2
                && !Utility.isTransmitBusy());
        StubServers.queueCommand("$S,T,60");

        Host.sendEvent(home, 2);
        Host.until(30, () -> StubServers.trackingMessages.stream()
                .anyMatch(m -> m.startsWith("$GS,123456789,T,60,*")));

        assertEquals("60000", GTConstants.LOCATIONUPDATESINTERVAL);
        assertEquals("60000", Utility.getsharedPreference(RuntimeEnvironment.getApplication(), "mainTimer"));
    }
}
