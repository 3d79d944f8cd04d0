package com.syvitia.sdk.log.listener;

import com.syvitia.sdk.error.IGGException;

/**
 * Told when an {@link com.syvitia.sdk.log.IGGLogger} log has been written, or why it was not.
 */
public interface LoggerListener {
    void onFinished(IGGException exception);
}
