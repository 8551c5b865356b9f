/*
 * Intercepts custom-scheme URLs requested by the hosted web page and turns each into a native
 * action: sharing, login and logout, opening pages or intents, preloading images, running page
 * JavaScript, and showing banner, dialog, native and interstitial ads. doShouldOverrideUrlLoading
 * matches the URL prefix, reads its query parameters and calls the matching helper. A Handler from
 * the superclass carries delayed work: code 2003 reports a launched offer, code 2004 asks the page
 * to refresh coins, and code 2001 reloads the page after a return from a launched intent.
 * adsDialog, nativeBannerCardLayoutEx and the handler messages are released in onDestroy, and the
 * refresh is cancelled in onPause and rescheduled in onResume.
 */
package in.fenvaren.phone.page.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

/**
 * Also serves as the AdDialogListener handed to the ad dialogs it opens, so their load and click
 * events reach onAdLoad and onAdClick.
 */
public class WebViewClientFragment extends WebViewFragment implements AdDialogListener {
    /**
     * Every prefix ends in "://", so none is the start of another, and the order of the branches
     * in doShouldOverrideUrlLoading never changes which handler a URL reaches.
     */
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
    private static final String ACTION_UPDATE_APP = "updateapp://";

    /**
     * The bottom ad dialog being shown; it is set to null on dismiss so at most one is tracked at
     * a time.
     */
    private ADBottomDialog adsDialog;
    /**
     * Ad id set through setAdId; initWebView reads it once, so it must be set before the view is
     * built to have any effect.
     */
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
        // Hosts other than the three listed, including unknown ones, map to platform 7.
        switch (plat) {
            case "whatsapp":
                platform = 4;
                break;
            case "facebook":
                platform = 1;
                break;
            case "google":
                platform = 2;
                break;
            default:
                platform = 7;
                break;
        }
        ShareContent shareContent = new ShareContent();
        // The page may send the literal text "null" for an absent value; that text and empty
        // values leave the field unset.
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
        // Only the exact text "true" enables APK sharing; a missing or any other value disables
        // it.
        if (TextUtils.isEmpty(apk) || !apk.equals("true")) {
            shareContent.setShareApk(false);
        } else {
            shareContent.setShareApk(true);
        }
        shareContent.setShareType(1);
        // Clears the activity's WhatsApp-success flag before each share, so a result from an
        // earlier share is not taken for this one.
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

