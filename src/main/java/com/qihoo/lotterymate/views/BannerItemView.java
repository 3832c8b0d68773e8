/*
 * Builds one banner page for a single BannerItem by inflating a picture-plus-title layout into
 * this LinearLayout. The title is hidden when the item's slider title is empty. The picture comes
 * either from a resource id stored as text in the picture link, or from loading that link through
 * Universal Image Loader. A null item gets a gray background and the no-data drawable instead.
 * Tapping the picture passes the item's link type, link and extra params to JumpAppPageApi.
 */
package com.qihoo.lotterymate.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.JumpAppPageApi;
import com.qihoo.lotterymate.model.NewsListExtraInfoModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.NumberFormatUtil;

public class BannerItemView extends LinearLayout implements View.OnClickListener {
    private TextView tvTitle;
    private ImageView imgPicture;
    private NewsListExtraInfoModel.BannerItem bannerItem;

    public BannerItemView(Context context, NewsListExtraInfoModel.BannerItem bannerItem) {
        super(context);

        this.bannerItem = bannerItem;
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.fragment_banner_item, this, false);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        addView(contentView, lp);
        imgPicture = (ImageView) findViewById(R.id.banner_item_img_picture);
        imgPicture.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.banner_item_tv_title);

        if (bannerItem == null) {
            imgPicture.setBackgroundColor(this.getResources().getColor(
                    R.color.bg_gray));
            imgPicture.setImageResource(R.drawable.zqb_nodata);
        } else {
            if (TextUtils.isEmpty(bannerItem.getSliderTitle())) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(bannerItem.getSliderTitle());
            }

            if (bannerItem.isLocalRes()) {
                // For local items the picture link holds a resource id as text. Only a positive
                // parsed value is applied, so a result of 0 leaves the image view as inflated.
                int resID = NumberFormatUtil.ParseIntegerDefaultZero(bannerItem.getPictureLink());
                if (resID > 0){
                    imgPicture.setImageResource(resID);
                }
            }else {
            		loadImage(bannerItem.getPictureLink(), bannerItem.getSliderType(), imgPicture);
			}
        }
    }

    /**
     * The loaded bitmap becomes the view's background, not its image. The foreground image is then
     * set to a play icon when type is 2, or to a transparent color otherwise, so the picture shows
     * through. Before loading finishes, a gray background and the no-data placeholder are shown.
     */
    private void loadImage(final String url, final int type, final ImageView imgv) {
    	ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				Log.d("图片开始加载" + bannerItem.getSliderTitle());
				imgv.setBackgroundColor(getResources().getColor(R.color.bg_gray));
				imgv.setImageResource(R.drawable.zqb_nodata);
			}
			
			@Override
			@SuppressWarnings("deprecation")
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				Log.d("图片加载失败" + bannerItem.getSliderTitle());
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage != null) {
					// getCurrent on a BitmapDrawable returns that same drawable.
					imgv.setBackgroundDrawable(new 
							BitmapDrawable(getResources(), loadedImage).getCurrent());
				} else {
					Log.d("获取图片为空" +bannerItem.getSliderTitle());
				}
				if (type == 2) {
					imgv.setImageResource(R.drawable.icon_video_play_large);
				} else {
	                imgv.setImageResource(R.color.transparent);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				Log.d("图片加载取消" + bannerItem.getSliderTitle());
				Log.e("图片加载再次尝试" + bannerItem.getSliderTitle());
				// Every cancelled load is retried after 500 ms by posting to the image view, with
				// the same url, type and target.
				imgv.postDelayed(new  Runnable() {
					
		            @Override  
		            public void run() {
		            	loadImage(url, type, imgv);
		            }
		         
		        }, 500);
			}
		});
	}
    
    @Override
    public void onClick(View v) {
        JumpAppPageApi.jumpActionResolvation(getContext(),bannerItem.getLinkType(),bannerItem.getLink(),bannerItem.getExtraParams());
    }
}
