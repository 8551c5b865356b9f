// Stand-in for the ad SDK's (com.alsatec.fineadsdk) core. There is no ad server here: the ad ids the
// app declares (initConfig, initLocaleConfig) get one source each with no show or network type, and
// every load ends in a no-fill AdError, posted to the listener on the main thread as the SDK
// delivers its results.
package com.alsatec.fineadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.alsatec.fineadsdk.callback.AdImageLoader;
import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.entities.FineAdInfoEx;
import com.alsatec.fineadsdk.listener.AdLoadListener;

import java.util.HashMap;
import java.util.Map;

public class AdInfoLoader {
    private static AdInfoLoader instance;
    private static AdImageLoader imageLoader;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, FineAdInfoAdvanced> adInfos = new HashMap<>();
    private String baseUrl;
    private String userAgent;
    private String langRegion;
    private int versionCode;

    public static synchronized AdInfoLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdInfoLoader();
        }
        return instance;
    }

    public static void setImageLoader(AdImageLoader loader) {
        imageLoader = loader;
    }

    public synchronized void initConfig(Context context, String baseUrl, String userAgent, String[] adIds, int versionCode) {
        this.baseUrl = baseUrl;
        this.userAgent = userAgent;
        this.versionCode = versionCode;
        declare(adIds);
        AdLog.i("initConfig, " + adInfos.size() + " ad ids, no ad server: every load ends in no fill");
    }

    public synchronized void initLocaleConfig(Context context, String baseUrl, String userAgent, String[] adIds, String langRegion, int versionCode) {
        this.langRegion = langRegion;
        initConfig(context, baseUrl, userAgent, adIds, versionCode);
    }

    private void declare(String[] adIds) {
        for (String adId : adIds) {
            FineAdInfoEx group = new FineAdInfoEx();
            group.adItems.add(new FineAdInfo());
            FineAdInfoAdvanced advanced = new FineAdInfoAdvanced();
            advanced.adInfoExItems.add(group);
            adInfos.put(adId, advanced);
        }
    }

    public synchronized FineAdInfoAdvanced getAdInfoAdvanced(String adId) {
        return adInfos.get(adId);
    }

    public FineAdInfoAdvanced getAdInfo(String adId) {
        return getAdInfoAdvanced(adId);
    }

    public void loadAd(Context context, ViewGroup container, FineAdInfo info, AdLoadListener listener) {
        noFill(info, listener);
    }

    public void loadAds(Context context, FineAdInfo info, AdLoadListener listener, int desireSize) {
        noFill(info, listener);
    }

    private void noFill(FineAdInfo info, AdLoadListener listener) {
        AdLog.d("load " + info + ": no fill");
        mainHandler.post(() -> listener.onFineAdLoadError(null, new AdError(AdError.NO_FILL, "no fill")));
    }
}
