package com.syvitia.sdk.payment.service;

import android.content.Context;
import android.os.Build;

import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.util.DeviceUtil;

import java.util.HashMap;

/**
 * The headers of the payment requests: the default ones (game id, SDK version) and the device's
 * model, system version, country and language.
 */
public class IGGDeviceInfoHeaderDelegate extends IGGDefaultRequestHeaders {
    private Context context;

    public IGGDeviceInfoHeaderDelegate(Context context) {
        this.context = context;
    }

    @Override
    public HashMap<String, String> getHeader() {
        // Adds to the default map, so a key set here would replace a default header of the same
        // name.
        HashMap<String, String> headers = super.getHeader();
        headers.put("IGG-Device-Model", Build.MODEL);
        headers.put("IGG-OS-Version", Build.VERSION.RELEASE);
        // Country and language are read on every call; nothing is cached here.
        headers.put("IGG-Country", DeviceUtil.getCountryCode(context));
        headers.put("IGG-Language", DeviceUtil.getLanguage(context));
        return headers;
    }
}
