// Stand-in for the ad SDK's (com.alsatec.fineadsdk) cross-promotion icon: shows the ad of its cos
// id like a native banner card, hidden while none is loaded.
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;

public class FineIcon extends NativeBannerCardLayout {

    public FineIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCosId(String cosId) {
        setFineAdId(cosId);
    }
}
