/*
 * Backs a ViewPager with fragments passed in at construction. FragmentPagerAdapter keeps each
 * fragment in the FragmentManager once it is created, so getItem runs once per position.
 */
package cn.com.torreren.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments, titled by the title at the same index.
 */
public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept by reference, and the page count is fragments.size(), so a change to the list needs
     * notifyDataSetChanged.
     */
    private final List<Fragment> fragments;
    private final List<String> titles;

    public SimpleFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A titles list that is null or shorter than the fragments gives null: with 3 fragments
        // and 2 titles, page 2 has no title.
        if (titles == null || position >= titles.size()) {
            return null;
        }
        return titles.get(position);
    }
}
