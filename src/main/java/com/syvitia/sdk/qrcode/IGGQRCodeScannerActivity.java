/*
 * Runs a full-screen camera QR scanner whose results and cancellations go to the listener held by
 * IGGQRCodeScannerController. onCreate reads an optional serialized config that sets the scan
 * border and can replace the operation panel. onStart either starts the camera at once or first
 * asks for missing permissions, and onRequestPermissionsResult starts it once every one is
 * granted. Starting the scan also registers a broadcast receiver so other code can close the
 * screen or toggle the flash, and onStop releases the camera and unregisters that receiver. A
 * photo picked from local storage can be decoded instead of using the live camera.
 */
package com.syvitia.sdk.qrcode;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.syvitia.sdk.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class IGGQRCodeScannerActivity extends Activity implements View.OnClickListener, ZXingScannerView.ResultHandler {
    private static final String TAG = "QRCodeScannerActivity";
    private RelativeLayout operationPanel;
    private TextView closeView;
    private TextView openPhotoPickerView;
    private TextView toggleFlashView;
    /**
     * Stays null until scanning starts, so onStop unregisters only when a receiver was actually
     * registered.
     */
    private ActionReceiver actionReceiver;
    private ZXingScannerView scannerView;
    /**
     * Null when the activity is started without the extra or with a null config, so every use
     * checks for null first.
     */
    private IGGQRCodeScannerConfig scannerConfig;

    public static final String ACTION_TOGGLEFLASH = "toggleflash";
    public static final String ACTION_CLOSE = "close";
    public static final String ACTION_DECODEBITMAP = "decodebitmap";
    /**
     * Intent extra key under which the controller passes the serializable config.
     */
    public static final String SCANNER_CONFIG_PARAM = "scanner_config";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_qrcode_scanner);

        Intent intent = getIntent();
        // A missing extra or a null config leaves the default border and the layout's built-in
        // operation panel.
        scannerConfig = (IGGQRCodeScannerConfig) intent.getSerializableExtra(SCANNER_CONFIG_PARAM);

        ViewGroup contentView = findViewById(R.id.content_frame);
        // The scanner view is created in code and added to the content frame, so its border can be
        // set from the config before it is attached.
        scannerView = new ZXingScannerView(this);
        if (scannerConfig != null) {
            scannerView.setBorder(scannerConfig.borderMargin, scannerConfig.borderColor);
        }
        contentView.addView(scannerView);

        operationPanel = findViewById(R.id.rl_operation_panel);
        // A layoutId of 0 keeps the default panel; any other id removes the default children and
        // inflates that layout in their place.
        if (scannerConfig != null && scannerConfig.layoutId != 0) {
            operationPanel.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);
            View operationView = inflater.inflate(scannerConfig.layoutId, null);
            operationPanel.addView(operationView);
        }
        // These lookups run after any panel swap and their listeners are set unconditionally, so a
        // custom layout must contain views with the ids tv_close, tv_open_photo_picker and
        // tv_toggle_flash.
        closeView = findViewById(R.id.tv_close);
        openPhotoPickerView = findViewById(R.id.tv_open_photo_picker);
        toggleFlashView = findViewById(R.id.tv_toggle_flash);
        closeView.setOnClickListener(this);
        openPhotoPickerView.setOnClickListener(this);
        toggleFlashView.setOnClickListener(this);


        Log.i(TAG, "onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        // A false result means nothing was requested, so scanning starts here; a true result
        // defers the start to onRequestPermissionsResult once the user answers.
        if (!checkPermissions()) {
            startScanning();
        }

        Log.i(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume");
    }

    /**
     * Runs on every onStart once permissions are in place, and is paired with onStop, which stops
     * the camera and unregisters the receiver registered here.
     */
    private void startScanning() {
        registerActionReceiver();
        scannerView.setResultHandler(IGGQRCodeScannerActivity.this);
        scannerView.startCamera();
        initImageLoader();
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.i(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        // The camera is released every time the activity leaves the screen, and the next onStart
        // opens it again.
        scannerView.stopCamera();
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }

        Log.i(TAG, "onStop");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // super.onBackPressed finishes the activity, and then CANCEL_USER goes to the controller,
        // which clears its presenting state before it forwards the cancel.
        IGGQRCodeScannerController.QRCodeResultListener resultListener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();
        if (resultListener != null) {
            resultListener.onCancel(IGGQRCodeScannerController.QRCodeResultListener.CANCEL_USER);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void handleResult(final Result result) {
        // After a result the camera preview is resumed only 2000 ms later, which spaces out
        // successive camera results; the session stays open because the controller forwards
        // results without ending it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scannerView.resumeCameraPreview(IGGQRCodeScannerActivity.this);
            }
        }, 2000);

        IGGQRCodeScannerController.QRCodeResultListener resultListener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();
        if (resultListener != null) {
            // A null result is passed on as null text instead of being dropped.
            resultListener.onResult(result != null ? result.getText() : null);
        }
    }

    private void initImageLoader() {
        // Configures the global ImageLoader singleton on each scan start, with EXIF-aware
        // orientation, memory and disk caching, and drawables shown while loading and on failure.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.ic_picture_loading)
                .showImageOnFail(R.drawable.ic_picture_loadfailed)
                .delayBeforeLoading(0)
                .build();

        // get the config of universal-image-loader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions).memoryCacheExtraOptions(480, 800)
                .threadPoolSize(5).build();

        // init imageLoader
        ImageLoader.getInstance().init(config);
    }

    /**
     * The receiver listens for plain action strings, ACTION_CLOSE, ACTION_TOGGLEFLASH and
     * ACTION_DECODEBITMAP; from API 33 it is not exported, so only this app reaches it.
     * IGGQRCodeScannerController.close relies on ACTION_CLOSE.
     */
    private void registerActionReceiver() {
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLOSE);
        filter.addAction(ACTION_DECODEBITMAP);
        filter.addAction(ACTION_TOGGLEFLASH);
        // Targeting SDK 34, a receiver registered without an export flag throws (flags exist from API 33).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Reports CANCEL_USER before finishing, the same way the back key does.
        if (id == R.id.tv_close) {
            IGGQRCodeScannerController.QRCodeResultListener resultListener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();
            if (resultListener != null) {
                resultListener.onCancel(IGGQRCodeScannerController.QRCodeResultListener.CANCEL_USER);
            }

            this.finish();
        }

        if (id == R.id.tv_open_photo_picker) {
            selectPicFromLocal();
        }

        if (id == R.id.tv_toggle_flash) {
            scannerView.toggleFlash();

            // toggleFlashView is declared as a TextView, so its checked state follows the flash
            // only when the layout uses a CheckedTextView; the state is read back from getFlash
            // after the toggle.
            if (toggleFlashView instanceof android.widget.CheckedTextView) {
                if (scannerView.getFlash()) {
                    ((android.widget.CheckedTextView) toggleFlashView).setChecked(true);
                    Log.i(TAG, "Checked(true)");
                } else {
                    ((android.widget.CheckedTextView) toggleFlashView).setChecked(false);
                    Log.i(TAG, "Checked(false)");
                }
            }
        }
    }

    public void selectPicFromLocal() {
        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        // Request code 0 is what onActivityResult matches to recognise the picker's answer.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code does nothing, and a missing bundle or an
        // empty photo list returns early.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null)
                    return;
                // The picker returns its selection under the key "photos"; only the first photo's
                // original path is decoded.
                List<PhotoModel> photos = (List<PhotoModel>) bundle.getSerializable("photos");
                if (photos == null || photos.isEmpty())
                    return;
                scannerView.decodeImageFile(photos.get(0).getOriginalPath());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // Any single denial returns and leaves the screen without a camera. An empty
            // grantResults array skips the loop and starts scanning.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            startScanning();
        }
    }

    /**
     * Shared by checkPermissions and onRequestPermissionsResult to recognise this activity's own
     * request.
     */
    private final static int permissionRequestCode = 10001;

    /**
     * @return true: if some permission is not granted and has been requested
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermissions() {
        ApplicationInfo applicationInfo = getApplicationInfo();
        int targetSdkVersion = applicationInfo.targetSdkVersion;
        // Runtime permissions apply only when both the device and the app target are API 23 or
        // higher; otherwise this returns false and scanning starts at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && targetSdkVersion >= android.os.Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            // From Android 13 an app that targets it is never granted the storage permissions, so
            // they are asked for only below that.
            boolean storagePermissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || targetSdkVersion < Build.VERSION_CODES.TIRAMISU;
            if (storagePermissions && this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (storagePermissions && this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // Example: on API 34 with target 34 only CAMERA is checked, so if it is granted the
            // list is empty and the result is false; on API 30 with all three missing, all three
            // are requested together.
            if (permissionList.size() == 0) {
                return false;
            } else {
                String[] permissions = new String[permissionList.size()];
                for (int i = 0; i < permissionList.size(); ++i) {
                    permissions[i] = permissionList.get(i);
                }
                this.requestPermissions(permissions, permissionRequestCode);
            }
            return true;
        }

        return false;
    }


    /**
     * Registered without a Handler, so onReceive runs on the main thread and may touch the views
     * and the scanner directly.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A programmatic close reports CANCEL_PROGRAMME, which lets callers tell it apart from
            // a user cancel, and then finishes the activity.
            if (ACTION_CLOSE.equals(action)) {
                IGGQRCodeScannerController.QRCodeResultListener resultListener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();
                if (resultListener != null) {
                    resultListener.onCancel(IGGQRCodeScannerController.QRCodeResultListener.CANCEL_PROGRAMME);
                }
                IGGQRCodeScannerActivity.this.finish();
            }

            // Mirrors the toggle in onClick, so the checked state of the flash view stays the same
            // whether the flash is switched by a tap or by a broadcast.
            if (ACTION_TOGGLEFLASH.equals(action)) {
                IGGQRCodeScannerActivity.this.scannerView.toggleFlash();
                if (IGGQRCodeScannerActivity.this.toggleFlashView instanceof android.widget.CheckedTextView) {
                    if (IGGQRCodeScannerActivity.this.scannerView.getFlash()) {
                        ((android.widget.CheckedTextView) IGGQRCodeScannerActivity.this.toggleFlashView).setChecked(true);
                        Log.i(TAG, "Checked(true)");
                    } else {
                        ((android.widget.CheckedTextView) IGGQRCodeScannerActivity.this.toggleFlashView).setChecked(false);
                        Log.i(TAG, "Checked(false)");
                    }
                }
            }

            if (ACTION_DECODEBITMAP.equals(action)) {
                // decode requests are accepted but not handled
            }
        }
    }
}
