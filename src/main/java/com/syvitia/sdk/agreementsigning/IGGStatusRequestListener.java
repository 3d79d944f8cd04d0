package com.syvitia.sdk.agreementsigning;

import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.error.IGGException;

/**
 * status is null whenever exception reports an error.
 */
public interface IGGStatusRequestListener {
    /**
     * Failure codes are 130101, 130104 or 130105.
     */
    void onResponse(IGGException exception, IGGAgreementSigningStatus status);
}
