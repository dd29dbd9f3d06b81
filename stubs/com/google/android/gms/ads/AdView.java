// Stand-in for Google Mobile Ads (the ad service), not the real SDK: the banner ad, an empty view
// made from the layout. Loading and destroying it change nothing the app can see.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads a banner: it always succeeds, and an empty view shows it.
     */
    public void loadAd(AdRequest request) {
    }

    /**
     * Destroys the banner.
     */
    public void destroy() {
    }
}
