/*
 * Shows one home tab's news feed in a pull-to-refresh list, and leaves the loading to a presenter
 * that reports back through the NewsView methods. getIns puts the tab in the arguments and on the
 * instance. onAttach reads the tab back from the arguments and creates a new presenter, and
 * initView connects the list, the adapter and the refresh and load-more listener. Pull-down
 * results go to the head of the adapter, pull-up results go to its tail, and errors go to
 * showLoadError. These callbacks return early once the fragment is not added, and onDestroy clears
 * the list reference that they check.
 */
package in.fenvaren.app.ui.main;

import common.util.log.Logger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.fenvaren.R;
import in.fenvaren.app.bean.HomeTab;
import in.fenvaren.app.data.network.entity.NewsItem;
import in.fenvaren.app.ui.news.NewsDetailActivity;
import in.fenvaren.app.widget.CustomLinearLayoutManager;
import in.fenvaren.app.widget.RecyclerViewHelper;
import in.fenvaren.app.widget.StatusRefreshHeader;
import in.fenvaren.phone.base.BaseContentFragment;
import in.fenvaren.phone.util.NetworkUtils;

import java.util.List;

public class NewsFragment extends BaseContentFragment implements NewsView, NewsItemListener {

    private TextView loadingText;
    private LinearLayoutManager linearLayoutManager;
    private XRecyclerView recyclerView;
    private NewsPresenter newsPresenter;
    private NewsItemAdapter newsItemAdapter;
    private HomeTab homeTab;
    /**
     * Kept in a field so that onDestroy can remove the same listener instance that initView added.
     */
    private RecyclerView.OnChildAttachStateChangeListener childAttachStateChangeListener;
    /**
     * Read in onAttach from the host activity's intent extra "enter_mode", with 0 as the default.
     * In this class it is only logged.
     */
    private int enterMode = 0;

    public NewsFragment() {
        Logger.trace();
    }

