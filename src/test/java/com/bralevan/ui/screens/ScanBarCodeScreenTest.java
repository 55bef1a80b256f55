package com.bralevan.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bralevan.Host;
import com.bralevan.R;
import com.bralevan.db.GTParams;
import com.bralevan.util.GTConstants;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import stubs.servers.StubServers;

/** J28 barcode scan (ScanBarCodeScreen). */
@RunWith(RobolectricTestRunner.class)
public class ScanBarCodeScreenTest {

    @Before
    public void servers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    /**
     * J28: the scan button opens the camera scanner on shift; a camera frame showing the QR code
     * of a GT tag is decoded by the scanner view and the tag is sent as the event of a $GM.
     */
    @Test
    public void gtCodeFromCameraFrameIsSent() throws Exception {
        ScanBarCodeScreen scan = cameraScanned(onShift(false), "GT0000A0001234XY");

        assertTrue(Host.await(StubServers.trackingMessages, ",GT0000A0001234XY,").startsWith("$GM,a1b2c3d4e,"));
        assertTrue(scan.isFinishing());
    }

    /**
     * J28: the camera scanner reads a VIN; the screen's form comes back, a driver id is added and
     * Send gives $GX with event 29.
     */
    @Test
    public void vinIsSentAsGX() throws Exception {
        ScanBarCodeScreen scan = cameraScanned(onShift(false), "WBAPH5C55BA123456");
        AlertDialog driver = Host.dialog("Driver ID");
        ((EditText) shadowOf(driver).getView()).setText("4711");
        Host.press(driver, Dialog.BUTTON_POSITIVE);
        scan.findViewById(R.id.btn_sendInfo).performClick();

        String message = Host.await(StubServers.trackingMessages, "$GX,");
        assertTrue(message, message.contains(",29,") && message.contains("WBAPH5C55BA123456,4711"));
        assertFalse(scan.isFinishing());   // ready for the next scan
    }

    /**
     * The camera scanner lets go of the camera while the screen is away (opening it again on its
     * return), and before a fresh scanner replaces it after a code of no known kind.
     */
    @Test
    public void cameraReleased() throws Exception {
        ActivityController<ScanBarCodeScreen> controller = cameraOpened(onShift(false));
        Camera held = camera(scanner(controller.get()));
        controller.pause();
        assertTrue(shadowOf(held).isReleased());
        controller.resume();
        Host.until(10, () -> camera(scanner(controller.get())) != null);
        held = camera(scanner(controller.get()));
        controller.get().handleResult(new Result("ABCDEFGHIJKL", null, null, BarcodeFormat.QR_CODE));
        assertTrue(shadowOf(held).isReleased());
    }

    /** J28: a driver's licence (AAMVA) is shown, the registration asked for, and its fields sent as $GD. */
    @Test
    public void driversLicenceIsSentAsGD() throws Exception {
        GTConstants.dataBaseKey = "";
        ScanBarCodeScreen scan = scanned(onShift(true),
                "@\n\u001e\rANSI 636014040002DL00410278ZC03190008DLDAQD1234562\nDCSDOE\nDACJOHN\nDBB01151980\nDAJCA\n");
        assertTrue(shadowOf(Host.dialog("License Scan")).getMessage().toString().endsWith("Scan Registration?"));

        String message = Host.await(StubServers.trackingMessages, "$GD,");
        assertTrue(message, message.contains(",Jane Doe,"));
        assertTrue(message, message.contains(
                ",License #: D1234562,Last Name: DOE,First Name: JOHN,DOB: 01151980,State: CA,Key: " + GTConstants.dataBaseKey));
        assertFalse(scan.isFinishing());
    }

