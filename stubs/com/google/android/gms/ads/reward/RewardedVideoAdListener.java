// Stand-in for Google Mobile Ads (the ad service), not the real SDK: the listener of a rewarded
// video ad, under the shrunk names the app implements.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    /**
     * The video was watched: the user earns the reward.
     */
    void onRewarded(RewardItem reward);

    /**
     * The video was closed.
     */
    void d();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    /**
     * The video was opened. Not called by the stand-in.
     */
    void I_();

    /**
     * A video was loaded.
     */
    void J_();

    /**
     * The video started playing. Not called by the stand-in.
     */
    void K_();

    /**
     * The app is left for the advertiser. Not called by the stand-in.
     */
    void L_();

    /**
     * The video played to its end. Not called by the stand-in.
     */
    void M_();
}
