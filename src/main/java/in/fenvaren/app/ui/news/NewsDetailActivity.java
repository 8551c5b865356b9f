/*
 * Hosts a DetailFragment for reading news, built from intent extras (enter mode, home tab, start
 * index and ad ids) together with whether the social account is activated. A GestureDetector sees
 * every touch first through dispatchTouchEvent and treats a clear rightward fling as a back press.
 * Back presses go to the fragment before the default handling runs. Without a home tab, enter mode
 * 0 finishes the activity at once, while any other mode falls back to an entertainment tab.
 */
package in.fenvaren.app.ui.news;

import common.util.log.Logger;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import in.fenvaren.R;
import in.fenvaren.app.bean.HomeTab;
import in.fenvaren.phone.account.SocialAccountManager;
import in.fenvaren.phone.base.BaseActivity;

public class NewsDetailActivity extends BaseActivity {
    /**
     * Created in onCreate; stays null if the activity finishes early, which onBackPressed checks
     * for.
     */
    private DetailFragment detailFragment;
    int newsPosition;
    int enterMode;
    HomeTab homeTab;
    String adIds;
    GestureDetector gestureDetector;

    /**
     * Starts true but is always replaced in onCreate by the account's activation state.
     */
    boolean isMotivateUser = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(gestureDetector!=null){
            // The detector only observes; its return value is ignored, so every event still
            // reaches the views in the normal way.
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onBackPressed() {
        if (detailFragment != null) {
            // The fragment hears the back event first, and the default back handling then runs
            // whatever the fragment does.
            detailFragment.onBackPressed();
        }
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a4);
        View statusLayout = findViewById(R.id.g4);
        translucentSystemBar("statusbar_bg", "navigationbar_bg");
        fitSystemWindow(statusLayout);
        paddingSystemWindow(statusLayout, true, false);
        paddingSystemWindow(findViewById(R.id.hx), false, true);

        isMotivateUser = SocialAccountManager.getInstance().isActivated();
        enterMode = getIntent().getIntExtra("enter_mode", 0);
        homeTab = getIntent().getParcelableExtra("home_tab");
        newsPosition = getIntent().getIntExtra("index", 0);
        if (homeTab == null) {
            // Enter mode 0 with no tab returns before any fragment is created or added.
            if (enterMode == 0) {
                finish();
                return;
            }
            // Other enter modes fall back to tab id 1 with the entertainment title and key.
            homeTab = new HomeTab(1, getResources().getString(R.string.entertainment), "entertainment");

        }
        adIds = getIntent().getStringExtra("ad_ids");
        // All extras, including a possibly null ad id string, are handed to the fragment at
        // creation.
        detailFragment = DetailFragment.getIns(enterMode, adIds, isMotivateUser, homeTab, newsPosition);
        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float offsetX = e2.getX() - e1.getX();
                float offsetY = e2.getY() - e1.getY();
                Logger.debug("OnFling, offX:" + offsetX + ", offY:" + offsetY);
                // A fling counts as swipe-back when it moves more than 150 px right and further
                // right than up or down, e.g. (200, 50) or (200, -20).
                if (offsetX > 150 && offsetX > Math.abs(offsetY)) {
                    Logger.verbose("OnFling: right scroll...");
                    // Going through onBackPressed lets the fragment handle the event as it would
                    // for the back key.
                    NewsDetailActivity.this.onBackPressed();
                    return true;
                } else {
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            }
        };
        gestureDetector = new GestureDetector(this, simpleOnGestureListener);

        // The fragment goes into R.id.hx, the same container padded for the bottom system bar
        // above.
        getSupportFragmentManager().beginTransaction().add(R.id.hx, detailFragment).commit();
    }

    @Override
    protected void onDestroy() {
        Logger.info("onDestroy");
        // Cleared so touches that arrive during teardown are no longer passed to the detector.
        gestureDetector = null;
        super.onDestroy();
    }


}
