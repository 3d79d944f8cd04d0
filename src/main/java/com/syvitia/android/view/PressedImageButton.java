package com.syvitia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button that shows the press colour behind it while pressed and, when asked, fades
 * while disabled.
 */
public class PressedImageButton extends ImageView {
    private int pressColor;
    private boolean tintDisabled;

    public PressedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setPressColorId(int color) {
        pressColor = color;
    }

    public void setTintDisabled(boolean tintDisabled) {
        this.tintDisabled = tintDisabled;
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setBackgroundColor(isPressed() ? pressColor : 0);
        setImageAlpha(tintDisabled && !isEnabled() ? 0x60 : 0xFF);
    }
}
