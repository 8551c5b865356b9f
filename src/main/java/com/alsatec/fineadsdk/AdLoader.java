/*
 * Loads one ad or a batch of ads for an ad id through AdInfoLoader and relays the outcome to an
 * AdLoadListener. The configuration comes from rotating adIndex over the id's groups and from
 * walking position through one group's items, and each no-fill error moves position on and retries
 * with the next item. In batch mode with sdkType 1, single successes collect in pendingAds until
 * desireSize is reached, or until an error flushes what has arrived. Every final dispatch nulls
 * context, so an instance delivers one result and later load calls return false.
 */
package com.alsatec.fineadsdk;

import android.content.Context;

import com.alsatec.fineadsdk.entities.BaseAd;
import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.entities.FineAdInfoEx;
import com.alsatec.fineadsdk.listener.AdLoadListener;
import com.alsatec.fineadsdk.listener.RewardedAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself to the loader as the callback, so load results and rewarded events arrive here
 * first and are then filtered or batched before they reach the caller's listener.
 */
public class AdLoader implements AdLoadListener, RewardedAdListener {
    /**
     * Fixed by the constructor: the five-argument form sets batch mode, which decides whether the
     * no-fill retry calls loadNetAds or loadNetAd.
     */
    private final boolean multiAd;
    private String adId;
    private int adIndex;
    private AdLoadListener listener;
    private AdsLoadedCallback adsCallback;
    private Context context;
    /**
     * Index into the chosen group's adItems. It starts at 0 and grows by one per no-fill, so the
     * item list acts as an ordered fallback chain.
     */
    private int position;
    private int desireSize;
    /**
     * True only while a batch load with sdkType 1 is running. It makes single-ad successes
     * accumulate in pendingAds instead of being forwarded one at a time.
     */
    private boolean multiLoading;
    private List<BaseAd> pendingAds;

    public AdLoader(Context context, String adId, int adIndex, AdLoadListener listener) {
        this.adId = adId;
        this.listener = listener;
        this.context = context;
        this.adIndex = adIndex;
        this.position = 0;
        this.desireSize =0;
        multiAd = false;
        multiLoading = false;
        adsCallback = null;
    }

    public AdLoader(Context context, String adId, int adIndex, AdLoadListener listener, int desireSize) {
        this.adId = adId;
        this.listener = listener;
        this.context = context;
        this.adIndex = adIndex;
        this.position = 0;
        this.desireSize = desireSize;
        multiAd = true;
        multiLoading = false;
        adsCallback = null;
    }

    /**
     * Rewarded events are forwarded only when the caller's listener also implements
     * RewardedAdListener, and are dropped otherwise.
     */
    @Override
    public void onRewardedVideoShown() {
        if (listener != null && listener instanceof RewardedAdListener) {
            RewardedAdListener rewardedAd = (RewardedAdListener) listener;
            rewardedAd.onRewardedVideoShown();
        }
    }

    public boolean loadNetAd() {
        AdLog.i("loadNetAD adId:" + adId + ", position: " + position);
        if (this.context == null) {
            AdLog.e("bad request! context null!");
            return false;
        }
        // Cleared so that a single-ad load never takes the accumulation branch in
        // onFineAdLoadSuccess.
        multiLoading = false;
        AdInfoLoader loader = AdInfoLoader.getInstance(this.context);
        if (null != loader) {
            FineAdInfo info = findAdInfo(loader, adId);
            if (info != null) {
                AdLog.d("loadNetAD info:" + info);
                // An unsupported item returns false without dispatching anything. The no-fill
                // retry path then reports the previous error, because context is still set.
                if (AdLog.isSupported(context, info)) {
                    loader.loadAd(this.context, null, info, this);
                    return true;
                }
            } else {
                AdLog.i("error! FineAdInfo null!");
            }
        }
        return false;
    }

    public boolean loadNetAds() {
        AdLog.i("loadNetADs adId:" + adId + ", position: " + position + ", desireSize:" + desireSize);
        if (this.context == null) {
            AdLog.e("bad request! context null!");
            return false;
        }
        AdInfoLoader loader = AdInfoLoader.getInstance(this.context);
        if (null != loader) {
            FineAdInfo info = findAdInfo(loader, adId);
            AdLog.d("loadNetADs info:" + info);
            // When the item is missing or can't be batched, the caller hears about it here through
            // dispatchError, which also nulls context.
            if (info != null && isMultiSupported(info)) {
                if (AdLog.isSupported(context, info)) {
                    loader.loadAds(this.context, info, this, desireSize);
                    // Only sdkType 1 gets client-side batching. For other types, list results
                    // arrive through onFineAdLoadSuccess(List) and go straight out.
                    if (info.sdkType == 1) {
                        multiLoading = true;
                    } else {
                        multiLoading = false;
                    }
                    return true;
                }
            } else {
                AdLog.i("error! FineAdInfo null or not support multi");
                dispatchError(null, new AdError("FineAdInfo null or not support multi"));
            }
        }
        multiLoading = false;
        return false;
    }

    /**
     * Later callbacks are then dropped, because every relay checks listener for null first.
     */
    public void release() {
        listener = null;
    }

    @Override
    public void onFineAdClick(BaseAd baseAd) {
        if (listener != null) {
            listener.onFineAdClick(baseAd);
        }
    }

