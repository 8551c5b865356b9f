// Stand-in for the ad SDK's (com.alsatec.fineadsdk) native banner dialog: the same plain dialog as
// ImageAdDialogFragment (title, text, ad, close).
package com.alsatec.fineadsdk.ui;

import com.alsatec.fineadsdk.entities.BaseAd;

public class NativeBannerDialogFragment extends ImageAdDialogFragment {

    public static NativeBannerDialogFragment getInstance(String adId, String title, String summary, boolean all,
                                                         boolean countDown, AdDialogListener listener) {
        return init(new NativeBannerDialogFragment(), adId, null, title, summary, listener);
    }

    public static NativeBannerDialogFragment getLuckTaskInstance(BaseAd ad, String title, String tip, AdDialogListener listener) {
        return init(new NativeBannerDialogFragment(), null, ad, title, tip, listener);
    }
}
