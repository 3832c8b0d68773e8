/*
 * Turns the grouped match data held by BaseBattleListAdapter (group maps keyed by strings, and
 * child lists of BattleInfoItem) into an expandable list of date headers and match rows. Each
 * child is classified by its match state: not-started, delayed and undetermined matches use a
 * layout with a mark checkbox, and every other state uses a layout that shows the score and live
 * state. getChildType drives both the layout picked at inflation and the binding branch that runs,
 * and getChildTypeCount reports those two types so that recycled views keep a matching layout. The
 * height helpers measure freshly inflated layouts without constraints, and configureTreeHeader
 * copies the group date into the header view it is given.
 */
package com.qihoo.lotterymate.match.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.MatchState;
import com.qihoo.lotterymate.match.GameLiveHelper;
import com.qihoo.lotterymate.match.model.battleinfo.BattleInfoItem;

@SuppressLint("InflateParams")
public class AllBattleListAdapter extends BaseBattleListAdapter {
	/**
	 * Child view type values; they must stay within 0 to getChildTypeCount()-1 because the list
	 * recycles convertViews per type.
	 */
	private static final int LAYOUT_TYPE_FIGHTING = 0;
	private static final int LAYOUT_TYPE_CHECKABLE = 1;

	public AllBattleListAdapter(Context context, int tabID) {
		super(context, tabID);
	}

	@Override
	protected int getType() {
		return GameLiveHelper.LIVE_TYPE_ALL;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holderGroup;
		// Inflating with a null parent means the root layout params of the group layout are not
		// applied. Storing the holder as the tag lets recycled views skip the findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapterview_battle_group, null);
			holderGroup = new GroupViewHolder(convertView);
			convertView.setTag(holderGroup);
		}else{
			holderGroup=(GroupViewHolder)convertView.getTag();
		}
		// The "date" entry of the group map fills the header, and an empty string is passed as the
		// second value.
		holderGroup.setData(getGroup(groupPosition).get("date"), "");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		ChildViewHolder holderChild;
		// A recycled view arrives only for the same child type, so the layout chosen here always
		// matches the binding branch below.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					getLayoutRes(getChildType(groupPosition, childPosition)),
					parent, false);
			holderChild = new ChildViewHolder(view);
			view.setTag(holderChild);
		} else {
			holderChild = (ChildViewHolder) view.getTag();
		}
		// The last child in a group gets the end background. For example, in a group of 3
		// children, childPosition 2 gets bg_match_list_child_end.
		if (isLastChild) {
			view.setBackgroundResource(R.drawable.bg_match_list_child_end);
		} else {
			view.setBackgroundResource(R.drawable.bg_match_list_child);
		}
		BattleInfoItem battleInfo = children.get(groupPosition).get(
				childPosition);
		// Falls back to the start time when the first-match time is null or empty. matchTime then
		// feeds both the match-state view and the league view.
		String matchTime = battleInfo.getFirstMatchTime();
		if (TextUtils.isEmpty(matchTime)) {
			matchTime = battleInfo.getStartTime();
		}

		setDisplayInfo(holderChild, battleInfo);
		// Checkable rows only wire the mark checkbox. Other rows show the full-time score and the
		// live state instead.
		if (getChildType(groupPosition, childPosition) == LAYOUT_TYPE_CHECKABLE) {
			setMarkButtonListener(holderChild.cbxMark, battleInfo,
					groupPosition, childPosition);
		} else {
			setScore(holderChild.tvScore, battleInfo.getHomeWholeGoals(),battleInfo.getAwayWholeGoals(), 
					battleInfo.getMatchState());
			setMatchState(holderChild.tvMatchState, battleInfo.getMatchState(),
					matchTime, battleInfo.getHalfTime(),
					battleInfo.getLiveLinkFlag());
		}
		setLeagueView(holderChild.tvLeagueName, battleInfo.getLeagueName(),
				battleInfo.getMatchState(), matchTime,
				battleInfo.getLiveLinkFlag());
		setTeamInfo(holderChild.tvHomeName, battleInfo.getHostName(),
				holderChild.logoHome, battleInfo.getHomeId(), true);
		setTeamInfo(holderChild.tvAwayName, battleInfo.getInvestName(),
				holderChild.logoAway, battleInfo.getAwayId(), false);
		return view;
	}

	@Override
	public int getTabID() {
		return GameLiveHelper.LIVE_TYPE_ALL;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Inflates a throwaway group layout and measures it with UNSPECIFIED specs, so the result is
	 * its natural height regardless of any parent; each call inflates again.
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
	 * Measures the checkable child layout in the same way as getGroupHeight.
	 */
	@Override
	public int getChildHeight() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.adapterview_match_list_collectionable, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));// 根据子View计算出自己的大小
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	@Override
	public void configureTreeHeader(View header, int groupPosition,
			int childPosition, int alpha, boolean isGroupExpand) {
		// Expects the header to contain group_tv_date; the "date" value is cast to CharSequence.
		TextView tvDate = (TextView) header.findViewById(R.id.group_tv_date);
		tvDate.setText((CharSequence) getGroup(groupPosition).get("date"));
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	/**
	 * For example, a match in state MatchState.DELAY returns LAYOUT_TYPE_CHECKABLE (1), while any
	 * state outside the three listed cases returns LAYOUT_TYPE_FIGHTING (0).
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		BattleInfoItem item = children.get(groupPosition)
				.get(childPosition);
		int stateId = item.getMatchState();
		switch (stateId) {
		case MatchState.NOT_STARTED:
		case MatchState.DELAY:
		case MatchState.UNDETERMINATED:
			return LAYOUT_TYPE_CHECKABLE;
		default:
			return LAYOUT_TYPE_FIGHTING;
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Type 0 maps to the fighting layout; any other value, including 1, maps to the checkable
	 * layout.
	 */
	private int getLayoutRes(int type) {
		int resID = 0;
		switch (type) {
		case 0:
			resID = R.layout.adapterview_match_list_fighting;
			break;
		default:
			resID = R.layout.adapterview_match_list_collectionable;
			break;
		}

		return resID;
	}

	@Override
	public void filter() {

	}

	private void setDisplayInfo(ChildViewHolder holder, BattleInfoItem item) {
	}

}
