/*
 * Home screen fragment that inflates its layout once and links a tab strip to a ViewPager showing
 * six fixed news categories. It also hosts a native banner card whose lifecycle follows the
 * fragment's. onCreateView builds the views and adapter, initViewPager fills the adapter, and the
 * later lifecycle callbacks show, pause, resume and destroy the banner. The root view is cached,
 * so recreating the view does not rebuild the pager or tabs.
 */
package in.fenvaren.app.ui.main;

import common.util.log.Logger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.fenvaren.R;
import in.fenvaren.app.bean.HomeTab;
import in.fenvaren.phone.base.BaseFragment;
import in.fenvaren.phone.util.DensityUtils;
import in.fenvaren.phone.page.activity.BaseMainActivity;
import in.fenvaren.phone.widget.InNewsNativeBannerAdCardLayoutEx;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    private View rootLayout;
    private InNewsNativeBannerAdCardLayoutEx nativeBannerCardLayoutEx;
    private TabLayout tabLayout;
    private ViewPager homePager;
    private NewsPagerAdapter newsPagerAdapter;
    /**
     * Page selected after the tabs are filled. Nothing in this class changes it, so the pager
     * opens on the first category.
     */
    private int indexTab = 0;

    public static HomeFragment getIns() {
        return new HomeFragment();
    }

    private void initView() {
        tabLayout = rootLayout.findViewById(R.id.gz);
        tabLayout.setSelectedTabIndicatorHeight(DensityUtils.dpToPx(2f));
        homePager = rootLayout.findViewById(R.id.gy);
        rootLayout.findViewById(R.id.kb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteFriends();
            }
        });
        nativeBannerCardLayoutEx = rootLayout.findViewById(R.id.fr);
        nativeBannerCardLayoutEx.init(3, 20);
        newsPagerAdapter = new NewsPagerAdapter(getChildFragmentManager());
        homePager.setAdapter(newsPagerAdapter);
        // The tab strip is linked before the adapter is filled, so notifyDataSetChanged in
        // initViewPager makes it rebuild its tabs from the six titles.
        tabLayout.setupWithViewPager(homePager);
        initViewPager();
    }

    private void initViewPager() {
        // Tab ids run from 1 to 6, titles come from string resources, and keys are plain category
        // words. HomeTab equality ignores the key, so ids and titles must stay distinct for tabs
        // to be told apart.
        List<HomeTab> homeTabs = new ArrayList<>();
        homeTabs.add(new HomeTab(1, getResources().getString(R.string.entertainment),"entertainment"));
        homeTabs.add(new HomeTab(2, getResources().getString(R.string.health),"health"));
        homeTabs.add(new HomeTab(3, getResources().getString(R.string.sports),"sports"));
        homeTabs.add(new HomeTab(4, getResources().getString(R.string.business),"business"));
        homeTabs.add(new HomeTab(5, getResources().getString(R.string.technology),"technology"));
        homeTabs.add(new HomeTab(6, getResources().getString(R.string.science), "science"));
        newsPagerAdapter.setNewsHomeTabs(homeTabs);
        newsPagerAdapter.notifyDataSetChanged();
        homePager.setCurrentItem(indexTab);
    }

    private void inviteFriends() {
        BaseMainActivity.onInviteFriends(getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host's layout ids are set only when the activity is a BaseMainActivity; any other
        // host is skipped.
        if (getActivity() != null) {
            if (getActivity() instanceof BaseMainActivity) {
                ((BaseMainActivity) getActivity()).setMainLayoutId(0, 0, R.id.dx, 0, R.id.dw);
            }
        }
        Logger.info("onActivityCreated, showNext:" + nativeBannerCardLayoutEx);
        // The banner field is null before initView runs and after onDestroy, so each lifecycle
        // callback checks it first.
        if (nativeBannerCardLayoutEx != null) {
            nativeBannerCardLayoutEx.showNext();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Later calls return the cached root and skip initView, keeping the existing adapter and
        // banner.
        if (rootLayout != null) return rootLayout;
        rootLayout = inflater.inflate(R.layout.bi, container, false);
        initView();
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying and then clearing the banner stops later pause or resume calls from reaching
        // a destroyed banner.
        if (nativeBannerCardLayoutEx != null) {
            nativeBannerCardLayoutEx.destroy();
            nativeBannerCardLayoutEx = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("onPause");
        if (nativeBannerCardLayoutEx != null) {
            nativeBannerCardLayoutEx.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("onResume");
        if (nativeBannerCardLayoutEx != null) {
            nativeBannerCardLayoutEx.resume();
        }
    }
}
