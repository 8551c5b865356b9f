/*
 * Base for the app's activities. onCreate marks the window secure, registers a receiver for screen
 * and home-key broadcasts, and loads the last app-open time from preferences into the shared
 * static NetworkUtils.appOpenTime. Each onResume then reports an app-open event to the server,
 * throttled to once per hour through that shared timestamp. Receiver events go to overridable
 * hooks (screenOn, screenOff, pressHome) and to countAppUsedTime, which clears a stale timestamp
 * so the next resume reports again. The rest are helpers for system-bar translucency, colors and
 * padding, plus a flag recording a successful share result.
 */
package in.fenvaren.phone.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import common.util.log.Logger;
import in.fenvaren.phone.App;
import in.fenvaren.phone.env.AppInstallManager;
import in.fenvaren.phone.net.config.AdConfigHelper;
import in.fenvaren.phone.tracker.AppTracker;
import in.fenvaren.phone.data.network.bean.ServerResponse;
import in.fenvaren.phone.util.DensityUtils;
import in.fenvaren.phone.util.PrefsUtil;
import in.fenvaren.phone.util.NetworkUtils;
import io.reactivex.functions.Consumer;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * In seconds: 3600 is one hour, the window both countAppUsedTime and traceEnterApp check.
     */
    public static final int RESEND_APP_OPEN = 3600;

    public static final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 0;
    public static final int PERMISSION_REQUEST_FINE_LOCATION = 1;
    public static final int PERMISSION_REQUEST_CAMERA = 2;
    public static final int PERMISSION_REQUEST_CAMERA_VIDEO = 3;

    /**
     * Color resource base names; setSystemBarColor(String, String) overwrites both.
     */
    private String statusBarColor = "statusbar_bg";
    private String navigationBarColor = "navigationbar_bg";
    private Object permissionObject;
    private int arg1;
    /**
     * Set true by onActivityResult on a successful result for request 11001. It stays true until a
     * caller resets it through the setter.
     */
    private boolean shareToWhatsAppSuccess = false;


    public boolean isShareToWhatsAppSuccess() {
        return shareToWhatsAppSuccess;
    }

    public void setShareToWhatsAppSuccess(boolean shareToWhatsAppSuccess) {
        this.shareToWhatsAppSuccess = shareToWhatsAppSuccess;
    }

    protected ScreenReceiver screenReceiver;
    /**
     * The receiver is built once per activity, so the instance that registerScreenReceiver
     * registers is the same one that unregisterScreenReceiver later removes.
     */
    public BaseActivity() {
        screenReceiver = new ScreenReceiver();
    }

    /**
     * Delivered on the main thread. A close-system-dialogs broadcast counts only when its "reason"
     * extra is "homekey" or "recentapps", and other reasons are ignored. Screen-on only calls the
     * hook, while screen-off and home or recents also run countAppUsedTime.
     */
    private class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                screenOn();

            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                screenOff();

                countAppUsedTime("screen_off");
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null
                        && (reason.equals("homekey")
                        || reason.equals("recentapps"))) {
                    // Home or recent apps key pressed
                    pressHome();
                    countAppUsedTime(reason);
                }
            }

        }

    }


    protected void screenOff() {
        Logger.trace();
    }

    protected void screenOn() {
    }

    protected void pressHome() {
        Logger.trace();
    }

    /**
     * Must run before unregisterScreenReceiver. Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    protected void registerScreenReceiver() {

        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);

        registerReceiver(screenReceiver, filter);
    }

    protected void unregisterScreenReceiver() {
        unregisterReceiver(screenReceiver);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapper is applied before super so that everything the activity resolves goes
        // through the wrapped context.
        super.attachBaseContext(AppTracker.wrapContext(newBase));
    }

    /**
     * Clears the shared open time once it is more than RESEND_APP_OPEN seconds old, so the next
     * onResume sends a new app-open event. For example, opened at 1000 and now 4700 gives 3700 >
     * 3600, which clears it; exactly 3600 does not.
     */
    protected void countAppUsedTime(String msg) {

        if (NetworkUtils.appOpenTime > 0) {

            long now = System.currentTimeMillis() / 1000; //seconds
            long pastSeconds = now - NetworkUtils.appOpenTime;
            if (pastSeconds > RESEND_APP_OPEN) {
                NetworkUtils.appOpenTime = 0;

            }
        }

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE blocks screenshots and showing the window on non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        registerScreenReceiver();

        // Reloading from preferences makes the one-hour throttle survive process restarts. It
        // overwrites the in-memory value each time an activity is created.
        NetworkUtils.appOpenTime = PrefsUtil.getLong(this, "app_prefs", "app_open", 0L);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Passes force false, so this report is throttled.
        traceEnterApp(false);


    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterScreenReceiver();

    }

    /**
     * Walks up from sub's parent while each ancestor is a ViewGroup and compares by identity. It
     * returns false when sub is itself topView, has no parent, or when the chain ends at a
     * non-ViewGroup parent.
     */
    public static boolean viewIsInViewGroup(ViewGroup topView, View sub) {


        if (topView == null || sub == null) return false;
        Logger.trace();
        if (sub.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) sub.getParent();

            while (parent != null){
                if (topView == parent){

                    return true;

                }

                if (parent.getParent() instanceof ViewGroup) {
                    parent = (ViewGroup) parent.getParent();
                }else {

                    parent =null;
                }
            }

        }

        Logger.debug("false");

        return false;

    }

    /**
     * Unless force is set, skips when the last open was under an hour ago. Otherwise sends the
     * event only when the network is up and an advertising id exists. If the send is skipped, the
     * in-memory time is cleared so the next resume tries again.
     */
    public void traceEnterApp(boolean force) {

        long currentTimeSeconds = System.currentTimeMillis() / 1000; //seconds

        if (!force && NetworkUtils.appOpenTime  > 0) {
            long pastSeconds = currentTimeSeconds - NetworkUtils.appOpenTime;

            // appOpenTime 1000 at now 3000 gives 2000 < 3600 and returns. At now 4700 the check
            // passes and the event is sent.
            if (pastSeconds < RESEND_APP_OPEN) {
                Logger.debug("traceEnterApp, Short interval! ");
                return;
            }
        }


        boolean isNetWorkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (isNetWorkAvailable) {

            String gaid = App.getInstance().getGaid();

            if (!TextUtils.isEmpty(gaid)) {
                // The request is asynchronous. The error handler clears the time in memory and in
                // preferences, so the next screen reports again.
                App.getInstance().getDataInNews()
                        .sendAppOpenAction(gaid, AdConfigHelper.getAdConfig(this), getPackageName(), String.valueOf(AppInstallManager.VERSION_CODE))
                        .subscribe(new Consumer<ServerResponse>() {
                            @Override
                            public void accept(ServerResponse serverResponse) throws Exception {
                                Logger.info("sendAppOpenAction onNext, serverResponse:" + serverResponse);

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger.info("sendAppOpenAction, onError:" + throwable.getLocalizedMessage());
                                PrefsUtil.putLong(BaseActivity.this, "app_prefs", "app_open", NetworkUtils.appOpenTime = 0);
                            }
                        });

                // Runs right after subscribing, before any response. The assignment updates the
                // shared static and persists it in one step.
                PrefsUtil.putLong(this, "app_prefs", "app_open", NetworkUtils.appOpenTime = System.currentTimeMillis() / 1000);


            } else {
                NetworkUtils.appOpenTime = 0;
            }
        } else {

            NetworkUtils.appOpenTime = 0;

        }

    }

    /**
     * Returns the first child of the content frame, the view given to setContentView. It is null
     * if no content is set and throws ClassCastException if that child is not a ViewGroup.
     */
    public ViewGroup getRootLayout() {
        ViewGroup parent = findViewById(android.R.id.content);
        return (ViewGroup) parent.getChildAt(0);
    }

    protected void fitSystemWindow(View top) {
        int version = Build.VERSION.SDK_INT;
        // Applies only on API 19 and 20.
        if (version >= Build.VERSION_CODES.KITKAT && version < Build.VERSION_CODES.LOLLIPOP) {
            top.setFitsSystemWindows(true);
        }
    }

    /**
     * paddingSystemWindow
     *
     * @param paddingStatus  pad the top by the status bar height.
     * @param paddingNavbar, pad the bottom by the navigation bar height.
     */
    protected void paddingSystemWindow(@NonNull View top, boolean paddingStatus, boolean paddingNavbar) {
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.KITKAT) {

            int statusPadding = 0;
            int navbarPadding = 0;
            if (paddingStatus) {
                statusPadding = DensityUtils.getStatusBarHeight();
            }

            if (paddingNavbar) {
                navbarPadding = DensityUtils.getNavigationBarHeight();
            }
            // Replaces all four paddings, so any existing left and right padding becomes 0.
            top.setPadding(0, statusPadding, 0, navbarPadding);

        }
    }

    protected void translucentSystemBar( String statusBarColor, String navigationBarColor) {
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            // On M and later the light-status-bar flag is added too, so status icons are drawn
            // dark. Lollipop gets the same layout flags without it.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            setSystemBarColor(statusBarColor, navigationBarColor);

        } else if (version >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            setSystemBarColor(statusBarColor, navigationBarColor);

        } else if (version >= Build.VERSION_CODES.KITKAT) {

            Window window = getWindow();
            // KitKat cannot color the bars, so it only makes them translucent.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }


    /**
     * Stores the names, then resolves each through getSkinColor. An empty or null name yields 0,
     * which as an ARGB value is fully transparent.
     */
    protected void setSystemBarColor( String statusBarColor, String navigationBarColor) {
        this.statusBarColor = statusBarColor;
        this.navigationBarColor = navigationBarColor;
        int sColor = 0, nColor = 0;

        if (!TextUtils.isEmpty(statusBarColor)) sColor = getSkinColor(statusBarColor);
        if (!TextUtils.isEmpty(navigationBarColor)) nColor = getSkinColor(navigationBarColor);

        setSystemBarColor(sColor, nColor);
    }


    /**
     * Only the status bar color is applied by this overload.
     */
    protected void setSystemBarColor(@ColorInt int statusBarColor, @ColorInt int navigationBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(statusBarColor);
        }
    }

    protected void setStatusBarColor(@ColorInt int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(statusBarColor);
        }
    }


    protected void setNavigationBarColor(@ColorInt int navigationBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setNavigationBarColor(navigationBarColor);
        }
    }


    protected int getSkinColor(String strColor) {
        // Appends "_day" to the name, so "statusbar_bg" looks up the color resource
        // "statusbar_bg_day". A missing resource gives id 0, and the method returns 0.
        int id = getResources().getIdentifier(strColor + "_day", "color", getPackageName());

        int color = 0;
        if (id > 0) {
            color = getResources().getColor(id);
        }
        return color;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.debug("Base onActivityResult :" + requestCode + " " + resultCode);
        // Only request code 11001 with RESULT_OK sets the share flag; every other result is just
        // logged.
        if (requestCode == 11001) {
            if (resultCode == Activity.RESULT_OK) {
                setShareToWhatsAppSuccess(true);
            }

        }
    }
}
