package in.fenvaren.app.ui.main;

import in.fenvaren.app.bean.HomeTab;
import in.fenvaren.app.data.network.entity.NewsItem;
import in.fenvaren.phone.base.NetworkAwareView;

import java.util.List;

/**
 * A feed page of one home tab: it tells which tab and items it shows and takes the items a pull
 * down (new ones, put at the head) or a pull up (more, put at the end) brought.
 */
public interface NewsView extends NetworkAwareView {

    HomeTab getCurrentHomeTab();

    /**
     * The items shown now, in display order; null before the list exists.
     */
    List<NewsItem> getShowNewsList();

    /**
     * The most items one load puts into the list.
     */
    int getPageCount();

    /**
     * count is the number of new items.
     */
    void putPullDownNewsItems(List<NewsItem> newsItems, int count);

    void putPullUpNewsItems(List<NewsItem> newsItems, int count);

    void showLoadError();

    void showLoadResult();
}
