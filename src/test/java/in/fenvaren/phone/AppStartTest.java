/*
 * Starts the main news activity against the test server and checks start-up work through the App
 * singleton and the server's report lists. The checks cover referrer parsing, version info, push
 * token upload, the SafetyNet nonce, APK updates, and app-open and ad reports. reports(name) gives
 * what the server has received under a name, and runUntil runs until a condition holds or the
 * timeout passes. The server is started once for the class, and each test's activity is destroyed
 * in tearDown.
 */
package in.fenvaren.phone;

import static in.fenvaren.TestServer.reports;
import static in.fenvaren.TestServer.runUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.alsatec.fineadsdk.entities.BaseAd;
import com.google.firebase.FirebaseApp;

import in.fenvaren.TestServer;
import in.fenvaren.app.ui.main.InNewsActivity;
import in.fenvaren.phone.c.ApiClient;
import in.fenvaren.phone.env.AppInstallManager;
import in.fenvaren.phone.page.activity.SafetyNetAttestation;
import in.fenvaren.phone.tracker.AppTracker;
import in.fenvaren.phone.ui.dialog.UpdateDialog;
import in.fenvaren.phone.util.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final App app = App.getInstance();
    private ActivityController<InNewsActivity> controller;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(InNewsActivity.class, intent).setup();
    }

    @Test
    public void startRunsServicesPushTokenSafetyNetAndEnvironmentCheck() throws Exception {
        assertNotNull(ApiClient.requireInstance());
        assertTrue(FirebaseApp.getApps(app).isEmpty()); // no options here: stays uninitialised
        assertNotNull(AppTracker.getInstance());
        PrefsUtil.putString(app, "app_prefs", "push_token", "token-1");
        // The referrer query parameter of the launch URI becomes the install referrer.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://n.example/?referrer=campaign")));
        assertEquals("campaign", AppInstallManager.getInstance(app).getReferrer(app));
        // Waits for both the version info and exactly one push report that carries the stored
        // token.
        assertTrue(runUntil(() -> AppInstallManager.getInstance(app).getAppVersionInfo() != null
                && reports("push").size() == 1 && reports("push").get(0).contains("token-1"), 8000));
        assertNull(ShadowDialog.getLatestDialog()); // version 105 is not newer
        assertTrue(reports("nonce").isEmpty()); // SafetyNet waits for an advertising id
        // Once an advertising id is set, the check sends one nonce request and stores safety_net
        // as true in common_config.
        app.setGaid("gaid-1");
        SafetyNetAttestation.checkSafetyNet(app);
        assertTrue(runUntil(() -> reports("nonce").size() == 1, 5000));
        assertTrue(PrefsUtil.getBoolean(app, "common_config", "safety_net", false));
        controller.destroy(); // a closed main screen no longer hears of new versions
        // The private listeners list is read by reflection to show that destroy removed the
        // activity. controller is then cleared so tearDown does not destroy it a second time.
        Field listeners = AppInstallManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(AppInstallManager.getInstance(app))).contains(controller.get()));
        controller = null;
    }

    @Test
    public void newerVersionDownloadsApkOnceThenOffersIt() throws Exception {
        File offered = File.createTempFile("offered", ".apk");
        Files.write(offered.toPath(), "APK!".getBytes());
        // The property points the server's offered update at this temp file. After the first
        // dialog the file is rewritten to "NEW!", so a saved copy that still reads "APK!" shows
        // that the second start did not download again.
        System.setProperty("stub.update.apk", offered.getPath());
        try {
            for (int i = 0; i < 2; i++) { // the second start finds the complete download
                ShadowDialog.reset();
                if (i > 0) controller.destroy();
                start(new Intent());
                assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 10000));
                Files.write(offered.toPath(), "NEW!".getBytes());
            }
            File saved = new File(NetworkUtils.getDownloadDir(app), offered.getName());
            assertEquals(saved.getPath(), app.getLocalApkPath());
            assertEquals("APK!", new String(Files.readAllBytes(saved.toPath())));
            ShadowDialog.getLatestDialog().findViewById(in.fenvaren.R.id.update_action).performClick();
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(saved.getName(), install.getData().getLastPathSegment());
        } finally {
            // Cleared in finally so later tests are not offered an update.
            System.clearProperty("stub.update.apk");
        }
    }

    @Test
    public void appOpenReportedOnceAnHourAndHomeKeySendsAdReports() {
        app.setGaid("gaid-1");
        start(new Intent());
        assertTrue(runUntil(() -> reports("open").size() == 1, 5000));
        controller.pause().resume();
        // runUntil with a condition that never holds just lets 500 ms pass; a pause and resume
        // within the hour adds no second open report.
        runUntil(() -> false, 500);
        assertEquals(1, reports("open").size());
        // Moves the recorded open time back past the hourly window. A screen-off broadcast and a
        // fresh resume then produce the second report.
        NetworkUtils.appOpenTime -= 3601;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        runUntil(() -> false, 100);
        controller.pause().resume();
        assertTrue(runUntil(() -> reports("open").size() == 2, 5000));

        // A cached ad with an event id is sent as one ad report when the home key closes the
        // system dialogs.
        BaseAd ad = new BaseAd();
        ad.eventId = "event-1";
        ad.adType = 8;
        app.getADHelper().cacheAdInfos(Collections.singletonList(ad));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertTrue(runUntil(() -> reports("ad").size() == 1, 5000));
    }
}
