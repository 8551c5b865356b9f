/*
 * Staggered grid of the event screens' ad list (one column for banner ads, two for native ads).
 */
package in.fenvaren.phone.widget;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public CustomStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
