/*
 * Holds the flat list of news items behind the feed and picks a row layout from each item's news
 * type. Items can be added at the head, at the tail or at explicit positions, and each of these
 * uses a different change notification. Rows that implement NewsItemLayout get the click listener
 * when they are created. At bind time NewsItemHolder passes them the item, the page flag, the tab
 * id and the display flags. EmptyDecoration adds a gap below each row.
 */
package in.fenvaren.app.ui.main;

import common.util.log.Logger;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.fenvaren.R;
import in.fenvaren.app.data.network.entity.NewsItem;
import in.fenvaren.app.widget.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewsItemAdapter extends RecyclerView.Adapter<NewsItemAdapter.NewsItemHolder> {

    /**
     * Passed to every bind. Changing it does not rebind rows that are already on screen.
     */
    private boolean isCurrentPage;
    private List<NewsItem> newsItemList = new ArrayList<>();
    // 是否不显示标签文字
    private boolean isDisLabel = false;
    // 是否不显示城市名
    private boolean isDisCity = false;
    private NewsItemListener newsItemListener;
    private View.OnClickListener mHeaderClickListener;
    /**
     * Passed to each row at bind time. It is set from the fragment's tab id.
     */
    private int tabId = 0;

    /**
     * Items are appended at the end. On an empty list everything is rebound; otherwise the new
     * items are notified as inserted at the old size.
     */
    public void addFooterNewsItems(List<NewsItem> newsItems) {
        int size = newsItemList.size();
        newsItemList.addAll(newsItems);
        if (size == 0) {
            notifyDataSetChanged();
        } else if (size > 0 && newsItems.size() > 0) {
            notifyItemRangeInserted(size, newsItems.size());
        }
    }

    /**
     * Prepends the items and rebinds everything, because every existing position shifts. A null or
     * empty list does nothing.
     */
    public void addHeaderNewsItems(List<NewsItem> newsItems) {
        if (newsItems == null || newsItems.isEmpty()) {
            return;
        }

        newsItemList.addAll(0, newsItems);
        notifyDataSetChanged();
    }

    /**
     * Pairs newsItems[i] with positions[i] up to the shorter of the two. Nothing happens while the
     * list is empty. A position beyond the current size is skipped, and a position equal to the
     * size appends. Inserts happen in order, so later positions refer to the list after the
     * earlier inserts. For example, with size 5 and positions [2,4], A goes to index 2, and B to
     * index 4 lands before the item that was at index 3. Positions must not be negative.
     */
    public void addNewsItemsAtPosition(List<NewsItem> newsItems, int[] positions, boolean checkDuplicate) {
        if (newsItems == null || positions == null || newsItemList.size() == 0) return;

        int minCount = Math.min(newsItems.size(), positions.length);

        for (int i = 0; i < minCount; i++) {
            if (positions[i] <= newsItemList.size()) {
                // When checking duplicates, an insert is skipped if the item currently at that
                // index has news type -1.
                if (checkDuplicate && positions[i] < newsItemList.size() && newsItemList.get(positions[i]).getNewsType() == -1) {
                    Logger.verbose("add adds error! duplicate postion:" + positions[i]);
                } else {
                    newsItemList.add(positions[i], newsItems.get(i));
                    notifyItemInserted(positions[i]);
                }
            }
        }
    }

    public void clearNewsItems() {
        newsItemList.clear();
        notifyDataSetChanged();
    }

    public void delNewsItemsAtPosition() {
        for (int i = 0; i < newsItemList.size(); i++) {
            NewsItem newsItem = newsItemList.get(i);

        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return newsItemList.size();
    }

    /**
     * The view type is the item's news type, which onCreateViewHolder uses to choose the layout.
     * Out-of-range positions report type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (newsItemList != null && position < newsItemList.size()) {
            return newsItemList.get(position).getNewsType();
        }
        return 0;
    }

    /**
     * Returns null when the index is at or past the end.
     */
    public NewsItem getNewsItemAtPosition(int index) {
        if (newsItemList.size() > index) {
            return newsItemList.get(index);
        }
        return null;
    }

    /**
     * Returns the live list. Changes made through it send no adapter notification.
     */
    public List<NewsItem> getNewsItemList() {
        return newsItemList;
    }

    public int getNewsItemRealPosition(int pos) {
        return pos;
    }

    /**
     * Logs a line of the form "tab 3 ,id1,id2", with each id preceded by a comma.
     */
    public void printData(int tabId) {
        StringBuffer sb = new StringBuffer();
        sb.append("tab ");
        sb.append(tabId);
        sb.append(' ');
        for (NewsItem newsItem : newsItemList) {
            sb.append(',');
            sb.append(newsItem.getId());
        }
        Logger.info(sb.toString());
    }

    /**
     * Removes the first item that is equal to the argument, then rebinds everything.
     */
    public void removeNewsItem(NewsItem newsItem) {
        newsItemList.remove(newsItem);
        notifyDataSetChanged();
    }

    public void setIsCurrentPage(boolean isCurrentPage) {
        this.isCurrentPage = isCurrentPage;
    }

    public void setNewsHeaderListener(View.OnClickListener l) {
        this.mHeaderClickListener = l;
    }

    public void setNewsItemListener(NewsItemListener newsItemListener) {
        this.newsItemListener = newsItemListener;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public void updateNewsItem(NewsItem newNewsItem) {
        Iterator<NewsItem> it = newsItemList.iterator();
        while (it.hasNext()) {
            NewsItem tmp = it.next();
            if (tmp.getId() == newNewsItem.getId()) {

                break;
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NewsItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {

            case -1:
                v = layoutInflater.inflate(R.layout.bu, parent, false);
                break;
            case 1:
                v = layoutInflater.inflate(R.layout.bt, parent, false);
                break;
            default:
                v = layoutInflater.inflate(R.layout.bv, parent, false);
                break;
        }
        if (v instanceof NewsItemLayout) {
            ((NewsItemLayout) v).setNewsItemListener(newsItemListener);
        }
        return new NewsItemHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsItemHolder holder, int position) {
            holder.bindNewsItem(position, newsItemList.get(position), isCurrentPage, isDisLabel, tabId, isDisCity);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsItemHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    public static class EmptyDecoration extends RecyclerView.ItemDecoration {
        /**
         * The default of 20 is always replaced by the value given to the constructor.
         */
        int size = 20;

        public EmptyDecoration(int size) {
            this.size = size;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position;
            if (parent instanceof XRecyclerView) {
                position = RecyclerViewHelper.getAdapterPosition((XRecyclerView) parent, view);
            } else {
                position = parent.getChildAdapterPosition(view);
            }

            if (position < 0) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, size);
            }
        }
    }

    /**
     * newsItemLayout stays null when the view does not implement NewsItemLayout. Every call then
     * does nothing.
     */
    public static class NewsItemHolder extends RecyclerView.ViewHolder {
        private NewsItemLayout newsItemLayout;

        public NewsItemHolder(@NonNull View itemView) {
            super(itemView);
            if (itemView instanceof NewsItemLayout) {
                newsItemLayout = (NewsItemLayout) itemView;
            }
        }

        public void bindNewsItem(int position, NewsItem newsItem, boolean currentPage, boolean isDisLabel, int tabId, boolean isDisCity) {
            if (newsItemLayout != null) {
                newsItemLayout.bindNewsItem(position, newsItem, currentPage, isDisLabel, tabId, isDisCity);
            }
        }

        public void onViewAttachedToWindow() {
            if (newsItemLayout != null) {
                newsItemLayout.onViewAttachedToWindow();
            }
        }

        public void onViewDetachedFromWindow(boolean isRecycle) {
            if (newsItemLayout != null) {
                newsItemLayout.onViewDetachedFromWindow(isRecycle);
            }
        }
    }
}
