package com.bralevan.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bralevan.R;
import com.bralevan.util.GTConstants;

import java.io.FileOutputStream;

/**
 * The officer signs on the screen. Save writes the signature as a PNG into the send folder
 * (GT/s) under the name given in the "file_name" extra, so it is uploaded with the report or
 * time record that names it, sets GTConstants.isSignature and closes. Clear starts again; back
 * closes without a signature.
 */
public class SignatureScreen extends Activity {

	SignatureView signatureView;
	String file_name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signaturescreen);

		// Each start carries a new file name, so a signature saved before does not count for it.
		GTConstants.isSignature = false;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			file_name = extras.getString("file_name");
		}

		signatureView = new SignatureView(this);
		FrameLayout signatureFrame = (FrameLayout) findViewById(R.id.signature_frame);
		signatureFrame.addView(signatureView);

		Button btn_clear = (Button) findViewById(R.id.btn_clear);
		Button btn_save = (Button) findViewById(R.id.btn_save);

		btn_clear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				signatureView.clear();
			}
		});

		btn_save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				saveSignature();
			}
		});
	}

	private void saveSignature() {
		if (signatureView.isEmpty()) {
			Toast.makeText(this, "Please sign first", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// The view draws its white background and the strokes into the bitmap.
			Bitmap bitmap = Bitmap.createBitmap(signatureView.getWidth(), signatureView.getHeight(), Bitmap.Config.ARGB_8888);
			signatureView.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(GTConstants.sendfileFolder + file_name);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			GTConstants.isSignature = true;
			finish();
		} catch (Exception e) {
			Toast.makeText(this, "Signature Error " + e, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Draws the finger's track: each touch starts a new stroke of the one path.
	 */
	static class SignatureView extends View {

		Path path = new Path();
		Paint paint = new Paint();

		public SignatureView(Context context) {
			super(context);
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(6f);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.WHITE);
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				path.lineTo(event.getX(), event.getY());
				break;
			default:
				return false;
			}
			invalidate();
			return true;
		}

		void clear() {
			path.reset();
			invalidate();
		}

		boolean isEmpty() {
			return path.isEmpty();
		}
	}
}
