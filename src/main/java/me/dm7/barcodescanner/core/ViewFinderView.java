/*
 * Draws a scanner overlay: a mask over everything outside a centred framing rectangle, corner
 * brackets, a moving scan-light bitmap and a tip line of text below. updateFramingRect computes
 * the rectangle from the view size, screen orientation, squareViewFinder and borderMargin. It runs
 * on size changes and in setupViewFinder, and onDraw paints nothing until it has run. Each
 * drawScanLine call advances the light and schedules a delayed redraw of the frame area, so the
 * view keeps animating by redrawing itself.
 */
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.syvitia.sdk.R;

public class ViewFinderView extends View implements IViewFinder {
    private static final String TAG = "ViewFinderView";

    /**
     * Width-to-height ratio of the non-square landscape frame: a height of 675 gives a width of
     * 945.
     */
    private static final float ASPECT_RATIO = 1.4f;
    private static final float DEFAULT_WIDTH_RATIO = 0.625f;
    private static final float DEFAULT_HEIGHT_RATIO = 0.625f;
    private static final float PORTRAIT_WIDTH_RATIO = 0.75f;
    private static final float SQUARE_MIN_RATIO = 0.75f;

    /**
     * Subtracted from a view dimension when the computed frame side is larger than that dimension.
     */
    private static final int SIZE_INSET = 50;
    /**
     * Distance the scan light moves per frame, and also the padding around the frame in each
     * delayed redraw.
     */
    private static final int POINT_SIZE = 10;
    private static final long REDRAW_DELAY_MS = 20L;
    private static final int[] SCANNER_ALPHA_TABLE = {0, 64, 128, 192, 255, 192, 128, 64};



    private Bitmap scanLightBitmap;
    private Rect framingRect;
    private int frameCount;

    private int borderMargin;
    protected Paint laserPaint;
    protected Paint maskPaint;
    protected Paint borderPaint;
    protected Paint tipTextPaint;
    protected int borderLineLength;
    protected boolean squareViewFinder;
    private int laserOffset = 0;

    /**
     * Field initializers run after the View constructor and before init(), so these resource
     * colours and sizes are ready when init builds the paints.
     */
    private final int laserColor = getResources().getColor(R.color.viewfinder_laser);
    private final int maskColor = getResources().getColor(R.color.viewfinder_mask);
    private final int borderColor = getResources().getColor(R.color.viewfinder_border);
    private final int tipTextColor = getResources().getColor(R.color.viewfinder_tip_text);
    private final int borderWidth = getResources().getInteger(R.integer.viewfinder_border_width);
    private final int borderLength = getResources().getInteger(R.integer.viewfinder_border_length);

    public ViewFinderView(Context context) {
        super(context);
        init();
    }

    public ViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        laserPaint = new Paint();
        laserPaint.setColor(laserColor);
        laserPaint.setStyle(Paint.Style.FILL);

        maskPaint = new Paint();
        maskPaint.setColor(maskColor);

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        tipTextPaint = new Paint();
        tipTextPaint.setColor(tipTextColor);
        tipTextPaint.setStyle(Paint.Style.FILL);
        tipTextPaint.setTextSize(getContext().getResources().getDimension(R.dimen.qrcode_tip));

        // Starts from the resource length; setBorderLineLength can replace it later.
        borderLineLength = borderLength;
        squareViewFinder = true;

        scanLightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scan_light);
    }

   public void setLaserColor(int laserColor) {
        laserPaint.setColor(laserColor);
    }

    public void setBorderStrokeWidth(int borderStrokeWidth) {
        borderPaint.setStrokeWidth(borderStrokeWidth);
    }

    public void setBorderLineLength(int borderLineLength) {
        this.borderLineLength = borderLineLength;
    }

    public void setSquareViewFinder(boolean isSquareViewFinder) {
        squareViewFinder = isSquareViewFinder;
    }

    public void setBorderMargin(int borderMargin) {
        this.borderMargin = borderMargin;
    }

    public void setMaskColor(int maskColor) {
        // Only the RGB bits are checked, so any colour whose RGB part is zero (black at any alpha)
        // is rejected and the previous colour stays: 0x80000000 is refused, while 0x80000001 is
        // applied.
        if ((maskColor & 0xffffff) > 0) {
            maskPaint.setColor(maskColor);
        } else {
            Log.w(TAG, "maskColor is not valid");
        }
    }

    public void setBorderColor(int borderColor) {
        // Same RGB-only check as setMaskColor.
        if ((borderColor & 0xffffff) > 0) {
            borderPaint.setColor(borderColor);
        } else {
            Log.w(TAG, "borderColor is not valid");
        }
    }

    // The served IViewFinder's other options: this view draws none of them.
    public void setLaserEnabled(boolean isLaserEnabled) {}
    public void setBorderCornerRounded(boolean isBorderCornersRounded) {}
    public void setBorderAlpha(float alpha) {}
    public void setBorderCornerRadius(int borderCornersRadius) {}
    public void setViewFinderOffset(int offset) {}

    @Override
    public void setupViewFinder() {
        // Recomputes the frame from the current size and settings; invalidate then redraws using
        // it.
        updateFramingRect();
        invalidate();
    }

    @Override
    public Rect getFramingRect() {
        return framingRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The frame stays null until onSizeChanged or setupViewFinder computes it, so any earlier
        // draw paints nothing.
        if (getFramingRect() == null) {
            return;
        }

        drawMask(canvas);
        drawCorners(canvas);
        drawScanLine(canvas);
        drawTipText(canvas);
    }

    public void drawMask(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Rect framingRect = getFramingRect();
        // Four bands cover the canvas except the frame: the top at full width, left and right
        // strips at frame height, then the bottom at full width. The right and bottom bands start
        // one pixel past the frame edges.
        canvas.drawRect(0, 0, width, framingRect.top, maskPaint);
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, maskPaint);
        canvas.drawRect(framingRect.right + 1, framingRect.top, width, framingRect.bottom + 1, maskPaint);
        canvas.drawRect(0, framingRect.bottom + 1, width, height, maskPaint);
    }

    public void drawCorners(Canvas canvas) {
        Rect framingRect = getFramingRect();
        // Top-left corner
        canvas.drawLine(framingRect.left - 1, framingRect.top - 1, framingRect.left - 1, framingRect.top - 1 + borderLineLength, borderPaint);
        canvas.drawLine(framingRect.left - 1, framingRect.top - 1, framingRect.left - 1 + borderLineLength, framingRect.top - 1, borderPaint);
    // Bottom-left corner
        canvas.drawLine(framingRect.left - 1, framingRect.bottom + 1, framingRect.left - 1, framingRect.bottom + 1 - borderLineLength, borderPaint);
        canvas.drawLine(framingRect.left - 1, framingRect.bottom + 1, framingRect.left - 1 + borderLineLength, framingRect.bottom + 1, borderPaint);
        // Top-right corner
        canvas.drawLine(framingRect.right + 1, framingRect.top - 1, framingRect.right + 1, framingRect.top - 1 + borderLineLength, borderPaint);
        canvas.drawLine(framingRect.right + 1, framingRect.top - 1, framingRect.right + 1 - borderLineLength, framingRect.top - 1,borderPaint);
    // Bottom-right corner
        canvas.drawLine(framingRect.right + 1, framingRect.bottom + 1, framingRect.right + 1,framingRect.bottom + 1 - borderLineLength, borderPaint);
        canvas.drawLine(framingRect.right + 1,framingRect.bottom + 1, framingRect.right + 1 - borderLineLength,framingRect.bottom + 1, borderPaint);
    }

    public void drawTipText(Canvas canvas) {
        Rect framingRect = getFramingRect();
        String tipText = getContext().getString(R.string.qrcode_tip);
        float textWidth = tipTextPaint.measureText(tipText);
        // Centres the text under the frame: left 100, right 500 and a text width of 200 give x =
        // 200. The baseline sits 70 pixels below the frame bottom.
        canvas.drawText(tipText, (framingRect.left + framingRect.right - textWidth) / 2, framingRect.bottom + 70, tipTextPaint);
    }

    public void drawScanLine(Canvas canvas){
        Rect framingRect = getFramingRect();
        // Moves the light 10 pixels down per frame and wraps by the frame height: with a height of
        // 405, offset 400 becomes 5. A frame height of zero would make this modulo throw.
        laserOffset = (laserOffset + POINT_SIZE) % framingRect.height();
        // The light band is about 31 pixels tall, starts one pixel above the current offset, and
        // the bitmap is scaled to fit it.
        Rect laserFrame = new Rect(framingRect.left+2, framingRect.top + laserOffset -1, framingRect.right -1, framingRect.top + laserOffset+30);
        canvas.drawBitmap(scanLightBitmap, null, laserFrame, laserPaint);
        // Requests another draw of the padded frame area 20 ms later; since each draw schedules
        // the next, the light keeps moving.
        postInvalidateDelayed(REDRAW_DELAY_MS,framingRect.left - POINT_SIZE, framingRect.top - POINT_SIZE, framingRect.right + POINT_SIZE, framingRect.bottom + POINT_SIZE);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        updateFramingRect();
    }

    public synchronized void updateFramingRect() {
        Point viewResolution = new Point(getWidth(), getHeight());
        int width;
        int height;
        int orientation = DisplayUtils.getScreenOrientation(getContext());

        // In square mode a margin is used only if it lies between 1/8 and 1/4 of the governing
        // side: the height when not portrait, the width in portrait. With a height of 1080 that
        // range is 135 to 270, so a margin of 200 gives a side of 680, while a margin of 50 falls
        // back to 0.625 × 1080 = 675.
        if (squareViewFinder) {
            float min = (((float) getHeight() - ((float) getHeight() * SQUARE_MIN_RATIO)) / 2);
            Log.i(TAG, "min:" + min);
            float max = (((float) getHeight() - ((float) getHeight() * (SQUARE_MIN_RATIO -0.25f))) / 2);
            Log.i(TAG, "max:" + max);
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                if (borderMargin <= 0||borderMargin < min || borderMargin > max) {
                    Log.i(TAG, "mBorderMargin error");
                    height = (int) (getHeight() * DEFAULT_HEIGHT_RATIO);
                    width = height;
                } else {
                    height = getHeight() - (borderMargin * 2);
                    width = height;
                }
            } else {
                if (borderMargin <= 0||borderMargin < (((float)getWidth() - (getWidth() * SQUARE_MIN_RATIO))/2)
                        ||borderMargin > (((float)getWidth() - (getWidth() * (SQUARE_MIN_RATIO -0.25f)))/2)) {
                    Log.i(TAG, "mBorderMargin error");
                    width = (int) (getWidth() * DEFAULT_WIDTH_RATIO);
                    height = width;
                } else {
                    width = getWidth() - (borderMargin * 2);
                    height = width;
                }
            }
        }else{
            // Landscape uses 0.625 of the height, with a width 1.4 times that. Portrait uses 0.75
            // of the width, with a height 0.75 times that, so a width of 1080 gives 810 by 607.
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                height = (int) (getHeight() * DEFAULT_HEIGHT_RATIO);
                width = (int) (ASPECT_RATIO * height);
            } else {
                width = (int) (getWidth() * PORTRAIT_WIDTH_RATIO);
                height = (int) (PORTRAIT_WIDTH_RATIO * width);
            }
        }

        // Oversized sides are each cut to the view size minus 50, independently, so a clamped
        // square can become a rectangle: a side of 675 in a view 600 wide becomes 550 by 675.
        if (width > getWidth()) {
            width = getWidth() - SIZE_INSET;
        }

        if (height > getHeight()) {
            height = getHeight() - SIZE_INSET;
        }

        // Despite the names, these are the left and top offsets that centre the frame in the view.
        int centerX = (viewResolution.x - width) / 2;
        int centerY = (viewResolution.y - height) / 2;
        framingRect = new Rect(centerX, centerY, centerX + width, centerY + height);
    }
}
