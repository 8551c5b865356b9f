// Stand-in for the ad SDK's (com.alsatec.fineadsdk) helper for Admob content ads: matches two loaded ads and
// builds the report of a shown or clicked ad.
package com.alsatec.fineadsdk;

import com.alsatec.fineadsdk.entities.BaseAd;
import com.alsatec.fineadsdk.entities.FineADInfoVo;

public class AdmobContentAdHelper {
    private static final String SOURCE = "admob_content";

    /** The same ad: one object, or the same network ad id and headline. */
    public static boolean isSameAd(BaseAd ad, BaseAd other) {
        return FacebookAdHelper.isSameAd(ad, other);
    }

    public static FineADInfoVo buildAdInfo(boolean isClick, BaseAd ad) {
        return FacebookAdHelper.buildAdInfo(isClick, ad, SOURCE);
    }
}
