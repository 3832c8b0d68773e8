/*
 * Shows a feed of message notifications (replies and likes on posts) using a single row layout for
 * every message kind. convert picks a binder from the view type. Every binder first calls
 * convertBaseView for the shared avatar, name, time and click handlers, then sets text and image
 * content and decides which of four content views are visible. A tap on the row opens the post; a
 * tap on the name or avatar opens the sender's user page.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.PostsInfoActivity;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.model.DynamicMessageListModel;

/**
 * description : 消息基础adapter,显示常规类型的信息
 */
public class DynamicMessageListAdapter extends BaseRecyclerAdapter<DynamicMessageListModel.DynamicMessageItem> {
    public DynamicMessageListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutRes(int viewType) {
        // Every view type inflates the same layout, so each binder must set the visibility of all
        // four content views. Otherwise a recycled row would keep the previous kind's layout.
        return R.layout.item_dynamic_msg_normal;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, DynamicMessageListModel.DynamicMessageItem item, int position) {
        // REPLY_PHOTO, PRAISE_TEXT and PRAISE_PHOTO have their own binders; any other type,
        // including an unknown one, is shown as a text reply.
        switch (getItemViewType(position)) {
            case DynamicMessageListModel.DynamicMessageItem.REPLY_PHOTO:
                convertReplyPhoto(holder, item, position);
                break;
            case DynamicMessageListModel.DynamicMessageItem.PRAISE_TEXT:
                convertPraiseText(holder, item, position);
                break;
            case DynamicMessageListModel.DynamicMessageItem.PRAISE_PHOTO:
                convertPraisePhoto(holder, item, position);
                break;
            default:
                convertReplyText(holder, item, position);
                break;
        }
    }

    /**
     * A text reply shows both the post text and the reply text, and hides both images.
     */
    private void convertReplyText(BaseRecyclerViewHolder holder, DynamicMessageListModel.DynamicMessageItem item, int position) {
        convertBaseView(holder, item, position);
        //帖子内容，被评论的内容
        holder.setText(R.id.tv_post, item.getContent());
        holder.setText(R.id.tv_content, item.getMsgContent());

        holder.getView(R.id.tv_post).setVisibility(View.VISIBLE);
        holder.getView(R.id.tv_content).setVisibility(View.VISIBLE);
        holder.getView(R.id.img_post).setVisibility(View.GONE);
        holder.getView(R.id.img_content).setVisibility(View.GONE);
    }

    private void convertReplyPhoto(BaseRecyclerViewHolder holder, DynamicMessageListModel.DynamicMessageItem item, int position) {
        convertBaseView(holder, item, position);
        //帖子图片
        holder.setText(R.id.tv_content, item.getMsgContent());
        SimpleDraweeView view = (SimpleDraweeView) holder.getView(R.id.img_post);
        // Uses the small URL of the first image, so the item must carry at least one image.
        view.setImageURI(Uri.parse(item.getImg().get(0).getSmallUrl()));

        holder.getView(R.id.tv_post).setVisibility(View.GONE);
        holder.getView(R.id.tv_content).setVisibility(View.VISIBLE);
        holder.getView(R.id.img_post).setVisibility(View.VISIBLE);
        holder.getView(R.id.img_content).setVisibility(View.GONE);
    }

    /**
     * A like on a text post shows the post text plus img_content, which is visible for both like
     * kinds and for neither reply kind.
     */
    private void convertPraiseText(BaseRecyclerViewHolder holder, final DynamicMessageListModel.DynamicMessageItem item, int position) {
        convertBaseView(holder, item, position);
        //帖子内容，被赞的内容
        holder.setText(R.id.tv_post, item.getContent());

        holder.getView(R.id.tv_post).setVisibility(View.VISIBLE);
        holder.getView(R.id.tv_content).setVisibility(View.GONE);
        holder.getView(R.id.img_post).setVisibility(View.GONE);
        holder.getView(R.id.img_content).setVisibility(View.VISIBLE);
    }

    /**
     * A like on a photo post shows the post's first image and img_content, with both text views
     * hidden.
     */
    private void convertPraisePhoto(BaseRecyclerViewHolder holder, DynamicMessageListModel.DynamicMessageItem item, int position) {
        convertBaseView(holder, item, position);
        //帖子图片
        SimpleDraweeView view = (SimpleDraweeView) holder.getView(R.id.img_post);
        view.setImageURI(Uri.parse(item.getImg().get(0).getSmallUrl()));

        holder.getView(R.id.tv_post).setVisibility(View.GONE);
        holder.getView(R.id.tv_content).setVisibility(View.GONE);
        holder.getView(R.id.img_post).setVisibility(View.VISIBLE);
        holder.getView(R.id.img_content).setVisibility(View.VISIBLE);
    }

    private void convertBaseView(BaseRecyclerViewHolder holder, final DynamicMessageListModel.DynamicMessageItem item, int position) {
        SimpleDraweeView view = (SimpleDraweeView) holder.getView(R.id.img_avatar);
        view.setImageURI(Uri.parse(item.getMsgImageUrl()));

        // Shows the team nickname, or the user name when that nickname is null or empty.
        holder.setText(R.id.tv_name, TextUtils.isEmpty(item.getMsgTeamNickName()) ? item.getMsgUserName() : item.getMsgTeamNickName());
        holder.setText(R.id.tv_time, item.getMsgCreateTime());

        // The listener is set again on every bind so a recycled row opens the post of its current
        // item, using that item's team id and post id.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //todo 进入详情后 消息的已读属性是否需要处理
                PostsInfoActivity.launch(getContext(), item.getTeamId(), item.getPid());
            }
        });

        holder.getView(R.id.tv_name).setOnClickListener(new OnUserClickListener(item.getMsgQid()));
        holder.getView(R.id.img_avatar).setOnClickListener(new OnUserClickListener(item.getMsgQid()));
    }

    /**
     * Holds the sender qid captured at bind time, so one instance serves both the name and the
     * avatar of a row.
     */
    private class OnUserClickListener implements View.OnClickListener {
        String qid;

        public OnUserClickListener(String qid) {
            this.qid = qid;
        }

        @Override
        public void onClick(View v) {
            UserMainActivity.launch(getContext(), qid);
        }
    }
}
