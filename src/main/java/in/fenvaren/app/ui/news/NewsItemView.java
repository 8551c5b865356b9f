/*
 * Contract between the pager's holders and a news page view: bind an item, report its id, react to
 * visibility and reward events for a given id, and release resources.
 */
package in.fenvaren.app.ui.news;

import in.fenvaren.app.data.network.entity.NewsItem;
import in.fenvaren.app.data.network.entity.NewsResult;

public interface NewsItemView {
    void bindNewsItem(NewsItem newsItem, boolean motivateUser, int position);

    int getNewsId();

    void onDestroy();

    void onVisibleChange(int newsId);

    void updateReward(int newsId, NewsResult newsResult);
}
