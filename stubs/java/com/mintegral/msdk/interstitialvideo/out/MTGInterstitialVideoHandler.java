// Stand-in for Mintegral's interstitial video handler
// (com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler): it never has a video ready,
// so show() does nothing.
package com.mintegral.msdk.interstitialvideo.out;

public class MTGInterstitialVideoHandler {
    private boolean cacheCleared;

    public boolean isReady() {
        return false;
    }

    public void show() {
    }

    public void clearVideoCache() {
        cacheCleared = true;
    }
}
