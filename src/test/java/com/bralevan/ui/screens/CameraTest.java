/*
 * Drives the camera button end to end. Snap fires an image-capture intent whose EXTRA_OUTPUT URI
 * names the photo, the test writes a small JPEG under that name as the camera app would, then
 * returns RESULT_OK. It then checks that the photo appears in the receive folder and is announced
 * to the media scanner, fills in the description dialog, and reads the DAR file and the single
 * .txt report in the send folder. Last, View is followed through SingleImageView, the ImageViewer
 * grid and a second SingleImageView that draws the picked photo. The steps must keep this order,
 * because each dialog or activity is taken from the latest one Robolectric recorded.
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.util.GTConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J16: Snap takes a photo into GT/r with a DAR line and a description; View shows the photos of GT/r. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Test
    public void snappedPhotoIsLoggedAndShownByView() throws Exception {
        HomeScreen home = Host.launchOnShiftAsCarter(Host.registeredByApp());

        home.findViewById(R.id.btn_camera).performClick();
        Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE); // Snap
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The file name is the last path segment of the URI the app chose, so the same name can be
        // looked up later in both the send and the receive folders.
        String photo = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        // The file must exist before receiveResult below, because the app handles the result as
        // soon as it is delivered.
        try (FileOutputStream out = new FileOutputStream(new File(GTConstants.sendfileFolder, photo))) { // the camera app
            // An 8x8 bitmap saved as JPEG at quality 90 is a real image, so the final ImageView
            // can decode it into a drawable.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent());

        assertTrue(new File(GTConstants.receivefileFolder, photo).exists());
        // Any one of the recorded broadcasts may match: it must be a scan-file intent whose path
        // ends in /GT/r/ followed by the photo name.
        assertTrue(shadowOf(home.getApplication()).getBroadcastIntents().stream().anyMatch(b -> // the gallery
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction()) && b.getData().getPath().endsWith("/GT/r/" + photo)));
        // After the result is handled, the latest dialog is the description prompt.
        AlertDialog describe = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add Description", shadowOf(describe).getMessage().toString());
        ((EditText) shadowOf(describe).getView()).setText("Broken window");
        Host.press(describe, DialogInterface.BUTTON_POSITIVE);
        // Because the match starts with CRLF, the Photo entry must begin its own line in the DAR.
        assertTrue(read(new File(GTConstants.dardestinationFolder, GTConstants.darfileName)).contains("\r\nPhoto;123456789_"));
        // Only .txt files are listed, and exactly one is expected, so this snap wrote a single
        // report.
        File[] reports = new File(GTConstants.sendfileFolder).listFiles((dir, name) -> name.endsWith(".txt"));
        assertEquals(1, reports.length);
        assertTrue(read(reports[0]).contains("Description: Broken window"));

        home.findViewById(R.id.btn_camera).performClick();
        Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL); // View
        // View first starts SingleImageView, and that activity in turn starts the ImageViewer grid
        // built on the next line.
        Activity single = Robolectric.buildActivity(SingleImageView.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Activity grid = Robolectric.buildActivity(ImageViewer.class, shadowOf(single).getNextStartedActivity()).setup().get();
        GridView photos = grid.findViewById(R.id.gridview);
        // One item means the grid shows only the photo snapped above.
        assertEquals(1, photos.getCount());
        shadowOf(photos).performItemClick(0);
        Activity shown = Robolectric.buildActivity(SingleImageView.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        assertNotNull(((ImageView) shown.findViewById(R.id.singleImage)).getDrawable());
    }

    /**
     * Reads the whole file as UTF-8 text, so contains() checks can run on the DAR and the report.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
