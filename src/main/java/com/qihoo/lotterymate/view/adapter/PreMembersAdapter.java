/*
 * Builds one flat ListView from two member groups: players who signed up and players who asked for
 * leave. Each group is headed by a title row whose text carries its size. Title and member rows
 * are separate view types with separate layouts, and they share one ViewHolder class that fills
 * only the fields its kind uses. Member rows open the user's main page on tap.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.model.PreMember;

import java.util.ArrayList;
import java.util.List;

public class PreMembersAdapter extends BaseAdapter {

	/**
	 * Member rows are type 0 and title rows type 1, matching getViewTypeCount of 2.
	 */
	private static int VIEW_TYPE_ITEM = 0;
	private static int VIEW_TYPE_TITLE = 1;

	private Context context;
	/**
	 * Title rows and members interleaved in display order; rebuilt by updateList.
	 */
	private ArrayList<PreMember> list;

	/**
	 * Reused for each title string and emptied before each one.
	 */
	private StringBuffer sb = new StringBuffer();

	public PreMembersAdapter(Context context) {
		this.context = context;
		list = new ArrayList<PreMember>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PreMember getItem(int position) {
		// Returns null for positions outside the list instead of throwing.
		return position > -1 && position < list.size() ? list.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PreMember item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater
					.from(context)
					.inflate(getLayoutRes(getItemViewType(position)), parent, false);
			// Only the fields for this row's kind are filled; because views are recycled per view
			// type, a title view always comes back with a holder that has tvTitle set.
			if(item.isTitle()){
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.group_tv_date);
			}else{
				holder.avatar = (SimpleDraweeView) convertView
						.findViewById(R.id.img_avatar);
				holder.skill1 = (ImageView) convertView
						.findViewById(R.id.img_skill_1);
				holder.skill2 = (ImageView) convertView
						.findViewById(R.id.img_skill_2);
				holder.skill3 = (ImageView) convertView
						.findViewById(R.id.img_skill_3);

				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvNumber = (TextView) convertView
						.findViewById(R.id.tv_number);
				holder.tvPart = (TextView) convertView.findViewById(R.id.tv_part);
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Titles get the group background; a member flagged as end gets the closing background, so
		// the last row of each group looks closed.
		if(item.isTitle()){
			convertView.setBackgroundResource(R.drawable.bg_match_list_group);
		}else{
			if(item.isEnd()){
				convertView.setBackgroundResource(R.drawable.bg_match_list_child_end);
			}else{
				convertView.setBackgroundResource(R.drawable.bg_match_list_child);
			}
		}

		if(item.isTitle()){
			// Title rows keep their heading text in the username field.
			holder.tvTitle.setText(item.getUsername());
		}else{
			holder.avatar.setImageURI(Uri.parse(item.getImgUrl()));
			holder.tvName.setText(TextUtils.isEmpty(item.getNickInTeam()) ? item.getUsername() : item.getNickInTeam());
			holder.tvNumber.setText(getStrWithEmpty(item.getAssignedNumber()));
			holder.tvPart.setText(item.getAssignedPosition());
		}
		
		// Only member rows get a tap handler; title rows are not clickable.
		if(getItemViewType(position) == VIEW_TYPE_ITEM){
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserMainActivity.launch(context, item.getQid());
				}
			});
		}		

		return convertView;
	}

	private String getStrWithEmpty(String str){
		// Empty or null gives "无"; otherwise the number is suffixed, so "7" becomes "7号".
		return TextUtils.isEmpty(str) ? "无" : str + "号";
	}
	
	private void updateViewSkills(ViewHolder holder, String str) {
		if (!TextUtils.isEmpty(str)) {
			String[] skills = str.split("_");
			if (skills.length > 2) {
				holder.skill3.setImageResource(getSkillRes(skills[2]));
			}
			if (skills.length > 1) {
				holder.skill2.setImageResource(getSkillRes(skills[1]));
			}
			holder.skill1.setImageResource(getSkillRes(skills[0]));
		}
	}

	private int getSkillRes(String skillItem) {
		return 1;
	}

	/**
	 * Clears the list, then adds each non-empty group as a title plus its members. With 3 signups
	 * and 2 on leave, the result is 7 rows: title "报名球员(3)", 3 members, title "请假球员(2)", 2
	 * members. The last element of each group passed in is flagged as end on the caller's own
	 * objects. A null or empty group gets no title.
	 */
	public void updateList(List<PreMember> signUpList,
			List<PreMember> offNoticeList) {
		list.clear();

		if (signUpList != null && signUpList.size() > 0) {
			sb.delete(0, sb.length());
			PreMember memberSignUp = new PreMember();
			memberSignUp.setTitle(true);
			sb.append("报名球员").append("(")
					.append(signUpList == null ? 0 : signUpList.size())
					.append(")");
			memberSignUp.setUsername(sb.toString());
			list.add(memberSignUp);
			if (signUpList != null && signUpList.size() > 0) {
				signUpList.get(signUpList.size() - 1).setEnd(true);
				list.addAll(signUpList);
			}
		}

		if (offNoticeList != null && offNoticeList.size() > 0) {
			sb.delete(0, sb.length());
			PreMember memberAskOff = new PreMember();
			memberAskOff.setTitle(true);
			sb.append("请假球员").append("(")
					.append(offNoticeList == null ? 0 : offNoticeList.size())
					.append(")");
			memberAskOff.setUsername(sb.toString());
			list.add(memberAskOff);
			if (offNoticeList != null && offNoticeList.size() > 0) {
				offNoticeList.get(offNoticeList.size() - 1).setEnd(true);
				list.addAll(offNoticeList);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Uses getItem, which returns null out of range, so the position must be valid.
		return getItem(position).isTitle() ? VIEW_TYPE_TITLE : VIEW_TYPE_ITEM;
	}

	private int getLayoutRes(int type) {
		// The title type maps to the title layout; every other type maps to the member layout.
		if(type != VIEW_TYPE_ITEM && type == VIEW_TYPE_TITLE){
			return R.layout.adapterview_pre_member_title;
		}else{
			return R.layout.adapterview_match_member;	
		}
	}

	/**
	 * One holder class for both row kinds: tvTitle is set only for titles, and the other fields
	 * only for members.
	 */
	class ViewHolder {
		SimpleDraweeView avatar;
		ImageView skill1, skill2, skill3;
		TextView tvName, tvNumber, tvPart, tvTitle;
	}
}
