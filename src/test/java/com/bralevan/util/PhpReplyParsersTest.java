/*
 * Feeds Utility.phpLoadData one well-formed and one malformed reply for each script, then counts
 * what lands in the matching table or GTConstants field. In every pair the malformed reply leaves
 * the earlier count standing. The exception is Parameters, where it drops the server's rows but
 * keeps a check point stored on the device. Robolectric gives each test its own application, so
 * the tables start empty, but static GTConstants fields carry over between tests.
 */
package com.bralevan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bralevan.db.GTParams;
import com.bralevan.db.accountsDB;
import com.bralevan.db.contactsDataBase;
import com.bralevan.db.incidentCodeDataBase;
import com.bralevan.db.incidentReportDataBase;
import com.bralevan.db.officerDataBase;
import com.bralevan.db.tourDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The replies of the PHP scripts as Upload_FTP hands them to phpLoadData (lines joined): a good
 * reply fills its table, a malformed one leaves the table as it was (parameters: see there).
 */
@RunWith(RobolectricTestRunner.class)
public class PhpReplyParsersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void codes() {
        // Only the two ';'-separated entries become rows; the trailing 'end code list' marker is
        // not counted.
        Utility.phpLoadData(app, "Codes", "Gate check,51;Door open,52;end code list");
        assertEquals(2, new incidentCodeDataBase(app).open().getNumRecords());
        // This reply has no closing marker, and the table still holds the two earlier rows.
        Utility.phpLoadData(app, "Codes", "Gate check,51");
        assertEquals(2, new incidentCodeDataBase(app).open().getNumRecords());
    }

    @Test
    public void reports() {
        // Eight comma-separated fields give two rows, so one report takes four fields.
        Utility.phpLoadData(app, "Reports", "Theft,Theft report,71,Who:When,Fire,Fire report,72,Where:How");
        assertEquals(2, new incidentReportDataBase(app).open().getNumRecords());
        // Three fields are fewer than one report, so the two rows stay.
        Utility.phpLoadData(app, "Reports", "Theft,Theft report,71");
        assertEquals(2, new incidentReportDataBase(app).open().getNumRecords());
    }

    @Test
    public void officers() {
        // Six fields per ';'-terminated record; two records give two rows.
        Utility.phpLoadData(app, "Officers", "Sam,NA,Carter,101,scarter,1234;Alex,NA,Morgan,102,amorgan,5678;");
        assertEquals(2, new officerDataBase(app).open().getNumRecords());
        // A three-field record is refused without touching the rows.
        Utility.phpLoadData(app, "Officers", "Sam,NA,Carter;");
        assertEquals(2, new officerDataBase(app).open().getNumRecords());
    }

    @Test
    public void parametersKeepLocalCheckPoints() {
        // A check point stored on the device before the server's parameters arrive.
        new GTParams(app).open().insertRecord("tag_chk_pnt", "04A1B2C3D4E580,Gate");
        Utility.phpLoadData(app, "Parameters", "accounts,true;isMapit,true;adpPhoneNumber,5550100999;end parameter list");
        // The three server pairs plus the local check point give four rows; the end marker adds
        // none.
        assertEquals(4, new GTParams(app).open().getNumRecords());
        assertTrue(GTConstants.isMapit);
        assertEquals("5550100999", GTConstants.adpPhoneNumber);
        // a malformed reply clears the server's parameters; the check points stay
        Utility.phpLoadData(app, "Parameters", "accounts true");
        assertEquals(1, new GTParams(app).open().getNumRecords());
    }

    @Test
    public void tours() {
        // The single entry between the start and end markers gives one row.
        Utility.phpLoadData(app, "Tours", "start tour list;Perimeter,North gate,04A1B2C3D4E580,22:00:00+60;end tour list;");
        assertEquals(1, new tourDataBase(app).open().getNumRecords());
        // Without the end marker the new entry is refused and the earlier row stays.
        Utility.phpLoadData(app, "Tours", "start tour list;Perimeter,Loading dock,04A1B2C3D4E581,22:00:00+60;");
        assertEquals(1, new tourDataBase(app).open().getNumRecords());
    }

    @Test
    public void accounts() {
        // Four fields per account, so eight fields give two rows.
        Utility.phpLoadData(app, "Accounts", "Riverside Plaza,West Group,a@example.com,NA,Harbor Point,West Group,b@example.com,NA");
        assertEquals(2, new accountsDB(app).open().getNumRecords());
        Utility.phpLoadData(app, "Accounts", "Riverside Plaza,West Group");
        assertEquals(2, new accountsDB(app).open().getNumRecords());
    }

    @Test
    public void contacts() {
        // Seven fields per ';'-separated contact; the end marker is not a row.
        Utility.phpLoadData(app, "Contacts", "1,Dana,NA,Reyes,15550100111,NA,NA;2,Lee,NA,Park,15550100112,NA,NA;end contact list");
        assertEquals(2, new contactsDataBase(app).open().getNumRecords());
        Utility.phpLoadData(app, "Contacts", "1,Dana,Reyes;");
        assertEquals(2, new contactsDataBase(app).open().getNumRecords());
    }

    @Test
    public void mapitAndInventory() {
        // mapItList is static and outlives the test's application, so it is emptied first.
        GTConstants.mapItList.clear();
        // Points are ':'-separated records of five fields; two records give two points.
        Utility.phpLoadData(app, "GetMapIt", "1,40.7580,-73.9855,Main gate,1718000000:2,40.7585,-73.9850,Loading dock,1718000100");
        assertEquals(2, GTConstants.mapItList.size());
        // A three-field point is not added.
        Utility.phpLoadData(app, "GetMapIt", "3,40.7590,-73.9845");
        assertEquals(2, GTConstants.mapItList.size());
        Utility.phpLoadData(app, "GetInventory", "Radio 12,In");
        // The inventory reply is kept as the script name and reply joined by ';'.
        assertEquals("GetInventory;Radio 12,In", GTConstants.phpMessageString);
        // The reply 'fail' leaves the earlier message in place.
        Utility.phpLoadData(app, "GetInventory", "fail");
        assertEquals("GetInventory;Radio 12,In", GTConstants.phpMessageString);
    }
}
