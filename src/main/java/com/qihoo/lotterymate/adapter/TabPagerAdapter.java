/*
 * Feeds a ViewPager with fragment pages, each described by a TabInfo holding a title, a fragment
 * class and an argument bundle. The constructors bind the adapter to the pager at once, and each
 * addTab appends an entry and notifies the pager, so tabs can be added after construction. The
 * fragment manager caches pages under tags built from getItemId. instantiateItem records each live
 * fragment on its TabInfo, where getFragment and getItemPosition later find it.
 */
package com.qihoo.lotterymate.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    protected final FragmentActivity mContext;
    protected final List<TabInfo> mTabs = new ArrayList<>();
    protected final ViewPager mViewPager;
    private int mGeneration;

    /**
     * Uses the fragment's child fragment manager, so the pages are nested in that fragment rather
     * than in its activity.
     */
    public TabPagerAdapter(Fragment fragment, ViewPager pager) {
        super(fragment.getChildFragmentManager());
        this.mContext = fragment.getActivity();
        this.mViewPager = pager;

        this.mViewPager.setAdapter(this);
    }

    public TabPagerAdapter(FragmentActivity activity, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        this.mContext = activity;
        this.mViewPager = pager;

        this.mViewPager.setAdapter(this);
    }

    /**
     * Resolves the title from a string resource id; an entry with a null title or class is dropped
     * without notifying.
     */
    public void addTab(int _tag, Class<?> _class, Bundle _args) {
        String tag = mContext.getResources().getString(_tag);
        if (tag != null && _class != null) {
            TabInfo info = new TabInfo(tag, _class, _args);
            mTabs.add(info);
            notifyDataSetChanged();
        }
    }

    public void addTab(String _tag, Class<?> _class, Bundle _args) {
        if (_tag != null && _class != null) {
            TabInfo info = new TabInfo(_tag, _class, _args);
            mTabs.add(info);
            notifyDataSetChanged();
        }
    }

    public void clearAllTabs() {
        // Item ids include a generation, so tabs added after clearing get new fragments instead
        // of those that earlier tabs left at the same positions.
        mTabs.clear();
        mGeneration++;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f;
        if (position >= 0 && position < mTabs.size()) {
            TabInfo info = mTabs.get(position);
            f = Fragment.instantiate(mContext, info.clss.getName(), info.args);
        } else {
            f = null;
        }
        return f;
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        Fragment createFragment;
        if (container != null && position >= 0 && position < mTabs.size()) {
            TabInfo info = mTabs.get(position);
            info.fragment = (Fragment) super.instantiateItem(container, position);
            createFragment = info.fragment;
        } else {
            createFragment = null;
        }
        return createFragment;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public long getItemId(int position) {
        return ((long) mGeneration << 32) | position;
    }

    @Override
    public int getItemPosition(Object object) {
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).fragment == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    public Fragment getFragment(int position) {
        Fragment fragment;
        if (position >= 0 && position < mTabs.size()) {
            TabInfo info = mTabs.get(position);
            fragment =  info.fragment;
        } else {
            fragment = null;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence charSequence;
        if (position >= 0 && position < mTabs.size()) {
            TabInfo mTabInfo = mTabs.get(position);
            charSequence = mTabInfo.tag;
        } else {
            charSequence = null;
        }
        return charSequence;
    }

    public int preIndex = -1;

    /**
     * fragment stays null until instantiateItem runs for this entry.
     */
    public static final class TabInfo {
        public final Class<?> clss;
        public final Bundle args;
        public final String tag;
        public Fragment fragment;

        public TabInfo(String _tag, Class<?> _class, Bundle _args) {
            tag = _tag;
            clss = _class;
            args = _args;
        }
    }
}
