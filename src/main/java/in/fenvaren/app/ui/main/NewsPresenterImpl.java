package in.fenvaren.app.ui.main;

import common.util.log.Logger;

import io.reactivex.disposables.CompositeDisposable;

import in.fenvaren.app.bean.HomeTab;

/**
 * Loads the view's tab through the DataProvider: a pull down puts the new items at the head, a
 * pull up appends them; results arrive on the main thread.
 */
public class NewsPresenterImpl implements NewsPresenter {

    private NewsView view;
    private DataProvider dataProvider;
    private final CompositeDisposable loads = new CompositeDisposable();

    public NewsPresenterImpl(NewsView view, DataProvider dataProvider) {
        this.view = view;
        this.dataProvider = dataProvider;
    }

    @Override
    public void pullDownNews() {
        loadNews(true);
    }

    @Override
    public void pullUpNews() {
        loadNews(false);
    }

    /**
     * Drops the loads still running, so their results no longer reach the view.
     */
    @Override
    public void refresh() {
        loads.clear();
    }

    private void loadNews(final boolean pullDown) {
        if (view == null || dataProvider == null) return;
        if (!view.isNetWorkEnable()) {
            view.showNetWorkUnable();
            return;
        }
        final HomeTab tab = view.getCurrentHomeTab();
        loads.add(dataProvider.loadNews(tab, view.getShowNewsList(), view.getPageCount()).subscribe(newsItems -> {
            Logger.debug("loadNews onNext, pullDown:" + pullDown + ", size:" + newsItems.size() + ", tab:" + tab);
            if (pullDown) {
                view.putPullDownNewsItems(newsItems, newsItems.size());
            } else {
                view.putPullUpNewsItems(newsItems, newsItems.size());
            }
            dataProvider.keepNewsList(tab, view.getShowNewsList());
            view.showLoadResult();
        }, throwable -> {
            Logger.debug("loadNews onError:" + throwable.getMessage());
            view.showLoadError();
        }));
    }
}
