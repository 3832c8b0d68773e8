/*
 * Shows the replies to one post and lets the user copy, delete or report each reply, sending
 * delete and report requests to the group server. getView binds each row and attaches a per-reply
 * menu through setTvReply. Delete or report starts a DownloadJob whose listener finds the reply
 * again by identity and removes it on a successful delete. One job is held at a time. When the
 * user is logged out, the pending profile id or reply is stored, and the host must call
 * toPersenalPage4LoginCallBack or dialog4loginCallbackReport after login; setLzId and setListView
 * must precede showing or clicking rows.
 */
package com.qihoo.lotterymate.group.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.LoginMainActivity;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.ListDialog;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.group.activity.PostDetailActivity;
import com.qihoo.lotterymate.group.model.DeletePostModel;
import com.qihoo.lotterymate.group.model.MsgReply;
import com.qihoo.lotterymate.group.model.ReplyModel;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.PostsTextView;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ReplyListAdapter extends BaseAdapter {
	private ArrayList<MsgReply> replys = new ArrayList<MsgReply>();
	private DownloadJob job;
	private MsgReply msgReply4LoginCallBackReport;
	private Context context;
	private String qid4LoginCallBack;
	private StatusView statusView;
	private String lzId,pid,gid;
	/**
	 * Ids of replies added locally by addItem, kept so that a later page from the server does not
	 * list them a second time.
	 */
	private HashSet<String> setReplyLocalAdd = new HashSet<String>();
	private ListView listView;
	
	public ReplyListAdapter(Context context) {
		this.context = context;
		
	}

	AdapterView.OnItemClickListener mOnItemClickListener;
	/**
	 * Shared buffer reused for the floor label and the quote text in getView.
	 */
	private StringBuffer sb = new StringBuffer();

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Reply text carries its adapter position as a tag, and adding the header count gives the
	 * ListView position, e.g. tag 3 with 2 headers gives 5. The parent and view passed on are
	 * null, so the listener must rely on the position alone; listView must already be set.
	 */
	private View.OnClickListener mPostOnTouchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer pos = (Integer) v.getTag();
			pos += listView.getHeaderViewsCount(); // 加上HeaderView个数，得到真实点击到的位置
			if (null != mOnItemClickListener) {
				mOnItemClickListener.onItemClick(null, null, pos, pos);
			}
		}
	};
	
	
	public void setListView(ListView listView) {
		if (listView != null) {
			this.listView = listView;
		}
		
	}


	public String getLzId() {
		return lzId;
	}

	public void setLzId(String lzId) {
		this.lzId = lzId;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	@Override
	public int getCount() {
		return replys.size();
	}

	@Override
	public MsgReply getItem(int position) {
		// An out-of-range position returns null instead of throwing.
		return position < replys.size() && position >= 0 ? replys
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateList(List<MsgReply> list) {
		// A null or empty list is ignored and the current rows stay. Otherwise the local-add set
		// is cleared, because the fresh list already includes those replies.
		if (null != list && list.size() > 0) {
			setReplyLocalAdd.clear();
			replys.clear();
			replys.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void addMoreItems(List<MsgReply> list) {
		if (null != list && list.size() > 0) {
			//去除本地插入的同条回复
			if(setReplyLocalAdd.size()>0){
				ArrayList<MsgReply>listShow=new ArrayList<MsgReply>();
				for(MsgReply msgReply:list){
					if(setReplyLocalAdd.contains(msgReply.getId())){
						setReplyLocalAdd.remove(msgReply.getId());
					}else{
						listShow.add(msgReply);
					}
				}
				replys.addAll(listShow);
			}else{
				replys.addAll(list);
			}
			notifyDataSetChanged();
		}
	}

	public void addItem(MsgReply msgReply) {
		if (msgReply != null) {
			replys.add(msgReply);
			setReplyLocalAdd.add(msgReply.getId());
		}
		// Jumps to the last row, counting header views: with 5 replies and 1 header, the selection
		// is 5.
		if (getCount()>0&&listView!=null) {
			listView.setSelected(true);
			listView.setSelection(getCount() - 1 + listView.getHeaderViewsCount());
		}
		notifyDataSetChanged();
	}

	public void setStatusView(StatusView statusView) {
		this.statusView = statusView;
	}

	private void deleteItem(int position) {
		// Positions outside the list, including -1 from a failed lookup, are ignored.
		if (position <= replys.size() - 1 && position >= 0) {
			replys.remove(position);
			notifyDataSetChanged();
		}

	}
	class ViewHolder {
		ImageView imgLz;
		ImageView imgManager;
		SimpleDraweeView imgUser;
		ImageView imgGender;
		TextView tvFloor;
		TextView tvAuthor;
		PostsTextView tvQuote;
		PostsTextView tvReply;
		TextView tvTime;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.adapterview_reply_list, null);
			holder = new ViewHolder();
			holder.imgLz = (ImageView) view.findViewById(R.id.img_lz);
			holder.imgManager = (ImageView) view.findViewById(R.id.img_manager);
			holder.imgUser = (SimpleDraweeView) view.findViewById(R.id.img_user);
			holder.imgGender = (ImageView) view.findViewById(R.id.img_user_gender);
			holder.tvAuthor = (TextView) view.findViewById(R.id.tv_author);
			holder.tvFloor = (TextView) view.findViewById(R.id.tv_floor);
			holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
			holder.tvReply = (PostsTextView) view.findViewById(R.id.tv_reply);
			holder.tvQuote = (PostsTextView) view.findViewById(R.id.tv_quote);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each bind, because recycled rows keep the previous reply's state.
		holder.imgUser.setImageURI(Uri.parse(getItem(position).getImgUrl()));
		// A positive layer shows the number followed by the floor suffix; 0 or less hides the
		// label.
		if (getItem(position).getLayer() > 0) {
			holder.tvFloor.setVisibility(View.VISIBLE);
			sb.delete(0, sb.length());
			sb.append(getItem(position).getLayer()).append("楼");
			holder.tvFloor.setText(sb.toString());
		} else {
			holder.tvFloor.setVisibility(View.GONE);
		}
		holder.tvTime.setText(getItem(position).getCreateTime());
		holder.tvReply.setText(getItem(position).getContent());
		if (getItem(position).getMsgReply() != null) {
			// Status 1 prefixes the quoted reply with its author's name and a colon; any other
			// status shows only its content.
			if (getItem(position).getMsgReply().getStatus() == 1) {
				sb.delete(0, sb.length());
				sb.append(getItem(position).getMsgReply().getUserName())
						.append(":")
						.append(getItem(position).getMsgReply()
								.getContent());
				holder.tvQuote.setText(sb.toString());
			} else {
				holder.tvQuote.setText(getItem(position).getMsgReply()
						.getContent());
			}
			holder.tvQuote.setVisibility(View.VISIBLE);
		} else {
			holder.tvQuote.setVisibility(View.GONE);
		}
		setUserGender(holder.imgGender,getItem(position).getSex());

		if (getItem(position).getLevel() == 1) {
			holder.imgManager.setVisibility(View.VISIBLE);
		} else {
			holder.imgManager.setVisibility(View.GONE);
		}
		// Marks replies written by the post's author; lzId must be non-null here.
		if (getLzId().equals(getItem(position).getQid())) {
			holder.imgLz.setVisibility(View.VISIBLE);
		} else {
			holder.imgLz.setVisibility(View.GONE);
		}
		setTvReply(holder.tvReply, position);
		holder.tvAuthor.setText(getItem(position).getUserName());
		holder.imgUser
				.setOnClickListener(getUserClickListener(getItem(position)
						.getQid()));
		holder.tvAuthor.setOnClickListener(getUserClickListener(getItem(
				position).getQid()));
		// This tag is what mPostOnTouchListener reads to find the position.
		holder.tvReply.setTag(Integer.valueOf(position));
		holder.tvReply.setOnClickListener(mPostOnTouchListener);
		return view;
	}

	/**
	 * When logged out, the target id is stored and login opens with a request code; the host then
	 * calls toPersenalPage4LoginCallBack.
	 */
	private View.OnClickListener getUserClickListener(final String qid) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserSessionManager.isUserLoggedIn()) {
					UserMainActivity.launch(context, qid);
				} else {
					qid4LoginCallBack = qid;
					LoginMainActivity.launch(context, PostDetailActivity.REQUEST_CODE_TO_PERSONAL_PAGE_4_REPLY);
				}
			}
		};
	}

	/**
	 * Opens the stored profile once and then clears it, so a repeated callback does nothing.
	 */
	public void toPersenalPage4LoginCallBack() {
		if (qid4LoginCallBack != null) {
			UserMainActivity.launch(context, qid4LoginCallBack);
			qid4LoginCallBack = null;
		}
	}

	/**
	 * Own replies offer copy and delete, and other replies offer copy and report; both menus put
	 * the second action at index 1, which the handler below relies on.
	 */
	private void setTvReply(final PostsTextView tvReply, final int position) {
		CharSequence[] arrays;
		if (UserSessionManager.isUserLoggedIn()
				&& getItem(position).getQid().equals(
						UserSessionManager.getInstance().getQID())) {
			arrays = new CharSequence[] { "复制", "删除" };
		} else {
			arrays = new CharSequence[] { "复制", "举报" };
		}
		tvReply.setItems(arrays, new ListDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which,
					CharSequence text) {
				dialog.dismiss();
				switch (which) {
				case 0:
					PostsTextView.copyToClipboard(tvReply.getText().toString());
					break;
				case 1:
					if (UserSessionManager.isUserLoggedIn()) {
						if (getItem(position).getQid()
								.equals(UserSessionManager.getInstance()
										.getQID())) {
							// Empty content makes startJob send a delete rather than a report.
							startJob(position, "");
						} else {
							dialogReport(position);
						}
					} else {
						// The reply is stashed for dialog4loginCallbackReport to use after login.
						msgReply4LoginCallBackReport = getItem(position);
						LoginMainActivity.launch(context, PostDetailActivity.REQUEST_CODE_SHOW_REPORT_OR_DELETE_DIALOG_4_REPLY);
					}
					break;
				}
			}
		});
	}

	public void dialog4loginCallbackReport() {
		// After login, if the stashed reply is the user's own, it is dropped with no dialog;
		// otherwise the report reasons are shown. The stash must be set before this runs.
		if (UserSessionManager.isUserLoggedIn()
				&& UserSessionManager.getInstance().getQID()
						.equals(msgReply4LoginCallBackReport.getQid())) {
			msgReply4LoginCallBackReport = null;
		} else {
			ListDialog listDialog = new ListDialog(context);
			listDialog.setTitle("举报原因");
			listDialog.setItems(
					context.getResources().getStringArray(R.array.group_reports),
					new ListDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which,
								CharSequence text) {
							// Reason codes are 1-based: the first reason in the array is sent as
							// 1.
							Job4loginCallbackReport(String.valueOf(which + 1));
							dialog.dismiss();
						}
					});
			listDialog.show();
		}
	}

	private void Job4loginCallbackReport(String content) {
		resetJob();
		final String url = ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH,
				"/Comment/addMsg");
		job = DownLoadJobFactory.creatDownLoadJob(null, url, new ReplyModel(),
				new ReplyModel().formatRequestParms4Report(getPid(), getGid(),
						msgReply4LoginCallBackReport.getId(), content));
		// Position -1 makes the listener carry no reply; a report response never uses the position
		// anyway.
		job.setDownloadJobListener(getDownloadJobListener(-1));
		job.start();
	}

	private void dialogReport(final int position) {
		ListDialog listDialog = new ListDialog(context);
		listDialog.setTitle("举报原因");
		listDialog.setItems(
				context.getResources().getStringArray(R.array.group_reports),
				new ListDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							CharSequence text) {
						startJob(position, String.valueOf(which + 1));
						dialog.dismiss();
					}
				});
		listDialog.show();

	}


	private void startJob(final int position, String content) {
		resetJob();
		// Non-empty content is a report reason sent to addMsg, and empty content means delete via
		// delMsg; only the delete job is given the context.
		if (content != null && !content.equals("")) {
			final String url = ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH,
					"/Comment/addMsg");
			job = DownLoadJobFactory.creatDownLoadJob(null, url,
					new ReplyModel(), new ReplyModel()
							.formatRequestParms4Report(getPid(), getGid(),
									getItem(position).getId(), content));
		} else {
			job = DownLoadJobFactory.creatDownLoadJob(context, ServerUri
					.combinUri(ServerGroup.GROUP_SERVER_PATH,
							"/Comment/delMsg"),
					new DeletePostModel(), new DeletePostModel()
							.formatRequestParms(getGid(), getPid(),
									getItem(position).getId()));
		}
		job.setDownloadJobListener(getDownloadJobListener(position));
		job.start();
	}

	private DownloadJobListener getDownloadJobListener(final int position) {
		// The reply is captured now and looked up again when the job ends, so rows added or
		// removed in between do not change which reply is deleted. For example, deleting row 3
		// after row 0 was removed finds it at 2. If the reply is gone, indexOf gives -1 and
		// deleteItem does nothing.
		final MsgReply item = position >= 0 ? replys.get(position) : null;
		return new DownLoadJobInterceptableListener() {

			@Override
			public void onPrepareParams() {
			}

			@Override
			public void onCancelProgDlg() {
				// Cancelling the progress dialog cancels the request as well.
				resetJob();
			}

			@Override
			public void downloadEnded(IModel response) {
				deleteJobEnd(response, replys.indexOf(item));
			}

			@Override
			public void onIntercept() {
			}

			@Override
			public void onConnectedError(int httpStatusCode) {
				AppToastUtil.showRequestErrorToast();
			}

			@Override
			public void onResponseError() {
				AppToastUtil.showRequestErrorToast();
			}
		};
	}

	private void deleteJobEnd(IModel model, final int position) {
		// A null response counts as a request error; a report response clears the login stash and
		// shows the server message.
		if (null != model) {
			if (model instanceof ReplyModel) {
				msgReply4LoginCallBackReport = null;
				AppToastUtil.showToast(((ReplyModel) model).getMessage());
			} else if (model instanceof DeletePostModel) {
				// Only code 9999 counts as a successful delete; any other code shows the server
				// message and keeps the row. The row removed is the reply the request was started
				// for, wherever it now stands.
				if (((DeletePostModel) model).getCode() == 9999) {
					AppToastUtil.showToast("删除成功");
					deleteItem(position);
				} else {
					AppToastUtil.showToast(((DeletePostModel) model)
							.getMessage());
				}
			}
		} else {
			AppToastUtil.showRequestErrorToast();
		}
	}

	private void resetJob() {
		// Only a running job is cancelled and dropped; a finished job stays referenced until the
		// next one replaces it.
		if (null != job && job.isRunning()) {
			job.cancel();
			job = null;
		}
	}

	private void setUserGender(ImageView imgGender ,String gender) {
		
		
		 // A value ending with the boy value shows the boy icon, only an exact girl value shows
		 // the girl icon, and anything else, including empty, hides the icon.
		 if (TextUtils.isEmpty(gender)) {
			imgGender.setVisibility(View.GONE);
		} else if (gender.endsWith("男")) {
			imgGender.setVisibility(View.VISIBLE);
			imgGender.setImageResource(R.drawable.personal_boy);
		} else if(gender.equals("女")){
			imgGender.setVisibility(View.VISIBLE);
			imgGender.setImageResource(R.drawable.personal_girl);
		}else {
			imgGender.setVisibility(View.GONE);
		}
	}

}
