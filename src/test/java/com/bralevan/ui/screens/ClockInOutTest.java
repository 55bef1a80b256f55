/*
 * Checks online time and attendance. With onlineTaa set through Host.launchSynced, Send followed
 * by the first dialog item puts the officer on shift and sends a clock-in request to the PHP stub,
 * and ending the shift sends the matching clock-out. In between, the TAA button must start a
 * push-to-talk activity that the test registers in the package manager with a main/launcher
 * filter. StubServers run around each test, and any launched home activity is taken through pause,
 * stop and destroy afterwards.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.Button;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.servers.StubServers;

/** J19: online time and attendance: clock in and out through php_clockin_clockout; the TAA button opens the push-to-talk app. */
@RunWith(RobolectricTestRunner.class)
public class ClockInOutTest {

    /**
     * Kept in a field so that stop() can tear the activity down after the test.
     */
    private ActivityController<HomeScreen> controller;
    private HomeScreen home;

    @Before
    public void servers() throws Exception {
        StubServers.start();
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StubServers.stop();
    }

    @Test
    public void onlineClockInAndOut() throws Exception {
        controller = Host.launchSynced("onlineTaa,true;");
        home = controller.get();
        // The activity and its MAIN/LAUNCHER filter are registered so that a launch intent for
        // that package resolves to this component.
        ComponentName talk = new ComponentName("com.loudtalks", "com.loudtalks.Main");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(talk);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(talk, launcher);

        ((Button) home.findViewById(R.id.btn_Send)).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Six seconds of idling let the posted shift-start work and the request run.
        idle(6);
        assertEquals(GTConstants.onShift, Utility.getcurrentState());
        // The request is matched only up to InDateTime=, because the time value follows it.
        Host.await(StubServers.phpRequests, "php_clockin_clockout.php/?EmployeeID=101&InDateTime=");

        home.findViewById(R.id.btn_taa).performClick();
        assertEquals(talk, shadowOf(home).getNextStartedActivity().getComponent());

        Host.endShift(home);
        // Only the OutDateTime fragment is matched, since the rest of the request follows the
        // clock-in request's form.
        Host.await(StubServers.phpRequests, "&OutDateTime=");
        assertEquals(GTConstants.offShift, Utility.getcurrentState());
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
