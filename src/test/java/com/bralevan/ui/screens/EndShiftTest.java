/*
 * Ends a shift with Send and follows its DAR file to the FTP server. An officer is put on shift,
 * two incident reports are written into the DAR folder, and sendEvent(home, 1) is sent. The banner
 * must then read Off Shift, the DAR must be gone from its folder, and a new .dar file must appear
 * in the licence's upload folder under StubServers.ftpHome(). Its second-to-last line must start
 * with "End shift;", and field 12 of its last line must be "19". The waits combine real time with
 * idling the main looper, because the work needs both.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.servers.StubServers;

/** J5: Send with End Shift chosen ends the shift. */
@RunWith(RobolectricTestRunner.class)
public class EndShiftTest {

    @Before
    public void servers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void sendEndShiftEndsShift() throws Exception {
        HomeScreen home = Host.launchWithOfficer();
        Host.startShift(home);
        // The DAR name is read while the shift is running, so that file can be checked for absence
        // once the shift has ended.
        String darName = GTConstants.darfileName;
        File uploads = new File(StubServers.ftpHome(), "Android/send/A00001234");
        // The names present before the shift ends are recorded, so only a new .dar file counts as
        // the upload.
        List<String> before = names(uploads);
        // two incident reports in GT/temp: closing them keeps the shift's files busy past three seconds
        Utility.write_to_file(GTConstants.dardestinationFolder + "Alarm Response.txt", "Alarm\r\n", false);
        Utility.write_to_file(GTConstants.dardestinationFolder + "Fire.txt", "Fire\r\n", false);
        Host.sendEvent(home, 1);
        // The shift end also queues a php_get_codes request for the licence.
        assertTrue(Host.queued("php_get_codes.php/?LicenseNumber=A00001234"));
        // the shift shows ended only once its DAR has left GT/temp
        TextView banner = home.findViewById(R.id.textUsername);
        Host.until(30, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return banner.getText().toString().endsWith("Off Shift");
        });
        assertFalse(new File(GTConstants.dardestinationFolder, darName).exists());

        // the DAR leaves GT/temp for GT/s, and the uploader takes it to the FTP server
        File dar = null;
        // Each round sleeps 200 ms and idles the looper 200 ms. The loop stops at the first new
        // .dar or after 30 s, and a null dar then fails the next assert.
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30); dar == null && System.nanoTime() < end; ) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (String name : names(uploads)) {
                if (name.endsWith(".dar") && !before.contains(name)) {
                    dar = new File(uploads, name);
                }
            }
        }
        assertNotNull(dar);
        assertFalse(new File(GTConstants.dardestinationFolder, darName).exists());
        // The DAR is split on CRLF, so the last two elements are its final two lines.
        String[] lines = new String(Files.readAllBytes(dar.toPath()), StandardCharsets.UTF_8).split("\r\n");
        assertTrue(lines[lines.length - 2].startsWith("End shift;"));
        // Index 12 is the thirteenth comma-separated field of the last line.
        assertEquals("19", lines[lines.length - 1].split(",")[12]);
        assertEquals("Officer - Off Shift", ((TextView) home.findViewById(R.id.textUsername)).getText().toString());
        Host.event("93");
    }

    /**
     * list() returns null for a folder that does not exist yet, which gives an empty list here
     * instead of a failure.
     */
    private static List<String> names(File folder) {
        String[] names = folder.list();
        return names == null ? new ArrayList<>() : new ArrayList<>(List.of(names));
    }

}
