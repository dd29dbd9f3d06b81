// Stand-in for Google Mobile Ads (the ad service), not the real SDK: the listener of an
// interstitial ad. onAdClosed() is called when a shown ad is closed.
package com.google.android.gms.ads;

public class AdListener {
    /**
     * The ad was closed. Does nothing unless overridden.
     */
    public void onAdClosed() {
    }
}
