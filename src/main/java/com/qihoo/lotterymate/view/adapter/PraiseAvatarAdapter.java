/*
 * Shows praise avatars in a horizontal recycler list capped at a maximum row count. When more
 * items arrive than fit, the list is cut down and an ellipsis item is appended. Ellipsis rows use
 * their own layout and get no avatar. removeItemByQid drops the first row whose qid matches.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.forum.PraiseAvatarItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PraiseAvatarAdapter extends BaseRecyclerAdapter<PraiseAvatarItem> {
	/**
	 * Default cap of six rows; the setter ignores zero and negative values.
	 */
	private int maxItemCount = 6;

	public PraiseAvatarAdapter(Context context) {
		super(context);
	}

	public void setMaxItemCount(int count) {
		if (count > 0) {
			this.maxItemCount = count;
		}
	}

	@Override
	public void updateItems(Collection<PraiseAvatarItem> datas) {
		if (datas != null && datas.size() > maxItemCount) {
			List<PraiseAvatarItem> items = new ArrayList<>();
			items.addAll(datas);
			// keep maxItemCount - 1 avatars and append an ellipsis item
			for (int i = maxItemCount - 1; i < datas.size(); i++) {
				items.remove(items.size() - 1);
			}
			PraiseAvatarItem item = new PraiseAvatarItem();
			// Marked with data type 1, the view type that getItemLayoutRes maps to the ellipsis
			// layout.
			item.setDataType(1);
			items.add(item);
			super.updateItems(items);
		} else {
			super.updateItems(datas);
		}
	}

	@Override
	protected int getItemLayoutRes(int viewType) {
		switch (viewType) {
		// Type 0 and any unknown type share the avatar layout.
		case 0:
		default:
			return R.layout.adapterview_praise_horizontal;

		case 1:
			return R.layout.adapterview_praise_horizontal_ellipsis;
		}
	}

	@Override
	public void convert(BaseRecyclerViewHolder helper, final PraiseAvatarItem item, int position) {
		// Only avatar rows load an image; the ellipsis row has nothing to bind.
		if (getItemViewType(position) == 0) {
			SimpleDraweeView draweeView = (SimpleDraweeView) helper.getView(R.id.img_avatar);
			draweeView.setImageURI(Uri.parse(getData(position).getImgUrl()));
		}
	}

	public void removeItemByQid(String qid) {
		// Null or empty qid is a no-op.
		if (TextUtils.isEmpty(qid))
			return;
		for (int i = 0; i < getItemCount(); i++) {
			if (qid.equals(getData(i).getQid())) {
				deleteItem(i);
				// Stops after the first match, because deleting shifts the following indexes.
				break ;
			}
		}
	}
}
