/*
 * Robolectric tests of two banner ad cards. They check each card only through the status events it
 * reports and its visibility: a card whose load brings no ad must stay hidden, and the home card
 * must report again only while resumed and hide once released. Events are gathered as strings in
 * one list. Time moves only when a test advances the paused main looper, so each assertion sees
 * exactly the events due by then.
 */
package in.fenvaren.phone.widget;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.*;
import android.os.*;
import android.view.*;
import com.alsatec.fineadsdk.entities.*;
import in.fenvaren.TestServer;
import in.fenvaren.phone.ad.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import java.time.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class BannerCardsTest {
    /**
     * The Robolectric application, so the cards are built without an activity.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test instance for each test method, so this log starts empty in every
     * test and the expected strings list every event from the start.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Runs once, before any test in the class; JUnit requires this method to be static.
     */
    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due by then, so callbacks
     * posted to the main thread reach the listener. With 0 it runs only the tasks already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void detailBannerWithoutAdStaysHidden() {
        // This holds even though the load below ends in "show false", so the test expects hasAd to
        // be true for a configured id whether or not an ad fills it.
        assertTrue(in.fenvaren.phone.App.getInstance().getADHelper().hasAd(AdIdProvider.getBannerAdId()));
        InNewsNativeBannerAdCardLayout card = new InNewsNativeBannerAdCardLayout(ctx, null);
        card.setAdStatusListener(show -> heard.add("show " + show));
        card.setFineAdId(AdIdProvider.getBannerAdId());
        // If the result is posted to the main thread, as the stub loader posts its no-fill error,
        // it only arrives here.
        idle(0);
        assertEquals("[show false]", heard.toString());
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void homeBannerRotatesItsAdsAndHidesOnRelease() {
        InNewsNativeBannerAdCardLayoutEx card = new InNewsNativeBannerAdCardLayoutEx(ctx);
        card.init(3, 20);
        card.setAdStatusListener(new InNewsNativeBannerAdCardLayoutEx.AdStatusListener() {
            public void onAdHide() { heard.add("hide"); }
            public void onAdShow(boolean loaded) { heard.add("show " + loaded); }
        });
        card.showNext();
        idle(0);
        assertEquals("[show false]", heard.toString());
        assertEquals(View.GONE, card.getVisibility());

        // Only the title is set, so the ad has no ready view and is shown as text. The card gets
        // the ad by a direct call, with no load.
        BaseAd ad = new BaseAd();
        ad.title = "A banner";
        card.onFineAdLoadSuccess(ad);
        // No idling comes before this check, so the card must turn visible within the success call
        // itself.
        assertEquals(View.VISIBLE, card.getVisibility());
        // While paused, 60000 ms must pass with no new event; the one "show true" so far came from
        // the direct success call.
        card.pause();
        idle(60000);
        assertEquals("[show false, show true]", heard.toString());
        card.resume();
        // After resuming, exactly one more "show true" must arrive within 20000 ms.
        idle(20000);
        assertEquals("[show false, show true, show true]", heard.toString());
        card.release();
        // After release, 60000 ms must bring exactly one "hide" and no further "show", and the
        // card must end up gone.
        idle(60000);
        assertEquals("[show false, show true, show true, hide]", heard.toString());
        assertEquals(View.GONE, card.getVisibility());
    }
}
