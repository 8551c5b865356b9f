/*
 * Finishes XRecyclerView load-more and refresh with a closing message, and maps a child view to a
 * position in the user's adapter by removing the refresh-header slot and any added header views.
 * The header layout is read once by reflection into a HeaderState. That state is cached as the
 * view's tag, and later getAdapterPosition calls reuse it.
 */
package in.fenvaren.app.widget;

import android.view.View;

import com.jcodecraeer.xrecyclerview.ArrowRefreshHeader;
import com.jcodecraeer.xrecyclerview.LoadingMoreFooter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.reflect.Field;
import java.util.List;

public class RecyclerViewHelper {

    public static void loadMoreDone(XRecyclerView xRecyclerView, String doneTxt) {
        View footView = xRecyclerView.getFootView();
        if (footView instanceof LoadingMoreFooter) {
            ((LoadingMoreFooter) footView).setLoadingDoneHint(doneTxt);
        }
        xRecyclerView.loadMoreComplete();
    }

    /**
     * The text is only stored on a StatusRefreshHeader, which shows it once its state becomes
     * STATE_DONE, so it is set before refreshComplete.
     */
    public static void refreshDone(XRecyclerView xRecyclerView, String doneTxt) {
        ArrowRefreshHeader headerView = xRecyclerView.getDefaultRefreshHeaderView();
        if (headerView != null && headerView instanceof StatusRefreshHeader) {
            ((StatusRefreshHeader) headerView).setStatusText(doneTxt);
        }
        xRecyclerView.refreshComplete();
    }

    private static int adjustPosition(int position, boolean pullRefreshEnabled, int headerViewCount) {
        return position - boolToInt(pullRefreshEnabled) - headerViewCount;
    }

    /**
     * With refresh enabled and 2 headers, positions 1 and 2 are headers; with refresh off,
     * positions 0 and 1 are.
     */
    private static boolean isHeaderPosition(int position, boolean pullRefreshEnabled, int headerViewCount) {
        return position >= boolToInt(pullRefreshEnabled) && position < (headerViewCount + boolToInt(pullRefreshEnabled));
    }

    private static int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * getDeclaredField checks only the runtime class, so on a subclass the first lookup throws and
     * the HeaderState defaults are kept. The result replaces any existing tag on the view.
     */
    public static HeaderState getHeaderState(XRecyclerView recyclerView) {
        HeaderState headerState = new HeaderState();
        Class recyclerViewCls = recyclerView.getClass();

        try {
            Field pullRefreshEnabledField = recyclerViewCls.getDeclaredField("pullRefreshEnabled");
            pullRefreshEnabledField.setAccessible(true);
            headerState.pullRefreshEnabled = (Boolean) pullRefreshEnabledField.get(recyclerView);

            Field headerViewsField = recyclerViewCls.getDeclaredField("mHeaderViews");
            headerViewsField.setAccessible(true);
            headerState.headerCount = ((List) headerViewsField.get(recyclerView)).size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        recyclerView.setTag(headerState);
        return headerState;
    }


    /**
     * 获取RecyclerView相对Adapter位置，如果位置为非法位置（例如刷新头等特殊视图），返回位置为(-1-position)
     */
    public static int getAdapterPosition(XRecyclerView recyclerView, View childView) {
        HeaderState headerState;
        Object stateObj = recyclerView.getTag();
        // A cached state is never re-read, so header views added after the first call are not
        // counted.
        if (stateObj != null && stateObj instanceof HeaderState) {
            headerState = (HeaderState) stateObj;
        } else {
            headerState = getHeaderState(recyclerView);
        }

        int pos = recyclerView.getChildAdapterPosition(childView);

        if (headerState == null) {
            return pos;
        }

        // Position 0 is always treated as invalid. With refresh on and 2 headers, pos 5 gives 5 -
        // 1 - 2 = 2, and pos 2 gives -1 - 2 = -3, from which the raw position can be recovered.
        if (pos != 0 && !isHeaderPosition(pos, headerState.pullRefreshEnabled, headerState
                .headerCount)) {
            return adjustPosition(pos, headerState.pullRefreshEnabled, headerState
                    .headerCount);
        } else {
            return -1 - pos;
        }
    }

    public static class HeaderState {
        int headerCount = 0;
        boolean pullRefreshEnabled = true;
    }

}
