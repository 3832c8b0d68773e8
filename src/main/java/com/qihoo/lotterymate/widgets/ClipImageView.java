/*
 * Builds an image-cropping widget from a ClipZoomView under a ClipBorderView, both filling this
 * layout. One horizontal padding, read from XML and defaulting to 20, is shared by both. Image
 * setters and cropping go to the zoom view, and clipAndSaveImage writes the scaled crop as a PNG
 * file.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.qihoo.lotterymate.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ClipImageView extends RelativeLayout {

	private int mHorizontalPadding = 20;

	private ClipZoomView mZoomImageView;
	private ClipBorderView mClipImageView;

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.ClipImageView);
		try {
			// getLayoutDimension gives pixels, or the default 20 when the attribute is absent.
			mHorizontalPadding = ta.getLayoutDimension(R.styleable.ClipImageView_horizontalPadding,mHorizontalPadding);

		} finally {
			ta.recycle();
		}
		mZoomImageView = new ClipZoomView(context);
		mClipImageView = new ClipBorderView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		this.addView(mZoomImageView,lp);
		// It is added second so the border draws over the image, and both get the same padding so
		// the frame and the crop area line up.
		this.addView(mClipImageView,lp);
		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mClipImageView.setHorizontalPadding(mHorizontalPadding);
	}

	public Bitmap clipImage() {
		return mZoomImageView.clipImage();
	}

	public Bitmap clipAndScaleImage(int NewSize) {
		return mZoomImageView.clipAndScaleImage(NewSize);
	}

	public boolean clipAndSaveImage(String savePath, int NewSize) {
		Bitmap bitmap = clipAndScaleImage(NewSize);
		// Returns false without touching the file when the crop yields null.
		return bitmap != null ? saveImageDrawable(bitmap, savePath) : false;
	}

	/**
	 * Returns the result of compress. It returns false for an empty path, and false if any
	 * exception occurs, which is caught here. An existing file at savePath is overwritten because
	 * FileOutputStream truncates it.
	 */
	public static boolean saveImageDrawable(Bitmap bitmap, String savePath) {
		boolean result = false;
		if (!TextUtils.isEmpty(savePath)) {
			File file = new File(savePath);
			try {
				file.createNewFile();
				FileOutputStream fOut = new FileOutputStream(file);
				// PNG is lossless, so the quality value 100 has no effect on the output.
				boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.close();
				fOut.flush();
				result = compressed;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
		return result;
	}

	public void setImageBitmap(Bitmap bm) {
		// Goes to the zoom view only; the border view does not depend on the image.
		mZoomImageView.setImageBitmap(bm);
	}

	public void setImageDrawable(Drawable drawable) {
		mZoomImageView.setImageDrawable(drawable);
	}

	public void setImageResource(int resId) {
		mZoomImageView.setImageResource(resId);
	}
}
