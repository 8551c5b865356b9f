package in.fenvaren.app.ui.news;

import common.util.log.Logger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import in.fenvaren.R;
import in.fenvaren.app.bean.HomeTab;
import in.fenvaren.app.data.network.entity.NewsItem;
import in.fenvaren.app.data.network.entity.NewsResult;
import in.fenvaren.app.ui.main.DataProvider;
import in.fenvaren.phone.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * News detail screen: the tab's news from the tapped one on, as a stack of cards with the first
 * on top. A card swiped up, down or left is removed and the next one shows. Every card that shows
 * is reported read and gets its reward; near the end more news of the tab's category is loaded.
 */
public class DetailFragment extends BaseFragment implements NewsView, DragCallback.OnDragOutListener {

    /** Cards laid out at once, the top one and those right behind it. */
    private static final int STACK_SIZE = 3;
    /** More news is requested when no more than this many cards are left. */
    private static final int LOAD_MORE_LEFT = 2;

    private HomeTab homeTab;
    private RecyclerView cardsView;
    private TextView stateText;
    private DetailPagerAdapter pagerAdapter;
    private NewsPresenter presenter;
    /** Every news put on the stack, so a load does not bring the same news again. */
    private final List<NewsItem> stackedNews = new ArrayList<>();
    private boolean loading = false;
    /** The news of the card last laid out on top. */
    private int topNewsId = 0;

    public static DetailFragment getIns(int enterMode, String adIds, boolean isMotivateUser, HomeTab homeTab, int newsPosition) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putBoolean("motivate_user", isMotivateUser);
        args.putParcelable("home_tab", homeTab);
        args.putInt("index", newsPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_news_detail, container, false);
        Bundle args = getArguments();
        homeTab = args.getParcelable("home_tab");
        stateText = rootLayout.findViewById(R.id.detail_state);
        cardsView = rootLayout.findViewById(R.id.detail_cards);
        cardsView.setLayoutManager(new CardStackLayoutManager());
        pagerAdapter = new DetailPagerAdapter(args.getBoolean("motivate_user"));
        cardsView.setAdapter(pagerAdapter);
        DragCallback dragCallback = new DragCallback();
        dragCallback.setDragOutListener(this);
        new ItemTouchHelper(dragCallback).attachToRecyclerView(cardsView);
        presenter = new NewsPresenterImpl(this, NewsDataSourceImpl.getInstance());
        stackedNews.clear();
        topNewsId = 0;

        List<NewsItem> tabNews = DataProvider.getInstance().getNewsList(homeTab);
        int index = args.getInt("index");
        if (index < tabNews.size()) {
            stackNews(tabNews.subList(index, tabNews.size()));
        }
        loadMoreIfNearEnd();
        return rootLayout;
    }

    /**
     * Back ends the screen; the cards stop first.
     */
    public boolean onBackPressed() {
        if (cardsView != null) {
            for (int i = 0; i < cardsView.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = cardsView.getChildViewHolder(cardsView.getChildAt(i));
                if (holder instanceof DetailPagerAdapter.NewsViewHolder) {
                    ((DetailPagerAdapter.NewsViewHolder) holder).destroy();
                }
            }
        }
        return false;
    }

    /**
     * The top card was swiped out.
     */
    @Override
    public void onViewDragOut() {
        pagerAdapter.removeNewsItem(0);
        loadMoreIfNearEnd();
    }

    private void stackNews(List<NewsItem> newsItems) {
        List<NewsItem> newNews = new ArrayList<>(newsItems);
        newNews.removeAll(stackedNews);
        stackedNews.addAll(newNews);
        pagerAdapter.addFooterNews(newNews);
    }

    /**
     * Once a new card lies on top, it is reported read and told that it shows.
     */
    private void onCardsLaidOut() {
        if (pagerAdapter.getItemCount() == 0 || pagerAdapter.getFirstNewsId() == topNewsId) {
            return;
        }
        topNewsId = pagerAdapter.getFirstNewsId();
        Logger.debug("onCardsLaidOut, top newsId:" + topNewsId);
        presenter.postNewsView(topNewsId);
        RecyclerView.ViewHolder holder = cardsView.findViewHolderForAdapterPosition(0);
        if (holder instanceof DetailPagerAdapter.NewsViewHolder) {
            ((DetailPagerAdapter.NewsViewHolder) holder).onVisibleChange(topNewsId);
        }
    }

    private void loadMoreIfNearEnd() {
        if (!loading && pagerAdapter.getItemCount() <= LOAD_MORE_LEFT) {
            loading = true;
            presenter.requestNewsItems(homeTab.key);
        }
    }

    @Override
    public void putNewsItems(List<NewsItem> newsItems) {
        loading = false;
        if (!isAdded() || cardsView == null) {
            return;
        }
        if (newsItems == null) {
            stateText.setText(R.string.news_tab_loading_error);
            return;
        }
        stackNews(newsItems);
        stateText.setText(R.string.no_more);
    }

    @Override
    public void putNewsItemResult(NewsResult newsResult) {
        if (!isAdded() || cardsView == null) {
            return;
        }
        // Each card keeps only the result of its own news.
        for (int i = 0; i < cardsView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = cardsView.getChildViewHolder(cardsView.getChildAt(i));
            if (holder instanceof DetailPagerAdapter.NewsViewHolder) {
                ((DetailPagerAdapter.NewsViewHolder) holder).updateReward(newsResult.getNewsId(), newsResult);
            }
        }
    }

    @Override
    public void showPostNewsItemResultError() {
        if (isAdded()) {
            Toast.makeText(getContext(), R.string.detail_reward_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showNewsFinish() {
        if (isAdded() && stateText != null) {
            stateText.setText(R.string.detail_news_finish);
        }
    }

    @Override
    public void showNetWorkUnable() {
        loading = false;
        super.showNetWorkUnable();
    }

    /**
     * Lays the first cards on top of each other, the first news on top.
     */
    private class CardStackLayoutManager extends RecyclerView.LayoutManager {

        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            detachAndScrapAttachedViews(recycler);
            // Added last, drawn last: the first card lies on top.
            for (int position = Math.min(STACK_SIZE, state.getItemCount()) - 1; position >= 0; position--) {
                View card = recycler.getViewForPosition(position);
                addView(card);
                measureChildWithMargins(card, 0, 0);
                layoutDecoratedWithMargins(card, 0, 0, getDecoratedMeasuredWidth(card), getDecoratedMeasuredHeight(card));
            }
        }

        @Override
        public void onLayoutCompleted(RecyclerView.State state) {
            onCardsLaidOut();
        }
    }
}
