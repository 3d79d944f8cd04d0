/*
 * Switches its background between pressColor and transparent each time its pressed state changes.
 */
package com.syvitia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that shows the press colour while pressed.
 */
public class PressedRelativeLayout extends RelativeLayout {
    private int pressColor;

    public PressedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable lets touches set the pressed state.
        setClickable(true);
    }

    /**
     * The value is used directly as a colour and takes effect at the next state change.
     */
    public void setPressColorId(int color) {
        pressColor = color;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A pressColor of 0, the default, is transparent, so nothing shows until one is set.
        setBackgroundColor(isPressed() ? pressColor : 0);
    }
}
