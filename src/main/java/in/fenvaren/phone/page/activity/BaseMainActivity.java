/*
 * Runs the start-up and account wiring shared by the main screens. onCreate registers this
 * activity as a social-account callback, starts data init, adds a home-key listener that flushes
 * ad info, and schedules delayInit; onDestroy undoes those registrations. Account events arrive
 * through the SocialCallback methods. A successful login re-checks the app environment,
 * re-registers the push token, records app entry and fetches the server account, which is passed
 * back to the account manager. A subclass must call setMainLayoutId to bind its card and ad views;
 * until then mainCardLayout is null, and the result and teardown paths skip it.
 */
package in.fenvaren.phone.page.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import common.util.log.Logger;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import com.alsatec.fineadsdk.ui.FineFloatButton;
import com.alsatec.fineadsdk.ui.FineIcon;
import com.alsatec.fineadsdk.ui.FineLargeCard;
import com.alsatec.fineadsdk.ui.NativeBannerCardLayout;

import in.fenvaren.phone.App;
import in.fenvaren.phone.R;
import in.fenvaren.phone.account.SocialAccountManager;
import in.fenvaren.phone.account.SocialCallback;
import in.fenvaren.phone.ad.AdIdProvider;
import in.fenvaren.phone.base.BaseActivity;
import in.fenvaren.phone.data.network.bean.ServerResponse;
import in.fenvaren.phone.data.network.bean.UserAccount;
import in.fenvaren.phone.env.AppInstallManager;
import in.fenvaren.phone.env.entity.AppVersionInfo;
import in.fenvaren.phone.firebase.PushNotifier;
import in.fenvaren.phone.social.entities.ShareContent;
import in.fenvaren.phone.social.entities.SocialError;
import in.fenvaren.phone.tracker.AppTracker;
import in.fenvaren.phone.user.User;
import in.fenvaren.phone.util.AppUtils;
import in.fenvaren.phone.util.PrefsUtil;
import in.fenvaren.phone.widget.InNewsNativeBannerAdCardLayout;

import java.util.concurrent.TimeUnit;

/**
 * Listens for account changes and for app-install events, and delegates the earn-view visibility
 * to an overridable hook.
 */
public class BaseMainActivity extends BaseActivity  implements SocialCallback, AppInstallManager.AppInstallListener{

    /**
     * Set only after the home-key receiver is registered, so onDestroy unregisters it once and
     * only when registered.
     */
    protected boolean hasHomeReceiver = false;

    private AppUpdater appUpdate;
    /**
     * Last locale treated as a language change. It starts null, so the first non-empty locale seen
     * while logged in counts as a change.
     */
    private String locale;
    /**
     * Set by setMainLayoutId and may be null if the id is absent. onDestroy removes its account
     * callback before clearing it.
     */
    private MainCardLayout mainCardLayout;
    /**
     * Kept so onDestroy can cancel the delayed start-up if the screen closes before it fires.
     */
    private Disposable delayInitTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The updater holds this activity until onDestroy releases it and clears the field. The
        // field is null-checked where it is used from callbacks.
        appUpdate = new AppUpdater(this);
        SocialAccountManager.getInstance().registerCallback(this);
        SocialAccountManager.getInstance().initialize(this);

        App.getInstance().getDataInNews().init(false);

        HomeKeyReceiver.registerHomeKeyReceiver(this, new HomeKeyReceiver.HomeKeyListener() {
            @Override
            public void onHomeKeyPressed() {
                Logger.info("homeKey");
                App.getInstance().getADHelper().flushAdInfos();
            }
        });
        // Recorded right after registration, so a failure in any later step still leaves onDestroy
        // able to unregister the receiver.
        hasHomeReceiver = true;

