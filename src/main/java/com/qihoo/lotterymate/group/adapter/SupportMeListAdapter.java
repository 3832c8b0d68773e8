/*
 * Shows a list of SupportMeItem rows, each with a name and an optional sex icon, a time, either
 * post text or a post image, and an avatar that opens UserMainActivity for that row's qid when
 * tapped. Items are appended page by page through addMoreItems and emptied with clear; neither
 * notifies the list view, so the caller does. getView inflates or recycles a row and passes the
 * item to ViewHolder.updateData, which spreads the fields over small setters. setPostDesc and
 * setPostImage share the two content views, and the image wins when an item has both.
 */
package com.qihoo.lotterymate.group.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.group.model.SupportMeListModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.PostsTextView;

import java.util.ArrayList;

public class SupportMeListAdapter extends BaseAdapter {

    private ArrayList<SupportMeListModel.SupportMeItem> itemList = new ArrayList<>();
    private Context context;

    public SupportMeListAdapter(Context context) {

        this.context = context;

    }


    /**
     * A null page is ignored. There is no notifyDataSetChanged here, so the list redraws only once
     * the caller notifies it.
     */
    public void addMoreItems(ArrayList<SupportMeListModel.SupportMeItem> moreItems) {
        if (null != moreItems) {
            itemList.addAll(moreItems);
        }
    }

    public void clear() {
        itemList.clear();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public SupportMeListModel.SupportMeItem getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_support_me, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SupportMeListModel.SupportMeItem item = itemList.get(position);
        holder.updateData(item);

        return convertView;
    }


    private class ViewHolder {

        SimpleDraweeView imgUserIcon, imgPost;

        TextView tvName, tvTimeTip;

        PostsTextView tvPostDesc;

        public ViewHolder(View root) {
            if (root != null) {
                tvName = (TextView) root.findViewById(R.id.support_me_tv_name);
                tvPostDesc = (PostsTextView) root.findViewById(R.id.support_me_tv_post_desc);
                tvTimeTip = (TextView) root.findViewById(R.id.support_me_tv_time);
                imgPost = (SimpleDraweeView) root.findViewById(R.id.support_me_imgv_post);
                imgUserIcon = (SimpleDraweeView) root.findViewById(R.id.support_me_img_usericon);
            }
        }

        /**
         * Name and time setters return early on empty values. For a null item, the "--" texts are
         * set, and the description, post image and user icon are cleared.
         */
        public void updateData(SupportMeListModel.SupportMeItem item) {
            if (null == item) {
                setName("--");
                setTime("--");
                setPostDesc("");
                setPostImage("");
                setUserIconImage("");
            } else {
                setName(item.getName());
                setTime(item.getTime());
                setPostDesc(item.getContent());
                setPostImage(item.getImgUrl());
                setUserIconImage(item.getUserIconUrl());
                // The qid is copied to a final local so the click opens the user bound at this
                // moment. The listener is replaced on each bind of a non-null item.
                final String qid = item.getQid();
                imgUserIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserMainActivity.launch(context, qid);
                    }
                });

                // Only the two listed values set an icon. Any other value leaves the name
                // without an icon.
                if (tvName != null) {
                    // Cleared first so that a recycled row does not keep a previous user's icon.
                    tvName.setCompoundDrawables(null, null, null, null);
                }
                if(!TextUtils.isEmpty(item.getSex()) && tvName!=null){
                    if(item.getSex().equals("男")){
                        Drawable drawableRight=CommonUtils.getResDrawable(R.drawable.personal_boy);
                        // setCompoundDrawables draws using the drawable's own bounds, which start
                        // empty. They are therefore set to the drawable's minimum size first.
                        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                        tvName.setCompoundDrawables(null, null, drawableRight, null);
                    }else if(item.getSex().equals("女")){
                        Drawable drawableRight=CommonUtils.getResDrawable(R.drawable.personal_girl);
                        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                        tvName.setCompoundDrawables(null, null, drawableRight, null);
                    }
                }
            }
        }


        public void setName(String name) {

            if (null == tvName || TextUtils.isEmpty(name)) {
                return;
            }
            tvName.setText(name);
        }

        public void setTime(String time) {

            if (null == tvTimeTip || TextUtils.isEmpty(time)) {
                return;
            }
            tvTimeTip.setText(time);
        }

        /**
         * The image is hidden before anything else, leaving setPostImage, which runs next, to
         * decide whether the image shows.
         */
        public void setPostDesc(String desc) {
            if (null != imgPost) {
                imgPost.setVisibility(View.GONE);
            }
            if (null == tvPostDesc || TextUtils.isEmpty(desc)) {
                if (null != tvPostDesc) {
                    // Empty text is written rather than skipped, so a recycled row drops its
                    // earlier description.
                    tvPostDesc.setText("");
                }
                return;
            }
            tvPostDesc.setVisibility(View.VISIBLE);
            imgPost.setVisibility(View.GONE);
            tvPostDesc.setText(desc);
        }

        public void setPostImage(String imgUrl) {

            // An empty URL returns without touching visibility, leaving the text state from
            // setPostDesc in place.
            if (TextUtils.isEmpty(imgUrl)) {
                return;
            }

            if (null != imgPost) {
                imgPost.setVisibility(View.VISIBLE);
                // The image replaces the text, so when an item has both, only the image shows.
                tvPostDesc.setVisibility(View.GONE);
                imgPost.setImageURI(android.net.Uri.parse(imgUrl));
            }
        }

        public void setUserIconImage(String imgUrl) {
            if (null == imgUserIcon || TextUtils.isEmpty(imgUrl)) {
                if (null != imgUserIcon) {
                    // The cast selects the Uri overload of setImageURI. Clearing here stops a
                    // recycled row from showing a previous avatar.
                    imgUserIcon.setImageURI((Uri) null);
                }
                return;
            }
            imgUserIcon.setImageURI(android.net.Uri.parse(imgUrl));
        }
    }

}
