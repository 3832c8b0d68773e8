/*
 * Shows followers as rows with an avatar, name, sex icon and follow button, and performs follow
 * and unfollow itself. A button click goes to onClickAttention. That method sends logged-out users
 * to login, asks for confirmation before an unfollow, and then calls requestAttention with the
 * path for adding or cancelling. requestAttention keeps one DownloadJob at a time in loadJob. When
 * the response arrives it updates the item's follow flag, shows a toast and redraws the list.
 */
package com.qihoo.lotterymate.group.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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
import com.qihoo.lotterymate.activity.LoginMainActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.group.model.AttentionModel;
import com.qihoo.lotterymate.group.model.AttentionUserItem;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FansAdapter extends BaseAdapter {

	/**
	 * Request responses flip the follow flag directly on the item objects held here.
	 */
	protected ArrayList<AttentionUserItem> mDataList = new ArrayList<AttentionUserItem>();

	private Context context;

	public FansAdapter(Context context){
		this.context = context;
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
		final AttentionUserItem item = mDataList.get(position);
		//用户名
		holder.tvUserName.setText(item.getUserName());
		// The icon follows the item's current flag. requestAttention changes that flag before
		// calling notifyDataSetChanged, so a finished request redraws the button here.
		if(item.isAttention()){
			holder.ivAttention.setImageResource(R.drawable.follow);
		}else{
			holder.ivAttention.setImageResource(R.drawable.add);
		}
			//头像
		if(!TextUtils.isEmpty(item.getHeadIamgeUrl())){
			holder.ivHeadImage.setImageURI(Uri.parse(item.getHeadIamgeUrl()));
		}else{
			holder.ivHeadImage.setImageResource(R.drawable.default_avatar);
		}
		//关注
		UserSessionManager manager = UserSessionManager.getInstance();
		// The current user's own row hides the button. All other rows, and every row when logged
		// out, show the button and get a click listener.
		if(UserSessionManager.isUserLoggedIn()){
			if(manager.getQID().equals(item.getQid())){ //设置为自己不能点关注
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
				// setCompoundDrawables uses the drawable's bounds, so they are set to its minimum
				// size; otherwise the icon is drawn at zero size.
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
		// Rebound on every getView so the recycled button reports the position it now shows.
		holder.ivAttention.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickAttention(holder.ivAttention, position);
			}
		});
	}

	public void onClickAttention(ImageButton attentionView, final int position) {

		// Logged-out users are sent to the login screen and no request is made.
		if (!UserSessionManager.isUserLoggedIn()) {
			LoginMainActivity.launch(context);
			return;
		}

		// Example: the item at position 3 is followed. Confirming the dialog calls
		// requestAttention(3, "/Account/cancel"). A reply with code 0 shows "已取消关注", sets the flag
		// to false and redraws the row with the add icon. The cancel button only dismisses the
		// dialog.
		if (getItem(position).isAttention()) {//取关
			CustomDialog.showCustomDialog(context, "操作提示", "是否取消关注", context.getString(R.string.dialog_btn_confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					requestAttention(position,"/Account/cancel");
				}
			}, context.getString(R.string.dialog_btn_cancle), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {//关注
			attention(attentionView,position);
		}
	}

	public void attention(ImageButton attentionView, int position){
		// A null button skips the request.
		if (attentionView != null) {
			requestAttention(position, "/Account/addrec");
		}
	}

	/**
	 * 请求关注或取消关注
	 * @param position
     */
	private void requestAttention(final int position, String url){
		// Only one request is held at a time: a click while another job is running cancels the
		// earlier job before the new one starts.
		if (loadJob != null && loadJob.isRunning()) {
			loadJob.cancel();
			loadJob = null;
		}
		final AttentionUserItem target = getItem(position);
		// The request URL joins the server path with the given action path, and the parameters are
		// built from the item's qid.
		loadJob = DownLoadJobFactory.creatDownLoadJob(context, ServerUri.combinUri(
				ServerGroup.LOT_DAY_SERVER_PATH, url),
				new AttentionModel(), new AttentionModel().formatRequestParms(getItem(position).getQid()));
		loadJob.setDownloadJobListener(new DownLoadJobInterceptableListener() {

			@Override
			public void onPrepareParams() {
			}
			@Override
			public void onIntercept() {
			}
			@Override
			public void onResponseError() {
			}
			@Override
			public void downloadEnded(IModel response) {
				if(response instanceof AttentionModel){ //关注或取消关注
                    AttentionModel mModel = (AttentionModel) response;
                    // On code 0 the toast is chosen from the flag before it is flipped. A followed
                    // item therefore shows the unfollowed toast and then becomes unfollowed.
                    if (mModel.getCode() == 0) {
						// target is the item captured when the request was made, whatever the list
						// holds when the response arrives.
						if(target != null){
							if(target.isAttention()){
								AppToastUtil.showToast("已取消关注");
							}else{
								AppToastUtil.showToast("已关注");
							}
							target.setAttention(!target.isAttention());
							notifyDataSetChanged();
						}
                    } else if(mModel.getCode() == 248){
						if(target != null){
							//如果是已经关注就不能添加关注
							target.setAttention(true);
							AppToastUtil.showToast(((AttentionModel)response).getMessage());
							notifyDataSetChanged();
						}
					} else if(mModel.getCode() == 250){
						if(target != null){
							target.setAttention(false);
							AppToastUtil.showToast(((AttentionModel)response).getMessage());
							notifyDataSetChanged();
						}
					}
                }
			}
			@Override
			public void onConnectedError(int httpStatusCode) {
				// Connection failures show a generic request-error toast and leave the item
				// unchanged.
				AppToastUtil.showRequestErrorToast();
			}

			@Override
			public void onCancelProgDlg() {
				// Closing the progress dialog cancels the running job and clears the field, so the
				// next request starts with no job pending.
				if (loadJob != null && loadJob.isRunning()) {
					loadJob.cancel();
					loadJob = null;
				}
			}
		});
		loadJob.start();
	}
	/**
	 * Shared by follow and unfollow requests from every row; only the latest job is kept here.
	 */
	private DownloadJob loadJob = null;

	protected class ViewHolder {
		protected ImageButton ivAttention;
		private SimpleDraweeView ivHeadImage;
		private TextView tvUserName;

	    private void initView(View rootView) {
	        if (rootView != null) {
	            tvUserName 		= (TextView) rootView.findViewById(R.id.user_name);
	            ivHeadImage 	= (SimpleDraweeView) rootView.findViewById(R.id.head_img);
	            ivAttention 	= (ImageButton) rootView.findViewById(R.id.be_attention);
	            
	        }
	    }
	}
}
