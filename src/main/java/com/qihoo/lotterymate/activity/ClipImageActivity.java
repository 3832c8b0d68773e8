/*
 * Shows a local image for cropping and saves the crop to a path the caller supplies. A launcher
 * puts the source path, target path and crop width into extras. onCreate decodes the source scaled
 * to at most 640 by 640, applies the rotation read from it and hands the bitmap to ClipImageView.
 * The done button crops and saves, and the back button cancels. Either way the screen closes with
 * only a result code and no data intent.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.ImageUtil;
import com.qihoo.lotterymate.widgets.ClipImageView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

public class ClipImageActivity extends BaseActivity implements View.OnClickListener {

    private ClipImageView mClipView;

    private static final String OLD_IMAGE_PATH = "old_path";
    private static final String CLIP_IMAGE_PATH = "clip_path";
    private static final String CLIP_IMAGE_WIDTH = "clip_width";

    private String oldImagePath;
    private String clipImagePath;
    /**
     * Crop width passed to clipAndSaveImage; it is 180 when the extra is absent.
     */
    private int clipImageWidth;

    /**
     * 加载图片的最大宽高为640
     */
    private static final int MAX_WIDTH = 640;
    /**
     * 默认clip宽度为180
     */
    private static final int DEFAULT_CLIP_WIDTH = 180;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.picture_clip), getString(R.string.done));

        Intent intent = getIntent();
        oldImagePath = intent.getStringExtra(OLD_IMAGE_PATH);
        clipImagePath = intent.getStringExtra(CLIP_IMAGE_PATH);
        clipImageWidth = intent.getIntExtra(CLIP_IMAGE_WIDTH, DEFAULT_CLIP_WIDTH);

        mClipView = (ClipImageView) findViewById(R.id.clip_view);
        // 设置被裁剪的图片
        Bitmap oldBitmap = ImageUtil.getBitmapFromMedia(this, oldImagePath, MAX_WIDTH, MAX_WIDTH);
        // A non-zero degree from ImageUtil.readPictureDegree rotates the decoded bitmap before it
        // is shown; zero keeps it as decoded.
        int degree = ImageUtil.readPictureDegree(oldImagePath);
        if (degree != 0) {
            oldBitmap = ImageUtil.rotaingImageView(degree, oldBitmap);
        }
        mClipView.setImageBitmap(oldBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_menu:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.header_right_menu:
                clipImage();
                break;
            default:
                break;
        }
    }

    /**
     * 裁剪图片
     */
    private void clipImage() {
        // A failed crop shows a toast and reports RESULT_CANCELED, the same code the back button
        // sets, so the result code alone does not separate failure from cancel.
        boolean isSuccess = mClipView.clipAndSaveImage(clipImagePath, clipImageWidth);
        if (isSuccess) {
            setResult(RESULT_OK);
        } else {
            AppToastUtil.showToast("图片裁剪失败");
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    public static void launchForResult(Activity ctx, int reqcode, String oldImgePath, String clipImagePath, int clipImageWidth) {
        // Does nothing when either path is empty, so no activity starts and no result arrives.
        // FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top instead of stacking another.
        if (TextUtils.isEmpty(oldImgePath) || TextUtils.isEmpty(clipImagePath)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(ctx, ClipImageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(OLD_IMAGE_PATH, oldImgePath);
        intent.putExtra(CLIP_IMAGE_PATH, clipImagePath);
        intent.putExtra(CLIP_IMAGE_WIDTH, clipImageWidth);
        ctx.startActivityForResult(intent, reqcode);
    }

    /**
     * Same as the Activity variant, but it starts through the Fragment, so the result is delivered
     * to that fragment's onActivityResult.
     */
    public static void launchForResult(Fragment ctx, int reqcode, String oldImgePath, String clipImagePath, int clipImageWidth) {
        if (TextUtils.isEmpty(oldImgePath) || TextUtils.isEmpty(clipImagePath)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(ctx.getActivity(), ClipImageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(OLD_IMAGE_PATH, oldImgePath);
        intent.putExtra(CLIP_IMAGE_PATH, clipImagePath);
        intent.putExtra(CLIP_IMAGE_WIDTH, clipImageWidth);
        ctx.startActivityForResult(intent, reqcode);
    }

    /**
     * No network requests are made here, so both download callbacks are empty.
     */
    @Override
    public void downloadEnd(IModel response) {

    }

    @Override
    public void onNetError() {

    }

}
