package in.fenvaren.app.ui.main;

import androidx.fragment.app.Fragment;

/**
 * One page of the main pager: id 100 is the home page (HomeFragment), 101 the center page
 * (CenterFragment). The fragment may be given up front; otherwise MainPagerAdapter creates it and
 * keeps the live one here.
 */
public class Page {
    public final int id;
    public Fragment fragment;
    public final String title;

    public Page(int id, Fragment fragment, String title) {
        this.id = id;
        this.fragment = fragment;
        this.title = title;
    }
}
