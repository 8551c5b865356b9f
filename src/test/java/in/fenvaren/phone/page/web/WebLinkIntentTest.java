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

import java.io.File;
import java.io.FileOutputStream;

/** Links of the web pages that start other apps: intent URIs, offers, apk installs. */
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
        activity = Robolectric.buildActivity(InNewsWebViewActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1:9/events")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page = (WebChromeClientFragment) activity.getSupportFragmentManager().findFragmentById(R.id.web_container);
    }

    @Test
    public void intentLinkStartsTheParsedIntentInANewTask() {
        assertTrue(page.doShouldOverrideUrlLoading(null,
                "lunchintent://intent://news/42#Intent;scheme=innews;action=android.intent.action.VIEW;end"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("innews://news/42"), started.getData());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A malformed intent URI starts nothing, and the link is still consumed.
        assertTrue(page.doShouldOverrideUrlLoading(null, "lunchintent://intent:#Intent;action=x;S.broken"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offerThatNothingCanOpenIsNotLaunched() {
        shadowOf(App.getInstance()).checkActivities(true);
        assertFalse(page.launchOffer("com.example.absent", "market://details?id=com.example.absent"));
    }

    @Test
    public void downloadedApkIsHandedToTheInstallerThroughTheFileProvider() throws Exception {
        File apk = new File(new File(App.getInstance().getFilesDir(), "download"), "game.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{'P', 'K'});
        }
        assertTrue(page.installOffer("http://127.0.0.1:9/game.apk", "game.apk", false));
        Intent install = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("in.fenvaren.fileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
