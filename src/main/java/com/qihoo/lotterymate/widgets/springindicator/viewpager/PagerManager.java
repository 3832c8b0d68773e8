/*
 * Holds the caller's fragment and title lists by reference and reads them directly by position.
 * getFragmentCount reports 0 for a null list, and hasTitles is false for null or empty titles, so
 * hasTitles should be checked before getTitle.
 */
package com.qihoo.lotterymate.widgets.springindicator.viewpager;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * 循环ViewPager的页面：一组Fragment及其标题（标题可为空）
 */
public class PagerManager {

    private final List<Fragment> mFragments;
    private final List<String> mTitles;

    public PagerManager(List<Fragment> fragments, List<String> titles) {
        mFragments = fragments;
        mTitles = titles;
    }

    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    public int getFragmentCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    public boolean hasTitles() {
        return mTitles != null && !mTitles.isEmpty();
    }

    public String getTitle(int position) {
        return mTitles.get(position);
    }
}
