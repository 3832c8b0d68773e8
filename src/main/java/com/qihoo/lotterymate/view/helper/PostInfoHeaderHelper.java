/*
 * Builds and fills the header of a forum post detail: avatar, name, time, text, photos, praise
 * count, praiser avatars and reply count. The constructor inflates and wires the views once.
 * updateInfo binds a PostsInfoValue into mValue, which the click handlers, long-press menus and
 * jobs later read. Long presses open a copy/report/delete menu chosen by authorship and
 * permission. Report and delete each start one download job, replacing any earlier job, and
 * onDestroy cancels the pending one.
 */
package com.qihoo.lotterymate.view.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.PraiseListActivity;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.dialog.ListDialog;
import com.qihoo.lotterymate.model.forum.DeletePostModel;
import com.qihoo.lotterymate.model.forum.PostsInfoValue;
import com.qihoo.lotterymate.model.forum.ReplyModel;
import com.qihoo.lotterymate.model.forum.ReportModel;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.DensityUtil;
import com.qihoo.lotterymate.utils.ForumPostPraiseManager;
import com.qihoo.lotterymate.utils.RolePermissionManager;
import com.qihoo.lotterymate.view.adapter.PraiseAvatarAdapter;
import com.qihoo.lotterymate.widgets.ImageSpanAlignCenter;
import com.qihoo.lotterymate.widgets.PostsTextView;
import com.qihoo.lotterymate.widgets.photopannel.PhotoPanel;
import com.qihoo.lotterymate.widgets.photopannel.PhotoPanelUtils;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostInfoHeaderHelper implements View.OnClickListener {

    private PostsTextView tvPostContent;
    private Context mContext;
    private SimpleDraweeView imgAvatar;
    private TextView tvName, tvTimeAndShow, tvPraise, tvReplayNum;
    private ImageView roleFlag;
    private PhotoPanel mPhotoPanel;
    private View rootView;
    private ListDialog longClickDialog;
    private PostsInfoValue mValue;
    private RecyclerView recyclePraise;
    private PraiseAvatarAdapter mAvatarAdapter;

    private DownloadJob mJob;
    /**
     * Token that strToSmiley puts at the front of the text and then covers with the top icon span.
     */
    private static final String ICON_CODE = "g21s5grw";
    private Drawable iconTop;
    private ImageSpanAlignCenter spanTop;
    private Drawable drawableLike, drawableNotLike;
    /**
     * Both buffers are reused by every strToSmiley call, and the CharSequence returned there is
     * builder itself.
     */
    private SpannableStringBuilder builder = new SpannableStringBuilder();
    private StringBuffer sb = new StringBuffer();
    /**
     * Stays 6 until updateInfo recomputes it from the row width.
     */
    private int maxItemCount = 6;

    /**
     * The order of entries matters: the menu listeners dispatch by index, so each array must line
     * up with the index checks in getMenuListenerWithText and getMenuListenerWithPhoto.
     */
    private static final CharSequence[] ARRAY_COPY_DELETE = {"复制", "删除"};
    private static final CharSequence[] ARRAY_COPY_REPORT = {"复制", "举报"};
    private static final CharSequence[] ARRAY_COPY_REPORT_DELETE = {"复制", "举报", "删除"};
    private static final CharSequence[] ARRAY_REPORT = {"举报"};
    private static final CharSequence[] ARRAY_DELETE = {"删除"};
    private static final CharSequence[] ARRAY_REPORT_DELET = {"举报", "删除"};

    /**
     * These flags choose which request startJob builds.
     */
    private static final int TYPE_REPORT = 0;
    private static final int TYPE_DELETE = 1;

    public PostInfoHeaderHelper(Context context) {
        mContext = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.header_post_info, null);
        // Inflating with a null parent leaves no layout params, so the header is given full width
        // and wrap-content height here.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(params);
        initUI();
    }

    private void initUI() {
        imgAvatar = (SimpleDraweeView) rootView.findViewById(R.id.img_avatar);
        tvName = (TextView) rootView.findViewById(R.id.tv_user_name);
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If nothing is bound yet, mValue is null and the exception is swallowed, so the
                // tap does nothing.
                try {
                    UserMainActivity.launch(mContext, mValue.getQid());
                } catch (Exception e) {

                }
            }
        });
        tvTimeAndShow = (TextView) rootView.findViewById(R.id.tv_time);
        roleFlag = (ImageView) rootView.findViewById(R.id.flag_role);
        tvPostContent = (PostsTextView) rootView.findViewById(R.id.tv_post_text);
        mPhotoPanel = (PhotoPanel) rootView.findViewById(R.id.photo_panel);
        recyclePraise = (RecyclerView) rootView.findViewById(R.id.recycler_praise);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclePraise.setLayoutManager(linearLayoutManager);
        mAvatarAdapter = new PraiseAvatarAdapter(mContext);
        recyclePraise.setAdapter(mAvatarAdapter);
        recyclePraise.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                // Lifting a finger anywhere on the praiser row opens the praise list and consumes
                // the event, so single avatar items never get the tap. Before binding, touches
                // pass through.
                boolean intercept = false;
                if (mValue != null)
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        PraiseListActivity.launch(mContext, mValue.getTeamId(), mValue.getPid());
                        intercept = true;
                    }
                return intercept;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });
        tvPraise = (TextView) rootView.findViewById(R.id.tv_praise);
        tvReplayNum = (TextView) rootView.findViewById(R.id.tv_replay_num);

        iconTop = CommonUtils.getResDrawable(R.drawable.ic_post_top);
        iconTop.setBounds(0, 0, iconTop.getMinimumWidth(), iconTop.getMinimumHeight());     //此处必须设置宽和高
        spanTop = new ImageSpanAlignCenter(iconTop);


        // setCompoundDrawables draws with bounds that are already set, so both like icons get
        // their minimum size as bounds.
        drawableLike = CommonUtils.getResDrawable(R.drawable.group_collect_h);
        drawableLike.setBounds(0, 0, drawableLike.getMinimumWidth(), drawableLike.getMinimumHeight());

        drawableNotLike = CommonUtils.getResDrawable(R.drawable.group_collect_n);
        drawableNotLike.setBounds(0, 0, drawableNotLike.getMinimumWidth(), drawableNotLike.getMinimumHeight());

        // These two views go through this class's onClick, which dispatches by view id.
        rootView.findViewById(R.id.praise_frame).setOnClickListener(this);
        rootView.findViewById(R.id.img_avatar).setOnClickListener(this);
    }

    public View getView() {
        return rootView;
    }

    public void updateInfo(PostsInfoValue value) {
        if (value == null) return;
        mValue = value;
        imgAvatar.setImageURI(Uri.parse(value.getHeadImageUrl()));
        // The team nickname is preferred, and the user name is the fallback.
        tvName.setText(TextUtils.isEmpty(value.getTeamNickName()) ? value.getUserName() : value.getTeamNickName());
        tvTimeAndShow.setText(value.getCreateTime() + (value.getShow() == 0 ? "" : "·队内"));

        // A role of -1 or a manager role leaves the flag as it is; any other role hides it, and
        // this method never sets it back to visible.
        if (value.getRole() != -1 && !RolePermissionManager.hasManagerPermission(value.getRole()))
            roleFlag.setVisibility(View.GONE);
        if (TextUtils.isEmpty(value.getContent())) {
            tvPostContent.setVisibility(View.GONE);
        } else {
            tvPostContent.setVisibility(View.VISIBLE);
            // Posts of type "1" get the top icon prefixed through strToSmiley.
            tvPostContent.setText(value.getType().equals("1") ? strToSmiley(value.getContent()) : value.getContent());
        }

        // With no thumbnails the photo panel is hidden and no photo menu is attached.
        if (value.getThumbs().size() < 1) {
            mPhotoPanel.setVisibility(View.GONE);
        } else {
            mPhotoPanel.setPhotoPanelType(PhotoPanelUtils.PhotoPanelType.PANEL_FOR_DETAIL);
            mPhotoPanel.setVisibility(View.VISIBLE);
            mPhotoPanel.setThumbData(value.getThumbs());

            CharSequence[] array;
            // On photos the author sees only delete. Other users see report, plus delete when
            // getAuth has manager permission.
            if (RolePermissionManager.hasManagerPermission(value.getAuth())) {
                array = UserSessionManager.getInstance().getQID().equals(value.getQid()) ? ARRAY_DELETE : ARRAY_REPORT_DELET;
            } else {
                array = UserSessionManager.getInstance().getQID().equals(value.getQid()) ? ARRAY_DELETE : ARRAY_REPORT;
            }
            mPhotoPanel.setOnItemsLongClick(array, getMenuListenerWithPhoto());
        }

        // The listener is set again on every bind and reads mValue at the moment of the press.
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDialogLongClick();
                return true;
            }
        });

        // Counts above 9999 are capped in the display; 12000 shows as "9999+".
        tvPraise.setText(value.getSupport() > 9999 ? "9999+" : value.getSupport() + "");
        tvPraise.setOnClickListener(this);
        tvPraise.setCompoundDrawables(value.getLike() == 0 ? drawableNotLike : drawableLike, null, null, null);
        tvReplayNum.setText("评论" + (value.getMsgNum() > 9999 ? "9999+" : value.getMsgNum() + ""));
        // Avatar capacity is the row width divided by 35dp. A 700px row at density 2 (70px per
        // avatar) fits 10. Before layout the width is 0, which gives 0.
        int width = recyclePraise.getWidth();
        int imgWidth = DensityUtil.dip2px(35);
        maxItemCount = width / imgWidth;
        mAvatarAdapter.setMaxItemCount(maxItemCount);
        mAvatarAdapter.updateItems(value.getLikeList());
    }

    /**
     * Stores the value and updates only the reply count.
     */
    public void notifyReplayNumChanged(PostsInfoValue info) {
        if (info == null) return;
        mValue = info;
        tvReplayNum.setText("评论" + (info.getMsgNum() > 9999 ? "9999+" : info.getMsgNum() + ""));
    }

    /**
     * Refreshes the count, like icon and avatars, but keeps the capacity computed by the last
     * updateInfo.
     */
    public void notifyPraiseNumChanged(PostsInfoValue info) {
        if (info == null) return;
        mValue = info;
        tvPraise.setText(info.getSupport() > 9999 ? "9999+" : info.getSupport() + "");
        tvPraise.setCompoundDrawables(info.getLike() == 0 ? drawableNotLike : drawableLike, null, null, null);
        mAvatarAdapter.updateItems(info.getLikeList());
    }

    private void showDialogLongClick() {
        longClickDialog = null;
        longClickDialog = new ListDialog(mContext);
        // getArray and the listener choice both depend on whether the content is empty, so the
        // menu indices match the listener's checks.
        longClickDialog.setItems(getArray(), TextUtils.isEmpty(mValue.getContent()) ? getMenuListenerWithPhoto() : getMenuListenerWithText());
        longClickDialog.show();
    }

    private CharSequence[] getArray() {
        // For example, a text post viewed by a non-author manager yields copy/report/delete; a
        // photo-only post viewed by its author yields delete only.
        CharSequence[] result = (TextUtils.isEmpty(mValue.getContent())) ?
                (UserSessionManager.getInstance().getQID().equals(mValue.getQid()) ?
                        ARRAY_DELETE :
                        (RolePermissionManager.hasManagerPermission(mValue.getAuth()) ?
                                ARRAY_REPORT_DELET :
                                ARRAY_REPORT)) :
                (UserSessionManager.getInstance().getQID().equals(mValue.getQid()) ?
                        ARRAY_COPY_DELETE :
                        (RolePermissionManager.hasManagerPermission(mValue.getAuth()) ?
                                ARRAY_COPY_REPORT_DELETE :
                                ARRAY_COPY_REPORT));
        return result;
    }

    private ListDialog.OnClickListener getMenuListenerWithText() {
        return new ListDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, CharSequence text) {
                dialog.dismiss();
                // Index 0 is always copy. Index 1 is delete for the author and report for others.
                // Index 2 exists only in the copy/report/delete array.
                if (which == 0) {
                    copyToClipboard(mValue.getContent());
                } else if (which == 1) {
                    if (mValue.getQid().equals(UserSessionManager.getInstance().getQID())) {
                        showDialogDelete();
                    } else {
                        showDialogReport();
                    }
                } else if (which == 2)
                    showDialogDelete();
            }
        };
    }

    private ListDialog.OnClickListener getMenuListenerWithPhoto() {
        return new ListDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, CharSequence text) {
                dialog.dismiss();
                // Index 0 is delete for the author and report for others. Index 1 exists only in
                // the report/delete array.
                if (which == 0) {
                    if (mValue.getQid().equals(UserSessionManager.getInstance().getQID())) {
                        showDialogDelete();
                    } else {
                        showDialogReport();
                    }
                } else if (which == 1) {
                    showDialogDelete();
                }
            }
        };
    }

    public void showDialogReport() {
        ListDialog dialog = new ListDialog(mContext);
        dialog.setTitle("举报原因");
        dialog.setItems(mContext.getResources().getStringArray(R.array.group_reports), new ListDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, CharSequence text) {
                // The reason is sent as a 1-based position in group_reports, so the first reason
                // sends "1".
                startJob(String.valueOf(which + 1), TYPE_REPORT);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showDialogDelete() {
        CustomDialog.showCustomDialog(mContext, "操作提示", "是否删除贴子？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion sends the team id and post id; the content argument is not used for
                // this type.
                startJob("", TYPE_DELETE);
                dialog.dismiss();
            }
        }, null);
    }

    @Override
    public void onClick(View v) {
        // Taps before any value is bound are ignored.
        if (mValue == null) return;
        if (v.getId() == R.id.tv_praise) {
            ForumPostPraiseManager.getInstance().addJobPraise(mValue.getTeamId(), mValue.getPid());
        } else if (v.getId() == R.id.praise_frame) {
            PraiseListActivity.launch(mContext, mValue.getTeamId(), mValue.getPid());
        } else if (v.getId() == R.id.img_avatar) {
            UserMainActivity.launch(mContext, mValue.getQid());
        }
    }

    private CharSequence strToSmiley(CharSequence text) {
        // Both reused buffers are emptied first. The token sits at index 0, followed by two
        // spaces, so the pattern always matches at least once there.
        sb.delete(0, sb.length());
        sb.append(ICON_CODE)
                .append("  ")
                .append(text);
        builder.delete(0, builder.length());
        builder.append(sb.toString());
        Pattern mPattern = Pattern.compile(ICON_CODE);
        Matcher matcher = mPattern.matcher(sb.toString());
        while (matcher.find()) {
            builder.setSpan(spanTop, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private void resetJob() {
        // Cancelling first keeps at most one job outstanding.
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
    }

    private void copyToClipboard(String text) {
        // Copies plain text through the application context's clipboard service.
        ClipboardManager clip = (ClipboardManager) CommonUtils.getAppInstance().getSystemService(
                Context.CLIPBOARD_SERVICE);
        clip.setText(text);
        AppToastUtil.showToast("已复制");
    }

    private void startJob(String content, int flag) {
        resetJob();
        if (flag == TYPE_DELETE) {
            DeletePostModel model = new DeletePostModel();
            // The delete job is created with mContext; the report job passes a null context.
            mJob = DownLoadJobFactory.creatDownLoadJob(mContext, ServerUri.URL_FORUM_DEL_POSTS, model,
                    model.formatRequestParms(mValue.getTeamId(), mValue.getPid()));
        } else if (flag == TYPE_REPORT) {
            ReplyModel model = new ReplyModel();
            mJob = DownLoadJobFactory.creatDownLoadJob(null, ServerUri.URL_FORUM_ADD_MSG, new ReportModel(), model.formatRequestParms4Report(
                    mValue.getPid(), mValue.getTeamId(), "", content));
        }
        // mContext must implement DownloadJobListener, or this cast throws ClassCastException.
        mJob.setDownloadJobListener((DownloadJobListener) mContext);
        mJob.start();
    }

    /**
     * Call this from the host's teardown so a pending report or delete job is cancelled.
     */
    public void onDestroy() {
        resetJob();
    }
}
