/*
 * Lists users for a ListView, one row per user with an avatar, name, sex icon and follow button.
 * The caller fills the list through update, addMoreItem or removeItem, which redraw rows through
 * notifyDataSetChanged, and getView binds one item to each row. Follow clicks are not handled
 * here. They are passed, with the row position, to one of two static listeners chosen by
 * mAttentionType, so the screen that owns the listener decides what happens.
 */
package com.qihoo.lotterymate.group.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.group.interfaces.OnClickAttentionListener;
import com.qihoo.lotterymate.group.model.AttentionUserItem;
import com.qihoo.lotterymate.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AttentionUserAdapter extends BaseAdapter {

	protected ArrayList<AttentionUserItem> mDataList = new ArrayList<AttentionUserItem>();

	/**
	 * Static, so a listener set through any instance applies to every instance of this adapter. It
	 * receives clicks only while mAttentionType is 0.
	 */
	public static OnClickAttentionListener onClickAttentionListener;
	/**
	 * Also static and shared across instances. It receives clicks only while mAttentionType is 1.
	 */
	public static OnClickAttentionListener onClickAttentionListener4AttentionOnly;
	private Context context;
	/**
	 * With 0, the button icon follows each item's follow flag and clicks go to
	 * onClickAttentionListener. With any other value the followed icon is always drawn, and clicks
	 * reach the second listener only when the value is 1.
	 */
	public int mAttentionType;

	public AttentionUserAdapter(Context context, int AttentionType){
		this.context = context;
		mAttentionType = AttentionType;
	}

	public void setOnClickAttentionListener(OnClickAttentionListener l) {
		onClickAttentionListener = l;
	}
	public void setOnClickAttentionListener4Attention(OnClickAttentionListener l){
		onClickAttentionListener4AttentionOnly = l;
	}
	@Override
	public int getCount() {
		if (mDataList == null) {
			return 0;
		}
		return mDataList.size();
	}

	@Override
	public AttentionUserItem getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addMoreItem(List<AttentionUserItem> moreList) {
		if (moreList != null) {
			mDataList.addAll(moreList);
			notifyDataSetChanged();
		}
	}
	public void update(List<AttentionUserItem> billList) {
		// The list is cleared before the null check, so a null argument leaves it empty.
		mDataList.clear();
		if (billList != null) {
			mDataList.addAll(billList);
			notifyDataSetChanged();
		}
	}
	public void removeItem(int position) {
		mDataList.remove(position);
		notifyDataSetChanged();
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = CommonUtils.getLayoutInflater().inflate(R.layout.adapterview_attention_list, null);
            holder.initView(convertView);
            convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so every view below is set on each bind and not only when the row is
		// created.
		final AttentionUserItem item = mDataList.get(position);
		holder.tvUserName.setText(item.getUserName());
		if(mAttentionType == 0){
			if(item.isAttention()){
				holder.ivAttention.setImageResource(R.drawable.follow);
			}else{
				holder.ivAttention.setImageResource(R.drawable.add);
			}
		}else{
			holder.ivAttention.setImageResource(R.drawable.follow);
		}
		//头像
		if(!TextUtils.isEmpty(item.getHeadIamgeUrl())){
			holder.ivHeadImage.setImageURI(Uri.parse(item.getHeadIamgeUrl()));
		}else{
			holder.ivHeadImage.setImageResource(R.drawable.default_avatar);
		}
		//关注
		UserSessionManager manager = UserSessionManager.getInstance();
		// A logged-in user whose QID equals the item's qid sees the button hidden on their own
		// row. Every other row, and every row when logged out, shows the button and gets a click
		// listener.
		if(UserSessionManager.isUserLoggedIn()){
			if(manager.getQID().equals(item.getQid())){//设置为自己不能点关注
				holder.ivAttention.setVisibility(View.GONE);	
			}else{
				holder.ivAttention.setVisibility(View.VISIBLE);
				//设置关注
				setAttentionView(holder, position);
			}
			
		}else{
			holder.ivAttention.setVisibility(View.VISIBLE);
			//设置关注
			setAttentionView(holder, position);
		}
		//设置性别
		holder.tvUserName.setCompoundDrawables(null, null, null, null);
		if(!TextUtils.isEmpty(item.getSex())){
			if(item.getSex().equals("男")){
				Drawable drawable = CommonUtils.getResDrawable(R.drawable.personal_boy); 
				// setCompoundDrawables draws using the drawable's own bounds, so the bounds are
				// set to its minimum size; without this the icon would have zero size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.tvUserName.setCompoundDrawables(null, null, drawable, null); 
			}else if(item.getSex().equals("女")){
				Drawable drawable = CommonUtils.getResDrawable(R.drawable.personal_girl); 
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.tvUserName.setCompoundDrawables(null, null, drawable, null); 
			}
		}
		return convertView;
	}
	/**
	 * 设置关注
	 */
	public  void setAttentionView(final ViewHolder holder,final int position){
		// A new listener is installed on each bind and replaces the one from the row's previous
		// position, so a click reports the position shown now.
		holder.ivAttention.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Both listeners may be set, but the type check lets at most one of them fire per
				// click.
				if ( onClickAttentionListener != null && mAttentionType == 0){
					onClickAttentionListener.onClickAttention(holder.ivAttention,position);
				}
				if(onClickAttentionListener4AttentionOnly != null && mAttentionType == 1){
					onClickAttentionListener4AttentionOnly.onClickAttention(holder.ivAttention,position);
				}
			}
		});
	}
	protected class ViewHolder {
		protected ImageButton ivAttention;
		private SimpleDraweeView ivHeadImage;
		private TextView tvUserName;

	    private void initView(View rootView) {
	        if (rootView != null) {
	            tvUserName = (TextView) rootView.findViewById(R.id.user_name);
	            ivHeadImage = (SimpleDraweeView) rootView.findViewById(R.id.head_img);
	            ivAttention = (ImageButton) rootView.findViewById(R.id.be_attention);
	            
	        }
	    }
	}
}
