/*
 * Drives the check-in and lottery screens as the events page opens them, through intent URIs with
 * typed extras, and reads back the texts and dialogs they show. Each screen's button sends a
 * request to the test server and shows the outcome in a dialog, so a tap waits for a new dialog
 * before reading it. Login goes through the singleton account manager and the test server, so
 * login state carries across the taps that follow.
 */
package in.fenvaren.phone.page.center;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.os.*;
import android.widget.*;
import in.fenvaren.TestServer;
import in.fenvaren.phone.*;
import in.fenvaren.phone.account.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** Opens the screen as the events page's lunchintent:// link does. */
    private static <T extends Activity> T open(Class<T> type, String extras) throws Exception {
        // Flag 1 is Intent.URI_INTENT_SCHEME, so the string is parsed with its semicolon-separated
        // extras, where i. marks an int and S. a string, closed by end.
        Intent link = Intent.parseUri("intent:#Intent;component=in.fenvaren/" + type.getName() + ";" + extras + "end", 1);
        T activity = Robolectric.buildActivity(type, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void login() {
        SocialAccountManager.getInstance().login(RuntimeEnvironment.getApplication(), 2);
        assertTrue(TestServer.runUntil(() -> SocialAccountManager.getInstance().isLoggedIn(), 10000));
    }

    private static String tap(Activity a) {
        // The dialog shown before the tap is kept so that the wait ends only when a different one
        // appears, even if the new one repeats the same text.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.check_in_action).performClick();
        assertTrue(TestServer.runUntil(() -> ShadowDialog.getLatestDialog() != before, 10000));
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content));
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void checkInGivesCoinsOnceAndTheDialogEndsTheScreen() throws Exception {
        // Before login the ad list is empty and the button reads Check in. After one successful
        // tap the screen's result code is -100, and a second tap only shows the already-done text.
        CheckInActivity a = open(CheckInActivity.class, "i.coin=10;i.count=2;S.ad_ids=in_news_event_1,x;i.show_type=1;i.check_in=0;");
        assertEquals("Check in every day to earn coins", text(a.findViewById(R.id.check_in_empty)));
        assertEquals("Check in", text(a.actionView));
        assertEquals(0, a.adsContentAdapter.getItemCount());
        login();
        assertEquals("Checked in! +10 coins", tap(a));
        assertEquals(-100, shadowOf(a).getResultCode());
        assertEquals("Already checked in today", text(a.actionView));
        assertEquals("Already checked in today", tap(a));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedCheckInLetsTheUserTapAgain() throws Exception {
        // Tapping while signed out gives the failure dialog but leaves the button usable, so the
        // same screen succeeds once logged in.
        CheckInActivity a = open(CheckInActivity.class, "i.count=1;i.show_type=10;");
        assertEquals("Check-in failed. Please try again", tap(a));
        assertEquals("Check in", text(a.actionView));
        login();
        assertEquals("Checked in! +10 coins", tap(a));
    }

    @Test
    public void checkedInExtraOrBadShowTypeNeedNoRequest() throws Exception {
        CheckInActivity done = open(CheckInActivity.class, "i.show_type=1;i.check_in=1;");
        assertEquals("Already checked in today", text(done.actionView));
        assertEquals("Already checked in today", tap(done));
        // A show type of 5, or an unknown ad id on the lottery screen, makes the screen finish at
        // once.
        assertTrue(open(CheckInActivity.class, "i.show_type=5;").isFinishing());
        assertTrue(open(LotteryActivity.class, "S.ad_ids=unknown;").isFinishing());
    }

    @Test
    public void lotteryOncePerDay() throws Exception {
        LotteryActivity a = open(LotteryActivity.class, "i.coin=30;i.show_type=1;");
        assertEquals("Get 30 coins", text(a.actionView));
        login();
        assertEquals("You got the reward!", tap(a));
        assertEquals("Reward already taken", tap(a));
        // A second lottery screen opened after the reward was taken gets the failure text on every
        // tap.
        LotteryActivity again = open(LotteryActivity.class, "i.coin=30;i.show_type=1;");
        assertEquals("Could not get the reward. Please try again", tap(again));
        assertEquals("Could not get the reward. Please try again", tap(again));
    }
}
