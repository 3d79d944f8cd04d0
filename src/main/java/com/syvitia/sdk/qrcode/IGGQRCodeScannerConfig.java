package com.syvitia.sdk.qrcode;

import java.io.Serializable;

/**
 * Options of the scanner screen given to IGGQRCodeScannerController.present. A zero leaves the
 * default in place.
 */
public class IGGQRCodeScannerConfig implements Serializable {
    public int borderMargin;
    /**
     * A color of 0, fully transparent black, counts as unset.
     */
    public int borderColor;
    public int layoutId;
    public int activityInAnimationResId;
    public int activityOutAnimationResId;
}
