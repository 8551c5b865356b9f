// Stand-in for the ad SDK's (com.alsatec.fineadsdk) helper for Facebook ads: matches two loaded ads and
// builds the report of a shown or clicked ad.
package com.alsatec.fineadsdk;

import android.text.TextUtils;

import com.alsatec.fineadsdk.entities.BaseAd;
import com.alsatec.fineadsdk.entities.FineADInfoVo;

public class FacebookAdHelper {
    private static final String SOURCE = "facebook";

    /** The same ad: one object, or the same network ad id and headline. */
    public static boolean isSameAd(BaseAd ad, BaseAd other) {
        if (ad == other) return true;
        if (ad == null || other == null) return false;
        return !TextUtils.isEmpty(ad.id) && ad.id.equals(other.id) && TextUtils.equals(ad.title, other.title);
    }

    public static FineADInfoVo buildAdInfo(boolean isClick, BaseAd ad) {
        return buildAdInfo(isClick, ad, SOURCE);
    }

    /** The report of a shown or clicked ad of the given source (the Admob helpers share it). */
    static FineADInfoVo buildAdInfo(boolean isClick, BaseAd ad, String source) {
        return new FineADInfoVo(ad.eventId, isClick, ad.id, ad.packageName, ad.advertiserName, ad.title, source);
    }
}
