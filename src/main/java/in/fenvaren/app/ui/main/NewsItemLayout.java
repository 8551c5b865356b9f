package in.fenvaren.app.ui.main;

import in.fenvaren.app.data.network.entity.NewsItem;

/**
 * A feed row view that shows one news item.
 */
public interface NewsItemLayout {

    void bindNewsItem(int position, NewsItem newsItem, boolean isCurrentPage, boolean isDisLabel, int tabId, boolean isDisCity);

    void onViewAttachedToWindow();

    void onViewDetachedFromWindow(boolean isRecycle);

    void setNewsItemListener(NewsItemListener listener);
}
