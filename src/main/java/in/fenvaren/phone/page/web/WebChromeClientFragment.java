/*
 * Bridges a web page to native Android features: the page calls the @JavascriptInterface methods
 * to log analytics events, launch, download and install offer apps, load and show reward and
 * interstitial ads, run the lucky-task ad flow, control back navigation and screen-capture status,
 * and remove banners. JavaScript calls arrive on the WebView's bridge thread, so view and dialog
 * work is queued on mHandler as message ids 2002, 2005 and 2006, which doHandleMessage routes to
 * their handlers. The lucky task moves through doApplyLuckyTaskByAdIds, then checkLuckyTask, then
 * doShowLuckyTask, with showLuckyTaskError or showLuckyTaskTryAgain on failure. These steps
 * coordinate through shared flags (stopLuckTask, clickLuckTask, isLuckyTaskClick,
 * luckyTaskAdEventId) and two dialog references.
 */
package in.fenvaren.phone.page.web;

import common.util.log.Logger;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.BaseAd;
import com.alsatec.fineadsdk.entities.FineADInfoVo;
import com.alsatec.fineadsdk.listener.AdLoadListener;
import com.alsatec.fineadsdk.listener.RewardedAdListener;
import com.alsatec.fineadsdk.ui.ImageAdDialogFragment;
import com.alsatec.fineadsdk.ui.NativeBannerDialogFragment;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.MTGBannerView;
import com.mintegral.msdk.out.MTGRewardVideoHandler;

import in.fenvaren.phone.App;
import in.fenvaren.phone.R;
import in.fenvaren.phone.account.SocialAccountManager;
import in.fenvaren.phone.base.BaseActivity;
import in.fenvaren.phone.data.network.bean.LuckyTask;
import in.fenvaren.phone.data.network.bean.LuckyTaskVo;
import in.fenvaren.phone.data.network.bean.RewardRequest;
import in.fenvaren.phone.data.network.bean.ServerResponse;
import in.fenvaren.phone.download.DownloadHelper;
import in.fenvaren.phone.firebase.AnalyticsLogger;
import in.fenvaren.phone.glide.ImageLoader;
import in.fenvaren.phone.ui.dialog.UpdateDialog;
import in.fenvaren.phone.util.AppUtils;
import in.fenvaren.phone.util.NetworkUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the JavaScript bridge and ad handling on top of WebViewClientFragment, reusing its
 * mHandler, mWebView, mAdContainer, onAdClick and onBackPressed.
 */
public class WebChromeClientFragment extends WebViewClientFragment {

    /**
     * Reward video handler taken from the last successful loadRewardVideo; null until then, after
     * a cache clear, and after onDestroy.
     */
    private MTGRewardVideoHandler adMTGRewardVideoHandler;
    /**
     * Holds either a Facebook InterstitialAd or an MTGInterstitialVideoHandler. It is typed Object
     * so either fits, and every user checks the type with instanceof before casting.
     */
    private Object adSplashHandler;
    /**
     * Loader for the current lucky-task ads; replaced on each apply and released once the task is
     * shown, fails or is offered for retry.
     */
    private LuckyTaskHelper luckyTaskHelper;
    /**
     * Set when a reward video is shown and cleared on ad click or load error; the page reads it
     * through isRewardVideoPlay.
     */
    private boolean rewardVideoPlay = false;
    /**
     * Splash counterpart of rewardVideoPlay, read by isRewardSplashShow.
     */
    private boolean isSplashShow = false;
    /**
     * Cancel flag for a running lucky task. checkLuckyTask and doShowLuckyTask stop silently when
     * it is set and reset it as they do so.
     */
    private boolean stopLuckTask = false;
    /**
     * True once the shown lucky-task ad was clicked; onAdDismiss then reloads the page if the
     * dismissed ad matches luckyTaskAdEventId.
     */
    private boolean clickLuckTask = false;
    /**
     * Counts try-again dialogs over the fragment's life; it is never reset, so after two retries a
     * bad server answer goes straight to the error dialog.
     */
    private int luckyTaskFailCount = 0;
    /**
     * The loading dialog created by showLuckyTaskLoading; null when none is showing.
     */
    private Dialog luckyTaskDialog;
    /**
     * Whichever error or try-again dialog is open. While it is non-null, neither of those dialogs
     * is shown again.
     */
    private Dialog luckyTaskErrorDialog;
    /**
     * Random event id of the ad shown for the current lucky task. It is used to match that ad's
     * dismiss and to keep its click from being reported as a click task.
     */
    private String luckyTaskAdEventId;
    /**
     * When true, the next ad click with no luckyTaskAdEventId is reported once to the server as
     * the click task.
     */
    private boolean isLuckyTaskClick = false;
    private boolean canScreenCapture = true;// 是否能截屏，默认是能

    /**
     * Set by the page through canBack; when false, onBackPressed asks the page before letting the
     * back press through.
     */
    private boolean canBack = true;

    /**
     * Creates the fragment with the page URL stored under "content_url" in its arguments.
     */
    public static WebChromeClientFragment getIns(String url) {
        WebChromeClientFragment chromeClientFragment = new WebChromeClientFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content_url", url);
        chromeClientFragment.setArguments(bundle);
        return chromeClientFragment;
    }

