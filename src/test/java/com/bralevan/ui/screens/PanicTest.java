/*
 * Drives the panic screen end to end under Robolectric, with stub servers started before and
 * stopped after each test. A registered device is first brought on shift by a new officer through
 * Send, two contacts are stored, and the Dial button's recorded intent is used to build
 * PanicScreen. The test checks the contact spinner's labels and order, confirms the Panic dialog,
 * and checks the dialled number and the DAR log line. It then confirms Dial Contact and checks the
 * call intent. Each confirmation goes through ok(), which presses the positive button and drains
 * the main looper so that posted work runs before the next assertion.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.db.contactsDataBase;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.servers.StubServers;

/** J30: Dial opens the panic screen; Panic and Dial Contact each notify the server and call. */
@RunWith(RobolectricTestRunner.class)
public class PanicTest {

    @Before
    public void setUp() throws Exception {
        StubServers.start();
    }

    @After
    public void tearDown() {
        StubServers.stop();
    }

    @Test
    public void panicAndDialContactNotifyServerAndCall() throws Exception {
        // The contacts are inserted after the shift has started, using the home activity as
        // context, so they are already stored when the panic screen is built.
        HomeScreen home = launchRegisteredOnShift();
        contactsDataBase contacts = new contactsDataBase(home);
        contacts.open();
        // The expected labels show how these rows read back: ("Reyes", "Dana") becomes "Dana
        // Reyes", while "Desk" with "NA" in the second field becomes just "Desk".
        contacts.insertRecord("Reyes", "Dana", "NA", "15550100111", "NA", "NA");
        contacts.insertRecord("Desk", "NA", "NA", "15550100113", "NA", "NA");
        contacts.close();
        home.findViewById(R.id.btn_goto_dial).performClick();
        // The Dial click only records the intent on the shadow, so the screen is built from that
        // intent here and gets whatever extras HomeScreen put into it.
        PanicScreen panic = Robolectric.buildActivity(PanicScreen.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner spinner = panic.findViewById(R.id.spinner_contacts);
        assertEquals("Dana Reyes", spinner.getAdapter().getItem(0));
        assertEquals("Desk", spinner.getAdapter().getItem(1));

        panic.findViewById(R.id.btn_sendPanicMessage).performClick();
        // 15550100199 is not one of the inserted contacts, so the panic number does not come from
        // the spinner.
        assertEquals("Do you want to make a Panic call to 15550100199", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ok();
        assertEquals("tel:15550100199", shadowOf(panic).getNextStartedActivity().getData().toString());
        Host.event("91");
        String dar = new String(Files.readAllBytes(new File(GTConstants.dardestinationFolder + GTConstants.darfileName).toPath()));
        // contains is used because the DAR line carries more fields; the message argument prints
        // the whole file if the check fails.
        assertTrue(dar, dar.contains("Panic; 15550100199;"));

        // No spinner selection is made, so Dial Contact acts on position 0, Dana Reyes at
        // 15550100111.
        panic.findViewById(R.id.btn_DialContact).performClick();
        assertEquals("Call Dana Reyes?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ok();
        Intent call = shadowOf(panic).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:15550100111", call.getData().toString());
        Host.event("90");
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device as registered (test only), then a shift started through Send with a new officer. */
    private static HomeScreen launchRegisteredOnShift() {
        Application app = Host.registered("AD00012345678901");
        HomeScreen home = Host.launch().get();
        // Three seconds clears the two-second window in which Send ignores repeated presses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.findViewById(R.id.btn_Send).performClick();
        AlertDialog users = ShadowAlertDialog.getLatestAlertDialog();
        // The second-to-last entry of the users list is the one followed by the name prompt used
        // to add the new officer.
        shadowOf(users).clickOnItem(users.getListView().getCount() - 2);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Sam Ortiz");
        ok();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // This second Send, after the officer is named, is the one expected to move the state to
        // on shift.
        home.findViewById(R.id.btn_Send).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(GTConstants.onShift, Utility.getcurrentState());
        return home;
    }
}
