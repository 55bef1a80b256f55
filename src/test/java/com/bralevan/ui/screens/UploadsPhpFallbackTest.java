/*
 * Launches a registered device with FTP out of reach and checks that a queued dar file, the syncAt
 * file and the PostOrders document go through the PHP endpoints instead. UploadsTest's clean and
 * registeredDevice give it the same starting state as that test.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bralevan.Host;
import com.bralevan.util.GTConstants;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.servers.StubServers;

/** J22 without FTP: the start-up upload goes through php_file_upload and the documents come from php_file_download. */
@RunWith(RobolectricTestRunner.class)
public class UploadsPhpFallbackTest {

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void withoutFtpFilesGoByPhp() throws Exception {
        // This class has no @Before, so files left by earlier runs are removed before the servers
        // start.
        UploadsTest.clean();
        // Set before start() so that the servers come up with this port.
        StubServers.ftpPort = 2121;
        StubServers.start();
        UploadsTest.registeredDevice();
        File dar = new File(GTConstants.sendfileFolder, UploadsTest.LIC9 + "_010125_101500.dar");
        Files.write(dar.toPath(), "Event;Start shift\r\n".getBytes());
        File postOrders = new File(Environment.getExternalStorageDirectory(), "GT/docs/PostOrders.txt");

        Host.launch();
        // Polls until the document arrives, with 30 as the limit, before checking the uploads.
        Host.until(30, () -> postOrders.isFile());

        assertTrue(new File(StubServers.uploadsDir(), dar.getName()).isFile());
        assertTrue(new File(StubServers.uploadsDir(), UploadsTest.LIC9 + "_syncAt.txt").isFile());
        assertEquals(Files.readAllLines(new File(StubServers.dataDir, "documents/PostOrders.txt").toPath()),
                Files.readAllLines(postOrders.toPath()));
    }
}
