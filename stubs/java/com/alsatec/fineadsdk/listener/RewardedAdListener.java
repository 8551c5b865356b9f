// Stand-in for the ad SDK's (com.alsatec.fineadsdk) rewarded/interstitial listener. Callbacks that
// one of its implementers does not implement are no-op defaults.
package com.alsatec.fineadsdk.listener;

public interface RewardedAdListener extends AdLoadListener {

    default void onRewardedVideoShown() {
    }

    void onRewardedVideoClosed();

    void onRewardedVideoCompleted();

    default void onFineAdImpression() {
    }

    default void onInterstitialDismissed() {
    }

    default void onInterstitialShown() {
    }
}
