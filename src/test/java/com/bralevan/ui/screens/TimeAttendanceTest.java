/*
 * Runs one offline shift with the taaModule parameter on. The Time-Attendance prompt is declined
 * at the start and accepted at the end, which leads through the barcode scan screen and then the
 * signature screen before the shift closes. Both screens are built from the intents HomeScreen
 * started, while HomeScreen's controller is paused and resumed around them. The result is checked
 * in GT/s: the signature PNG and a single _tar.tar file naming the officer, covering start and end
 * of shift, and referencing that PNG.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.servers.StubServers;

/** J19: offline time and attendance: the shift's tar file, signed at its end, goes to GT/s. */
@RunWith(RobolectricTestRunner.class)
public class TimeAttendanceTest {

    private ActivityController<HomeScreen> controller;
    private HomeScreen home;

    @Before
    public void servers() throws Exception {
        StubServers.start();
        StubServers.holdUploads = true;   // the files sent stay in GT/s for the test to read
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StubServers.stop();
    }

    @Test
    public void offlineShiftEndsWithSignedTarFile() throws Exception {
        controller = Host.launchSynced("taaModule,true;");
        home = controller.get();
        ((Button) home.findViewById(R.id.btn_Send)).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Declines the prompt at shift start; the test follows only the end-of-shift path.
        Host.press(dialog("Time-Attendance"), AlertDialog.BUTTON_NEGATIVE);
        idle(6);

        Host.endShift(home);
        Host.press(dialog("Time-Attendance"), AlertDialog.BUTTON_POSITIVE);
        Intent scanIntent = shadowOf(home).getNextStartedActivity();
        assertEquals("yes", scanIntent.getStringExtra("taaScan"));
        // Pausing HomeScreen before the scanner starts and resuming it after the scanner finishes
        // mirrors the lifecycle when one activity covers another.
        controller.pause();
        ScanBarCodeScreen scanner = Robolectric.buildActivity(ScanBarCodeScreen.class, scanIntent).setup().get();
        // A QR result is fed straight to handleResult without the camera. Its text is the tag that
        // later shows in the dar log.
        scanner.handleResult(new Result("04A1B2C3D4E5F901", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        controller.resume();

        Host.press(dialog("Time-Attendance - Signature?"), AlertDialog.BUTTON_POSITIVE);
        Intent signIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(SignatureScreen.class.getName(), signIntent.getComponent().getClassName());
        controller.pause();
        SignatureScreen signature = Robolectric.buildActivity(SignatureScreen.class, signIntent).setup().get();
        // The pad is the first child of the signature frame, and the stroke gives it something to
        // save.
        sign(((FrameLayout) signature.findViewById(R.id.signature_frame)).getChildAt(0));
        signature.findViewById(R.id.btn_save).performClick();
        assertTrue(signature.isFinishing());
        controller.resume();

        // The PNG name travels to SignatureScreen in the intent, so it is read back from there to
        // find the file.
        String png = signIntent.getStringExtra("file_name");
        assertTrue(new File(GTConstants.sendfileFolder, png).isFile());
        File[] tars = new File(GTConstants.sendfileFolder).listFiles((dir, name) -> name.endsWith("_tar.tar"));
        assertEquals(1, tars.length);
        String tar = read(tars[0]);
        assertTrue(tar.startsWith("Name;Sam NA Carter\r\nStart shift;"));
        // The tar file is expected to hold "No Location Scan" just before End shift, while the
        // scanned tag is checked in the dar log.
        assertTrue(tar.contains("Tag Scan;No Location Scan\r\nEnd shift;"));
        assertTrue(tar.contains("***SIGNATURE***\r\n" + png));
        assertTrue(read(new File(GTConstants.dardestinationFolder, GTConstants.darfileName)).contains("Tag Scan;04A1B2C3D4E5F901;"));
        assertEquals(GTConstants.offShift, Utility.getcurrentState());
    }

    // A stroke across the signature pad.
    private static void sign(View pad) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. The three
        // events share down time t and run over 100 ms from (20,40) through (80,60) to (140,30).
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 140, 30, 0));
    }

    /**
     * The title is checked before returning, so a wrong dialog fails here rather than at a later
     * button press.
     */
    private static AlertDialog dialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
