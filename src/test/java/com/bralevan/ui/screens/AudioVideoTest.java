/*
 * Checks that recordings from the Mic button reach the send folder. For audio, the test plays the
 * recorder: it puts a file into the media store and returns its URI; the app must then move that
 * file into GT/s, copy it into GT/r and add a Voice line to the DAR. For video, the test writes
 * into the output URI the app put on the capture intent; the result must likewise land in both
 * folders with a Video line. Each test starts from a freshly registered device on shift.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.util.GTConstants;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J17: Mic -> Audio: the recorder's file moves to GT/s (and a copy to GT/r) with a Voice line in the DAR; Mic -> Video: the camera writes into GT/s, with a Video line. */
@RunWith(RobolectricTestRunner.class)
public class AudioVideoTest {

    @Test
    public void recordingMovesToTheSendFolderWithADarLine() throws Exception {
        HomeScreen home = launchOnShift();

        home.findViewById(R.id.btn_mic).performClick();
        Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE); // Audio
        // The button must have started an activity for result with the sound-recording action.
        Intent record = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, record.getAction());
        // the recorder's answer: a recording entered in the media store
        ContentValues media = new ContentValues();
        media.put(MediaStore.Audio.Media.DISPLAY_NAME, "note1.3ga");
        media.put(MediaStore.Audio.Media.MIME_TYPE, "audio/3gpp");
        Uri uri = home.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, media);
        try (OutputStream out = home.getContentResolver().openOutputStream(uri)) {
            out.write(new byte[] {1, 2, 3});
        }
        Cursor stored = home.getContentResolver().query(uri, null, null, null, null);
        stored.moveToFirst();
        // The DATA column gives the file's path on disk, kept so the test can check later that the
        // file has been moved.
        File recording = new File(stored.getString(stored.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
        stored.close();
        // The recorder's result carries only the media URI, from which the app finds the file.
        shadowOf(home).receiveResult(record, Activity.RESULT_OK, new Intent().setData(uri));

        // The original file is gone, which shows it was moved rather than copied.
        assertFalse(recording.exists());
        String[] sent = new File(GTConstants.sendfileFolder).list();
        assertEquals(1, sent.length);
        // The sent name has the "123456789_" prefix and keeps the ".3ga" extension of the display
        // name.
        assertTrue(sent[0], sent[0].startsWith("123456789_") && sent[0].endsWith(".3ga"));
        // A copy of the same name is kept in the receive folder.
        assertTrue(new File(GTConstants.receivefileFolder, sent[0]).exists());
        String dar = new String(Files.readAllBytes(new File(GTConstants.dardestinationFolder, GTConstants.darfileName).toPath()),
                StandardCharsets.UTF_8);
        // The DAR line starts after a CRLF with "Voice;", the sent file name and a semicolon.
        assertTrue(dar, dar.contains("\r\nVoice;" + sent[0] + ";"));
    }

    @Test
    public void videoIsWrittenToTheSendFolderWithADarLine() throws Exception {
        HomeScreen home = launchOnShift();

        home.findViewById(R.id.btn_mic).performClick();
        Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL); // Video
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // the camera app writes the video where the app asked
        try (OutputStream out = home.getContentResolver().openOutputStream(
                (Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(new byte[] {1, 2, 3});
        }
        // No result data is returned, since the app already knows where it asked the video to be
        // written.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);

        String[] sent = new File(GTConstants.sendfileFolder).list();
        assertEquals(1, sent.length);
        // The video carries the same prefix, with an ".mpeg" extension.
        assertTrue(sent[0], sent[0].startsWith("123456789_") && sent[0].endsWith(".mpeg"));
        assertTrue(new File(GTConstants.receivefileFolder, sent[0]).exists());
        String dar = new String(Files.readAllBytes(new File(GTConstants.dardestinationFolder, GTConstants.darfileName).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(dar, dar.contains("\r\nVideo;" + sent[0] + ";"));
    }

    /** The device as registered, with the GT folders and an officer a sync leaves; the shift started by Send. */
    private HomeScreen launchOnShift() {
        GTConstants.service_intent = null;   // a fresh process
        return Host.launchOnShiftAsCarter(Host.registeredByApp());
    }
}
