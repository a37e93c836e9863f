/*
 * Stand-in for a rewarded ad's reward (com.applovin.mediation.MaxReward): a label and an amount.
 */
package com.applovin.mediation;

public class MaxReward {
    private final String mLabel;
    private final int mAmount;

    public MaxReward(String label, int amount) {
        mLabel = label;
        mAmount = amount;
    }

    @Override
    public String toString() {
        return "MaxReward{label=" + mLabel + ", amount=" + mAmount + "}";
    }
}
