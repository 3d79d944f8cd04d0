/*
 * Receives the outcome of a real-name verification as an exception paired with the verification
 * result.
 */
package com.syvitia.sdk.realname;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;

public interface IGGVerificationStateListener {
    void onResult(IGGException exception, IGGRealNameVerificationResult result);
}
