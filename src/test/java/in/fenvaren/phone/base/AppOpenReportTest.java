package in.fenvaren.phone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import in.fenvaren.TestServer;
import in.fenvaren.phone.App;
import in.fenvaren.phone.page.center.CheckInActivity;
import in.fenvaren.phone.util.NetworkUtils;
import in.fenvaren.phone.util.PrefsUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app-open report each screen's resume sends, at most once an hour (BaseActivity.traceEnterApp). */
@RunWith(RobolectricTestRunner.class)
public class AppOpenReportTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        TestServer.start();
        App.getInstance().getDataInNews().init(true); // the client may come from a test run before
    }

    private static void openScreen() {
        Robolectric.buildActivity(CheckInActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resumeReportsOpenOncePerHourAndRemembersIt() {
        App app = App.getInstance();
        app.setGaid("gaid-1");
        openScreen();
        assertTrue(TestServer.runUntil(() -> TestServer.reports("open").size() == 1, 5000));
        long stored = PrefsUtil.getLong(app, "app_prefs", "app_open", 0L);
        assertEquals(stored, NetworkUtils.appOpenTime);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - stored) < 60);

        // Another screen within the hour, in a new process too (time reloaded from the prefs): no report.
        NetworkUtils.appOpenTime = 0;
        openScreen();
        TestServer.runUntil(() -> false, 300);
        assertEquals(1, TestServer.reports("open").size());

        // Last report over an hour ago: the next screen reports again.
        PrefsUtil.putLong(app, "app_prefs", "app_open", stored - 3700);
        openScreen();
        assertTrue(TestServer.runUntil(() -> TestServer.reports("open").size() == 2, 5000));
    }

    @Test
    public void withoutAdvertisingIdNothingIsSentAndTheNextResumeTriesAgain() {
        App.getInstance().setGaid(null);
        PrefsUtil.putLong(App.getInstance(), "app_prefs", "app_open", System.currentTimeMillis() / 1000 - 3700);
        openScreen();
        assertEquals(0, NetworkUtils.appOpenTime);
        assertEquals(0, TestServer.reports("open").size());
    }
}
