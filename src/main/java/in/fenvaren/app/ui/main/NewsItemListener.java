package in.fenvaren.app.ui.main;

import in.fenvaren.app.data.network.entity.NewsItem;

/**
 * Receives taps on the feed's news cards.
 */
public interface NewsItemListener {

    void onNewsItemClick(int position, NewsItem newsItem);
}
