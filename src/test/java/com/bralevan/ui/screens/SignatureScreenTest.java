/*
 * Drives SignatureScreen as its starter does, by passing a fresh file name in the "file_name"
 * extra. A touch stroke is dispatched to the pad view inside the signature frame before Save is
 * pressed. The file saved in the send folder, the static GTConstants.isSignature flag and whether
 * the screen finishes show whether a signature was kept. Saving with nothing drawn, or after
 * Clear, must leave no file and show a toast instead.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J19/J25: the officer signs on SignatureScreen, which saves the signature under the name its starter gave. */
@RunWith(RobolectricTestRunner.class)
public class SignatureScreenTest {

    /**
     * The name the screen is told to save under; each test checks for it in
     * GTConstants.sendfileFolder.
     */
    private String fileName;
    private SignatureScreen screen;

    // Started as ReportScreen's signature prompt starts it: a new file name in "file_name".
    @Before
    public void setUp() {
        Application app = Host.device();
        // GT/s is the device's folder: the app creates none.
        new File(GTConstants.sendfileFolder).mkdirs();
        // A new name per test, so a file left by an earlier run is not mistaken for this one's.
        fileName = Utility.createSignatureFileName();
        Intent intent = new Intent().setClass(app, SignatureScreen.class).putExtra("file_name", fileName);
        screen = Robolectric.buildActivity(SignatureScreen.class, intent).setup().get();
        // Runs posted main-looper work so the screen is laid out and the pad can take touches.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawnSignatureIsSavedUnderGivenName() {
        sign();
        screen.findViewById(R.id.btn_save).performClick();

        File saved = new File(GTConstants.sendfileFolder, fileName);
        assertTrue(saved.isFile());
        assertTrue(saved.length() > 0);
        // The static flag is set only by a successful save, so it shows the signature was kept.
        assertTrue(GTConstants.isSignature);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nothingDrawnIsNotSaved() {
        // Save is pressed first with an empty pad, then again after drawing and clearing; both
        // must be refused.
        screen.findViewById(R.id.btn_save).performClick();
        sign();
        screen.findViewById(R.id.btn_clear).performClick();
        screen.findViewById(R.id.btn_save).performClick();

        assertFalse(new File(GTConstants.sendfileFolder, fileName).exists());
        assertFalse(GTConstants.isSignature);
        assertFalse(screen.isFinishing());
        // The refusal is reported only by this toast; the screen stays open for a signature.
        assertEquals("Please sign first", ShadowToast.getTextOfLatestToast());
    }

    // A stroke across the signature area, as a finger draws it.
    private void sign() {
        // The pad is taken as the frame's first child, so it must stay at index 0 of
        // signature_frame.
        View pad = ((FrameLayout) screen.findViewById(R.id.signature_frame)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // All three events share downTime t, and the later event times (t+50, t+100) make a stroke
        // from (20,40) through (80,60) to (140,50).
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 140, 50, 0));
    }
}
