/*
 * Application entry that sets the static instance and, in onCreate, initializes ApiClient,
 * Firebase, the Audience Network ads, logging, DensityUtils, the Sonic engine, accounts and
 * downloads. AdHelper config, AppInstallManager and AppTracker start only in the process whose
 * name equals the package name, and every other process gets its own WebView data directory. The
 * class also exposes singleton helpers and the user's locale. It holds values set by other code in
 * memory, namely the APK path and the advertising id, and builds Glide URLs with fixed request
 * headers.
 */
package in.fenvaren.phone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.firebase.FirebaseApp;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;

import common.util.log.Logger;

import in.fenvaren.phone.account.SocialAccountManager;
import in.fenvaren.phone.ad.AdHelper;
import in.fenvaren.phone.ad.AdInitListener;
import in.fenvaren.phone.download.DownloadHelper;
import in.fenvaren.phone.env.AppInstallManager;
import in.fenvaren.phone.env.entity.DomainItem;
import in.fenvaren.phone.c.ApiClient;
import in.fenvaren.phone.page.web.SonicWebCallback;
import in.fenvaren.phone.tracker.AppTracker;
import in.fenvaren.phone.util.AppUtils;
import in.fenvaren.phone.util.DensityUtils;
import in.fenvaren.phone.util.NetworkUtils;
import in.fenvaren.phone.util.StartupHelper;

import java.util.List;

public class App extends MultiDexApplication {

    static {
        //5版本之前使用SVG
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Held in memory only; null until setLocalApkPath is called and lost with the process.
     */
    private String localApkPath;
    /**
     * Null until onCreate runs.
     */
    private static App app;
    private String gaid;

    public static synchronized App getInstance() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the init calls, because AdHelper.initDataConfig reads
        // App.getInstance().getUserLocale().
        app = this;

        StartupHelper.init();
        ApiClient.init(this);
        FirebaseApp.initializeApp(this);
        AdInitListener.initAds(this);
        Logger.init(false, "Newslog");

        DensityUtils.init(this);

        initSonic();
        // Runs before initDataConfig, whose locale lookup goes through SocialAccountManager.
        SocialAccountManager.getInstance().initialize(this);
        // getProcessName returns null when no running process matches this pid, and the
        // main-process setup is then skipped.
        if (getPackageName().equals(getProcessName(this))) {
            AdHelper.initDataConfig(this);
            AppInstallManager.init(this);
            AppTracker.init(this);
        }

        DownloadHelper.init(this);

        initWebView();
        listenActivityLifecycle();
    }

    /**
     * The engine is created only when isGetInstanceAllowed reports that none exists yet, so
     * repeated calls create at most one.
     */
    private void initSonic() {
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicEngine.createInstance(new SonicWebCallback(this), new SonicConfig.Builder().build());
        }
    }

    /**
     * 解决webView多进程问题
     */
    private void initWebView() {
        // From Android P a WebView data directory cannot be shared between processes, so each
        // non-main process gets a suffix of its own name, which must happen before any WebView is
        // created there. The main process keeps the default directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
                Logger.info("initWebView, processName:" + processName);
            }
        }
    }

    /**
     * Scans the running processes for this pid; returns null for a null context or when the list
     * holds no match.
     */
    public String getProcessName(Context context) {
        if (context == null) {
            return null;
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName;
                }
            }
        }

        return null;
    }

    private void listenActivityLifecycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only activity creation is forwarded, to AppInstallManager; the other callbacks
                // do nothing.
                AppInstallManager.onActivityCreated(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so this release does
        // not run on real devices.
        DownloadHelper.getInstance(this).release();
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    public DownloadHelper getDownloadHelper() {
        return DownloadHelper.getInstance(this);
    }

    public AdHelper getADHelper() {
        return AdHelper.getInstance(this);
    }

    public ApiClient getDataInNews() {
        return ApiClient.getInstance(this);
    }

    public String getLocalApkPath() {
        return localApkPath;
    }

    public void setLocalApkPath(String localApkPath) {
        this.localApkPath = localApkPath;
    }

    /**
     * Uses the account's locale and falls back to the app's default when that is null or empty.
     */
    public String getUserLocale() {
        String userLocale = SocialAccountManager.getInstance().getUserLocale();
        if (TextUtils.isEmpty(userLocale)) {
            userLocale = AppUtils.getDefaultLocale(this);
        }
        return userLocale;
    }

    public String getGaid() {
        return gaid;
    }

    public void setGaid(String advertisingIdStr) {
        this.gaid = advertisingIdStr;
    }

    /**
     * Builds new headers on each call, the shared user agent plus a fixed Referer, and attaches
     * them to the URL for Glide.
     */
    public GlideUrl getDefaultUrl(String url) {
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        builder.addHeader("User-Agent", NetworkUtils.getUserAgent());

        String referer = "https://www.portal.example";
        builder.addHeader("Referer", referer);
        LazyHeaders lazyHeaders = builder.build();

        return new GlideUrl(url, lazyHeaders);
    }

    public void updateDomainRouter(List<DomainItem> domainItems) {
        Logger.verbose("updateDomainRouter");
    }

}
