// Stand-in for Google Mobile Ads (the ad service), not the real SDK: a full-screen ad. A load
// succeeds at once unless MobileAds.failLoads is set; showing a loaded ad "closes" it at once,
// which the listener hears as onAdClosed(); showing an ad that is not loaded does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The ID is not kept, and loadAd works without one, unlike the SDK, whose loadAd throws when
     * no ad unit ID was set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads an ad: loaded at once, or not at all while MobileAds.failLoads is set.
     */
    public void loadAd(AdRequest request) {
        loaded = !MobileAds.failLoads;
    }

    /**
     * True when an ad is loaded and not yet shown.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the loaded ad, which is closed at once: the listener hears onAdClosed(). The ad is
     * then spent. Does nothing when no ad is loaded.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
