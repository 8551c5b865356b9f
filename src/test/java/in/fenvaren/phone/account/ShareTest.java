package in.fenvaren.phone.account;

import static android.os.Looper.getMainLooper;
import static in.fenvaren.TestServer.runUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import in.fenvaren.R;
import in.fenvaren.TestServer;
import in.fenvaren.app.ui.main.CenterFragment;
import in.fenvaren.app.ui.main.InNewsActivity;
import in.fenvaren.phone.social.entities.ShareContent;
import in.fenvaren.phone.util.NetworkUtils;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Okio;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<InNewsActivity> controller;
    private InNewsActivity a;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private void install(String... packages) throws Exception {
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
            ComponentName share = new ComponentName(pkg, pkg + ".Share");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("*/*");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        }
    }

    private void start(boolean activated) {
        if (activated) SocialAccountManager.getInstance().markLoggedIn(app);
        controller = Robolectric.buildActivity(InNewsActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        a = controller.get();
    }

    private Intent started() {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 8000);
        return next[0];
    }

    private String text(int res) {
        return app.getString(res);
    }

    private void webLink(String link) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof CenterFragment) assertTrue(((CenterFragment) f).doShouldOverrideUrlLoading(null, link));
        }
    }

    @Test
    public void activatedInviteSendsTextAndImageToWhatsApp() throws Exception {
        install("com.whatsapp");
        start(true);
        a.findViewById(R.id.kb).performClick();
        Intent share = started();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("image/*", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(text(in.fenvaren.phone.R.string.invite_share_text)));
        File file = new File(NetworkUtils.getShareDir(a), "share_invite.jpg");
        assertEquals(file.getName(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        byte[] raw = Okio.buffer(Okio.source(a.getResources().openRawResource(in.fenvaren.phone.R.raw.innews_share_invite))).readByteArray();
        assertArrayEquals(raw, Files.readAllBytes(file.toPath()));
        shadowOf(a).receiveResult(share, Activity.RESULT_OK, null);
        assertTrue(a.isShareToWhatsAppSuccess());
    }

    @Test
    public void plainInviteNeedsWhatsApp() throws Exception {
        start(false);
        a.findViewById(R.id.kb).performClick();
        assertEquals(text(in.fenvaren.phone.R.string.whatsapp_no_install), ShadowToast.getTextOfLatestToast());
        install("com.whatsapp");
        a.findViewById(R.id.kb).performClick();
        Intent share = started();
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(text(in.fenvaren.phone.R.string.invite_share_text_normal)));
    }

    @Test
    public void webShareDownloadsImageOnceThenReusesIt() throws Exception {
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().setBody("IMAGE"));
        web.enqueue(new MockResponse().setResponseCode(404));
        web.start();
        install("com.whatsapp");
        start(true);
        String link = "share://whatsapp?url=https%3A%2F%2Fn.example%2F1&thumb=" + URLEncoder.encode(web.url("/pic.jpg").toString(), "UTF-8");
        for (int i = 0; i < 2; i++) {
            webLink(link);
            Intent share = started();
            assertEquals("image/*", share.getType());
            assertEquals("https://n.example/1", share.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("IMAGE", new String(Files.readAllBytes(new File(NetworkUtils.getShareDir(a), "pic.jpg").toPath())));
        }
        assertEquals(1, web.getRequestCount());
        webLink(link.replace("pic.jpg", "gone.jpg"));
        assertTrue(runUntil(() -> ShadowToast.showedToast(text(in.fenvaren.phone.R.string.share_fail)), 8000));
        web.shutdown();
    }

    @Test
    public void choosersLeaveOutWhatsAppAndFacebookForOthersAndLinkCopies() throws Exception {
        install("com.whatsapp", "com.facebook.katana");
        start(false);
        ShareContent content = new ShareContent();
        content.setUrl("https://n.example/1");
        SocialAccountManager.getInstance().shareTo(a, 5, content);
        assertEquals(Intent.ACTION_SEND, started().getAction()); // everything left out
        install("com.other");
        SocialAccountManager.getInstance().shareTo(a, 5, content);
        Intent chooser = started();
        assertEquals("com.other", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        SocialAccountManager.getInstance().shareTo(a, 7, content);
        assertEquals(2, started().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        SocialAccountManager.getInstance().shareTo(a, 6, content);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://n.example/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(text(in.fenvaren.phone.R.string.link_copied), ShadowToast.getTextOfLatestToast());
    }
}
