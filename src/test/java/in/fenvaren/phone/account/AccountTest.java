/*
 * Tests the social account manager through the main activity: visitor registration, login from the
 * earn tip and earn card, logout from the web centre, login failures, Google sign-in without Play
 * services, and invite and share intents. start builds the activity and, when asked, waits for two
 * tabs as the sign of activation. started polls for the next activity the main screen starts.
 * install registers fake packages with ACTION_SEND filters so that share resolution finds them.
 * webLink hands a link to each CenterFragment as if its web view were loading it.
 */
package in.fenvaren.phone.account;

import static in.fenvaren.TestServer.runUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.tabs.TabLayout;

import in.fenvaren.TestServer;
import in.fenvaren.app.ui.main.CenterFragment;
import in.fenvaren.app.ui.main.InNewsActivity;
import in.fenvaren.phone.R;
import in.fenvaren.phone.c.ApiClient;
import in.fenvaren.phone.page.activity.MainCardLayout;
import in.fenvaren.phone.social.entities.ShareContent;
import in.fenvaren.phone.util.NetworkUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import okhttp3.mockwebserver.*;
import okio.Okio;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SocialAccountManager sam = SocialAccountManager.getInstance();
    private ActivityController<InNewsActivity> controller;
    private InNewsActivity a;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    /** activated: waits for delayInit's check of the environment (the stub server activates). */
    private void start(boolean activated) throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache"); // holds the last test's folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        controller = Robolectric.buildActivity(InNewsActivity.class).setup();
        a = controller.get();
        // When activated is false the condition holds at once, so nothing is waited for.
        assertTrue(runUntil(() -> !activated || tabs().getTabCount() == 2, 8000));
    }

    private TabLayout tabs() {
        return a.findViewById(in.fenvaren.R.id.h7);
    }

    private boolean toasted(int res) {
        return ShadowToast.showedToast(app.getString(res));
    }

    private Intent started() {
        // A one-element array lets the lambda keep the intent it polled; null is returned if
        // nothing starts within 8000.
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 8000);
        return next[0];
    }

    private void install(String... packages) throws Exception {
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            shadowOf(app.getPackageManager()).installPackage(info);
            // Any type with the default category, so share queries for ACTION_SEND resolve to the
            // fake package.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("*/*");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ComponentName share = new ComponentName(pkg, "Share");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        }
    }

    private void webLink(String link) {
        // The link goes through doShouldOverrideUrlLoading with no WebView, so only its URL
        // handling runs.
        a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CenterFragment)
                .forEach(f -> ((CenterFragment) f).doShouldOverrideUrlLoading(null, link));
    }

    @Test
    public void firstStartStoresVisitorThatLaterStartsLoad() {
        // A fresh visitor already has a nonzero update time and is not logged in.
        assertFalse(sam.getBaseUser().getUpdateTime() == 0 || sam.isLoggedIn());
        sam.markLoggedIn(app);
        sam.initialize(app);
        assertTrue(sam.getBaseUser().isMotivated());
    }

    @Test
    public void earnTabTipLogsInAndClaimsGift() throws Exception {
        start(true);
        assertTrue(a.findViewById(in.fenvaren.R.id.jj).isShown());
        // Clicking the jj tip and then the dialog action logs in; the wait covers the coin gift
        // toast and the user locale turning "en".
        a.findViewById(in.fenvaren.R.id.jj).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action).performClick();
        assertTrue(runUntil(() -> toasted(R.string.get_coins_finish) && "en".equals(sam.getUserLocale()), 8000));
        assertTrue(toasted(R.string.user_login_success) && sam.isLoggedIn());
        // After login the tab selection moves to position 1.
        assertEquals(1, tabs().getSelectedTabPosition());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("user_language")));
    }

    @Test
    public void earnCardWelcomesOnceThenOpensEvents() throws Exception {
        start(true);
        sam.login(a, 2);
        assertTrue(runUntil(() -> sam.isLoggedIn() && toasted(R.string.get_coins_finish), 8000));
        // Built directly with no attributes; showUserLogin fills the balance from the user's coin
        // count.
        MainCardLayout card = new MainCardLayout(a, null);
        card.showUserLogin(sam.getBaseUser());
        assertEquals(String.valueOf(sam.getBaseUser().getCoin()), ((TextView) card.findViewById(R.id.card_balance)).getText().toString());
        card.findViewById(R.id.btn_earn_action).performClick();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.earning_first_title), ((TextView) welcome.findViewById(R.id.dialog_title)).getText().toString());
        welcome.findViewById(R.id.dialog_action).performClick();
        assertTrue(started().getStringExtra("url").endsWith("/events"));
        card.findViewById(R.id.btn_earn_action).performClick(); // no welcome the second time
        assertTrue(started().getStringExtra("url").endsWith("/events"));
        // The same dialog is still the latest, so the second click showed no welcome.
        assertSame(welcome, ShadowDialog.getLatestDialog());
        card.unregisterListener();
    }

    @Test
    public void webCentreLogoutRegistersVisitorAgain() throws Exception {
        start(true);
        sam.login(a, 2);
        assertTrue(runUntil(sam::isLoggedIn, 5000));
        String token = sam.getAccessToken();
        // The applogout link logs out at once. The toast and the cleared googleId are checked
        // right away, then a new visitor registration brings a different token.
        webLink("applogout://");
        assertTrue(toasted(R.string.user_logout_success));
        assertEquals("", sam.getBaseUser().getGoogleId());
        assertTrue(runUntil(() -> sam.getAccessToken() != null && !token.equals(sam.getAccessToken()), 5000));
        assertFalse(sam.isLoggedIn());
    }

    @Test
    public void loginErrorsAndRules() throws Exception {
        start(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the refusal is immediate, so the toast is checked without
        // waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        sam.login(a, 2);
        assertTrue(toasted(R.string.network_unable));
        shadowOf(cm).setActiveNetworkInfo(network);
        // setProperty returns the old value, which is kept to restore later; init(true) is called
        // after each change so the client uses the current base URL.
        String url = System.setProperty("app.base.url", "http://127.0.0.1:1/"); // nothing listens
        ApiClient.getInstance(app).init(true);
        sam.login(a, 2);
        assertTrue(runUntil(() -> toasted(R.string.user_login_failed), 5000));
        assertFalse(sam.isLoggedIn());
        System.setProperty("app.base.url", url);
        ApiClient.getInstance(app).init(true);

        ShadowToast.reset();
        sam.login(a, 2);
        // Two logins in a row while the first is in flight still give exactly two toasts in total.
        sam.login(a, 2); // while the first registers
        assertTrue(runUntil(() -> toasted(R.string.get_coins_finish), 5000));
        runUntil(() -> false, 500);
        assertEquals(2, ShadowToast.shownToastCount()); // one "Logged in", one "Coins added"
        ShadowToast.reset();
        String token = sam.getAccessToken();
        // Logging in again while logged in, and a repeated success callback, show no toast and
        // keep the same token.
        sam.login(a, 2); // logged in already
        a.onSocialSuccess(sam.getBaseUser()); // the gift again
        runUntil(() -> false, 1000);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(token, sam.getAccessToken());
        // A user without a refresh token no longer counts as logged in.
        sam.getBaseUser().setRefreshToken(null);
        assertFalse(sam.isLoggedIn());
    }

    @Test
    public void googleSignInEndsInFailureWithoutPlayServices() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as on a phone: an undeclared screen ends the app
        start(false);
        sam.login(a, 1);
        // The sign-in intent is started for a result; its activity is built from the intent's
        // class name, finishes at once, and its result is fed back to the main screen.
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity hub = Robolectric.buildActivity(
                Class.forName(signIn.getComponent().getClassName()).asSubclass(Activity.class), signIn).setup().get();
        assertTrue(hub.isFinishing());
        ShadowActivity hubShadow = shadowOf(hub);
        int[] code = {0};
        // The callback keeps the error code it receives so it can be compared below.
        sam.registerCallback(new SocialCallback() {
            public void onUpdateBaseUser(in.fenvaren.phone.user.User user) { }
            public void onSocialError(in.fenvaren.phone.social.entities.SocialError e) { code[0] = e.getCode(); }
            public void onSocialSuccess(in.fenvaren.phone.user.User user) { }
        });
        shadowOf(a).receiveResult(signIn, hubShadow.getResultCode(), hubShadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // no Play services: the hub answers SIGN_IN_FAILED, which onGoogleSignInFailed passes on
        assertEquals(com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes.SIGN_IN_FAILED, code[0]);
        assertTrue(toasted(R.string.user_login_failed));
        assertFalse(sam.isLoggedIn());
    }

    @Test
    public void activatedInviteSendsTextAndImageToWhatsApp() throws Exception {
        install("com.whatsapp");
        start(true);
        a.findViewById(in.fenvaren.R.id.kb).performClick();
        Intent share = started();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("image/*", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.invite_share_text)));
        String id = SocialAccountManager.getInstance().getUserId();
        // The invite image is named after the user id, share_invite_7.jpg for id "7", or
        // share_invite.jpg when the id is null or empty.
        File file = new File(NetworkUtils.getShareDir(a), id == null || id.isEmpty() ? "share_invite.jpg" : "share_invite_" + id + ".jpg");
        assertEquals(file.getName(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        // The saved file must hold exactly the bytes of the raw invite resource.
        assertArrayEquals(Okio.buffer(Okio.source(a.getResources().openRawResource(R.raw.innews_share_invite))).readByteArray(),
                Files.readAllBytes(file.toPath()));
        // A RESULT_OK from WhatsApp marks the invite share as successful.
        shadowOf(a).receiveResult(share, Activity.RESULT_OK, null);
        assertTrue(a.isShareToWhatsAppSuccess());
    }

    @Test
    public void plainInviteNeedsWhatsApp() throws Exception {
        start(false);
        // Without WhatsApp installed the invite only toasts.
        a.findViewById(in.fenvaren.R.id.kb).performClick();
        assertTrue(toasted(R.string.whatsapp_no_install));
        install("com.whatsapp");
        sam.getBaseUser().setMotivateType(0); // as before activation
        a.findViewById(in.fenvaren.R.id.kb).performClick();
        Intent share = started();
        // Without activation the invite goes out as plain text with the normal invite wording.
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.invite_share_text_normal)));
    }

    @Test
    public void webShareDownloadsImageOnceThenReusesIt() throws Exception {
        // Queued answers: the first request gets "IMAGE", the next gets a 404.
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().setBody("IMAGE"));
        web.enqueue(new MockResponse().setResponseCode(404));
        install("com.whatsapp");
        start(true);
        String link = "share://whatsapp?url=https%3A%2F%2Fn.example%2F1&thumb=" + web.url("/pic.jpg");
        // The second share finds pic.jpg already saved, so the server sees one request in total.
        for (int i = 0; i < 2; i++) {
            webLink(link);
            Intent share = started();
            assertEquals("image/*", share.getType());
            assertEquals("IMAGE", new String(Files.readAllBytes(new File(NetworkUtils.getShareDir(a), "pic.jpg").toPath())));
        }
        assertEquals(1, web.getRequestCount());
        // A different file name needs a new download, which takes the 404 and ends in the share
        // failure toast.
        webLink(link.replace("pic", "gone"));
        assertTrue(runUntil(() -> toasted(R.string.share_fail), 8000));
        web.shutdown();
    }

    @Test
    public void choosersLeaveOutWhatsAppAndFacebookForOthersAndLinkCopies() throws Exception {
        install("com.whatsapp", "com.facebook.katana");
        start(false);
        ShareContent content = new ShareContent();
        content.setUrl("https://n.example/1");
        // Type 5 with only WhatsApp and Facebook installed leaves no target once both are
        // excluded, so a plain ACTION_SEND starts instead of a chooser.
        sam.shareTo(a, 5, content);
        assertEquals(Intent.ACTION_SEND, started().getAction()); // everything left out
        install("com.other");
        sam.shareTo(a, 5, content);
        Intent chooser = started();
        // Once another app is installed, type 5 opens a chooser aimed at it with no extra intents.
        assertEquals("com.other", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        sam.shareTo(a, 7, content);
        // Type 7 adds two initial intents; type 6 copies the link to the clipboard and toasts.
        assertEquals(2, started().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        sam.shareTo(a, 6, content);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://n.example/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(toasted(R.string.link_copied));
    }
}
