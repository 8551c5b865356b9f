/*
 * Robolectric tests of AdLoader's source fallback and batching. Each test sets up ad id "two"
 * through sources, starts a loader, and then calls the loader's own listener callbacks directly.
 * This stands in for the ad sources answering. rec records whatever the loader passes on into got,
 * in order, and the test compares that sequence.
 */
package com.alsatec.fineadsdk;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.*;
import android.os.*;
import com.alsatec.fineadsdk.entities.*;
import com.alsatec.fineadsdk.listener.*;
import in.fenvaren.TestServer;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<Object> got = new ArrayList<>();
    /**
     * Each callback adds a tag string, the error, the ad or the list to got. An assertion can then
     * check both which events arrived and their order.
     */
    private final RewardedAdListener rec = new RewardedAdListener() {
        public void onRewardedVideoClosed() { got.add("closed"); }
        public void onRewardedVideoCompleted() { got.add("completed"); }
        public void onFineAdClick(BaseAd ad) { got.add("click"); }
        public void onFineAdLoadError(BaseAd ad, AdError e) { got.add(e); }
        public void onFineAdLoadSuccess(BaseAd ad) { got.add(ad); }
        public void onFineAdLoadSuccess(List<BaseAd> ads) { got.add(ads); }
    };
    /**
     * noFill carries the NO_FILL code, and the tests show it moving on to the next source. failed
     * has no code and ends the load at once.
     */
    private final AdError noFill = new AdError(AdError.NO_FILL, "no fill"), failed = new AdError("failed");
    private final BaseAd a = new BaseAd(), b = new BaseAd(), c = new BaseAd();

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** Ad id "two": one group of two sources of these types. */
    private void sources(int sdkType, int showType) {
        AdInfoLoader sdk = AdInfoLoader.getInstance(ctx);
        sdk.initConfig(ctx, "", "", new String[]{"two"}, 1);
        List<FineAdInfo> items = sdk.getAdInfoAdvanced("two").adInfoExItems.get(0).adItems;
        // The added entry joins the group's sources, and the loop gives every entry the same
        // types.
        items.add(new FineAdInfo());
        for (FineAdInfo info : items) { info.sdkType = sdkType; info.showType = showType; }
    }

    private AdLoader loader(int desireSize) {
        got.clear();
        // desireSize 0 builds a single-ad loader started with loadNetAd. Any other size builds a
        // batch loader started with loadNetAds.
        AdLoader loader = desireSize == 0 ? new AdLoader(ctx, "two", 1, rec) : new AdLoader(ctx, "two", 0, rec, desireSize);
        // got is cleared first, so only the callbacks of this loader are counted, and a start that
        // reports false fails the test here.
        assertTrue(desireSize == 0 ? loader.loadNetAd() : loader.loadNetAds());
        return loader;
    }

    @Test
    public void withoutAdsEveryLoadEndsInAnError() {
        sources(0, 0);
        loader(0);
        assertFalse(new AdLoader(ctx, "unknown", 0, rec).loadNetAd());
        assertFalse(new AdLoader(ctx, "two", 0, rec, 3).loadNetAds());
        // Running the main looper lets any queued error callbacks arrive before got is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
        assertTrue(((AdError) got.get(1)).isNotFill());
    }

    @Test
    public void noFillFallsBackToTheNextSource() {
        sources(0, 0);
        AdLoader l = loader(0);
        l.onFineAdLoadError(null, noFill);
        // After a no-fill from the first source, a success from the next one reaches rec as a
        // plain ad, with no error in between.
        l.onFineAdLoadSuccess(a);
        l.onFineAdClick(a);
        assertEquals(asList(a, "click"), got);
        l = loader(0);
        l.onFineAdLoadError(null, failed);
        assertEquals(asList(failed), got);
        l = loader(0);
        l.onFineAdLoadError(null, noFill);
        // Both sources report no-fill, and only the last error is passed on.
        l.onFineAdLoadError(null, noFill);
        assertEquals(asList(noFill), got);
    }

    @Test
    public void batchesDeliverFullPartialOrError() {
        sources(1, 1);
        AdLoader l = loader(3);
        l.onFineAdLoadSuccess(a);
        l.onFineAdLoadSuccess(b);
        // A batch of three stays silent until the third ad arrives and is then delivered as one
        // list.
        assertTrue(got.isEmpty());
        l.onFineAdLoadSuccess(c);
        assertEquals(asList(asList(a, b, c)), got);
        l = loader(3);
        l.onFineAdLoadSuccess(a);
        l.onFineAdLoadError(null, failed);
        // An error after one ad delivers the partial list [a] instead of the error.
        assertEquals(asList(asList(a)), got);
        l = loader(3);
        l.onFineAdLoadError(null, noFill);
        assertTrue(got.isEmpty());
        l.onFineAdLoadError(null, failed);
        assertEquals(asList(failed), got);
        l = loader(3);
        l.onFineAdLoadError(null, noFill);
        l.onFineAdLoadError(null, noFill);
        assertEquals("all sources failed: one error", 1, got.size());
        // With sdkType 2 both sources again failing leaves exactly one entry in got.
        sources(2, 1); // a source that loads several ads but not as one batch
        l = loader(3);
        l.onFineAdLoadError(null, noFill);
        l.onFineAdLoadError(null, noFill);
        assertEquals(1, got.size());
    }

    @Test
    public void rewardedCallbacksReachARewardedListener() {
        AdLoader l = new AdLoader(ctx, "two", 0, rec);
        l.onRewardedVideoCompleted();
        l.onRewardedVideoClosed();
        l.onRewardedVideoShown();
        // rec has no method for onRewardedVideoShown, so the call leaves no entry. The list shows
        // completed and closed forwarded in the order they were called.
        assertEquals(asList("completed", "closed"), got);
    }
}
