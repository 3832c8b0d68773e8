/*
 * Turns the "my concern" battle data into an expandable list in which every child uses one layout
 * with a mark checkbox, whatever the match state. Group headers are filled from the group map, and
 * each child row gets the mark listener for its match. The height helpers measure freshly inflated
 * group and child layouts without constraints, while configureTreeHeader leaves the header view
 * unchanged.
 */
package com.qihoo.lotterymate.match.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.match.GameLiveHelper;
import com.qihoo.lotterymate.match.model.battleinfo.BattleInfoItem;

@SuppressLint("InflateParams")
public class AttentionBattleListAdapter extends BaseBattleListAdapter {

	public AttentionBattleListAdapter(Context context, int tabID) {
		super(context, tabID);
	}

	@Override
	protected int getType() {
		return GameLiveHelper.LIVE_TYPE_MY_CONCERN;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holderGroup;
		// Inflates without a parent and stores the holder as the tag, so recycled headers reuse
		// their looked-up views.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapterview_battle_group, null);
			holderGroup = new GroupViewHolder(convertView);
			convertView.setTag(holderGroup);
		} else {
			holderGroup = (GroupViewHolder) convertView.getTag();
		}
		if (TextUtils.isEmpty(groups.get(groupPosition).get("issue"))) {
			holderGroup.tvDate.setText("第"
					+ groups.get(groupPosition).get("issue") + "期");

		}
		// the date always replaces any issue text set above
		holderGroup.tvDate.setText(groups.get(groupPosition).get("date"));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holderChild;
		// All children use adapterview_match_list, so any recycled convertView has the same
		// structure and can be rebound directly.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapterview_match_list, null);
			holderChild = new ChildViewHolder(convertView);
			convertView.setTag(holderChild);
		} else {
			holderChild = (ChildViewHolder) convertView.getTag();
		}

		BattleInfoItem battleInfo = children.get(groupPosition)
				.get(childPosition);
		setDisplayInfo(holderChild, battleInfo);

		// Every child gets the mark listener along with its group and child positions.
		setMarkButtonListener(holderChild.cbxMark, battleInfo, groupPosition,childPosition);

		return convertView;
	}

	/**
	 * Inflates a throwaway group layout on each call and measures it with UNSPECIFIED specs to get
	 * its natural height.
	 */
	@Override
	public int getGroupHeight() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.adapterview_battle_group, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));// 根据子View计算出自己的大小
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	/**
	 * Measures adapterview_match_list the same way, which is the same layout getChildView
	 * inflates.
	 */
	@Override
	public int getChildHeight() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.adapterview_match_list, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));// 根据子View计算出自己的大小
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	/**
	 * Returns the same constant as getType, not the tabID passed to the constructor.
	 */
	@Override
	public int getTabID() {
		return GameLiveHelper.LIVE_TYPE_MY_CONCERN;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public void configureTreeHeader(View header, int groupPosition,
			int childPosition, int alpha, boolean isGroupExpand) {

	}

	@Override
	public void filter() {

	}

	private void setDisplayInfo(ChildViewHolder holder, BattleInfoItem item) {
	}

}
