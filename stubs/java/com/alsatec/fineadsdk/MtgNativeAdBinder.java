// Stand-in for the ad SDK's (com.alsatec.fineadsdk) binder of Mintegral native ads into a list row:
// the row shows the ad's title and text.
package com.alsatec.fineadsdk;

import android.content.Context;
import android.view.ViewGroup;

import com.alsatec.fineadsdk.entities.BaseAd;
import com.alsatec.fineadsdk.ui.AdContentView;

public class MtgNativeAdBinder {

    public static void bind(Context context, BaseAd ad, ViewGroup row) {
        AdContentView.show(row, ad);
    }
}
