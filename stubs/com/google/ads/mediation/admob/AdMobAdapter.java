// Stand-in for the AdMob mediation adapter of Google Mobile Ads (the ad service), not the real
// SDK: the app only uses its class literal to tag extras on an ad request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
