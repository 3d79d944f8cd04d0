package com.syvitia.sdk.error.utils;

import com.syvitia.sdk.error.IGGException;

public class IGGExceptionUtils {

    public static IGGException instantiatedIGGException(String code, String situation) {
        return IGGException.exception(code, situation);
    }

    /**
     * The underlying code (for example a transport code or an HTTP status) goes underneath.
     */
    public static IGGException instantiatedIGGException(String code, String situation, int underlyingCode) {
        // Callers pass enum ordinals here, so reordering such an enum changes the code reported
        // underneath.
        return IGGException.exception(code, situation).underlyingException(IGGException.exception("" + underlyingCode));
    }
}
