/*
 * Checks the Dial button under the isPushToTalk parameter. With false, it opens PanicScreen with
 * the send-panic button shown. With true, it shows a download warning until a launcher activity
 * for the push-to-talk package is registered, after which the same button starts that activity.
 * Parameters go through Utility.phpUpdateParameters before launch, and the controller is torn down
 * after each test.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J20: the Dial button opens the panic screen, or the push-to-talk app when the licence uses one. */
@RunWith(RobolectricTestRunner.class)
public class DialTest {

    private ActivityController<HomeScreen> controller;
    private HomeScreen home;

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void dialOpensPanicScreen() throws Exception {
        launch("isPushToTalk,false;");

        home.findViewById(R.id.btn_goto_dial).performClick();

        Intent panic = shadowOf(home).getNextStartedActivity();
        assertEquals(PanicScreen.class.getName(), panic.getComponent().getClassName());
        PanicScreen screen = Robolectric.buildActivity(PanicScreen.class, panic).setup().get();
        // After setup, the panic send button must be visible.
        assertTrue(screen.findViewById(R.id.btn_sendPanicMessage).isShown());
    }

    @Test
    public void dialWithPushToTalkOpensTheAppOrAsksForIt() throws Exception {
        launch("isPushToTalk,true;");

        home.findViewById(R.id.btn_goto_dial).performClick();
        // No activity for the push-to-talk package is registered yet, so Dial shows a warning
        // instead of starting one.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please go to the Playstore and download Voxer", shadowOf(warning).getMessage().toString());
        // Dismissing the warning leaves nothing in the way of the second press below.
        warning.dismiss();

        ComponentName talk = new ComponentName("com.rebelvox.voxer", "com.rebelvox.voxer.Main");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(talk);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering the activity with a MAIN/LAUNCHER filter lets the app's launch intent for
        // that package resolve.
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(talk, launcher);
        home.findViewById(R.id.btn_goto_dial).performClick();
        assertEquals(talk, shadowOf(home).getNextStartedActivity().getComponent());
    }

    // The parameters come through the app's own loader; dialling needs no registration.
    private void launch(String parameters) {
        GTConstants.service_intent = null;
        Utility.phpUpdateParameters(Host.device(), parameters + "end parameter list");
        controller = Host.launch();
        home = controller.get();
        // Two seconds of idling let the work posted at launch run before the button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
