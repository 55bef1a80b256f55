/*
 * Shows every file in GT/r under external storage as a grid of 220-pixel thumbnails and opens a
 * tapped one in SingleImageView. onCreate fills ImageAdapter with absolute paths. getView decodes
 * each file down-sampled through decodeSampledBitmapFromUri and calculateInSampleSize. The tapped
 * path is stored in the static file_name before SingleImageView starts, and this screen then
 * finishes.
 */
package com.bralevan.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bralevan.R;

import java.io.File;
import java.util.ArrayList;

public class ImageViewer extends Activity {

	ImageAdapter myImageAdapter;
	/**
	 * Path of the last tapped image; static, so it is reachable without a reference to this
	 * activity.
	 */
	static String file_name = "";

	@Override
	  public void onCreate(Bundle savedInstanceState) {
	  	super.onCreate(savedInstanceState);
	  	setContentView(R.layout.jpg_dialog);

		GridView gridview = (GridView) findViewById(R.id.gridview);
		myImageAdapter = new ImageAdapter(this);
		gridview.setAdapter(myImageAdapter);
        String ExternalStorageDirectoryPath = Environment
            .getExternalStorageDirectory()
            .getAbsolutePath();

        String targetPath = ExternalStorageDirectoryPath + "/GT/r";
        File targetDirector = new File(targetPath);

        File[] files = targetDirector.listFiles();
        // listFiles() returns null when the directory does not exist
        if (files != null) {
            for (File file : files){

                // Paths are added in listFiles order, which File does not guarantee, and every
                // file is included whatever its type.
                myImageAdapter.add(file.getAbsolutePath());
            }
        }

        gridview.setOnItemClickListener(myOnItemClickListener);
	}


	AdapterView.OnItemClickListener myOnItemClickListener
	 = new AdapterView.OnItemClickListener(){

		  @Override
		  public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			try{
				file_name = (String) parent.getItemAtPosition(position);
				Intent mIntent = new Intent(ImageViewer.this, SingleImageView.class);
				startActivity(mIntent);
				// This screen finishes once the single-image screen has been started.
				closescreen();
			}catch(Exception e){
				Toast.makeText(getApplicationContext(), ("Error opening image [1]"), Toast.LENGTH_LONG).show();
			}
		  }};

	@Override
	public void onBackPressed() {
		closescreen();
	}

	private void closescreen(){
		finish();
	}

	public class ImageAdapter extends BaseAdapter {

		private Context mContext;
		ArrayList<String> itemList = new ArrayList<String>();

        public ImageAdapter(Context c)
		{
			mContext = c;
		}

		void add(String path){
			itemList.add(path);
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item has id 0, so items are told apart by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Only a new ImageView gets the size, crop, 90-degree rotation and padding; a recycled
			// one already has them.
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new AbsListView.LayoutParams(220, 220));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setRotation(90);
				imageView.setPadding(8, 8, 8, 8);
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageBitmap(
					decodeSampledBitmapFromUri
	    			(
	    			itemList.get(position),
	    			220,
	    			220));

			return imageView;
		}

		public Bitmap decodeSampledBitmapFromUri(String fileName, int reqWidth, int reqHeight) {

		    // First decode with inJustDecodeBounds=true to check dimensions
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;

		    // With inJustDecodeBounds set, this returns no bitmap and only fills outWidth and
		    // outHeight.
		    BitmapFactory.decodeFile(fileName, options);
		    // Calculate inSampleSize
		    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(fileName, options);

	    }

		public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // The ratio of the shorter side to the target is used, so that side ends up near 220; e.g.
	    // a 3000x2000 image gives round(2000/220) = 9. Images within 220 on both sides keep a
	    // sample size of 1.
	    if (height > reqHeight || width > reqWidth) {
	        if (width > height) {
	            inSampleSize = Math.round((float)height / (float)reqHeight);
	        } else {
	            inSampleSize = Math.round((float)width / (float)reqWidth);
	        }
	    }
	    return inSampleSize;
	}
}
}
