/*
 * Shows a custom toast built from the toast_layout resource. One method puts the toast_message
 * drawable in its image and the other the not_sent drawable; both inflate the layout, set the
 * image, then show it with the caller's duration.
 */
package com.bralevan.ui.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bralevan.R;

public class ToastMessage {
	
	public static void displayToastFromResource(Context activity, int duration, int gravity, ViewGroup root) {
		LayoutInflater inflater = LayoutInflater.from(activity);

		
		// With a non-null root, inflate attaches the layout to root and returns root itself, so
		// the image lookup below searches root; with null it returns the newly inflated layout.
		View layout = inflater.inflate(R.layout.toast_layout,
				root);
		
		ImageView image = (ImageView) layout.findViewById(R.id.toast_image);
		image.setImageResource(R.drawable.toast_message);


		Toast toast = new Toast(activity);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	public static void displayNegativeToastFromResource(Context activity, int duration, int gravity, ViewGroup root) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		
		View layout = inflater.inflate(R.layout.toast_layout,
				root);
		
		ImageView image = (ImageView) layout.findViewById(R.id.toast_image);
		image.setImageResource(R.drawable.not_sent);


		Toast toast = new Toast(activity);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}
}
