/*
 * Checks the document list screen. setUp creates a device and its documents folder, each test
 * writes files there, and open() builds PostOrderScreen from an explicit intent. Picking a PDF
 * gives a chooser that wraps a VIEW intent carrying the mapped MIME type and a content URI.
 * Picking an .ird file instead starts ReportScreen with the saved file's absolute path and
 * fromFile set to "yes".
 */
package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.util.GTConstants;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J24: Reports -> Open lists the documents in GT/docs and opens the one picked. */
@RunWith(RobolectricTestRunner.class)
public class PostOrderScreenTest {

    // GT/docs is the device's folder that uploads fill (the app creates none); each test's device has its own.
    @Before
    public void setUp() {
        Host.device();
        new File(GTConstants.documentfileFolder).mkdirs();
    }

    @Test
    public void listsDocumentsAndOpensOneInViewer() throws Exception {
        Application app = Host.device();
        // The device knows PDF files.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        document("Site rules.txt");
        document("Gate 3 post orders.pdf");

        PostOrderScreen screen = open(app);
        ListView list = screen.findViewById(R.id.postorder_list);
        // The files are written rules-first, but the list shows them alphabetically, so the
        // adapter order is not the order of creation.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Gate 3 post orders.pdf", list.getAdapter().getItem(0));
        assertEquals("Site rules.txt", list.getAdapter().getItem(1));

        // Position 0 is the PDF, following the alphabetical order asserted above.
        list.performItemClick(null, 0, 0);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The spaces in the file name appear percent-encoded as %20 in the content URI's path
        // under the docs segment.
        assertEquals(Uri.parse("content://com.bralevan.provider/docs/Gate%203%20post%20orders.pdf"), view.getData());
    }

    @Test
    public void savedIncidentReportReopensInReportScreen() throws Exception {
        Application app = Host.device();
        // A single file makes position 0 unambiguous; its returned File supplies the absolute path
        // expected in the intent.
        File saved = document("Fence cut Nov 05 10:15 2025.ird");

        PostOrderScreen screen = open(app);
        ListView list = screen.findViewById(R.id.postorder_list);
        list.performItemClick(null, 0, 0);

        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReportScreen.class.getName(), report.getComponent().getClassName());
        // The extras are compared as strings: "yes" rather than a boolean, and the full path
        // rather than just the name.
        assertEquals("yes", report.getStringExtra("fromFile"));
        assertEquals(saved.getAbsolutePath(), report.getStringExtra("fileName"));
    }

    // Started as HomeScreen's Reports -> Open starts it when no new document is flagged.
    private static PostOrderScreen open(Application app) {
        Intent intent = new Intent();
        intent.setClass(app, PostOrderScreen.class);
        return Robolectric.buildActivity(PostOrderScreen.class, intent).setup().get();
    }

    private static File document(String name) throws Exception {
        File file = new File(GTConstants.documentfileFolder, name);
        // The content only makes the file exist; the name and extension decide how the screen
        // treats it.
        Files.write(file.toPath(), ("contents of " + name).getBytes());
        return file;
    }
}
