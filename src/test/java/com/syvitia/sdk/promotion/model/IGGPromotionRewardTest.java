/*
 * Checks that the reward display puts the points, grouped by the default locale, before the reward
 * name.
 */
package com.syvitia.sdk.promotion.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class IGGPromotionRewardTest {
    @Test
    public void showsThePointsWithTheLocaleGroupingBeforeTheRewardName() {
        Locale locale = Locale.getDefault();
        // Germany groups thousands with a dot, so 12000 becomes "12.000".
        Locale.setDefault(Locale.GERMANY);
        try {
            IGGPromotionReward reward = new IGGPromotionReward();
            reward.setPointsAwarded(12000);
            reward.setRewardName("Gold");
            assertEquals("12.000 Gold", reward.getRewardDisplay());
        } finally {
            // The default locale is JVM-wide, so it is put back even if the assertion fails.
            Locale.setDefault(locale);
        }
    }
}
