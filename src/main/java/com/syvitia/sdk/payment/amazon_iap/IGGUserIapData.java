/*
 * Holds an Amazon user id and marketplace pair, fixed at construction through final fields and
 * read back through two getters.
 */
package com.syvitia.sdk.payment.amazon_iap;

public class IGGUserIapData {
    public String getAmazonUserId() {
        return amazonUserId;
    }

    public String getAmazonMarketplace() {
        return amazonMarketplace;
    }

    private final String amazonUserId;
    private final String amazonMarketplace;

    public IGGUserIapData(final String amazonUserId, final String amazonMarketplace) {
        this.amazonUserId = amazonUserId;
        this.amazonMarketplace = amazonMarketplace;
    }
}
