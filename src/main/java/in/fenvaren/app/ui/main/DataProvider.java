package in.fenvaren.app.ui.main;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import in.fenvaren.app.AppApplication;
import in.fenvaren.app.bean.HomeTab;
import in.fenvaren.app.data.network.entity.NewsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches each home tab's news for country "in" and keeps the list the feed shows for every tab,
 * so the detail screen pages through the same news. Used on the main thread.
 */
public class DataProvider {

    private static DataProvider instance;
    private final String country = "in";
    private final Map<String, List<NewsItem>> newsLists = new HashMap<>();

    public static synchronized DataProvider getInstance() {
        if (instance == null) {
            instance = new DataProvider();
        }
        return instance;
    }

    private DataProvider() {
    }

    /**
     * Fetches the tab's news (the request runs on Schedulers.io()) and gives, on the main thread,
     * at most count items that are not among shown, in the order the server sent them.
     */
    public Observable<List<NewsItem>> loadNews(HomeTab tab, List<NewsItem> shown, int count) {
        return AppApplication.getInstance().getAppData().fetchNews(country, tab.key)
                .observeOn(AndroidSchedulers.mainThread())
                .map(newsItems -> {
                    List<NewsItem> result = new ArrayList<>();
                    for (NewsItem newsItem : newsItems) {
                        if (result.size() >= count) break;
                        if ((shown == null || !shown.contains(newsItem)) && !result.contains(newsItem)) {
                            result.add(newsItem);
                        }
                    }
                    return result;
                });
    }

    /**
     * The list the feed shows for the tab, in display order; the same list object for the tab
     * until release.
     */
    public List<NewsItem> getNewsList(HomeTab tab) {
        List<NewsItem> newsList = newsLists.get(tab.key);
        if (newsList == null) {
            newsList = new ArrayList<>();
            newsLists.put(tab.key, newsList);
        }
        return newsList;
    }

    /**
     * Copies what the feed now shows for the tab.
     */
    public void keepNewsList(HomeTab tab, List<NewsItem> shown) {
        List<NewsItem> newsList = getNewsList(tab);
        newsList.clear();
        if (shown != null) {
            newsList.addAll(shown);
        }
    }

    public void release() {
        newsLists.clear();
    }
}
