/*
 * Fans account events out to registered SocialCallback listeners, shows the matching toasts, and
 * carries the Google sign-in flow on to the server. On a Google success the account is mapped to a
 * User and its server auth code is exchanged for an access token through
 * SocialUtil.fetchGoogleUserToken. The user is then passed to
 * SocialAccountManager.registerUserToServer. A failure at each step becomes a SocialError with
 * code -2, code -1 or the sign-in status code. Listeners live in a lazily created
 * CopyOnWriteArrayList, so each loop walks a snapshot. Each notify method skips listeners while
 * the list is null or empty, but may still show its toast.
 */
package in.fenvaren.phone.account;

import common.util.log.Logger;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.callback.StringCallback;

import in.fenvaren.phone.App;
import in.fenvaren.phone.R;
import in.fenvaren.phone.user.GoogleUserMapper;
import in.fenvaren.phone.user.User;
import in.fenvaren.phone.data.network.bean.UserTokenOauth;
import in.fenvaren.phone.social.entities.SocialError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

public class SocialCallbackWrapper {
    /**
     * The application context passed on by SocialAccountManager, used for toasts and the token
     * request.
     */
    private Context context;
    private List<SocialCallback> callbacks;

    public SocialCallbackWrapper(Context context) {
        this.context = context;
    }

