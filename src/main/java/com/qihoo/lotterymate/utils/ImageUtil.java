/*
 * Decodes, scales, rotates, crops and encodes Android bitmaps, and builds image-loading setup for
 * Universal Image Loader and Fresco. Most file decoders run two passes: a bounds-only decode reads
 * the dimensions, an inSampleSize is derived from them, and a second decode loads the reduced
 * image. Resize helpers are chosen through a DEPENDS_ON_* sign, and screen-fitting goes through
 * showMatrixBitmap. Several methods recycle their input bitmap when they produce a new one, so
 * callers must keep only the returned bitmap. Many methods catch out-of-memory errors and other
 * exceptions and return null, false or the unchanged input instead.
 */
package com.qihoo.lotterymate.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.SimpleBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片相关的操作
 */
public class ImageUtil {

	/**
	 * Default scal value passed by the two-argument getBitmapFromMedia overload.
	 */
	private static final float defaultScale = 0.8f;
	/**
	 * Default pixel bound: used as showWidth by getBitmapFromMedia and as upperLimitSize by the
	 * file-writing compressBitmap overload.
	 */
	private static final int defaultMaxWidth = 640;
	/**
	 * Default upper limit for the in-memory compressBitmap overload.
	 */
	private static final int defaultShowWidth = 200;

	/*
	 * 将每张截图从磁盘上解码成图片
	 */
	public static Bitmap getBitmapFromMedia(Context context, float scal,
			String path) {
		// This overload takes scal before path and reorders them for the target. With showWidth
		// 640, an image 2560 pixels wide decodes with inSampleSize 4.
		return getBitmapFromMedia(context, path, scal, defaultMaxWidth);
	}

	public static Bitmap getBitmapFromMedia(Context context, String path) {
		return getBitmapFromMedia(context, path, defaultScale, defaultMaxWidth);
	}

	/**
	 * 图片压缩
	 * 
	 * @param bmp
	 * @param sign
	 * @param context
	 * @return
	 */
	public static Bitmap compressBitmap(Bitmap bmp, int sign, Context context) {
		// Uses 200 as the limit. For example, with DEPENDS_ON_WIDTH a 1000x500 bitmap becomes
		// 200x100.
		return compressBitmap(bmp, defaultShowWidth, sign, context);
	}

	/**
	 * 图片压缩
	 * 
	 * @param bmp
	 * @param upperLimitSize
	 * @param sign
	 * @param context
	 * @return
	 */
	public static Bitmap compressBitmap(Bitmap bmp, int upperLimitSize,
			int sign, Context context) {
		// Returns the resized bitmap, or bmp itself when no resize happened or resizing failed.
		// When a new bitmap was made, bmp is recycled, so the caller must stop using its old
		// reference.
		Bitmap bitmap = null;
		try {
			bitmap = resizeBitmap(bmp, upperLimitSize, sign);
		} catch (OutOfMemoryError e) {
			// The error is swallowed, bitmap stays null, and the finally block leaves bmp
			// untouched.
			System.gc();
		} catch (Exception e) {

		} finally {
			// 创建了新图片
			if (bitmap != null && bitmap != bmp) {
				// Recycle only when a distinct bitmap was created; recycling when both references
				// are equal would destroy the returned image.
				bmp.recycle();
				bmp = bitmap;
				bitmap = null;
			}
		}

		return bmp;
	}

	// 压缩的大小暂时都为 640
	public static boolean compressBitmap(String outpath, Bitmap bmp,
			int quanlity, int sign, Context context) {
		// Delegates with 640 as the upper limit.
		return compressBitmap(outpath, bmp, defaultMaxWidth, quanlity, sign,
				context);
	}

	public static boolean compressBitmap(String outpath, Bitmap bmp,
			int upperLimitSize, int quanlity, int sign, Context context) {
		// Writes the resized image as JPEG to outpath, replacing any existing file, and returns
		// the compress result. The caller's bmp is never recycled here; only the temporary resized
		// copy is.
		Bitmap bitmap = null;
		FileOutputStream fOut = null;
		try {
			bitmap = resizeBitmap(bmp, upperLimitSize, sign);
			File jpegFile = new File(outpath);
			fOut = new FileOutputStream(jpegFile);
			// The return value is settled first; the finally block then closes the stream and
			// frees the copy. A null bmp makes resizeBitmap return null, and the call here then
			// throws and ends as false.
			return bitmap.compress(CompressFormat.JPEG, quanlity, fOut);
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception e) {

		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 创建了新图片
			if (bitmap != null && bitmap != bmp) {
				// When no resize was needed, bitmap is the same object as bmp and is left for the
				// caller to own.
				bitmap.recycle();
				bitmap = null;
				System.gc();
			}
		}

		// Reached only after a caught error.
		return false;
	}

	// 规格处理
	public static final int DEPENDS_ON_SHORTEST_EDGE = 1; // 依赖于最短的一条边，即图片大小的边界值不依赖于宽或者高
	/**
	 * resizeBitmap treats any sign outside these four values like DEPENDS_ON_WIDTH.
	 */
	public static final int DEPENDS_ON_LONGEST_EDGE = 2; // 依赖于最长的一条边，即图片大小的边界值不依赖于宽或者高
	public static final int DEPENDS_ON_WIDTH = 3; // 依赖于宽度
	public static final int DEPENDS_ON_HEIGHT = 4; // 依赖于高度