    /**
     * The kinds of code (processScan): a GT code with a message in GTParams shows it; GTXQR sends
     * its header and shows its text; GTXDA shows its text on the days of its mask; GTXID names
     * the officer; "options" opens OptionsScreen.
     */
    @Test
    public void codeKinds() throws Exception {
        HomeScreen home = onShift(true);
        GTParams params = new GTParams(home);
        params.open();
        params.insertRecord("GT0000A0005678ZZ", "Check the back door");
        params.close();
        scanned(home, "GT0000A0005678ZZ");
        assertEquals("Check the back door", shadowOf(Host.dialog("Message")).getMessage().toString());

        scanned(home, "GTXQR00000000001:Meet at gate");
        assertTrue(Host.await(StubServers.trackingMessages, ",GTXQR00000000001,").startsWith("$GM,"));
        assertEquals("Meet at gate", shadowOf(Host.dialog("Message")).getMessage().toString());

        scanned(home, "GTXDA127Lights on");
        assertEquals("Lights on", shadowOf(Host.dialog("Message")).getMessage().toString());

        assertTrue(scanned(home, "GTXIDJohn Smith").isFinishing());
        assertEquals("John Smith", GTConstants.report_name);

        ScanBarCodeScreen scan = scanned(home, "options");
        assertEquals(OptionsScreen.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    /** A camera preview frame (NV21) showing the QR code of text in the middle of the viewfinder's box. */
    private static byte[] frame(String text, int width, int height, Rect box) throws Exception {
        int side = Math.min(box.width(), box.height()) * 2 / 3;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    frame[(box.centerY() - side / 2 + y) * width + box.centerX() - side / 2 + x] = 0;
                }
            }
        }
        return frame;
    }

    /**
     * The scan button opens the camera scanner; a camera frame showing the QR code of the text is
     * decoded by the scanner view.
     */
    private static ScanBarCodeScreen cameraScanned(HomeScreen home, String code) throws Exception {
        ScanBarCodeScreen scan = cameraOpened(home).get();
        ZXingScannerView scanner = scanner(scan);
        shadowOf(Looper.getMainLooper()).idle();   // laid out: the viewfinder has its box
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        scanner.onPreviewFrame(frame(code, 640, 480, scanner.getFramingRectInPreview(640, 480)), camera);
        shadowOf(Looper.getMainLooper()).idle();
        return scan;
    }

    /** The scan button opens the camera scanner: its screen, once the camera is open (on the scanner's own thread). */
    private static ActivityController<ScanBarCodeScreen> cameraOpened(HomeScreen home) throws InterruptedException {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        home.findViewById(R.id.btn_goto_scan).performClick();
        ActivityController<ScanBarCodeScreen> controller = Robolectric.buildActivity(ScanBarCodeScreen.class,
                shadowOf(home).getNextStartedActivity()).setup();
        Host.until(10, () -> camera(scanner(controller.get())) != null);
        return controller;
    }

    private static ZXingScannerView scanner(ScanBarCodeScreen scan) {
        return (ZXingScannerView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The camera that the scanner view holds open, or null. */
    private static Camera camera(ZXingScannerView scanner) {
        try {
            Field wrapper = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
            wrapper.setAccessible(true);
            CameraWrapper held = (CameraWrapper) wrapper.get(scanner);
            return held == null ? null : held.mCamera;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static ScanBarCodeScreen openScan(HomeScreen home) {
        home.findViewById(R.id.btn_goto_scan).performClick();
        ScanBarCodeScreen scan = Robolectric.buildActivity(ScanBarCodeScreen.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return scan;
    }

    /** Opens the scan screen, which asks the external scanner app, and gives the app's answer. */
    private static ScanBarCodeScreen scanned(HomeScreen home, String code) {
        ScanBarCodeScreen scan = openScan(home);
        Intent asked = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", asked.getAction());
        shadowOf(scan).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        shadowOf(Looper.getMainLooper()).idle();
        return scan;
    }

    /**
     * The device's state: GT folders, a Wi-Fi connection, a registered licence in the preference
     * database and the scanner setting (with the external scanner app installed); then the officer
     * is added and the shift started through Send.
     */
    private HomeScreen onShift(boolean externalScanner) {
        Application app = Host.registeredAfresh();
        GTParams params = new GTParams(app);
        params.open();
        params.insertRecord("externalScanner", String.valueOf(externalScanner));
        params.close();
        PackageInfo scanner = new PackageInfo();
        scanner.packageName = "com.google.zxing.client.android";
        scanner.applicationInfo = new ApplicationInfo();
        scanner.applicationInfo.packageName = scanner.packageName;
        shadowOf(app.getPackageManager()).installPackage(scanner);
        return Host.launchOnShiftAsNewOfficer();
    }
}
