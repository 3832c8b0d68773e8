/*
 * Pages a ViewPager through network images: each page stacks a small thumbnail under a full-size
 * PhotoView whose original image Fresco loads from its URL. The load listener hides the thumbnail
 * once the original arrives, marks the item loaded and fits the zoom to the image height. A single
 * progress dialog is shown and hidden only for the page the activity reports as current through
 * getCurPageIndex. Taps on either view go to the listener given to setClickListener, which reaches
 * only pages built after it is set.
 */
package com.qihoo.lotterymate.adapter;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.PreviewNetImageActivity;
import com.qihoo.lotterymate.dialog.CustomProgressDialog;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.ImageUtil;
import com.qihoo.lotterymate.utils.ViewConfig;
import com.qihoo.lotterymate.widgets.photo.PhotoView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.List;

/**
 * 在ViewPager中显示PreViewImage的Adapter类
 *
 */
public class PreviewNetImageAdapter extends PagerAdapter {

    private List<PreviewNetImageActivity.NetImageDao> mImageDaoList;
    private View.OnClickListener mClickListener;
    private PreviewNetImageActivity mContext;
    private final int mScreenWidth;
    private final int mScreenHeight;
    /**
     * The thumbnail is 160 scaled through ViewConfig.getScaledSize, in both directions.
     */
    private final int thumbW = ViewConfig.getScaledSize(160);
    private final int thumbH = ViewConfig.getScaledSize(160);
    private CustomProgressDialog mPrgDlg;

    /**
     * 构造方法,按竖屏方向记录屏幕宽高
     *
     * @param imageDaoList 要预览的网络图片列表
     */
    public PreviewNetImageAdapter(
            List<PreviewNetImageActivity.NetImageDao> imageDaoList, PreviewNetImageActivity context) {
        mImageDaoList = imageDaoList;
        mContext = context;
        final DisplayMetrics display = CommonUtils.getDisplayMetrics();
        // Width and height are stored as in portrait: a 1920 x 1080 landscape display gives width
        // 1080 and height 1920. This keeps the page width and the zoom ratio below the same in
        // either orientation.
        if (display.widthPixels > display.heightPixels) {
            mScreenWidth = display.heightPixels;
            mScreenHeight = display.widthPixels;
        } else {
            mScreenWidth = display.widthPixels;
            mScreenHeight = display.heightPixels;
        }
    }

    public void setClickListener(View.OnClickListener l) {
        mClickListener = l;
    }

    @Override
    public int getCount() {
        return mImageDaoList == null ? 0 : mImageDaoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    private View createPhotoContentView(final View container, final int position) {
        final FrameLayout rootView = new FrameLayout(mContext);
        // 缩略图
        final SimpleDraweeView thumbnailView = new SimpleDraweeView(mContext);
        LayoutParams params = new LayoutParams(thumbW, thumbH);
        params.gravity = Gravity.CENTER;
        thumbnailView.setLayoutParams(params);
        thumbnailView.setOnClickListener(mClickListener);
        rootView.addView(thumbnailView);

        if (mImageDaoList != null && position < mImageDaoList.size()) {
            final PreviewNetImageActivity.NetImageDao imageDao = mImageDaoList.get(position);
            thumbnailView.setImageURI(Uri.parse(imageDao.thumbnailUrl));
            // 原始图
            params = new LayoutParams(mScreenWidth, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            final PhotoView photoView = new PhotoView(mContext);
            photoView.setLayoutParams(params);

            ImageUtil.loadImageByFresco(photoView, imageDao.originalUrl, new BaseControllerListener<ImageInfo>() {
                @Override
                public void onSubmit(String id, Object callerContext) {
                    super.onSubmit(id, callerContext);
                    // The dialog opens only if this page is the current one when the request is
                    // submitted.
                    if(mContext.getCurPageIndex() == position){
                        showPrgDlg();
                    }
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    // On failure for the current page a toast is shown and the dialog closed; the
                    // thumbnail stays visible.
                    if(mContext.getCurPageIndex() == position){
                        AppToastUtil.showToast(R.string.download_image_failed);
                        hidePrgDlg();
                    }
                }

                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    // 图片高度大于屏幕高度时按高度比例放大
                    final float scale = imageInfo.getHeight() * 1.0f / mScreenHeight;
                    photoView.setMaximumScale(scale + 3);

                    if (scale > 1) {
                        photoView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                photoView.setScale(scale);
                            }
                        }, 10);
                    }

                    if(mContext.getCurPageIndex() == position){
                        hidePrgDlg();
                    }

                    // After success the thumbnail is hidden and loses its click listener, leaving
                    // taps to the PhotoView.
                    imageDao.isLoaded = true;
                    thumbnailView.setOnClickListener(null);
                    thumbnailView.setVisibility(View.GONE);
                }
            });

            photoView.setOnClickListener(mClickListener);
            photoView.setLayoutParams(params);
            rootView.addView(photoView);
        }

        return rootView;
    }

    @Override
    public Object instantiateItem(View container, final int position) {

        View rootView = createPhotoContentView(container, position);
        // The new page is added to the pager and also returned as the key that isViewFromObject
        // compares against.
        if (rootView != null) {
            ((ViewPager) container).addView(rootView);
        }
        return rootView;
    }

    /**
     * 获取图片List
     */
    public List<PreviewNetImageActivity.NetImageDao> getImageDaoList() {
        return mImageDaoList;
    }

    /**
     * 设置ImageView的缩放模式
     */
    private void setImageViewScale(Bitmap bitmap, ImageView imageView) {
        // A bitmap taller than the portrait screen height is shown unscaled and centered; a
        // shorter one is fitted to the view.
        int imgHeight = bitmap.getHeight();
        if (imgHeight > mScreenHeight) {
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * 显示进度对话框
     */
    private void showPrgDlg() {
        try {
            // Only one dialog exists at a time, and a call while one is showing does nothing. The
            // cancel listener goes through hidePrgDlg, so the field is cleared and a later load
            // can show a fresh dialog.
            if (mPrgDlg == null) {
                mPrgDlg = new CustomProgressDialog(mContext);
                mPrgDlg.setCanceledOnTouchOutside(false);
                mPrgDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        hidePrgDlg();
                    }
                });
                mPrgDlg.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏进度对话框
     */
    private void hidePrgDlg() {
        try {
            if (mPrgDlg != null) {
                mPrgDlg.dismiss();
                // Clearing the field lets showPrgDlg create a new dialog next time. Exceptions
                // from dismissing are ignored.
                mPrgDlg = null;
            }
        } catch (Exception e) {
        }
    }
}
