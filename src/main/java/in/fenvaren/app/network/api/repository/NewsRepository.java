/*
 * Thin pass-through over NewsApi that returns its Observables unchanged, with no scheduling,
 * caching or error handling. ApiManager builds it and adds the io scheduler on top.
 */
package in.fenvaren.app.network.api.repository;

import io.reactivex.Observable;

import in.fenvaren.app.network.api.NewsApi;
import in.fenvaren.app.data.network.entity.NewsItem;
import in.fenvaren.app.data.network.entity.NewsResult;

import java.util.List;

/**
 * Network layer for news requests
 */
public class NewsRepository {

    private final NewsApi newsApi;

    public NewsRepository(NewsApi newsApi) {
        this.newsApi = newsApi;
    }

    public Observable<NewsResult> markNewsRead(int newsId){
        return newsApi.markNewsRead(newsId);
    }

    public Observable<List<NewsItem>> fetchNews(String local, String category){
        return newsApi.fetchNews(local,category);
    }

}
