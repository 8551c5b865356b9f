// Stand-in for Facebook Audience Network's interstitial ad (com.facebook.ads.InterstitialAd): keeps
// its placement id; it never has an ad loaded, so show() does nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    private final String placementId;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return !destroyed && isAdLoaded();
    }

    public String getPlacementId() {
        return placementId;
    }

    public void destroy() {
        destroyed = true;
    }
}
