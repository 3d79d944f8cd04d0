/*
 * Receives the outcome of IGGAgreementSigning.sign as an IGGException.
 */
package com.syvitia.sdk.agreementsigning;

import com.syvitia.sdk.error.IGGException;

public interface IGGSigningListener {
    void onSigned(IGGException exception);
}
