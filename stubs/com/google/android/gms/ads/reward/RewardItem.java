// Stand-in for Google Mobile Ads (the ad service), not the real SDK: the reward of a rewarded
// video; getAmount() is the amount.
package com.google.android.gms.ads.reward;

public class RewardItem {
    private final int amount;

    RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
