/*
 * Holds the process-wide current user (baseUser) and drives sign-in, sign-out, server registration
 * and share dispatch around it. initialize should run first. It creates the SocialCallbackWrapper
 * that relays results to registered SocialCallback listeners, then loads the stored user, falling
 * back to a visitor user. Sign-in goes through SocialUtil and its results come back through the
 * wrapper, which fetches a token and calls registerUserToServer. A successful registration
 * replaces baseUser and saves it locally. updateBaseUser and markLoggedIn also persist the user
 * and notify listeners. Apart from creating the instance and the wrapper, the shared fields are
 * read and written without locks.
 */
package in.fenvaren.phone.account;

import common.util.log.Logger;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.fenvaren.phone.App;
import in.fenvaren.phone.R;
import in.fenvaren.phone.user.User;
import in.fenvaren.phone.c.ApiClient;
import in.fenvaren.phone.data.network.bean.UserAccount;
import in.fenvaren.phone.env.AppInstallManager;
import in.fenvaren.phone.util.AppUtils;
import in.fenvaren.phone.util.NetworkUtils;
import in.fenvaren.phone.util.PrefsUtil;
import in.fenvaren.phone.social.entities.ShareContent;
import in.fenvaren.phone.social.entities.SocialError;

public class SocialAccountManager {
    /**
     * Created lazily; getInstance takes the class lock around creation.
     */
    private static SocialAccountManager instance;
    /**
     * Created by initialize, login or logout. Until then registerCallback and unregisterCallback
     * only log, and the notify calls are skipped.
     */
    private SocialCallbackWrapper callbackWrapper;
    private User baseUser;
    /**
     * Set while a registration request is in flight, so overlapping calls to registerUserToServer
     * return at once.
     */
    private boolean registering = false;

    private SocialAccountManager() {
    }

    /**
     * Logs one AppFirstOpen analytics event, guarded by the "first_open" flag in the
     * "common_config" preferences. The flag defaults to true and is set to false after logging, so
     * later calls do nothing.
     */
    private void recordFirstOpen(Context context, User user) {
        if (PrefsUtil.getBoolean(context, "common_config", "first_open", true)) {
            Bundle bundle = new Bundle();
            bundle.putString("uuid", "uuid");
            bundle.putString("account_id", user.getGoogleId());
            bundle.putString("versionCode", "V1.0.5");
            bundle.putString("time", String.valueOf(System.currentTimeMillis() / 1000));
            bundle.putString("content_type", "AppFirstOpen");
            FirebaseAnalytics.getInstance(context).logEvent("AppFirstOpen", bundle);
            PrefsUtil.putBoolean(context, "common_config", "first_open", false);
        }
    }

    /**
     * Reads the stored user with flag false first. hasServerAuthCode reads baseUser, so it must be
     * assigned before that check. A user with an auth code is kept and checked by
     * SocialUtil.checkUserLoginPlatform. Otherwise the user is reloaded with flag true and, if its
     * update time is zero or below, replaced by a visitor user.
     */
    private void initBaseUser(Context context) {
        baseUser = SocialUtil.getLocalUser(context, false);
        Logger.info("initBaseUser, mBaseUser:" + baseUser);
        if (hasServerAuthCode(context)) {
            SocialUtil.checkUserLoginPlatform(context, baseUser);
        } else {
            baseUser = SocialUtil.getLocalUser(context, true);
            long updateTime = baseUser.getUpdateTime();
            // No stored user yet: fall back to a visitor account
            if (updateTime <= 0) {
                baseUser = SocialUtil.createVisitorUser(context);
            }
        }
    }

    public static SocialAccountManager getInstance() {
        synchronized (SocialAccountManager.class) {
            if (instance == null) {
                instance = new SocialAccountManager();
            }
        }
        return instance;
    }

    /**
     * Acts only on a non-null user that is not yet motivated: it sets motivate type 1 and the
     * new-user gift, saves the user and notifies listeners. An already motivated user is left as
     * it is.
     */
    public void markLoggedIn(Context context) {
        if(baseUser != null) {
            if(!baseUser.isMotivated()) {
                baseUser.setMotivateType(1);
                baseUser.setNewUserGiftAvailable(true);

                SocialUtil.saveLocalUser(context, baseUser);
                if(callbackWrapper != null) {
                    callbackWrapper.notifyBaseUserUpdated(baseUser);
                }
            }
        }
    }

    public String getUserId() {
        if (baseUser == null) return null;
        return baseUser.getAccountId();
    }

    public String getUserLocale() {
        if (baseUser == null) return null;
        return baseUser.getLocale();
    }

