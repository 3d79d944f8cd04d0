/*
 * Tests the QR code scanner flow under Robolectric with native graphics, so bitmaps and camera
 * frames carry real pixels. The controller starts the scanner activity from the game activity, and
 * the activity asks for permissions. It then opens the camera on a worker thread and puts a
 * preview and a view finder in its content frame. Codes come in either as NV21 camera frames or as
 * a photo picked through the photo selector, and both reach the listener's onResult. The close
 * button, back and the controller's close reach onCancel.
 */
package com.syvitia.sdk.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.drarizo.tank.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.photoselector.ui.PhotoSelectorActivity;
import com.syvitia.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IGGQRCodeScannerTest {
    /**
     * Decoded texts and cancel reasons, in the order the listener received them.
     */
    private final List<String> results = new ArrayList<>();
    private final List<Integer> cancels = new ArrayList<>();
    private final IGGQRCodeScannerController.QRCodeResultListener listener = new IGGQRCodeScannerController.QRCodeResultListener() {
        @Override
        public void onResult(String result) {
            results.add(result);
        }

        @Override
        public void onCancel(int reason) {
            cancels.add(reason);
        }
    };
    private Activity game;

    @Before
    public void setUp() {
        // The controller is a singleton that keeps state between calls, so it is cleared before
        // each test.
        ReflectionHelpers.setStaticField(IGGQRCodeScannerController.class, "instance", null);
        // Robolectric reports no cameras unless one is added, and the scanner needs one to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void presentAsksForPermissionsThenOpensTheCameraBehindTheViewFinder() {
        IGGQRCodeScannerController.sharedInstance().present(game, new IGGQRCodeScannerConfig(), listener);
        // The first present starts the scanner activity; a second one while it is pending starts
        // nothing.
        Intent intent = shadowOf(game).getNextStartedActivity();
        IGGQRCodeScannerController.sharedInstance().present(game, new IGGQRCodeScannerConfig(), listener);
        assertNull(shadowOf(game).getNextStartedActivity());

        IGGQRCodeScannerActivity screen = Robolectric.buildActivity(IGGQRCodeScannerActivity.class, intent).setup().get();
        // With no permission granted the screen asks with request code 10001 and leaves the
        // scanner view empty.
        assertEquals(10001, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals(0, scannerView(screen).getChildCount());

        grantPermissions();
        // The result is fed in by hand after granting, because Robolectric does not answer
        // permission requests itself; 0 is PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(10001, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        ZXingScannerView scanner = waitForCamera(screen);
        // The preview is the first child and the view finder drawn over it is the second.
        assertTrue(scanner.getChildAt(0) instanceof CameraPreview);
        assertTrue(scanner.getChildAt(1) instanceof ViewFinderView);
        assertTrue(screen.findViewById(R.id.tv_close).isShown());
        assertTrue(screen.findViewById(R.id.tv_open_photo_picker).isShown());
        assertTrue(screen.findViewById(R.id.tv_toggle_flash).isShown());
    }

    @Test
    public void onAndroid13TheCameraStartsWithTheCameraPermissionAlone() {
        // Only the camera permission is granted, yet the screen asks for nothing and opens the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        IGGQRCodeScannerController.sharedInstance().present(game, new IGGQRCodeScannerConfig(), listener);
        IGGQRCodeScannerActivity screen = Robolectric.buildActivity(IGGQRCodeScannerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertTrue(waitForCamera(screen).getChildAt(0) instanceof CameraPreview);
    }

    @Test
    public void aCameraFrameWithACodeReachesTheListener() {
        ZXingScannerView scanner = waitForCamera(open().get());
        ((CameraPreview) scanner.getChildAt(0)).showCameraPreview();
        // The camera object is read through the wrapper's field, since the scanner view does not
        // expose it.
        Camera camera = ((CameraWrapper) ReflectionHelpers.getField(scanner, "mCameraWrapper")).mCamera;
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A blank frame decodes to nothing; only the frame with a code adds a result, and idling
        // the main looper lets its delivery run.
        shadowOf(camera).invokePreviewCallback(frame(null, size));
        shadowOf(camera).invokePreviewCallback(frame("frame-code", size));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("frame-code"), results);
    }

    @Test
    public void aPickedPhotoWithACodeReachesTheListenerAndOneWithoutGivesNothing() throws Exception {
        ActivityController<IGGQRCodeScannerActivity> screen = open();
        // A photo without a code leaves results empty, while the next one, with a code, delivers
        // its text.
        pickPhoto(screen.get(), null);
        assertEquals(List.of(), results);

        pickPhoto(screen.get(), "photo-code");
        assertEquals(List.of("photo-code"), results);
    }

    @Test
    public void closeButtonAndBackCancelAsUserAndCloseCancelsAsProgramme() {
        // Each open() starts a new scanner screen: the close button and back each cancel with
        // reason 1.
        open().get().findViewById(R.id.tv_close).performClick();
        open().get().onBackPressed();
        IGGQRCodeScannerActivity screen = open().get();
        // The controller's close cancels the last screen with reason 2 and finishes it.
        IGGQRCodeScannerController.sharedInstance().close(game);
        // The looper is idled so the work queued by close runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(List.of(1, 1, 2), cancels);
    }

    @Test
    public void flashToggleSwitchesTheTorch() {
        IGGQRCodeScannerActivity screen = open().get();
        ZXingScannerView scanner = waitForCamera(screen);
        CheckedTextView toggle = screen.findViewById(R.id.tv_toggle_flash);

        // A click turns the torch on and checks the toggle.
        toggle.performClick();
        assertTrue(scanner.getFlash());
        assertTrue(toggle.isChecked());

        // The broadcast toggles the torch again, to off, and the toggle is unchecked to match.
        game.sendBroadcast(new Intent(IGGQRCodeScannerActivity.ACTION_TOGGLEFLASH));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanner.getFlash());
        assertFalse(toggle.isChecked());
    }

    private ActivityController<IGGQRCodeScannerActivity> open() {
        // Permissions are granted first so the screen opens the camera without asking.
        grantPermissions();
        IGGQRCodeScannerController.sharedInstance().present(game, new IGGQRCodeScannerConfig(), listener);
        return Robolectric.buildActivity(IGGQRCodeScannerActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static ZXingScannerView scannerView(Activity screen) {
        // The scanner view is the first child of content_frame.
        return (ZXingScannerView) ((ViewGroup) screen.findViewById(R.id.content_frame)).getChildAt(0);
    }

    // The camera opens on its own thread and is handed to the view on the main thread.
    private static ZXingScannerView waitForCamera(Activity screen) {
        ZXingScannerView scanner = scannerView(screen);
        // Up to 200 rounds of 10 ms, about two seconds, each idling the main looper so the handoff
        // can run; on time-out the empty view is returned and the caller's checks fail.
        for (int i = 0; i < 200 && scanner.getChildCount() == 0; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return scanner;
    }

    private static BitMatrix code(String text, int side) {
        try {
            // Encodes the text as a square matrix where a true cell is a dark module.
            return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // An NV21 preview frame: white, with the code's modules black in its top-left corner.
    private static byte[] frame(String text, Camera.Size size) {
        // NV21 size: a full luma plane then a chroma plane half as large, e.g. 640x480 gives
        // 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // Luma 255 is white.
        Arrays.fill(data, (byte) 255);
        // Chroma 128 is neutral, so the frame carries no colour.
        Arrays.fill(data, size.width * size.height, data.length, (byte) 128);
        if (text != null) {
            // The code is drawn 200 pixels square from the top-left, so the preview must be at
            // least 200 pixels in each direction.
            BitMatrix matrix = code(text, 200);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    if (matrix.get(x, y)) {
                        // Only the luma byte is set, to 0, which is black.
                        data[y * size.width + x] = 0;
                    }
                }
            }
        }
        return data;
    }

    // Saves the photo in Pictures, picks it in the photo selector and hands the choice back.
    private void pickPhoto(IGGQRCodeScannerActivity screen, String text) throws Exception {
        // A white 300 by 300 bitmap with the code's modules painted black.
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix matrix = code(text, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (matrix.get(x, y)) {
                        photo.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        // The photo goes to the public Pictures folder under the same name each time, so a later
        // call overwrites the earlier photo.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "photo.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        screen.findViewById(R.id.tv_open_photo_picker).performClick();
        // The screen starts the selector for a result, and the test builds the selector from that
        // intent.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        PhotoSelectorActivity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, pick).setup().get();
        // Clicks the first photo in the list, which sets the selector's result.
        picker.getListView().performItemClick(null, 0, 0);
        // The selector's result is handed back to the screen, and the main looper is idled before
        // the caller checks results.
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
