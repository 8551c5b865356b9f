/*
 * Hosts one web page. The static starters pack the URL, title and optional ad id into an intent,
 * and onCreate reads them back, shows the title and fills web_container with a
 * WebChromeClientFragment. While alive, the activity is registered with SocialAccountManager, so a
 * login the page asks for returns through onSocialSuccess. Once logged in, the page is reloaded
 * and result -100 is set for the opener.
 */
package in.fenvaren.phone.page.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import common.util.log.Logger;

import in.fenvaren.phone.R;
import in.fenvaren.phone.account.SocialAccountManager;
import in.fenvaren.phone.account.SocialCallback;
import in.fenvaren.phone.base.BaseActivity;
import in.fenvaren.phone.social.entities.SocialError;
import in.fenvaren.phone.user.User;

/**
 * The in-app browser: shows one web page (an article, the events pages) in a
 * WebChromeClientFragment, with its title above it. Back goes back in the page's history first.
 */
public class InNewsWebViewActivity extends BaseActivity implements SocialCallback {
    /**
     * Intent extra keys shared by buildIntent and onCreate. A null ad id is stored as such and
     * later makes onCreate use the plain getIns(url).
     */
    static final String EXTRA_URL = "url";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_AD_ID = "ad_id";

    private WebChromeClientFragment webFragment;

    public static void startWebActivity(Context context, String url, String title) {
        context.startActivity(buildIntent(context, url, title, null));
    }

    /** Like startWebActivity; the page also shows the ad of adId (see WebViewClientFragment.initWebView). */
    public static void startWebActivityShowAds(Context context, String url, String title, String adId) {
        context.startActivity(buildIntent(context, url, title, adId));
    }

    /** Opens the page for a result to fragment (-100: the user's coins changed). */
    public static void startActivityForResult(Fragment fragment, int requestCode, String url, String title) {
        fragment.startActivityForResult(buildIntent(fragment.getContext(), url, title, null), requestCode);
    }

    private static Intent buildIntent(Context context, String url, String title, String adId) {
        Intent intent = new Intent(context, InNewsWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_AD_ID, adId);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String adId = getIntent().getStringExtra(EXTRA_AD_ID);
        Logger.info("InNewsWebViewActivity, url:" + url + ", title:" + title + ", adId:" + adId);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = findViewById(R.id.web_title);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        // After recreation the fragment manager has already restored the fragment in
        // web_container, so it is reused rather than a second one being added on top of it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.web_container);
        if (fragment instanceof WebChromeClientFragment) {
            webFragment = (WebChromeClientFragment) fragment;
        } else {
            webFragment = TextUtils.isEmpty(adId) ? WebChromeClientFragment.getIns(url)
                    : WebChromeClientFragment.getIns(url, adId);
            getSupportFragmentManager().beginTransaction().add(R.id.web_container, webFragment).commit();
        }
        // Paired with unregisterCallback in onDestroy; login results reach this activity only
        // while it is registered.
        SocialAccountManager.getInstance().registerCallback(this);
    }

    @Override
    public void onBackPressed() {
        // A null fragment or a false answer falls through to the default back handling.
        if (webFragment != null && webFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /** The page asks the user to log in (applogin://). */
    public void doLogin() {
        // When already logged in, no login flow is started and the page is refreshed at once, as
        // after a fresh login.
        if (SocialAccountManager.getInstance().isLoggedIn()) {
            onLoggedIn();
        } else {
            // The login runs through SocialAccountManager with this activity, and its outcome
            // returns via onSocialSuccess or onSocialError.
            SocialAccountManager.getInstance().login(this, 2);
        }
    }

    /** The user logged in (the page says so through loginSuccessful): the opener refreshes the account. */
    public void doUserLoginSuccessful() {
        Logger.info("doUserLoginSuccessful");
        // Result -100 goes to the opener; for example, WebViewFragment.onActivityResult reloads
        // its own page on it. It is only delivered if this activity was started for a result.
        setResult(-100);
    }

    /** The page shows the logged-in user. */
    private void onLoggedIn() {
        if (webFragment != null) {
            webFragment.reloadWebPage();
        }
        doUserLoginSuccessful();
    }

    @Override
    public void onSocialSuccess(User user) {
        // A login success from SocialAccountManager takes the same path as doLogin does when the
        // user is already logged in.
        onLoggedIn();
    }

    @Override
    public void onUpdateBaseUser(User user) {
    }

    @Override
    public void onSocialError(SocialError socialError) {
        // Errors are only logged; the page is not reloaded and no result is set.
        Logger.info("onSocialError, error: " + socialError);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the callback added in onCreate, so the manager no longer calls this
        // destroyed activity.
        SocialAccountManager.getInstance().unregisterCallback(this);
    }
}
