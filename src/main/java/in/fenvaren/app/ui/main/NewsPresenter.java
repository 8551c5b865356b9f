package in.fenvaren.app.ui.main;

import in.fenvaren.phone.base.Refreshable;

/**
 * Loads a feed page's news: newer items on pull down, more items on pull up. refresh() drops the
 * loads still running.
 */
public interface NewsPresenter extends Refreshable {

    void pullDownNews();

    void pullUpNews();
}
