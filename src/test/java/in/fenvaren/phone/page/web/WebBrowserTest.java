package in.fenvaren.phone.page.web;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import in.fenvaren.TestServer;
import in.fenvaren.phone.R;
import in.fenvaren.phone.account.SocialAccountManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** Job 2: the in-app browser opens a page, goes back in its history, opens links for a result, logs in. */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
    static final String URL = "https://www.newsapp.example/story/1";

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** Opens url as the app does and returns the started browser's web fragment. */
    static WebChromeClientFragment open(String url) {
        InNewsWebViewActivity.startWebActivity(RuntimeEnvironment.getApplication(), url, "Story");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        InNewsWebViewActivity activity = Robolectric.buildActivity(InNewsWebViewActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return (WebChromeClientFragment) activity.getSupportFragmentManager().findFragmentById(R.id.web_container);
    }

    static ShadowWebView web(WebViewFragment fragment) {
        return shadowOf(fragment.mWebView);
    }

    /** Leaves the page, runs action and tells whether the page's URL was loaded again. */
    static boolean reloads(WebViewFragment fragment, Runnable action) {
        fragment.mWebView.loadUrl("about:blank");
        action.run();
        shadowOf(getMainLooper()).idle();
        return URL.equals(web(fragment).getLastLoadedUrl());
    }

    @Test
    public void showsPageAndGoesBackInItsHistory() {
        WebChromeClientFragment fragment = open(URL);
        InNewsWebViewActivity activity = (InNewsWebViewActivity) fragment.getActivity();
        assertEquals(URL, web(fragment).getLastLoadedUrl());
        assertSame(fragment, web(fragment).getJavascriptInterface("InNews"));
        assertEquals("Story", ((TextView) activity.findViewById(R.id.web_title)).getText().toString());
        assertFalse(web(fragment).getWebViewClient().shouldOverrideUrlLoading(fragment.mWebView, URL + "/2"));

        web(fragment).pushEntryToHistory(URL);
        web(fragment).pushEntryToHistory(URL + "/2");
        activity.onBackPressed();
        assertEquals(1, web(fragment).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensLinkForResultAndReloadsWhenCoinsChanged() {
        WebChromeClientFragment fragment = open(URL);
        ShadowActivity activity = shadowOf(fragment.getActivity());
        assertTrue(fragment.doShouldOverrideUrlLoading(fragment.mWebView, "openweburl://open?url=https%3A%2F%2Fa.example%2Fx&title=X"));
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode & 0xffff);
        assertEquals("https://a.example/x", started.intent.getStringExtra(InNewsWebViewActivity.EXTRA_URL));
        assertEquals(InNewsWebViewActivity.class.getName(), started.intent.getComponent().getClassName());

        assertTrue(reloads(fragment, () -> activity.receiveResult(started.intent, -100, null)));
    }

    @Test
    public void loginLinkLogsInAndReloads() {
        WebChromeClientFragment fragment = open(URL);
        assertFalse(SocialAccountManager.getInstance().isLoggedIn());
        assertTrue(reloads(fragment, () -> {
            assertTrue(fragment.doShouldOverrideUrlLoading(fragment.mWebView, "applogin://"));
            assertTrue(TestServer.runUntil(() -> SocialAccountManager.getInstance().isLoggedIn(), 5000));
        }));
        assertEquals(-100, shadowOf(fragment.getActivity()).getResultCode());
    }
}
