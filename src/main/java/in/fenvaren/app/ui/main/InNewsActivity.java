/*
 * Main activity that hosts a pager with a main page, plus a center page with custom tab views only
 * when the social account is activated. initView chooses the layout at startup, and
 * setVisibleEarnAppView rebuilds the adapter when that choice changes. Tapping the center tab or
 * the tip view while logged out starts a login. When loggingIn is set, a successful login jumps to
 * the center tab and reloads its page. A tab_click pref keeps the tip hidden once it has been
 * used, and Back returns to the first page before leaving.
 */
package in.fenvaren.app.ui.main;

import common.util.log.Logger;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.fenvaren.R;
import in.fenvaren.phone.account.SocialAccountManager;
import in.fenvaren.phone.user.User;
import in.fenvaren.phone.util.PrefsUtil;
import in.fenvaren.phone.page.activity.BaseMainActivity;

import java.util.ArrayList;
import java.util.List;

public class InNewsActivity extends BaseMainActivity implements View.OnClickListener {
    
    /**
     * Position of the center page. It exists only after initViewPager(true) adds the second page,
     * which is why callers check the tab count before using it.
     */
    private static final int TAB_CENTER_INDEX = 1;

    private ViewPager newsViewPager;
    private TabLayout newsTab;
    private MainPagerAdapter pagerAdapter;
    /**
     * loggingIn is true while a login started from the center tab or the tip is pending.
     * onSocialSuccess uses it to decide whether to jump to the center tab.
     */
    private boolean loggingIn = false;
    /**
     * Mirrors the saved tab_click pref. Once it is true, initView and setVisibleEarnAppView keep
     * the tip view hidden.
     */
    private boolean clickTip = false;
    /**
     * Last selected page position, updated only by the page listener added when the center tab
     * exists. onBackPressed uses it to return to page 0 first.
     */
    private int selectTab = 0;

    private View tabTipView;