	/**
	 * Returns null for a null bitmap. It may return the same instance when no scaling applied, so
	 * callers compare identity to learn whether a new bitmap exists.
	 */
	public static Bitmap resizeBitmap(Bitmap bmp, int upperLimitSize, int sign)
			throws Exception {
		Bitmap tmpBitmap = null;

		if (sign == DEPENDS_ON_HEIGHT) {
			tmpBitmap = resizeAccordHeightEdgeBitmap(bmp, upperLimitSize);
		} else if (sign == DEPENDS_ON_WIDTH) {
			tmpBitmap = resizeAccordWidthEdgeBitmap(bmp, upperLimitSize);
		} else if (sign == DEPENDS_ON_SHORTEST_EDGE) {
			tmpBitmap = resizeAccordShortestEdgeBitmap(bmp, upperLimitSize);
		} else if (sign == DEPENDS_ON_LONGEST_EDGE) {
			tmpBitmap = resizeAccordLongestEdgeBitmap(bmp, upperLimitSize);
		} else {
			tmpBitmap = resizeAccordWidthEdgeBitmap(bmp, upperLimitSize);
		}

		return tmpBitmap;
	}

	/**
	 * 强制依赖于宽度，如果图片的宽高都不大于upperLimitSize, 则图片不会拉伸 依赖于宽，使每一张图片的宽都与 upperLimitSize 相当
	 * 
	 * @param bmp
	 * @param upperLimitSize
	 * @return
	 * @throws Exception
	 */
	public static Bitmap resizeAccordWidthEdgeBitmap(Bitmap bmp,
			int upperLimitSize) throws Exception {
		if (bmp == null)
			return null;

		Bitmap tmpBitmap = null;
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		// Scaling happens only when either side exceeds the limit. The width is then set to
		// exactly upperLimitSize even if that enlarges it: 300x1000 with limit 640 becomes
		// 640x2133.
		if (bmpWidth > upperLimitSize || bmpHeight > upperLimitSize) {
			float bmpProportion = ((float) bmpHeight) / ((float) bmpWidth);
			// The height is truncated so the aspect ratio holds within a pixel. For example,
			// 1280x720 with limit 640 gives 640x360.
			int newHeight = (int) ((float) upperLimitSize * bmpProportion);

			float scaleWidth = ((float) upperLimitSize) / bmpWidth;
			float scaleHeight = ((float) newHeight) / bmpHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// Filtering is on for smoother scaling. Android may hand back the source instance
			// itself when the matrix is identity.
			tmpBitmap = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,
					matrix, true);

			return tmpBitmap;
		} else {
			return bmp;
		}
	}

	/**
	 * 强制依赖高度
	 * 
	 * @param bmp
	 * @param upperLimitSize
	 * @return
	 * @throws Exception
	 */
	public static Bitmap resizeAccordHeightEdgeBitmap(Bitmap bmp,
			int upperLimitSize) throws Exception {
		if (bmp == null)
			return null;

		Bitmap tmpBitmap = null;
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		// This is the mirror of the width case: 720x1280 with limit 640 becomes 360x640, while
		// 1000x300 becomes 2133x640.
		if (bmpWidth > upperLimitSize || bmpHeight > upperLimitSize) {
			float bmpProportion = ((float) bmpWidth) / ((float) bmpHeight);
			int newWidth = (int) ((float) upperLimitSize * bmpProportion);

			float scaleWidth = ((float) newWidth) / bmpWidth;
			float scaleHeight = ((float) upperLimitSize) / bmpHeight;
			// 缩放图片动作
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			tmpBitmap = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,
					matrix, true);

			return tmpBitmap;
		} else {
			return bmp;
		}
	}

	/**
	 * 图片等比例放缩，放缩比例以图片的短边大小来计算，图片放缩后最短边为upperLimitSize
	 * 
	 * @param bmp
	 * @param upperLimitSize
	 * @return
	 * @throws Exception
	 */
	public static Bitmap resizeAccordShortestEdgeBitmap(Bitmap bmp,
			int upperLimitSize) throws Exception {
		if (bmp == null)
			return null;

		Bitmap tmpBitmap = null;
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		float bmpProportion;

		float scaleWidth;
		float scaleHeight;
		// There is no size check, so the shorter side always becomes upperLimitSize and small
		// images are enlarged: 100x200 with limit 200 gives 200x400. Square images take this
		// branch.
		if (bmpWidth <= bmpHeight) {
			bmpProportion = ((float) bmpHeight) / ((float) bmpWidth);
			int newHeight = (int) ((float) upperLimitSize * bmpProportion);
			scaleWidth = ((float) upperLimitSize) / bmpWidth;
			scaleHeight = ((float) newHeight) / bmpHeight;
		} else {
			// Landscape case: 1280x720 with limit 360 becomes 640x360.
			bmpProportion = ((float) bmpWidth) / ((float) bmpHeight);
			int newWidth = (int) ((float) upperLimitSize * bmpProportion);
			scaleWidth = ((float) newWidth) / bmpWidth;
			scaleHeight = ((float) upperLimitSize) / bmpHeight;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		tmpBitmap = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix,
				true);

		return tmpBitmap;
	}

	/**
	 * 图片等比例放缩，计算图片的长边，图片最值边等于upperLimitSize
	 * 
	 * @param bmp
	 * @param upperLimitSize
	 * @return
	 * @throws Exception
	 */
	public static Bitmap resizeAccordLongestEdgeBitmap(Bitmap bmp,
			int upperLimitSize) throws Exception {
		if (bmp == null)
			return null;

		Bitmap tmpBitmap = null;
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		float bmpProportion;

		float scaleWidth;
		float scaleHeight;
		// The longer side is brought to upperLimitSize only when some side exceeds it. For
		// example, 1280x720 with limit 640 becomes 640x360 and 720x1280 becomes 360x640; smaller
		// images come back unchanged.
		if (bmpWidth > upperLimitSize || bmpHeight > upperLimitSize) {
			if (bmpWidth >= bmpHeight) {
				bmpProportion = ((float) bmpHeight) / ((float) bmpWidth);
				int newHeight = (int) ((float) upperLimitSize * bmpProportion);

				scaleWidth = ((float) upperLimitSize) / bmpWidth;
				scaleHeight = ((float) newHeight) / bmpHeight;
			} else {
				bmpProportion = ((float) bmpWidth) / ((float) bmpHeight);
				int newWidth = (int) ((float) upperLimitSize * bmpProportion);
				scaleWidth = ((float) newWidth) / bmpWidth;
				scaleHeight = ((float) upperLimitSize) / bmpHeight;
			}

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			tmpBitmap = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,
					matrix, true);

			return tmpBitmap;
		} else {
			return bmp;
		}
	}

	/**
	 * 图片旋转
	 * 
	 * @param bmp
	 * @param rotateAngle
	 * @return
	 */
	public static Bitmap rotateBitmap(Bitmap bmp, float rotateAngle) {
		// Returns null for null or recycled input. The source is recycled when a rotated copy is
		// made; at 90 degrees a 400x300 bitmap becomes 300x400.
		if (bmp == null || bmp.isRecycled())
			return null;
		Bitmap tmpBitmap;

		// 旋转图片动作
		Matrix matrix = new Matrix();
		matrix.postRotate(rotateAngle);
		tmpBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);

		if (tmpBitmap != bmp) {
			bmp.recycle();
			bmp = tmpBitmap;
			return bmp;
		} else {
			return bmp;
		}
	}

	/**
	 * 计算合适尺寸的bitmap
	 * 
	 * @param context
	 * @param imgPath
	 * @param scal
	 * @param showWidth
	 * @param reverseBitmap
	 * @return
	 */
	public static Bitmap compressBitmap(Context context, String imgPath,
			float scal, int showWidth, boolean reverseBitmap) {
		// Two-pass decode. Pass one only fills outWidth and outHeight. Pass two samples by the
		// longest side divided by the target from getMinWidthOfBitmap, truncated, with a floor of
		// 1. For example, on a 1080x1920 screen with scal 0.5 and showWidth 640, the target is
		// 540, so a 4000x3000 file gets inSampleSize 7.
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(imgPath, opts);

		opts.inJustDecodeBounds = false;
		int maxSide = opts.outHeight > opts.outWidth ? opts.outHeight : opts.outWidth;
		// An exact scal of 1 disables sampling and decodes at full size.
		if (scal == 1) {
			opts.inSampleSize = 1;
		} else {
			int size = getMinWidthOfBitmap(context, scal, showWidth);
			int be = (int) (maxSide / (float) size);
			if (be <= 0)
				be = 1;
			opts.inSampleSize = be;
		}

		try {
			bitmap = BitmapFactory.decodeFile(imgPath, opts);
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// With reverseBitmap set, the decoded bitmap is fitted to the screen; the unscaled one is
		// recycled if a copy was made.
		return reverseBitmap ? showMatrixBitmap(context, bitmap) : bitmap;
	}

	/**
	 * 读取sdcard或者mtp的图片源
	 * 
	 * @param context
	 * @param path
	 * @param scal
	 * @param showWidth
	 * @return
	 */
	public static Bitmap getBitmapFromMedia(Context context, String path,
			float scal, int showWidth) {
		// The sample size depends only on the file's width and showWidth; for example, width 1920
		// with showWidth 640 gives 3. Errors leave null as the result. A showWidth of 0 raises a
		// division error that is swallowed, and null is returned.
		BitmapFactory.Options opts = null;
		Bitmap bitmap = null;
		try {
			opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// A bounds-only decode returns null and just fills outWidth and outHeight.
			bitmap = BitmapFactory.decodeFile(path, opts);

			opts.inJustDecodeBounds = false;
			int width = opts.outWidth;
			int height = opts.outHeight;
			if (width < showWidth) { // 如果已经小于showWidth了, 则不再放缩
				bitmap = BitmapFactory.decodeFile(path);
			} else {
				// Integer division truncates, so a width of 1000 with showWidth 640 gives 1 and a
				// full-size decode.
				opts.inSampleSize = width / showWidth;
				bitmap = BitmapFactory.decodeFile(path, opts);
			}
		} catch (OutOfMemoryError e) { // 如果内存不够装不下图片，则由它去.
			System.gc();
		} catch (Exception e) {

		}

		return bitmap;
	}

	/**
	 * Decodes at full size only when both dimensions are below the target. Otherwise it uses the
	 * larger of the two ratios so that both sides shrink toward the target.
	 */
	public static Bitmap getBitmapFromMedia(Context context, String path,
			int width, int height) {
		BitmapFactory.Options opts = null;
		Bitmap bitmap = null;
		try {
			opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(path, opts);

			opts.inJustDecodeBounds = false;
			int imageWidth = opts.outWidth;
			int imageHeight = opts.outHeight;
			if (imageWidth < width && imageHeight < height) { // 如果已经小于指定宽高了, 则不再放缩
				bitmap = BitmapFactory.decodeFile(path);
			} else {
				// Example: a 4000x3000 file with a 1000x1000 target gives ratios 4 and 3; sample 4
				// yields about 1000x750.
				int widthSampleSize = imageWidth / width;
				int heightSampleSize = imageHeight / height;
				opts.inSampleSize = widthSampleSize >= heightSampleSize ? widthSampleSize
						: heightSampleSize;
				bitmap = BitmapFactory.decodeFile(path, opts);
			}
		} catch (OutOfMemoryError e) { // 如果内存不够装不下图片，则由它去.
			System.gc();
		} catch (Exception e) {

		}

		return bitmap;
	}

	/**
	 * 根据屏幕尺寸和比例计算采样率
	 * 
	 * @param context
	 * @param scal
	 * @param width
	 * @param height
	 * @return
	 */
	private static int getInSampleSizeByScreen(Context context, float scal,
			int width, int height) {
		// Returns the larger of the truncated width and height ratios against the scaled screen.
		// On a 1080x1920 screen with scal 0.5, the targets are 540x960; a 2160x1920 image gives 4
		// and 2, so 4. Images smaller than the target give 0.
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		float targetWidth = displayMetrics.widthPixels * (scal);
		float targetHeight = displayMetrics.heightPixels * (scal);
		int sampleSize = 0;
		if ((sampleSize = (int) (width / targetWidth)) < (int) (height / targetHeight)) {
			sampleSize = (int) (height / targetHeight);
		}

		return sampleSize;
	}

	/**
	 * 获取相册图片预览的bitmap
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static Bitmap getPreviewBitmap(Context context, String path) {
		// Samples by width against the screen width, then applies the EXIF rotation so the preview
		// appears upright. For example, a 3000-wide file on a 1080-wide screen gets inSampleSize
		// 2.
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(path, options);

			options.inJustDecodeBounds = false;
			float widthPohone = CommonUtils.getScreenWidth();

			int w = options.outWidth;
			// be stays 0 for images narrower than the screen, and a sample size below 1 decodes at
			// full size.
			int be = 0;
			if (widthPohone < w) {
				be = (int) (w / widthPohone);
			}

			options.inSampleSize = be;
			bitmap = BitmapFactory.decodeFile(path, options);

			int degree = readPictureDegree(path);
			if (degree != 0) { // 校正图片
				bitmap = rotaingImageView(degree, bitmap);
			}
		} catch (OutOfMemoryError e) { // 如果内存不够装不下图片，则由它去.
			System.gc();
		} catch (Exception e) {

		}

		return bitmap;
	}

	/*
	 * 将每张截图从内存上解码成图片
	 */
	public static Bitmap compressBitmap(Context context, byte[] bitmapBytes,
			int length, int showWidth, float scal, boolean reverseBitmap) {
		// Works like the file-based overload but reads the first length bytes of the array. The
		// sample size is clamped to 1..10; a longest side of 8000 with a target of 540 gives 14,
		// which is clamped to 10.
		BitmapFactory.Options opts = new BitmapFactory.Options();

		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bitmapBytes, 0, length, opts);

		opts.inJustDecodeBounds = false;
		int height = opts.outHeight;
		int width = opts.outWidth;
		int maxSide = height > width ? height : width;
		if (scal == 1) {
			opts.inSampleSize = 1;
		} else {
			int size = getMinWidthOfBitmap(context, scal, showWidth);
			int be = (int) (maxSide / (float) size);
			if (be <= 0)
				be = 1;
			else if (be >= 10)
				be = 10; // 缩放的尺寸也不能超过原大小1/10
			opts.inSampleSize = be;
		}

		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, length, opts);
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		} catch (Exception e) {
			// bitmap is still null here, so this returns null.
			return bitmap;
		}

		return reverseBitmap ? showMatrixBitmap(context, bitmap) : bitmap;
	}

	/*
	 * 获得合适的图片大小
	 */
	private static int getMinWidthOfBitmap(Context context, float scal,
			int showWidth) {
		// Takes the smaller of the scaled screen width and height, capped at showWidth. On a
		// 1080x1920 screen with scal 0.8, that is 864x1536, giving 864; with showWidth 200 the
		// result is 200.
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		int width = (int) (displayMetrics.widthPixels * (scal));
		int height = (int) (displayMetrics.heightPixels * (scal));
		int size = width > height ? height : width; // 图片需要显示的大小需要做做比对
		size = size > showWidth ? showWidth : size;
		return size;
	}

	/*
	 * 将bitmap进行矩阵处理
	 */
	private static Bitmap showMatrixBitmap(Context context, Bitmap bitmap) {
		// Scales uniformly so the bitmap fits the screen. It enlarges until one side fills the
		// screen when both sides already fit, and shrinks by the overflowing side otherwise. It
		// recycles the input when a copy is made.
		Bitmap tmpBitmap = null;

		if (bitmap == null)
			return null;

		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		int phoneWidth = displayMetrics.widthPixels;
		int phoneHeight = displayMetrics.heightPixels;

		float proportionWidth = ((float) bmpWidth) / phoneWidth;
		float proportionHeight = ((float) bmpHeight) / phoneHeight;
		float scaleWidth;
		float scaleHeight;
		Matrix matrix = new Matrix();
		// Example: 540x480 on a 1080x1920 screen gives proportions 0.5 and 0.25; width dominates,
		// so the scale is 2 and the result is 1080x960.
		if (proportionWidth <= 1 && proportionHeight <= 1) {
			if (proportionWidth >= proportionHeight) {
				scaleWidth = ((float) phoneWidth) / bmpWidth;
				matrix.postScale(scaleWidth, scaleWidth);
			} else if (proportionWidth < proportionHeight) {
				scaleHeight = ((float) phoneHeight) / bmpHeight;
				matrix.postScale(scaleHeight, scaleHeight);
			}

		} else if (proportionWidth > 1 && proportionHeight < 1) {
			scaleWidth = ((float) phoneWidth) / bmpWidth;
			matrix.postScale(scaleWidth, scaleWidth);
		} else if (proportionWidth < 1 && proportionHeight > 1) {
			scaleHeight = ((float) phoneHeight) / bmpHeight;
			matrix.postScale(scaleHeight, scaleHeight);
		} else if (proportionWidth > 1 && proportionHeight > 1) {
			if (proportionWidth >= proportionHeight) {
				scaleWidth = ((float) phoneWidth) / bmpWidth;
				matrix.postScale(scaleWidth, scaleWidth);
			} else {
				scaleHeight = ((float) phoneHeight) / bmpHeight;
				matrix.postScale(scaleHeight, scaleHeight);
			}
		}

		tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
				matrix, true);

		if (tmpBitmap != bitmap) {
			bitmap.recycle();
			bitmap = tmpBitmap;
			return bitmap;
		} else {
			return bitmap;
		}
	}

	/*
	 * 将drawable解码成bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Opaque drawables use RGB_565 at 2 bytes per pixel, while the others need ARGB_8888 for
		// alpha. The bitmap takes the drawable's intrinsic size, and a drawable reporting -1 makes
		// createBitmap throw.
		if (drawable.getOpacity() != PixelFormat.OPAQUE) {
			Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			return bitmap;
		} else {
			Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			return bitmap;
		}
	}

	/**
	 * 获得bitmap的占用内存大小
	 * 
	 * @param bitmap
	 * @return
	 */
	public static int getBitmapByteCount(Bitmap bitmap) {
		// Returns 0 for null or recycled bitmaps. Otherwise it returns the row stride times
		// height; for example, a 100x50 ARGB_8888 bitmap is 400 times 50, which is 20000 bytes.
		if (bitmap == null || bitmap.isRecycled()) {
			return 0;
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * 对图片进行裁剪
	 * 
	 * @param bmp
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap trimBitmap(Bitmap bmp, int x, int y, int width,
			int height) {
		// The crop rectangle must lie inside the bitmap, or createBitmap throws. The source is
		// recycled when a new bitmap results; if the source instance itself comes back, it is
		// returned intact.
		if (bmp == null)
			return null;
		if (bmp.isRecycled())
			return null;

		Bitmap tmpBitmap;
		tmpBitmap = Bitmap.createBitmap(bmp, x, y, width, height);

		if (tmpBitmap != bmp) {
			bmp.recycle();
			bmp = tmpBitmap;
			return bmp;
		} else {
			return bmp;
		}
	}

	/**
	 * bitmap转换为字节数组
	 * 
	 * @param bmp
	 * @return
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		// Encodes as PNG, which is lossless, so the quality value of 100 has no effect. Recycling
		// after compress is harmless because the bytes are already in the stream.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 对整个activity进行截屏
	 * 
	 * @param activity
	 * @return
	 */
	public static String getScreenShot(Activity activity) {
		// Chains Activity to Window to decor view; a null at any step yields null.
		if (activity == null) {
			return null;
		}
		return getWindowShot(activity.getWindow());
	}

	/**
	 * 指定视图的范围进行截屏
	 * 
	 * @param window
	 * @return
	 */
	public static String getWindowShot(Window window) {
		if (window == null) {
			return null;
		}
		return getViewShot(window.getDecorView());
	}

	/**
	 * 指定范围的视图进行截屏
	 * 
	 * @param view
	 * @return
	 */
	public static String getViewShot(View view) {
		if (view == null) {
			return null;
		}
		// Copies the drawing cache into a new bitmap, writes it as PNG to a fixed file name in the
		// image cache directory, and returns that path. Each call overwrites the previous shot,
		// and the path is returned even if writing failed. The view must be laid out, because a
		// zero width or height makes createBitmap throw.
		view.buildDrawingCache();
		view.setDrawingCacheEnabled(true);
		// The copy is needed because the cache bitmap belongs to the view and is released by
		// destroyDrawingCache on the next line.
		Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0, 0,
				view.getWidth(), view.getHeight(), new Matrix(), true);
		view.destroyDrawingCache();
		String filePath = LibIOUtil.getImageCachePath(App.getContext())
				+ "share_screen_shot.png";
		File file = new File(filePath);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
			bmp.compress(CompressFormat.PNG, 100, fOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
					fOut = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs in finally, so the copy is freed whether or not writing succeeded.
			bmp.recycle();
		}
		return file.getPath();
	}

	/**
	 * 根据地址转化为bitmap
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap getBitmapFromPath(String path) {
		// Full-resolution decode with no sampling; returns null for an empty path or a file that
		// cannot be decoded.
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * bitmap指定地址保存
	 * 
	 * @param filepathWithName
	 *            路径带名字
	 * @param bmp
	 * @param needRecyle
	 *            是否回收
	 * @return
	 */
	public static boolean saveBitmapLocalTemp(String filepathWithName,
			Bitmap bmp, boolean needRecyle) {
		// Writes PNG regardless of the jpegFile variable name, and any existing file is
		// overwritten.
		if (bmp == null)
			return false;

		FileOutputStream fOut = null;
		File jpegFile = new File(filepathWithName);
		try {
			fOut = new FileOutputStream(jpegFile);
			if (!bmp.compress(CompressFormat.PNG, 100, fOut)) {
				return false;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
					fOut = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Because this sits in finally, recycling also happens when false is returned.
			if (needRecyle) {
				bmp.recycle();
			}
		}
		// false is returned for a null bitmap or when opening or writing the file failed.
		return true;
	}

	/**
	 * 根据尺寸压缩
	 * 
	 * @param imgpath
	 * @param atMostSize
	 * @return
	 */
	public static Bitmap revitionImageSize(String imgpath, int atMostSize) {
		// Finds the smallest shift i at which both dimensions shifted right by i fit atMostSize,
		// then decodes with inSampleSize 2^i in RGB_565. For example, a 4000x3000 file with a
		// bound of 1000 fails at i=0 and i=1, then fits at i=2, giving 1000x750 and sample 4.
		Bitmap bm = null;
		try {
			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(new File(imgpath)));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			// The bounds pass consumed the stream, so it is closed here and a fresh one is opened
			// for the real decode.
			in.close();
			int i = 0;
			// Shifting positive dimensions eventually reaches 0, so the loop ends for any
			// non-negative atMostSize.
			while (true) {
				if ((options.outWidth >> i <= atMostSize)
						&& (options.outHeight >> i <= atMostSize)) {
					in = new BufferedInputStream(new FileInputStream(new File(
							imgpath)));
					options.inSampleSize = (int) Math.pow(2.0D, i);
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inJustDecodeBounds = false;
					try {
						bm = BitmapFactory.decodeStream(in, null, options);
					} finally {
						in.close();
					}
					break;
				}
				i += 1;
			}
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * 得到图片旋转角度
	 * 
	 * @param path
	 * @return
	 */
	public static int readPictureDegree(String path) {
		// Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other tag value, or a file
		// whose EXIF cannot be read, gives 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转bitmap
	 * 
	 * @param angle
	 * @param bitmap
	 * @return
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// Unlike rotateBitmap, the input is not recycled, so the caller owns both bitmaps. On
		// out-of-memory the input is returned unrotated.
		if (bitmap == null)
			return null;
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		try {
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			return bitmap;
		}
	}

	/**
	 * Writes bit as JPEG at quality 80, recycles it, and returns the absolute path. Any existing
	 * file at the path is deleted and recreated first, and any exception returns an empty string.
	 */
	public static String compressHeadPhoto(String filePath, Bitmap bit) {
		try {
			File file = new File(filePath);
			file.mkdirs();
			FileOutputStream outsm = null;
			if (!file.exists()) {
				file.createNewFile();
			} else {
				file.delete();
				file.createNewFile();
			}
			outsm = new FileOutputStream(file);
			// outsm目标文件输出流
			bit.compress(Bitmap.CompressFormat.JPEG, 80, outsm);
			outsm.flush();
			outsm.close();
			bit.recycle();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Decodes at about screen size, applies the EXIF rotation, then re-encodes as JPEG, lowering
	 * quality until the output is at most maxSize kilobytes. Returns null if decoding fails.
	 */
	public static byte[] compressPhotoInSize(String filePath, int maxSize) {
		Bitmap bitmap = null;
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		int step = 10;

		// 根据图片对应的角度对图片进行放置
		int degree = ImageUtil.readPictureDegree(filePath); // 获得图片旋转的角度
		Context context = App.getContext();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		bitmap = ImageUtil.getBitmapWithSize(filePath, metrics.widthPixels,
				metrics.heightPixels);
		bitmap = ImageUtil.rotaingImageView(degree, bitmap);

		byte[] bytes = null;
		if (bitmap != null && format != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(format, quality, baos);
			int options = quality;
			// Quality goes 100, 90, down to 10, then 8, 6, 4, 2, 0, ending at 0 even if still too
			// large. Integer division means a limit of 500 accepts up to 513023 bytes.
			while (options >= 2 && (baos.size() / 1024) > maxSize) {

				if (options > step) {
					options -= step;
				} else {
					options -= 2;
				}

				baos.reset();
				bitmap.compress(format, options, baos);
			}
			// Recycling happens only after the final encode, because each loop pass compresses the
			// same bitmap again.
			bitmap.recycle();
			bytes = baos.toByteArray();
		}

		return bytes;
	}

	/**
	 * Uses the screen size as the area bound.
	 */
	public static boolean canCompress(String file) {
		Context context = App.getContext();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return canCompress(file, metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Accepts any image with an aspect ratio up to 4:1; more elongated images pass only if their
	 * pixel area fits within maxWidth times maxHeight. For example, 1000x5000 has a ratio of 5 and
	 * an area of 5,000,000, which exceeds 1080x1920 (2,073,600), so the result is false.
	 */
	public static boolean canCompress(String file, int maxWidth, int maxHeight) {
		boolean bRet = false;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file, opts);
			double areaPixels = (double) opts.outWidth * opts.outHeight;
			double areaMax = (double) maxWidth * maxHeight;
			double rate = opts.outHeight > opts.outWidth ? opts.outHeight
					/ (double) opts.outWidth : opts.outWidth
					/ (double) opts.outHeight;
			if (rate > 4) {
				bRet = areaPixels <= areaMax ? true : false;
			} else {
				bRet = true;
			}
		} catch (Exception e) {
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Uses the smaller of the two ratios, so the decoded image stays at least about the target
	 * size on one side. For example, 4000x3000 against 1080x1920 gives 3 and 1, hence 1 and a
	 * full-size decode. A zero bound throws a division error, which is caught and returns null.
	 */
	public static Bitmap getBitmapWithSize(String imagePath, int maxWidth,
			int maxHeight) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, opts);
			opts.inJustDecodeBounds = false;
			int h = opts.outHeight;
			int w = opts.outWidth;
			int beWidth = w / maxWidth;
			int beHeight = h / maxHeight;
			int be = beWidth < beHeight ? beWidth : beHeight;
			if (be <= 0)
				be = 1;
			opts.inSampleSize = be;
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(imagePath, opts);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			return null;
		}
		return bitmap;
	}

	public static DisplayImageOptions createDisplayOptions() {
		return createDisplayOptions(-1, -1);
	}

	/**
	 * Enables memory and disk caching, EXIF handling and RGB_565. Resource ids of 0 or below fall
	 * back to photo_panel_loading, and the loading and failure ids are checked independently.
	 */
	public static DisplayImageOptions.Builder createDisplayBuilder(int loadingId,
			int loadingFailedId) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565);
		// This replaces the IN_SAMPLE_INT set above, so EXACTLY_STRETCHED is the scale type that
		// applies.
		builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
		if (loadingId > 0) {
			builder.showImageOnLoading(loadingId);
		} else {
			builder.showImageOnLoading(R.drawable.photo_panel_loading);
		}

		if (loadingFailedId > 0) {
			builder.showImageForEmptyUri(loadingFailedId);
			builder.showImageOnFail(loadingFailedId);
		} else {
			builder.showImageOnFail(R.drawable.photo_panel_loading);
			builder.showImageForEmptyUri(R.drawable.photo_panel_loading);
		}
		return builder;
	}

	public static DisplayImageOptions createDisplayOptions(int loadingId,
			int loadingFailedId) {
		return createDisplayBuilder(loadingId, loadingFailedId).build();
	}

	/**
	 * Performs a full decode only to test validity; the decoded bitmap is discarded without being
	 * recycled.
	 */
	public static boolean isImage(String filePath) {
		Bitmap bm = BitmapFactory.decodeFile(filePath);
		if (bm == null) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isGIFImage(String filePath) {
		try {
			// Only the extension is checked, ignoring case: "a/b.GIF" is true. Without a dot the
			// whole path is compared, and a null path throws, is caught, and gives false.
			String ext = filePath.substring(filePath.lastIndexOf(".") + 1);
			if ("gif".equalsIgnoreCase(ext)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void clearImageCache(String filePath) {
		// The key is the path wrapped in the FILE scheme. Removing it from both caches makes the
		// next load read the file again.
		String uri = ImageDownloader.Scheme.FILE.wrap(filePath);
		ImageLoader.getInstance().getDiskCache().remove(uri);
		ImageLoader.getInstance().getMemoryCache().remove(uri);
	}

	public static Bitmap createCircleWithColor(int radius, int color) {
		if (radius <= 0) {
			return null;
		}
		// The bitmap is a 2r square with transparent corners and a filled anti-aliased circle
		// touching all four edges.
		Bitmap output = Bitmap.createBitmap(radius * 2, radius * 2,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);

		canvas.drawCircle(radius, radius, radius, paint);
		canvas.save();
		canvas.restore();
		return output;
	}

	public static String getUriPath(Context context, Uri uri) {
		String path = null;
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection,
					null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndex(projection[0]);
					if (column_index >= 0) {
						path = cursor.getString(column_index);
					}
				}
				cursor.close();
			}
		} else {
			path = uri.getPath();
		}

		return path;

	}

	/**
	 * Same result as createDisplayOptions().
	 */
	public static DisplayImageOptions createDefaultDisplayOptions() {
		return createDisplayOptions(-1, -1);
	}

	public static void loadBitmapByFresco(String url,
			final SimpleBitmapDataSubscriber subscriber) {
		// An empty url does nothing, and the subscriber is not notified.
		if (!TextUtils.isEmpty(url)) {

			if (subscriber != null) {
				// onStartImpl is called before the fetch starts, so the subscriber sees it before
				// any result.
				subscriber.onStartImpl();
			}

			ImageRequest imageRequest = ImageRequestBuilder
					.newBuilderWithSource(Uri.parse(url))
					.setProgressiveRenderingEnabled(true).build();

			ImagePipeline imagePipeline = Fresco.getImagePipeline();
			DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline
					.fetchDecodedImage(imageRequest, App.getContext());
			// Results are delivered through the UI-thread executor, so subscriber callbacks run on
			// the main thread.
			dataSource.subscribe(subscriber,
					UiThreadImmediateExecutorService.getInstance());

		}
	}

	public static void loadImageByFresco(SimpleDraweeView imageView,
			String url, BaseControllerListener listener) {
		Uri uri = Uri.parse(url);
		loadImageByFresco(imageView, uri, listener);
	}

	@SuppressWarnings("unchecked")
	public static void loadImageByFresco(SimpleDraweeView imageView, Uri uri,
			BaseControllerListener listener) {
		// Animated images start playing automatically once loaded; the listener receives the
		// controller's load events.
		PipelineDraweeControllerBuilder builder = Fresco
				.newDraweeControllerBuilder().setUri(uri)
				.setAutoPlayAnimations(true);
		DraweeController controller = builder
				.setControllerListener(listener).build();
		imageView.setController(controller);
	}

	/**
	 * Draws the text at alpha 100 of 255 in black along a diagonal on a copy, leaving resource as
	 * it was. Returns null for a null bitmap or empty text.
	 */
	public static Bitmap getBitmapWithWaterMarkString(Bitmap resource,
			String waterMarkString) {
		if (null == resource || TextUtils.isEmpty(waterMarkString)) {
			return null;
		}
		int w = resource.getWidth(), h = resource.getHeight();
		int maxSide = w > h ? w : h;
		// Example: an 800x600 image with 8 characters gives a text size of 100. The diagonal is
		// 1000, the coefficient is 200/1000 = 0.2, and location is about 141.
		int textSize = maxSide / waterMarkString.length();
		int bitmapSlash = (int) Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2));
		int location = (int) Math.sqrt(Math.pow(textSize, 2) * 2);
		float coefficient = (1.0f * (bitmapSlash - maxSide)) / bitmapSlash;
		Bitmap newBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas mCanvas = new Canvas(newBitmap);
		mCanvas.drawBitmap(resource, 0, 0, null);
		Paint paint = new Paint();
		paint.setColor(CommonUtils.getColor(R.color.text_black));
		paint.setAntiAlias(true);// 设置画笔为抗锯齿
		paint.setAlpha(100);
		paint.setTextSize(textSize);
		paint.setTextAlign(Align.LEFT);
		Path path = new Path();
		// For that example the path runs from (80, 130.5) to (800, 670), slanting down to the
		// right past the bottom edge.
		path.moveTo(w * coefficient / 2, (h * coefficient + location) / 2);
		path.lineTo(w, location / 2 + h);
		path.close();

		mCanvas.drawTextOnPath(waterMarkString, path, 0, 0, paint);

		mCanvas.save(Canvas.ALL_SAVE_FLAG);
		mCanvas.restore();
		return newBitmap;
	}

	// 获取缩小后的图片
	public static File getReducePictureFile(String file) {
		// GIF files are returned unchanged and never re-encoded. Other files are compressed to at
		// most 500 KB and written under the temp name. Null is returned for an empty path or a
		// failed compression.
		File srcFile = null;
		if (!TextUtils.isEmpty(file)) {
			if (isGIFImage(file)) {
				// gif直接返回原始文件
				srcFile = new File(file);
			} else {
				byte[] bs = ImageUtil.compressPhotoInSize(file, 500);
				if (null != bs) {
					file = getTempFileName(file);
					srcFile = AppSDCardManager.getInstance(App.getContext())
							.createFileWithByteArray(file, bs);
				}
			}
		}
		return srcFile;
	}

	public static void deleteTempFile(String file) {
		// Derives the same temp name as getReducePictureFile, so it removes the file that method
		// created for this path.
		file = getTempFileName(file);
		AppSDCardManager.getInstance(App.getContext()).deleteFile(file);
	}

	/**
	 * Keeps only the last path segment and inserts "_temp" before the extension, so
	 * "/sdcard/pic/a.jpg" becomes "a_temp.jpg". A name without a dot makes substring throw, and
	 * null is returned.
	 */
	private static String getTempFileName(String file) {
		String resultFile = null;
		try {

			int firstPos = file.lastIndexOf("/");
			int lastPos = file.lastIndexOf(".");
			StringBuffer path = new StringBuffer();
			path.append(file.substring(firstPos + 1, lastPos));
			path.append("_temp");
			path.append(file.substring(lastPos));
			resultFile = path.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultFile;
	}
}
