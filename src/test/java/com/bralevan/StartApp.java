/*
 * Runs the app once, end to end, under Robolectric with native graphics. StubServers are started,
 * Host.launch() brings up HomeScreen, each recorded start request for MainService becomes a
 * created and started service, and the main looper's clock moves three seconds forward. The
 * visible view tree is then printed, along with any alert dialog that is showing, and the decor
 * view is rendered into a PNG file.
 */
package com.bralevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevan.bgservices.MainService;
import com.bralevan.ui.screens.HomeScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.servers.StubServers;

/**
 * The start (mvn -Pstart test): the stand-in servers run, the launcher intent opens HomeScreen,
 * the services it starts are built and started, and what the main screen shows is printed and
 * drawn to target/homescreen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServers.start();
        HomeScreen home = Host.launch().get();
        Application app = home.getApplication();
        // Drains the application's queue of recorded service starts until getNextStartedService
        // returns null. Only MainService requests are built and any other is dropped, so two
        // recorded requests would build two instances.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (MainService.class.getName().equals(started.getComponent().getClassName())) {
                // Flags 0 and start id 1, the values of a first start.
                Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
                System.out.println("started: MainService");
            }
        }
        // Moves the looper's fake clock forward, running tasks posted or delayed up to three
        // seconds ahead, so the service's first timed work and the screen's posted updates have
        // run before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        System.out.println("main screen:");
        print(home.getWindow().getDecorView());
        // Null when no alert dialog has been created, hence the check.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        View root = home.getWindow().getDecorView();
        // The size comes from the last layout pass, and Bitmap.createBitmap rejects a zero width
        // or height, so the decor view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory of the test run.
        File png = new File("target/homescreen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        StubServers.stop();
    }

    /**
     * Depth-first walk; an invisible view returns before its children are reached, so a hidden
     * container hides its whole subtree from the listing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Spinner) {
            System.out.println("  events: " + ((Spinner) view).getSelectedItem() + " (" + ((Spinner) view).getCount() + " items)");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getId() != View.NO_ID && !(view instanceof ViewGroup)) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
