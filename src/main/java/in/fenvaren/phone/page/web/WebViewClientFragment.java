package in.fenvaren.phone.page.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import common.util.log.Logger;

import io.reactivex.Observable;

import com.facebook.ads.InterstitialAd;
import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.BaseAd;
import com.alsatec.fineadsdk.listener.AdLoadListener;
import com.alsatec.fineadsdk.ui.ADBottomDialog;
import com.alsatec.fineadsdk.ui.AdDialogListener;
import com.alsatec.fineadsdk.ui.ImageAdDialogFragment;
import com.alsatec.fineadsdk.ui.NativeBannerCardLayout;
import com.alsatec.fineadsdk.ui.NativeBannerDialogFragment;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

import in.fenvaren.phone.App;
import in.fenvaren.phone.account.SocialAccountManager;
import in.fenvaren.phone.ad.AdIdProvider;
import in.fenvaren.phone.c.ApiClient;
import in.fenvaren.phone.base.BaseActivity;
import in.fenvaren.phone.data.network.bean.AppActiveVo;
import in.fenvaren.phone.data.network.bean.ServerResponse;
import in.fenvaren.phone.glide.ImageLoader;
import in.fenvaren.phone.social.entities.ShareContent;
import in.fenvaren.phone.util.DensityUtils;
import in.fenvaren.phone.util.NetworkUtils;
import in.fenvaren.phone.widget.InNewsNativeBannerAdCardLayoutEx;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WebViewClientFragment extends WebViewFragment implements AdDialogListener {
    private static final String ACTION_APPEXECUTE = "appexecute://";
    private static final String ACTION_BANNER = "banner://";
    private static final String ACTION_BANNER_REMOVE = "bannerremove://";
    private static final String ACTION_EXIT = "webexit://";
    private static final String ACTION_HOMEPAGE = "homepage://";
    private static final String ACTION_LAUNCH_OFFER = "launchoffer://";
    private static final String ACTION_LOGIN = "applogin://";
    private static final String ACTION_LOGOUT = "applogout://";
    private static final String ACTION_LUNCH_INTENT = "lunchintent://";
    private static final String ACTION_LUNCH_INTENT_REFRESH = "lunchbackrefresh://";
    private static final String ACTION_NATIVE_BANNER = "nativebanner://";
    private static final String ACTION_OPEN_URL = "openweburl://";
    private static final String ACTION_PRELOAD = "preload://";
    private static final String ACTION_REFRESH = "refresh://";
    private static final String ACTION_REFRESH_UPPER = "refreshupperlayer://";
    private static final String ACTION_SHARE = "share://";
    private static final String ACTION_SHARE_QR = "qrshare://";

    private static final String ACTION_SPLASH = "splash://";
    private static final String ACTION_TIPS = "tips://";
    private static final String ACTION_TIPS_AUTO = "tipsauto://";
    private static final String ACTION_TIPS_BANNER = "tipsbanner://";
    private static final String ACTION_TIPS_NATIVE_BANNER = "tipsnativebanner://";
    private static final String ACTION_TIPS_SPLASH = "tipssplash://";
    private static final String ACTION_UPATE_APP = "updateapp://";

    private ADBottomDialog adsDialog;
    private String adId;
    private InNewsNativeBannerAdCardLayoutEx nativeBannerCardLayoutEx;
    private boolean hideBanner = false;
    private boolean needRefresh = false;
    private boolean bLogin = false;

    private void doShare(Uri shareUri) {
        int platform;
        String plat = shareUri.getHost();
        String title = shareUri.getQueryParameter("title");
        String thumbUrl = shareUri.getQueryParameter("thumb");
        String url = shareUri.getQueryParameter("url");
        String apk = shareUri.getQueryParameter("apk");
        String str = plat;
        int index = -1;
        switch (str.hashCode()) {
            case -1240244679:
                if (str.equals("google")) {
                    index = 2;
                }
                break;
            case 497130182:
                if (str.equals("facebook")) {
                    index = 1;
                }
                break;
            case 1934780818:
                if (str.equals("whatsapp")) {
                    index = 0;
                }
                break;
        }
        switch (index) {
            case 0:
                platform = 4;
                break;
            case 1:
                platform = 1;
                break;
            case 2:
                platform = 2;
                break;
            default:
                platform = 7;
                break;
        }
        ShareContent shareContent = new ShareContent();
        if (!TextUtils.isEmpty(url) && !url.equals("null")) {
            shareContent.setUrl(url);
        }
        if (!TextUtils.isEmpty(title) && !title.equals("null")) {
            shareContent.setTitle(title);
        }
        if (!TextUtils.isEmpty(thumbUrl) && !thumbUrl.equals("null")) {
            shareContent.setThumbUrl(thumbUrl);
            shareContent.setMediaUrl(thumbUrl);
        }
        if (TextUtils.isEmpty(apk) || !apk.equals("true")) {
            shareContent.setShareApk(false);
        } else {
            shareContent.setShareApk(true);
        }
        shareContent.setShareType(1);
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setShareToWhatsAppSuccess(false);
        }
        Logger.debug("doShare, apk:" + apk + ", url:" + url + ", plat:" + platform + ", " + title + ", type:" + shareContent.getShareType());
        if (getActivity() != null) {
            SocialAccountManager.getInstance().shareTo(getActivity(), platform, shareContent);
        }
    }

    public boolean launchOffer(String pkgName, String urlIntent) {
        return false;
    }

    private void sendLaunchOfferResult(String intentInfo) {
        mHandler.removeMessages(2003);
        if (getActivity() != null && NetworkUtils.isNetworkAvailable(getActivity()) && !getActivity().isFinishing()) {
            AppActiveVo vo = new AppActiveVo(intentInfo.split("___")[0], intentInfo.split("___")[1], new Date().getTime());
            ApiClient.requireInstance().reportActiveDaily(vo).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<ServerResponse>() {
                public void accept(ServerResponse serverResponse) throws Exception {
                    Logger.info("sendLaunchOfferResult onNext, serverResponse:" + serverResponse);
                }
            }, new io.reactivex.functions.Consumer<Throwable>() {
                public void accept(Throwable t) throws Exception {
                    Logger.info("sendLaunchOfferResult, onError:" + t.getLocalizedMessage());
                }
            });
        }
        Logger.debug("sendLaunchOfferResult, refreshUserCoins");
        mHandler.removeMessages(2004);
        mHandler.sendEmptyMessageDelayed(2004, 500);
    }

    void doHandleMessage(int msg, Object obj) {
        if (msg == 2003) {
            sendLaunchOfferResult((String) obj);
        } else if (msg == 2004) {
            updateCoin();
        } else if (msg != 2001) {
            super.doHandleMessage(msg, obj);
        } else if (this.needRefresh) {
            this.needRefresh = false;
            reloadWebPage();
        }
    }

    private void showQRCodeDialog(String url, String title, String iconUrl) {
        if (getContext() != null && !TextUtils.isEmpty(url)) {
            Logger.info("showQRCodeDialog, shareUrl:" + url);
        }
    }

    private void updateCoin() {
        mHandler.removeMessages(2004);
        if (this.mWebView != null) {
            this.mWebView.loadUrl("javascript:refreshUserCoins()");
        }
    }

    public boolean doShouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug("doShouldOverrideUrlLoading, url:" + url);
        if (url.startsWith(ACTION_SHARE)) {
            doShare(Uri.parse(url));
            return true;
        } else if (url.startsWith(ACTION_LOGIN)) {
            bLogin = false;
            if (getActivity() != null && (getActivity() instanceof InNewsWebViewActivity)) {
                ((InNewsWebViewActivity) getActivity()).doLogin();
            }
            return true;
        } else if (url.startsWith(ACTION_LOGOUT)) {
            SocialAccountManager.getInstance().logout(getContext(), 2);
            return true;
        } else if (url.startsWith(ACTION_EXIT)) {
            getActivity().finish();
            return true;
        } else if (url.startsWith(ACTION_OPEN_URL)) {
            Uri parse = Uri.parse(url);
            InNewsWebViewActivity.startActivityForResult(this, 1001, parse.getQueryParameter("url"), parse.getQueryParameter("title"));
            return true;
        } else if (url.startsWith(ACTION_LUNCH_INTENT_REFRESH)) {
            Intent intent = NetworkUtils.parseIntent(url.substring("lunchbackrefresh://".length()));
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                intent.addFlags(268435456);
                intent.addFlags(4194304);
            }
            Logger.debug("launch intent: " + intent);
            if (intent != null) {
                NetworkUtils.startIntent(this, intent);
            }
            this.needRefresh = true;
            return true;
        } else if (url.startsWith(ACTION_LUNCH_INTENT)) {
            Intent intent2 = NetworkUtils.parseIntent(url.substring("lunchintent://".length()));
            if (intent2 != null && Intent.ACTION_VIEW.equals(intent2.getAction())) {
                intent2.addFlags(268435456);
                intent2.addFlags(4194304);
            }
            Logger.debug("launch intent: " + intent2);
            if (intent2 != null) {
                NetworkUtils.startIntent(this, intent2);
            }
            return true;
        } else if (url.startsWith(ACTION_LAUNCH_OFFER)) {
            Uri parse2 = Uri.parse(url);
            String pkgName = parse2.getQueryParameter("pkgName");
            String activeId = parse2.getQueryParameter("activeId");
            String intent3 = parse2.getQueryParameter("intent");
            if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(activeId)) {
                Logger.debug("launch offer bad param");
                return true;
            }
            Logger.debug("launch offer intent: " + intent3);
            if (!launchOffer(pkgName, intent3)) {
                Logger.debug("launch offer intent: " + intent3);
                return true;
            }
            this.mHandler.removeMessages(2003);
            Message msgLunchOffser = new Message();
            msgLunchOffser.what = 2003;
            // packed as "pkgName___activeId", split again in sendLaunchOfferResult
            msgLunchOffser.obj = pkgName + "___" + activeId;
            this.mHandler.sendMessageDelayed(msgLunchOffser, 100);
            return true;
        } else if (url.startsWith(ACTION_REFRESH)) {
            reloadWebPage();
            return true;
        } else if (url.startsWith("refreshupperlayer://")) {
            if (getActivity() == null) {
                return true;
            }
            getActivity().setResult(-100);
            return true;
        } else if (url.startsWith(ACTION_APPEXECUTE)) {
            this.mWebView.loadUrl("javascript:" + Uri.parse(url).getHost());
            return true;
        } else if (url.startsWith("preload://")) {
            String imageUrl = url.substring("preload://".length());
            Logger.info("preload imageUrl1:" + imageUrl);
            try {
                imageUrl = URLDecoder.decode(imageUrl, "UTF-8");
                Logger.info("preload imageUrl:" + imageUrl);
                ImageLoader.loadImage(getContext(), imageUrl, null, com.bumptech.glide.Priority.NORMAL);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return true;
        } else if (url.startsWith("homepage://")) {
            if (getActivity() == null) {
                return true;
            }
            getActivity().finish();
            return true;
        } else if (url.startsWith(ACTION_TIPS)) {
            Uri tipsUri = Uri.parse(url);
            String fineAdId = tipsUri.getQueryParameter("id");
            String title = tipsUri.getQueryParameter("title");
            String summary = tipsUri.getQueryParameter("summary");
            tipsUri.getQueryParameter("icon");
            loadNativeAd(fineAdId, tipsUri.getQueryParameter("type"), title, summary, tipsUri.getQueryParameter("all"), tipsUri.getQueryParameter("countdown"));
            return true;
        } else if (url.startsWith(ACTION_TIPS_NATIVE_BANNER)) {
            Uri tipsUri2 = Uri.parse(url);
            String fineAdId2 = tipsUri2.getQueryParameter("id");
            String title2 = tipsUri2.getQueryParameter("title");
            tipsUri2.getQueryParameter("icon");
            loadNativeBannerDialogAd(fineAdId2, tipsUri2.getQueryParameter("type"), title2, tipsUri2.getQueryParameter("summary"), tipsUri2.getQueryParameter("all"), tipsUri2.getQueryParameter("countdown"));
            return true;
        } else if (url.startsWith(ACTION_TIPS_AUTO)) {
            Uri tipsUri3 = Uri.parse(url);
            String fineAdId3 = tipsUri3.getQueryParameter("id");
            String title3 = tipsUri3.getQueryParameter("title");
            String summary2 = tipsUri3.getQueryParameter("summary");
            tipsUri3.getQueryParameter("icon");
            String position = tipsUri3.getQueryParameter("type");
            String all = tipsUri3.getQueryParameter("all");
            String isConutDown = tipsUri3.getQueryParameter("countdown");
            int nType = App.getInstance().getADHelper().getShowType(fineAdId3);
            if (nType == 1) {
                loadNativeAd(fineAdId3, position, title3, summary2, all, isConutDown);
                return true;
            } else if (nType == 10) {
                loadNativeBannerDialogAd(fineAdId3, position, title3, summary2, all, isConutDown);
                return true;
            } else {
                loadNativeBannerDialogAd((String) null, position, title3, summary2, all, isConutDown);
                return true;
            }
        } else if (url.startsWith(ACTION_TIPS_BANNER) || url.startsWith(ACTION_BANNER)) {
            Uri bannerUri = Uri.parse(url);
            String fineAdId4 = bannerUri.getQueryParameter("id");
            loadBannerAd(App.getInstance().getADHelper().hasAd(fineAdId4) ? fineAdId4 : "");
            return true;
        } else if (url.startsWith("bannerremove://")) {
            if (this.nativeBannerCardLayoutEx != null) {
                this.nativeBannerCardLayoutEx.release();
                this.nativeBannerCardLayoutEx = null;
            }
            if (this.mAdContainer != null) {
                this.mAdContainer.removeAllViews();
            }
            return true;
        } else if (url.startsWith(ACTION_NATIVE_BANNER)) {
            loadNativeBannerAdEx(Uri.parse(url).getQueryParameter("interval"));
            return true;
        } else if (url.startsWith(ACTION_TIPS_SPLASH) || url.startsWith(ACTION_SPLASH)) {
            String fineAdId5 = Uri.parse(url).getQueryParameter("id");
            loadSplashAd(App.getInstance().getADHelper().hasAd(fineAdId5) ? fineAdId5 : "");
            return true;
        } else if (!url.startsWith(ACTION_SHARE_QR)) {
            return false;
        } else {
            Uri sharebaseUri = Uri.parse(url);
            String qrUrl = sharebaseUri.getQueryParameter("url");
            showQRCodeDialog(qrUrl, sharebaseUri.getQueryParameter("title"), sharebaseUri.getQueryParameter("icon"));
            return true;
        }
    }

    protected void initWebView(View view) {
        super.initWebView(view);
        if (!TextUtils.isEmpty(this.adId)) {
            int nType = App.getInstance().getADHelper().getShowType(this.adId);
            if (nType == 8) {
                loadSplashAd(this.adId);
            } else if (nType == 5) {
                loadBannerAd(this.adId);
            } else if (nType == 1) {
                loadNativeAd(this.adId, "center", null, null, "0", "0");
            } else if (nType == 10) {
                loadNativeBannerAd(this.adId);
            }
        }
    }

    protected void loadBannerAd(String fineAdId) {
        Logger.info("loadBannerAd,  adId:" + fineAdId);
        if (!TextUtils.isEmpty(fineAdId)) {
            this.hideBanner = false;
            App.getInstance().getADHelper().loadNetAd(fineAdId, new AdLoadListener() {


                public void onFineAdLoadError(BaseAd baseAd,
                                              AdError errorCode) {
                    Logger.info("onFineAdLoadError:" + errorCode);
                }

                public void onFineAdClick(BaseAd fineAd) {
                }

                public void onFineAdLoadSuccess(BaseAd ad) {
                    Logger.verbose("onFineAdLoadSuccess: " + ad + ", hideBanner: " + hideBanner);
                    if (mAdContainer != null && !hideBanner && ad != null) {
                        if (ad.adView != null) {
                            mAdContainer.removeAllViews();
                            ViewGroup.LayoutParams layoutParams = mAdContainer.getLayoutParams();
                            layoutParams.height = DensityUtils.dpToPx(50.0F);
                            mAdContainer.setLayoutParams(layoutParams);
                            mAdContainer.addView(ad.adView);
                        }
                    }
                }

                public void onFineAdLoadSuccess(List<BaseAd> list) {
                    Logger.verbose("onFineAdLoadSuccess " + list);
                }
            });
        }
    }

    protected void loadNativeAd(String fineAdId, String dialogType, String title, String summary, String all, String showCountDown) {
        if (isAdded()) {
            if (getActivity() != null && !getActivity().isDestroyed()) {
                if (this.adsDialog != null) {
                    this.adsDialog.dismiss();
                    this.adsDialog = null;
                }
                boolean bCountDown = true;
                if (TextUtils.isEmpty(fineAdId)) {
                    fineAdId = AdIdProvider.getNativeAdId();
                }
                boolean bAll = !TextUtils.isEmpty(all) && TextUtils.equals(all, "1");
                if (!TextUtils.isEmpty(showCountDown) && TextUtils.equals(showCountDown, "0")) {
                    bCountDown = false;
                }
                Logger.info("loadNativeAd,  adId:" + fineAdId);
                if (TextUtils.isEmpty(dialogType) || !TextUtils.equals(dialogType, "center")) {
                    this.adsDialog = new ADBottomDialog(getContext(), fineAdId, title, summary);
                    this.adsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            WebViewClientFragment.this.adsDialog = null;
                        }
                    });
                    this.adsDialog.setAdDialogListener(this);
                    this.adsDialog.show();
                    // close the bottom dialog after 15 seconds if it may be closed by then
                    Observable.just("").delay(15, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(
                    t -> {
                        Logger.verbose("try dismiss adsDialog");
                        if (this.adsDialog != null) {
                            if (((this.adsDialog instanceof ADBottomDialog) ? this.adsDialog.canCloseDialog() : false) && this.adsDialog.isShowing() && getActivity() != null && !getActivity().isDestroyed()
                                    && !getActivity().isFinishing()) {
                                this.adsDialog.dismiss();
                            }
                        }
                    }, throwable -> Logger.verbose("onError :" + throwable));
                    return;
                }
                ImageAdDialogFragment.getInstance(fineAdId, title, summary, bAll, bCountDown, this).show(getFragmentManager(), "ads");
            }
        }
    }

    protected void loadNativeBannerAd(String fineAdId) {
        Logger.info("loadNativeBannerAd,  adId:" + fineAdId);
        if (!TextUtils.isEmpty(fineAdId)) {
            if (this.mAdContainer != null) {
                final NativeBannerCardLayout cardLayout = new NativeBannerCardLayout(getContext());
                cardLayout.setFineAdId(fineAdId);
                cardLayout.setAdDialogListener(new AdDialogListener() {
                    public void onAdLoad(BaseAd fineAd) {
                        WebViewClientFragment.this.mAdContainer.removeAllViews();
                        WebViewClientFragment.this.mAdContainer.addView(cardLayout, new LinearLayout.LayoutParams(-1, DensityUtils.dpToPx(80.0F)));
                        WebViewClientFragment.this.mAdContainer.setBackgroundColor(-1);
                        WebViewClientFragment.this.onAdLoad(fineAd);
                    }

                    public void onAdClick(BaseAd fineAd) {
                        WebViewClientFragment.this.onAdClick(fineAd);
                    }

                    public void onAdDismiss(BaseAd fineAd) {
                    }
                });
            }
        }
    }

    protected void loadNativeBannerAdEx(String interval) {
        Logger.info("loadNativeBannerAdEx,  interval:" + interval);
        if (this.nativeBannerCardLayoutEx != null) {
            this.nativeBannerCardLayoutEx.release();
        }
        if (this.mAdContainer != null) {
            this.nativeBannerCardLayoutEx = new InNewsNativeBannerAdCardLayoutEx(getContext());
            if (!TextUtils.isEmpty(interval)) {
                this.nativeBannerCardLayoutEx.setUpdateInterval(Integer.valueOf(interval));
            }
            this.nativeBannerCardLayoutEx.start();
            this.nativeBannerCardLayoutEx.setAdStatusListener(new InNewsNativeBannerAdCardLayoutEx.AdStatusListener() {
                public void onAdHide() {
                }

                public void onAdShow(boolean loaded) {
                    Logger.info("loadNativeBannerAdEx,  onAdShow:" + loaded);
                    if (loaded) {
                        WebViewClientFragment.this.mAdContainer.removeAllViews();
                        WebViewClientFragment.this.mAdContainer.addView(WebViewClientFragment.this.nativeBannerCardLayoutEx, new LinearLayout.LayoutParams(-1, DensityUtils.dpToPx(100.0F)));
                        WebViewClientFragment.this.mAdContainer.setBackgroundColor(-1);
                    }
                }
            });
        }
    }

    protected void loadNativeBannerDialogAd(String fineAdId, String dialogType, String title, String summary, String all, String showCountDown) {
        if (isAdded()) {
            if (getActivity() != null) {
                if (!getActivity().isDestroyed()) {
                    boolean bCountDown = true;
                    if (TextUtils.isEmpty(fineAdId)) {
                        fineAdId = AdIdProvider.getBannerDialogAdId();
                    }
                    boolean bAll = !TextUtils.isEmpty(all) && TextUtils.equals(all, "1");
                    if (!TextUtils.isEmpty(showCountDown) && TextUtils.equals(showCountDown, "0")) {
                        bCountDown = false;
                    }
                    Logger.info("loadNativeBannerDialogAd,  adId:" + fineAdId + ", type:" + dialogType);
                    NativeBannerDialogFragment.getInstance(fineAdId, title, summary, bAll, bCountDown, this).show(getFragmentManager(), "ads");
                }
            }
        }
    }

    protected void loadSplashAd(String fineAdId) {
        Logger.info("loadSplashAd,  adId:" + fineAdId);
        if (!TextUtils.isEmpty(fineAdId)) {
            this.hideBanner = false;
            App.getInstance().getADHelper().loadNetAd(fineAdId, new AdLoadListener() {


                public void onFineAdLoadError(BaseAd baseAd,
                                              AdError errorCode) {
                    Logger.info("onFineAdLoadError:" + errorCode);
                }

                public void onFineAdClick(BaseAd fineAd) {
                }

                public void onFineAdLoadSuccess(BaseAd splash) {
                    Logger.verbose("onFineAdLoadSuccess, splash: " + splash);
                    if (splash.facebookAd != null && (splash.facebookAd instanceof InterstitialAd)) {
                        ((InterstitialAd) splash.facebookAd).show();
                    } else if (splash.mintegralAd != null && (splash.mintegralAd instanceof MTGInterstitialVideoHandler)) {
                        ((MTGInterstitialVideoHandler) splash.mintegralAd).show();
                    }
                }

                public void onFineAdLoadSuccess(List<BaseAd> splashs) {
                    Logger.verbose("onFineAdLoadSuccess list,  splash" + splashs);
                }
            });
        }
    }

    public void onAdClick(BaseAd fineAd) {
        Logger.info("onAdClick");
        App.getInstance().getADHelper().sendAdClick(fineAd, true);
    }

    public void onAdDismiss(BaseAd fineAd) {
    }

    public void onAdLoad(BaseAd fineAd) {
        Logger.info("onAdLoad");
        App.getInstance().getADHelper().sendAdClick(fineAd, false);
    }

    public void onDestroy() {
        super.onDestroy();
        Logger.info("onDestroy");
        if (this.nativeBannerCardLayoutEx != null) {
            this.nativeBannerCardLayoutEx.release();
            this.nativeBannerCardLayoutEx = null;
        }
        if (this.adsDialog != null) {
            this.adsDialog.dismiss();
            this.adsDialog = null;
        }
        this.mHandler.removeMessages(2003);
        this.mHandler.removeMessages(2004);
    }

    public void onPause() {
        super.onPause();
        Logger.verbose("onPause ");
        mHandler.removeMessages(2001);
        if (this.nativeBannerCardLayoutEx != null) {
            this.nativeBannerCardLayoutEx.pause();
        }
    }

    public void onResume() {
        super.onResume();
        Logger.verbose("onResume ");
        if (this.needRefresh) {
            mHandler.removeMessages(2000);
            mHandler.sendEmptyMessageDelayed(2001, 200);
        }
        if (this.nativeBannerCardLayoutEx != null) {
            this.nativeBannerCardLayoutEx.resume();
        }
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
