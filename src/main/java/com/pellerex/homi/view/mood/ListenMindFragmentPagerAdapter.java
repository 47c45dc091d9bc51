/*
 * Serves ViewPager pages from a list of prebuilt fragments, where the page index equals the list
 * index. getItem returns the instance held in the list instead of creating a new one.
 */
package com.pellerex.homi.view.mood;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 分页：每页一个 Fragment（听心事广场、话题广场）。
 */
public class ListenMindFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> mFragments;

    public ListenMindFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
