package app.tabs;

import androidx.fragment.app.Fragment;

import b.l.b.r;
import b.l.b.w;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends w {
    public final List<Fragment> fragments = new ArrayList<>();

    public final List<String> titles = new ArrayList<>();

    /**
     * The count reported to the pager is the fragments list size; titles are kept separately, so
     * both lists need matching order.
     */
    public TabPagerAdapter(r fm) {
        super(fm, 1);
    }


    @Override
    public int c() {
        return fragments.size();
    }

}
