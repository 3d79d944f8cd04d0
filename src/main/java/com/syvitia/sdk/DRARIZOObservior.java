package com.syvitia.sdk;

/**
 * Told when a DRARIZO value changes, for example ("gameId", id).
 */
public interface DRARIZOObservior {
    /**
     * key names the value that changed, and value is its new text.
     */
    void SDKValueChanged(String key, String value);
}
