/*
 * Binds a list of forum and group posts to list rows, and runs the copy, praise, delete and report
 * actions for each post. getView fills a recycled ViewHolder row from a PostListItem and sets
 * click and long-click handlers that capture the row position. Delete and report go through
 * startJob or job4LoginCallBackReport into a single DownloadJob field, and the finished response
 * is routed by its model class to dealDelPost or dealReportPost. The praise result listener and
 * the PostManager listener are registered in the constructor and stay registered until
 * removePostManagerListner is called. The shared StringBuffer and SpannableStringBuilder are
 * cleared and rebuilt on every use.
 */
package com.qihoo.lotterymate.group.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.LoginMainActivity;
import com.qihoo.lotterymate.activity.PostsInfoActivity;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.dialog.ListDialog;
import com.qihoo.lotterymate.group.PostManager;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.group.activity.PostDetailActivity;
import com.qihoo.lotterymate.group.activity.PostsListActivity;
import com.qihoo.lotterymate.group.interfaces.PostManagerListener;
import com.qihoo.lotterymate.group.model.DeletePostModel;
import com.qihoo.lotterymate.group.model.PostListItem;
import com.qihoo.lotterymate.group.model.ReplyModel;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.ForumPostPraiseManager;
import com.qihoo.lotterymate.widgets.ImageSpanAlignCenter;
import com.qihoo.lotterymate.widgets.PostsTextView;
import com.qihoo.lotterymate.widgets.photopannel.PhotoPanel;
import com.qihoo.lotterymate.widgets.photopannel.PhotoPanelUtils;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostsListAdapter extends BaseAdapter implements
        PostManagerListener, ForumPostPraiseManager.OnPraiseResultListener {

	private Context context;
	/**
	 * At most one delete or report request is tracked at a time; resetJob cancels a running one
	 * before a new job replaces it.
	 */
	private DownloadJob job;
	// pid of the post that the current job acts on, taken when the job starts
	private String jobPid;
	/**
	 * Backing list for the adapter; it is replaced by updateList, grown by addMoreItems and shrunk
	 * by deleteItem.
	 */
	private ArrayList<PostListItem> posts = new ArrayList<PostListItem>();
	/**
	 * Scratch buffer shared by the time line, the praise count, the reply count and the icon
	 * helpers; each user clears it before appending.
	 */
	private StringBuffer sb = new StringBuffer();
	private ListView listView;
    /**
     * Reused for every icon-decorated text, so a value returned by strToSmiley or strToSmileyRight
     * is only valid until the next call to either one.
     */
    private SpannableStringBuilder builder = new SpannableStringBuilder();

	// 举报、复制、删除的数据源
	private static final CharSequence[] ARRAY_COPY_DELETE = { "复制", "删除" };
	/**
	 * Long-press menu entries; the handler in setTvPosts switches on the index, so "copy" must
	 * stay at 0 and the second action at 1.
	 */
	private static final CharSequence[] ARRAY_COPY = { "复制" };
	private static final CharSequence[] ARRAY_COPY_REPORT = { "复制", "举报" };
	private static final CharSequence[] ARRAY_REPORT = { "举报" };
	private static final CharSequence[] ARRAY_DELETE = { "删除" };

	// 未登录状态下如果举报，则登录成功后进入的帖子待举报的对象
	private PostListItem item4LoginCallBackReport;

	/**
	 * When true, avatar and name taps are not wired to open the user page.
	 */
	private boolean isPersonalPageLoad = false;
	/**
	 * Marker text that is inserted into a string and covered by an ImageSpan; it is stripped again
	 * before content is copied to the clipboard.
	 */
	private static final String ICON_CODE = "g21s5grw";

	// 帖子置顶
	private Drawable iconTop;
	private ImageSpanAlignCenter spanTop;
	// 帖子公告
	private Drawable iconNotice;
	private ImageSpanAlignCenter spanNotice;
	// 男
    private Drawable iconBoy;
    private ImageSpanAlignCenter spanBoy;
	// 女
	private Drawable iconGirl;
	private ImageSpanAlignCenter spanGirl;
	/**
	 * Registers this adapter with the PostManager and ForumPostPraiseManager singletons, so
	 * removePostManagerListner must be called to undo that. Each icon gets bounds equal to its
	 * minimum size, because an ImageSpan or compound drawable with empty bounds draws nothing.
	 */
	public PostsListAdapter(Context context, boolean isPersonalPageLoad) {
		super();
		this.context = context;
		PostManager.getInstance().setPostManagerListner(this);
		ForumPostPraiseManager.getInstance().registerOnPraiseResultListener(this);
		iconTop = context.getResources().getDrawable(R.drawable.group_top);
		iconTop.setBounds(0, 0, iconTop.getMinimumWidth(), iconTop.getMinimumHeight());
		spanTop = new ImageSpanAlignCenter(iconTop);

		iconNotice = context.getResources().getDrawable(R.drawable.group_notice);
		iconNotice.setBounds(0, 0, iconNotice.getMinimumWidth(), iconNotice.getMinimumHeight());
		spanNotice = new ImageSpanAlignCenter(iconNotice);

        iconBoy = context.getResources().getDrawable(R.drawable.personal_boy);
        iconBoy.setBounds(0, 0, iconBoy.getMinimumWidth(), iconBoy.getMinimumHeight());
        spanBoy = new ImageSpanAlignCenter(iconBoy);

		iconGirl = context.getResources().getDrawable(R.drawable.personal_girl);
		iconGirl.setBounds(0, 0, iconGirl.getMinimumWidth(), iconGirl.getMinimumHeight());
		spanGirl = new ImageSpanAlignCenter(iconGirl);

		this.isPersonalPageLoad = isPersonalPageLoad;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * Maps a drawable id to its prebuilt span, so all rows share four span instances; any other id
	 * yields null.
	 */
	private ImageSpanAlignCenter getImageSpan(int imgID){
		if (imgID == R.drawable.group_notice) {
			return spanNotice;
		}else if (imgID == R.drawable.group_top) {
			return spanTop;
		}else if(imgID == R.drawable.personal_boy) {
            return spanBoy;
		}else if(imgID == R.drawable.personal_girl) {
			return spanGirl;
		}
		return null;
	}

	/**
	 * Counterpart to the constructor's registrations; without it the singletons keep calling this
	 * adapter after its screen is gone.
	 */
	public void removePostManagerListner() {
		PostManager.getInstance().removePostManagerListener(this);
		ForumPostPraiseManager.getInstance().removeOnPraiseResultListener(this);
	}

	/**
	 * Receives taps on post text, which are forwarded by mPostOnTouchListener rather than by the
	 * ListView.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener;
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	// 点击帖子内容时按条目点击处理，位置存放在 tag 中
	private View.OnClickListener mPostOnTouchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The position is written into the tag on every bind, because the same TextView is
			// reused for different rows. It is passed as both position and id, which matches
			// getItemId, and the parent and view arguments are null.
			Integer pos = (Integer) v.getTag();
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(null, null, pos, pos.intValue());
			}
		}
	};

	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public PostListItem getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		if (position < 0 || position > posts.size() - 1)
			return null;
		return posts.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The row position doubles as the id.
		return id;
	}

	/** 通过pid删除一个帖子 */
	public void deleteItemByPid(String pid) {
		// Stops at the first post whose pid matches; an empty or null pid changes nothing.
		if (!TextUtils.isEmpty(pid)) {
			for (int i = 0; i < getCount(); i++) {
				PostListItem item = getItem(i);
				if (item.getPid().equals(pid)) {
					deleteItem(i);
					return;
				}
			}
		}
	}

	/** 删除一个帖子 */
	public void deleteItem(int position) {
		// Ignores positions outside 0..size-1.
		if (position <= posts.size() - 1 && position >= 0) {
			posts.remove(position);
			notifyDataSetChanged();
		}
	}

	public void updateList(List<PostListItem> items) {
		// A null or empty list leaves the current posts in place, so this cannot be used to clear
		// the adapter.
		if (items != null && items.size() > 0) {
			this.posts.clear();
            this.posts.addAll(items);
            this.notifyDataSetChanged();
        }
    }

	public void addMoreItems(List<PostListItem> items) {
		if (items != null && items.size() > 0) {
            this.posts.addAll(items);
            this.notifyDataSetChanged();
        }
    }

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		// Builds the row and its ViewHolder only when no view is recycled; otherwise the holder
		// stored in the tag is reused.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.adapterview_posts_list, null);
			holder = new ViewHolder();
			holder.imgAvatar = (SimpleDraweeView) view.findViewById(R.id.img_avatar);
			holder.tvPostOwner = (TextView) view.findViewById(R.id.tv_post_owner);
			holder.tvPostPraise = (TextView) view.findViewById(R.id.tv_post_praise);
			holder.tvPostReply = (TextView) view.findViewById(R.id.tv_post_reply);
			holder.tvPostTime = (TextView) view.findViewById(R.id.tv_post_time);
			holder.photoPanel = (PhotoPanel)view.findViewById(R.id.photo_panel);
			holder.tvPostContent = (PostsTextView)view.findViewById(R.id.tv_post_text);
			holder.linearContener = (LinearLayout)view.findViewById(R.id.linear_contener);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvPostContent.setTag(position);
		holder.tvPostContent.setOnClickListener(mPostOnTouchListener);

		final PostListItem item = getItem(position);
		// Rows without thumbnails hide the panel, so a recycled row does not show the previous
		// post's images.
		if (item.getThumbList().size() > 0) {
			holder.photoPanel.setPhotoPanelType(PhotoPanelUtils.PhotoPanelType.PANEL_FOR_FLOW);
			holder.photoPanel.setThumbData(item.getThumbList());
			holder.photoPanel.setVisibility(View.VISIBLE);
			// The menu shows "delete" when PostDetailActivity.isShowDeleteBtn accepts the poster's
			// qid and "report" otherwise. The handler decides again by comparing the qid with the
			// session user: it deletes the user's own post and offers report reasons for anyone
			// else's.
			holder.photoPanel.setOnItemsLongClick(
					PostDetailActivity.isShowDeleteBtn(item.getQid()) ? ARRAY_DELETE : ARRAY_REPORT,
					new ListDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, CharSequence text) {
							dialog.dismiss();
							if (!UserSessionManager.isUserLoggedIn()) {
                                // When the user is logged out, the post is kept so that
                                // dialog4LoginCallBackReport can report it once login returns with
                                // REQUEST_CODE_4REPORT.
                                LoginMainActivity.launch(context, PostsListActivity.REQUEST_CODE_4REPORT);
                                item4LoginCallBackReport = item;
							} else {
								if (item.getQid().equals(UserSessionManager.getInstance().getQID())) {//自己的帖子
									startJob(position, "");
								} else {//别人的帖子
									dialogReport(position);
								}
							}
						}
					});
		} else{
			holder.photoPanel.setVisibility(View.GONE);
		}

		// 点赞
		setPraiseView(holder.tvPostPraise, item.getLike(), item.getSupport());
		// 昵称
        if (TextUtils.isEmpty(item.getSex())) {
            holder.tvPostOwner.setText(getShowName(item));
        } else {
            if (item.getSex().equals("男")) {
                holder.tvPostOwner.setText(strToSmileyRight(getShowName(item), R.drawable.personal_boy));
            } else if (item.getSex().equals("女")){
                holder.tvPostOwner.setText(strToSmileyRight(getShowName(item), R.drawable.personal_girl));
            } else {
                holder.tvPostOwner.setText(getShowName(item));
            }
        }
		// 回复
		setReplyView(holder.tvPostReply, item.getMsgNum());
		// 时间+版块
		sb.delete(0, sb.length());
		// The line reads creation time, a middle dot and then the group name, falling back to the
		// hot group name; with neither, only the time is shown.
		sb.append(item.getCreatTime());
		if (!TextUtils.isEmpty(item.getGroupName())) {
			sb.append("·").append(item.getGroupName());
		} else if (!TextUtils.isEmpty(item.getHotGroupName())) {
			sb.append("·").append(item.getHotGroupName());
		}
		holder.tvPostTime.setText(sb.toString());
		//点赞监听
		holder.tvPostPraise.setOnClickListener(getTvPraiseClickListener(position));
		//帖子回复条目监听
		holder.tvPostReply.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				// Group posts open the group detail screen for replying, and posts with a team id
				// open the forum post screen.
				if (!isPostFromForum(item)) {
					PostDetailActivity.launcherForReply(context, item.getGid(), item.getPid(), position);
				} else {
					PostsInfoActivity.launch(context, item.getTeamId(), item.getPid());
				}
			}
		});
		// 帖子内容
		if (!TextUtils.isEmpty(item.getContent())) {
			holder.tvPostContent.setVisibility(View.VISIBLE);
			// Type 0 shows plain text, type 1 prefixes the pinned icon and type 2 prefixes the
			// notice icon.
			if (item.getType() == 0) {
				holder.tvPostContent.setText(item.getContent());
			} else if (item.getType() == 1) {
				holder.tvPostContent.setText(strToSmiley(item.getContent(), R.drawable.group_top));
			} else if (item.getType() == 2) {
				holder.tvPostContent.setText(strToSmiley(item.getContent(), R.drawable.group_notice));
			}
		} else
			holder.tvPostContent.setVisibility(View.GONE);

		holder.imgAvatar.setImageURI(Uri.parse(item.getImgUrl()));

		// Level 1 puts the manager badge to the right of the owner name; other levels clear it so
		// a recycled row does not keep it.
		if (item.getLevel() == 1) {
			Drawable img = context.getResources().getDrawable(R.drawable.group_manager);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			holder.tvPostOwner.setCompoundDrawables(null, null, img, null);
		} else {
			holder.tvPostOwner.setCompoundDrawables(null, null, null, null);
		}
		//用户点击监听
		if (!isPersonalPageLoad) {
			holder.imgAvatar.setOnClickListener(getUserClickListener(item.getQid()));
			holder.tvPostOwner.setOnClickListener(getUserClickListener(item.getQid()));
		}
		setTvPosts(holder.tvPostContent, position);
		return view;
	}

	/**
	 * A non-empty team id marks a forum post; otherwise the post is treated as a group post, which
	 * decides which URL, model and screen are used.
	 */
	private boolean isPostFromForum(PostListItem item) {
		return  item != null && !TextUtils.isEmpty(item.getTeamId());
	}

	private String getShowName (PostListItem item) {
		// The team nickname wins when present; otherwise the user name is shown.
		return !TextUtils.isEmpty(item.getTeamNickName()) ? item.getTeamNickName() : item.getUserName();
	}

	private View.OnClickListener getTvPraiseClickListener(final int position) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(UserSessionManager.isUserLoggedIn()){
                    // The post is looked up by position when the tap happens, not when the row is
                    // bound. Group posts go to PostManager and forum posts to
                    // ForumPostPraiseManager, whose result comes back through onPraiseResult.
                    PostListItem item = getItem(position);
					if (!isPostFromForum(item)) {
                        PostManager.getInstance().addJobPraise(item.getGid(), item.getPid());
					} else {
                        ForumPostPraiseManager.getInstance().addJobPraise(item.getTeamId(), item.getPid());
					}
                } else {
                    LoginMainActivity.launch(context);
                }
			}
		};
	}

	private View.OnClickListener getUserClickListener(final String qid) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty qid or "0" makes the tap do nothing.
				if (!TextUtils.isEmpty(qid)&& !"0".equals(qid)) {
					if (!UserSessionManager.isUserLoggedIn()) {
						LoginMainActivity.launch(context);
					} else if (!isPersonalPageLoad) {
						UserMainActivity.launch(context, qid);
					}
				}
			}
		};
	}
	
	private void setTvPosts(final PostsTextView tvPosts, final int position){
		CharSequence[] arrays;
		// Only a logged-in user's own post gets copy and delete; posts with an empty or "0" qid
		// get copy only, and all other posts get copy and report.
		if(getItem(position).getQid().equals(UserSessionManager.getInstance().getQID()) && UserSessionManager.isUserLoggedIn()){
			arrays = ARRAY_COPY_DELETE;
		}else{
			if (TextUtils.isEmpty(getItem(position).getQid()) || "0".equals(getItem(position).getQid())) {
				arrays = ARRAY_COPY;
			} else {
				arrays = ARRAY_COPY_REPORT;
			}
		}
		tvPosts.setItems(arrays, new ListDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, CharSequence item) {
				dialog.dismiss();
				switch(which){
					case 0:
						// Copies the shown text with the icon marker removed, so the placeholder
						// letters do not reach the clipboard.
						PostsTextView.copyToClipboard(tvPosts.getText().toString().replace(ICON_CODE, ""));
						break;
					case 1:
						// For a logged-out user the second entry can only be "report", so the post
						// is stored and login is launched with the report request code.
						if(!UserSessionManager.isUserLoggedIn()){
							item4LoginCallBackReport = getItem(position);
                            LoginMainActivity.launch(context, PostsListActivity.REQUEST_CODE_4REPORT);
							break;
						}
						if(getItem(position).getQid().equals(UserSessionManager.getInstance().getQID()) && UserSessionManager.isUserLoggedIn()){
							// Deleting the user's own post asks for confirmation first; an empty
							// reason makes startJob build a delete job.
							CustomDialog.showCustomDialog(context, "操作提示", "是否删除贴子？", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startJob(position, "");
									dialog.dismiss();
								}
							}, null);
						}else{//别人的帖子
							dialogReport(position);
						}
						break;
				}
			}
		});
	}

	/**
	 *登录成功后的举报回调
	 */
	public void dialog4LoginCallBackReport() {
		// Shows the reason list unless the logged-in user turns out to own the stored post, in
		// which case the pending report is dropped and users cannot report themselves.
		if (!UserSessionManager.isUserLoggedIn() || !UserSessionManager.getInstance().getQID().equals(item4LoginCallBackReport.getQid())) {
			ListDialog listDialog = new ListDialog(context);
			listDialog.setTitle("举报原因");
			listDialog.setItems(context.getResources().getStringArray(R.array.group_reports),
					new ListDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which, CharSequence item) {
							// Reasons are sent as 1-based strings, so the first entry becomes "1".
							job4LoginCallBackReport(String.valueOf(which + 1));
							dialog.dismiss();
						}
					});
			listDialog.show();
		} else {
            item4LoginCallBackReport = null;
		}
	}

	private void job4LoginCallBackReport(String reason) {
		// Cancels any running job, then reports the post stored before login. The listener gets -1
		// because there is no row position, and attentionJobEnd does not read it.
		resetJob();
		if (item4LoginCallBackReport != null) {
			if (!isPostFromForum(item4LoginCallBackReport)) {
				job = getGroupReportJob(item4LoginCallBackReport.getGid(), item4LoginCallBackReport.getPid(), reason);
			} else {
				job = getForumReportJob(item4LoginCallBackReport.getTeamId(), item4LoginCallBackReport.getPid(), reason);
			}
			job.setDownloadJobListener(getDownloadJobListener(-1));
			job.start();
		}
	}

	private void dialogReport(final int position) {
		ListDialog listDialog = new ListDialog(context);
		listDialog.setTitle("举报原因");
		listDialog.setItems(context.getResources().getStringArray(R.array.group_reports),
				new ListDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which, CharSequence item) {
						// As in the login path, the chosen index is sent plus one, so the third
						// reason sends "3".
						startJob(position, String.valueOf(which + 1));
						dialog.dismiss();
					}
				});
		listDialog.show();
	}

	// 启动删除或者举报任务
	private void startJob(int postition, String reason) {

		// The pid is saved so dealDelPost can post it even after the list has changed. A null or
		// empty reason means delete, and any other value means report.
		resetJob();
		PostListItem item = getItem(postition);
		jobPid = item.getPid();
		if (reason != null && !reason.equals("")) {
			if (!isPostFromForum(item)) {
				job = getGroupReportJob(item.getGid(), item.getPid(), reason);
			} else {
				job = getForumReportJob(item.getTeamId(), item.getPid(), reason);
			}
		} else {
			if (!isPostFromForum(item)) {
				job = getGroupDelPostJob(item.getGid(), item.getPid());
			} else {
				job = getForumDelPostJob(item.getTeamId(), item.getPid());
			}
		}
		job.setDownloadJobListener(getDownloadJobListener(postition));
		job.start();
	}

	/**
	 * Builds the delete request for a group post with gid and pid against the group server path.
	 */
	private DownloadJob getGroupDelPostJob(String gid, String pid) {
		String strUrl = ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH,
				"/Comment/delPosts");
		return DownLoadJobFactory.creatDownLoadJob(context, strUrl,
				new DeletePostModel(),
				new DeletePostModel().formatRequestParms(gid, pid));
	}

	/**
	 * Builds the delete request for a forum post with team id and pid against the forum delete
	 * URL.
	 */
	public DownloadJob getForumDelPostJob(String teamId, String pid) {
		String strUrl = com.qihoo.lotterymate.net.ServerUri.URL_FORUM_DEL_POSTS;
		return DownLoadJobFactory.creatDownLoadJob(context, strUrl,
				new com.qihoo.lotterymate.model.forum.DeletePostModel(),
				new com.qihoo.lotterymate.model.forum.DeletePostModel().formatRequestParms(teamId, pid));
	}

	/**
	 * Report requests reuse the reply model and endpoint with an empty third parameter, which
	 * carries the reason; unlike the delete jobs, these are created with a null context.
	 */
	private DownloadJob getGroupReportJob(String gid, String pid, String reason) {
		String strUrl = ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, "/Comment/addMsg");
		return DownLoadJobFactory.creatDownLoadJob(null, strUrl,
				new ReplyModel(), new ReplyModel().formatRequestParms4Report(pid, gid, "", reason));
	}

	private DownloadJob getForumReportJob(String teamId, String pid, String reason) {
		String strUrl = com.qihoo.lotterymate.net.ServerUri.URL_FORUM_ADD_MSG;
		return DownLoadJobFactory.creatDownLoadJob(null, strUrl,
				new com.qihoo.lotterymate.model.forum.ReplyModel(), new com.qihoo.lotterymate.model.forum.ReplyModel().formatRequestParms4Report(pid, teamId, "", reason));
	}

	private DownloadJobListener getDownloadJobListener(final int position) {
		return new DownLoadJobInterceptableListener() {
			@Override
			public void onResponseError() {
				AppToastUtil.showRequestErrorToast();
			}

			@Override
			public void onPrepareParams() {
			}

			@Override
			public void onCancelProgDlg() {
				resetJob();
			}

			@Override
			public void downloadEnded(IModel response) {
				attentionJobEnd(response, position);
			}

			@Override
			public void onIntercept() {
				//未处理请求
			}

			@Override
			public void onConnectedError(int httpStatusCode) {
				AppToastUtil.showRequestErrorToast();
			}
		};
	}

	/**
	 * 删除或举报任务结束后，根据结果进行处理
	 */
	private void attentionJobEnd(IModel model, int position) {
		// Any finished job clears the pending login report, so one report is not sent twice.
		item4LoginCallBackReport = null;
		if (model != null) {
			// The response model's class says whether the job was a report or a delete, and
			// whether it was a group or a forum job.
			if (model instanceof ReplyModel) {
				ReplyModel reportModel = (ReplyModel) model;
				dealReportPost(reportModel.getCode(), reportModel.getMessage());
			} else if (model instanceof com.qihoo.lotterymate.model.forum.ReplyModel) {
				com.qihoo.lotterymate.model.forum.ReplyModel reportModel = (com.qihoo.lotterymate.model.forum.ReplyModel) model;
				dealReportPost(reportModel.getCode(), reportModel.getMessage());
			} else if (model instanceof DeletePostModel) {
				DeletePostModel delModel = (DeletePostModel) model;
				dealDelPost(delModel.getCode(), delModel.getMessage(), jobPid);
			} else if (model instanceof com.qihoo.lotterymate.model.forum.DeletePostModel) {
				com.qihoo.lotterymate.model.forum.DeletePostModel delModel = (com.qihoo.lotterymate.model.forum.DeletePostModel) model;
				dealDelPost(delModel.getCode(), delModel.getMessage(), jobPid);
			}
		} else {
			AppToastUtil.showRequestErrorToast();
		}
	}

	private void dealDelPost(int code, String msg, String pid) {
		// Code 9999 gives the success toast and posts a DeletePostEvent with the pid, instead of
		// removing the row here; code 1003 opens login, and any other code shows the server
		// message.
		if (code == 9999) {
			AppToastUtil.showToast("删除成功");
			EventBus.getDefault().post(new MyEvent.DeletePostEvent(pid));
		} else if (code == 1003) {// 表示用户未登录
            LoginMainActivity.launch(context);
        } else {
			AppToastUtil.showToast(msg);
		}
	}

	private void dealReportPost(int code, String msg) {
		// The server message is always shown; code 1003 also opens login.
		AppToastUtil.showToast(msg);
		if (code == 1003) {// 表示用户未登录
            LoginMainActivity.launch(context);
        }
	}

	private void resetJob() {
		// Only a running job is cancelled and cleared; a finished job stays referenced until the
		// next one replaces it.
		if (job != null && job.isRunning()) {
			job.cancel();
			job = null;
		}
	}

	private void setPraiseView(TextView tvPraise, int like, int num) {
		Drawable img;
		Resources res = context.getResources();
		// like == 1 picks the highlighted icon. Counts over 9999 show as "9999+" and negative
		// counts as 0, so 12000 shows "9999+" and -3 shows "0".
		if (like == 1) {
			img = res.getDrawable(R.drawable.group_collect_h);
		} else {
			img = res.getDrawable(R.drawable.group_collect_n);
		}
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		tvPraise.setCompoundDrawables(img, null, null, null);
		sb.delete(0, sb.length());
		if (num > 9999) {
			sb.append("9999+");
		} else if (num < 0) {
			sb.append(0);
		} else {
			sb.append(num);
		}
		tvPraise.setText(sb.toString());
	}

	private void setReplyView(TextView tvReply, int num) {
		sb.delete(0, sb.length());
		// Uses the same limits as the praise count: 10000 shows "9999+".
		if (num > 9999) {
			sb.append("9999+");
		} else if (num < 0) {
			sb.append(0);
		} else {
			sb.append(num);
		}
		tvReply.setText(sb.toString());
	}

	@Override
	public void onPraiseResult(String pid, int result) {
		// Changes only the first post with that pid and adds result to its count, flooring at
		// zero. With support 3 and result -1 the count becomes 2 and like becomes 0; with support
		// 0 and result -1 the count stays 0. Only result == 1 marks the post as liked.
		for (PostListItem postItem : posts) {
			if (postItem.getPid().equals(pid)) {
				if (postItem.getSupport() + result > 0) {
					postItem.setSupport(postItem.getSupport() + result);
				} else {
					postItem.setSupport(0);
				}
				postItem.setLike(result == 1 ? 1 : 0);
				notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onLoginCheckError() {
		LoginMainActivity.launch(context);
	}

	/**
	 * Caches the row's child views so that rebinding a recycled row skips findViewById.
	 */
	class ViewHolder {
		SimpleDraweeView imgAvatar;
		TextView tvPostOwner;
		TextView tvPostPraise;
		TextView tvPostReply;
		TextView tvPostTime;
		PhotoPanel photoPanel;
		PostsTextView tvPostContent;
		LinearLayout linearContener;
	}

	private CharSequence strToSmiley(CharSequence source, int id) {
		sb.delete(0, sb.length());
		// Prepends the marker and two spaces, then spans every marker match with the icon. With
		// source "Hi", the text is the 8 marker characters, two spaces and "Hi", and the span
		// covers indices 0 to 8. A marker that already appears inside the source gets an icon too.
		sb.append(ICON_CODE).append("  ").append(source);
		builder.delete(0, builder.length());
		builder.append(sb.toString());
		Pattern mPattern = Pattern.compile(ICON_CODE);
		Matcher matcher = mPattern.matcher(sb.toString());
		while (matcher.find()) {
            builder.setSpan(getImageSpan(id), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
		return builder;
	}

    private CharSequence strToSmileyRight(CharSequence source, int id) {
        sb.delete(0, sb.length());
        // Same as strToSmiley, but the name comes first, then one space and the marker, so the
        // icon sits after the name.
        sb.append(source).append(" ").append(ICON_CODE);
        builder.delete(0, builder.length());
        builder.append(sb.toString());
        Pattern mPattern = Pattern.compile(ICON_CODE);
        Matcher matcher = mPattern.matcher(sb.toString());
        while (matcher.find()) {
            builder.setSpan(getImageSpan(id), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public interface OnItemDeleteListener {
        void onItemDeleteDone();
    }
}
