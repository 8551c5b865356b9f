/*
 * Process-wide singleton that builds one OkHttp client, a Gson-backed Retrofit instance with an
 * RxJava2 adapter, the NewsApi proxy and the repository that wraps it. It exposes news calls that
 * subscribe on the RxJava io scheduler. The first getInstance call does all setup, including
 * NetworkUtils.init, and later calls return the same object whatever Context they pass. The
 * Context is not otherwise used.
 */
package in.fenvaren.app.network;

import android.content.Context;

import io.reactivex.Observable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import in.fenvaren.app.network.api.NewsApi;
import in.fenvaren.app.network.api.repository.NewsRepository;
import in.fenvaren.app.data.network.entity.NewsItem;
import in.fenvaren.app.data.network.entity.NewsResult;
import in.fenvaren.phone.util.NetworkUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Network request helper (singleton)
 */
public class ApiManager {
    private static ApiManager instance;
    private NewsRepository newsRepository;

    private Retrofit retrofit;
    private NewsApi newsApi;
    /**
     * The base URL can be overridden through a JVM system property. It is read once when the class
     * loads, so setting the property later has no effect.
     */
    private static String baseUrl = System.getProperty("api.base.url", "https://api.newsapp.example/");

    private ApiManager(Context context) {
        init();
    }

    private void init() {
        initRetrofit();
        NetworkUtils.init();
    }

    private void initRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Read, write and connect each wait at most 30 seconds before the call fails.
        builder.readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        Gson gson = new GsonBuilder()
                .create();
        // Build the Retrofit instance
        Retrofit.Builder retrobuilder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrobuilder.client(client);

        retrofit = retrobuilder.build();
        newsApi = retrofit.create(NewsApi.class);
        newsRepository = new NewsRepository(newsApi);
    }

    public static synchronized ApiManager getInstance(Context context) {
        if (instance == null) {
            instance = new ApiManager(context);
        }
        return instance;
    }

    public Observable<List<NewsItem>> fetchNews(String local, String category) {
        // subscribeOn runs the HTTP call on the io scheduler; a subscriber that touches views
        // still has to observe on the main thread itself.
        return newsRepository.fetchNews(local,category).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public Observable<NewsResult> markNewsRead(int newsId) {
        return newsRepository.markNewsRead(newsId).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }
}
