package com.syvitia.sdk.promotion.model;

import java.text.NumberFormat;

/// A promotion reward.
public class IGGPromotionReward {

    private int pointsAwarded;
    private String rewardName;

    /// Returns the formatted number of points awarded
    public String getFormattedPointsAwarded() {
        // Uses the default locale's grouping, so 12000 renders as "12,000" in an English locale
        // and "12.000" in a German one.
        return NumberFormat.getNumberInstance().format(pointsAwarded);
    };

    /// Returns a user-friendly readable display representation of the reward.
    public String getRewardDisplay() {
        // Formatted points come first, then the name; a null name prints as "null", e.g. "1,500
        // null".
        return String.format("%s %s", getFormattedPointsAwarded(), getRewardName());
    }

    /**
     * The number of points awarded.
     * @return The points awarded.
     */
    public int getPointsAwarded() {
        return pointsAwarded;
    }

    public void setPointsAwarded(int pointsAwarded) {
        this.pointsAwarded = pointsAwarded;
    }

    /**
     * The name of the object being awarded.
     * @return The name of the object being awarded.
     */
    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

}
