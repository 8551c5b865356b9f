/*
 * Callbacks the presenter drives: a news list or null on failure, a view-report result, a report
 * error and an end-of-news notice, with network checks from NetworkAwareView.
 */
package in.fenvaren.app.ui.news;

import in.fenvaren.app.data.network.entity.NewsItem;
import in.fenvaren.app.data.network.entity.NewsResult;
import in.fenvaren.phone.base.NetworkAwareView;

import java.util.List;

public interface NewsView extends NetworkAwareView {

    /**
     * Receives null when a list request fails.
     */
    void putNewsItems(List<NewsItem> newsItems);

    void putNewsItemResult(NewsResult newsResult);

    void showPostNewsItemResultError();

    void showNewsFinish();

}
