/*
 * Stand-in for com.jcodecraeer.xrecyclerview.ArrowRefreshHeader (XRecyclerView library, not served
 * for androidx): the pull-to-refresh header at the top of an XRecyclerView. It inflates the header
 * layout (ids ge, gd, gf, i2), shows as much of it as the list is pulled down, and states
 * 0 pull, 1 release, 2 refreshing, 3 done. mMeasuredHeight is the header's full height, destroy()
 * ends the header (drops its pending reset).
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.fenvaren.R;

public class ArrowRefreshHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;
    /* How long the done state stays before the header closes, ms */
    private static final int DONE_DELAY = 200;

    private final LinearLayout mContainer;
    private final ImageView mArrowImageView;
    private final View mProgressBar;
    private final TextView mStatusTextView;
    private int mState = STATE_NORMAL;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable resetRunnable = this::reset;
    /* Full height of the header */
    public int mMeasuredHeight;

    public ArrowRefreshHeader(Context context) {
        super(context);
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xrv_refresh_header, null);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);
        mArrowImageView = findViewById(R.id.gd);
        mProgressBar = findViewById(R.id.gf);
        mStatusTextView = findViewById(R.id.i2);
        mStatusTextView.setText(R.string.xrv_pull_to_refresh);
        mMeasuredHeight = findViewById(R.id.ge).getLayoutParams().height;
    }

    public void setState(int state) {
        if (state == mState) return;
        mArrowImageView.setVisibility(state < STATE_REFRESHING ? VISIBLE : GONE);
        mProgressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        switch (state) {
            case STATE_NORMAL:
                mStatusTextView.setText(R.string.xrv_pull_to_refresh);
                break;
            case STATE_RELEASE_TO_REFRESH:
                mStatusTextView.setText(R.string.xrv_release_to_refresh);
                break;
            case STATE_REFRESHING:
                mStatusTextView.setText(R.string.xrv_refreshing);
                break;
            default:
                mStatusTextView.setText(R.string.xrv_refresh_done);
                break;
        }
        mState = state;
    }

    public int getState() {
        return mState;
    }

    public int getVisibleHeight() {
        return mContainer.getLayoutParams().height;
    }

    public void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = Math.max(height, 0);
        mContainer.setLayoutParams(lp);
    }

    /**
     * The list was pulled down (delta > 0) or pushed back up while the header shows.
     */
    public void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            if (mState <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > mMeasuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /**
     * The finger left the list: returns true when this starts a refresh.
     */
    public boolean releaseAction() {
        boolean isOnRefresh = false;
        if (getVisibleHeight() > mMeasuredHeight && mState < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            isOnRefresh = true;
        }
        setVisibleHeight(mState == STATE_REFRESHING ? mMeasuredHeight : 0);
        if (mState < STATE_REFRESHING) {
            setState(STATE_NORMAL);
        }
        return isOnRefresh;
    }

    /**
     * Shows the refreshing header as if pulled fully down.
     */
    public void startRefresh() {
        handler.removeCallbacks(resetRunnable);
        setState(STATE_REFRESHING);
        setVisibleHeight(mMeasuredHeight);
    }

    /**
     * Shows the done state for a moment, then closes the header.
     */
    public void refreshComplete() {
        setState(STATE_DONE);
        handler.removeCallbacks(resetRunnable);
        handler.postDelayed(resetRunnable, DONE_DELAY);
    }

    private void reset() {
        setVisibleHeight(0);
        setState(STATE_NORMAL);
    }

    public void destroy() {
        handler.removeCallbacks(resetRunnable);
    }
}