    /**
     * Same as the single-argument factory, and also passes adId to setAdId.
     */
    public static WebChromeClientFragment getIns(String url, String adId) {
        WebChromeClientFragment chromeClientFragment = new WebChromeClientFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content_url", url);
        chromeClientFragment.setArguments(bundle);
        chromeClientFragment.setAdId(adId);
        return chromeClientFragment;
    }

    /**
     * Lets the page mark the coins as changed by setting the host activity's result code; does
     * nothing once the fragment is detached.
     */
    @JavascriptInterface
    public void setUserCoinUpdate() {
        Logger.i("setUserCoinUpdate");
        if (getActivity() != null) {
            getActivity().setResult(-100);
        }
    }

    /**
     * Logs an analytics event. eventData is wrapped in a Bundle under "event_data" only when
     * non-empty; otherwise the event is sent with no parameters.
     */
    @JavascriptInterface
    public void traceEvent(String eventId, String eventData) {
        Logger.v("traceEvent " + eventId + " " + eventData);
        if (!TextUtils.isEmpty(eventData)) {
            Bundle bundle = new Bundle();
            bundle.putString("event_data", eventData);
            AnalyticsLogger.logEvent(getContext(), eventId, bundle);
        } else {
            AnalyticsLogger.logEvent(getContext(), eventId, null);
        }
    }

    /**
     * Forwards the login to the host only when it is an InNewsWebViewActivity; the page always
     * gets back "login".
     */
    @JavascriptInterface
    public String loginSuccessful() {
        Logger.i("loginSuccessful");
        if (getActivity() != null && getActivity() instanceof InNewsWebViewActivity) {
            ((InNewsWebViewActivity) getActivity()).doUserLoginSuccessful();
        }
        return "login";
    }

