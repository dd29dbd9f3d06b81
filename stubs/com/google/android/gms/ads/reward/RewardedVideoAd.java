// Stand-in for Google Mobile Ads (the ad service), not the real SDK: a rewarded video ad. A load
// succeeds at once (the listener hears onRewardedVideoAdLoaded()) unless MobileAds.failLoads is
// set (it hears onRewardedVideoAdFailedToLoad(3) and isLoaded() stays false). Showing a loaded
// video plays it through at once: the listener hears onRewarded with an amount of 1, then
// onRewardedVideoAdClosed(), and the video is spent. Showing when nothing is loaded does
// nothing. Callbacks run on the calling thread.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    /**
     * The error code a failed load reports: no ad to serve.
     */
    private static final int ERROR_CODE_NO_FILL = 3;

    private RewardedVideoAdListener listener;
    private boolean loaded;

    /**
     * Made by MobileAds.getRewardedVideoAdInstance(Context), which is what the app calls.
     */
    public RewardedVideoAd(Context context) {
    }

    /**
     * Destroys the ad: it is no longer loaded and its listener hears nothing more.
     */
    public void destroy(Context context) {
        loaded = false;
        listener = null;
    }

    /**
     * True when a video is loaded and not yet shown.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the loaded video, which is watched to its end and closed at once.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        RewardedVideoAdListener l = listener;
        if (l != null) {
            // Only onRewarded and onRewardedVideoAdClosed are called here. The SDK also reports
            // the video as opened and started, and takes the amount from the ad unit's settings
            // rather than a fixed 1.
            l.onRewarded(new RewardItem(1));
            l.onRewardedVideoAdClosed();
        }
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * adUnitId and request are ignored here.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        RewardedVideoAdListener l = listener;
        if (MobileAds.failLoads) {
            loaded = false;
            if (l != null) {
                l.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        } else {
            loaded = true;
            if (l != null) {
                l.onRewardedVideoAdLoaded();
            }
        }
    }
}
