/*
 * Starts the Facebook Audience Network SDK and logs the initialization result's message through
 * this listener.
 */
package in.fenvaren.phone.ad;

import android.content.Context;

import common.util.log.Logger;

import com.facebook.ads.AudienceNetworkAds;

public class AdInitListener implements AudienceNetworkAds.InitListener {

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        Logger.info("FBAudienceNetwork, message: " + result.getMessage());
    }

    /**
     * Skips initialization when the SDK already reports itself initialized, so a repeated call
     * does nothing.
     */
    public static void initAds(Context applicationContext) {
        if (!AudienceNetworkAds.isInitialized(applicationContext)) {
            AudienceNetworkAds
                    .buildInitSettings(applicationContext)
                    .withInitListener(new AdInitListener()).initialize();
        }
    }
}
