// Stand-in for the ad SDK's (com.alsatec.fineadsdk) loaded ad: the network's ad object and what the
// app and the SDK's views read from it.
package com.alsatec.fineadsdk.entities;

import android.view.View;

public class BaseAd {
    /** Tag set by the app when it shows the ad; its reports are matched by it. */
    public String eventId;
    /** 1 image, 10 native banner, 2 Admob content, 3 Admob app install, 8 Facebook. */
    public int adType;
    /** 2 Facebook, 8 Mintegral. */
    public int platform;
    /** 1 native, 10 banner. */
    public int style;
    /** The network's id of this ad, its headline, text, advertiser and advertised package. */
    public String id;
    public String title;
    public String text;
    public String advertiserName;
    public String packageName;
    /** A ready view of the ad (banners), or null. */
    public View adView;
    public Object facebookAd;
    public Object mintegralAd;

    @Override
    public String toString() {
        return "BaseAd{eventId=" + eventId + ", adType=" + adType + ", platform=" + platform
                + ", style=" + style + ", id=" + id + ", title=" + title + "}";
    }
}
