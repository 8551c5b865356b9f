// Stand-in for the ad SDK's (com.alsatec.fineadsdk) binder of Facebook native ads into a list row:
// the row shows the ad's title and text, and its AdChoices slot a plain "Ad" label.
package com.alsatec.fineadsdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatec.fineadsdk.entities.BaseAd;
import com.alsatec.fineadsdk.ui.AdContentView;

public class FacebookNativeAdBinder {

    public static void bindNative(ViewGroup row, BaseAd ad, int adChoicesId, boolean wholeRowClickable) {
        AdContentView.show(row, ad);
        View slot = row.findViewById(adChoicesId);
        if (slot instanceof ViewGroup && ((ViewGroup) slot).getChildCount() == 0) {
            TextView label = new TextView(row.getContext());
            label.setText("Ad");
            ((ViewGroup) slot).addView(label);
        }
    }

    public static void bindNativeBanner(ViewGroup row, BaseAd ad, int adChoicesId, boolean wholeRowClickable) {
        bindNative(row, ad, adChoicesId, wholeRowClickable);
    }
}
