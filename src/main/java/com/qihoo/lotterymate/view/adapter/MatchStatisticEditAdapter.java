/*
 * Backs an editable list of goal entries for one team, each with a goal type, a scorer and an
 * assister. The hosting screen sizes the list with setItemCount or replaces it with updateList,
 * and fills members through updateGoalOrAssistMember or updateItem. It then calls getStatistic,
 * which validates through isDataReady and serializes the valid entries into one string tagged with
 * the team id from setMatchIdAndTeamId. Rows render differently when the context is
 * MatchStatisticEditActivity, greying empty members and hiding entries whose type is outside 1 to
 * 4.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.MatchStatisticEditActivity;
import com.qihoo.lotterymate.model.GoalItem;
import com.qihoo.lotterymate.model.SigninMember;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MatchStatisticEditAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<GoalItem> mList;
	private ArrayList<SigninMember> listSigninMembers;
	private ArrayList<String> listNames;
	private String[] goalType;
	/**
	 * Prefix of every serialized entry; it stays null until setMatchIdAndTeamId is called.
	 */
	private String teamId;

	public void setMatchIdAndTeamId(String matchId, String teamId) {
		this.teamId = teamId;
	}

	public MatchStatisticEditAdapter(Context context) {
		this.context = context;
		listSigninMembers = new ArrayList<>();
		listNames = new ArrayList<>();
		mList = new ArrayList<>();
		goalType = context.getResources().getStringArray(R.array.goal_type);
	}

	/**
	 * Rebuilds the member list and a parallel list of display names at the same indexes,
	 * preferring each member's team nickname and falling back to the user name. A null or empty
	 * list leaves both empty.
	 */
	public void updateSignInList(List<SigninMember> list) {
		listSigninMembers.clear();
		listNames.clear();
		if (list != null && list.size() > 0) {
			listSigninMembers.addAll(list);
			for (int i = 0; i < listSigninMembers.size(); i++) {
				if (!TextUtils.isEmpty(listSigninMembers.get(i).getNickInTeam())) {
					listNames.add(listSigninMembers.get(i).getNickInTeam());
				} else {
					listNames.add(listSigninMembers.get(i).getUserName());
				}
			}
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public GoalItem getItem(int position) {
		// Returns null for out-of-range positions instead of throwing.
		return position >= 0 && position <= getCount() - 1 ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateList(List<GoalItem> list) {
		// A null or empty list leaves the current entries in place; the view is refreshed either
		// way.
		if (list != null && list.size() > 0) {
			mList.clear();
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		GoalItem goalItem = getItem(position);
		ViewHolder vh = null;
		if (rowView == null) {
			rowView = LayoutInflater.from(context).inflate(R.layout.adapterview_match_statistics, parent, false);
			vh = new ViewHolder();
			vh.tvAssist = (TextView) rowView.findViewById(R.id.tv_assist);
			vh.tvGoal = (TextView) rowView.findViewById(R.id.tv_goal);
			vh.tvPosition = (TextView) rowView.findViewById(R.id.tv_position);
			vh.tvGoalType = (TextView) rowView.findViewById(R.id.tv_goal_type);
			vh.tvEmpty = (TextView) rowView.findViewById(R.id.tv_empty);
			rowView.setTag(vh);
		} else {
			vh = (ViewHolder) rowView.getTag();
		}
		// The last row gets the end background; because rows are recycled, every row resets its
		// background here.
		if (position == getCount() - 1) {
			rowView.setBackgroundResource(R.drawable.bg_match_list_child_end);
		} else {
			rowView.setBackgroundResource(R.drawable.bg_match_list_child);
		}
		updateMemberText(vh.tvGoal, goalItem.getGoalType(), goalItem.getGoals(), goalItem.getGoalUserName(),
				goalItem.getGoalNickInTeam());
		updateMemberText(vh.tvAssist, goalItem.getGoalType(), goalItem.getAssist(), goalItem.getAssistUserName(),
				goalItem.getAssistNickInTeam());
		vh.tvPosition.setText((position + 1) + "");

		if (context instanceof MatchStatisticEditActivity) {
			// In the edit screen, an entry whose type is outside 1 to 4 shows only the empty
			// placeholder.
			if (goalItem.getGoalType() > 4 || goalItem.getGoalType() < 1) {
				vh.tvEmpty.setVisibility(View.VISIBLE);
				vh.tvAssist.setVisibility(View.GONE);
				vh.tvGoal.setVisibility(View.GONE);
				vh.tvGoalType.setVisibility(View.GONE);
			} else {
				vh.tvEmpty.setVisibility(View.GONE);
				vh.tvAssist.setVisibility(View.VISIBLE);
				vh.tvGoal.setVisibility(View.VISIBLE);
				vh.tvGoalType.setVisibility(View.VISIBLE);
			}
		} else {
			vh.tvEmpty.setVisibility(View.GONE);
		}

		if (goalItem.getGoalType() <= 0 || goalItem.getGoalType() >= 5) {
			vh.tvGoalType.setText("");
		} else {
			// Types 1 to 4 index the goal_type string array from 0, so type 3 shows its third
			// label.
			vh.tvGoalType.setText(goalType[goalItem.getGoalType() - 1]);
		}
		return rowView;
	}

	/**
	 * An empty member id shows 无, or 对方球员 for type 4, which the getStatistic doc marks as an
	 * opposing team player. That text is gray in the edit screen and black elsewhere. A set id is
	 * shown in black, preferring the team nickname over the user name.
	 */
	private void updateMemberText(TextView tvGoal, int goalType, String qid, String userName, String nickInTeam) {
		int noBlackColor = R.color.text_black;
		if (TextUtils.isEmpty(qid)) {
			tvGoal.setTextColor(CommonUtils
					.getColor(context instanceof MatchStatisticEditActivity ? R.color.text_gray : noBlackColor));
			if (goalType != 4) {
				tvGoal.setText("无");
			} else {
				tvGoal.setText("对方球员");
			}
		} else {
			tvGoal.setTextColor(context.getResources().getColor(R.color.text_black));
			tvGoal.setText(!TextUtils.isEmpty(nickInTeam) ? nickInTeam : userName);
		}
	}

	/**
	 * Copies a member's id, nickname and user name into the goal or assist side of one entry; a
	 * null member clears those three fields to empty strings. Out-of-range positions show an error
	 * toast and change nothing.
	 */
	public void updateGoalOrAssistMember(int position, boolean isGoal, SigninMember signinMember) {
		if (position >= 0 && position <= mList.size() - 1) {
			if (isGoal) {
				if (signinMember != null) {
					getItem(position).setGoalNickInTeam(signinMember.getNickInTeam());
					getItem(position).setGoals(signinMember.getQid());
					getItem(position).setGoalUserName(signinMember.getUserName());
				} else {
					getItem(position).setGoalNickInTeam("");
					getItem(position).setGoals("");
					getItem(position).setGoalUserName("");
				}

			} else {
				if (signinMember != null) {
					getItem(position).setAssist(signinMember.getQid());
					getItem(position).setAssistNickInTeam(signinMember.getNickInTeam());
					getItem(position).setAssistUserName(signinMember.getUserName());
				} else {
					getItem(position).setAssist("");
					getItem(position).setAssistNickInTeam("");
					getItem(position).setAssistUserName("");

				}
			}
			notifyDataSetChanged();
		} else {
			AppToastUtil.showToast("参数错误");
		}

	}

	/**
	 * A null item leaves the entry unchanged but still refreshes the list.
	 */
	public void updateItem(int position, GoalItem goalItem) {
		if (position >= 0 && position <= mList.size() - 1) {
			if (goalItem != null) {
				mList.set(position, goalItem);
			}
			notifyDataSetChanged();
		} else {
			AppToastUtil.showToast("参数错误");
		}

	}

	/**
	 * 进球球员 除了无之外进球球员不能为空 进球球员不能与助攻球员相同
	 */
	public boolean isDataReady() {
		// An empty list has nothing to check and passes.
		if (mList == null || mList.size() == 0) {
			return true;
		}
		// An entry fails if it has an assister without a scorer, or if both ids are present and
		// equal; the first failure shows its toast and stops. Entries with neither id pass.
		for (int i = 0; i < mList.size(); i++) {
			String goalQid = mList.get(i).getGoals();
			String assistQid = mList.get(i).getAssist();
			if (TextUtils.isEmpty(goalQid) && !TextUtils.isEmpty(assistQid)) {
				AppToastUtil.showToast("进球球员不能为空");
				return false;
			} else if (!TextUtils.isEmpty(goalQid) && !TextUtils.isEmpty(assistQid)) {
				if (goalQid.equals(assistQid)) {
					AppToastUtil.showToast("进球球员不能同时是助攻球员");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 
	 * [球队id_1_进球球员UserId_助攻球员UserId;球队_2_进球球员UserId_助攻球员UserId...] group by
	 * 球队 group by 类型: 1正常 2点球 3乌龙 4对方球队球员
	 */
	public String getStatistic() {
		// Serializes each entry with type 1 to 4 as teamId_type_goal_assist, leaving empty ids
		// blank, joined by semicolons. For team T with entries (1, a, none) and (3, b, c) this
		// gives T_1_a_;T_3_b_c. Returns null when validation fails, and an empty string when no
		// entry qualifies.
		if (isDataReady()) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).getGoalType() >= 1 && mList.get(i).getGoalType() <= 4) {
					sb.append(teamId).append("_").append(mList.get(i).getGoalType()).append("_")
							.append(TextUtils.isEmpty(mList.get(i).getGoals()) ? "" : mList.get(i).getGoals())
							.append("_")
							.append(TextUtils.isEmpty(mList.get(i).getAssist()) ? "" : mList.get(i).getAssist())
							.append(";");
				}
			}
			if (sb.length() > 0) {
				// Drops the semicolon appended after the last entry.
				sb.delete(sb.length() - 1, sb.length());
			}
			return sb.toString();
		} else {
			return null;
		}

	}

	class ViewHolder {
		TextView tvAssist, tvGoal, tvPosition, tvGoalType, tvEmpty;
	}

	/**
	 * Trims entries from the end or appends new GoalItems until the count equals goals; an equal
	 * or negative count returns without a refresh. For example, 3 entries with goals 1 removes the
	 * last two.
	 */
	public void setItemCount(int goals) {
		if (getCount() == goals || goals < 0) {
			return;
		}
		if (goals < getCount()) {
			while (goals < getCount()) {
				mList.remove(getCount() - 1);
			}
		} else if (goals > getCount()) {
			while (goals > getCount()) {
				mList.add(new GoalItem());
			}
		}
		notifyDataSetChanged();

	}

	public boolean isEndEmpty() {
		// True only when the list is non-empty and its last entry's type is -1.
		return mList.size() > 0 && mList.get(mList.size() - 1).getGoalType() == -1 ? true : false;
	}

}
