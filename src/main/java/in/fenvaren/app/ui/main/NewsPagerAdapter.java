/*
 * Supplies one NewsFragment per home tab to a FragmentStatePagerAdapter. The constructor collects
 * the NewsFragment instances the fragment manager already holds. setNewsHomeTabs replaces the tab
 * list and rebuilds the fragment list in tab order: it reuses a fragment whose current tab equals
 * the tab, and otherwise creates one with getIns. Page titles come from the tab names.
 */
package in.fenvaren.app.ui.main;

import common.util.log.Logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import in.fenvaren.app.bean.HomeTab;

import java.util.ArrayList;
import java.util.List;

public class NewsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Starts as the existing NewsFragments, then is rebuilt in tab order by setFragments. getCount
     * and getItem read from it.
     */
    private List<Fragment> newsFragments;
    private List<HomeTab> newsTypes = new ArrayList<>();

    public NewsPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        Logger.debug("create, this:" + this + ", getFragments" + fragmentManager.getFragments());
        newsFragments = new ArrayList<>();
        List<Fragment> oldFragments = fragmentManager.getFragments();
        if (oldFragments != null) {
            for (Fragment f : oldFragments) {
                if (f instanceof NewsFragment) {
                    newsFragments.add(f);
                }
            }
            Logger.debug("size in:" + oldFragments.size() + ", news:" + newsFragments.size());
        }

    }

    private void setFragments() {
        // An empty tab list leaves the fragment list and the pages unchanged.
        if (newsTypes == null || newsTypes.isEmpty()) return;
        List<Fragment> temp = new ArrayList<>();
        for (HomeTab type : newsTypes) {
            Fragment f = null;
            //已经创建过
            if (newsFragments.size() > 0) {
                for (Fragment fragment : newsFragments) {
                    if (fragment instanceof NewsFragment) {
                        NewsFragment news = (NewsFragment) fragment;
                        // Matching uses HomeTab.equals against each fragment's current tab. A
                        // fragment without a tab reports the default tab with id -1.
                        if (news.getCurrentHomeTab().equals(type)) {
                            f = fragment;
                            Logger.debug("use same NewsHomeTab:" + type);
                            break;
                        }
                    }
                }
            }
            if (f == null) {
                Logger.debug("create NewsHomeTab:" + type);
                f = NewsFragment.getIns(type);
            }
            temp.add(f);
        }
        // Fragments that match no tab are dropped from the new list.
        newsFragments = temp;
        Logger.debug("setFragments, newsTypes:" + newsTypes + ", newsFragments:" + newsFragments);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return newsFragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return newsFragments.get(position);
    }

    public List<HomeTab> getNewsHomeTabs() {
        return newsTypes;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Returns null for a position past the end of the tab list.
        if (newsTypes.size() > position) {
            return newsTypes.get(position).name;
        }
        return null;
    }

    public void setNewsHomeTabs(List<HomeTab> types) {
        // Copies the caller's elements into the adapter's own list, so later changes to the
        // caller's list do not affect the pages. The copy and the rebuild run inside one lock on
        // this adapter.
        synchronized (this) {
            newsTypes.clear();
            int count = types.size();
            for (int i = 0; i < count; i++) {
                newsTypes.add(types.get(i));
            }
            setFragments();
        }
    }
}
