// Stand-in for Google Mobile Ads (the ad service), not the real SDK: the listener of a rewarded
// video ad.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    /**
     * The video was watched: the user earns the reward.
     */
    void onRewarded(RewardItem reward);

    /**
     * The video was closed.
     */
    void onRewardedVideoAdClosed();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    /**
     * The video was opened. Not called by the stand-in.
     */
    void onRewardedVideoAdOpened();

    /**
     * A video was loaded.
     */
    void onRewardedVideoAdLoaded();

    /**
     * The video started playing. Not called by the stand-in.
     */
    void onRewardedVideoStarted();

    /**
     * The app is left for the advertiser. Not called by the stand-in.
     */
    void onRewardedVideoAdLeftApplication();

    /**
     * The video played to its end. Not called by the stand-in.
     */
    void onRewardedVideoCompleted();
}
