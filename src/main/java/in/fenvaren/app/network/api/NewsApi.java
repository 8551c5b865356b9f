/*
 * Retrofit interface for the news endpoints. A form-encoded POST sends news_id to mark an item
 * read, and a GET passes local and category as query parameters and returns a JSON list of items.
 */
package in.fenvaren.app.network.api;

import io.reactivex.Observable;

import in.fenvaren.app.data.network.entity.NewsItem;
import in.fenvaren.app.data.network.entity.NewsResult;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * News endpoints
 */
public interface NewsApi {

    @FormUrlEncoded
    @POST("/v1/news/")
    Observable<NewsResult> markNewsRead(@Field("news_id") int newsId);

    @GET("/v1/news/")
    @Headers("Accept: application/json")
    Observable<List<NewsItem>> fetchNews(@Query("local") String local, @Query("category") String category);
}
