package in.fenvaren.phone.account;

import static android.os.Looper.getMainLooper;
import static in.fenvaren.TestServer.runUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import in.fenvaren.R;
import in.fenvaren.TestServer;
import in.fenvaren.app.ui.main.CenterFragment;
import in.fenvaren.app.ui.main.InNewsActivity;
import in.fenvaren.phone.c.ApiClient;
import in.fenvaren.phone.user.User;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<InNewsActivity> controller;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    private InNewsActivity start() {
        controller = Robolectric.buildActivity(InNewsActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    private static SocialAccountManager sam() {
        return SocialAccountManager.getInstance();
    }

    private String text(int res) {
        return app.getString(res);
    }

    private boolean toasted(int res) {
        return ShadowToast.showedToast(text(res));
    }

    private boolean earnTab(InNewsActivity a) {
        return runUntil(() -> ((TabLayout) a.findViewById(R.id.h7)).getTabCount() == 2, 8000);
    }

    @Test
    public void firstStartStoresVisitorThatLaterStartsLoad() {
        User visitor = sam().getBaseUser();
        assertTrue(visitor.getUpdateTime() > 0);
        assertFalse(sam().isLoggedIn());
        sam().markLoggedIn(app);
        sam().initialize(app);
        assertTrue(sam().getBaseUser().isMotivated());
    }

    @Test
    public void activationShowsEarnTabAndItsTipLogsInWithGift() {
        InNewsActivity a = start();
        assertTrue(earnTab(a));
        View tip = a.findViewById(R.id.jj);
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.performClick();
        ShadowDialog.getLatestDialog().findViewById(in.fenvaren.phone.R.id.dialog_action).performClick();
        assertTrue(runUntil(() -> toasted(in.fenvaren.phone.R.string.get_coins_finish)
                && "en".equals(sam().getUserId()), 8000));
        assertTrue(toasted(in.fenvaren.phone.R.string.user_login_success));
        assertTrue(sam().isLoggedIn());
        assertEquals(1, ((TabLayout) a.findViewById(R.id.h7)).getSelectedTabPosition());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("user_language")));
    }

    @Test
    public void logoutFromWebCentreRegistersVisitorAgain() {
        InNewsActivity a = start();
        assertTrue(earnTab(a));
        sam().login(a, 2);
        assertTrue(runUntil(() -> sam().isLoggedIn(), 5000));
        String token = sam().getAccessToken();
        CenterFragment centre = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof CenterFragment) centre = (CenterFragment) f;
        }
        assertTrue(centre.doShouldOverrideUrlLoading(null, "applogout://"));
        assertEquals(text(in.fenvaren.phone.R.string.user_logout_success), ShadowToast.getTextOfLatestToast());
        User visitor = sam().getBaseUser();
        assertTrue(TextUtils.isEmpty(visitor.getGoogleId()));
        assertFalse(visitor.isMotivated());
        assertTrue(runUntil(() -> sam().getAccessToken() != null && !token.equals(sam().getAccessToken()), 5000));
        assertFalse(sam().isLoggedIn());
    }

    @Test
    public void loginErrorsAndRules() {
        InNewsActivity a = start();
        assertTrue(earnTab(a));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        sam().login(a, 2);
        assertEquals(text(in.fenvaren.phone.R.string.network_unable), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        String url = System.getProperty("app.base.url");
        System.setProperty("app.base.url", "http://127.0.0.1:1/");
        ApiClient.getInstance(app).init(true);
        sam().login(a, 2);
        assertTrue(runUntil(() -> toasted(in.fenvaren.phone.R.string.user_login_failed), 5000));
        assertFalse(sam().isLoggedIn());
        System.setProperty("app.base.url", url);
        ApiClient.getInstance(app).init(true);

        ShadowToast.reset();
        sam().login(a, 2);
        sam().login(a, 2); // while the first registers
        assertTrue(runUntil(() -> toasted(in.fenvaren.phone.R.string.get_coins_finish), 5000));
        runUntil(() -> false, 500);
        assertEquals(2, ShadowToast.shownToastCount()); // "Logged in", "Coins added"
        ShadowToast.reset();
        String token = sam().getAccessToken();
        sam().login(a, 2); // logged in already
        a.onSocialSuccess(sam().getBaseUser()); // the gift again
        runUntil(() -> false, 1000);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(token, sam().getAccessToken());
        sam().getBaseUser().setRefreshToken(null);
        assertFalse(sam().isLoggedIn());
    }

    @Test
    public void googleSignInEndsInFailureWithoutPlayServices() {
        InNewsActivity a = start();
        sam().login(a, 1);
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(signIn.getComponent().getClassName().endsWith("SignInHubActivity"));
        shadowOf(a).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        shadowOf(getMainLooper()).idle();
        assertEquals(text(in.fenvaren.phone.R.string.user_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(sam().isLoggedIn());
    }
}
