/*
 * Works the officer list behind menu item 0 of HomeScreen through its dialogs: adding officers,
 * picking one, deleting by long press, and logging in with a password when loginRequired is set.
 * Each add and delete is checked both in the officers table and in the GuardTraxDB rows with
 * status "1", where the php calls wait as url,label text. The login test writes the officer and
 * the setting straight into the databases before launch. It then checks that a wrong password is
 * refused and that the right one puts the device on shift under that officer's name.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.db.GTParams;
import com.bralevan.db.GuardTraxDB;
import com.bralevan.db.officerDataBase;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J8: the officers of the device, from the menu's User name: add, pick, delete, and the login. */
@RunWith(RobolectricTestRunner.class)
public class OfficersTest {

    @Test
    public void addPickAndDeleteOfficers() {
        HomeScreen home = Host.launchRegistered();

        shadowOf(home).clickMenuItem(0);
        // The dialog lists the officers followed by ADD, so with no officers yet ADD is item 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // ADD
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(add).getView()).setText("Ann Lee Ray");
        // The add dialog's view is the EditText itself; a three-word name is split into first,
        // middle and last name, as the queued php_put_officer request shows.
        Host.press(add, DialogInterface.BUTTON_POSITIVE);

        shadowOf(home).clickMenuItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // ADD, after Ann
        add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(add).getView()).setText("Bo Lin Kim");
        Host.press(add, DialogInterface.BUTTON_POSITIVE);

        shadowOf(home).clickMenuItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Ann
        // Picking an officer sets the banner to that name and the current state, Off Shift because
        // no shift was started.
        assertEquals("Ann Lee Ray - Off Shift", ((TextView) home.findViewById(R.id.textUsername)).getText().toString());

        shadowOf(home).clickMenuItem(0);
        deleteFirstListed("Ann Lee Ray");
        // Deleting the officer in use puts report_name back to Officer.
        assertEquals("Officer", GTConstants.report_name);
        deleteFirstListed("Bo Lin Kim");    // the list opens again after a delete, Bo first

        officerDataBase officers = new officerDataBase(home);
        officers.open();
        // After both deletes the officers table must be empty.
        assertEquals(0, officers.getAllRecords().getCount());
        officers.close();
        List<String> queued = queuedPhp();
        // Four queued rows: two adds, then two deletes. Row 1, Bo's add, is not checked, and
        // UserIds 1 and 2 follow the order the officers were added.
        assertEquals(queued.toString(), 4, queued.size());
        assertTrue(queued.get(0), queued.get(0).contains("/php_put_officer.php/?LicenseNumber=123456789&FirstName=Ann"
                + "&MiddleName=Lee&LastName=Ray&UserId=1&UserName=UN&PassWord=PW,Add Officer"));
        assertTrue(queued.get(2), queued.get(2).contains("/php_delete_officer.php/?LicenseNumber=123456789&UserId=1,DeleteOfficer"));
        assertTrue(queued.get(3), queued.get(3).contains("/php_delete_officer.php/?LicenseNumber=123456789&UserId=2,DeleteOfficer"));
    }

    private static void deleteFirstListed(String officer) {
        // Idling runs pending main-thread work before the long press on position 0 of the reopened
        // list.
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        shadowOf(Looper.getMainLooper()).idle();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message must end with the officer's name, which shows the long press
        // picked the expected entry.
        assertTrue(shadowOf(sure).getMessage().toString(), shadowOf(sure).getMessage().toString().endsWith(officer));
        Host.press(sure, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void loginAsksForThePasswordAndStartsTheShift() {
        // The setting and the officer are written before launch so HomeScreen reads them on start;
        // the login title shows them as Sam NA Carter, and the sixth argument, 1234, is the
        // password that succeeds.
        Application app = RuntimeEnvironment.getApplication(); // the officers and the setting a sync leaves
        GTParams params = new GTParams(app);
        params.open();
        params.insertRecord("loginRequired", "true");
        params.close();
        officerDataBase officers = new officerDataBase(app);
        officers.open();
        officers.insertRecord("Carter", "Sam", "NA", "101", "scarter", "1234");
        officers.close();
        HomeScreen home = Host.launchRegistered();

        shadowOf(home).clickMenuItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        login("4321");
        assertEquals("Officer", GTConstants.report_name);
        // A wrong password leaves report_name at Officer and shows Incorrect Password.
        assertEquals("Incorrect Password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(home).clickMenuItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        login("1234");
        assertEquals(GTConstants.onShift, Utility.getcurrentState());
        assertEquals("Sam NA Carter - On Shift", ((TextView) home.findViewById(R.id.textUsername)).getText().toString());
    }

    private static void login(String password) {
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        // The title greets the chosen officer by full name; the password field is the first child
        // of the dialog's custom view.
        assertEquals("Welcome Sam NA Carter\r\nPlease enter your password.", shadowOf(login).getTitle().toString());
        ((EditText) ((ViewGroup) shadowOf(login).getView()).getChildAt(0)).setText(password);
        Host.press(login, DialogInterface.BUTTON_POSITIVE);
    }

    private static List<String> queuedPhp() {
        List<String> messages = new ArrayList<String>();
        GuardTraxDB db = new GuardTraxDB(RuntimeEnvironment.getApplication());
        db.open();
        Cursor c = db.getRecordByStatus("1");
        // The loop runs only when the cursor exists and has a first row; column 1 holds the queued
        // message text.
        for (boolean row = c != null && c.moveToFirst(); row; row = c.moveToNext()) {
            messages.add(c.getString(1));
        }
        db.close();
        return messages;
    }
}
