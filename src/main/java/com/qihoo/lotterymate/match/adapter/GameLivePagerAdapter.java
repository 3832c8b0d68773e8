package com.qihoo.lotterymate.match.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qihoo.lotterymate.match.fragment.BattleListFragment;

import java.util.ArrayList;

/**
 * The live-score pages in MatchFragment's tab order (TAB_FOCUS, TAB_LOTTERY_FOOTBALL, TAB_ALL,
 * TAB_ATTENTION). Titles are fixed by position, so they can be read before the pages are set.
 */
public class GameLivePagerAdapter extends FragmentPagerAdapter {

	private static final String[] TITLES = {"焦点", "竞彩足球", "全部", "关注"};

	private ArrayList<BattleListFragment> fragments = new ArrayList<BattleListFragment>();

	public GameLivePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setFragments(ArrayList<BattleListFragment> fragments) {
		this.fragments.clear();
		this.fragments.addAll(fragments);
		notifyDataSetChanged();
	}

	public BattleListFragment getFragment(int position) {
		return fragments.get(position);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
