// Stand-in for the ad SDK's (com.alsatec.fineadsdk) bottom ad dialog: shows its title and text, the
// ad of its id once loaded, and a close button.
package com.alsatec.fineadsdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatec.fineadsdk.AdLoader;
import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.BaseAd;
import com.alsatec.fineadsdk.listener.AdLoadListener;

import java.util.List;

public class ADBottomDialog extends Dialog implements AdLoadListener {
    private final AdLoader loader;
    private final FrameLayout adSlot;
    private AdDialogListener adDialogListener;
    private BaseAd ad;
    private boolean clicked;

    public ADBottomDialog(Context context, String adId, String title, String summary) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        content.addView(titleView);
        TextView summaryView = new TextView(context);
        summaryView.setText(summary);
        content.addView(summaryView);
        adSlot = new FrameLayout(context);
        content.addView(adSlot);
        Button close = new Button(context);
        close.setText(android.R.string.ok);
        close.setOnClickListener(v -> dismiss());
        content.addView(close);
        setContentView(content);
        if (getWindow() != null) getWindow().setGravity(Gravity.BOTTOM);
        loader = new AdLoader(context, adId, 0, this);
        loader.loadNetAd();
    }

    public void setAdDialogListener(AdDialogListener listener) {
        this.adDialogListener = listener;
    }

    /** The dialog may be closed for the user unless they are busy with its ad. */
    public boolean canCloseDialog() {
        return !clicked;
    }

    @Override
    public void dismiss() {
        loader.release();
        if (isShowing() && ad != null && adDialogListener != null) adDialogListener.onAdDismiss(ad);
        super.dismiss();
    }

    @Override
    public void onFineAdLoadSuccess(BaseAd ad) {
        this.ad = ad;
        AdContentView.show(adSlot, ad).setOnClickListener(v -> onFineAdClick(ad));
        if (adDialogListener != null) adDialogListener.onAdLoad(ad);
    }

    @Override
    public void onFineAdLoadSuccess(List<BaseAd> ads) {
        if (!ads.isEmpty()) onFineAdLoadSuccess(ads.get(0));
    }

    @Override
    public void onFineAdClick(BaseAd ad) {
        clicked = true;
        if (adDialogListener != null) adDialogListener.onAdClick(ad);
    }

    @Override
    public void onFineAdLoadError(BaseAd ad, AdError error) {
    }
}
