package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.bralevan.Host;
import com.bralevan.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J16: the camera dialog's View shows the photos: the grid of GT/r, then the picked one. */
@RunWith(RobolectricTestRunner.class)
public class SingleImageViewTest {

    @Test
    public void viewOpensGridAndShowsPickedImage() throws Exception {
        Application app = Host.device();
        photo("a_photo.png", 30, 20);
        File second = photo("b_photo.png", 40, 10);

        // Started as the camera dialog's View starts it: no image named, so the grid opens instead.
        SingleImageView empty = Robolectric.buildActivity(SingleImageView.class, new Intent(app, SingleImageView.class)).setup().get();
        assertTrue(empty.isFinishing());
        Intent gridIntent = shadowOf(empty).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), gridIntent.getComponent().getClassName());

        ImageViewer grid = Robolectric.buildActivity(ImageViewer.class, gridIntent).setup().get();
        GridView photos = grid.findViewById(R.id.gridview);
        assertEquals(2, photos.getAdapter().getCount());
        int picked = second.getAbsolutePath().equals(photos.getAdapter().getItem(0)) ? 0 : 1;
        photos.performItemClick(null, picked, 0);

        SingleImageView shown = Robolectric.buildActivity(SingleImageView.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        assertShows(shown, 40, 10);
    }

    @Test
    public void pickedGalleryImageShowsAtOnce() throws Exception {
        Application app = Host.device();
        // HomeScreen keeps the gallery's answer (request 120) in Uri_image before it starts this screen.
        HomeScreen.Uri_image = Uri.fromFile(photo("c_photo.png", 25, 15));
        SingleImageView shown = Robolectric.buildActivity(SingleImageView.class, new Intent(app, SingleImageView.class)).setup().get();
        assertShows(shown, 25, 15);
        assertEquals(null, HomeScreen.Uri_image);
    }

    // A photo in GT/r, the device's received-files folder (the app creates none), named as ImageViewer names it.
    private static File photo(String name, int width, int height) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "GT/r");
        folder.mkdirs();
        File file = new File(folder, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static void assertShows(SingleImageView screen, int width, int height) {
        ImageView image = screen.findViewById(R.id.singleImage);
        BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
        assertEquals(width, drawable.getBitmap().getWidth());
        assertEquals(height, drawable.getBitmap().getHeight());
    }
}
