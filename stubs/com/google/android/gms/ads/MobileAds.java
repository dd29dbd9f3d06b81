// Stand-in for Google Mobile Ads (the ad service), not the real SDK: every ad loads at once and
// is "watched" in full the moment it is shown. Seam: failLoads makes loads fail, for the tests of
// the app's "ad not loaded" paths.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    /**
     * Seam for tests: while true, every load of an InterstitialAd or a RewardedVideoAd fails (the
     * rewarded listener hears onRewardedVideoAdFailedToLoad and isLoaded() stays false). The
     * banner is not affected. Static for the process: a test that sets it clears it again.
     */
    public static volatile boolean failLoads = false;

    private MobileAds() {
    }

    /**
     * Does nothing: the stand-in needs no setup.
     */
    public static void initialize(Context context, String applicationId) {
    }

    /**
     * A new rewarded video ad for this caller, not loaded yet.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Returns a new object on every call, unlike the SDK, which hands out one shared instance.
        return new RewardedVideoAd(context);
    }
}
