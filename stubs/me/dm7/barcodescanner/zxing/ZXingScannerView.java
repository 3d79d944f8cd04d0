package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;

/**
 * Stand-in for the barcode library's zxing scanner view as the SDK carries it (with setBorder(int, int)
 * and decodeImageFile(String), which the served library lacks). The camera, preview and view finder come from
 * the served core library; frames and picked images are decoded with zxing core.
 */
public class ZXingScannerView extends BarcodeScannerView {
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ViewFinderView viewFinderView;
    private ResultHandler resultHandler;

    public ZXingScannerView(Context context) {
        super(context);
    }

    @Override
    protected IViewFinder createViewFinderView(Context context) {
        viewFinderView = new ViewFinderView(context);
        return viewFinderView;
    }

    /** Border margin and color of the view finder. */
    public void setBorder(int borderMargin, int borderColor) {
        viewFinderView.setBorderMargin(borderMargin);
        viewFinderView.setBorderColor(borderColor);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        super.resumeCameraPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Decodes the whole unrotated frame, unlike the library, which crops to the framing rect
        // and rotates portrait frames.
        Result result = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
        if (result == null) {
            camera.setOneShotPreviewCallback(this);
        } else {
            deliver(result);
        }
    }

    /** Decodes the image file at imagePath; a file without a code gives no result. */
    public void decodeImageFile(String imagePath) {
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(imagePath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Result result = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
        if (result != null) {
            deliver(result);
        }
    }

    private Result decode(LuminanceSource source) {
        try {
            // A fresh reader with default hints each call; the library reuses one limited to its
            // set formats.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        }
    }

    // One result per resume: the preview stops and the handler is dropped until resumeCameraPreview.
    private void deliver(final Result result) {
        final ResultHandler handler = resultHandler;
        resultHandler = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stopCameraPreview();
                if (handler != null) {
                    handler.handleResult(result);
                }
            }
        });
    }
}
