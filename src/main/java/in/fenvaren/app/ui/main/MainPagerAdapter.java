/*
 * Feeds the main ViewPager from a list of Page records and creates each page's fragment lazily: id
 * 101 gets a new CenterFragment, any other id HomeFragment.getIns(). FragmentPagerAdapter may
 * restore a fragment the FragmentManager still holds, so instantiateItem writes whatever fragment
 * it returns back into the Page, and getItem then hands out that live fragment rather than a
 * second one.
 */
package in.fenvaren.app.ui.main;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of the main screen's pages. getItem returns the page's live fragment: the one the pager
 * shows, also when the fragment manager already held it from an earlier adapter.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private final List<Page> pages = new ArrayList<>();

    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Copies the entries, so later changes to newPages do not reach the adapter.
     */
    public void setPages(List<Page> newPages) {
        pages.clear();
        pages.addAll(newPages);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Page page = pages.get(position);
        if (page.fragment == null) {
            page.fragment = page.id == 101 ? new CenterFragment() : HomeFragment.getIns();
        }
        return page.fragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass calls getItem only when the FragmentManager has no fragment for this
        // position.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages.get(position).fragment = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }
}
