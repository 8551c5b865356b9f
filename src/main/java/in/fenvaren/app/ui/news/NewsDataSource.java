/*
 * Contract for fetching news lists by country and category and for reporting that a news item was
 * viewed, both as RxJava Observables.
 */
package in.fenvaren.app.ui.news;

import io.reactivex.Observable;

import in.fenvaren.app.data.network.entity.NewsItem;
import in.fenvaren.app.data.network.entity.NewsResult;

import java.util.List;

public interface NewsDataSource {

    Observable<List<NewsItem>> getNewsItems(String country, String category);

    Observable<NewsResult> postNewsView(int newsId);
}
