/*
 * Connects a NewsView to a NewsDataSource: it requests news lists for a category and reports
 * viewed items, delivering results to the view on the Android main thread. Neither request runs
 * when the view or the data source is null, and a list request also stops early when the view says
 * the network is down. Failures are mapped: a list error always sends null to the view, and a 400
 * reply whose body mentions a quiz limit also tells the view the news is finished. A 400 reply
 * saying the news id is already rewarded turns into a zero-coin result instead of an error.
 */
package in.fenvaren.app.ui.news;

import common.util.log.Logger;

import android.text.TextUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import in.fenvaren.app.data.network.entity.NewsItem;
import in.fenvaren.app.data.network.entity.NewsResult;

import java.util.List;

import retrofit2.HttpException;

public class NewsPresenterImpl implements NewsPresenter {

    private NewsDataSource dataSource;
    private NewsView view;
    /**
     * Every list request uses the country code "in".
     */
    private String country = "in";

    public NewsPresenterImpl(NewsView view, NewsDataSource dataSource) {
        this.dataSource = dataSource;
        this.view = view;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void requestNewsItems(String category) {
        if (view != null && dataSource != null) {
            // While offline the view is told so and nothing is fetched.
            if (!view.isNetWorkEnable()) {
                view.showNetWorkUnable();
                return;
            }
            // A null or empty category is sent as "all".
            if (TextUtils.isEmpty(category)) {
                category = "all";
            }
            // Only delivery is moved to the main thread; the thread the request runs on is left to
            // the data source's Observable.
            dataSource.getNewsItems(country, category).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<NewsItem>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(List<NewsItem> newsItems) {
                    Logger.debug("requestNewsItems onNext:" + newsItems.size());
                    if (view != null) {
                        view.putNewsItems(newsItems);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    Logger.debug("requestNewsItems onError:" + throwable.getMessage());
                    throwable.printStackTrace();

                    if (view != null) {
                        // Null tells the view the load failed; it is sent before any HTTP check,
                        // so the view gets null even when showNewsFinish follows.
                        view.putNewsItems(null);
                    }

                    if (throwable instanceof HttpException) {
                        try {
                            HttpException httpException = (HttpException) throwable;
                            // Any failure while reading the error body is swallowed, which leaves
                            // only the null list already sent.
                            String errorString = httpException.response().errorBody().string();
                            Logger.debug("requestNewsItems onError:" + errorString);
                            // For example, code 400 with a body containing "quiz limit" ends the
                            // news, while the same text with code 500 does not.
                            boolean isFinish = httpException.code() == 400 && errorString.contains("quiz limit");
                            if (isFinish) {
                                if (view != null) {
                                    view.showNewsFinish();
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    @Override
    public void postNewsView(final int newsId) {
        if (view != null && dataSource != null) {
            dataSource.postNewsView(newsId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<NewsResult>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(NewsResult newsResult) {
                    Logger.debug("postNewsView onNext:" + newsResult);
                    if (view != null) {
                        view.putNewsItemResult(newsResult);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    Logger.debug("postNewsView onError:" + throwable.getMessage());
                    // Records whether the error was turned into a result, so the generic error is
                    // shown only otherwise.
                    boolean completed = false;
                    if (throwable instanceof HttpException) {
                        try {
                            HttpException httpException = (HttpException) throwable;
                            String errorString = httpException.response().errorBody().string();
                            Logger.debug("requestNewsItems onError:" + errorString);
                            // A 400 reply whose body contains "news_id is reward" is treated as
                            // success for this id.
                            boolean isReward = httpException.code() == 400 && errorString.contains("news_id is reward");
                            if (isReward) {
                                if (view != null) {
                                    // Synthetic result: the same news id, zero coins and a today
                                    // count of -1.
                                    NewsResult newsResult = new NewsResult();
                                    newsResult.setNewsId(newsId);
                                    newsResult.setRewardCoin(0);
                                    newsResult.setTodayNewsCount(-1);
                                    view.putNewsItemResult(newsResult);
                                    completed = true;
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    // Every other failure, including non-HTTP errors and unreadable error bodies,
                    // ends in showPostNewsItemResultError.
                    if (!completed) {
                        if (view != null) {
                            view.showPostNewsItemResultError();
                        }
                    }

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

}