    /**
     * Runs from message 2003. It splits the packed "pkgName___activeId" text, so "com.x___42"
     * becomes package "com.x" and id "42", and reports it with the current time. The report is
     * skipped when the activity is gone, finishing, or offline, but the coin refresh (message
     * 2004, 500 ms later) is scheduled either way.
     */
    private void sendLaunchOfferResult(String intentInfo) {
        mHandler.removeMessages(2003);
        if (getActivity() != null && NetworkUtils.isNetworkAvailable(getActivity()) && !getActivity().isFinishing()) {
            AppActiveVo vo = new AppActiveVo(intentInfo.split("___")[0], intentInfo.split("___")[1], new Date().getTime());
            // The request runs on the IO scheduler and its result is only logged on the main
            // thread; nothing in the fragment depends on the response.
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

    /**
     * Dispatches handler messages: 2003 reports an offer, 2004 refreshes coins, and 2001 reloads
     * only if needRefresh is still set. A 2001 with the flag cleared is dropped rather than passed
     * to the superclass; every other code goes to the superclass.
     */
    void doHandleMessage(int msg, Object obj) {
        if (msg == 2003) {
            sendLaunchOfferResult((String) obj);
        } else if (msg == 2004) {
            updateCoin();
        } else if (msg != 2001) {
            super.doHandleMessage(msg, obj);
        } else if (this.needRefresh) {
            // Cleared before the reload so a duplicate 2001 cannot reload the page twice.
            this.needRefresh = false;
            reloadWebPage();
        }
    }

    private void showQRCodeDialog(String url, String title, String iconUrl) {
        if (getContext() != null && !TextUtils.isEmpty(url)) {
            Logger.info("showQRCodeDialog, shareUrl:" + url);
        }
    }

    /**
     * Removes any pending 2004 first, so the page's refreshUserCoins() function runs once even
     * when both a direct call and a delayed message were queued.
     */
    private void updateCoin() {
        mHandler.removeMessages(2004);
        if (this.mWebView != null) {
            this.mWebView.loadUrl("javascript:refreshUserCoins()");
        }
    }

    /**
     * Returns true for every URL that matches one of the handled prefixes, even when the action
     * ends early for a bad parameter or a missing activity, and false for any other URL.
     */
    public boolean doShouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug("doShouldOverrideUrlLoading, url:" + url);
        if (url.startsWith(ACTION_SHARE)) {
            doShare(Uri.parse(url));
            return true;
        } else if (url.startsWith(ACTION_LOGIN)) {
            bLogin = false;
            // Login is delegated only when the host activity is InNewsWebViewActivity; under any
            // other host the URL is consumed with no action.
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
            Uri openUri = Uri.parse(url);
            // Opens the "url" query parameter in a new web activity with request code 1001, titled
            // by the "title" parameter.
            InNewsWebViewActivity.startActivityForResult(this, 1001, openUri.getQueryParameter("url"), openUri.getQueryParameter("title"));
            return true;
        } else if (url.startsWith(ACTION_LUNCH_INTENT_REFRESH)) {
            // Everything after the prefix is handed to NetworkUtils.parseIntent; VIEW intents get
            // NEW_TASK and BROUGHT_TO_FRONT added before starting.
            Intent intent = NetworkUtils.parseIntent(url.substring(ACTION_LUNCH_INTENT_REFRESH.length()));
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            Logger.debug("launch intent: " + intent);
            if (intent != null) {
                NetworkUtils.startIntent(this, intent);
            }
            // Set even when parsing gave no intent, so the next onResume still schedules a reload.
            this.needRefresh = true;
            return true;
        } else if (url.startsWith(ACTION_LUNCH_INTENT)) {
            Intent intent = NetworkUtils.parseIntent(url.substring(ACTION_LUNCH_INTENT.length()));
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            Logger.debug("launch intent: " + intent);
            if (intent != null) {
                NetworkUtils.startIntent(this, intent);
            }
            return true;
        } else if (url.startsWith(ACTION_LAUNCH_OFFER)) {
            Uri offerUri = Uri.parse(url);
            String pkgName = offerUri.getQueryParameter("pkgName");
            String activeId = offerUri.getQueryParameter("activeId");
            String urlIntent = offerUri.getQueryParameter("intent");
            // A missing package name or active id consumes the URL without launching anything.
            if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(activeId)) {
                Logger.debug("launch offer bad param");
                return true;
            }
            Logger.debug("launch offer intent: " + urlIntent);
            if (!launchOffer(pkgName, urlIntent)) {
                Logger.debug("launch offer intent: " + urlIntent);
                return true;
            }
            // Drops any earlier pending report so only the latest offer is sent, 100 ms later.
            this.mHandler.removeMessages(2003);
            Message msgLaunchOffer = new Message();
            msgLaunchOffer.what = 2003;
            // packed as "pkgName___activeId", split again in sendLaunchOfferResult
            msgLaunchOffer.obj = pkgName + "___" + activeId;
            this.mHandler.sendMessageDelayed(msgLaunchOffer, 100);
            return true;
        } else if (url.startsWith(ACTION_REFRESH)) {
            reloadWebPage();
            return true;
        } else if (url.startsWith(ACTION_REFRESH_UPPER)) {
            if (getActivity() == null) {
                return true;
            }
            // Only sets result code -100 without finishing; the caller receives it whenever this
            // activity later finishes.
            getActivity().setResult(-100);
            return true;
        } else if (url.startsWith(ACTION_APPEXECUTE)) {
            // The host portion of the URL is run as JavaScript in this same WebView.
            this.mWebView.loadUrl("javascript:" + Uri.parse(url).getHost());
            return true;
        } else if (url.startsWith(ACTION_PRELOAD)) {
            String imageUrl = url.substring(ACTION_PRELOAD.length());
            Logger.info("preload imageUrl1:" + imageUrl);
            try {
                imageUrl = URLDecoder.decode(imageUrl, "UTF-8");
                Logger.info("preload imageUrl:" + imageUrl);
                ImageLoader.loadImage(getContext(), imageUrl, null, com.bumptech.glide.Priority.NORMAL);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return true;
        } else if (url.startsWith(ACTION_HOMEPAGE)) {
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
            Uri tipsUri = Uri.parse(url);
            String fineAdId = tipsUri.getQueryParameter("id");
            String title = tipsUri.getQueryParameter("title");
            tipsUri.getQueryParameter("icon");
            loadNativeBannerDialogAd(fineAdId, tipsUri.getQueryParameter("type"), title, tipsUri.getQueryParameter("summary"), tipsUri.getQueryParameter("all"), tipsUri.getQueryParameter("countdown"));
            return true;
        } else if (url.startsWith(ACTION_TIPS_AUTO)) {
            Uri tipsUri = Uri.parse(url);
            String fineAdId = tipsUri.getQueryParameter("id");
            String title = tipsUri.getQueryParameter("title");
            String summary = tipsUri.getQueryParameter("summary");
            tipsUri.getQueryParameter("icon");
            String position = tipsUri.getQueryParameter("type");
            String all = tipsUri.getQueryParameter("all");
            String showCountDown = tipsUri.getQueryParameter("countdown");
            // The ad helper's show type picks the dialog: 1 gives the native dialog and 10 gives
            // the native banner dialog with this id. Any other type also uses the banner dialog
            // but passes null, so loadNativeBannerDialogAd falls back to AdIdProvider's banner
            // dialog id.
            int nType = App.getInstance().getADHelper().getShowType(fineAdId);
            if (nType == 1) {
                loadNativeAd(fineAdId, position, title, summary, all, showCountDown);
                return true;
            } else if (nType == 10) {
                loadNativeBannerDialogAd(fineAdId, position, title, summary, all, showCountDown);
                return true;
            } else {
                loadNativeBannerDialogAd(null, position, title, summary, all, showCountDown);
                return true;
            }
        } else if (url.startsWith(ACTION_TIPS_BANNER) || url.startsWith(ACTION_BANNER)) {
            Uri bannerUri = Uri.parse(url);
            String fineAdId = bannerUri.getQueryParameter("id");
            // An id the helper has no ad for becomes "", which loadBannerAd ignores, so unknown
            // ids show nothing.
            loadBannerAd(App.getInstance().getADHelper().hasAd(fineAdId) ? fineAdId : "");
            return true;
        } else if (url.startsWith(ACTION_BANNER_REMOVE)) {
            // The field is nulled after release so onPause, onResume and onDestroy no longer touch
            // the removed banner.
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
            String fineAdId = Uri.parse(url).getQueryParameter("id");
            // As with banners, unknown ids become "" and loadSplashAd does nothing.
            loadSplashAd(App.getInstance().getADHelper().hasAd(fineAdId) ? fineAdId : "");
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

    /**
     * After the superclass builds the WebView, shows the ad preset through setAdId according to
     * its show type: 8 splash, 5 banner, 1 centered native dialog, 10 native banner card; any
     * other type shows nothing.
     */
    protected void initWebView(View view) {
        super.initWebView(view);
        if (!TextUtils.isEmpty(this.adId)) {
            int nType = App.getInstance().getADHelper().getShowType(this.adId);
            if (nType == 8) {
                loadSplashAd(this.adId);
            } else if (nType == 5) {
                loadBannerAd(this.adId);
            } else if (nType == 1) {
                // Passing "0" for both flags gives the centered dialog bAll false and bCountDown
                // false.
                loadNativeAd(this.adId, "center", null, null, "0", "0");
            } else if (nType == 10) {
                loadNativeBannerAd(this.adId);
            }
        }
    }

    /**
     * An empty id does nothing. On success the container's contents are replaced by the ad view at
     * 50 dp height, and only while hideBanner is false and the container exists.
     */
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

    /**
     * Shows a native ad dialog only while the fragment is attached and its activity not destroyed.
     * Any open bottom dialog is dismissed first, and an empty id falls back to
     * AdIdProvider.getNativeAdId().
     */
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
                // Only "1" enables bAll; only "0" disables the countdown, so a missing countdown
                // value keeps it on.
                boolean bAll = !TextUtils.isEmpty(all) && TextUtils.equals(all, "1");
                if (!TextUtils.isEmpty(showCountDown) && TextUtils.equals(showCountDown, "0")) {
                    bCountDown = false;
                }
                Logger.info("loadNativeAd,  adId:" + fineAdId);
                // dialogType "center" shows ImageAdDialogFragment; any other value, including
                // null, shows the bottom dialog. For example, type=center, all=1, countdown=0
                // gives the fragment bAll true and bCountDown false.
                if (TextUtils.isEmpty(dialogType) || !TextUtils.equals(dialogType, "center")) {
                    this.adsDialog = new ADBottomDialog(getContext(), fineAdId, title, summary);
                    // Clears the field when the dialog closes by any path, so later checks and the
                    // 15-second timer see no dialog.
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
                            // Closes the dialog only if it reports it may close, is still showing,
                            // and the activity is alive and not finishing; otherwise it stays
                            // open.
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

    /**
     * The card is added to the container only after its onAdLoad fires, at full width and 80 dp
     * with a white background, and load and click are forwarded to this fragment's handlers.
     */
    protected void loadNativeBannerAd(String fineAdId) {
        Logger.info("loadNativeBannerAd,  adId:" + fineAdId);
        if (!TextUtils.isEmpty(fineAdId)) {
            if (this.mAdContainer != null) {
                final NativeBannerCardLayout cardLayout = new NativeBannerCardLayout(getContext());
                cardLayout.setFineAdId(fineAdId);
                cardLayout.setAdDialogListener(new AdDialogListener() {
                    public void onAdLoad(BaseAd fineAd) {
                        WebViewClientFragment.this.mAdContainer.removeAllViews();
                        WebViewClientFragment.this.mAdContainer.addView(cardLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(80.0F)));
                        WebViewClientFragment.this.mAdContainer.setBackgroundColor(Color.WHITE);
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

    /**
     * Releases the previous auto-refresh banner before creating one, so only one runs. The
     * interval must be a decimal integer string, since Integer.valueOf throws
     * NumberFormatException otherwise; when it is empty, the layout keeps its own interval.
     */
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

                // Replaces the container's contents with the banner at 100 dp only when an ad
                // actually loaded; onAdShow(false) leaves the container as it was.
                public void onAdShow(boolean loaded) {
                    Logger.info("loadNativeBannerAdEx,  onAdShow:" + loaded);
                    if (loaded) {
                        WebViewClientFragment.this.mAdContainer.removeAllViews();
                        WebViewClientFragment.this.mAdContainer.addView(WebViewClientFragment.this.nativeBannerCardLayoutEx, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(100.0F)));
                        WebViewClientFragment.this.mAdContainer.setBackgroundColor(Color.WHITE);
                    }
                }
            });
        }
    }

    /**
     * Follows the same flag parsing as loadNativeAd, but the empty-id fallback is
     * AdIdProvider.getBannerDialogAdId(), and it always shows NativeBannerDialogFragment.
     */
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

    /**
     * An empty id does nothing. On success it shows the loaded interstitial if it is one of the
     * two supported SDK types; any other loaded ad is only logged.
     */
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

    /**
     * Called by the ad dialogs and cards on click; reports to the ad helper with flag true.
     */
    public void onAdClick(BaseAd fineAd) {
        Logger.info("onAdClick");
        App.getInstance().getADHelper().sendAdClick(fineAd, true);
    }

    public void onAdDismiss(BaseAd fineAd) {
    }

    /**
     * Called when a dialog or card ad loads; reports through the same helper call with flag false.
     */
    public void onAdLoad(BaseAd fineAd) {
        Logger.info("onAdLoad");
        App.getInstance().getADHelper().sendAdClick(fineAd, false);
    }

    /**
     * Releases the banner, closes the dialog, and removes pending 2003 and 2004 so no offer report
     * or coin refresh runs against a destroyed fragment.
     */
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
        // Cancels a pending reload; needRefresh stays set, so the next onResume schedules it
        // again.
        mHandler.removeMessages(2001);
        if (this.nativeBannerCardLayoutEx != null) {
            this.nativeBannerCardLayoutEx.pause();
        }
    }

    public void onResume() {
        super.onResume();
        Logger.verbose("onResume ");
        if (this.needRefresh) {
            mHandler.removeMessages(MSG_LOAD_PAGE);
            mHandler.sendEmptyMessageDelayed(2001, 200);
        }
        if (this.nativeBannerCardLayoutEx != null) {
            this.nativeBannerCardLayoutEx.resume();
        }
    }

    /**
     * Must be called before initWebView runs, since the preset ad is read only there.
     */
    public void setAdId(String adId) {
        this.adId = adId;
    }
}
