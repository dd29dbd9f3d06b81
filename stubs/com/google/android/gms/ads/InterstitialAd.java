// Stand-in for Google Mobile Ads (the ad service), not the real SDK: a full-screen ad. A load
// succeeds at once unless MobileAds.failLoads is set; showing a loaded ad "closes" it at once,
// which the listener hears as c(); showing an ad that is not loaded does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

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
     * True when an ad is loaded and not yet shown (shrunk name of isLoaded).
     */
    public boolean a() {
        return loaded;
    }

    /**
     * Shows the loaded ad, which is closed at once: the listener hears c(). The ad is then spent.
     * Does nothing when no ad is loaded (shrunk name of show).
     */
    public void b() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.c();
        }
    }
}
