/*
 * Presenter contract that adds news list requests and view reporting to Refreshable.
 */
package in.fenvaren.app.ui.news;

import in.fenvaren.phone.base.Refreshable;

public interface NewsPresenter extends Refreshable {

    void requestNewsItems(String category);

    void postNewsView(int newsId);

}
