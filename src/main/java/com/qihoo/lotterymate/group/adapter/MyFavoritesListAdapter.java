/*
 * Shows saved posts as rows with an image, description, time and comment count. addMoreItems
 * appends and clear empties the list. Neither calls notifyDataSetChanged, so the screen must call
 * it before the changes appear. getView recycles rows and hands each item to its ViewHolder, whose
 * setters skip missing views and empty values.
 */
package com.qihoo.lotterymate.group.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.NewsListModel;

import java.util.ArrayList;

public class MyFavoritesListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NewsListModel.NewsInfo> itemList = new ArrayList<NewsListModel.NewsInfo>();

    public MyFavoritesListAdapter(Context context){
        this.context = context;
    }

    public void addMoreItems(ArrayList<NewsListModel.NewsInfo> items){
        // A null list is ignored.
        if(items != null){
            itemList.addAll(items);
        }
    }

    public void clear(){
        itemList.clear();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_favorite, parent, false);
            holder = new  ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Throws if position is at or past the list size; getCount keeps ListView positions inside
        // it.
        NewsListModel.NewsInfo item = itemList.get(position);
        holder.updateData(item);
        return convertView;
    }

    private class ViewHolder{

        SimpleDraweeView imgPost; //图片
        TextView tvPostDesc;             		   //帖子描述
        TextView tvTimeTip;                        //发帖时间
        TextView tvCommentCount;                   //评论数

        /**
         * Views are looked up once when the row is created. Any view not found stays null, and the
         * setters then skip it.
         */
        public ViewHolder(View root){
            if(root != null){
                tvCommentCount = (TextView) root.findViewById(R.id.tv_comment_count);
                tvPostDesc = (TextView) root.findViewById(R.id.tv_post_desc);
                tvTimeTip = (TextView) root.findViewById(R.id.tv_time);
                imgPost = (SimpleDraweeView) root.findViewById(R.id.imgv_post_image);
            }
        }

        public void updateData(NewsListModel.NewsInfo item){
            // A null item gets "--" as its time and "--" as its comment count, through -1. The
            // empty description and image URL fail the checks in their setters, so those views
            // keep their previous content.
            if(item == null){
                setTime("--");
                setPostDesc("");
                setPostImage("");
                setCommentCount(-1);
            }
        }

        public void setTime(String time){
            // A null or empty time leaves the previous text on a recycled row.
            if(tvTimeTip != null && !TextUtils.isEmpty(time)){
                tvTimeTip.setText(time);
            }
        }

        public void setPostDesc(String desc){
            if(tvPostDesc != null && !TextUtils.isEmpty(desc)){
                tvPostDesc.setText(desc);
            }
        }

        public void setPostImage(String imgUrl){
            if(!TextUtils.isEmpty(imgUrl) && imgPost != null){
                imgPost.setImageURI(Uri.parse(imgUrl));
            }
        }

        public void setCommentCount(int count){
            if(tvCommentCount != null){
                // Only positive counts are shown as numbers: 12 shows "12", while 0 or -1 shows
                // "--".
                if(count > 0){
                    tvCommentCount.setText(count + "");
                }else{
                    tvCommentCount.setText("--");
                }
            }
        }
    }
}
