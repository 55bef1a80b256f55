/*
 * Checks the Accounts flow on shift. Before launch, the parameter enabling accounts and two
 * accounts in different groups are stored. The menu then opens a group list and, after a group is
 * picked, that group's accounts. Picking an account must set the .srp file name and write a
 * start-account line both to that file and to the DAR.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.bralevan.Host;
import com.bralevan.db.GTParams;
import com.bralevan.db.accountsDB;
import com.bralevan.util.GTConstants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J9: on shift, the menu's Accounts picks a group, then an account, which opens its .srp report. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Test
    public void pickingAnAccountOpensItsReport() throws Exception {
        HomeScreen home = launchOnShift();

        shadowOf(home).clickMenuItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // East Group
        // Only accounts of the chosen group are listed, so Dock 4 comes first and Riverside Plaza
        // does not appear.
        assertEquals("Dock 4", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // The report file is named after the account, with ".srp" appended.
        assertEquals("Dock 4.srp", GTConstants.srpfileName);
        String srp = new String(Files.readAllBytes(new File(GTConstants.dardestinationFolder, "Dock 4.srp").toPath()),
                StandardCharsets.UTF_8);
        // Lines end in CRLF and fields are separated by semicolons. The account's e-mail comes
        // from the accounts table, and the officer name from the shift Host starts.
        assertTrue(srp, srp.contains("Email;dock@patrolhub.example\r\nName;Sam NA Carter\r\nStart account;Dock 4;"));
        String dar = new String(Files.readAllBytes(new File(GTConstants.dardestinationFolder, GTConstants.darfileName).toPath()),
                StandardCharsets.UTF_8);
        // The same start-account line also goes into the day's DAR file.
        assertTrue(dar, dar.contains("Start account;Dock 4;"));
    }

    /**
     * The device as registered, with the GT folders, the accounts and officers a sync leaves; the
     * shift started by Send and the officer picked.
     */
    private static HomeScreen launchOnShift() {
        Application app = Host.registeredByApp();
        GTParams params = new GTParams(app);
        params.open();
        // Written before the screen is launched, so the screen finds the parameter and the
        // accounts when it starts.
        params.insertRecord("accounts", "true");
        params.close();
        accountsDB accounts = new accountsDB(app);
        accounts.open();
        accounts.insertRecord("Riverside Plaza", "West Group", "manager@patrolhub.example", "NA");
        accounts.insertRecord("Dock 4", "East Group", "dock@patrolhub.example", "NA");
        accounts.close();
        return Host.launchOnShiftAsCarter(app);
    }
}
