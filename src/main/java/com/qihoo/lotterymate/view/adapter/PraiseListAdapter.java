/*
 * Lists the users who praised something, one recycler row each, with avatar and display name. The
 * last row gets an end background. Tapping a row opens that user's main page.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.model.forum.PraiseListItem;
import com.qihoo.lotterymate.utils.CommonUtils;

public class PraiseListAdapter extends BaseRecyclerAdapter<PraiseListItem> {
	
	public PraiseListAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getItemLayoutRes(int viewType) {
		return R.layout.adapterview_praise_list;
	}

	@Override
	public void convert(BaseRecyclerViewHolder helper, final PraiseListItem item, int position) {
		if (getItemViewType(position) == 0) {

			SimpleDraweeView draweeView = (SimpleDraweeView) helper.getView(R.id.img_avatar);
			draweeView.setImageURI(Uri.parse(item.getImageUrl()));
			// Shows the team nickname, or the user name when the nickname is null or empty.
			helper.setText(R.id.tv_name, TextUtils.isEmpty(item.getTeamNickName()) ? item.getUserName() : item.getTeamNickName());
			// Both branches set a background, so a recycled row that was once last loses the end
			// style when it moves up.
			if (position == getItemCount() - 1) {
				helper.getView(R.id.layout_frame).setBackgroundDrawable(CommonUtils.getResDrawable(R.drawable.bg_match_list_child_end));
			} else {
				helper.getView(R.id.layout_frame).setBackgroundDrawable(CommonUtils.getResDrawable(R.drawable.bg_match_list_child));
			}
			// The handler captures this row's item, so it opens the user whose qid is bound now.
			helper.getItemView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserMainActivity.launch(getContext(), item.getQid());
				}
			});
		}
	}
}
