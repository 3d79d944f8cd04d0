package com.syvitia.sdk.agreementsigning;

import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements;
import com.syvitia.sdk.error.IGGException;

/**
 * agreements is null whenever exception reports an error.
 */
public interface IGGAssignedAgreementsRequestListener {
    /**
     * Failure codes are 130301, 130304 or 130305.
     */
    void onResponse(IGGException exception, IGGAssignedAgreements agreements);
}
