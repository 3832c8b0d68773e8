/*
 * Shows local photos in a three-column grid, where each cell is a square image with a selection
 * box and a white overlay while the photo is checked. The constructor reads the screen width once
 * and divides it by the column count to size new cells. setPhotoInfo replaces the list wholesale.
 * getView binds each item's path through the shared ImageLoader and reflects its isChecked flag. A
 * tap goes to the OnSelectListener first, and the cell is then redrawn from the item's flag, so
 * any change the listener makes to that flag shows at once.
 */
package com.qihoo.lotterymate.group.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.PreviewImageActivity;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.photopannel.PhotoPanelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName SelectPhotoAdapter
 * @Description 选择图片的适配器
 */
public class SelectPhotoAdapter extends BaseAdapter {
    /**
     * Owned by the adapter: setPhotoInfo copies entries into it, and getPhotoInfo returns this
     * same list rather than a copy.
     */
    private List<PreviewImageActivity.ImageDao> photos = new ArrayList<PreviewImageActivity.ImageDao>();
    private OnSelectListener mCallBack;
    //列数
    private static final int column = 3;
    /**
     * Overlay colour painted as the image frame's foreground while a photo is checked.
     */
    private int mWhiteLayer;

    public interface OnSelectListener{
        public void onSelect(int position);
    }

    public SelectPhotoAdapter(Context mContext,OnSelectListener callback) {
        mCallBack = callback;
        DisplayMetrics dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
        // Cell side in pixels, e.g. a 1080 px wide screen / 3 = 360 px. Integer division drops any
        // remainder.
        width = dm.widthPixels/column;
        mWhiteLayer = CommonUtils.getResColor(R.color.white_layer_colvered);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public PreviewImageActivity.ImageDao getItem(int position) {
        // Out-of-range positions give null instead of throwing, and getView then leaves the view
        // unbound.
        return position< 0 || position>=getCount() ? null : photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Set once in the constructor. Only freshly inflated cells receive it as their layout size.
     */
    private int width = 0;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(null == convertView) {
            convertView = CommonUtils.getLayoutInflater().inflate(R.layout.item_sel_photo,null);

            holder = new ViewHolder();
            holder.mLayoutImage = (FrameLayout) convertView.findViewById(R.id.layout_image);
            holder.mImage = (SimpleDraweeView) convertView.findViewById(R.id.image_photo);
            holder.mSelBox = (ImageView) convertView.findViewById(R.id.image_sel_box);

            // The square size is applied only when a cell is inflated, and a recycled cell keeps
            // it.
            holder.mImage.setLayoutParams(new FrameLayout.LayoutParams(width, width));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PreviewImageActivity.ImageDao item = getItem(position);
        if(null!=item){
            refreshSelView(holder,item.isChecked);
            holder.mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(PhotoPanelUtils.getFileName(item.imagePath), holder.mImage);
            // The listener is replaced on every bind, so it captures this bind's position, holder
            // and item.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    if(null!=mCallBack){
                        mCallBack.onSelect(position);
                    }
                    // Reads item.isChecked after the callback has run, so whatever the listener
                    // set on the item shows without a full notifyDataSetChanged.
                    refreshSelView(holder,item.isChecked);
                }
            });
        }
        return convertView;
    }

    /**
     * Both branches set visibility and foreground, so a recycled cell never keeps the previous
     * item's look.
     */
    private void refreshSelView(ViewHolder holder,boolean isChecked) {
        if(isChecked){
            holder.mSelBox.setVisibility(View.VISIBLE);
            holder.mLayoutImage.setForeground(new ColorDrawable(mWhiteLayer));
        }
        else{
            holder.mSelBox.setVisibility(View.INVISIBLE);
            holder.mLayoutImage.setForeground(null);
        }
    }

    public void setPhotoInfo(List<PreviewImageActivity.ImageDao> photos){
        // A null or empty list is ignored and the current photos stay shown, so this method cannot
        // clear the grid.
        if(null == photos || photos.size() == 0)
            return;
        this.photos.clear();
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }

    public List<PreviewImageActivity.ImageDao> getPhotoInfo() {
        return photos;
    }
    /**
     * Caches the three looked-up views in the cell's tag so that rebinding skips findViewById.
     */
    class ViewHolder{
        FrameLayout mLayoutImage;
        SimpleDraweeView mImage;
        ImageView mSelBox;
    }
}
