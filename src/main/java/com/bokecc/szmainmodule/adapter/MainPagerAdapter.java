/*
 * Feeds a ViewPager from two parallel lists: each page index maps to the ClassListFragment and the
 * tab title at that same index. The page count comes from the fragment list alone, so titles needs
 * at least as many entries as fragments.
 */
package com.bokecc.szmainmodule.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bokecc.szmainmodule.classlist.ClassListFragment;

import java.util.List;

/**
 * ViewPager适配器
 */

public class MainPagerAdapter extends FragmentPagerAdapter {

    private List<ClassListFragment> fragments;
    private List<String> titles;

    public MainPagerAdapter(FragmentManager fm, List<ClassListFragment> fragments, List<String> titles) {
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
