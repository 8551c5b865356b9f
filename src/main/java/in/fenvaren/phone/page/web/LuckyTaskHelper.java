package in.fenvaren.phone.page.web;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.BaseAd;
import com.alsatec.fineadsdk.listener.AdLoadListener;

import common.util.log.Logger;

import in.fenvaren.phone.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the ads a lucky task is chosen from: every ad id of the comma-separated list through
 * AdHelper. When all have answered, the listener gets the loaded ads as one list, or an error when
 * none loaded; clicks are passed on. The ads load on the main thread after load() returns, answers
 * arrive there too; after release() none do.
 */
public class LuckyTaskHelper {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BaseAd> loadedAds = new ArrayList<>();
    private AdLoadListener listener;
    private AdError lastError;
    private int pending;

    public void load(String adIds, int luckyTypeId, AdLoadListener adLoadListener) {
        Logger.info("LuckyTaskHelper load, adIds:" + adIds + ", luckyTypeId:" + luckyTypeId);
        listener = adLoadListener;
        mainHandler.post(() -> {
            List<String> ids = new ArrayList<>();
            for (String id : TextUtils.isEmpty(adIds) ? new String[0] : adIds.split(",")) {
                if (!TextUtils.isEmpty(id.trim())) {
                    ids.add(id.trim());
                }
            }
            pending = ids.size();
            if (pending == 0) {
                mainHandler.post(LuckyTaskHelper.this::deliver);
            }
            for (String id : ids) {
                AdAnswer answer = new AdAnswer();
                if (!App.getInstance().getADHelper().loadNetAd(id, answer)) {
                    answer.onFineAdLoadError(null, new AdError("no ad for " + id));
                }
            }
        });
    }

    public void release() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void deliver() {
        if (listener == null) {
            return;
        }
        if (loadedAds.isEmpty()) {
            listener.onFineAdLoadError(null, lastError != null ? lastError : new AdError("no ad ids"));
        } else {
            listener.onFineAdLoadSuccess(new ArrayList<>(loadedAds));
        }
    }

    /** The answer for one ad id; only its first result counts. */
    private class AdAnswer implements AdLoadListener {
        private boolean answered;

        private void answer(List<BaseAd> ads, AdError error) {
            mainHandler.post(() -> {
                if (answered) {
                    return;
                }
                answered = true;
                if (ads != null) {
                    loadedAds.addAll(ads);
                } else {
                    lastError = error;
                }
                if (--pending == 0) {
                    deliver();
                }
            });
        }

        @Override
        public void onFineAdLoadSuccess(BaseAd baseAd) {
            List<BaseAd> ads = new ArrayList<>();
            ads.add(baseAd);
            answer(ads, null);
        }

        @Override
        public void onFineAdLoadSuccess(List<BaseAd> ads) {
            answer(ads, null);
        }

        @Override
        public void onFineAdLoadError(BaseAd baseAd, AdError error) {
            answer(null, error);
        }

        @Override
        public void onFineAdClick(BaseAd baseAd) {
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onFineAdClick(baseAd);
                }
            });
        }
    }
}
