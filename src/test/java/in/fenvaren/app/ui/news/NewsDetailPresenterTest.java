/*
 * Drives the news presenter's read reporting and list loading against the test server, and records
 * each view callback as one string in call order. await compares the whole recorded sequence, so
 * every test checks both which callbacks came and their order. The online flag decides what the
 * view answers to isNetWorkEnable. The daily read limit is lowered through NewsDetailTest.dayMax
 * and set back to 20 after each test.
 */
package in.fenvaren.app.ui.news;

import static org.junit.Assert.*;

import in.fenvaren.TestServer;
import in.fenvaren.app.data.network.entity.NewsItem;
import in.fenvaren.app.data.network.entity.NewsResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The detail presenter's refusals, with its real data source against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailPresenterTest {
    private final List<String> events = new ArrayList<>();
    private boolean online = true;
    private final NewsView view = new NewsView() {
        public void putNewsItems(List<NewsItem> newsItems) {
            // A refused load passes a null list and is recorded as "items:null"; otherwise the
            // list's size is recorded.
            events.add("items:" + (newsItems == null ? null : newsItems.size()));
        }

        public void putNewsItemResult(NewsResult r) {
            // Recorded as id/reward/today's count, for example "result:1001/5/1" for a first read
            // that earns 5 coins and is the day's first.
            events.add("result:" + r.getNewsId() + "/" + r.getRewardCoin() + "/" + r.getTodayNewsCount());
        }

        public void showPostNewsItemResultError() {
            events.add("error");
        }

        public void showNewsFinish() {
            events.add("finish");
        }

        public boolean isNetWorkEnable() {
            return online;
        }

        public void showNetWorkUnable() {
            events.add("offline");
        }

        public void resetView() {
        }
    };
    private final NewsPresenter presenter = new NewsPresenterImpl(view, NewsDataSourceImpl.getInstance());

    @Before
    public void server() {
        TestServer.start();
    }

    @After
    public void limit() throws Exception {
        NewsDetailTest.dayMax(20);
    }

    private void await(String... expected) {
        // Waits until at least as many events as expected have arrived or 10000 passes, then
        // compares the full list. An extra event that arrives later is caught by the next await.
        TestServer.runUntil(() -> events.size() >= expected.length, 10000);
        assertEquals(List.of(expected), events);
    }

    @Test
    public void alreadyRewardedNewsGivesTheZeroResult() {
        presenter.postNewsView(1001);
        await("result:1001/5/1");
        presenter.postNewsView(1001);
        // The same id reported a second time earns 0, with -1 in place of the day's count.
        await("result:1001/5/1", "result:1001/0/-1");
    }

    @Test
    public void dailyLimitEndsTheNewsAndRefusesTheRead() throws Exception {
        NewsDetailTest.dayMax(1);
        presenter.postNewsView(1001);
        await("result:1001/5/1");
        presenter.requestNewsItems("entertainment");
        // With a limit of 1 and one read done, the load yields a null list followed by finish.
        await("result:1001/5/1", "items:null", "finish");
        presenter.postNewsView(1002);
        await("result:1001/5/1", "items:null", "finish", "error");
    }

    @Test
    public void otherFailuresShowTheErrorOrNoNetwork() {
        // An id the server fails on ends in the error callback and no result.
        presenter.postNewsView(424242);
        await("error");
        // When offline, the load reports "offline" instead of calling the data source, so no items
        // event follows.
        online = false;
        presenter.requestNewsItems("entertainment");
        await("error", "offline");
    }
}
