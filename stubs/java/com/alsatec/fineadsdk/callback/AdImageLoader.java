// Stand-in for the ad SDK's (com.alsatec.fineadsdk) host callback: the app supplies device and
// client info and loads the ad images.
package com.alsatec.fineadsdk.callback;

import android.content.Context;
import android.widget.ImageView;

public interface AdImageLoader {

    String getDeviceInfo(Context context);

    String getBaseUrl();

    String getClientInfo(Context context);

    String getUserAgent(Context context);

    void loadImage(ImageView imageView, String url);
}
