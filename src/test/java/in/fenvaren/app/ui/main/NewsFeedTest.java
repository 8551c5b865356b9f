/*
 * Robolectric tests of the main news screen against the stub server, reset before each test. A
 * test opens InNewsActivity with open and drives the current NewsFragment's XRecyclerView with
 * synthetic finger drags. It then reads back the fragment's shown list, the refresh header text
 * and the footer text, polling with TestServer.runUntil while network results arrive. The ids and
 * counts asserted, six items from 1001 on a first load and two more from 1007, are what the reset
 * server gives. One test instead drives NewsPresenterImpl through a small fake view.
 */
package in.fenvaren.app.ui.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.fenvaren.R;
import in.fenvaren.TestServer;
import in.fenvaren.app.bean.HomeTab;
import in.fenvaren.app.data.network.entity.NewsItem;
import in.fenvaren.app.ui.news.NewsDetailActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {
    /**
     * Kept so close can take the activity down after each test that opened one.
     */
    private ActivityController<InNewsActivity> controller;
    private InNewsActivity activity;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** Each test starts with a server that has given no news yet. */
    @Before
    public void reset() {
        TestServer.start();
    }

    @After
    public void close() {
        // controller stays null in tests that never call open, such as the presenter-only test.
        if (controller != null) controller.pause().stop().destroy();
    }

    private void open() {
        controller = Robolectric.buildActivity(InNewsActivity.class).setup();
        activity = controller.get();
        // Runs the work queued during setup, so the pager and its first fragment are in place
        // before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewPager categories() {
        return activity.findViewById(R.id.gy);
    }

    private NewsFragment page() {
        // Looks up the fragment at the pager's current index each time, so page and the helpers
        // built on it follow tab switches.
        return (NewsFragment) ((NewsPagerAdapter) categories().getAdapter()).getItem(categories().getCurrentItem());
    }

    private XRecyclerView list() {
        return page().getView().findViewById(R.id.h2);
    }

    private List<NewsItem> shown() {
        return page().getShowNewsList();
    }

    private void awaitShown(int count) {
        // Polls up to 10 seconds and prints the shown list in the failure message.
        assertTrue("expected " + count + " items, shown " + shown(), TestServer.runUntil(() -> shown() != null && shown().size() == count, 10000));
    }

    private String header() {
        return ((TextView) list().getDefaultRefreshHeaderView().findViewById(R.id.i2)).getText().toString();
    }

    private String footer() {
        View foot = list().getFootView();
        // A hidden footer reads as an empty string, so waiting for a footer text succeeds only
        // once the footer is visible.
        return foot.getVisibility() == View.VISIBLE ? ((TextView) ((ViewGroup) foot).getChildAt(0)).getText().toString() : "";
    }

    /** A finger drag on the list from y to y + dy, in small steps. */
    private void drag(float y, float dy) {
        // One drag is a down event at y, ten moves 100 ms apart each covering a tenth of dy, and
        // an up at 1100 ms. For example, drag(300, -200) moves the finger from 300 up to 100 in
        // 20-pixel steps.
        long t = SystemClock.uptimeMillis();
        XRecyclerView list = list();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, y + dy, 0));
        // Lets the list handle whatever the gesture queued, such as a refresh or a load-more.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scrollToEnd() {
        // At most 30 upward drags, stopping once the list can't scroll further down, so the loop
        // can't run forever.
        for (int i = 0; i < 30 && list().canScrollVertically(1); i++) {
            drag(300, -200);
        }
    }

    private void pullDown() {
        // Moves the main looper clock on one second before the drag, so delayed work already
        // queued runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A downward pull from near the top of the list triggers the pull-to-refresh.
        drag(50, 400);
    }

    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // true leaves the shadow's network as it is. false clears the active network info, which
        // the screen then treats as offline.
        if (!on) shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void homeShowsCategoryTabsAndEarnTabForActivatedUser() throws Exception {
        // A new run asks the backend for its environment again (the once-a-run flag lives in a
        // singleton that outlives each test's application).
        java.lang.reflect.Field instance = in.fenvaren.phone.env.AppInstallManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        open();
        TabLayout tabs = activity.findViewById(R.id.gz);
        String[] titles = {"Entertainment", "Health", "Sports", "Business", "Technology", "Science"};
        // Expects exactly six category tabs, in this order.
        assertEquals(6, tabs.getTabCount());
        for (int i = 0; i < 6; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        TabLayout bottom = activity.findViewById(R.id.h7);
        // The bottom tabs are polled because they are expected to show up later than the category
        // tabs.
        assertTrue(TestServer.runUntil(() -> bottom.getVisibility() == View.VISIBLE && bottom.getTabCount() == 2, 10000));
        assertEquals("News", ((TextView) bottom.getTabAt(0).getCustomView().findViewById(R.id.ji)).getText().toString());
        assertEquals("Earn", ((TextView) bottom.getTabAt(1).getCustomView().findViewById(R.id.ji)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.jj).getVisibility());
        ViewPager main = activity.findViewById(R.id.h4);
        main.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment center = ((MainPagerAdapter) main.getAdapter()).getItem(1);
        // Switching the main pager to page 1 must bring CenterFragment to resumed.
        assertTrue(center instanceof CenterFragment && center.isResumed());
        activity.onBackPressed();
        // The first back press only returns the pager to page 0 and leaves the activity running.
        assertEquals(0, main.getCurrentItem());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // A second back press on page 0 finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstCategoryLoadsCardsWhenShown() {
        open();
        awaitShown(6);
        assertEquals(1001, shown().get(0).getId());
        // The header text reports how many new stories the refresh brought.
        assertEquals("Updated: 6 new stories", header());
        NewsItemCardLayout card = null;
        // Takes the first child that is a news card, skipping other kinds of rows in the list.
        for (int i = 0; i < list().getChildCount() && card == null; i++) {
            if (list().getChildAt(i) instanceof NewsItemCardLayout) card = (NewsItemCardLayout) list().getChildAt(i);
        }
        assertEquals(shown().get(0).getTitle(), ((TextView) card.findViewById(R.id.h8)).getText().toString());
        // The card shows the item's title in h8 and its author in gw.
        assertEquals(shown().get(0).getAuthor(), ((TextView) card.findViewById(R.id.gw)).getText().toString());
    }

    @Test
    public void pullDownPutsNewItemsAtTheTop() {
        open();
        awaitShown(6);
        pullDown();
        awaitShown(8);
        assertEquals(1007, shown().get(0).getId());
        // The pull-down adds two items at the front: 1007 becomes first and the earlier first
        // item, 1001, moves to index 2.
        assertEquals(1001, shown().get(2).getId());
        assertEquals("Updated: 2 new stories", header());
        pullDown();
        // A second pull-down with nothing new shows "No more news" and leaves the count at 8.
        assertTrue(TestServer.runUntil(() -> header().equals("No more news"), 10000));
        assertEquals(8, shown().size());
    }

    @Test
    public void scrollingToTheEndAppendsThenShowsNoMore() throws Exception {
        open();
        awaitShown(6);
        List<Integer> inserted = new ArrayList<>();
        Field adapter = NewsFragment.class.getDeclaredField("newsItemAdapter"); // the list wraps it
        adapter.setAccessible(true);
        ((RecyclerView.Adapter<?>) adapter.get(page())).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(count);
            }
        });
        scrollToEnd();
        awaitShown(8);
        assertEquals(1007, shown().get(6).getId());
        // A single insertion of two items at the end, with 1007 at index 6 after the first six.
        assertEquals(List.of(2), inserted);
        scrollToEnd();
        // Scrolling to the end again once the feed is used up shows "No more news" in the footer.
        assertTrue(TestServer.runUntil(() -> footer().equals("No more news"), 10000));
    }

    @Test
    public void switchingTabLoadsThatCategory() {
        open();
        awaitShown(6);
        TabLayout tabs = activity.findViewById(R.id.gz);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("health", page().getCurrentHomeTab().key);
        awaitShown(6);
        // The health feed has its own ids, starting at 1009.
        assertEquals(1009, shown().get(0).getId());
    }

    @Test
    public void noNetworkToastsAndEndsTheRefresh() {
        // Goes offline before the activity opens, so the first load already meets no network.
        network(false);
        open();
        assertEquals("Network unavailable", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list().getDefaultRefreshHeaderView().getState());
        // Nothing is shown while offline.
        assertEquals(0, shown().size());
    }

    @Test
    public void emptyOrFailedLoadShowsEmptyTextAndTapRetries() {
        in.fenvaren.app.network.ApiManager api = in.fenvaren.app.AppApplication.getInstance().getAppData();
        api.fetchNews("in", "entertainment").blockingFirst();
        // Two direct fetches of the entertainment feed before opening leave the screen's own first
        // load empty, which brings up the empty text.
        api.fetchNews("in", "entertainment").blockingFirst();
        open();
        TextView empty = page().getView().findViewById(R.id.h1);
        assertTrue(TestServer.runUntil(() -> empty.getVisibility() == View.VISIBLE, 10000));
        assertEquals("No news yet. Tap to retry", empty.getText().toString());
        assertEquals("No more news", header());
        // Marking ids 1001 to 1020 read keeps the next retry empty as well.
        for (int id = 1001; id <= 1020; id++) api.markNewsRead(id).blockingFirst();
        page().getView().performClick();
        // The tap retries, but the empty text stays for the full 2 seconds.
        assertFalse(TestServer.runUntil(() -> empty.getVisibility() != View.VISIBLE, 2000));
        // Resetting the server makes the next tap's retry return six items again.
        TestServer.start();
        page().getView().performClick();
        awaitShown(6);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list().getVisibility());
    }

    @Test
    public void tappingACardOpensItsDetailOnTheTabsList() {
        open();
        awaitShown(6);
        NewsItemCardLayout card = null;
        for (int i = 0; i < list().getChildCount() && card == null; i++) {
            if (list().getChildAt(i) instanceof NewsItemCardLayout) card = (NewsItemCardLayout) list().getChildAt(i);
        }
        card.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen receives the tapped card's position and the current tab.
        assertEquals(0, intent.getIntExtra("index", -1));
        HomeTab tab = intent.getParcelableExtra("home_tab");
        // DataProvider keeps, for that tab, the same list the fragment shows, which is what the
        // detail screen reads from.
        assertEquals(shown(), DataProvider.getInstance().getNewsList(tab));
    }

    @Test
    public void shownItemsAreNotRepeated() {
        open();
        awaitShown(6);
        // After the reset the server offers the same items again, so the pull-down below can only
        // bring repeats.
        TestServer.start();
        pullDown();
        assertTrue(TestServer.runUntil(() -> header().equals("No more news"), 10000));
        // Repeats are dropped: the header says "No more news" and the count stays at 6.
        assertEquals(6, shown().size());
    }

    @Test
    public void oneLoadPutsAtMostThePageCount() {
        PagedView view = new PagedView();
        NewsPresenterImpl presenter = new NewsPresenterImpl(view, DataProvider.getInstance());
        // Runs NewsPresenterImpl without any activity, against the fake view below.
        presenter.pullDownNews();
        assertTrue(TestServer.runUntil(() -> view.items.size() == 4, 10000));
        presenter.pullUpNews();
        assertTrue(TestServer.runUntil(() -> view.items.size() == 6, 10000));
        // With a page count of 4, a pull-down yields four items and the next pull-up two more. The
        // sixth item is id 1008.
        assertEquals(1008, view.items.get(5).getId());
    }

    /** A feed page that takes 4 items a load. */
    private static class PagedView implements NewsView {
        /**
         * Collects every item the presenter delivers, in list order.
         */
        final List<NewsItem> items = new java.util.ArrayList<>();

        public HomeTab getCurrentHomeTab() { return new HomeTab(1, "Entertainment", "entertainment"); }
        public List<NewsItem> getShowNewsList() { return items; }
        public int getPageCount() { return 4; }
        /**
         * Pull-down results go to the front and pull-up results to the end.
         */
        public void putPullDownNewsItems(List<NewsItem> newsItems, int type) { items.addAll(0, newsItems); }
        public void putPullUpNewsItems(List<NewsItem> newsItems, int type) { items.addAll(newsItems); }
        /**
         * The presenter must never report a load error or a lost network to this view.
         */
        public void showLoadError() { fail(); }
        public void showLoadResult() { }
        /**
         * Always online, so the presenter goes straight to the server.
         */
        public boolean isNetWorkEnable() { return true; }
        public void showNetWorkUnable() { fail(); }
        public void resetView() { }
    }
}
