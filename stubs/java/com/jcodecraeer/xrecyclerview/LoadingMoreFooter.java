/*
 * Stand-in for com.jcodecraeer.xrecyclerview.LoadingMoreFooter (XRecyclerView library, not served
 * for androidx): the row after the last item. It says "Loading…" while more items load; when the
 * load ends it shows the done hint given for that load, or collapses when there is none.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.fenvaren.R;

public class LoadingMoreFooter extends LinearLayout {
    public static final int STATE_LOADING = 0;
    public static final int STATE_COMPLETE = 1;

    private final TextView textView;
    private String loadingDoneHint;

    public LoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView = new TextView(context);
        textView.setPadding(0, padding, 0, padding);
        addView(textView);
        setState(STATE_COMPLETE);
    }

    public void setLoadingDoneHint(String hint) {
        loadingDoneHint = hint;
    }

    public void setState(int state) {
        if (state == STATE_LOADING) {
            loadingDoneHint = null;
            textView.setText(R.string.xrv_loading);
            setVisibility(VISIBLE);
        } else if (!TextUtils.isEmpty(loadingDoneHint)) {
            textView.setText(loadingDoneHint);
            setVisibility(VISIBLE);
        } else {
            textView.setText("");
            setVisibility(GONE);
        }
    }
}
