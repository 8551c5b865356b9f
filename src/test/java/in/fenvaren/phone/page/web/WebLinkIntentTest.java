/*
 * Builds the web activity with a url extra, feeds links straight to the fragment's link handler,
 * and reads any intent it started from the shadow activity. The cases are a view intent, an intent
 * naming another app's component, a malformed intent URI, and an offer whose market link resolves
 * to no activity.
 */
package in.fenvaren.phone.page.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import in.fenvaren.TestServer;
import in.fenvaren.phone.App;
import in.fenvaren.phone.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Web page links that start other apps: view intents, malformed intent URIs, offers nothing can open. */
@RunWith(RobolectricTestRunner.class)
public class WebLinkIntentTest {
    private InNewsWebViewActivity activity;
    private WebChromeClientFragment page;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        // The url extra only gets the fragment created; no test reads the page it loads.
        activity = Robolectric.buildActivity(InNewsWebViewActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1:9/events")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page = (WebChromeClientFragment) activity.getSupportFragmentManager().findFragmentById(R.id.web_container);
    }

    @Test
    public void viewIntentLinkStartsInANewTaskAndAMalformedOneStartsNothing() {
        // The WebView argument is null, so the link is handled from the URL string alone.
        assertTrue(page.doShouldOverrideUrlLoading(null,
                "lunchintent://intent://news/42#Intent;scheme=innews;action=android.intent.action.VIEW;end"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("innews://news/42"), started.getData());
        // The started intent gets the new-task flag and the browsable category, and when the link
        // names an explicit component, that component is dropped.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        // Another app's screen named by a page opens only as a browser link would open it.
        assertTrue(page.doShouldOverrideUrlLoading(null, "lunchintent://intent:#Intent;component=com.android.settings/.Settings;end"));
        started = shadowOf(activity).getNextStartedActivity();
        assertNull(started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));

        // A malformed intent URI starts nothing, and the link is still consumed.
        assertTrue(page.doShouldOverrideUrlLoading(null, "lunchintent://intent:#Intent;action=x;S.broken"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offerThatNothingCanOpenIsNotLaunched() {
        // checkActivities(true) makes the shadow application check that an intent resolves before
        // starting it, so with no matching activity the launch returns false.
        shadowOf(App.getInstance()).checkActivities(true);
        assertFalse(page.launchOffer("com.example.absent", "market://details?id=com.example.absent"));
    }
}
