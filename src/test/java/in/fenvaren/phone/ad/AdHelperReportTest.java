/*
 * Logs in, binds the account and checks how AdHelper batches shown-ad reports into the server's
 * "ad" list. Only ads with an event id and of the types used here are queued. A click is marked on
 * the matching cached ad, and a batch goes out once ten entries are queued. sendAdClick sends a
 * report at once, and flushAdInfos sends whatever is left.
 */
package in.fenvaren.phone.ad;
import static org.junit.Assert.*;
import com.alsatec.fineadsdk.entities.*;
import in.fenvaren.TestServer;
import in.fenvaren.phone.*;
import in.fenvaren.phone.account.SocialAccountManager;
import in.fenvaren.phone.data.network.bean.UserAccount;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AdHelperReportTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    private static BaseAd ad(int adType, String id, String eventId) {
        BaseAd ad = new BaseAd();
        ad.adType = adType;
        ad.id = id;
        ad.title = "headline " + id;
        ad.eventId = eventId;
        return ad;
    }

    private static List<String> sent(int count) {
        assertTrue(TestServer.runUntil(() -> TestServer.reports("ad").size() >= count, 10000));
        return TestServer.reports("ad");
    }

    @Test
    public void shownAdsGoOutInBatchesOfTenWithTheirClicks() {
        TestServer.start();
        SocialAccountManager sam = SocialAccountManager.getInstance();
        sam.login(App.getInstance(), 2);
        assertTrue(TestServer.runUntil(sam::isLoggedIn, 5000));
        // blockingFirst reads the account synchronously so it can be bound and its id checked in
        // the batch.
        UserAccount account = App.getInstance().getDataInNews().getUserAccount().blockingFirst();
        sam.loginWithAccount(App.getInstance(), account);
        assertEquals("en", App.getInstance().getUserLocale());
        AdHelper helper = App.getInstance().getADHelper();
        List<BaseAd> shown = new ArrayList<>();
        // Types cycle 8, 3, 2 by i % 3, so ad4 has type 3; this gives nine tagged ads, e0 to e8.
        for (int i = 0; i < 9; i++) shown.add(ad(new int[]{8, 3, 2}[i % 3], "ad" + i, "e" + i));
        shown.add(ad(8, "untagged", null));
        shown.add(ad(1, "image", "e-image"));
        helper.cacheAdInfos(shown);
        BaseAd clicked = ad(8, "ad0", null);
        // The clicked copy has no event id but the same type and id, so it is matched to the
        // cached ad0.
        BaseAd found = helper.findSameAd(clicked, shown);
        assertSame(shown.get(0), found);
        helper.setAdClick(found, true);
        helper.setAdClick(shown.get(9), true); // untagged: skipped
        // Nine entries are queued, one short of a batch, so nothing is sent yet.
        assertTrue(TestServer.reports("ad").isEmpty());

        // An uncached ad9 with an event id is the tenth entry, which sends the batch.
        helper.setAdClick(ad(3, "ad9", "e9"), false);
        String batch = sent(1).get(0);
        assertTrue(batch.contains("\"userId\":\"" + account.getId() + "\""));
        // Splitting on "eventId" gives one more piece than there are occurrences, so ten entries.
        assertEquals(10, batch.split("\"eventId\"").length - 1);
        assertTrue(batch.contains("\"eventId\":\"e0\",\"click\":true"));
        assertTrue(batch.contains("\"eventId\":\"e1\",\"click\":false"));
        // The untagged ad and the type 1 ad are left out of the batch.
        assertFalse(batch.contains("untagged") || batch.contains("e-image"));

        // ad10 waits in the queue, while sendAdClick sends ad11 as the second report.
        helper.setAdClick(ad(2, "ad10", "e10"), false);
        helper.sendAdClick(ad(8, "ad11", "e11"), true);
        assertTrue(sent(2).get(1).contains("\"eventId\":\"e11\",\"click\":true"));
        helper.flushAdInfos();
        // The flush sends the queued e10 as a third report.
        assertTrue(sent(3).get(2).contains("\"eventId\":\"e10\""));
        // A type 1 ad is not matched even with the same id, unlike the type 8 lookup above.
        assertNull(helper.findSameAd(ad(1, "image", null), Arrays.asList(ad(1, "image", "x"))));
    }
}
