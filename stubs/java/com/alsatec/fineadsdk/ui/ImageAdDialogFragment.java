// Stand-in for the ad SDK's (com.alsatec.fineadsdk) ad dialog: shows its title and text, its ad (given,
// or loaded for its ad id) and a close button.
package com.alsatec.fineadsdk.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.alsatec.fineadsdk.AdLoader;
import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.BaseAd;
import com.alsatec.fineadsdk.listener.AdLoadListener;

import java.util.List;

public class ImageAdDialogFragment extends DialogFragment implements AdLoadListener {
    private String adId;
    private String title;
    private String text;
    private BaseAd ad;
    private AdDialogListener adDialogListener;
    private AdLoader loader;
    private FrameLayout adSlot;

    public static ImageAdDialogFragment getInstance(String adId, String title, String summary, boolean all,
                                                    boolean countDown, AdDialogListener listener) {
        return init(new ImageAdDialogFragment(), adId, null, title, summary, listener);
    }

    public static ImageAdDialogFragment getLuckTaskInstance(BaseAd ad, String title, String tip, AdDialogListener listener) {
        return init(new ImageAdDialogFragment(), null, ad, title, tip, listener);
    }

    static <T extends ImageAdDialogFragment> T init(T fragment, String adId, BaseAd ad, String title, String text,
                                                    AdDialogListener listener) {
        ImageAdDialogFragment f = fragment;
        f.adId = adId;
        f.ad = ad;
        f.title = title;
        f.text = text;
        f.adDialogListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        content.addView(titleView);
        TextView textView = new TextView(getContext());
        textView.setText(text);
        content.addView(textView);
        adSlot = new FrameLayout(getContext());
        content.addView(adSlot);
        Button close = new Button(getContext());
        close.setText(android.R.string.ok);
        close.setOnClickListener(v -> dismiss());
        content.addView(close);
        if (ad != null) {
            showAd();
        } else if (adId != null) {
            loader = new AdLoader(getContext(), adId, 0, this);
            loader.loadNetAd();
        }
        return content;
    }

    private void showAd() {
        AdContentView.show(adSlot, ad).setOnClickListener(v -> onFineAdClick(ad));
        if (adDialogListener != null) adDialogListener.onAdLoad(ad);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (loader != null) loader.release();
        if (ad != null && adDialogListener != null) adDialogListener.onAdDismiss(ad);
    }

    @Override
    public void onFineAdLoadSuccess(BaseAd ad) {
        this.ad = ad;
        if (adSlot != null) showAd();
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
    }
}
