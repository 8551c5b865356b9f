/*
 * Inflates its layout once and keeps it, so when the view is recreated the same root is returned
 * and initView is not run again. Visibility hints from the pager and the view-creation step both
 * feed onFragmentVisibleChange. The public isFirst flag suppresses the visible callback while it
 * is true.
 */
package in.fenvaren.phone.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public abstract class BaseContentFragment extends BaseFragment {

    protected ViewGroup rootLayout;
    private boolean isFragmentVisible = false;
    public boolean isFirst = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with attachToRoot false leaves attaching to the container to the framework.
        if (rootLayout == null) {
            rootLayout = (ViewGroup) inflater.inflate(getLayoutResourceId(), container, false);

            initView();
            isFirst = false;

        }


        // Covers a visible hint that arrived before the view existed, which is delivered here
        // instead.
        if (isFragmentVisible && !isFirst) {
            onFragmentVisibleChange(true);
        }

        return rootLayout;

    }

  @Override
  public void onDestroy() {
    super.onDestroy();
    isFirst = false;
  }

  /**
   * No-op hook for subclasses.
   */
  protected void onFragmentVisibleChange(boolean isVisible){
    }

    protected abstract int getLayoutResourceId();

    protected abstract void initView();

    public void setIsFirst(boolean first) {
        isFirst = first;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


        if (isVisibleToUser) {
            isFragmentVisible = true;
        }
        if (rootLayout == null) {
            return;
        }
        if (isVisibleToUser && !isFirst) {
            onFragmentVisibleChange(true);
            return;
        }


        if (isFragmentVisible) {
            onFragmentVisibleChange(false);
            isFragmentVisible = false;
        }
    }
}
