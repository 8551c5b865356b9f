/*
 * Exercises the Earn tab and the in-app browser fragment against the local test server. The page's
 * custom URL schemes are fed through doShouldOverrideUrlLoading, and its JavaScript bridge methods
 * are called directly. Each browser test first calls open(), which starts the web activity through
 * startWebActivity and builds it from the intent that call recorded, keeping the fragment in page.
 * The WebView is Robolectric's shadow, so results are read from the last loaded URL, the evaluated
 * script, started intents, dialogs and log lines rather than from rendered content. Any activity
 * built in a test is destroyed after it.
 */
package in.fenvaren.phone.page.web;

import static android.os.Looper.getMainLooper;
import static in.fenvaren.TestServer.runUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.alsatec.fineadsdk.entities.BaseAd;
import com.alsatec.fineadsdk.ui.*;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import in.fenvaren.TestServer;
import in.fenvaren.app.ui.main.*;
import in.fenvaren.phone.App;
import in.fenvaren.phone.R;
import in.fenvaren.phone.account.SocialAccountManager;
import in.fenvaren.phone.data.network.bean.LuckyTask;
import in.fenvaren.phone.page.center.*;
import in.fenvaren.phone.ui.dialog.UpdateDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import okhttp3.mockwebserver.*;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The Earn tab, the in-app browser, the pages' app links and JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebCentreTest {
    /**
     * URL is the page every browser test opens and that reloads() watches for. CHECK_IN is an
     * intent URI naming the check-in screen, reused with Lottery swapped in to reach the lottery
     * screen.
     */
    private static final String URL = "https://www.newsapp.example/story/1", APK = "application/vnd.android.package-archive",
            CHECK_IN = "intent:#Intent;component=in.fenvaren/" + CheckInActivity.class.getName() + ";end";
    private final SocialAccountManager sam = SocialAccountManager.getInstance();
    private ActivityController<InNewsWebViewActivity> controller;
    private ActivityController<InNewsActivity> main;
    private WebChromeClientFragment page;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @After
    public void close() {
        // Each controller is checked for null because a test builds only one of them, and the
        // lucky-task test destroys and nulls controller itself.
        if (main != null) main.destroy();
        if (controller != null) controller.destroy();
    }

    private void open() throws Exception {
        // Reflection is needed because the cache is a private static field; clearing it makes the
        // roots be resolved again from this test's context.
        Field roots = FileProvider.class.getDeclaredField("sCache"); // holds an earlier test's folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // startWebActivity only records the intent on the shadow application, so the activity is
        // built from that recorded intent to use the extras it sets.
        InNewsWebViewActivity.startWebActivity(RuntimeEnvironment.getApplication(), URL, "Story");
        controller = Robolectric.buildActivity(InNewsWebViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        idle();
        page = (WebChromeClientFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.web_container);
    }

    private ShadowWebView web() { // the page's WebView, which loads nothing here
        return shadowOf(page.mWebView);
    }

    private boolean link(String url) {
        return page.doShouldOverrideUrlLoading(page.mWebView, url);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Idling first lets posted work start its activity; the result is null when nothing was
     * started since the last read.
     */
    private Intent started() {
        idle();
        return shadowOf(page.getActivity()).getNextStartedActivity();
    }

    /** Whether action loads the page's URL again. */
    private boolean reloads(Runnable action) {
        // Loading about:blank first means URL can be the last loaded page only if the action loads
        // it again.
        page.mWebView.loadUrl("about:blank");
        action.run();
        idle();
        return URL.equals(web().getLastLoadedUrl());
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void earnTabLoadsEventsPageOnceLoggedIn() {
        // The tabs appear after startup work, hence the wait for two. Pager item 1 is the centre
        // fragment, whose WebView starts with nothing loaded.
        main = Robolectric.buildActivity(InNewsActivity.class).setup();
        InNewsActivity a = main.get();
        TabLayout tabs = a.findViewById(in.fenvaren.R.id.h7);
        assertTrue(runUntil(() -> tabs.getTabCount() == 2, 8000));
        CenterFragment center = (CenterFragment) ((MainPagerAdapter) ((ViewPager) a.findViewById(in.fenvaren.R.id.h4)).getAdapter()).getItem(1);
        assertTrue(runUntil(() -> center.mWebView != null, 2000));
        assertNull(shadowOf(center.mWebView).getLastLoadedUrl());
        // Tapping the tab shows a dialog, and only after its action is pressed does the centre
        // WebView load the events URL.
        tabs.getTabAt(1).getCustomView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action).performClick();
        assertTrue(runUntil(() -> "https://www.newsapp.example/events".equals(shadowOf(center.mWebView).getLastLoadedUrl()), 8000));
    }

    @Test
    public void browserShowsPageOpensLinksForResultLogsInAndGoesBack() throws Exception {
        open();
        ShadowActivity activity = shadowOf(page.getActivity());
        assertEquals(URL, web().getLastLoadedUrl());
        assertSame(page, web().getJavascriptInterface("InNews"));
        assertEquals("Story", ((TextView) page.getActivity().findViewById(R.id.web_title)).getText().toString());
        // A plain https link is left to the WebView and returns false. The openweburl scheme is
        // consumed and opens a new browser for a result, with the decoded url as its extra.
        assertFalse(web().getWebViewClient().shouldOverrideUrlLoading(page.mWebView, URL + "/2"));
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(page.mWebView, "openweburl://o?url=https%3A%2F%2Fa.example&title=X"));
        ShadowActivity.IntentForResult forResult = activity.getNextStartedActivityForResult();
        // Requests made from a fragment carry the fragment's index in the upper 16 bits, so the
        // mask recovers the 1001 the page passed.
        assertEquals(1001, forResult.requestCode & 0xffff);
        assertEquals("https://a.example", forResult.intent.getStringExtra(InNewsWebViewActivity.EXTRA_URL));
        // A result of -100 coming back from the child browser makes this page reload.
        assertTrue(reloads(() -> activity.receiveResult(forResult.intent, -100, null)));

        assertFalse(sam.isLoggedIn());
        // The applogin link signs in through the test server. The page then reloads and sets
        // result -100 on its activity.
        assertTrue(reloads(() -> assertTrue(link("applogin://") && runUntil(sam::isLoggedIn, 5000))));
        assertEquals(-100, activity.getResultCode());

        // With two history entries, the first back press goes back in the WebView; with nothing
        // left to go back to, the second one finishes the activity.
        web().pushEntryToHistory(URL);
        web().pushEntryToHistory(URL + "/2");
        page.getActivity().onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(page.getActivity().isFinishing());
        page.getActivity().onBackPressed();
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void linksShareStartScreensAndRefreshThePage() throws Exception {
        open();
        assertTrue(link("share://all?url=https%3A%2F%2Fx.example%2Fs&title=Hi"));
        assertTrue(started().getStringExtra(Intent.EXTRA_TEXT).contains("https://x.example/s"));
        assertTrue(link("lunchintent://" + CHECK_IN));
        assertEquals(CheckInActivity.class.getName(), started().getComponent().getClassName());
        // lunchbackrefresh starts the linked screen, and on return the page reloads: the pause and
        // resume below, plus a short idle for a delayed reload, must load URL again.
        assertTrue(link("lunchbackrefresh://" + CHECK_IN.replace("CheckIn", "Lottery")));
        assertEquals(LotteryActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(reloads(() -> {
            controller.pause().resume();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        }));
        assertTrue(reloads(() -> link("refresh://")));
        // refreshupperlayer only sets result -100 on the activity. appexecute turns its host into
        // a javascript: URL and loads it in the page.
        assertTrue(link("refreshupperlayer://"));
        assertEquals(-100, shadowOf(page.getActivity()).getResultCode());
        assertTrue(link("appexecute://showCoins"));
        assertEquals("javascript:showCoins", web().getLastLoadedUrl());
        assertTrue(link("webexit://"));
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void launchOfferReportsActiveDailyAndRefreshesCoins() throws Exception {
        open();
        // Without an intent parameter the offer starts nothing. With one, it starts the decoded
        // intent, reports the package as active to the server and, after a further delay, calls
        // refreshUserCoins in the page.
        assertTrue(link("launchoffer://o?pkgName=com.example.game&activeId=77"));
        assertNull(started());
        assertTrue(link("launchoffer://o?pkgName=com.example.game&activeId=77&intent=" + Uri.encode(CHECK_IN)));
        assertEquals(CheckInActivity.class.getName(), started().getComponent().getClassName());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(runUntil(() -> TestServer.reports("active").size() == 1, 5000));
        assertTrue(TestServer.reports("active").get(0).contains("com.example.game"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("javascript:refreshUserCoins()", web().getLastLoadedUrl());
        assertTrue(link("homepage://"));
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void adLinksShowTheirAds() throws Exception {
        open();
        // Every ad scheme is consumed. A tips link with an id shows a bottom dialog, type=center
        // shows an image ad fragment, and tipsauto shows a native banner fragment, each under the
        // tag ads.
        assertTrue(link("tips://t?id=9&title=T&summary=S"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ADBottomDialog);
        assertTrue(link("tips://t?type=center&title=T"));
        idle();
        assertTrue(page.getFragmentManager().findFragmentByTag("ads") instanceof ImageAdDialogFragment);
        assertTrue(link("tipsauto://t?id=unknown&title=T"));
        idle();
        assertTrue(page.getFragmentManager().findFragmentByTag("ads") instanceof NativeBannerDialogFragment);
        // A dummy child shows that none of the listed links empties the ad container, while
        // bannerremove does.
        page.mAdContainer.addView(new View(page.getContext()));
        for (String url : new String[]{"tipsnativebanner://t", "nativebanner://n?interval=30", "banner://b?id=9", "tipsbanner://b",
                "splash://s?id=9", "tipssplash://s", "qrshare://q?url=x", "preload://https%3A%2F%2Fx.example%2Fa.png"}) {
            assertTrue(url, link(url));
        }
        assertEquals(1, page.mAdContainer.getChildCount());
        assertTrue(link("bannerremove://"));
        assertEquals(0, page.mAdContainer.getChildCount());
    }

    @Test
    public void bridgeCallsReachTheApp() throws Exception {
        open();
        page.setUserCoinUpdate();
        assertEquals(-100, shadowOf(page.getActivity()).getResultCode());
        page.traceEvent("Offer_Show", "o1");
        assertTrue(logged("Offer_Show event_data=o1"));
        assertEquals("login", page.loginSuccessful());
        page.openUrlByBroswer("https://x.example/p");
        assertEquals("https://x.example/p", started().getDataString());
        JSONArray apps = new JSONArray(page.checkInstall(new String[]{"in.fenvaren", "com.example.none"}));
        // checkInstall returns a JSON array in argument order: the installed app reports its
        // version code, and the absent package reports status false.
        assertEquals(105, apps.getJSONObject(0).getInt("versionCode"));
        assertFalse(apps.getJSONObject(1).getBoolean("status"));
        page.loadRewardVideo("r1", false);
        page.loadRewardSplash("s1", true);
        idle();
        assertTrue(logged("V_REQUEST_N"));
        // The reward ads were only requested, so neither one can show or be reported as playing.
        assertFalse(page.showRewardVideo("acc", "r1") || page.isRewardVideoPlay());
        assertFalse(page.showRewardSplash("acc", "s1") || page.isRewardSplashShow());
        page.mAdContainer.addView(new View(page.getContext()));
        page.removeBanner();
        idle();
        assertEquals(0, page.mAdContainer.getChildCount());
        // With canBack false, a back press is handed to the page's onBackPressed script, and a
        // callback value of true finishes the activity.
        page.canBack(false);
        assertTrue(page.onBackPressed());
        assertEquals("javascript: onBackPressed()", web().getLastEvaluatedJavascript());
        web().getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void updateDialogInstallsTheApkOrOpensTheStore() throws Exception {
        open();
        assertFalse(page.updateApp("v2", false));
        File apk = new File(page.getContext().getFilesDir(), "app.apk");
        Files.write(apk.toPath(), new byte[]{1});
        App.getInstance().setLocalApkPath(apk.getPath());
        // With an APK file set, the dialog shows the given notes, and its action starts an intent
        // of the APK type and finishes the activity.
        assertTrue(page.updateApp("v2 notes", true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("v2 notes", text(dialog, R.id.update_text));
        dialog.findViewById(R.id.update_action).performClick();
        assertEquals(APK, started().getType());
        assertTrue(page.getActivity().isFinishing());
        // Built with a null path, the dialog's action opens this app's store page instead.
        new UpdateDialog(page.getContext(), "v3", null).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_action).performClick();
        assertEquals("market://details?id=in.fenvaren", started().getDataString());
    }

    @Test
    public void offersAreDownloadedAndInstalled() throws Exception {
        open();
        // The mock server answers requests in order, so the first download gets APK-1 and the
        // second gets APK-2.
        MockWebServer files = new MockWebServer();
        files.enqueue(new MockResponse().setBody("APK-1"));
        files.enqueue(new MockResponse().setBody("APK-2"));
        String url = files.url("/offer.apk").toString(), url2 = files.url("/pre.apk").toString();
        // installOffer returns false while it still has to download and starts the install once
        // the file arrives. A second call, with the file present, returns true and starts the
        // install straight away.
        assertFalse(page.installOffer(url, "offer.apk", false));
        assertTrue(runUntil(() -> shadowOf(page.getActivity()).peekNextStartedActivity() != null, 5000));
        assertEquals(APK, started().getType());
        assertTrue(page.isDownload(url, "offer.apk"));
        File file = App.getInstance().getDownloadHelper().getApkFile("offer.apk");
        assertEquals("APK-1", new String(Files.readAllBytes(file.toPath())));
        assertTrue(page.installOffer(url, "offer.apk", false));
        assertEquals(APK, started().getType());
        // preDownload only fetches the file and starts nothing; removeDownload deletes it, so
        // isDownload turns false again.
        assertFalse(page.preDownload(url2, "pre.apk", false));
        assertTrue(runUntil(() -> page.isDownload(url2, "pre.apk"), 5000));
        assertNull(started());
        page.removeDownload(url2, "pre.apk");
        assertFalse(page.isDownload(url2, "pre.apk"));
        files.shutdown();
    }

    @Test
    public void luckyTaskIsPostedOrItsErrorDialogsShow() throws Exception {
        open();
        BaseAd ad = new BaseAd();
        ad.adType = 8;
        ad.id = "fb1";
        page.showLuckyTaskLoading();
        Dialog spinner = ShadowDialog.getLatestDialog();
        // The task result dismisses the loading spinner, and with clickTask set, the next ad click
        // posts a click task.
        page.doShowLuckyTask("7001", "7001", 1, new Gson().fromJson("{\"clickTask\":true}", LuckyTask.class), Collections.emptyMap());
        idle();
        assertFalse(spinner.isShowing());
        page.onAdClick(ad); // a click task reports the next ad clicked
        assertTrue(runUntil(() -> logged("postLuckyClickTask"), 5000));
        // An id list ends in the failure dialog here. The New variant first shows a retry dialog,
        // whose action leads to the same failure text.
        page.applyLuckyTaskByAdIds("7001,7002", 1);
        idle();
        String fail = page.getString(R.string.lucky_task_fail);
        assertEquals(fail, text(ShadowDialog.getLatestDialog(), R.id.dialog_content));
        page.applyLuckyTaskByAdIdsNew("7001", "7003", 2);
        idle();
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.lucky_task_title2), text(retry, R.id.dialog_title));
        retry.findViewById(R.id.dialog_action).performClick();
        idle();
        assertEquals(fail, text(ShadowDialog.getLatestDialog(), R.id.dialog_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action).performClick();

        page.showLuckyTaskLoading();
        Dialog loading = ShadowDialog.getLatestDialog();
        page.checkLuckyTask("7001", "7001", 1, Collections.singletonList(ad)); // signed out: the post fails
        // The dialogs change only after the server replies, so the wait needs the loading dialog
        // gone and a new failure dialog showing.
        assertTrue(runUntil(() -> !loading.isShowing() && ShadowDialog.getLatestDialog().isShowing()
                && fail.equals(text(ShadowDialog.getLatestDialog(), R.id.dialog_content)), 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action).performClick();

        sam.login(page.getActivity(), 2);
        assertTrue(runUntil(sam::isLoggedIn, 5000));
        // Signed in, the same check succeeds and logs the reward amount.
        page.checkLuckyTask("7001", "7001", 1, Collections.singletonList(ad));
        assertTrue(runUntil(() -> logged("money:20 coins"), 5000));
        // controller is nulled after destroying it so that the teardown does not destroy the
        // activity a second time.
        controller.destroy();
        controller = null;
        page.showLuckyTaskTryAgain("7001", "7001", 1); // an ad error that arrives after the page closed
    }
}
