/*
 * Stand-in for com.jcodecraeer.xrecyclerview.SimpleViewSwitcher (XRecyclerView library, not served
 * for androidx): the frame of the refresh header's progress indicator, shown while refreshing.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SimpleViewSwitcher extends FrameLayout {

    public SimpleViewSwitcher(Context context) {
        super(context);
    }

    public SimpleViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