    /**
     * Shows the update dialog only when the app has a saved APK whose file still exists, and
     * returns whether it did. The page can then fall back when it gets false.
     */
    @JavascriptInterface
    public boolean updateApp(String apkMd5, boolean canIgnore) {
        String localApkPath = App.getInstance().getLocalApkPath();
        if (!TextUtils.isEmpty(localApkPath) && new File(localApkPath).exists()) {
            Dialog dialog = new UpdateDialog(getContext(), apkMd5, localApkPath);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // When the update is optional (canIgnore), closing the dialog also finishes
                    // the host activity.
                    if (canIgnore) {
                        getActivity().finish();
                    }
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Returns whether some activity was started, trying the URL first and the installed app's
     * launch intent second.
     */
    @Override
    @JavascriptInterface
    public boolean launchOffer(String packageName, String apkUrl) {
        boolean launchResult = false;
        Intent intent;
        // A URL that parses to a VIEW intent gets NEW_TASK and BROUGHT_TO_FRONT; other parsed
        // intents are started without those flags.
        if (!TextUtils.isEmpty(apkUrl)) {
            intent = NetworkUtils.getIntentFromUrl(apkUrl);
            if (intent != null && intent.getAction() == Intent.ACTION_VIEW) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            Logger.d("launchOffer intent: " + intent);
            if (intent != null) {
                launchResult = NetworkUtils.startActivityForIntent(this, intent);
            }
        }
        // Fallback: it runs when apkUrl is empty, fails to parse, or its activity could not be
        // started.
        if (!launchResult) {
            intent = AppUtils.getLaunchIntent(getContext(), packageName);
            Logger.d("launchOffer pkgName, get intent: " + intent);
            if (intent != null) {
                launchResult = NetworkUtils.startActivityForIntent(this, intent);
            }
        }
        Logger.v("launchOffer, launchResult:" + launchResult);
        return launchResult;
    }

    /**
     * Returns true only when the APK was already downloaded and the installer started. Otherwise
     * it starts a download, shows a toast and returns false, so the page has to call again after
     * the download finishes.
     */
    @JavascriptInterface
    public boolean installOffer(String apkUrl, String apkName, boolean useWifiOnly) {
        Logger.d("installOffer, saveName:" + apkName + ", isWifiRequired:" + useWifiOnly + ", url:"
                + apkUrl);
        DownloadHelper downloadHelper = App.getInstance().getDownloadHelper();
        // If the file is already downloaded but installApk fails, this falls through to false
        // without downloading again.
        if (downloadHelper.isDownloaded(apkUrl, apkName)) {
            if (NetworkUtils.installApk(getContext(), downloadHelper.getApkFile(apkName))) {
                traceEvent("APK_Install", apkName);
                return true;
            }
        } else {
            downloadHelper.download(apkUrl, apkName, useWifiOnly);
            Toast.makeText(getContext(), getString(R.string.downloading), Toast.LENGTH_SHORT).show();
            traceEvent("APK_SYS_Download", apkName);
        }

        return false;
    }

    /**
     * Only the URL identifies the download to remove; apkName is used just for logging.
     */
    @JavascriptInterface
    public void removeDownload(String apkUrl, String apkName) {
        Logger.d("removeDownload, saveName:" + apkName);
        DownloadHelper downloadHelper = App.getInstance().getDownloadHelper();
        downloadHelper.remove(apkUrl);
    }

    @JavascriptInterface
    public boolean isDownload(String apkUrl, String apkName) {
        Logger.d("isDownload, saveName:" + apkName + ", url:" + apkUrl);
        DownloadHelper downloadHelper = App.getInstance().getDownloadHelper();
        if (downloadHelper.isDownloaded(apkUrl, apkName)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the APK is already on disk. Otherwise it starts a preload, logs
     * APK_PRE_Download and returns false.
     */
    @JavascriptInterface
    public boolean preDownload(String apkUrl, String apkName, boolean useWifiOnly) {
        Logger.d("preDownload, saveName:" + apkName + ", url:" + apkUrl);
        DownloadHelper downloadHelper = App.getInstance().getDownloadHelper();
        if (downloadHelper.isDownloaded(apkUrl, apkName)) {
            return true;
        }
        downloadHelper.preload(apkUrl, apkName, useWifiOnly);
        traceEvent("APK_PRE_Download", apkName);
        return false;
    }

    /**
     * Never returns null to the page; a missing id comes back as an empty string.
     */
    @JavascriptInterface
    public String getGaid() {
        String uuid = App.getInstance().getGaid();
        if (!TextUtils.isEmpty(uuid)) {
            Logger.v("getGaid " + uuid);
            return uuid;
        } else {
            Logger.v("getGaid ");
            return "";
        }
    }

    /**
     * An empty URL is ignored; any other value is handed to the system as a VIEW intent.
     */
    @JavascriptInterface
    public void openUrlByBroswer(String url) {
        Logger.v("openUrlByBroswer :" + url);
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Uses the same ids for both attempts, so a load error shows the error dialog instead of a
     * retry.
     */
    @JavascriptInterface
    public void applyLuckyTaskByAdIds(String adIds, int luckyTypeId) {
        doApplyLuckyTaskByAdIds(adIds, adIds, luckyTypeId, false);
    }

    /**
     * Allows one retry with a second id list after a load error.
     */
    @JavascriptInterface
    public void applyLuckyTaskByAdIdsNew(String adIds, String retryAdIds, int luckyTypeId) {
        // A retry is offered only when retryAdIds is non-empty and differs from adIds. For
        // example, ("a", "a") gives no retry and ("a", "b") does.
        boolean retry = !TextUtils.isEmpty(retryAdIds) && !retryAdIds.equals(adIds);
        doApplyLuckyTaskByAdIds(adIds, retryAdIds, luckyTypeId, retry);
    }

    /**
     * Starts a lucky-task run: it loads the ads, resets the run's flags and queues the loading
     * dialog. Ads that load go on to checkLuckyTask; a click sets clickLuckTask; a load error
     * leads to the retry or error dialog.
     */
    private void doApplyLuckyTaskByAdIds(final String adIds, final String retryAdIds,
                                         final int luckyTypeId, final boolean errorRetry) {
        Logger.i("showLuckyTask, adIds:" + adIds + ", retryAdIds:" + retryAdIds + ", errorRetry:" + errorRetry);
        // Each run gets a new helper; the previous one is not released here.
        luckyTaskHelper = new LuckyTaskHelper();
        luckyTaskHelper.load(adIds, luckyTypeId, new AdLoadListener() {
            @Override
            public void onFineAdLoadSuccess(BaseAd baseAd) {
            }

            @Override
            public void onFineAdLoadSuccess(List<BaseAd> adList) {
                Logger.i("onFineAdLoadSuccess");
                checkLuckyTask(adIds, retryAdIds, luckyTypeId, adList);
            }

            @Override
            public void onFineAdClick(BaseAd baseAd) {
                Logger.i("onFineAdClick showLuckyTask");
                baseAd.eventId = luckyTaskAdEventId;
                onAdClick(baseAd);
                clickLuckTask = true;
            }

            @Override
            public void onFineAdLoadError(BaseAd baseAd, AdError errorMsg) {
                Logger.i("onFineAdLoadError, showLuckyTask error! errorRetry:" + errorRetry);
                // The retry swaps the lists, so the try-again button loads retryAdIds first, with
                // adIds as its retry list. It runs with errorRetry false, so a second load error
                // ends in the error dialog.
                if (errorRetry) {
                    showLuckyTaskTryAgain(retryAdIds, adIds, luckyTypeId);
                } else {
                    showLuckyTaskError();
                }
            }
        });
        // Clears the state of any earlier run so that its cancel flag, shown ad or click-task mode
        // does not leak into this one.
        clickLuckTask = false;
        stopLuckTask = false;
        luckyTaskAdEventId = null;
        luckyTaskErrorDialog = null;
        isLuckyTaskClick = false;

        // Removing first leaves at most one pending loading-dialog message (id 2006) when apply is
        // called repeatedly.
        mHandler.removeMessages(2006);
        mHandler.sendEmptyMessage(2006);
    }

    /**
     * Turns the loaded ads into lucky-task items and posts them to the server. The server's answer
     * goes to doShowLuckyTask on the main thread, and a network error shows the error dialog.
     */
    void checkLuckyTask(final String adIds, final String retryAdIds, final int luckyTypeId, final List<BaseAd> adList) {
        if (!isAdded() || getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        Logger.i("checkLuckyTask, adId:" + adIds);
        final Map<FineADInfoVo, BaseAd> adMap = new HashMap<>();
        List<LuckyTaskVo.LuckyItemInfo> luckyTasks = new ArrayList<>();
        // Each ad gets a new random eventId, which later identifies the chosen ad. Ads for which
        // buildAdInfo returns null are left out of both the map and the request.
        for (BaseAd bAd : adList) {
            bAd.eventId = UUID.randomUUID().toString();
            FineADInfoVo finevo = App.getInstance().getADHelper().buildAdInfo(bAd, false);
            if (finevo != null) {
                adMap.put(finevo, bAd);
                LuckyTaskVo.LuckyItemInfo item =
                        new LuckyTaskVo.LuckyItemInfo(finevo.getId(), finevo.getPackageName(),
                                finevo.getAdvertiserName(), finevo.getAdHeadline(),
                                finevo.getSource());
                luckyTasks.add(item);
            }
        }
        // If no ad could be described, there is nothing to offer the server, so the error dialog
        // is shown at once.
        if (luckyTasks.size() == 0) {
            showLuckyTaskError();
            return;
        }
        // Checked after the loop, so a cancel made while the ads were loading stops the run before
        // the network request.
        if (stopLuckTask) {
            Logger.i("doShowLuckyTask, cancel by user");
            stopLuckTask = false;
            return;
        }
        // The request runs on the io scheduler, and its result is handled on the main thread,
        // where dialogs can be shown.
        LuckyTaskVo luckyTaskVo = new LuckyTaskVo(luckyTasks);
        App.getInstance().getDataInNews().postLuckyTask(luckyTaskVo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LuckyTask>() {
            @Override
            public void accept(LuckyTask luckyTask) throws Exception {
                Logger.i("postLuckyTask onNext, serverResponse:" + luckyTask);
                doShowLuckyTask(adIds, retryAdIds, luckyTypeId, luckyTask, adMap);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.i("postLuckyTask, onError:" + throwable.getLocalizedMessage());
                showLuckyTaskError();
            }
        });
    }

    /**
     * Shows the offer the server chose. An answer with an offer shows that ad in a lucky-task
     * dialog; an answer with only a click task switches on click-task mode; anything else counts
     * as a failure.
     */
    void doShowLuckyTask(String adIds, String retryAdIds, int luckyTypeId, LuckyTask luckyTask, Map<FineADInfoVo, BaseAd> adMap) {
        if (!isAdded() || getActivity() == null || getActivity().isDestroyed()) {
            return;
        }

        // A null answer, or one with no offer that is not a click task, is a failure. Retries are
        // offered while fewer than two have been made: with counts 0 and 1 the try-again dialog
        // appears (raising the count to 1 and 2), and at count 2 the error dialog appears.
        if (luckyTask == null || (luckyTask.luckyOffer == null && !luckyTask.getClickTask())) {
            Logger.i("doShowLuckyTask, luckyOffer bad! luckyTaskFailCount:" + luckyTaskFailCount + ", " + luckyTask);
            if (luckyTaskFailCount < 2) {
                showLuckyTaskTryAgain(adIds, retryAdIds, luckyTypeId);
            } else {
                showLuckyTaskError();
            }
            return;
        }
        // Runs after the failure check, so a failed answer still shows its dialog even if the user
        // cancelled.
        if (stopLuckTask) {
            Logger.i("doShowLuckyTask, cancel by user");
            stopLuckTask = false;
            return;
        }
        Logger.i("doShowLuckyTask, luckyOffer:" + luckyTask.luckyOffer + " clickCoins:" + luckyTask.clickCoins +
                ", money:" + luckyTask.money);
        if (luckyTask.luckyOffer != null) {
            String title = getString(R.string.lucky_task_title, luckyTask.money);
            String tip = getString(R.string.lucky_task_tip, luckyTask.money);
            isLuckyTaskClick = false;
            BaseAd baseAd = null;
            // Scans the map instead of calling get, so the match depends on luckyOffer.equals
            // accepting a FineADInfoVo. If no entry matches, the error dialog is shown.
            for (Map.Entry<FineADInfoVo, BaseAd> adInfo : adMap.entrySet()) {
                FineADInfoVo ad = adInfo.getKey();
                if (luckyTask.luckyOffer.equals(ad)) {
                    baseAd = adInfo.getValue();
                    break;
                }
            }

            if (baseAd == null) {
                Logger.i("doShowLuckyTask, not fineAdEntity");
                showLuckyTaskError();
                return;
            }

            // Closes the loading dialog before the ad dialog appears.
            if (luckyTaskDialog != null) {
                luckyTaskDialog.dismiss();
                luckyTaskDialog = null;
            }
            // Recording the shown ad's event id lets onAdDismiss recognise this ad, and keeps
            // onAdClick from treating its click as a click task.
            luckyTaskAdEventId = baseAd.eventId;
            isLuckyTaskClick = false;
            // ad type 1: image ad, 10: native banner ad
            if (baseAd.adType == 1) {
                ImageAdDialogFragment imageAdDialogFragment =
                        ImageAdDialogFragment.getLuckTaskInstance(baseAd, title, tip, this);
                imageAdDialogFragment.show(getFragmentManager(), "ads");
            } else if (baseAd.adType == 10) {
                NativeBannerDialogFragment dialogFragment =
                        NativeBannerDialogFragment.getLuckTaskInstance(baseAd, title, tip, this);
                dialogFragment.show(getFragmentManager(), "ads");
            }
        } else {
            // A click task without an offer: the next ad clicked on the page is reported.
            isLuckyTaskClick = true;
            if (luckyTaskDialog != null) {
                luckyTaskDialog.dismiss();
                luckyTaskDialog = null;
            }
        }
        // Ends the run: the cancel flag is cleared and the ad helper is released in both the offer
        // and click-task cases.
        stopLuckTask = false;
        if (luckyTaskHelper != null) {
            luckyTaskHelper.release();
            luckyTaskHelper = null;
        }
    }

    /**
     * Shows the one-button failure dialog and ends the run: it clears the pending loading message,
     * the loading dialog, the shown-ad id, the click-task mode and the helper. It does nothing
     * once the activity is gone or finishing.
     */
    void showLuckyTaskError() {
        Logger.i("showLuckyTaskError");
        if (getContext() == null || getActivity() == null || getActivity().isDestroyed()
                || getActivity().isFinishing()) {
            Logger.i("showLuckyTaskError bad activity!");
            return;
        }
        // Drops a loading dialog that is still queued, so it cannot appear over the error.
        mHandler.removeMessages(2006);

        if (luckyTaskDialog != null) {
            luckyTaskDialog.dismiss();
            luckyTaskDialog = null;
        }

        // Only one error or try-again dialog at a time; the cleanup below is also skipped in that
        // case.
        if (luckyTaskErrorDialog != null) {
            return;
        }

        CharSequence luckTaskContent = getString(R.string.lucky_task_fail);

        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_tip);

        TextView dialogContent = dialog.findViewById(R.id.dialog_content);
        dialogContent.setText(luckTaskContent);

        dialog.findViewById(R.id.dialog_action).setBackgroundResource(R.drawable.button_action_download);
        dialog.findViewById(R.id.dialog_action).setOnClickListener( (v) -> {
            dialog.dismiss();
            luckyTaskErrorDialog = null;
            stopLuckTask = false;
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                luckyTaskErrorDialog = null;
            }
        });
        dialog.show();

        // stopLuckTask stays true while the dialog is open, so results still in flight from the
        // failed run are ignored; the button clears it.
        luckyTaskErrorDialog = dialog;
        stopLuckTask = true;
        luckyTaskAdEventId = null;
        isLuckyTaskClick = false;
        if (luckyTaskHelper != null) {
            luckyTaskHelper.release();
            luckyTaskHelper = null;
        }
    }

    /**
     * Shows a dialog whose button restarts the run with the given lists and no further load-error
     * retry. Each call that gets past the checks raises luckyTaskFailCount.
     */
    void showLuckyTaskTryAgain(final String adIds, final String retryAdIds, final int luckyTypeId) {
        Logger.i("showLuckyTaskTryAgain, luckyTaskFailCount:" + luckyTaskFailCount);
        if (getContext() == null) {
            return;
        }

        if (luckyTaskDialog != null) {
            luckyTaskDialog.dismiss();
            luckyTaskDialog = null;
        }

        // An open error or try-again dialog takes priority; the count is not raised in that case.
        if (luckyTaskErrorDialog != null) {
            return;
        }

        if (luckyTaskHelper != null) {
            luckyTaskHelper.release();
            luckyTaskHelper = null;
        }

        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_luck_money);

        TextView tipTitle = dialog.findViewById(R.id.dialog_title);
        tipTitle.setText(getString(R.string.lucky_task_title2));

        // The restart passes errorRetry false, so at most one retry after a load error is offered
        // from this dialog.
        dialog.findViewById(R.id.dialog_action).setOnClickListener( (v) -> {
            dialog.dismiss();
            luckyTaskErrorDialog = null;
            stopLuckTask = false;
            doApplyLuckyTaskByAdIds(adIds, retryAdIds, luckyTypeId, false);
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                luckyTaskErrorDialog = null;
            }
        });
        dialog.show();

        // As with the error dialog, the cancel flag blocks stale results until the user presses
        // the button.
        luckyTaskErrorDialog = dialog;
        stopLuckTask = true;
        luckyTaskAdEventId = null;
        luckyTaskFailCount++;
    }

    /**
     * Shows the animated loading dialog for a lucky task; it runs when message 2006 is handled.
     */
    void showLuckyTaskLoading() {
        Logger.i("showLuckyTaskLoading");
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_loading);
        ImageLoader.load(getContext(), (ImageView) dialog.findViewById(R.id.dialog_loading), R.drawable.in_lucky_load);
        dialog.show();
        // Closing the loading dialog, including by the user, cancels the run: checkLuckyTask and
        // doShowLuckyTask then stop at their stopLuckTask checks.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                luckyTaskDialog = null;
                stopLuckTask = true;
            }
        });
        luckyTaskDialog = dialog;
    }

    /**
     * After the base handling, reports the click to the server when a click task is pending, that
     * is, isLuckyTaskClick is set and no offer ad is being shown.
     */
    @Override
    public void onAdClick(BaseAd baseAd) {
        super.onAdClick(baseAd);
        String adEventId = baseAd.eventId;
        Logger.d("onAdClick, adEventId:" + adEventId + ", isLuckyTaskClick:" + isLuckyTaskClick + ", " + luckyTaskAdEventId);
        // luckyTaskAdEventId is null in click-task mode because doShowLuckyTask sets it only for
        // an offer ad, so clicks on the offer ad itself are never reported here.
        if (isLuckyTaskClick && luckyTaskAdEventId == null) {
            FineADInfoVo finevo = App.getInstance().getADHelper().buildAdInfo(baseAd, false);
            if (finevo == null) {
                return;
            }
            LuckyTaskVo.LuckyItemInfo item =
                    new LuckyTaskVo.LuckyItemInfo(finevo.getId(), finevo.getPackageName(),
                            finevo.getAdvertiserName(), finevo.getAdHeadline(),
                            finevo.getSource());
            // Cleared before the request, so only one click is reported per click task, even if
            // the request fails.
            isLuckyTaskClick = false;
            Logger.d("onAdClick, postLuckyClickTask: " + item);
            App.getInstance().getDataInNews().postLuckyClick(item).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ServerResponse>() {
                @Override
                public void accept(ServerResponse serverResponse) throws Exception {
                    Logger.i("postLuckyClickTask onNext, serverResponse:" + serverResponse);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Logger.i("postLuckyClickTask, onError:" + throwable.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * When both event ids are present, a dismiss ends tracking of the shown lucky-task ad. The
     * page reloads only if that ad was clicked and its id matches; any non-matching dismiss still
     * clears the tracking.
     */
    @Override
    public void onAdDismiss(BaseAd baseAd) {
        String adEventId = baseAd.eventId;
        Logger.d("onAdDismiss, " + adEventId);
        if (!TextUtils.isEmpty(luckyTaskAdEventId) && !TextUtils.isEmpty(adEventId)) {
            if (clickLuckTask && luckyTaskAdEventId.equals(adEventId)) {
                reloadWebPage();
            }
            clickLuckTask = false;
            luckyTaskAdEventId = null;
        }
    }

    /**
     * Shows the loaded reward video only when both ids are non-empty, the fragment is attached and
     * the handler reports ready. It returns whether it was shown; adId is used only for the
     * analytics event.
     */
    @JavascriptInterface
    public boolean showRewardVideo(String accountId, String adId) {
        Logger.i("showRewardVideo,  adId:" + adId + ", accountId: " + accountId);
        boolean result = false;
        if (!TextUtils.isEmpty(adId) && !TextUtils.isEmpty(accountId)) {
            if (isAdded() && adMTGRewardVideoHandler != null && adMTGRewardVideoHandler.isReady()) {
                adMTGRewardVideoHandler.show("1", accountId);
                traceEvent("V_Play_S", adId);
                rewardVideoPlay = true;
                result = true;
            }
        }
        return result;
    }

    /**
     * Requests a reward video for adId. With clearCache, the old handler's cache is cleared and
     * the handler is dropped first, so showRewardVideo returns false until the new load succeeds.
     */
    @JavascriptInterface
    public void loadRewardVideo(String adId, boolean clearCache) {
        Logger.i("loadRewardVideo,  adId:" + adId);
        if (!TextUtils.isEmpty(adId) && isAdded()) {
            if (clearCache && adMTGRewardVideoHandler != null) {
                Logger.i("loadRewardVideo,  clearVideoCache");
                adMTGRewardVideoHandler.clearVideoCache();
                adMTGRewardVideoHandler = null;
            }
            App.getInstance().getADHelper().loadNetAd(adId, new AdLoadListener() {
                @Override
                public void onFineAdLoadSuccess(BaseAd baseAd) {
                    Logger.v("onFineAdLoadSuccess" + baseAd);
                    // The loaded ad's mintegralAd is cast to a reward video handler and becomes
                    // the one showRewardVideo uses.
                    adMTGRewardVideoHandler = (MTGRewardVideoHandler)baseAd.mintegralAd;
                }

                @Override
                public void onFineAdLoadSuccess(List<BaseAd> adList) {
                    Logger.v("onFineAdLoadSuccess " + adList);
                }

                @Override
                public void onFineAdClick(BaseAd baseAd) {
                    Logger.i("onFineAdClick");
                    rewardVideoPlay = false;
                }

                @Override
                public void onFineAdLoadError(BaseAd baseAd, AdError errorMsg) {
                    Logger.i("onFineAdLoadError:" + errorMsg);
                    rewardVideoPlay = false;
                }
            });
            traceEvent("V_REQUEST_N", adId);
        }
    }

    /**
     * Lets the page poll whether a reward video was shown and has not since been clicked or failed
     * to load.
     */
    @JavascriptInterface
    public boolean isRewardVideoPlay() {
        Logger.i("isRewardVideoPlay,  play:" + rewardVideoPlay);
        return rewardVideoPlay;
    }

    /**
     * Shows the loaded interstitial, whichever SDK it came from, if that SDK reports it ready. It
     * returns whether it was shown.
     */
    @JavascriptInterface
    public boolean showRewardSplash(String accountId, String adId) {
        Logger.i("showRewardSplash,  adId:" + adId + ", accountId: " + accountId);
        boolean result = false;
        if (!TextUtils.isEmpty(adId) && !TextUtils.isEmpty(accountId)) {
            if (isAdded() && adSplashHandler != null) {
                if (adSplashHandler instanceof InterstitialAd) {
                    InterstitialAd fbAd = (InterstitialAd) adSplashHandler;
                    if (fbAd.isAdLoaded()) {
                        fbAd.show();
                        isSplashShow = true;
                        result = true;
                    }
                } else if (adSplashHandler instanceof MTGInterstitialVideoHandler) {
                    MTGInterstitialVideoHandler mtgAd = (MTGInterstitialVideoHandler) adSplashHandler;
                    if (mtgAd.isReady()) {
                        mtgAd.show();
                        isSplashShow = true;
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Loads an interstitial for adId; clearCache releases the current one first. The stored
     * handler is replaced only when the loaded ad carries a supported type.
     */
    @JavascriptInterface
    public void loadRewardSplash(String adId, boolean clearCache) {
        Logger.i("loadRewardSplash,  adId:" + adId);
        if (!TextUtils.isEmpty(adId) && isAdded()) {
            if (clearCache) {
                releaseSplashAd();
            }
            App.getInstance().getADHelper().loadRewardedAd(adId, new RewardedAdListener() {
                @Override
                public void onFineAdLoadSuccess(List<BaseAd> list) {
                    Logger.v("onFineAdLoadSuccess " + list);
                }

                @Override
                public void onFineAdLoadSuccess(BaseAd baseAd) {
                    Logger.v("onFineAdLoadSuccess" + baseAd);
                    Object fbAd = baseAd.facebookAd;
                    // A Facebook InterstitialAd is preferred; the Mintegral handler is used only
                    // when no Facebook interstitial is present.
                    if (fbAd != null && fbAd instanceof InterstitialAd) {
                        adSplashHandler = fbAd;
                    } else {
                        Object mtgAd = baseAd.mintegralAd;
                        if (mtgAd != null && mtgAd instanceof MTGInterstitialVideoHandler) {
                            adSplashHandler = mtgAd;
                        }
                    }
                }

                @Override
                public void onRewardedVideoClosed() {

                }

                @Override
                public void onRewardedVideoCompleted() {

                }

                // Only a Facebook interstitial's dismissal posts a reward, using its placement id;
                // a Mintegral handler posts nothing here.
                @Override
                public void onInterstitialDismissed() {
                    Logger.i("onInterstitialDismissed");
                    if (adSplashHandler != null && adSplashHandler instanceof InterstitialAd) {
                        InterstitialAd fbAd = (InterstitialAd) adSplashHandler;
                        postRewardInterstitialComplete(fbAd.getPlacementId(), 2);
                    }
                }

                @Override
                public void onInterstitialShown() {

                }

                @Override
                public void onFineAdClick(BaseAd baseAd) {
                    Logger.i("onFineAdClick");
                    isSplashShow = false;
                }

                @Override
                public void onFineAdLoadError(BaseAd baseAd, AdError errorMsg) {
                    Logger.i("onFineAdLoadError:" + errorMsg);
                    isSplashShow = false;
                }
            });
        }
    }

    /**
     * Posts a signed reward request to the server. It does nothing without a context or a user
     * nickname, or when the signature cannot be computed.
     */
    private void postRewardInterstitialComplete(String placementId, int placementKind) {//2 facebook
        Logger.i("onRewardedVideoCompleted, placementID:" + placementId);

        String accountId = SocialAccountManager.getInstance().getUserNickname();
        if (getContext() == null || TextUtils.isEmpty(accountId)) {
            return;
        }
        // Ids over 50 characters keep only their last 49. For example, a 60-character id becomes
        // substring(11), which is 49 characters; a 50-character id stays as it is.
        if (placementId.length() > 50) {
            placementId = placementId.substring((placementId.length() - 49));
        }
        String appId = getContext().getPackageName();
        String sign = "";
        try {
            // The signature is the digest of "accountId_appId_placementId", joined with
            // underscores; if the digest algorithm is unavailable, no request is sent.
            sign = AppUtils.digest(accountId + "_" + appId + "_" + placementId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return;
        }
        RewardRequest rewardRequest = new RewardRequest(sign, placementId, appId, placementKind);
        Logger.d("postRewordInterstitialComplete: " + rewardRequest + ", accountId:" + accountId);
        App.getInstance().getDataInNews().postReward(rewardRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ServerResponse>() {
            @Override
            public void accept(ServerResponse serverResponse) throws Exception {
                Logger.i("postRewordInterstitialComplete onNext, serverResponse:" + serverResponse);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.i("postRewordInterstitialComplete, onError:" + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Lets the page poll whether an interstitial was shown and has not since been clicked or
     * failed to load.
     */
    @JavascriptInterface
    public boolean isRewardSplashShow() {
        Logger.i("isRewardSplashShow, Show:" + isSplashShow);
        return isSplashShow;
    }

    /**
     * false makes the back key go through the page's onBackPressed script; true restores normal
     * back handling.
     */
    @JavascriptInterface
    public void canBack(boolean canback) {
        Logger.v("canBack " + canback);
        canBack = canback;
    }

    /**
     * Repeated calls within 100 ms collapse: each removes the pending 2002 message before queuing
     * its own, so only the last value reaches updateScreenCapture.
     */
    @JavascriptInterface
    public void setScreenCapture(String canScreenCapture) {
        Logger.v("setScreenCapture: " + canScreenCapture);
        if (TextUtils.isEmpty(canScreenCapture))
            return;

        mHandler.removeMessages(2002);
        Message msg = new Message();
        msg.what = 2002;
        msg.obj = canScreenCapture;
        mHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * Reports the canScreenCapture field to the page as "1" or "0".
     */
    @JavascriptInterface
    public String canScreenCapture() {
        Logger.v("canScreenCapture: " + canScreenCapture);
        return canScreenCapture ? "1" : "0";
    }

    public void setCanScreenCaptureStatus(boolean status) {
        canScreenCapture = status;
        Logger.v("setCanScreenCaptureStatus: " + status);
    }

    private void updateScreenCapture(String status) {
        Logger.v("updateScreenCapture: " + status);
        if (TextUtils.isEmpty(status) || getActivity() == null || getActivity().getWindow() == null) {
            Logger.v("updateScreenCapture null");
            return;
        }
        Logger.v("updateScreenCapture: ");
    }

    /**
     * Returns a JSON array with one object per package, holding app, status and versionCode; a
     * version code above zero counts as installed. If JSON building fails, the entries built so
     * far are returned.
     */
    @JavascriptInterface
    public String checkInstall(String[] apps) {
        JSONArray jsonarr = new JSONArray();
        try {
            for (int i = 0; i < apps.length; i++) {
                String pkgName = apps[i];
                int versionCode = AppUtils.getVersionCode(getContext(), pkgName);
                JSONObject jsonobj = new JSONObject();
                jsonobj.put("app", pkgName);
                jsonobj.put("status", versionCode > 0);
                jsonobj.put("versionCode", versionCode);
                jsonarr.put(jsonobj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.i("checkInstall: " + jsonarr.toString());
        return jsonarr.toString();
    }

    /**
     * Reads the host's WhatsApp share result; false when the host is not a BaseActivity or the
     * fragment is detached.
     */
    @JavascriptInterface
    public boolean isShareToWhatsAppSuccess() {
        boolean isShareSuccess = false;
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            isShareSuccess = ((BaseActivity)getActivity()).isShareToWhatsAppSuccess();
            Logger.v("isShareToWhatsAppSuccess, " + isShareSuccess);
        } else {
            Logger.v("isShareToWhatsAppSuccess 2, " + isShareSuccess);
        }
        return isShareSuccess;
    }

    /**
     * Cancels a running lucky task: the loading dialog is dismissed and the flag makes the
     * remaining steps stop silently.
     */
    @JavascriptInterface
    public void cancelLuckyTask() {
        if (luckyTaskDialog != null) {
            luckyTaskDialog.dismiss();
        }
        stopLuckTask = true;
    }

    /**
     * Drops the ad handlers and removes this class's pending messages, so no banner removal,
     * capture update or loading dialog runs after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adMTGRewardVideoHandler != null) {
            adMTGRewardVideoHandler = null;
        }
        releaseSplashAd();

        mHandler.removeMessages(2002);
        mHandler.removeMessages(2005);
        mHandler.removeMessages(2006);
    }

    /**
     * Releases the interstitial in the way its SDK needs (cache clear for Mintegral, destroy for
     * Facebook) and always nulls the field.
     */
    private void releaseSplashAd() {
        if (adSplashHandler != null) {
            if (adSplashHandler instanceof MTGInterstitialVideoHandler) {
                MTGInterstitialVideoHandler mtgAd = (MTGInterstitialVideoHandler) adSplashHandler;
                mtgAd.clearVideoCache();
            } else if (adSplashHandler instanceof InterstitialAd) {
                InterstitialAd fbAd = (InterstitialAd) adSplashHandler;
                fbAd.destroy();
            }
        }
        adSplashHandler = null;
    }

    /**
     * Releases each Mintegral banner in the ad container before removing all of its children. A
     * failing release is logged and skipped so the remaining views are still cleared.
     */
    private void doRemoveBanner() {
        if (mAdContainer != null) {
            Logger.i("doRemoveBanner, size:" + mAdContainer.getChildCount());
            int index = 0;
            while (index < mAdContainer.getChildCount()) {
                View child = mAdContainer.getChildAt(index);
                if (child instanceof MTGBannerView) {
                    MTGBannerView bannerView = (MTGBannerView) child;
                    try {
                        bannerView.release();
                        Logger.i("removeBanner release");
                    } catch (Exception e) {
                        Logger.i("removeBanner error! " + e.getLocalizedMessage());
                    }
                }
                index++;
            }
            mAdContainer.removeAllViews();
        }
    }

    /**
     * Called on the bridge thread; the removal is queued as message 2005 instead of touching views
     * here, and duplicates still pending are dropped first.
     */
    @JavascriptInterface
    public void removeBanner() {
        Logger.i("removeBanner");
        mHandler.removeMessages(2005);
        mHandler.sendEmptyMessage(2005);
    }

    /**
     * When the page has disabled back, the press is always consumed and the page's onBackPressed
     * script is asked. Only the string "true" as its result re-sends the back press.
     */
    @Override
    public boolean onBackPressed() {
        Logger.v("onBackPressed : canBack " + canBack);
        if (!canBack && null != mWebView) {
            mWebView.evaluateJavascript("javascript: onBackPressed()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String isBack) {
                    Logger.v("onReceiveValue  " + isBack);
                    // The script's result arrives as a string, and Boolean.parseBoolean accepts
                    // only "true" (any case), so "false", "null" or an empty result keep the user
                    // on the page.
                    if (!TextUtils.isEmpty(isBack)) {
                        if (Boolean.parseBoolean(isBack)) {
                            canBack = true;
                            getActivity().onBackPressed();
                        }
                    }
                }
            });
            // Returns at once because the script's answer comes later, asynchronously; setting
            // canBack to true before re-sending lets the next pass fall through to super.
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Handles this class's three message ids (2005, 2002, 2006) and passes every other id to the
     * superclass.
     */
    @Override
    void doHandleMessage(int msgId, Object message) {
        if (msgId == 2005) {
            doRemoveBanner();
        } else if (msgId == 2002) {
            updateScreenCapture((String) message);
        } else if (msgId == 2006) {
            showLuckyTaskLoading();
        } else {
            super.doHandleMessage(msgId, message);
        }
    }
}
