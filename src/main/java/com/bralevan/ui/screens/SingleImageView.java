package com.bralevan.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.bralevan.R;

import java.io.File;
import java.io.InputStream;

/**
 * Shows one image: the file picked in the ImageViewer grid (ImageViewer.file_name), or else the
 * picture handed back to HomeScreen (HomeScreen.Uri_image). Both are cleared once read, so a
 * start with neither set, as from the camera dialog's View, opens the grid of GT/r instead,
 * and picking there starts this screen again with that file.
 */
public class SingleImageView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri imageUri = null;
		if (ImageViewer.file_name.length() > 0) {
			imageUri = Uri.fromFile(new File(ImageViewer.file_name));
		} else if (HomeScreen.Uri_image != null) {
			imageUri = HomeScreen.Uri_image;
		}
		ImageViewer.file_name = "";
		HomeScreen.Uri_image = null;

		if (imageUri == null) {
			startActivity(new Intent(this, ImageViewer.class));
			finish();
			return;
		}

		setContentView(R.layout.singleimageview);
		ImageView imageView = (ImageView) findViewById(R.id.singleImage);
		try {
			InputStream in = getContentResolver().openInputStream(imageUri);
			imageView.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (Exception e) {
			Toast.makeText(this, "Error opening image " + e, Toast.LENGTH_LONG).show();
		}
	}
}
