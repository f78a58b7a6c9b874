package com.zalleren.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the home waterfall, one fragment per top category. Page ids follow the fragment
 * instances, so a new list (after a language change) replaces the old pages.
 */
public class LitbReUIWaterFallFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;

    public LitbReUIWaterFallFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public long getItemId(int position) {
        return System.identityHashCode(mFragments.get(position));
    }
}
