/*
 * Holder with no setters, built by IGGAgreementSigningStatus.prepareFileToBeSigned from the
 * unsigned agreements of the requested types. IGGAgreementSigning.sign reads only its agreements
 * and sends their ids.
 */
package com.syvitia.sdk.agreementsigning.bean;

import java.util.List;

/**
 * The agreements put before the member to sign, with the texts of the signing screen.
 */
public class IGGAgreementSigningFile {
    private String localizedTitle;
    private String localizedCaption;
    private String localizedAction;
    private List<IGGAgreement> agreements;

    public IGGAgreementSigningFile(String localizedTitle, String localizedCaption, String localizedAction, List<IGGAgreement> agreements) {
        this.localizedTitle = localizedTitle;
        this.localizedCaption = localizedCaption;
        this.localizedAction = localizedAction;
        // Keeps the caller's list itself; prepareFileToBeSigned passes a fresh, non-empty list.
        this.agreements = agreements;
    }

    public String getLocalizedTitle() {
        return localizedTitle;
    }

    public String getLocalizedCaption() {
        return localizedCaption;
    }

    public String getLocalizedAction() {
        return localizedAction;
    }

    public List<IGGAgreement> getAgreements() {
        return agreements;
    }
}
