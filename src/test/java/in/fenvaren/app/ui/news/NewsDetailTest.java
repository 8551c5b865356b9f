/*
 * Opens the news detail screen the way the feed does: it starts the main activity, waits for six
 * items in the Entertainment tab and clicks the card titled like the second item. The intent that
 * click starts is kept and used to build detail activities. Tests read the detail card
 * RecyclerView, send touch drags through dispatchTouchEvent, and wait on reward text and load
 * state as the server answers. dayMax changes the server's daily limit by reflection. close sets
 * it back to 20 and destroys the feed, so each test starts from the same state.
 */
package in.fenvaren.app.ui.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;

import in.fenvaren.R;
import in.fenvaren.TestServer;
import in.fenvaren.app.bean.HomeTab;
import in.fenvaren.app.data.network.entity.NewsItem;
import in.fenvaren.app.ui.main.DataProvider;
import in.fenvaren.app.ui.main.InNewsActivity;
import in.fenvaren.app.ui.main.NewsItemCardLayout;
import in.fenvaren.phone.account.SocialAccountManager;
import in.fenvaren.phone.page.web.InNewsWebViewActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The detail screen as the feed opens it: a tap on the second card of the first category. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {
    private final HomeTab tab = new HomeTab(1, "Entertainment", "entertainment");
    private List<NewsItem> news;
    private Intent tapIntent;
    private ActivityController<InNewsActivity> feedController;
    private NewsDetailActivity detail;

    @Before
    public void openFromFeed() {
        TestServer.start();
        DataProvider.getInstance().release();
        feedController = Robolectric.buildActivity(InNewsActivity.class).setup();
        InNewsActivity feed = feedController.get();
        // The tab must hold exactly six items before they are copied, because later steps index
        // into this list up to position 5.
        assertTrue(TestServer.runUntil(() -> DataProvider.getInstance().getNewsList(tab).size() == 6, 10000));
        news = new ArrayList<>(DataProvider.getInstance().getNewsList(tab));
        RecyclerView list = feed.findViewById(R.id.h2);
        // Each pass idles the main looper 100 ms so the list lays out, clicks any visible card
        // whose title matches, and takes the started intent. It then scrolls half a list height,
        // for up to ten passes.
        for (int scroll = 0; tapIntent == null && scroll < 10; scroll++) { // scrolls until the card shows
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            for (int i = 0; i < list.getChildCount(); i++) {
                View card = list.getChildAt(i);
                if (card instanceof NewsItemCardLayout && title(card).equals(news.get(1).getTitle())) card.performClick();
            }
            tapIntent = shadowOf(feed).getNextStartedActivity();
            list.scrollBy(0, list.getHeight() / 2);
        }
        // The tapped position reaches the detail screen as the "index" extra.
        assertEquals(1, tapIntent.getIntExtra("index", -1));
        // The detail screen opens only after the account is activated; the reward footer checked
        // later depends on that.
        assertTrue(TestServer.runUntil(() -> SocialAccountManager.getInstance().isActivated(), 10000));
        detail = open(tapIntent);
    }

    @After
    public void close() throws Exception {
        dayMax(20);
        feedController.pause().stop().destroy();
    }

    /**
     * Sets newsDayMax on the object held in TestServer's private static "server" field, which is
     * read by reflection.
     */
    static void dayMax(int max) throws Exception {
        java.lang.reflect.Field field = TestServer.class.getDeclaredField("server");
        field.setAccessible(true);
        Object server = field.get(null);
        // getField finds only public fields, so newsDayMax must be public on the server object's
        // class.
        server.getClass().getField("newsDayMax").setInt(server, max);
    }

    private static NewsDetailActivity open(Intent intent) {
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        // Runs the posted main-thread work so the cards are bound and laid out before a test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String title(View card) {
        return ((TextView) card.findViewById(R.id.h8)).getText().toString();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private RecyclerView cards(NewsDetailActivity activity) {
        return activity.findViewById(R.id.detail_cards);
    }

    private View card(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // only positions already attached can be passed.
        return cards(detail).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Children are listed in drawing order, so the last id is the card drawn on top.
     */
    private List<Integer> stackIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < cards(detail).getChildCount(); i++) {
            ids.add(((NewsDetailLayout) cards(detail).getChildAt(i)).getNewsId());
        }
        return ids;
    }

    /** A finger drag from the middle of the screen by (dx, dy), as the activity receives it. */
    private static void drag(NewsDetailActivity activity, float dx, float dy) {
        View content = activity.findViewById(R.id.hx);
        // The drag starts at the centre of the hx content view.
        float x = content.getWidth() / 2f, y = content.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 20 ms apart, each a further fifth of the way. With dx of 250 the moves reach
        // x+50, x+100 and so on up to x+250 at 100 ms.
        for (int i = 1; i <= 5; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Two seconds of looper time let the card animations and the work they post finish before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void swipe(float dx, float dy) {
        // dx and dy are fractions of the card list's size; -0.6 drags left by 60% of its width.
        drag(detail, dx * cards(detail).getWidth(), dy * cards(detail).getHeight());
    }

    @Test
    public void showsTappedNewsOnTopOfTheTabsOtherNews() {
        NewsItem tapped = news.get(1);
        View top = card(0);
        assertEquals(tapped.getTitle(), title(top));
        assertEquals(tapped.getDescription(), text(top, R.id.h6));
        assertEquals(tapped.getAuthor(), text(top, R.id.gw));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(tapped.getPublishDate()), text(top, R.id.h5));
        assertEquals("Read full story", text(top, R.id.h9));
        assertNotNull(top.findViewById(R.id.cz));
        // Cards run from the tapped position to the end of the six-item tab: 6 - 1 = 5.
        assertEquals(5, cards(detail).getAdapter().getItemCount());
        // Drawn last is on top: the stack holds the next news in order behind the tapped one.
        assertEquals(List.of(news.get(3).getId(), news.get(2).getId(), tapped.getId()), stackIds());
        // An item whose image URL points at a local port is bound to a laid-out card; the check is
        // that h0 still holds a drawable.
        NewsItem pictured = new Gson().fromJson("{\"title\":\"Pic\",\"imageUrl\":\"http://127.0.0.1:9/p.jpg\"}", NewsItem.class);
        ((NewsDetailLayout) card(1)).bindNewsItem(pictured, true, 1);
        assertNotNull(((ImageView) card(1).findViewById(R.id.h0)).getDrawable()); // what the loader set stays
    }

    @Test
    public void swipesWalkTheStackAndLoadMoreUntilTheDailyLimit() throws Exception {
        List<Integer> inserted = new ArrayList<>();
        cards(detail).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(count);
            }
        });
        // A left swipe removes the top card, so the next item, at index 2, comes to the top.
        swipe(-0.6f, 0);
        assertEquals(news.get(2).getTitle(), title(card(0)));
        // The up and down swipes each remove a card too, so only the items at indexes 4 and 5
        // remain, which starts the next load.
        swipe(0, -0.5f);
        swipe(0, 0.5f);
        // Two cards left: the rest of the category (1007, 1008) is put behind them.
        assertTrue(TestServer.runUntil(() -> cards(detail).getAdapter().getItemCount() == 4, 10000));
        assertEquals(List.of(1007, news.get(5).getId(), news.get(4).getId()), stackIds());
        // The load arrives as a single insert of two cards.
        assertEquals(List.of(2), inserted);
        // Three more left swipes from four cards leave one, the last loaded news, at position 0.
        for (int i = 0; i < 3; i++) {
            swipe(-0.6f, 0);
        }
        assertEquals(1008, ((NewsDetailLayout) card(0)).getNewsId());
        TextView state = detail.findViewById(R.id.detail_state);
        assertTrue(TestServer.runUntil(() -> "No more news".equals(state.getText().toString()), 10000));

        // At the daily limit a load near the end is refused: the screen says so.
        dayMax(1);
        TextView limited = open(new Intent(tapIntent).putExtra("index", 4)).findViewById(R.id.detail_state);
        assertTrue(TestServer.runUntil(() -> "You have read all of today's news".equals(limited.getText().toString()), 10000));
    }

    @Test
    public void eachShownCardIsReportedReadAndGetsItsReward() throws Exception {
        // The top card's kw text becomes "+5" once its read is rewarded; the card behind stays
        // empty because it has not been shown yet.
        assertTrue(TestServer.runUntil(() -> "+5".equals(text(card(0), R.id.kw)), 10000));
        assertEquals(View.VISIBLE, card(0).findViewById(R.id.i3).getVisibility()); // activated: reward footer shows
        assertEquals("", text(card(1), R.id.kw));
        swipe(-0.6f, 0);
        assertTrue(TestServer.runUntil(() -> "+5".equals(text(card(0), R.id.kw)), 10000));
        // Opened again, the first card was already rewarded: the presenter's zero result.
        NewsDetailActivity again = open(tapIntent);
        assertTrue(TestServer.runUntil(() -> "+0".equals(text(cards(again).findViewHolderForAdapterPosition(0).itemView, R.id.kw)), 10000));
        // A read the server refuses (daily limit) shows the error instead of a reward.
        dayMax(1);
        open(new Intent(tapIntent).putExtra("index", 4));
        assertTrue(TestServer.runUntil(() -> "Could not get the reading reward".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void readFullStoryOpensTheArticle() {
        // h9 is the "Read full story" text checked in the first test.
        card(0).findViewById(R.id.h9).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(InNewsWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The article opens in the web activity with the tapped item's URL as the "url" extra.
        assertEquals(news.get(1).getUrl(), web.getStringExtra("url"));
    }

    @Test
    public void rightFlingOrBackEndsTheScreenAndNoTabEndsAtOnce() {
        // A 30-pixel right drag does not end the screen; 250 pixels does, whether the finger
        // drifts 60 down or 20 up.
        drag(detail, 30, 0);
        assertFalse(detail.isFinishing());
        drag(detail, 250, 60);
        assertTrue(detail.isFinishing());
        NewsDetailActivity other = open(tapIntent);
        drag(other, 250, -20);
        assertTrue(other.isFinishing());
        other = open(tapIntent);
        other.onBackPressed();
        assertTrue(other.isFinishing());
        // An intent with none of the feed's extras ends the screen as soon as it opens.
        assertTrue(open(new Intent(other, NewsDetailActivity.class)).isFinishing());
    }
}
