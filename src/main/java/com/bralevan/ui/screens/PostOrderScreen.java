package com.bralevan.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bralevan.R;
import com.bralevan.util.GTConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the files in GT/docs: the post orders the uploads mirror from the server and the
 * incident reports saved there (.ird). Picking one opens it. A saved report reopens in
 * ReportScreen; any other file goes to an app chosen for its MIME type. A "new_document" extra
 * naming a listed file opens that file at once.
 */
public class PostOrderScreen extends Activity {

	ArrayList<String> documentList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postorderscreen);

		File[] files = new File(GTConstants.documentfileFolder).listFiles();
		// listFiles() returns null when the directory does not exist
		if (files != null) {
			for (File file : files) {
				if (file.isFile())
					documentList.add(file.getName());
			}
		}
		Collections.sort(documentList);

		ListView listView = (ListView) findViewById(R.id.postorder_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, documentList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openDocument(documentList.get(position));
			}
		});

		if (documentList.isEmpty())
			Toast.makeText(this, "No documents", Toast.LENGTH_LONG).show();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String new_document = extras.getString("new_document", "");
			if (documentList.contains(new_document))
				openDocument(new_document);
		}
	}

	private void openDocument(String name) {
		File file = new File(GTConstants.documentfileFolder + name);
		try {
			if (name.endsWith(".ird")) {
				// The report's own fields, replies, photos and signature come from the file.
				Intent intent = new Intent();
				intent.setClass(PostOrderScreen.this, ReportScreen.class);
				intent.putExtra("type", "Incident Report");
				intent.putExtra("incident", "");
				intent.putExtra("fromFile", "yes");
				intent.putExtra("fileName", file.getAbsolutePath());
				intent.putExtra("traffic", "no");
				intent.putExtra("itemNum", -1);
				startActivity(intent);
				return;
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(PostOrderScreen.this, getApplicationContext().getPackageName() + ".provider", file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				uri = Uri.fromFile(file);
			}
			String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase();
			String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			if (extension.equals("") || mimetype == null) {
				intent.setDataAndType(uri, "text/*");
			} else {
				intent.setDataAndType(uri, mimetype);
			}
			startActivity(Intent.createChooser(intent, "Choose an Application:"));
		} catch (Exception e) {
			Toast.makeText(this, "Error " + e, Toast.LENGTH_LONG).show();
		}
	}
}
