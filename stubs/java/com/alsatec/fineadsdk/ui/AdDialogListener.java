// Stand-in for the ad SDK's (com.alsatec.fineadsdk) listener of its ad views and dialogs.
package com.alsatec.fineadsdk.ui;

import com.alsatec.fineadsdk.entities.BaseAd;

public interface AdDialogListener {

    void onAdLoad(BaseAd ad);

    void onAdClick(BaseAd ad);

    void onAdDismiss(BaseAd ad);
}
