/*
 * Binds forum post items to list rows and turns long-press menu choices into copy, report, delete
 * and pin-toggle requests. convert fills one row layout per post and wires taps, likes and
 * long-presses. Menu contents come from getArray or the photo-panel branch. They depend on three
 * things: manager permission from auth, whether the signed-in QID wrote the post, and whether the
 * post is pinned (type "1"). Picks go through the text or photo listener into startJob, whose
 * response handler edits the list. Only one request runs at a time through the shared job field.
 * builder and sb are scratch buffers reused by strToSmiley.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.dialog.ListDialog;
import com.qihoo.lotterymate.model.forum.DeletePostModel;
import com.qihoo.lotterymate.model.forum.PostListItem;
import com.qihoo.lotterymate.model.forum.PostTopModel;
import com.qihoo.lotterymate.model.forum.ReplyModel;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.ForumPostPraiseManager;
import com.qihoo.lotterymate.utils.RolePermissionManager;
import com.qihoo.lotterymate.widgets.ImageSpanAlignCenter;
import com.qihoo.lotterymate.widgets.photopannel.PhotoPanel;
import com.qihoo.lotterymate.widgets.photopannel.PhotoPanelUtils;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForumPostsListAdapter extends BaseRecyclerAdapter<PostListItem> {

    /**
     * Marker text that strToSmiley replaces with the pin icon span.
     */
    private static final String ICON_CODE = "g21s5grw";

    /**
     * Request kinds passed to startJob; each selects a model, endpoint and parameter set.
     */
    private static final int TYPE_REPORT = 0;
    private static final int TYPE_DELETE = 1;
    private static final int TYPE_TOP = 2;

    /**
     * Menus for posts with text start with a copy entry, so every later entry sits one index
     * higher than in the photo-only menus below. getMenuListenerWithText depends on that offset.
     */
    private static final CharSequence[] ARRAY_COPY_DELETE = {"复制", "删除"};
    private static final CharSequence[] ARRAY_COPY_REPORT = {"复制", "举报"};
    private static final CharSequence[] ARRAY_COPY_DELETE_TOP = {"复制", "删除", "置顶"};
    private static final CharSequence[] ARRAY_COPY_REPORT_TOP_DELETE = {"复制", "举报", "置顶", "删除"};
    private static final CharSequence[] ARRAY_COPY_DELETE_DISTOP = {"复制", "删除", "取消置顶"};
    private static final CharSequence[] ARRAY_COPY_REPORT_DISTOP_DELETE = {"复制", "举报", "取消置顶", "删除"};

    /**
     * Menus for photo-only posts and for the photo panel, read by getMenuListenerWithPhoto with no
     * copy entry.
     */
    private static final CharSequence[] ARRAY_REPORT = {"举报"};
    private static final CharSequence[] ARRAY_DELETE = {"删除"};
    private static final CharSequence[] ARRAY_REPORT_TOP_DELETE = {"举报", "置顶", "删除"};
    private static final CharSequence[] ARRAY_DELETE_TOP = {"删除", "置顶"};
    private static final CharSequence[] ARRAY_REPORT_DISTOP_DELETE = {"举报", "取消置顶", "删除"};
    private static final CharSequence[] ARRAY_DELETE_DISTOP = {"删除", "取消置顶"};

    /**
     * Scratch buffers that strToSmiley clears and refills on every call, so its returned text
     * changes on the next call.
     */
    private SpannableStringBuilder builder = new SpannableStringBuilder();
    private StringBuffer sb = new StringBuffer();
    private ImageSpanAlignCenter spanTop;
    private Drawable iconTop;
    private ListDialog longClickDialog;
    /**
     * Like and not-like icons shown on the praise counter; their bounds are set in the
     * constructor.
     */
    private Drawable drawableLike = CommonUtils.getResDrawable(R.drawable.group_collect_h);
    private Drawable drawableNotLike;
    /**
     * The single in-flight request; resetJob cancels it before another is started.
     */
    private DownloadJob job;
    private OnPostItemClickListener mOnPostItemClickListener;
    private OnPostListEmptyObserver mOnPostListEmptyObserver;
    /**
     * Permission level of the current user, checked by RolePermissionManager.hasManagerPermission
     * to add pin and delete entries to menus.
     */
    private int auth;

    public ForumPostsListAdapter(Context context) {
        super(context);
        // Bounds are required because convert uses setCompoundDrawables, which draws nothing for a
        // drawable without bounds; the pin icon needs them for its ImageSpan too.
        drawableLike.setBounds(0, 0, drawableLike.getMinimumWidth(), drawableLike.getMinimumHeight());
        drawableNotLike = CommonUtils.getResDrawable(R.drawable.group_collect_n);
        drawableNotLike.setBounds(0, 0, drawableNotLike.getMinimumWidth(), drawableNotLike.getMinimumHeight());
        iconTop = context.getResources().getDrawable(R.drawable.ic_post_top);
        iconTop.setBounds(0, 0, iconTop.getMinimumWidth(), iconTop.getMinimumHeight());
        spanTop = new ImageSpanAlignCenter(iconTop);
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    /**
     * A null argument is ignored, so a listener once set cannot be cleared here.
     */
    public void setOnPostItemClickListener(OnPostItemClickListener observer) {
        if (observer != null) {
            mOnPostItemClickListener = observer;
        }
    }

    public void registOnPostListEmptyObserver(OnPostListEmptyObserver observer) {
        if (observer != null) {
            mOnPostListEmptyObserver = observer;
        }
    }

    /**
     * Removes only the first item whose pid matches, by linear scan; an empty or null pid does
     * nothing.
     */
    public void deleteItemByPid(String pid) {
        if (TextUtils.isEmpty(pid))
            return;
        for (int i = 0; i < getItemCount(); i++) {
            if (getData(i).getPid().equals(pid)) {
                deleteItem(i);
                return;
            }
        }
    }

    @Override
    protected int getItemLayoutRes(int viewType) {
        return R.layout.adapterview_forum_posts_list;
    }

    /**
     * Only view type 0 is filled; other types are left as inflated. Click handlers capture
     * position, so later clicks act on whatever item is at that index then.
     */
    @Override
    public void convert(BaseRecyclerViewHolder holder, final PostListItem item, final int position) {
        if (getItemViewType(position) == 0) {
            holder.setText(R.id.tv_user_name, TextUtils.isEmpty(item.getTeamNickName()) ? item.getUserName() : item.getTeamNickName());
            // Counts above 9999 are capped, so 12000 shows as "9999+".
            holder.setText(R.id.tv_praise, item.getSupport() > 9999 ? "9999+" : "" + item.getSupport());
            holder.setText(R.id.tv_replay, item.getMsgNum() > 9999 ? "9999+" : "" + item.getMsgNum());
            // Posts with show == 1 get a team-only suffix after the time.
            holder.setText(R.id.tv_time, item.getCreateTime() + (item.getShow() == 1 ? "·队内" : ""));

            SimpleDraweeView mDraweeView = (SimpleDraweeView) holder.getView(R.id.img_avatar);
            mDraweeView.setImageURI(Uri.parse(item.getHeadImageUrl()));
            holder.getView(R.id.img_avatar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserMainActivity.launch(getContext(), item.getQid());
                }
            });
            holder.getView(R.id.tv_user_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserMainActivity.launch(getContext(), item.getQid());
                }
            });

            // An empty thumbnail list hides the panel; otherwise the panel gets a long-press menu
            // without a copy entry, handled by the photo listener.
            if (item.getThumbs().size() < 1) {
                holder.getView(R.id.photo_panel).setVisibility(View.GONE);
            } else {
                PhotoPanel photoPanel = (PhotoPanel) holder.getView(R.id.photo_panel);
                photoPanel.setPhotoPanelType(PhotoPanelUtils.PhotoPanelType.PANEL_FOR_FLOW);
                photoPanel.setVisibility(View.VISIBLE);
                photoPanel.setThumbData(item.getThumbs());
                final CharSequence[] array;
                if (RolePermissionManager.hasManagerPermission(getAuth())) {
                    // A manager sees pin or unpin plus delete; report appears only when someone
                    // else wrote the post. Non-managers get just delete for their own posts, or
                    // report.
                    array = item.getType().equals("1") ? (UserSessionManager.getInstance().getQID().equals(item.getQid()) ? ARRAY_DELETE_DISTOP : ARRAY_REPORT_DISTOP_DELETE)
                            : (UserSessionManager.getInstance().getQID().equals(item.getQid()) ? ARRAY_DELETE_TOP : ARRAY_REPORT_TOP_DELETE);
                } else {
                    array = UserSessionManager.getInstance().getQID().equals(item.getQid()) ? ARRAY_DELETE : ARRAY_REPORT;
                }
                photoPanel.setOnItemsLongClick(array, getMenuListenerWithPhoto(position));
            }

            // An empty content string hides the text view entirely.
            if (TextUtils.isEmpty(item.getContent())) {
                holder.getView(R.id.tv_post_text).setVisibility(View.GONE);
            } else {
                TextView tvPostText = (TextView) holder.getView(R.id.tv_post_text);
                tvPostText.setVisibility(View.VISIBLE);
                tvPostText.setText(item.getContent());
            }

            holder.setVisible(R.id.tip_top, item.getType().equals("1") ? View.VISIBLE : View.GONE);

            TextView tvLike = (TextView) holder.getView(R.id.tv_praise);
            // getLike() == 0 means not liked; any other value shows the liked icon.
            Drawable praiseDrawable = item.getLike() == 0 ? drawableNotLike : drawableLike;
            tvLike.setCompoundDrawables(praiseDrawable, null, null, null);
            tvLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap only queues a praise job; the counter changes when
                    // notifyPraiseResult is called with the outcome.
                    ForumPostPraiseManager.getInstance().addJobPraise(item.getTeamId(), item.getPid());
                }
            });

            holder.getView(R.id.layout_item).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnPostItemClickListener != null) {
                        mOnPostItemClickListener.onPostItemClick(item, position);
                    }
                }
            });
            holder.getView(R.id.layout_item).setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press so the row's click listener does not
                    // fire as well.
                    showDialogLongClick(position);
                    return true;
                }
            });
            // A role of -1 skips the update, leaving the badge visibility as the recycled view
            // last had it.
            if (item.getRole() != -1) {
                holder.getView(R.id.flag_role).setVisibility(RolePermissionManager.hasManagerPermission(item.getRole()) ? View.VISIBLE : View.GONE);
            }
        }
    }


    /**
     * result 0 means no change. result 1 marks the post liked and adds one. Any other value marks
     * it not liked and adds result to support, floored at 0: support 0 with result -1 gives -1,
     * clamped to 0. Only the first post with a matching pid is updated.
     */
    public void notifyPraiseResult(String pid, int result) {
        if (result == 0) {
            return;
        }
        for (int i = 0; i < getItemCount(); i++) {
            if (!pid.equals(getData(i).getPid()))
                continue;
            PostListItem mData = getData(i);
            mData.setLike(result == 1 ? 1 : 0);
            int support = mData.getSupport() + result;
            support = support > 0 ? support : 0;
            mData.setSupport(support);
            replaceItem(i, mData);
            return;
        }
    }

    /**
     * The listener is chosen by the same empty-content test as getArray, so menu entries and index
     * handling stay aligned.
     */
    private void showDialogLongClick(final int position) {
        if (getItemViewType(position) == 0) {
            PostListItem mData = getData(position);
            longClickDialog = null;
            longClickDialog = new ListDialog(getContext());
            longClickDialog.setItems(getArray(position), TextUtils.isEmpty(mData.getContent()) ? getMenuListenerWithPhoto(position) : getMenuListenerWithText(position));
            longClickDialog.show();
        }
    }

    /**
     * Chooses the menu from content presence, manager permission, pinned state and authorship. For
     * example, a manager long-pressing someone else's pinned post with text gets copy, report,
     * unpin, delete.
     */
    private CharSequence[] getArray(int position) {
        PostListItem mData = getData(position);
        return TextUtils.isEmpty(mData.getContent()) ? (RolePermissionManager.hasManagerPermission(getAuth()) ?
                (mData.getType().equals("1") ? (UserSessionManager.getInstance().getQID().equals(mData.getQid()) ? ARRAY_DELETE_DISTOP : ARRAY_REPORT_DISTOP_DELETE)
                        : (UserSessionManager.getInstance().getQID().equals(mData.getQid()) ? ARRAY_DELETE_TOP : ARRAY_REPORT_TOP_DELETE))
                : (UserSessionManager.getInstance().getQID().equals(mData.getQid()) ? ARRAY_DELETE : ARRAY_REPORT))
                : (RolePermissionManager.hasManagerPermission(getAuth()) ?
                (mData.getType().equals("1") ? (UserSessionManager.getInstance().getQID().equals(mData.getQid()) ? ARRAY_COPY_DELETE_DISTOP : ARRAY_COPY_REPORT_DISTOP_DELETE)
                        : (UserSessionManager.getInstance().getQID().equals(mData.getQid()) ? ARRAY_COPY_DELETE_TOP : ARRAY_COPY_REPORT_TOP_DELETE))
                : (UserSessionManager.getInstance().getQID().equals(mData.getQid()) ? ARRAY_COPY_DELETE : ARRAY_COPY_REPORT));
    }

    /**
     * Index 1 is delete for the author's own post and report otherwise, matching the second entry
     * in every text menu. Indices 2 and 3 exist only in the four-entry manager menus.
     */
    private ListDialog.OnClickListener getMenuListenerWithText(final int position) {
        return new ListDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, CharSequence text) {
                dialog.dismiss();
                if (which == 0) {
                    // Reads the content at click time through position rather than the item bound
                    // when the menu was built.
                    copyToClipboard(getData(position).getContent());
                } else if (which == 1) {
                    if (getData(position).getQid().equals(UserSessionManager.getInstance().getQID()))
                        showDialogDelete(position);
                    else
                        showDialogReport(position);
                } else if (which == 2) {
                    startJob(position, "", TYPE_TOP);
                } else if (which == 3)
                    showDialogDelete(position);
            }
        };
    }

    /**
     * The same mapping as the text listener shifted down one index, since photo menus have no copy
     * entry.
     */
    private ListDialog.OnClickListener getMenuListenerWithPhoto(final int position) {
        return new ListDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, CharSequence text) {
                dialog.dismiss();
                if (which == 0) {
                    if (getData(position).getQid().equals(UserSessionManager.getInstance().getQID()))
                        showDialogDelete(position);
                    else
                        showDialogReport(position);
                } else if (which == 1) {
                    startJob(position, "", TYPE_TOP);
                } else if (which == 2)
                    showDialogDelete(position);
            }
        };
    }

    private void showDialogReport(final int position) {
        ListDialog mDialogReport = new ListDialog(getContext());
        mDialogReport.setTitle("举报原因");
        mDialogReport.setItems(getContext().getResources().getStringArray(R.array.group_reports), new ListDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, CharSequence text) {
                // Reasons are sent one-based, so the first reason in group_reports goes out as
                // "1".
                startJob(position, String.valueOf(which + 1), TYPE_REPORT);
                dialog.dismiss();
            }
        });
        mDialogReport.show();
    }

    public void showDialogDelete(final int position) {
        // The request starts only after confirmation; the null negative listener just leaves the
        // post in place.
        CustomDialog.showCustomDialog(getContext(), "操作提示", "是否删除贴子？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startJob(position, "", TYPE_DELETE);
                dialog.dismiss();
            }
        }, null);
    }

    /**
     * Builds one request from the item at position and sets the listener. The pid is captured up
     * front so a later delete removes the right post even if positions have shifted. content is
     * used only for reports.
     */
    private void startJob(final int position, String content, final int type) {
        // Cancels any pending request first, so a second menu action replaces rather than overlaps
        // the first.
        resetJob();
        final PostListItem mData = getData(position);
        final String pid = mData.getPid();
        if (type == TYPE_DELETE) {
            DeletePostModel model = new DeletePostModel();
            job = DownLoadJobFactory.creatDownLoadJob(getContext(), ServerUri.URL_FORUM_DEL_POSTS, model, model.formatRequestParms(mData.getTeamId(), mData.getPid()));
        } else if (type == TYPE_REPORT) {
            ReplyModel model = new ReplyModel();
            job = DownLoadJobFactory.creatDownLoadJob(null, ServerUri.URL_FORUM_ADD_MSG, model, model.formatRequestParms4Report(mData.getPid(), mData.getTeamId(), "", content));
        } else if (type == TYPE_TOP) {
            PostTopModel model = new PostTopModel();
            // The last argument asks for the opposite of the current state: 0 unpins a post of
            // type "1", and 1 pins any other.
            job = DownLoadJobFactory.creatDownLoadJob(getContext(), ServerUri.URL_FORUM_TOP_POSTS, model, model.formatRequestParms(mData.getTeamId(), mData.getPid(), mData.getType().equals("1") ? 0 : 1));
        }

        job.setDownloadJobListener(new DownLoadJobInterceptableListener() {

            @Override
            public void onPrepareParams() {
            }

            @Override
            public void onIntercept() {

            }

            @Override
            public void onConnectedError(int httpStatusCode) {
                AppToastUtil.showRequestErrorToast();
            }

            // Dismissing the progress dialog cancels and drops the request.
            @Override
            public void onCancelProgDlg() {
                resetJob();
            }

            @Override
            public void downloadEnded(IModel response) {
                if (response instanceof DeletePostModel) {
                    // A code of 9999 is treated as success; any other code shows the server
                    // message instead.
                    if (((DeletePostModel) response).getCode() == 9999) {
                        AppToastUtil.showToast("删除成功");
                        deleteItemByPid(pid);
                        // Tells the observer when removing this post empties the list.
                        if (getItemCount() < 1 && mOnPostListEmptyObserver != null) {
                            mOnPostListEmptyObserver.postListIsEmpty();
                        }
                    } else {
                        AppToastUtil.showToast(((DeletePostModel) response).getMessage());
                    }
                } else if (response instanceof ReplyModel) {
                    AppToastUtil.showToast(((ReplyModel) response).getMessage());
                } else if (response instanceof PostTopModel) {
                    if (((PostTopModel) response).getCode() == 9999) {
                        // On success the local type is flipped to mirror the server, so the pin
                        // tip and menus update after the refresh.
                        mData.setType(mData.getType().equals("1") ? "0" : "1");
                        ForumPostsListAdapter.this.notifyParentDataSetChanged();
                    }
                    AppToastUtil.showToast(((PostTopModel) response).getMessage());
                }
            }

            @Override
            public void onResponseError() {
                AppToastUtil.showRequestErrorToast();
            }
        });
        job.start();
    }

    private void resetJob() {
        if (null != job) {
            job.cancel();
            job = null;
        }
    }

    public interface OnPostItemClickListener {

        void onPostItemClick(PostListItem item, int position);
    }

    public interface OnPostListEmptyObserver {
        void postListIsEmpty();
    }

    /**
     * Puts the marker, two spaces and the given text into the shared builder, then covers each
     * marker occurrence with the pin-icon span.
     */
    private CharSequence strToSmiley(CharSequence smileyCodeCharSeq) {

        sb.delete(0, sb.length());
        sb.append(ICON_CODE).append("  ").append(smileyCodeCharSeq);
        builder.delete(0, builder.length());
        builder.append(sb.toString());
        Pattern mPattern = Pattern.compile(ICON_CODE);
        Matcher matcher = mPattern.matcher(sb.toString());
        while (matcher.find()) {
            builder.setSpan(spanTop, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private void copyToClipboard(String text) {
        // Uses the older android.text.ClipboardManager, which takes plain text through setText.
        ClipboardManager clip = (ClipboardManager) CommonUtils.getAppInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(text);
        AppToastUtil.showToast("已复制");
    }
}
