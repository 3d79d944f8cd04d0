package com.syvitia.sdk.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton that allows one scanner screen at a time and routes its results to the
 * listener given to present.
 */
public class IGGQRCodeScannerController {

    private static final String TAG = "QrCodeController";
    private static IGGQRCodeScannerController instance;

    private QRCodeResultListener resultListener;
    private AtomicBoolean presenting = new AtomicBoolean(false);

    private IGGQRCodeScannerController() {

    }


    /**
     * Double-checked locking without volatile on instance. The null checks only prevent creation
     * on a single thread.
     */
    public static IGGQRCodeScannerController sharedInstance() {
        if (instance == null) {
            synchronized (IGGQRCodeScannerController.class) {
                if (instance == null) {
                    instance = new IGGQRCodeScannerController();
                }
            }
        }
        return instance;
    }

    public QRCodeResultListener getQrCodeResultListener() {
        // Returns the internal forwarding listener rather than the caller's, so cancellations can
        // reset state even when no caller listener is set.
        return internalResultListener;
    }

    public void present(Activity activity, IGGQRCodeScannerConfig scannerConfig, QRCodeResultListener resultListener) {
        // A second present is ignored while a scanner is open. The flag is cleared only by close
        // or by a cancel passing through internalResultListener.
        if (presenting.get()) {
            Log.w(TAG, "QrCode is presenting");
            return;
        }

        presenting.set(true);
        this.resultListener = resultListener;
        Intent intent = new Intent(activity, IGGQRCodeScannerActivity.class);
        intent.putExtra(IGGQRCodeScannerActivity.SCANNER_CONFIG_PARAM, scannerConfig);
        activity.startActivity(intent);
        // A null config, which the activity accepts, keeps the default transition. A custom
        // transition is used only when both animation ids are non-zero.
        if (scannerConfig != null && scannerConfig.activityInAnimationResId != 0 && scannerConfig.activityOutAnimationResId != 0) {
            activity.overridePendingTransition(scannerConfig.activityInAnimationResId, scannerConfig.activityOutAnimationResId);
        }
    }

    /**
     * The activity answers the broadcast with CANCEL_PROGRAMME, which reaches the caller and
     * clears the state.
     */
    public void close(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(IGGQRCodeScannerActivity.ACTION_CLOSE);
        activity.sendBroadcast(intent);
    }

    /**
     * Results are forwarded without ending the session, because a scan can report many codes. Only
     * a cancel resets presenting and drops the caller's listener, before the caller hears of it, so
     * its callback may present again.
     */
    private QRCodeResultListener internalResultListener = new QRCodeResultListener() {
        @Override
        public void onResult(String result) {
            if (resultListener != null) {
                resultListener.onResult(result);
            }
        }

        @Override
        public void onCancel(int reason) {
            QRCodeResultListener listener = resultListener;
            presenting.set(false);
            resultListener = null;
            if (listener != null) {
                listener.onCancel(reason);
            }
        }
    };

    public interface QRCodeResultListener {
        int CANCEL_USER = 1;
        int CANCEL_PROGRAMME = 2;

        void onResult(String result);

        void onCancel(int reason);
    }
}