    /**
     * Both the access token and the refresh token must be non-empty, so a user without tokens
     * counts as logged out.
     */
    public boolean isLoggedIn() {
        User user = getBaseUser();
        if (user == null) {
            return false;
        }
        Logger.info(user);
        return !TextUtils.isEmpty(user.getAccessToken()) && !TextUtils.isEmpty(user.getRefreshToken());
    }

    /**
     * The application context is kept by the wrapper for toasts and token requests, so an Activity
     * passed in is not held.
     */
    public void initialize(Context context) {
        context = context.getApplicationContext();
        ensureCallbackWrapper(context);
        initBaseUser(context);
    }

    private synchronized void ensureCallbackWrapper(Context context) {
        if (callbackWrapper == null) {
            callbackWrapper = new SocialCallbackWrapper(context);
        }
    }

    /**
     * With no network, a toast shows and listeners get onSocialError(null); the null error also
     * skips the wrapper's own failure toast. A user who is already logged in causes no action.
     * Type 1 starts Google sign-in, type 2 starts placeholderSignIn, and other types are ignored.
     */
    public void login(Context context, int accountType) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.network_unable, Toast.LENGTH_SHORT).show();
            if (callbackWrapper != null) {
                callbackWrapper.notifySocialError(null);
            }
        } else if (!isLoggedIn()) {
            ensureCallbackWrapper(context);
            if (accountType != 1) {
                if (accountType == 2) {
                    SocialUtil.placeholderSignIn(context, callbackWrapper);
                }
            } else {
                SocialUtil.signInWithGoogle(context, callbackWrapper);
            }
        }
    }

    /**
     * With no network, listeners get notifyLogoutFailed and nothing else changes. Otherwise
     * AppUtils.flag is cleared for every type, then type 1 signs out of Google and type 2 uses
     * placeholderSignOut. Other types stop after the flag reset.
     */
    public void logout(Context context, int accountType) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.network_unable, Toast.LENGTH_SHORT).show();
            if (callbackWrapper != null) {
                callbackWrapper.notifyLogoutFailed();
            }
            return;
        }
        if (baseUser != null) {
            SocialUtil.checkUserLoginPlatform(context, baseUser);
        }
        AppUtils.flag = false;
        ensureCallbackWrapper(context);
        if (accountType != 1) {
            if (accountType == 2) {
                SocialUtil.placeholderSignOut(context, callbackWrapper);
                return;
            }
            return;
        }
        SocialUtil.signOutGooglePlus(context, callbackWrapper);
    }

    public String getAccessToken() {
        if (baseUser == null) {
            return null;
        }
        return baseUser.getAccessToken();
    }

    public boolean isActivated() {
        User user = getBaseUser();
        if (user == null) {
            return false;
        }
        return user.isMotivated();
    }

    /**
     * Returns 0 with no user. loginWithAccount compares this value before and after a login.
     */
    public int getUserType() {
        User user = getBaseUser();
        if (user == null) {
            return 0;
        }
        return user.getMotivateType();
    }

    /**
     * Reads the cached baseUser; the context is not used.
     */
    public boolean hasServerAuthCode(Context context) {
        User user = getBaseUser();
        if (user == null) {
            return false;
        }
        return !TextUtils.isEmpty(user.getServerAuthCode());
    }

    /**
     * Target 4 goes to the com.whatsapp flow, 5 to the chooser without excluded apps, 6 copies the
     * URL to the clipboard and 7 to the chooser with all apps. Every target, including unknown
     * ones, then reaches onShareFinished with a label. A null activity or content returns before
     * any of this.
     */
    public void shareTo(Activity context, int shareTarget, ShareContent shareContainer) {
        if (context == null || shareContainer == null) {
            return;
        }
        String name;
        switch (shareTarget) {
            case 4:
                ShareHelper.shareByWhatsApp(context, shareContainer);
                name = "Whatsapp";
                break;
            case 5:
                ShareHelper.shareToOthers(context, shareContainer);
                name = "Other";
                break;
            case 6:
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null, shareContainer.getUrl()));
                Toast.makeText(context, R.string.link_copied, Toast.LENGTH_SHORT).show();
                name = "copy_link";
                break;
            case 7:
                ShareHelper.shareToAll(context, shareContainer);
                name = "All";
                break;
            default:
                name = "Unknown";
                break;
        }
        onShareFinished(context, name, shareContainer);
    }

    private void onShareFinished(Context context, String name, ShareContent share) {

    }

    public User getBaseUser() {
        return baseUser;
    }

    /**
     * A non-null user becomes baseUser, is saved, and listeners are notified. A null user, as
     * after logout, reloads the stored user. Without a server auth code, a visitor user replaces
     * it, listeners are notified and the visitor is registered with the server; otherwise
     * listeners just get the reloaded user.
     */
    public void updateBaseUser(Context context, User user) {
        if (user != null) {
            baseUser = user;
            SocialUtil.saveLocalUser(context, user);
            if (callbackWrapper != null) {
                callbackWrapper.notifyBaseUserUpdated(user);
            }
        } else {
            baseUser = SocialUtil.getLocalUser(context, true);
            if (!hasServerAuthCode(context)) {
                baseUser = SocialUtil.createVisitorUser(context);
                if (callbackWrapper != null) {
                    callbackWrapper.notifyBaseUserUpdated(baseUser);
                }
                registerUserToServer(context, baseUser);
            } else if (callbackWrapper != null) {
                callbackWrapper.notifyBaseUserUpdated(baseUser);
            }
        }
    }

    /**
     * Loads the user lazily for callers that may run before initialize.
     */
    public User ensureBaseUser(Context context) {
        if (baseUser == null) {
            Logger.info("getBaseUser, not register User!");
            initBaseUser(context);
        }
        return baseUser;
    }

    /**
     * Returns the account id, with an empty id treated as null.
     */
    public String getUserNickname() {
        if (baseUser == null)  {
            return null;
        }
        String name = baseUser.getAccountId();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return name;
    }

    /**
     * The new user is built from the account info and the current baseUser, then installed through
     * updateBaseUser. When the motivate type rises, e.g. from 0 to 1, an app environment check is
     * forced.
     */
    public void loginWithAccount(Context context, UserAccount accountInfo) {
        int previousUserType = getUserType();
        User user = User.withAccount(accountInfo, this.baseUser);
        updateBaseUser(context, user);
        int currentUserType = user.getMotivateType();

        if(previousUserType < currentUserType) {
            AppInstallManager install = AppInstallManager.getInstance(context);
            install.forceCheckAppEnv(context);
        }
    }

    public void unregisterCallback(SocialCallback callback) {
        if (callbackWrapper != null) {
            callbackWrapper.unregisterCallback(callback);
        } else {
            Logger.debug("registerCallback error mCallBackWrapper is null");
        }
    }

    /**
     * Copies baseUser's motivate type onto the user first, so baseUser must already be set. The
     * request carries the access token, package name, type, referrer, advertising id and device
     * info. Results are observed on the main thread, and retry(1) allows two attempts in total.
     */
    public void registerUserToServer(final Context context, final User user) {
        Logger.debug("registerUser registering:" + registering + " localUser:" + user);
        // Only one registration request at a time
        if (user == null || registering) {
            return;
        }
        registering = true;
        user.setMotivateType(baseUser.getMotivateType());
        ApiClient client = App.getInstance().getDataInNews();
        AppInstallManager install = AppInstallManager.getInstance(context);
        String referrer = install.getReferrer(context);
        Logger.info("registerUser, baseUser:" + user + " refer:" + referrer);
        client.registerUser(user.getAccessToken(), context.getPackageName(),
                user.getMotivateType(), referrer, App.getInstance().getGaid(),
                AppUtils.getDeviceInfo(context))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .retry(1)
                .subscribe(result -> {
                    Logger.info("registerUserAccountToServer success , user:" + result);
                    // The server result merged with the sent user becomes baseUser and is saved.
                    // The flag is cleared before listeners hear of the success, so they can start
                    // another registration.
                    baseUser = User.withToken(result, user);
                    SocialUtil.saveLocalUser(context, baseUser);
                    registering = false;
                    if (callbackWrapper != null) {
                        callbackWrapper.notifyRegisterSuccess();
                    }
                    Logger.info("registerUserAccountToServer success , end");
                    recordFirstOpen(context, baseUser);
                }, error -> {
                    // The error message reaches listeners as a SocialError, and notifyLoginError
                    // also shows the failure toast.
                    Logger.info("registerUserAccountToServer failed " + error);
                    if (callbackWrapper != null) {
                        SocialError socialError = new SocialError();
                        socialError.setMessage(error.getMessage());
                        registering = false;
                        callbackWrapper.notifyLoginError(socialError, user);
                    }
                });
    }

    /**
     * Hands activity results to SocialUtil together with the wrapper, so sign-in outcomes reach
     * the listeners.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SocialUtil.handleSignInResult(requestCode, resultCode, data, callbackWrapper);
    }

    /**
     * A listener registered before the wrapper exists is dropped with only a debug log.
     */
    public void registerCallback(SocialCallback socialCallback) {
        if (callbackWrapper != null) {
            callbackWrapper.registerCallback(socialCallback);
        } else {
            Logger.debug("registerCallback error mCallBackWrapper is null");
        }
    }
}
