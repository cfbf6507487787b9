/*
 * Feeds a ViewPager from two parallel lists, returning the fragment and the title at the same
 * index; both lists are kept by reference. The page count comes from fragments alone, so titles
 * needs at least as many entries or getPageTitle throws IndexOutOfBoundsException.
 */
package com.bokecc.szmainmodule.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bokecc.szmainmodule.classlist.LazyBaseFragment;

import java.util.List;

public class FragmentTitlePagerAdapter extends FragmentPagerAdapter {
    private List<LazyBaseFragment> fragments;
    private List<String> titles;

    public FragmentTitlePagerAdapter(FragmentManager fm, List<LazyBaseFragment> fragments, List<String> titles) {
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
        return titles.get(position);
    }
}
