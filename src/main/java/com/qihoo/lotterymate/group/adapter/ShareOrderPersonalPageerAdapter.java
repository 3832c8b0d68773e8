/*
 * Feeds a ViewPager with fragments paired with page titles, kept in an ordered list of
 * FragmentsInfo entries. addInfo appends one entry, updateInfos replaces them all and setInfoTitle
 * renames one, and each notifies the pager after a change. getItem, getPageTitle and getFragment
 * read by index without bounds checks, so positions must be below getCount.
 */
package com.qihoo.lotterymate.group.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.group.model.FragmentsInfo;

import java.util.ArrayList;

public class ShareOrderPersonalPageerAdapter extends FragmentPagerAdapter {
	FragmentManager fm;
	private ArrayList<FragmentsInfo> infos = new ArrayList<FragmentsInfo>();


	public ShareOrderPersonalPageerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}
	
	public void addInfo(String title, BaseFragment fragment) {
		// Empty titles and null fragments are dropped silently, so the page count can be lower
		// than the number of calls.
		if(TextUtils.isEmpty(title) || fragment == null) {
			return;
		}
		FragmentsInfo info = new FragmentsInfo(fragment, title);
		infos.add(info);
		notifyDataSetChanged();
	}
	

	public void updateInfos(ArrayList<FragmentsInfo> list) {
		infos.clear();
		if (list == null || list.size() < 1)  {
			notifyDataSetChanged();
			return;
		} else {
			infos.addAll(list);
			notifyDataSetChanged();
		}
	}
	
	public void setInfoTitle(int position, String title) {
	    // An out-of-range position or an empty title leaves the list unchanged and sends no
	    // notification; with 3 pages, position 3 is ignored.
	    if (position < 0 || position > infos.size() -1 || TextUtils.isEmpty(title)) {
	        return;
	    }
	    FragmentsInfo info = infos.get(position);
	    info.title = title;
	    notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int arg0) {
		return infos.get(arg0).fragment;
	}
	
	@Override
    public CharSequence getPageTitle(int position) {
        return infos.get(position).title;
    }

	@Override
	public int getCount() {
	    return infos.size();
	}
	
	public BaseFragment getFragment(int pageIndex) {
	    return infos.get(pageIndex).fragment;
	}
	
}
