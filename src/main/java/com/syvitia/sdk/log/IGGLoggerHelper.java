package com.syvitia.sdk.log;

import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.IGGEnvHelper;

/**
 * The URLs of the log server's APIs, per data center.
 */
public class IGGLoggerHelper {

    public static String loginLogAPI(DRARIZOConstant.IGGIDC idc) {
        // The data center's enum name, lower-cased, is the path segment: a constant named ABC
        // gives the log base followed by "/abc/login".
        return IGGEnvHelper.getServiceBase("log") + "/" + idc.name().toLowerCase() + "/login";
    }

    public static String ADXLogAPI(DRARIZOConstant.IGGIDC idc) {
        return IGGEnvHelper.getServiceBase("log") + "/" + idc.name().toLowerCase() + "/adx";
    }
}
