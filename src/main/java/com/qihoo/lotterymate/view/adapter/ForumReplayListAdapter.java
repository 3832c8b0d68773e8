/*
 * Binds forum replies into a recycler list and handles the actions on each row. A reply row shows
 * the avatar, the name (team nickname first), the floor, the time, the quoted parent message and
 * the content. A tap goes to the hosting Context when it implements OnReplayItemClickListener. A
 * long press opens a copy/delete or copy/report menu, chosen by comparing the reply's qid with the
 * signed-in user's. Delete and report both run through startJob, which keeps one DownloadJob in
 * job and cancels any earlier one. Emptying the list inserts a TYPE_DELETE placeholder that shows
 * the no-record layout.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.ListDialog;
import com.qihoo.lotterymate.model.forum.DeletePostModel;
import com.qihoo.lotterymate.model.forum.ReplayItem;
import com.qihoo.lotterymate.model.forum.ReplyModel;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.Arrays;

public class ForumReplayListAdapter extends BaseRecyclerAdapter<ReplayItem> {

    /**
     * Used both as the row data type and as the request flag for startJob: TYPE_REPORT is a normal
     * reply row and a report request, and TYPE_DELETE is the empty placeholder row and a delete
     * request.
     */
    private static final int TYPE_REPORT = 0;
    private static final int TYPE_DELETE = 1;

    /**
     * Long-press menu labels: index 0 is copy and index 1 is delete or report, which matches the
     * which checks in getMenuListener.
     */
    private static final CharSequence[] ARRAY_COPY_DELETE = {"复制", "删除"};
    private static final CharSequence[] ARRAY_COPY_REPORT = {"复制", "举报"};

    private Context mContext;
    private Drawable flagManager;
    private Drawable flagTourist;

    /**
     * The single in-flight request, replaced by startJob and cleared by resetJob.
     */
    private DownloadJob job;
    private ListDialog longClickDialog;
    /**
     * Sent with both delete and report requests, so setPid and setTeamId should be called before
     * any row action; both stay null until then.
     */
    private String pid;
    private String teamId;

    public ForumReplayListAdapter(Context context) {
        super(context);
        this.mContext = context;
        flagManager = CommonUtils.getResDrawable(R.drawable.flag_manager);
        flagTourist = CommonUtils.getResDrawable(R.drawable.flag_tourist);
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }


    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    @Override
    public void addItem(ReplayItem data) {
        // While the first item is the placeholder, the new reply goes through updateItems instead
        // of super.addItem.
        if (getData(0) != null && getData(0).getDataType() == TYPE_DELETE) {
            updateItems(Arrays.asList(data));
        } else {
            super.addItem(data);
        }
    }

    @Override
    public void deleteItem(int pos) {
        super.deleteItem(pos);
        // Removing the last real reply would leave an empty list, so a placeholder with data type
        // TYPE_DELETE is added and the no-record row is shown.
        if (getItemCount() == 0) {
            ReplayItem item = new ReplayItem();
            item.setDataType(TYPE_DELETE);
            addItem(item);
        }
    }

    @Override
    protected int getItemLayoutRes(int viewType) {
        // Any view type other than TYPE_DELETE falls back to the reply layout.
        switch (viewType) {
            case TYPE_DELETE:
                return R.layout.adapterview_post_info_no_record;
            case TYPE_REPORT:
            default:
                return R.layout.adapterview_post_info_replays;
        }
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, final ReplayItem item, final int position) {
        // Only reply rows are bound; the placeholder row has no data to show.
        if (getItemViewType(position) == TYPE_REPORT) {
            //设置头像
            SimpleDraweeView img = (SimpleDraweeView) holder.getView(R.id.img_avatar);
            img.setImageURI(Uri.parse(item.getImgUrl()));
            holder.getView(R.id.img_avatar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserMainActivity.launch(getContext(), item.getQid());
                }
            });
            // TextUtils.isEmpty covers both null and "", so the user name is used whenever the
            // team nickname is missing.
            holder.setText(R.id.tv_name, TextUtils.isEmpty(item.getTeamNickName()) ? item.getUserName()
                    : item.getTeamNickName());
            holder.setText(R.id.tv_floor, item.getLayer() + "楼");
            holder.setText(R.id.tv_time, item.getCreateTime());

            ImageView flagRole = (ImageView) holder.getView(R.id.flag_role);
            flagRole.setVisibility(View.GONE);
            //评论内容
            if (item.getMsgReply() == null) {
                holder.getView(R.id.tv_comments_on).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.tv_comments_on).setVisibility(View.VISIBLE);
                // mBuffer is shared by all rows and is cleared before each use; a parent by "Tom"
                // with content "hi" shows as "Tom:hi".
                mBuffer.delete(0, mBuffer.length());
                ReplayItem m = item.getMsgReply();
                mBuffer.append(TextUtils.isEmpty(m.getTeamNickName()) ? m.getUserName() : m.getTeamNickName())
                        .append(":").append(m.getContent());
                holder.setText(R.id.tv_comments_on, mBuffer.toString());
            }
            //回复内容
            holder.setText(R.id.tv_replay,
                    item.getContent());
            View frameLayout = holder.getView(R.id.layout_frame);
            // The last row gets the end background; with 5 items, only position 4 does.
            frameLayout.setBackgroundDrawable(CommonUtils.getResDrawable(position == getItemCount() - 1
                    ? R.drawable.bg_match_list_child_end : R.drawable.bg_match_list_child));
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position and item are captured at bind time, and the tap is ignored if
                    // the Context does not implement the listener.
                    if (mContext instanceof OnReplayItemClickListener) {
                        ((OnReplayItemClickListener) mContext).onReplayItemClick(position, item);
                    }
                }
            });
            frameLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showDialogLongClick(position);
                    // Returning true consumes the long press, so the click listener does not fire
                    // as well.
                    return true;
                }
            });
        }

    }

    private void showDialogLongClick(int position) {
        if (getItemViewType(position) == TYPE_REPORT) {
            longClickDialog = null;

            longClickDialog = new ListDialog(mContext);
            longClickDialog.setItems(getArray(position), getMenuListener(position));
            longClickDialog.show();
        }
    }

    private CharSequence[] getArray(int position) {
        // Chooses the menu by ownership: the signed-in user's own reply gets delete, and anyone
        // else's gets report.
        return UserSessionManager.getInstance().getQID().equals(getData(position).getQid()) ? ARRAY_COPY_DELETE :
                ARRAY_COPY_REPORT;
    }

    private ListDialog.OnClickListener getMenuListener(final int position) {
        return new ListDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, CharSequence item) {
                // The menu is dismissed before acting, so the report dialog or the request runs
                // without it.
                dialog.dismiss();
                if (which == 0) {//复制
                    copyToClipboard(getData(position).getContent());
                } else if (which == 1) {//删除或举报
                    // Ownership is checked again here to choose between deleting at once and
                    // asking for a report reason.
                    if (getData(position).getQid().equals(UserSessionManager.getInstance().getQID())) {
                        startJob(position, "", TYPE_DELETE);
                    } else {
                        showDialogReport(position);
                    }
                }
            }
        };
    }

    private void showDialogReport(final int position) {
        ListDialog reportDialog = new ListDialog(mContext);//举报弹出框
        reportDialog.setTitle("举报原因");
        reportDialog.setItems(mContext.getResources().getStringArray(R.array.group_reports), new
                ListDialog
                        .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, CharSequence
                    item) {
                // The reason is sent as a 1-based index string, so picking the first reason (which
                // 0) sends "1".
                startJob(position, String.valueOf(which + 1), TYPE_REPORT);
                dialog.dismiss();
            }
        });
        reportDialog.show();
    }

    private void startJob(final int position, String content, int flag) {
        // Cancels any earlier request first, so a stale listener cannot act on the list.
        resetJob();
        final ReplayItem item = getData(position);
        if (flag == TYPE_DELETE) {
            DeletePostModel model = new DeletePostModel();
            job = DownLoadJobFactory.creatDownLoadJob(mContext, ServerUri.URL_FORUM_DEL_MSG,
                    model, model.formatRequestParms(getTeamId(), getPid(), item.getId()));
        } else if (flag == TYPE_REPORT) {
            ReplyModel model = new ReplyModel();
            job = DownLoadJobFactory.creatDownLoadJob(null, ServerUri.URL_FORUM_ADD_MSG,
                    model, model.formatRequestParms4Report(getPid(), getTeamId(), item.getId(), content));
        }
        job.setDownloadJobListener(new DownLoadJobInterceptableListener() {

            @Override
            public void onIntercept() {

            }

            @Override
            public void onConnectedError(int statusCode) {
                AppToastUtil.showRequestErrorToast();
            }

            @Override
            public void onCancelProgDlg() {
                resetJob();
            }

            @Override
            public void downloadEnded(IModel model) {
                if (model instanceof DeletePostModel) {
                    // A code of 9999 counts as success; any other code shows the server's message.
                    if (((DeletePostModel) model).getCode() == 9999) {
                        AppToastUtil.showToast("删除成功");
                        // The row is looked up again by item instead of using the captured
                        // position, because the list may have changed while the request ran; a
                        // missing item gives -1 and nothing is removed.
                        int index = getAllData().indexOf(item);
                        if (index >= 0) {
                            deleteItem(index);
                        }
                    } else {
                        AppToastUtil.showToast(((DeletePostModel) model).getMessage());
                    }
                } else if (model instanceof ReplyModel) {
                    // A report shows the server message whatever its code.
                    AppToastUtil.showToast(((ReplyModel) model).getMessage());
                }
            }

            @Override
            public void onPrepareParams() {
            }

            @Override
            public void onResponseError() {
                AppToastUtil.showRequestErrorToast();
            }
        });
        job.start();
    }

    private void resetJob() {
        if (job != null) {
            // Nulled after cancel so that the next resetJob does nothing.
            job.cancel();
            job = null;
        }
    }

    private void copyToClipboard(String text) {
        // Uses the application context, so the clipboard lookup does not depend on the adapter's
        // Context.
        ClipboardManager clip = (ClipboardManager) CommonUtils.getAppInstance().getSystemService
                (Context.CLIPBOARD_SERVICE);
        clip.setText(text);
        AppToastUtil.showToast("已复制");
    }

    /**
     * Scratch buffer reused by convert to build the quoted-message text.
     */
    private StringBuffer mBuffer = new StringBuffer();

    /**
     * Implemented by the hosting Context to receive taps on reply rows.
     */
    public interface OnReplayItemClickListener {
        void onReplayItemClick(int position, ReplayItem item);
    }
}
