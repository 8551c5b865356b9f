/*
 * Singleton that passes both data-source calls straight to the app-wide data object held by
 * AppApplication. It adds no caching, threading or error handling of its own, so callers get the
 * Observables as they come and choose their own schedulers.
 */
package in.fenvaren.app.ui.news;

import io.reactivex.Observable;

import in.fenvaren.app.AppApplication;
import in.fenvaren.app.data.network.entity.NewsItem;
import in.fenvaren.app.data.network.entity.NewsResult;

import java.util.List;

public class NewsDataSourceImpl implements NewsDataSource {

    private static NewsDataSourceImpl instance;

    /**
     * Created on first use; later calls return the same instance.
     */
    public static NewsDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new NewsDataSourceImpl();
        }
        return instance;
    }

    private NewsDataSourceImpl() {

    }

    @Override
    public Observable<List<NewsItem>> getNewsItems(String country, String category) {
        // AppApplication's instance is looked up on every call, so the application object must
        // already exist when a request is made.
        return AppApplication.getInstance().getAppData().fetchNews(country, category);
    }

    @Override
    public Observable<NewsResult> postNewsView(int newsId) {
        return AppApplication.getInstance().getAppData().markNewsRead(newsId);
    }
}
