/*
 * AsyncTask whose background step ignores its arguments and returns an empty string.
 */
package com.bralevan.util;

import android.os.AsyncTask;

public class PhpDataTransfer extends AsyncTask<String, Object, String> {


	@Override
	protected String doInBackground(String... value) {

		return "";
	}
}
