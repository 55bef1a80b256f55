package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.bralevan.Host;
import com.bralevan.db.GuardTraxDB;
import com.bralevan.db.PreferenceDB;
import com.bralevan.db.accountsDB;
import com.bralevan.db.contactsDataBase;
import com.bralevan.db.officerDataBase;
import com.bralevan.db.tourDataBase;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.servers.StubServers;

/**
 * J22: started as the launcher starts it, Upload_FTP sends the requests queued at the last end of
 * shift and loads the replies, resends a message that failed and syncs by FTP; once a shift has
 * started (an officer from the loaded list), a file put in GT/s goes to the FTP server with its $GM.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadsTest {

    static final String LICENSE = "AD00000123456789", LIC9 = "123456789";

    @Before
    public void startServers() throws Exception {
        clean();
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void uploadLoadsRepliesResendsAndStoresFiles() throws Exception {
        Application app = registeredDevice();
        Utility.phpAddToUpdates(app);
        String failed = "$GM,123456789,101500,V,0000.0000,N,00000.0000,E,0.0,0.000,010125,4.2,23,0,*00^";
        GuardTraxDB log = new GuardTraxDB(app);
        log.open();
        log.insertRecord(failed, "0", "2025-01-01 10:15:00.000+0000");
        log.close();
        File documents = new File(StubServers.ftpHome(), "Android/receive/" + LIC9 + "/documents");
        documents.mkdirs();
        Files.write(new File(documents, "Gate.txt").toPath(), "Lock the gate".getBytes());
        new File(documents, "Archive").mkdirs();   // listed, but its download fails

        HomeScreen home = Host.launch().get();
        Host.until(30, () -> !Utility.getPhpUpdateAvailable());

        assertTrue(StubServers.trackingMessages.contains(failed));
        assertEquals(2, new officerDataBase(app).open().getNumRecords());
        assertEquals(3, new tourDataBase(app).open().getNumRecords());
        assertEquals(2, new accountsDB(app).open().getNumRecords());
        assertEquals(2, new contactsDataBase(app).open().getNumRecords());
        assertTrue(GTConstants.isMapit);
        assertTrue(new File(documents.getParentFile(), "sync/syncAt.txt").isFile());
        assertEquals("Lock the gate", new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "GT/docs/Gate.txt").toPath())));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "GT/docs/Archive").exists());

        Host.startShift(home);
        File dar = new File(GTConstants.sendfileFolder, LIC9 + "_010125_101500.dar");
        Files.write(dar.toPath(), "Event;Start shift\r\n".getBytes());
        File stored = new File(StubServers.ftpHome(), "Android/send/" + LIC9 + "/" + dar.getName());
        Host.until(30, () -> stored.isFile() && StubServers.trackingMessages.stream()
                .anyMatch(m -> m.startsWith("$GM,") && m.split(",")[12].equals("20")));
        assertFalse(dar.exists());
    }

    // the state a registration leaves (the licence, "true" in the preference database) and the
    // GT folders, as a test writes into them before the launch; the device is on a wifi network
    static Application registeredDevice() throws Exception {
        Application app = Host.device();
        for (String folder : new String[] {"s", "temp", "sync", "docs"}) {
            new File(Environment.getExternalStorageDirectory(), "GT/" + folder).mkdirs();
        }
        PreferenceDB prefs = new PreferenceDB(app);
        prefs.open();
        prefs.insertRecord("120000", "600000", GTConstants.SERVERIP, "5000", GTConstants.PANIC_NUMBER, LIC9, "75",
                LICENSE, "NONE", "true");
        prefs.close();
        GTConstants.LICENSE_ID = LICENSE;
        return app;
    }

    // what earlier runs left on the stand-ins' side
    static void clean() throws Exception {
        for (File dir : new File[] {StubServers.ftpHome(), StubServers.uploadsDir()}) {
            if (dir.exists()) {
                try (Stream<Path> files = Files.walk(dir.toPath())) {
                    files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                }
            }
        }
    }
}