    @Override
    public void onFineAdLoadError(BaseAd baseAd, AdError error) {
        AdLog.i("onFineAdLoadError, error:" + error + ", notFill:" + (error != null && error.isNotFill()) + ", position:" + position);
        if (multiLoading && multiAd) {
            // A partial batch beats an error. With desireSize 3, if two ads have arrived and the
            // third fails, the caller receives a list of two.
            if (null != pendingAds && pendingAds.size() > 0) {
                dispatchSuccessList(this.pendingAds);
                this.pendingAds = null;
            } else {
                // A null context means a result was already dispatched, so nothing more is sent.
                if (context == null) {
                    AdLog.w("empty error!");
                } else if (error != null && error.isNotFill()) {
                    position++;
                    if (!loadNetAds()) {
                        // loadNetAds may have sent the error already, which clears context.
                        if (context != null) dispatchError(baseAd, error);
                    } else {
                        AdLog.i("retry load ads");
                    }
                } else {
                    dispatchError(baseAd, error);
                    multiLoading = false;
                }
            }
        } else {
            if (error != null && error.isNotFill()) {
                // No fill: fall back to the next configured ad source
                position++;
                AdLog.i("NotFill start try");
                boolean succ = multiAd ? loadNetAds() : loadNetAd();
                if (!succ) {
                    if (context != null) dispatchError(baseAd, error);
                } else {
                    AdLog.i("retry load ads");
                }
            } else {
                dispatchError(baseAd, error);
                multiLoading = false;
            }
        }
    }

    @Override
    public void onFineAdLoadSuccess(BaseAd ad) {
        if (multiLoading && multiAd) {
            if (null == pendingAds) {
                pendingAds = new ArrayList<>();
            }
            pendingAds.add(ad);
            // Uses exact equality: the list goes out the moment its size matches desireSize, and
            // pendingAds is reset for any further ads.
            if (desireSize == pendingAds.size()) {
                dispatchSuccessList(pendingAds);
                pendingAds = null;
            }
        } else {
            dispatchSuccess(ad);
        }
    }

    @Override
    public void onRewardedVideoClosed() {
        if (listener != null && listener instanceof RewardedAdListener) {
            RewardedAdListener rewardedAd = (RewardedAdListener) listener;
            rewardedAd.onRewardedVideoClosed();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        if (listener != null && listener instanceof RewardedAdListener) {
            RewardedAdListener rewardedAd = (RewardedAdListener) listener;
            rewardedAd.onRewardedVideoCompleted();
        }
    }

    private void dispatchSuccess(BaseAd ad) {
        // Marks the loader finished. Context is never assigned again, so every later loadNetAd or
        // loadNetAds fails its context check.
        context = null;
        if (null != listener) {
            listener.onFineAdLoadSuccess(ad);
        }
    }


    private void dispatchError(BaseAd ad, AdError error) {
        context = null;
        if (null != listener) {
            listener.onFineAdLoadError(ad, error);
        }
    }

    /**
     * The list from the loader is forwarded as is and never merged with pendingAds.
     */
    @Override
    public void onFineAdLoadSuccess(List<BaseAd> ads) {
        dispatchSuccessList(ads);
    }

    /**
     * Both the listener and the optional adsCallback receive the same list.
     */
    private void dispatchSuccessList(List<BaseAd> ads) {
        context = null;
        if (null != listener) {
            listener.onFineAdLoadSuccess(ads);
        }

        if (null != adsCallback) {
            adsCallback.onAdsLoaded(ads);
        }
    }

    // Picks the ad group by adIndex (rotating) and the ad inside it by the current fallback position
    private FineAdInfo findAdInfo(AdInfoLoader adInfoLoader, String adId) {
        FineAdInfo info = null;
        FineAdInfoAdvanced itemAdInfoAdvanced = adInfoLoader.getAdInfoAdvanced(adId);
        if (null != itemAdInfoAdvanced
                && (null != itemAdInfoAdvanced.adInfoExItems && itemAdInfoAdvanced.adInfoExItems.size() > 0)) {
            // The modulo rotates through the groups. For example, adIndex 5 with 3 groups selects
            // group 2.
            int index = this.adIndex % itemAdInfoAdvanced.adInfoExItems.size();
            FineAdInfoEx itemAdInfo = itemAdInfoAdvanced.adInfoExItems.get(index);
            if (null != itemAdInfo
                    && (null != itemAdInfo.adItems && itemAdInfo.adItems.size() > 0)) {
                // When position passes the end, null is returned and the fallback chain stops.
                // With 2 items, the second no-fill makes position 2, findAdInfo returns null, and
                // the last error is reported.
                if ((position >= 0) && (position < itemAdInfo.adItems.size())) {
                    info = itemAdInfo.adItems.get(position);
                }
            }
        }
        return info;
    }

    private boolean isMultiSupported(FineAdInfo info) {
        boolean ret = false;
        // Batching needs showType 1 and one of the sdkType values 1, 2, 3 or 8. Anything else
        // makes loadNetAds report an error.
        if (info.showType == 1) {
            switch (info.sdkType) {
                case 2:
                case 1:
                case 3:
                case 8:
                    ret = true;
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    @Override
    public void onFineAdImpression() {
        if (listener != null && listener instanceof RewardedAdListener) {
            RewardedAdListener rewardedAd = (RewardedAdListener) listener;
            rewardedAd.onFineAdImpression();
        }
    }

    /**
     * Optional extra receiver for batch results. It is notified after the listener in
     * dispatchSuccessList.
     */
    public interface AdsLoadedCallback {
        void onAdsLoaded(List<BaseAd> ads);
    }
}
