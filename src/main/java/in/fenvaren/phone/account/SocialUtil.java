package in.fenvaren.phone.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.callback.StringCallback;

import common.util.log.Logger;

import in.fenvaren.phone.user.User;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Account helpers behind SocialAccountManager: the stored user (SharedPreferences, Gson JSON), the
 * visitor user, the placeholder sign-in that registers the current user with the backend, and
 * Google sign-in over play-services-auth.
 */
public class SocialUtil {
    static final int RC_GOOGLE_SIGN_IN = 9001;
    private static final String PREFS_NAME = "social_user";
    private static final String KEY_USER = "local_user";
    // OAuth client of the backend that exchanges Google server auth codes
    private static final String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    private static final String TOKEN_URL = System.getProperty("google.token.url", "https://oauth2.googleapis.com/token");

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored user, or null when none is stored (an empty user, update time 0, when orEmpty).
     */
    static User getLocalUser(Context context, boolean orEmpty) {
        User user = null;
        String json = prefs(context).getString(KEY_USER, null);
        if (json != null) {
            try {
                user = new Gson().fromJson(json, User.class);
            } catch (JsonSyntaxException e) {
                Logger.warn("getLocalUser, unreadable user: " + e.getMessage());
            }
        }
        return user == null && orEmpty ? new User() : user;
    }

    static void saveLocalUser(Context context, User user) {
        user.setUpdateTime(System.currentTimeMillis() / 1000);
        prefs(context).edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    static void deleteLocalUser(Context context) {
        prefs(context).edit().remove(KEY_USER).apply();
    }

    static User createVisitorUser(Context context) {
        User user = new User();
        saveLocalUser(context, user);
        Logger.info("createVisitorUser, user:" + user);
        return user;
    }

    /**
     * A user signed in with Google whose Google account is no longer signed in on this device
     * loses its server auth code.
     */
    static void checkUserLoginPlatform(Context context, User user) {
        if (user != null && !TextUtils.isEmpty(user.getServerAuthCode())
                && GoogleSignIn.getLastSignedInAccount(context) == null) {
            Logger.info("checkUserLoginPlatform, Google account signed out");
            user.setServerAuthCode(null);
            saveLocalUser(context, user);
        }
    }

    /**
     * Registers a copy of the current user with a placeholder account id as its sign-in; the
     * backend answers with the access and refresh token that log it in
     * (SocialAccountManager.registerUserToServer). A user the backend already knows keeps its
     * access token, so its account stays the same.
     */
    static void placeholderSignIn(Context context, SocialCallbackWrapper wrapper) {
        Gson gson = new Gson();
        User current = SocialAccountManager.getInstance().ensureBaseUser(context);
        User user = gson.fromJson(gson.toJson(current), User.class);
        if (TextUtils.isEmpty(user.getGoogleId())) {
            user.setGoogleId(UUID.randomUUID().toString());
        }
        user.setAccountType(2);
        if (TextUtils.isEmpty(user.getAccessToken())) {
            user.setAccessToken("placeholder:" + user.getGoogleId());
        }
        SocialAccountManager.getInstance().registerUserToServer(context, user);
    }

    static void placeholderSignOut(Context context, SocialCallbackWrapper wrapper) {
        wrapper.notifyLogout();
    }

    private static GoogleSignInOptions googleOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(SERVER_CLIENT_ID)
                .requestEmail()
                .build();
    }

    /**
     * Starts Google's sign-in screen; its result comes back through handleSignInResult.
     */
    static void signInWithGoogle(Context context, SocialCallbackWrapper wrapper) {
        Intent intent = GoogleSignIn.getClient(context, googleOptions()).getSignInIntent();
        ((Activity) context).startActivityForResult(intent, RC_GOOGLE_SIGN_IN);
    }

    static void signOutGooglePlus(Context context, SocialCallbackWrapper wrapper) {
        GoogleSignIn.getClient(context, googleOptions()).signOut().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                wrapper.notifyLogout();
            } else {
                wrapper.notifyLogoutFailed();
            }
        });
    }

    static void handleSignInResult(int requestCode, int resultCode, Intent data, SocialCallbackWrapper wrapper) {
        if (requestCode != RC_GOOGLE_SIGN_IN || wrapper == null) {
            return;
        }
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        Logger.info("handleSignInResult, resultCode:" + resultCode + ", status:" + result.getStatus());
        if (result.isSuccess()) {
            wrapper.onGoogleSignInSuccess(result);
        } else {
            wrapper.onGoogleSignInFailed(result.getStatus());
        }
    }

    /**
     * Exchanges the server auth code for Google tokens; the callback gets the response body, or
     * the failure, on the main thread.
     */
    static void fetchGoogleUserToken(Context context, String serverAuthCode, final StringCallback callback) {
        Request request = new Request.Builder().url(TOKEN_URL).post(new FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("client_id", SERVER_CLIENT_ID)
                .add("client_secret", CLIENT_SECRET)
                .add("redirect_uri", "")
                .add("code", serverAuthCode)
                .build()).build();
        final Handler main = new Handler(Looper.getMainLooper());
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (response.isSuccessful()) {
                    main.post(() -> callback.onResponse(body, 0));
                } else {
                    IOException e = new IOException("HTTP " + response.code() + " " + body);
                    main.post(() -> callback.onError(call, e, 0));
                }
            }
        });
    }
}
