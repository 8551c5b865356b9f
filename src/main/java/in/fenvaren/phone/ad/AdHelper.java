/*
 * Wraps the ad SDK with a one-time, network-dependent configuration that includes an image loader,
 * lookup and loading by ad id, matching of ads by type, and reporting of ad records. cacheAdInfos
 * and setAdClick buffer records in adInfoList, and flushAdInfos posts them in one batch once ten
 * accumulate. sendAdClick and sendAdEvent post a single record at once. Ad types 8, 3 and 2 go to
 * FacebookAdHelper, AdmobAppInstallAdHelper and AdmobContentAdHelper, and any other type is never
 * matched or reported.
 */
package in.fenvaren.phone.ad;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alsatec.fineadsdk.AdInfoLoader;
import com.alsatec.fineadsdk.AdLoader;
import com.alsatec.fineadsdk.AdmobAppInstallAdHelper;
import com.alsatec.fineadsdk.AdmobContentAdHelper;
import com.alsatec.fineadsdk.FacebookAdHelper;
import com.alsatec.fineadsdk.callback.AdImageLoader;
import com.alsatec.fineadsdk.listener.AdLoadListener;
import com.alsatec.fineadsdk.listener.RewardedAdListener;
import com.alsatec.fineadsdk.entities.BaseAd;
import com.alsatec.fineadsdk.entities.FineADInfoListVo;
import com.alsatec.fineadsdk.entities.FineADInfoVo;
import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;

import common.util.log.Logger;

import in.fenvaren.phone.App;
import in.fenvaren.phone.account.SocialAccountManager;
import in.fenvaren.phone.data.network.bean.ServerResponse;
import in.fenvaren.phone.c.ApiClient;
import in.fenvaren.phone.env.AppInstallManager;
import in.fenvaren.phone.net.config.AdConfigHelper;
import in.fenvaren.phone.util.NetworkUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 对ad的操作进行进一步封装
 */
public class AdHelper {

    /**
     * Set only after a configuration run, so a call made without network does nothing and a later
     * call tries again.
     */
    private static boolean adInitialized;

    private static AdHelper instance;
    private Context appContext;
    private AdInfoLoader adSdk;

    /**
     * Records waiting to be posted; flushAdInfos replaces this list rather than clearing it.
     */
    private List<FineADInfoVo> adInfoList = new ArrayList<>();

