// Stand-in part of the ad SDK (com.alsatec.fineadsdk): the plain view of one loaded ad, used by the
// SDK's binders, cards and dialogs. It shows the ad's own view when it has one, else its title and
// text.
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatec.fineadsdk.entities.BaseAd;

public class AdContentView extends LinearLayout {

    public AdContentView(Context context, BaseAd ad) {
        super(context);
        setOrientation(VERTICAL);
        if (ad.adView != null) {
            if (ad.adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) ad.adView.getParent()).removeView(ad.adView);
            }
            addView(ad.adView);
        } else {
            addText(ad.title);
            addText(ad.text);
        }
    }

    private void addText(String text) {
        if (text == null) return;
        TextView view = new TextView(getContext());
        view.setText(text);
        addView(view);
    }

    /** Puts the ad's view into container in place of an earlier one. */
    public static AdContentView show(ViewGroup container, BaseAd ad) {
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i) instanceof AdContentView) container.removeViewAt(i);
        }
        AdContentView view = new AdContentView(container.getContext(), ad);
        container.addView(view);
        return view;
    }
}
