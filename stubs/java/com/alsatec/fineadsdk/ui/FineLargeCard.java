// Stand-in for the ad SDK's (com.alsatec.fineadsdk) cross-promotion large card: shows the ad of its cos
// id like a native banner card, hidden while none is loaded.
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;

public class FineLargeCard extends NativeBannerCardLayout {

    public FineLargeCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCosId(String cosId) {
        setFineAdId(cosId);
    }
}
