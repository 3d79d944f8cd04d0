package com.syvitia.sdk.error;

import java.util.Map;

/**
 * An SDK error: a code, the situation it arose in ("10", "20", "32") and the underlying error.
 * Code "0" means no error occurred.
 */
public class IGGException extends Exception {
    private static final String NONE = "0";

    private final String code;
    private final String situation;
    private IGGException underlyingException;

    private IGGException(String code, String situation) {
        // The code is also the message, so getMessage() returns the code.
        super(code);
        this.code = code;
        this.situation = situation;
    }

    public static IGGException noneException() {
        return new IGGException(NONE, "");
    }

    public static IGGException exception(String code) {
        return new IGGException(code, "");
    }

    public static IGGException exception(String code, String situation) {
        return new IGGException(code, situation);
    }

    /**
     * Maps a failed call's code through the map ({code, situation} per transport code); any other
     * code gives the fallback code in situation "10". The failed call's error is kept underneath.
     */
    public static IGGException createException(IGGException underlying, Map<String, String[]> codeMap, String fallbackCode) {
        // The lookup is by exact string, so the underlying code must match a map key character for
        // character; a null codeMap throws NullPointerException.
        String[] mapped = codeMap.get(underlying.getCode());
        if (mapped == null) {
            return exception(fallbackCode, "10").underlyingException(underlying);
        }
        return exception(mapped[0], mapped[1]).underlyingException(underlying);
    }

    /**
     * Sets the cause on this instance and returns it, so it can be chained after a factory method;
     * a second call replaces the earlier cause.
     */
    public IGGException underlyingException(IGGException underlyingException) {
        this.underlyingException = underlyingException;
        return this;
    }

    public IGGException getUnderlyingException() {
        return underlyingException;
    }

    public String getCode() {
        return code;
    }

    public String getSituation() {
        return situation;
    }

    public boolean isNone() {
        // Compared by value with "0"; a null code counts as occurred.
        return NONE.equals(code);
    }

    public boolean isOccurred() {
        return !isNone();
    }
}