    /**
     * The tab goes into the arguments so that onAttach can restore it after the fragment is
     * recreated. It is also set directly, so getCurrentHomeTab returns it before the fragment is
     * attached.
     */
    public static NewsFragment getIns(HomeTab tab) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putParcelable("home_tab", tab);
        fragment.setArguments(args);
        fragment.setHomeTab(tab);
        return fragment;
    }

    /**
     * Passes the call to the adapter and then logs the item ids that remain. Before initView has
     * created the adapter, it only logs.
     */
    public void delNewsItemsAtPosition() {
        if (newsItemAdapter != null) {
            newsItemAdapter.delNewsItemsAtPosition();
            newsItemAdapter.printData(getCurrentHomeTab().tab);
        } else {
            Logger.info("newsItemAdapter is null");
        }
    }

    @Override
    public HomeTab getCurrentHomeTab() {
        if (homeTab == null) {
            homeTab = new HomeTab(-1, "For U", "ForU");
        }
        return homeTab;
    }

    public int getNewsItemCount() {
        if (newsItemAdapter != null) {
            return newsItemAdapter.getItemCount();
        }
        return 0;
    }

    @Override
    public List<NewsItem> getShowNewsList() {
        // Returns the adapter's own list, not a copy. Before initView it returns null.
        return newsItemAdapter != null ? newsItemAdapter.getNewsItemList() : null;
    }

    public void hideEmptyView() {
        // Visibility is only set when it differs from the target state.
        if (loadingText.getVisibility() != View.GONE) loadingText.setVisibility(View.GONE);
        if (recyclerView.getVisibility() != View.VISIBLE) recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.bk;
    }

    @Override
    public int getPageCount() {
        return 10;
    }

    @Override
    protected void initView() {
        // Tapping the root layout asks the presenter for a pull-down refresh.
        rootLayout.setOnClickListener(v -> newsPresenter.pullDownNews());
        loadingText = rootLayout.findViewById(R.id.h1);
        recyclerView = rootLayout.findViewById(R.id.h2);

        // Both callbacks check connectivity first. When offline, they end the running load-more or
        // refresh indicator and show a toast, so the list does not stay in its loading state.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                if (isNetWorkEnable()) {
                    if (newsPresenter != null) {
                        newsPresenter.pullUpNews();
                    }
                } else {
                    RecyclerViewHelper.loadMoreDone(recyclerView, getString(R.string.network_unable));
                    showNetWorkUnable();
                }
            }

            @Override
            public void onRefresh() {
                if (isNetWorkEnable()) {
                    if (newsPresenter != null) {
                        newsPresenter.pullDownNews();
                    }
                } else {
                    recyclerView.refreshComplete();
                    showNetWorkUnable();
                }
            }
        });

        // Forwards attach and detach to the rows that implement NewsItemLayout. Detach always
        // passes true as the recycle flag.
        childAttachStateChangeListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                if (view instanceof NewsItemLayout) ((NewsItemLayout) view).onViewAttachedToWindow();
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                if (view instanceof NewsItemLayout) ((NewsItemLayout) view).onViewDetachedFromWindow(true);
            }
        };
        recyclerView.addOnChildAttachStateChangeListener(childAttachStateChangeListener);
        paddingSystemWindow(recyclerView, false, false);
        // refresh() later casts the layout manager back to LinearLayoutManager, so it must stay a
        // LinearLayoutManager subclass.
        linearLayoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        newsItemAdapter = new NewsItemAdapter();
        newsItemAdapter.setNewsItemListener(this);
        // The first value comes from the current visibility hint. setUserVisibleHint updates it
        // later.
        newsItemAdapter.setIsCurrentPage(getUserVisibleHint());
        // Reads homeTab.tab directly, so homeTab must already be set by getIns or onAttach or this
        // throws.
        newsItemAdapter.setTabId(homeTab.tab);
        recyclerView.setAdapter(newsItemAdapter);
        recyclerView.addItemDecoration(new NewsItemAdapter.EmptyDecoration(this.getResources().getDimensionPixelSize(R.dimen.f_)));
        // With a cache size of 0, rows scrolled off screen go to the recycled pool and are bound
        // again when they come back.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setRefreshHeader(new StatusRefreshHeader(getContext()));
    }

    @Override
    public boolean isNetWorkEnable() {
        return NetworkUtils.isNetworkAvailable(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            homeTab = getArguments().getParcelable("home_tab");
        }
        Intent intent=getActivity().getIntent();
        if(intent!=null){
            enterMode=intent.getIntExtra("enter_mode", 0);
        }
        if(newsPresenter!=null){
            newsPresenter.refresh();
        }
        newsPresenter = new NewsPresenterImpl(this, DataProvider.getInstance());
        Logger.info(" onAttach, tab:" + homeTab + " enterMode:"+enterMode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(" oncreate, tab:" + homeTab + ", this:" + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(homeTab);
        if (recyclerView != null) {
            recyclerView.removeOnChildAttachStateChangeListener(childAttachStateChangeListener);
            recyclerView.destroy();
            recyclerView = null;
            rootLayout = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (newsPresenter != null) {
            newsPresenter.refresh();
            newsPresenter = null;
        }
        rootLayout = null;
        Logger.info("onDetach, tab:" + homeTab);
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        Logger.debug("onFragmentVisibleChange isVisible:" + isVisible + ", tab:" + homeTab);
        if (isVisible) {
            this.refresh();
            setIsFirst(true);
        }
    }

    @Override
    public void onNewsItemClick(int position, NewsItem newsItem) {
            Intent intent = new Intent(getContext(), NewsDetailActivity.class);
            intent.putExtra("home_tab", homeTab);
            intent.putExtra("index", newsItemAdapter.getNewsItemRealPosition(position));
            startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(homeTab);
    }

    public void onPostUserAction(int position, NewsItem newsItem, int status) {

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(homeTab);

    }

    public void onShareNewsItem(View v, int position, NewsItem newsItem) {

    }

    /**
     * Inserts items at the given adapter positions. Only for the tab with id -1 does it also end
     * the load-more and refresh indicators.
     */
    public void putNewsItemsAtPosition(List<NewsItem> newsItems, int[] positions, boolean checkDuplicate) {
        if (recyclerView == null || !isAdded()) return;
        if (newsItemAdapter != null) {
            newsItemAdapter.addNewsItemsAtPosition(newsItems, positions, checkDuplicate);
            if (homeTab.tab == -1) {
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
            }
        }
    }

    @Override
    public void putPullDownNewsItems(List<NewsItem> newsItems, int count) {
        Logger.debug("putPullDownNewsItems ");
        if (recyclerView == null || !isAdded()) return;
        if (newsItemAdapter != null) {
            // The refresh tip is a format string filled with the count; an empty result shows
            // the no-more text instead.
            if (newsItems.size() > 0) {
                String tip = getContext().getString(R.string.refresh_content_done);
                RecyclerViewHelper.refreshDone(recyclerView, String.format(tip, count));
                newsItemAdapter.addHeaderNewsItems(newsItems);
            } else {
                RecyclerViewHelper.refreshDone(recyclerView, getString(R.string.no_more));
            }
        }
    }

    @Override
    public void putPullUpNewsItems(List<NewsItem> newsItems, int count) {
        Logger.debug("putPullUpNewsItems ");
        if (recyclerView == null || !isAdded()) return;
        if (newsItemAdapter != null) {
            recyclerView.loadMoreComplete();

            if (newsItems.size() > 0) {
                newsItemAdapter.addFooterNewsItems(newsItems);
            } else {
                RecyclerViewHelper.loadMoreDone(recyclerView, getString(R.string.no_more));
            }
            newsItemAdapter.printData(getCurrentHomeTab().tab);
        }
    }

    /**
     * Jumps to position 0 with zero offset and then asks the XRecyclerView to start its refresh.
     * This does nothing before initView or after onDestroy.
     */
    public void refresh() {
        Logger.info(" refresh, tab:" + homeTab + ", newsPresenter:" + newsPresenter + ", this:" + this);
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(0, 0);
            recyclerView.refresh();
        }
    }

    @Override
    public void resetView() {

    }

    void setHomeTab(HomeTab homeTab) {
        this.homeTab = homeTab;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (newsItemAdapter != null) newsItemAdapter.setIsCurrentPage(isVisibleToUser);
    }

    /**
     * Uses loadingText and recyclerView without a null check, so it requires initView to have run.
     */
    public void showEmptyView() {
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.news_tab_empty);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showLoadError() {
        if (!isAdded()) return;
        if (recyclerView != null) {
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
        }

        showSnack(R.string.news_tab_loading_error);
        if (newsItemAdapter != null) {
            if (newsItemAdapter.getItemCount() == 0) {
                showEmptyView();
            } else {
                newsItemAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showLoadResult() {
        if (!isAdded()) return;
        if (newsItemAdapter != null && newsItemAdapter.getItemCount() != 0) {
            hideEmptyView();
        } else {
            showEmptyView();
        }
    }

    @Override
    public void showNetWorkUnable() {
        if (isAdded() && getContext() != null) {
            Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
        }
    }

    public void showSnack(String msg) {

    }

    public void showSnack(int msg) {

    }
}
