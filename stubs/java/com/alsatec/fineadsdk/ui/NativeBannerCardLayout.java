// Stand-in for the ad SDK's (com.alsatec.fineadsdk) native banner card: loads the ad of its id and
// shows it (its view, or title and text); it stays hidden while no ad is loaded.
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.alsatec.fineadsdk.AdLoader;
import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.BaseAd;
import com.alsatec.fineadsdk.listener.AdLoadListener;

import java.util.List;

public class NativeBannerCardLayout extends FrameLayout implements AdLoadListener {
    private AdLoader loader;
    private AdDialogListener adDialogListener;

    public NativeBannerCardLayout(Context context) {
        this(context, null);
    }

    public NativeBannerCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setFineAdId(String adId) {
        if (loader != null) loader.release();
        loader = new AdLoader(getContext(), adId, 0, this);
        if (!loader.loadNetAd()) {
            onFineAdLoadError(null, new AdError("no ad for " + adId));
        }
    }

    public void setAdDialogListener(AdDialogListener listener) {
        this.adDialogListener = listener;
    }

    /** Called when a load ends: whether an ad shows now. */
    protected void onAdStatus(boolean shown) {
    }

    @Override
    public void onFineAdLoadSuccess(BaseAd ad) {
        removeAllViews();
        View content = new AdContentView(getContext(), ad);
        content.setOnClickListener(v -> onFineAdClick(ad));
        addView(content);
        setVisibility(VISIBLE);
        if (adDialogListener != null) adDialogListener.onAdLoad(ad);
        onAdStatus(true);
    }

    @Override
    public void onFineAdLoadSuccess(List<BaseAd> ads) {
        if (!ads.isEmpty()) onFineAdLoadSuccess(ads.get(0));
    }

    @Override
    public void onFineAdClick(BaseAd ad) {
        if (adDialogListener != null) adDialogListener.onAdClick(ad);
    }

    @Override
    public void onFineAdLoadError(BaseAd ad, AdError error) {
        removeAllViews();
        setVisibility(GONE);
        onAdStatus(false);
    }
}
