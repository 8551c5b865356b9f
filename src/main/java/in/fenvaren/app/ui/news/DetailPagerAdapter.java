/*
 * Feeds a RecyclerView with a list of news items, each shown through a NewsViewHolder that
 * forwards binding, reward updates, visibility changes and teardown to the NewsItemView in its
 * layout. Items can be prepended, appended, inserted at a position or removed, and each change
 * fires the matching RecyclerView notification so adapter positions stay in step with the list.
 * getItemViewType returns CONTENT_TYPE_NEWS for every position inside the list, and
 * onBindViewHolder binds only NewsViewHolder. The showReward flag goes to every bind as the
 * motivate-user argument.
 */
package in.fenvaren.app.ui.news;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.fenvaren.R;
import in.fenvaren.app.data.network.entity.NewsItem;
import in.fenvaren.app.data.network.entity.NewsResult;
import in.fenvaren.phone.ad.AdIdProvider;
import in.fenvaren.phone.widget.InNewsNativeBannerAdCardLayout;

import java.util.ArrayList;
import java.util.List;

public class DetailPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list in display order; adapter positions index straight into it, so every mutation
     * below must be paired with a notification at the same index.
     */
    private List<NewsItem> newsItems = new ArrayList<>();
    /**
     * Passed to each bind; changing it through setShowReward affects only items bound afterwards.
     */
    private boolean showReward  = false;

    /**
     * View type constants; the three negative ones choose the ad and result layouts in
     * onCreateViewHolder.
     */
    public static final int CONTENT_TYPE_NEWS = 101;
    public static final int CONTENT_TYPE_AD = -1;
    public static final int CONTENT_TYPE_DEFAULT = -2;
    public static final int CONTENT_TYPE_RESULT = -3;

    public DetailPagerAdapter(boolean showReward) {
        this.showReward = showReward;
    }

    /**
     * Appends items. An empty adapter gets a full refresh; otherwise the new items are notified as
     * inserted at the old end.
     */
    public void addFooterNews(List<NewsItem> newsItems) {
        // The old size is read before addAll because it is the index of the first appended item,
        // e.g. 5 existing plus 3 new gives notifyItemRangeInserted(5, 3).
        int count = this.newsItems.size();
        this.newsItems.addAll(newsItems);

        // An empty adapter is refreshed in full; appending an empty list to a non-empty adapter
        // sends no notification.
        if (count == 0) {
            notifyDataSetChanged();
        } else if (count > 0 && newsItems.size() > 0){
            notifyItemRangeInserted(count, newsItems.size());
        }
    }

    public void addHeaderNews(List<NewsItem> headerNewsItems) {
        if (headerNewsItems != null && !headerNewsItems.isEmpty()) {
            // Prepending shifts every existing position, so the whole data set is reported as
            // changed rather than a range.
            newsItems.addAll(0, headerNewsItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Id of the top item, or 0 when the list is empty.
     */
    public int getFirstNewsId() {
        if (newsItems != null && newsItems.size() > 0) {
            return newsItems.get(0).getId();
        } else {
            return 0;
        }

    }

    @Override
    public int getItemCount() {
        if (newsItems == null) {
            return 0;
        } else {
            return newsItems.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end fall back to CONTENT_TYPE_DEFAULT.
        if (newsItems != null && (position < newsItems.size())) {
            NewsItem newsItem = newsItems.get(position);
            return CONTENT_TYPE_NEWS;
        }
        return CONTENT_TYPE_DEFAULT;
    }

    public boolean insertNewsItem(int position, NewsItem newsItem) {
        // A position equal to the size appends; a larger position is rejected with false and the
        // list is left unchanged.
        if (position <= newsItems.size()) {
            newsItems.add(position, newsItem);
            notifyItemInserted(position);
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The item is looked up before the holder type is checked, so the position must be inside
        // the list even for non-news holders.
        NewsItem newsItem = newsItems.get(position);
        if (holder instanceof NewsViewHolder) {
            NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
            newsViewHolder.bindNewsItem(newsItem, showReward, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        View view;
        switch (viewType) {
            case CONTENT_TYPE_NEWS:
                // News items inflate layout bp; the ad and default cases share bq, and the result
                // type uses br with the same AdViewHolder.
                view = inflater.inflate(R.layout.bp, parent, false);
                viewHolder = new NewsViewHolder(view);
                break;
            case CONTENT_TYPE_AD:
                view = inflater.inflate(R.layout.bq, parent, false);
                viewHolder = new AdViewHolder(view);
                break;
            case CONTENT_TYPE_RESULT:
                view = inflater.inflate(R.layout.br, parent, false);
                viewHolder = new AdViewHolder(view);
                break;
            default:
                view = inflater.inflate(R.layout.bq, parent, false);
                viewHolder = new AdViewHolder(view);
                break;
        }
        return viewHolder;
    }

    public void removeNewsItem(int position) {
        // Positions at or past the end are ignored and nothing is notified.
        if (newsItems != null && position < newsItems.size()) {
            newsItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setShowReward(boolean showReward) {
        // No notification is sent, so views already on screen keep the flag they were bound with.
        this.showReward = showReward;
    }

    /**
     * Thin wrapper whose methods all forward to the NewsItemView found in the item layout.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {

        private NewsItemView newsItemView;

        public NewsViewHolder(View itemView) {
            super(itemView);
            // The view at R.id.gx has to implement NewsItemView, because the generic lookup casts
            // it to that type.
            newsItemView = itemView.findViewById(R.id.gx);
        }

        public void bindNewsItem(NewsItem newsItem, boolean motivateUser, int position) {
            newsItemView.bindNewsItem(newsItem, motivateUser, position);
        }

        public void destroy() {
            newsItemView.onDestroy();
        }

        public void onVisibleChange(int newsId) {
            newsItemView.onVisibleChange(newsId);
        }

        public void updateReward(int newsId, NewsResult result) {
            newsItemView.updateReward(newsId, result);
        }

        public int getNewsId() {
            return newsItemView.getNewsId();
        }

    }

    /**
     * Sets the banner ad id once, at construction, so a recycled holder keeps the id it got when
     * it was created.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View itemView) {
            super(itemView);
            String adId = AdIdProvider.getBannerAdId();
            InNewsNativeBannerAdCardLayout adCardLayout = itemView.findViewById(R.id.cz);
            // Layouts without the ad card are accepted and just get no ad id.
            if (adCardLayout != null) {

                adCardLayout.setFineAdId(adId);
            }
        }

    }

}
