/*
 * Binds team members to recycler rows. Each row shows an avatar, a role badge, a display name, a
 * number and a position. Clicks and long presses on the row's content area go to two optional
 * listeners, and each gets the row's view, position and member. The listener fields are read when
 * the gesture happens, so setting them after rows are bound still works.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.MemberItemModel;
import com.qihoo.lotterymate.utils.RolePermissionManager;
import com.qihoo.lotterymate.utils.StringUtil;

public class MemberListAdapter extends BaseRecyclerAdapter<MemberItemModel> {
	/**
	 * Null means taps are ignored; read at click time, not at bind time.
	 */
	private MemberOnClickListener OnItemClickListner;
	private MemberOnLongClickListener mItemLongListener;

	public void setOnItemClickListner(MemberOnClickListener onItemClickListner) {
		OnItemClickListner = onItemClickListner;
	}

	public MemberListAdapter(Context context) {
		super(context);
	}

	public void setMemberOnLongClickListener(
			MemberOnLongClickListener listener) {
		mItemLongListener = listener;
	}

	@Override
	protected int getItemLayoutRes(int viewType) {
		return R.layout.item_member_list;
	}

	@Override
	public void convert(BaseRecyclerViewHolder helper, final MemberItemModel item, final int position) {
		// Position captured when the row is bound; both handlers report this value, not a later
		// one.
		final int finalPos = position;
		helper.setVisible(R.id.image_head, View.VISIBLE);

		// An empty or null URL sets a null URI, clearing any avatar left over from a recycled row.
		if (!TextUtils.isEmpty(item.getImageUrl())) {
			SimpleDraweeView draweeView = (SimpleDraweeView) helper.getView(R.id.image_head);
			draweeView.setImageURI(Uri.parse(item.getImageUrl()));
		} else {
			((SimpleDraweeView) helper.getView(R.id.image_head)).setImageURI((Uri) null);
		}

		// Leader is tested before manager, so a role passing both checks shows the leader badge;
		// any other role hides the badge with GONE so a recycled row never keeps an old one.
		if (RolePermissionManager.isTeamLeader(item.getRole())) {
			helper.setImageViewSrc(R.id.image_role, R.drawable.ic_team_leader);
			helper.setVisible(R.id.image_role, View.VISIBLE);
		} else if (RolePermissionManager.isTeamManager(item.getRole())) {
			helper.setImageViewSrc(R.id.image_role,
					R.drawable.ic_team_manager);
			helper.setVisible(R.id.image_role, View.VISIBLE);
		} else {
			helper.setVisible(R.id.image_role, View.GONE);
		}

		String name = item.getNickInTeam();
		// Falls back to the account user name when the team nickname is null or empty.
		if (TextUtils.isEmpty(name)) {
			name = item.getUserName();
		}

		helper.setText(R.id.tv_name, name);
		helper.setText(R.id.tv_number, StringUtil.getStrWithEmpty(item.getAssignedNumber()));
		helper.setText(R.id.tv_position, StringUtil.getStrWithEmpty(item.getAssignedPosition()));

		helper.getView(R.id.layout_content).setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (mItemLongListener != null) {
							mItemLongListener
									.onLongClick(v, finalPos, item);
						}
						// Returns true even with no listener set, so the long press is consumed
						// and the row's click handler does not also fire.
						return true;
					}
				});

		helper.getView(R.id.layout_content).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (OnItemClickListner != null) {
							OnItemClickListner.onItemClick(v, finalPos, item);
						}
					}
				});
	}

	public interface MemberOnClickListener {
		void onItemClick(View v, int position, MemberItemModel memberItemModel);
	}

	public interface MemberOnLongClickListener {
		void onLongClick(View v, int position, MemberItemModel memberItemModel);
	}
}