        // The startup work is held back two seconds and then posted to the observer scheduler, so
        // delayInit runs on that thread and off the onCreate path. onDestroy disposes it, so it
        // does not run for a screen closed inside the two seconds.
        delayInitTask = Observable.just("")
                .delay(2, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        delayInit();
                    }
                });
    }

    /**
     * Runs once from the delayed task. It re-sends any saved push token as an existing login,
     * subscribes to install events before asking for an environment check, and then records app
     * entry as a non-login visit.
     */
    public void delayInit() {
        checkFCMToken(false);

        SafetyNetAttestation.checkSafetyNet(this);

        AppInstallManager.getInstance(this).addListener(this);
        AppInstallManager.getInstance(this).checkAppEnv(this);

        // appUpdate becomes null in onDestroy, so this guard covers a late call.
        if(appUpdate != null) {
            appUpdate.checkAppUpdate();
        }

        traceEnterApp(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending delay. If it has already fired, disposing does nothing.
        delayInitTask.dispose();
        // Removes the listener added in delayInit, so install events stop reaching a destroyed
        // activity.
        AppInstallManager.getInstance(this).removeListener(this);
        if (mainCardLayout != null) {
            mainCardLayout.unregisterListener();
            mainCardLayout = null;
        }
        App.getInstance().getADHelper().flushAdInfos();
        if(hasHomeReceiver) {
            HomeKeyReceiver.unregisterHomeKeyReceiver(this);
            hasHomeReceiver = false;
        }

        SocialAccountManager.getInstance().unregisterCallback(BaseMainActivity.this);

        appUpdate.releaseContext();
        appUpdate = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Only this exact request/result pair refreshes the card's account, and it is consumed
        // here without reaching super or the account manager. Every other result goes to both.
        if ((requestCode == 1004) && (resultCode == -100)) {
            if(mainCardLayout != null){
                mainCardLayout.refreshUserAccount();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            SocialAccountManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing here; subclasses can override it to show or hide their earn entry.
     */
    public void setVisibleEarnAppView(boolean visible) {

    }

    /**
     * Builds the invite share. Only activated accounts get the invite text, the raw-resource image
     * and a per-user media file name. Others share just the link with the plain text. The share
     * always goes through channel 4.
     */
    public static void onInviteFriends(Activity activity) {
        ShareContent shareContent = new ShareContent();
        shareContent.setUrl("https://www.rewards.example/gp/inn/HomeInvite");
        if (SocialAccountManager.getInstance().isActivated()) {
            shareContent.setTitle(activity.getString(R.string.invite_share_text));
            shareContent.setMediaUrl(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + R.raw.innews_share_invite);
            String userId = SocialAccountManager.getInstance().getUserId();
            // With user id "42" the media path becomes share_invite_42.jpg; an empty id falls back
            // to share_invite.jpg.
            if (TextUtils.isEmpty(userId)) {
                shareContent.setMediaPath("share_invite.jpg");
            } else {
                shareContent.setMediaPath("share_invite_" + userId + ".jpg");
            }
        } else {
            shareContent.setTitle(activity.getString(R.string.invite_share_text_normal));
        }
        SocialAccountManager.getInstance().shareTo(activity, 4, shareContent);
    }

    @Override
    public void onUpdateBaseUser(User user) {
        Logger.info("onUpdateBaseUser, user:" + user);

        // Language is only tracked while logged in. Example: locale null, user locale "en" →
        // change=true and locale becomes "en". Another "en" → change=false. An empty locale is
        // also reported with change=false.
        if(SocialAccountManager.getInstance().isLoggedIn()){
            String localeLatest = user.getLocale();
            if (!TextUtils.isEmpty(localeLatest) && !localeLatest.equals(locale)) {
                onChangeLanguage(localeLatest, true);
                locale = localeLatest;
            } else {
                onChangeLanguage(localeLatest, false);
            }
        }


        // Motivated users show the earn view. Non-motivated users with an account id hide it. With
        // no account id the view is left as it is.
        if(user.isMotivated()){
            setVisibleEarnAppView(true);
        } else if(!TextUtils.isEmpty(user.getAccountId())) {
            setVisibleEarnAppView(false);
        }
    }

    @Override
    public void onUpdateGaid() {
        Logger.info("onUpdateGaid");
        // Records app entry again, as a non-login visit, when the advertising id updates.
        traceEnterApp(false);
    }

    @Override
    public void onAppVersionInfoUpdate(AppVersionInfo info) {
        // New version info re-runs the update check while the updater still exists.
        if(appUpdate != null) {
            appUpdate.checkAppUpdate();
        }
    }

    @Override
    public void onSocialError(SocialError error) {
        Logger.info("onSocialError, error: " + error);
    }

    @Override
    public void onSocialSuccess(User user) {
        Logger.info("onSocialSuccess, user: " + user);

        // Motivated users force a fresh environment check; others get the normal check.
        if(user.isMotivated()) {
            AppInstallManager.getInstance(this).forceCheckAppEnv(this);
        } else {
            AppInstallManager.getInstance(this).checkAppEnv(this);
        }
        AppInstallManager.getInstance(this).checkInstall(true);
        // Reports entry under the concrete subclass's canonical name, not this base class's.
        AppInstallManager.getInstance(this).reportEnterApp(this.getClass().getCanonicalName(), true);

        // Re-registers the saved push token, this time flagged as a new login.
        checkFCMToken(true);

        traceEnterApp(true);

        // Fetching the server account last hands it to loginWithAccount.
        updateUserAccount();
    }

    public void onChangeLanguage(String locale, boolean change) {
        // The locale is mapped to a language type, and only that type is tracked. The change flag
        // is not used here.
        int type = AppUtils.getLanguageType(locale);
        AppTracker.getInstance().trackLanguage(type);
        Logger.info("onChangeLanguage, locale:" + locale + ", languageType:" + type);
    }

    private void checkFCMToken(boolean newLogin) {
        // Reads the stored token with "" as the default, so nothing is registered until a token
        // has been saved.
        String savedToken = PrefsUtil.getString(BaseMainActivity.this, "app_prefs", "push_token", "");
        if(!TextUtils.isEmpty(savedToken)) {
            PushNotifier.registerPushToken(BaseMainActivity.this, savedToken, newLogin);
        }
    }

    protected void getNewUserGift() {
        App.getInstance().getDataInNews().postNewUserGift()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse>() {
                    @Override
                    public void accept(ServerResponse serverResponse) throws Exception {
                        Logger.info("postNewUserGift onNext, serverResponse:" + serverResponse);
                        // The response arrives on the main thread after an unknown delay. The
                        // toast is skipped if the activity is finishing or destroyed by then.
                        if (!isDestroyed() && !isFinishing()) {
                            Toast.makeText(BaseMainActivity.this, BaseMainActivity.this.getString(R.string.get_coins_finish), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged and the user sees nothing.
                        Logger.info("postNewUserGift, onError:" + throwable.getLocalizedMessage());
                    }
                });
    }
    void updateUserAccount() {
        // Errors are only logged, so the account manager keeps its previous account.
        App.getInstance().getDataInNews().getUserAccount()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserAccount>() {
                    @Override
                    public void accept(UserAccount userAccount) throws Exception {
                        Logger.info("getUserAccount onNext, userAccount:" + userAccount);
                        SocialAccountManager.getInstance().loginWithAccount(App.getInstance().getApplicationContext(), userAccount);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info("getUserAccount, onError:" + throwable.getLocalizedMessage());

                    }
                });
    }

    /**
     * Each id is looked up in this activity's layout. Any ad view that is missing is skipped, so
     * layouts may leave any of them out.
     */
    public void setMainLayoutId(int cardId, int adCardId, int adBannerCardId, int adLargeCardId, int adFloatCardId){
        mainCardLayout = findViewById(cardId);
        // The lookup is cast to the app's own banner card type, so the id must point at that view
        // or be absent.
        NativeBannerCardLayout adCard = (InNewsNativeBannerAdCardLayout) findViewById(adCardId);
        if(adCard != null){
            adCard.setFineAdId(AdIdProvider.getAdId());
        }

        FineIcon fineAdCard = findViewById(adBannerCardId);
        FineLargeCard fineLargeAdCard = findViewById(adLargeCardId);
        FineFloatButton fineFloatAdCard = findViewById(adFloatCardId);

        // The three ad views get different cos id sets depending on whether the account is
        // activated.
        if (SocialAccountManager.getInstance().isActivated()) {
            if (fineAdCard != null) {
                fineAdCard.setCosId("9001");
            }
            if (fineLargeAdCard != null) {
                fineLargeAdCard.setCosId("9002");
            }
            if (fineFloatAdCard != null) {
                fineFloatAdCard.setCosId("9003");
            }
        } else {
            if (fineAdCard != null) {
                fineAdCard.setCosId("9011");
            }
            if (fineLargeAdCard != null) {
                fineLargeAdCard.setCosId("9012");
            }
            if (fineFloatAdCard != null) {
                fineFloatAdCard.setCosId("9013");
            }
        }
        Logger.warn("setMainLayoutId, mainCardLayout:" + mainCardLayout + ", adLayout:" + adCard);
    }

    /**
     * Shows a login prompt for the earn feature. Its only action starts login with channel 2 and
     * closes the dialog.
     */
    public void showEarnLoginDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_tip_new);
        ((ImageView) dialog.findViewById(R.id.dialog_icon)).setImageResource(R.drawable.in_ic_coin_bg);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(R.string.earning_first_title);
        TextView contentView = dialog.findViewById(R.id.dialog_content);
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(R.string.earning_first_not_login);
        ((TextView) dialog.findViewById(R.id.dialog_action)).setText(R.string.login_get);
        dialog.findViewById(R.id.dialog_action).setOnClickListener(v -> {
            SocialAccountManager.getInstance().login(BaseMainActivity.this, 2);
            dialog.dismiss();
        });
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

}
