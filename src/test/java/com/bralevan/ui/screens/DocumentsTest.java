package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.util.GTConstants;
import com.bralevan.util.Utility;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J24: Reports -> Open lists the documents of GT/docs and opens the one picked in a viewer. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    @Test
    public void pickedDocumentOpensInAViewer() {
        Host.device();
        // The folder is created first so the two write_to_file calls have somewhere to write.
        new File(GTConstants.documentfileFolder).mkdirs(); // the documents an upload mirrored
        Utility.write_to_file(GTConstants.documentfileFolder + "PostOrders.txt", "Lock gate 3 at 22:00", false);
        Utility.write_to_file(GTConstants.documentfileFolder + "Contacts.pdf", "%PDF-1.4", false);
        HomeScreen home = Host.launch().get();

        home.findViewById(R.id.btn_goto_report).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // Open
        shadowOf(Looper.getMainLooper()).idle();
        Activity documents = Robolectric.buildActivity(PostOrderScreen.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = documents.findViewById(R.id.postorder_list);
        // Two entries means both files written above are listed.
        assertEquals(2, list.getCount());
        assertEquals("PostOrders.txt", list.getItemAtPosition(1));
        // Position 1, checked above to be PostOrders.txt, is the entry clicked.
        shadowOf(list).performItemClick(1);

        Intent chooser = shadowOf(documents).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual view intent in EXTRA_INTENT, and that intent is what the
        // next asserts check.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.bralevan.provider/docs/PostOrders.txt", view.getDataString());
        assertEquals("text/plain", view.getType());
    }
}
