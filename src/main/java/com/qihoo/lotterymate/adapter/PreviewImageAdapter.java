/*
 * Pages a ViewPager through local image files, one PhotoView per page loaded through Fresco from a
 * file URI. The adapter keeps its own copy of the list. It lets callers flag items as checked and
 * read back the checked subset, and it removes items by position. Because getItemPosition always
 * answers POSITION_NONE, each notifyDataSetChanged, which removeItem issues, makes the pager drop
 * and rebuild its pages, so pages after a removal show the right files.
 */
package com.qihoo.lotterymate.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.PreviewImageActivity;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.DensityUtil;
import com.qihoo.lotterymate.utils.ImageUtil;
import com.qihoo.lotterymate.utils.Scheme;
import com.qihoo.lotterymate.widgets.photo.PhotoView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 在ViewPager中显示PreViewImage的Adapter类
 * 
 */
public class PreviewImageAdapter extends PagerAdapter {

	private List<PreviewImageActivity.ImageDao> mImageDaoList;
	private List<PreviewImageActivity.ImageDao> mCheckedImageDaoList;
	private DisplayImageOptions mOptions;
	private Context mContext;
	private int mScreenWidth;

	/**
	 * 构造方法,复制传入的ImageDao列表
	 * 
	 * @param imageDaoList
	 *            要预览的本地图片列表
	 */
	public PreviewImageAdapter(Context context, List<PreviewImageActivity.ImageDao> imageDaoList) {
		// The list is copied into a new ArrayList, so removals here leave the caller's list alone.
		// The ImageDao objects themselves are shared, so checked flags set here are also seen by
		// the caller.
		if (mImageDaoList == null) {
			mImageDaoList = new ArrayList<PreviewImageActivity.ImageDao>();
		} else {
			mImageDaoList.clear();
		}
		mImageDaoList.addAll(imageDaoList);
		mContext = context;
		mOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.photo_panel_failed)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.photo_panel_failed)// 设置图片加载或解码过程中发生错误显示的图片
				.resetViewBeforeLoading(false)// 设置图片在加载前是否重置、复位
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new FadeInBitmapDisplayer(300))
				.build();// 构建完成

		// The screen width in pixels fixes each PhotoView's width, and its height fills the page.
		mScreenWidth = DensityUtil.getDisplayMetrics().widthPixels;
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

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		FrameLayout frameLayout = new FrameLayout(mContext);
		// Each call returns a new FrameLayout. It holds a PhotoView only when the path is
		// non-empty and the file exists; otherwise it stays empty.
		if (mImageDaoList != null && position < mImageDaoList.size()) {
			String imagePath = mImageDaoList.get(position).imagePath;
			if (!TextUtils.isEmpty(imagePath)) {
				try {
					File imgFile = new File(imagePath);
					if (imgFile.exists()) {
						final PhotoView photoView = new PhotoView(mContext);
						LayoutParams params = new LayoutParams(mScreenWidth,
								LayoutParams.MATCH_PARENT);
						params.gravity = Gravity.CENTER;
						photoView.setLayoutParams(params);
						// Once Fresco has the final image, its pixel size is passed to the
						// PhotoView through update; a null ImageInfo is skipped.
						ImageUtil.loadImageByFresco(photoView, Scheme.FILE.wrap(imagePath), new BaseControllerListener<ImageInfo>(){
							@Override
							public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
								super.onFinalImageSet(id, imageInfo, anim);
								if (imageInfo != null) {
	                                photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
	                            }
 							}
						});
						frameLayout.addView(photoView);
					}
					((ViewPager) container).addView(frameLayout);

				} catch (Exception e) {
					// The toast counts images from 1, so a failure at position 0 reports image 1.
					AppToastUtil.showToast(CommonUtils.getResString(R.string.group_image_loading_fail, position+1));
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					// Running out of memory while building the page is logged and a GC is
					// requested; the frame is still returned.
					System.gc();
				}
			}
		}
		return frameLayout;
	}

	/**
	 * 获取ImageDao
	 */
	public PreviewImageActivity.ImageDao getImageDao(int position) {
		if (mImageDaoList == null || position >= this.getCount()) {
			return null;
		}
		return mImageDaoList.get(position);
	}

	/**
	 * 获取图片List
	 */
	public List<PreviewImageActivity.ImageDao> getImageDaoList() {
		return mImageDaoList;
	}

	/**
	 * 获取选中的图片列表
	 */
	public List<PreviewImageActivity.ImageDao> getCheckedImageDaoList() {
		// Returns null, not an empty list, when there are no items. Otherwise the same list
		// instance is cleared and refilled on each call, so an earlier result changes too. For
		// example, three items with only the second checked give a one-item list.
		if (mImageDaoList == null || this.getCount() <= 0) {
			return null;
		}

		if (mCheckedImageDaoList == null) {
			mCheckedImageDaoList = new ArrayList<PreviewImageActivity.ImageDao>();
		}
		mCheckedImageDaoList.clear();

		for (PreviewImageActivity.ImageDao item : mImageDaoList) {
			if (item.isChecked) {
				mCheckedImageDaoList.add(item);
			}
		}

		return mCheckedImageDaoList;
	}

	/**
	 * 设置选中状态
	 */
	public void setImageDaoChecked(int position, boolean isChecked) {
		// Positions at or past the end are ignored.
		if (mImageDaoList == null || position >= this.getCount()) {
			return;
		}
		mImageDaoList.get(position).isChecked = isChecked;
	}

	/**
	 * 根据位置删除ImageDao
	 */
	public void removeItem(int position) {

		if (mImageDaoList != null && position < this.getCount()) {
			mImageDaoList.remove(position);
		}
		// Notifies even when nothing was removed, so the pager always rebuilds its pages.
		this.notifyDataSetChanged();
	}

}