    /**
     * The first caller's application context is kept for the life of the process; later contexts
     * are ignored.
     */
    public static synchronized AdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdHelper(context);
        }
        return instance;
    }

    private AdHelper(Context context) {
        this.appContext = context.getApplicationContext();
        this.adSdk = AdInfoLoader.getInstance(appContext);
    }

    public static void initDataConfig(final Context context) {
        Logger.debug("FA initDataConfig:" + adInitialized);
        if (!adInitialized && NetworkUtils.isNetworkAvailable(context)) {
            AdInfoLoader.getInstance(context).initConfig(context, "http://ads.service.example/Ads/", NetworkUtils.getUserAgent(), AdIdProvider.AD_IDS, AppInstallManager.VERSION_CODE);
            // App.getInstance() must already be set, since the locale for the second config is
            // read from it.
            String langRegion = App.getInstance().getUserLocale();
            AdInfoLoader.getInstance(context).initLocaleConfig(context, "http://ads.service.example/Ads/", NetworkUtils.getUserAgent(), AdIdProvider.LOCALE_AD_IDS, langRegion, AppInstallManager.VERSION_CODE);
            // The image loader is installed in the same guarded run, so it stays unset while no
            // network has been available.
            AdInfoLoader.setImageLoader(new AdImageLoader() {
                @Override
                public String getDeviceInfo(Context context) {
                    return "";
                }

                @Override
                public String getBaseUrl() {
                    return "http://ads.service.example/Ads/";
                }

                @Override
                public String getClientInfo(Context context) {
                    return AdConfigHelper.getClientInfo(context);
                }

                @Override
                public String getUserAgent(Context context) {
                    return NetworkUtils.getUserAgent();
                }

                @Override
                public void loadImage(ImageView imageView, String url) {
                    // GIF URLs load as animated GIFs with all disk caching; any other URL,
                    // including one without an extension, loads as a bitmap.
                    if (isGifUrl(url, false)) {
                        Glide.with(imageView).asGif().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).load(url).into(imageView);
                    } else {
                        Glide.with(imageView).asBitmap().load(url).into(imageView);
                    }
                }

            });
            adInitialized = true;
        }
    }

    /**
     * Returns -100 when the SDK has no info for the id.
     */
    public int getShowType(String adId) {
        FineAdInfoAdvanced adInfo = adSdk.getAdInfo(adId);
        if (adInfo != null) {
            return adInfo.showType;
        } else {
            return -100;
        }
    }

    /**
     * 加载adId的广告
     */
    public boolean loadNetAd(String adId, AdLoadListener adLoadListener) {
        Logger.debug("loadNetAD adId:" + adId + ", adShowTimes:");
        // A new AdLoader is made on each call, and its loadNetAd result is returned unchanged.
        return new AdLoader(appContext, adId, 0, adLoadListener).loadNetAd();
    }

    /**
     * Loads a rewarded/interstitial ad; AdLoader forwards the rewarded callbacks to the listener.
     */
    public boolean loadRewardedAd(String adId, RewardedAdListener rewardedAdListener) {
        return new AdLoader(appContext, adId, 0, rewardedAdListener).loadNetAd();
    }

    /**
     * Looks at the text from the last dot. "a/b.GIF" gives ".gif" and true, and "x.gif?w=1" gives
     * false. A string with no dot, or with only a leading dot, returns defValue, and a null str
     * throws.
     */
    public static boolean isGifUrl(String str, boolean defValue) {
        int index = str.lastIndexOf(".");
        if (index < 1) {
            return defValue;
        } else {
            String ext = str.substring(index);
            return ext.toLowerCase().equals(".gif");
        }
    }

    /**
     * Returns the first list entry of the same type that the type's helper reports as the same, or
     * null when none match. The candidate is passed first and adToSearch second.
     */
    public BaseAd findSameAd(BaseAd adToSearch, List<BaseAd> fineAdEntityList) {
        BaseAd entitySame = null;

        for (BaseAd fineAdEntity : fineAdEntityList) {
            if (fineAdEntity.adType != adToSearch.adType) continue;

            if (fineAdEntity.adType == 8) {
                if (FacebookAdHelper.isSameAd(fineAdEntity, adToSearch)) {
                    entitySame = fineAdEntity;
                    Logger.verbose("findSameFineAdEntity, " + fineAdEntity);
                    break;
                }
            } else if (fineAdEntity.adType == 3) {
                if (AdmobAppInstallAdHelper.isSameAd(fineAdEntity, adToSearch)) {
                    entitySame = fineAdEntity;
                    Logger.verbose("findSameFineAdEntity, " + fineAdEntity);
                    break;
                }
            } else if (fineAdEntity.adType == 2) {
                if (AdmobContentAdHelper.isSameAd(fineAdEntity, adToSearch)) {
                    entitySame = fineAdEntity;
                    Logger.verbose("findSameFineAdEntity, " + fineAdEntity);
                    break;
                }
            }
        }

        return entitySame;
    }

    /**
     * A null or empty id returns false without asking the SDK.
     */
    public boolean hasAd(String adId) {
        if (TextUtils.isEmpty(adId)) return false;
        return adSdk.getAdInfo(adId) != null;
    }

    /**
     * Posts at once, outside the buffer. For an unsupported type buildAdInfo gives null and
     * nothing is sent.
     */
    public void sendAdClick(BaseAd fineAdEntity, boolean isClicked) {
        Logger.info("sendAdEvent, click:" + isClicked);
        FineADInfoVo fineADInfoVo = buildAdInfo(fineAdEntity, isClicked);
        if (fineADInfoVo != null) {
            sendAdEvent(fineADInfoVo);
        }
    }

    /**
     * The user id is read when the post is made. Both outcomes are only logged, so records from a
     * failed post are not buffered again.
     */
    public void postAdInfoList(final List<FineADInfoVo> fineADInfoVoList) {
        String userId = SocialAccountManager.getInstance().getUserId();
        Logger.info("doSendAdEventList, userId:" + userId + ", size:" + fineADInfoVoList.size());
        ApiClient.requireInstance().sendAdDisplay(new FineADInfoListVo(fineADInfoVoList, userId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse>() {
                    @Override
                    public void accept(ServerResponse serverResponse) throws Exception {
                        Logger.info("postADInfoList onNext, serverResponse:" + serverResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info("postADInfoList, onError:" + throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Uses the same type dispatch as findSameAd for one pair. Differing types, or any type other
     * than 8, 3 or 2, give false.
     */
    public boolean isSameAd(BaseAd adFromCache, BaseAd preloadAd) {
        boolean same = false;

        if (adFromCache.adType == preloadAd.adType) {
            if (preloadAd.adType == 8) {
                if (FacebookAdHelper.isSameAd(preloadAd, adFromCache)) {
                    same = true;
                    Logger.verbose("findSameFineAdEntity, " + preloadAd);
                }
            } else if (preloadAd.adType == 3) {
                if (AdmobAppInstallAdHelper.isSameAd(preloadAd, adFromCache)) {
                    same = true;
                    Logger.verbose("findSameFineAdEntity, " + preloadAd);
                }
            } else if (preloadAd.adType == 2) {
                if (AdmobContentAdHelper.isSameAd(preloadAd, adFromCache)) {
                    same = true;
                    Logger.verbose("findSameFineAdEntity, " + preloadAd);
                }
            }
        }

        return same;
    }

    /**
     * Returns null for types other than 8, 3 and 2; every caller here skips a null record.
     */
    public FineADInfoVo buildAdInfo(BaseAd baseAd, boolean isClick) {
        FineADInfoVo fineADInfoVo = null;
        if (baseAd.adType == 8) {
            fineADInfoVo = FacebookAdHelper.buildAdInfo(isClick, baseAd);
        } else if (baseAd.adType == 3) {
            fineADInfoVo = AdmobAppInstallAdHelper.buildAdInfo(isClick, baseAd);
        } else if (baseAd.adType == 2) {
            fineADInfoVo = AdmobContentAdHelper.buildAdInfo(isClick, baseAd);
        }
        return fineADInfoVo;
    }

    /**
     * Ads without an eventId are skipped, since setAdClick finds buffered records by eventId. The
     * size check runs once after the loop, so a batch can exceed ten: 8 buffered plus 5 new posts
     * 13.
     */
    public void cacheAdInfos(List<BaseAd> fineAdEntityList) {
        for (BaseAd fineAdEntity : fineAdEntityList) {
            if (TextUtils.isEmpty(fineAdEntity.eventId)) continue;

            FineADInfoVo fineADInfoVo = buildAdInfo(fineAdEntity, false);
            if (fineADInfoVo != null) {
                adInfoList.add(fineADInfoVo);
            }
        }

        if (adInfoList.size() >= 10) {
            flushAdInfos();
        }
    }

    /**
     * 更新缓存中广告的点击状态
     */
    public void setAdClick(BaseAd fineAdEntity, Boolean isClicked) {
        //1. 先找到缓存的对象, 然后更新对象
        String eventId = fineAdEntity.eventId;
        if (TextUtils.isEmpty(eventId)) {
            // An ad without an eventId was never cached, so there is nothing to update.
            return;
        }

        // The first buffered record with this eventId is updated in place. After a flush that
        // record is gone, so a click adds a new record carrying the click state, and that addition
        // can itself trigger a flush.
        FineADInfoVo fineADInfoVo = null;
        for (FineADInfoVo fadInfoVo : adInfoList) {
            if (eventId.equals(fadInfoVo.getEventId())) {
                fineADInfoVo = fadInfoVo;
                break;
            }
        }

        // ADInfoVo找到了
        if (fineADInfoVo != null) {
            fineADInfoVo.setClick(isClicked);
        } else {
            fineADInfoVo = buildAdInfo(fineAdEntity, isClicked);
            if (fineADInfoVo != null) {
                adInfoList.add(fineADInfoVo);
                if (adInfoList.size() >= 10) {
                    flushAdInfos();
                }
            }
        }
    }

    /**
     * The buffer is replaced with a new list, so records added later never touch the list already
     * handed to postAdInfoList. An empty buffer posts nothing.
     */
    public void flushAdInfos() {
        int length = adInfoList.size();
        if (length == 0) return;

        postAdInfoList(adInfoList);
        adInfoList = new ArrayList<>();
    }

    /**
     * 点击广告发送的事件，将数据发送给服务器
     */
    public void sendAdEvent(FineADInfoVo fadInfoVo) {
        Logger.info("sendAdEvent, " + fadInfoVo);
        if (fadInfoVo == null) {
            Logger.info("sendAdEvent getADInfoVo null! ");
            return;
        }

        String userId = SocialAccountManager.getInstance().getUserId();
        Logger.info("sendAdEvent, userId:" + userId + ", info:" + fadInfoVo);
        // Sends the one record as a single-element list through the same endpoint as the batch
        // post; results are only logged.
        List<FineADInfoVo> fineADInfoVoList = new ArrayList<>();
        fineADInfoVoList.add(fadInfoVo);

        ApiClient.requireInstance().sendAdDisplay(new FineADInfoListVo(fineADInfoVoList, userId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse>() {
                    @Override
                    public void accept(ServerResponse serverResponse) throws Exception {
                        Logger.info("postADInfo onNext, serverResponse:" + serverResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info("postADInfo, onError:" + throwable.getLocalizedMessage());
                    }
                });
    }
}