    private void initViewPager(Boolean showCenterTab) {
        List<Page> pages = new ArrayList<>();
        // The main page is always added first, so index 0 is the home page and index 1, when
        // present, is the center page.
        pages.add(new Page(100, null, getString(R.string.activity_main_title)));
        if (showCenterTab){
            pages.add(new Page(101, null, getString(R.string.activity_center_title)));
        }
        pagerAdapter.setPages(pages);
        pagerAdapter.notifyDataSetChanged();
        // Custom tab views and the page listener are installed only when both pages exist. With a
        // single page the tabs keep their default views and selectTab is not updated.
        if (showCenterTab && newsTab.getTabCount() > 1) {
            View homeTabView = LayoutInflater.from(this).inflate(R.layout.cm, null);
            ((ImageView) homeTabView.findViewById(R.id.jf)).setImageResource(R.drawable.g9);
            ((TextView) homeTabView.findViewById(R.id.ji)).setText(R.string.activity_main_title);
            ((TextView) homeTabView.findViewById(R.id.ji)).setTextColor(getResources().getColor(R.color.e9));
            newsTab.getTabAt(0).setCustomView(homeTabView);


            View centerTabView = LayoutInflater.from(this).inflate(R.layout.cm, null);
            ((ImageView) centerTabView.findViewById(R.id.jf)).setImageResource(R.drawable.g8);
            ((TextView) centerTabView.findViewById(R.id.ji)).setText(R.string.activity_center_title);
            newsTab.getTabAt(TAB_CENTER_INDEX).setCustomView(centerTabView);
            // Logged-in users switch to the center tab; otherwise ask them to log in first
            centerTabView.setOnClickListener(view -> {
                // Only the branch for an activated but logged-out account starts a login. It sets
                // loggingIn so that onSocialSuccess will jump here, and it dismisses the tip for
                // good.
                if (SocialAccountManager.getInstance().isLoggedIn()) {
                    newsTab.getTabAt(TAB_CENTER_INDEX).select();
                    loggingIn = false;
                } else if (SocialAccountManager.getInstance().isActivated()) {
                    showEarnLoginDialog();
                    loggingIn = true;
                    clickTip = true;
                    tabTipView.setVisibility(View.GONE);
                    // Saving tab_click keeps the tip hidden on later launches, because initView
                    // reads the same key.
                    PrefsUtil.putBoolean(this, "app_prefs", "tab_click", true);
                } else {
                    Logger.info("just click center tab");
                }
            });
            // On each page change, the selected tab's title gets one color and every other title
            // another, and the position is stored for Back handling.
            newsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < newsTab.getTabCount(); i++) {
                        // This assumes every tab has the custom view with R.id.ji. With default
                        // tab views, getCustomView() returns null and this throws.
                        TextView titleView = newsTab.getTabAt(i).getCustomView().findViewById(R.id.ji);

                        if (i == position) {
                            titleView.setTextColor(getResources().getColor(R.color.e9));
                        } else {
                            titleView.setTextColor(getResources().getColor(R.color.e8));
                        }
                    }
                    selectTab = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Launching with enter_mode set to 1 opens directly on the center tab, but only for a
            // logged-in user and only when that tab exists.
            if (getIntent() != null) {
                if (newsTab.getTabCount() > 1 && SocialAccountManager.getInstance().isLoggedIn()){
                    if (getIntent().getIntExtra("enter_mode", 0) == 1) {
                        newsTab.getTabAt(TAB_CENTER_INDEX).select();
                    }
                }
            }
        }
    }

    public void initView() {
        View statusLayout = findViewById(R.id.g4);
        translucentSystemBar("statusbar_bg", "navigationbar_bg");
        fitSystemWindow(statusLayout);
        paddingSystemWindow(statusLayout, true, true);
        newsViewPager = findViewById(R.id.h4);
        newsTab = findViewById(R.id.h7);
        tabTipView = findViewById(R.id.jj);
        // The adapter is attached before setupWithViewPager and initViewPager run, so the tab
        // strip is built from this adapter's pages.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        newsViewPager.setAdapter(pagerAdapter);

        // The tip view starts the same login flow as tapping the center tab while logged out, and
        // hides itself for good through the tab_click pref.
        tabTipView.setOnClickListener(view -> {
            showEarnLoginDialog();
            loggingIn = true;
            clickTip = true;
            tabTipView.setVisibility(View.GONE);
            PrefsUtil.putBoolean(this, "app_prefs", "tab_click", true);
        });
        if (SocialAccountManager.getInstance().isActivated()){
            newsTab.setVisibility(View.VISIBLE);
            newsTab.setupWithViewPager(newsViewPager);
            initViewPager(true);
            // The tip shows only if it was never clicked and the user is not logged in.
            clickTip = PrefsUtil.getBoolean(this, "app_prefs", "tab_click", false);
            if (!clickTip && !SocialAccountManager.getInstance().isLoggedIn()){
                tabTipView.setVisibility(View.VISIBLE);
            } else {
                tabTipView.setVisibility(View.GONE);
            }
        }else{
            newsTab.setVisibility(View.GONE);
            initViewPager(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Logger.info("onBackPressed, selectTab:" + selectTab);
        // Back from any page after the first selects page 0 instead of leaving; only Back on page
        // 0 reaches the default handling.
        if (selectTab > 0 && newsTab != null) {
            newsTab.getTabAt(0).select();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("onDestroy");
        DataProvider.getInstance().release();
    }

    @Override
    public void onSocialSuccess(User user) {
        super.onSocialSuccess(user);
        // getNewUserGift runs on every successful login. The tab jump and page reload happen only
        // for logins started from the center tab or the tip.
        getNewUserGift();
        if (loggingIn) {
            if (newsTab.getTabCount() > 1) {
                newsTab.getTabAt(TAB_CENTER_INDEX).select();
                // The fragment getItem returns for the center position gets its URL recomputed and
                // reloaded, now that the account is logged in.
                Fragment fragment = pagerAdapter.getItem(TAB_CENTER_INDEX);
                if (fragment != null && fragment instanceof CenterFragment) {
                    ((CenterFragment) fragment).setUpUrl(true);
                }
            }
            // Cleared after use, so a later login started elsewhere does not jump tabs.
            loggingIn = false;
        }

    }

    @Override
    public void setVisibleEarnAppView(boolean visible) {
        if (visible) {
            // The pager is rebuilt only when going from one page to two; a repeat call with the
            // same visibility does nothing.
            if (pagerAdapter.getCount() <= 1) {
                // Old page views are removed and a new adapter is attached before the tab strip is
                // linked again, so tabs and pages both come from the new page list.
                newsViewPager.removeAllViews();
                pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
                newsViewPager.setAdapter(pagerAdapter);
                if (!clickTip && !SocialAccountManager.getInstance().isLoggedIn()){
                    tabTipView.setVisibility(View.VISIBLE);
                } else {
                    tabTipView.setVisibility(View.GONE);
                }
                newsTab.setVisibility(View.VISIBLE);
                newsTab.setupWithViewPager(newsViewPager);
                // selectTab is reset to 0 so that Back does not try to leave a page that no longer
                // exists.
                selectTab = 0;
                initViewPager(true);
            }
        } else {
            // Going from two pages to one drops the center page and hides the tab strip.
            if (pagerAdapter.getCount() > 1) {
                newsViewPager.removeAllViews();
                pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
                newsViewPager.setAdapter(pagerAdapter);
                newsTab.setVisibility(View.GONE);
                newsTab.setupWithViewPager(newsViewPager);
                selectTab = 0;
                initViewPager(false);
            }
        }
    }
}
