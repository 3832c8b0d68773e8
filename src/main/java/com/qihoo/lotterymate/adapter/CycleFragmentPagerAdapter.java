/*
 * Shows fragments from a PagerManager in a repeating cycle. It reports Integer.MAX_VALUE pages and
 * maps each page index to a fragment with a modulo on the manager's fragment count.
 * setPagerManager must be called before the pager asks for items or titles.
 */
package com.qihoo.lotterymate.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.qihoo.lotterymate.widgets.springindicator.viewpager.PagerManager;

public class CycleFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private static final int INT_MAX = Integer.MAX_VALUE;
    private PagerManager pagerManager;

    public CycleFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setPagerManager(PagerManager manager) {
        pagerManager = manager;
    }

    @Override
    public Fragment getItem(int i) {
        return pagerManager.getItem(getCyclePostion(i));
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    private int getCyclePostion(int i) {
        // Example: with 4 fragments, page 10 maps to 10 % 4 = 2. A null manager or zero fragments
        // maps every page to 0, which avoids a modulo by zero.
        return pagerManager == null || pagerManager.getFragmentCount() == 0 ? 0 : i % pagerManager.getFragmentCount();
    }


    @Override
    public CharSequence getPageTitle(int i) {
        return pagerManager.hasTitles()?pagerManager.getTitle(getCyclePostion(i)):super.getPageTitle(getCyclePostion(i));
    }

}
