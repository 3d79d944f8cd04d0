/*
 * Opens the camera off the main thread. The thread starts itself in the constructor, and
 * startCamera posts the open to its looper. The resulting camera is then posted to the main
 * looper, where the scanner view sets up its preview.
 */
package me.dm7.barcodescanner.core;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class CameraHandlerThread extends HandlerThread {

    private BarcodeScannerView scannerView;
    private static final String LOG_TAG = "CameraHandlerThread";

    public CameraHandlerThread(BarcodeScannerView scannerView) {
        super("CameraHandlerThread");
        this.scannerView = scannerView;
        // Started here so that getLooper in startCamera has a running looper to return.
        start();
    }

    // Opens the camera on this thread, then hands it to the scanner view on the main thread
    public void startCamera(final int cameraId) {

        Handler handler = new Handler(getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Camera camera = CameraUtils.getCameraInstance(cameraId);

                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main looper, so the view always receives the camera on the
                        // main thread, whichever thread opened it.
                        scannerView.setupCameraPreview(CameraWrapper.getWrapper(camera, cameraId));
                    }
                });
            }
        });
    }
}
