package com.syvitia.sdk.service.request;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.util.VersionUtil;

import java.util.HashMap;

/**
 * The headers the SDK sends with its plain service requests: the game id and the SDK version.
 */
public class IGGDefaultRequestHeaders implements IGGService.HeaderDelegate {
    @Override
    public HashMap<String, String> getHeader() {
        // A new map on each call, so subclasses such as IGGDeviceInfoHeaderDelegate can add to it.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("IGG-GameId", DRARIZO.sharedInstance().getGameId());
        headers.put("IGG-SDK-Version", VersionUtil.getDRARIZOVersion());
        return headers;
    }
}
