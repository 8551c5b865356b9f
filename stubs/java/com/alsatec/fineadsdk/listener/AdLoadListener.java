// Stand-in for the ad SDK's (com.alsatec.fineadsdk) load listener: the results of one ad load.
package com.alsatec.fineadsdk.listener;

import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.BaseAd;

import java.util.List;

public interface AdLoadListener {

    void onFineAdClick(BaseAd ad);

    void onFineAdLoadError(BaseAd ad, AdError error);

    void onFineAdLoadSuccess(BaseAd ad);

    void onFineAdLoadSuccess(List<BaseAd> ads);
}
