package in.fenvaren.phone.env;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import common.util.log.Logger;

import in.fenvaren.phone.App;
import in.fenvaren.phone.account.SocialAccountManager;
import in.fenvaren.phone.c.ApiClient;
import in.fenvaren.phone.data.network.bean.AppEnv;
import in.fenvaren.phone.env.entity.AppVersionInfo;
import in.fenvaren.phone.util.PrefsUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The install's environment: the backend's app environment (version info for updates and whether
 * the install is activated), the advertising id, the install referrer and the install and
 * enter-app reports.
 */
public class AppInstallManager {
    public static final int VERSION_CODE = 105;
    private static AppInstallManager instance;

    private final Context context;
    private final List<AppInstallListener> listeners = new CopyOnWriteArrayList<>();
    private AppVersionInfo appVersionInfo;
    private boolean envChecked;
    private boolean checking;

    public interface AppInstallListener {
        void onAppVersionInfoUpdate(AppVersionInfo info);

        void onUpdateGaid();
    }

    private AppInstallManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppInstallManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppInstallManager(context);
        }
        return instance;
    }

    /**
     * Called once from App.onCreate: a fresh manager, and the advertising id read in the background.
     */
    public static synchronized void init(Context context) {
        instance = new AppInstallManager(context);
        Schedulers.io().scheduleDirect(instance::advertisingId);
    }

    /**
     * A launch link's "referrer" query parameter is kept as the install referrer, the first one
     * only.
     */
    public static void onActivityCreated(Activity activity) {
        Uri data = activity.getIntent() == null ? null : activity.getIntent().getData();
        String referrer = data == null || data.isOpaque() ? null : data.getQueryParameter("referrer");
        if (!TextUtils.isEmpty(referrer) && TextUtils.isEmpty(PrefsUtil.getString(activity, "app_prefs", "referrer", ""))) {
            PrefsUtil.putString(activity, "app_prefs", "referrer", referrer);
        }
    }

    public void addListener(AppInstallListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppInstallListener listener) {
        listeners.remove(listener);
    }

    public AppVersionInfo getAppVersionInfo() {
        return appVersionInfo;
    }

    public String getReferrer(Context context) {
        return PrefsUtil.getString(context, "app_prefs", "referrer", "");
    }

    /**
     * Asks the backend once per run; forceCheckAppEnv asks again.
     */
    public void checkAppEnv(Context context) {
        if (!envChecked && !checking) {
            forceCheckAppEnv(context);
        }
    }

    public void forceCheckAppEnv(Context context) {
        checking = true;
        Observable.fromCallable(this::advertisingId)
                .subscribeOn(Schedulers.io())
                .flatMap(gaid -> ApiClient.getInstance(context).getAppEnv(context.getPackageName(), VERSION_CODE, gaid, getReferrer(context)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAppEnv, error -> {
                    checking = false;
                    Logger.info("checkAppEnv, onError:" + error.getLocalizedMessage());
                });
    }

    private void onAppEnv(AppEnv env) {
        Logger.info("checkAppEnv onNext, env:" + env);
        checking = false;
        envChecked = true;
        if (env.getVersionInfo() != null) {
            appVersionInfo = env.getVersionInfo();
            for (AppInstallListener listener : listeners) {
                listener.onAppVersionInfoUpdate(appVersionInfo);
            }
        }
        if (env.getMotivateType() > 0) {
            SocialAccountManager.getInstance().markLoggedIn(context);
        }
    }

    /**
     * Reports the install once, and again for each new login.
     */
    public void checkInstall(boolean newLogin) {
        if (newLogin || !PrefsUtil.getBoolean(context, "app_prefs", "install_reported", false)) {
            Bundle bundle = new Bundle();
            bundle.putString("referrer", getReferrer(context));
            bundle.putBoolean("new_login", newLogin);
            FirebaseAnalytics.getInstance(context).logEvent("app_install", bundle);
            PrefsUtil.putBoolean(context, "app_prefs", "install_reported", true);
        }
    }

    public void reportEnterApp(String className, boolean newLogin) {
        Bundle bundle = new Bundle();
        bundle.putString("page", className);
        bundle.putBoolean("new_login", newLogin);
        FirebaseAnalytics.getInstance(context).logEvent("enter_app", bundle);
    }

    /**
     * The app's advertising id, read from the device the first time (background thread); a new id
     * is handed to the App and the listeners on the main thread. Empty where the device has none.
     */
    private String advertisingId() {
        String gaid = App.getInstance().getGaid();
        if (TextUtils.isEmpty(gaid)) {
            gaid = readAdvertisingId();
            if (!TextUtils.isEmpty(gaid)) {
                final String id = gaid;
                AndroidSchedulers.mainThread().scheduleDirect(() -> {
                    App.getInstance().setGaid(id);
                    for (AppInstallListener listener : listeners) {
                        listener.onUpdateGaid();
                    }
                });
            }
        }
        return gaid;
    }

    /**
     * Play services' ads-identifier library gives the id where the device has Play services;
     * elsewhere it stays empty.
     */
    private String readAdvertisingId() {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            return id == null ? "" : id;
        } catch (Exception e) {
            Logger.info("advertising id unavailable: " + e);
            return "";
        }
    }
}
