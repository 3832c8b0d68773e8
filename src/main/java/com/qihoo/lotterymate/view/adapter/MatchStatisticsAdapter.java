/*
 * ListView adapter for the per-match statistics of members: each row shows the avatar, name, shirt
 * number, goals and assists of a MemberItemModel. The adapter keeps its own list of the items,
 * which udpateList replaces as a whole, and it builds rows with the usual convertView and
 * ViewHolder reuse.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.MemberItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 单场比赛参赛球员统计（进球、助攻）
 */
public class MatchStatisticsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MemberItemModel> list;

	public MatchStatisticsAdapter(Context context) {
		this.context = context;
		list = new ArrayList<MemberItemModel>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MemberItemModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberItemModel item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapterview_match_statistics_member, parent, false);
			holder = new ViewHolder();
			holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.img_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
			holder.tvGoals = (TextView) convertView.findViewById(R.id.tv_goals);
			holder.tvAssists = (TextView) convertView.findViewById(R.id.tv_assists);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The last row gets the closing background. Both branches set it because a recycled view
		// may come from another position.
		if (position == getCount() - 1) {
			convertView.setBackgroundResource(R.drawable.bg_match_list_child_end);
		} else {
			convertView.setBackgroundResource(R.drawable.bg_match_list_child);
		}
		if (!TextUtils.isEmpty(item.getImageUrl())) {
			holder.avatar.setImageURI(Uri.parse(item.getImageUrl()));
		} else {
			holder.avatar.setImageURI((Uri) null);
		}
		holder.tvName.setText(TextUtils.isEmpty(item.getNickInTeam()) ? item.getUserName() : item.getNickInTeam());
		// No number shows as 无; number 7 shows as 7号.
		holder.tvNumber.setText(TextUtils.isEmpty(item.getAssignedNumber()) ? "无" : item.getAssignedNumber() + "号");
		// Resource label, a space, then the count, such as the goal label followed by 2.
		holder.tvGoals.setText(context.getString(R.string.num_goal) + " " + item.getGoals());
		holder.tvAssists.setText(context.getString(R.string.num_assist) + " " + item.getAssists());
		return convertView;
	}

	/**
	 * Copies the items into the adapter's own list, so later changes to the caller's list are not
	 * shown until the next call; null leaves the list empty.
	 */
	public void udpateList(List<MemberItemModel> statistics) {
		list.clear();
		if (statistics != null) {
			list.addAll(statistics);
		}
		notifyDataSetChanged();
	}

	class ViewHolder {
		SimpleDraweeView avatar;
		TextView tvName, tvNumber, tvGoals, tvAssists;
	}
}
