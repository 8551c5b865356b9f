// Stand-in for Mintegral's rewarded video handler (com.mintegral.msdk.out.MTGRewardVideoHandler): it
// never has a video ready, so show() does nothing.
package com.mintegral.msdk.out;

public class MTGRewardVideoHandler {
    private boolean cacheCleared;

    public boolean isReady() {
        return false;
    }

    public void show(String rewardId, String userId) {
    }

    public void clearVideoCache() {
        cacheCleared = true;
    }
}
