// Stand-in for Mintegral's banner view (com.mintegral.msdk.out.MTGBannerView): an empty view;
// release() drops its content.
package com.mintegral.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

public class MTGBannerView extends FrameLayout {

    public MTGBannerView(Context context) {
        super(context);
    }

    public void release() {
        removeAllViews();
    }
}