    /**
     * A missing auth code, or a response that doesn't parse to a token, gives code -2; a request
     * error gives -1. Gson turns an empty response body into null, which also takes the -2 path.
     */
    private void requestGoogleUserToken(final User user) {
        Logger.debug("SocialCallBack: onLoginSuccess  baseUser: " + user);
        if (TextUtils.isEmpty(user.getServerAuthCode())) {
            SocialError error = new SocialError();
            error.setMessage("ServerAuthCode null");
            error.setCode(-2);
            notifySocialError(error);
        } else {
            SocialUtil.fetchGoogleUserToken(context, user.getServerAuthCode(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Logger.debug("SocialCallBack: getGoogleUserToken  onError: " + e.getLocalizedMessage());
                    SocialError error = new SocialError();
                    error.setMessage(e.getLocalizedMessage());
                    error.setCode(-1);
                    notifySocialError(error);
                }

                @Override
                public void onResponse(String response, int id) {
                    Logger.verbose("SocialCallBack: getGoogleUserToken,  onResponse: " + response);
                    UserTokenOauth token = null;
                    try {
                        token = new Gson().fromJson(response, UserTokenOauth.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (token != null) {
                        user.setAccessToken(token.getAccessToken());
                        // The user now carries the access token. Success later reaches listeners
                        // through notifyRegisterSuccess.
                        SocialAccountManager.getInstance().registerUserToServer(context, user);
                    } else {
                        SocialError error = new SocialError();
                        error.setMessage("UserTokenOauth null");
                        error.setCode(-2);
                        notifySocialError(error);
                    }
                }
            });
        }
    }

    private synchronized void ensureCallbackList() {
        Logger.debug("checkCallbacksNotNull " + callbacks);
        if (callbacks == null) {
            callbacks = new CopyOnWriteArrayList<>();
        }
    }

    /**
     * Listeners get the manager's baseUser, which registerUserToServer has already replaced. The
     * success toast appears only when that user has a Google id.
     */
    public void notifyRegisterSuccess() {
        Logger.info("onRegisterSuccess");
        if (callbacks != null && !callbacks.isEmpty()) {
            synchronized (callbacks) {
                for (SocialCallback callBack : callbacks) {
                    Logger.info("onRegisterSuccess callBack.onSocialSuccess: " + callBack);
                    callBack.onSocialSuccess(SocialAccountManager.getInstance().getBaseUser());
                }
            }
        }
        if (!TextUtils.isEmpty(SocialAccountManager.getInstance().getBaseUser().getGoogleId())) {
            Toast.makeText(context, R.string.user_login_success, Toast.LENGTH_SHORT).show();
        }
    }

    public void onGoogleSignInSuccess(GoogleSignInResult googleSignInResult) {
        Logger.verbose("Google+ login onSuccess: " + googleSignInResult.getStatus());
        User user = GoogleUserMapper.fromGoogleAccount(googleSignInResult.getSignInAccount());
        requestGoogleUserToken(user);
    }

    public void onGoogleSignInFailed(Status status) {
        Logger.verbose("Google+ login failed: " + status);
        SocialError error = new SocialError();
        error.setMessage(status.getStatusMessage());
        error.setCode(status.getStatusCode());
        notifySocialError(error);
    }

    /**
     * Falls back to the application context when none is set. The stored user is deleted before
     * updateBaseUser(null), so the reload there reads storage after the delete. Listeners then
     * receive the resulting baseUser through onSocialSuccess.
     */
    public void notifyLogout() {
        Context context = this.context;
        if (context == null) {
            context = App.getInstance().getApplicationContext();
        }
        SocialUtil.deleteLocalUser(context);
        SocialAccountManager.getInstance().updateBaseUser(context, null);
        if (callbacks != null && !callbacks.isEmpty()) {
            synchronized (callbacks) {
                for (SocialCallback callBack : callbacks) {
                    callBack.onSocialSuccess(SocialAccountManager.getInstance().getBaseUser());
                }
            }
        }
        Toast.makeText(context, R.string.user_logout_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null error still reaches listeners but shows no toast; code 12502 also shows no toast.
     */
    public void notifySocialError(SocialError error) {
        if (callbacks != null && !callbacks.isEmpty()) {
            synchronized (callbacks) {
                for (SocialCallback callBack : callbacks) {
                    callBack.onSocialError(error);
                }
            }
        }
        // 12502 is not reported to the user
        if (context != null && context.getResources() != null && error != null && error.getCode() != 12502) {
            Toast.makeText(context, R.string.user_login_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * remove drops one equal entry, and the loop then removes any further entries that are the
     * very same object. registerCallback refuses duplicates, so normally only one entry exists.
     */
    public void unregisterCallback(SocialCallback socialCallback) {
        ensureCallbackList();
        synchronized (callbacks) {
            if (callbacks.contains(socialCallback)) {
                Logger.debug("unregisterCallback " + socialCallback);
                callbacks.remove(socialCallback);
                for (SocialCallback callback : callbacks) {
                    if (callback == socialCallback) {
                        callbacks.remove(callback);
                    }
                }
            }
        }
    }

    /**
     * One shared SocialError with code 101 goes to every listener, and the toast shows whenever a
     * context is set.
     */
    public void notifyLogoutFailed() {
        if (callbacks != null && !callbacks.isEmpty()) {
            synchronized (callbacks) {
                SocialError error = new SocialError();
                error.setMessage("logout failed, unkown error");
                error.setCode(101);
                for (SocialCallback callBack : callbacks) {
                    callBack.onSocialError(error);
                }
            }
        }
        if (context != null) {
            Toast.makeText(context, R.string.user_logout_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void notifyBaseUserUpdated(User user) {
        if (callbacks != null && !callbacks.isEmpty()) {
            synchronized (callbacks) {
                for (SocialCallback callBack : callbacks) {
                    callBack.onUpdateBaseUser(user);
                }
            }
        }
    }

    /**
     * The failure toast shows whenever a context is set, even with no listeners registered.
     */
    public void notifyLoginError(SocialError socialError, User user) {
        if (callbacks != null && !callbacks.isEmpty()) {
            synchronized (callbacks) {
                for (SocialCallback callBack : callbacks) {
                    callBack.onSocialError(socialError);
                }
            }
        }
        if (context != null) {
            Toast.makeText(context, R.string.user_login_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The contains check runs under the list lock, so each listener is stored only once.
     */
    public void registerCallback(SocialCallback socialCallback) {
        ensureCallbackList();
        synchronized (callbacks) {
            if (!callbacks.contains(socialCallback)) {
                Logger.debug("registerCallback: " + socialCallback);
                callbacks.add(socialCallback);
            }
        }
    }
}
