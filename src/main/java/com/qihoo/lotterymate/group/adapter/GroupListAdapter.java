/*
 * Shows groups as rows with an icon, a title, a member line and a post line. updateList fills the
 * rows and replaces the whole list each time. getView reuses rows and one shared StringBuffer to
 * build the two count lines. It picks the divider style from whether the row is the last one.
 */
package com.qihoo.lotterymate.group.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.group.model.GroupItemModel;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {

	private ArrayList<GroupItemModel> items = new ArrayList<GroupItemModel>();
	private static final String SPACE = " ";
	private Context context;
	/**
	 * Shared by every getView call and emptied before each use, so each text starts from an empty
	 * buffer.
	 */
	private StringBuffer sb = new StringBuffer();

	public GroupListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public GroupItemModel getItem(int position) {
		// Positions past the end return null instead of throwing; with 3 items, getItem(3) is
		// null.
		return position > items.size() - 1 ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public void updateList(List<GroupItemModel> list) {
		items.clear();
		// The argument must not be null, since addAll throws on null.
		items.addAll(list);
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		ViewHolder holder;
		GroupItemModel item = getItem(position);
		if (convertView == null) {
			v = LayoutInflater.from(context).inflate(R.layout.adapterview_group_list, parent, false);
			holder = new ViewHolder();
			holder.imgIcon = (SimpleDraweeView) v.findViewById(R.id.img_icon);
			holder.tvPeople = (TextView) v.findViewById(R.id.tv_people);
			holder.tvPosts = (TextView) v.findViewById(R.id.tv_posts);
			holder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
			holder.lineMatchX = v.findViewById(R.id.line_match_x);
			holder.lineShort = v.findViewById(R.id.line_short);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}

		// The last row shows the full-width line and every other row the short one. With 4 items,
		// positions 0 to 2 get lineShort and position 3 gets lineMatchX.
		holder.lineMatchX.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
		holder.lineShort.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
		holder.tvTitle.setText(item.getTitle());

		sb.delete(0, sb.length());
		// The text is the description, one space, then the number; a description "Members" with
		// number 120 gives "Members 120".
		sb.append(item.getPeopleDes()).append(SPACE).append(item.getPeopleNo());
		holder.tvPeople.setText(sb.toString());

		sb.delete(0, sb.length());
		sb.append(item.getPostsDes()).append(SPACE).append(item.getPostsNo());
		holder.tvPosts.setText(sb.toString());

		holder.imgIcon.setImageURI(Uri.parse(item.getImgUrl()));
		return v;
	}

	class ViewHolder {
		SimpleDraweeView imgIcon;
		TextView tvTitle;
		TextView tvPeople;
		TextView tvPosts;
		View lineMatchX;
		View lineShort;
	}
}
