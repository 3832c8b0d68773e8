/*
 * Lets the user add an image from the camera or the gallery, shows it, and on save uploads it and
 * hands the returned URL to saveVerifyInfo. Two fields hold the state: mCurrentValue for an
 * existing or uploaded URL and mNativeFilePath for a local prepared file. updateShowView derives
 * the save button and which layout is visible from those two fields. Picked images go through
 * revitionImageSize, markBitmap (which subclasses may replace) and compressHeadPhoto into a new
 * file in the verify cache folder, which is emptied on init and in onDestroy. Upload waits for a
 * token, and its result comes back through downloadEnded.
 */
package com.qihoo.lotterymate.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.ClipImageActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.dialog.BottomMenuDialog;
import com.qihoo.lotterymate.dialog.CustomProgressDialog;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.BaseArrayModel;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.AppSDCardManager;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.ImageUtil;
import com.qihoo.lotterymate.utils.TokenGetter;
import com.qihoo.lotterymate.widgets.TitleBar;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class VerifyImagFragment extends BaseVerifyInputFragment {

    /**
     * Local prepared image waiting for upload; set to empty once an upload returns a URL.
     */
    protected String mNativeFilePath;
    private String imageCachePath;
    private SimpleDraweeView mShowImgView;
    private Button mSaveBtn;
    private Button mAddBtn;
    private View mAddbtnLayout;
    private View mShowImgLayout;
    protected DownloadJob mUpdatePicJob;
    /**
     * Appended directly to imageCachePath, so the leading slash supplies the separator.
     */
    private static final String PHOTO_NAME = "/verify_photo.jpg";
    private static final int REQUEST_CODE_CAMARL = 100;
    private static final int REQUEST_CODE_GALLERY = 101;
    private static final int REQUEST_CODE_CLIP = 102;
    private static final int MAX_CROP_IMAGE_SIZE = 1024;
    private static final int DEFAULT_CROP_SIZE = 180;
    private String cropImgFilePath = "";
    /**
     * Set only when an upload returns a URL; a save with only a URL and no change just finishes
     * the activity.
     */
    private boolean mHasChanged = false;
    private CustomProgressDialog mCustomProgressDialog;

    @Override
    protected void initData() {
        super.initData();
        // The cache path must be set before clearCorpImagePath and getCorpHeadImagePath, which
        // both build on it.
        imageCachePath = AppSDCardManager.getInstance(getActivity()).getVerifyImageCacheFolder();
        clearCorpImagePath();
        getCorpHeadImagePath();
    }

    @Override
    protected void initView() {
        initCustomeHeader(R.drawable.navigation_back, mTitle, null);
        mAddBtn = (Button) findView(R.id.add_btn);
        mShowImgView = (SimpleDraweeView) findView(R.id.img_show);
        mAddbtnLayout = (View) findView(R.id.add_btn_layout);
        mShowImgLayout = (View) findView(R.id.img_show_layout);
        mSaveBtn = (Button) findView(R.id.btn_save);
        mSaveBtn.setOnClickListener(this);
        mAddBtn.setText(mHit);
        mAddBtn.setOnClickListener(this);
        updateShowView();
    }

    private void updateShowView() {
        // With neither a URL nor a local file there is nothing to save or show, so the add button
        // layout is shown instead.
        if (TextUtils.isEmpty(mCurrentValue) && TextUtils.isEmpty(mNativeFilePath)) {
            mSaveBtn.setEnabled(false);
        } else {
            mSaveBtn.setEnabled(true);
        }
        if (TextUtils.isEmpty(mCurrentValue) && TextUtils.isEmpty(mNativeFilePath)) {
            mAddbtnLayout.setVisibility(View.VISIBLE);
            mShowImgLayout.setVisibility(View.GONE);
        } else {
            // The right menu uses header_right_menu, which onClick treats like the add button to
            // pick a replacement.
            titleBar.addRightMenu(new TitleBar.TitleMenu(getString(R.string.change), R.id.header_right_menu));
            mAddbtnLayout.setVisibility(View.GONE);
            mShowImgLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mNativeFilePath)) {
                mShowImgView.setImageURI(Uri.parse(mCurrentValue));
            } else {
                mShowImgView.setImageURI(Uri.parse("file://"+mNativeFilePath));
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_verify_image;
    }

    @Override
    public void onNetError() {
        dismissDialog();
    }

    @Override
    public void onResponseIntercept() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Both ids open the pick menu; the chosen entry is matched by comparing its text with
            // the string resources.
            case R.id.header_right_menu:
            case R.id.add_btn:
                String[] menus = getResources().getStringArray(R.array.pick_photo_menu);
                BottomMenuDialog.showMenu(getActivity(), menus, new BottomMenuDialog.OnMenuClickListener() {
                    @Override
                    public void onMenuClicked(String selectedMenu) {
                        if (!TextUtils.isEmpty(selectedMenu)) {
                            if (selectedMenu.equals(getString(R.string.takephotos))) {
                                CommonUtils.callSysPhoto(VerifyImagFragment.this, imageCachePath, PHOTO_NAME, REQUEST_CODE_CAMARL);
                            } else if (selectedMenu.equals(getString(R.string.choose_from_local))) {
                                CommonUtils.callLocalGalley(VerifyImagFragment.this, REQUEST_CODE_GALLERY);
                            }
                        }
                    }
                });
                break;
            // Save has three cases: nothing picked finishes; only a URL finishes unless an upload
            // changed it, in which case it is committed again; a local file is uploaded first.
            case R.id.btn_save:
                if (TextUtils.isEmpty(mNativeFilePath) && TextUtils.isEmpty(mCurrentValue)) {
                    getActivity().finish();
                    return;
                }
                if (TextUtils.isEmpty(mNativeFilePath)) {
                    if(!mHasChanged){
                        getActivity().finish();
                        return;
                    }
                    saveVerifyInfo(mCurrentValue);
                    return;
                }
                updateNativePic();
                break;
        }
    }

    protected  void updateNativePic(){
        // An earlier upload is cancelled so only one runs at a time.
        if (mUpdatePicJob != null) {
            mUpdatePicJob.cancel();
            mUpdatePicJob = null;
        }
        File f = new File(mNativeFilePath);
        // The file is sent as the "photo" part of the upload request.
        DownloadJob.FileInfo info = new DownloadJob.FileInfo("photo", f);
        showDialog();
        // The upload starts only inside onTokenAble; without a token the dialog is closed and
        // nothing is sent.
        new TokenGetter(null) {
            @Override
            public void onTokenAble(String token) {
                HashMap<String, String> params = new HashMap<>();
                params.put("token", token);
                mUpdatePicJob = DownLoadJobFactory.creatDownLoadJob(null, ServerUri.URL_UPLOAD_PHOTO,
                        new UrlListModel(), info, ParamsTools.dealParamsTools(params));
                mUpdatePicJob.setDownloadJobListener(VerifyImagFragment.this);
                mUpdatePicJob.start();
            }

            @Override
            public void onTokenLess() {
                super.onTokenLess();
                dismissDialog();
            }
        };
    }

    protected void showDialog() {
        // Created once and reused, with its tip text set only at creation.
        if (mCustomProgressDialog == null) {
            mCustomProgressDialog = new CustomProgressDialog(mActivity);
            mCustomProgressDialog.changeTips(mActivity.getString(R.string.update_pic_hit));
        }
        if (!mCustomProgressDialog.isShowing()) {
            mCustomProgressDialog.show();
        }
    }

    protected void dismissDialog() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
        }
    }

    @Override
    public void downloadEnded(final IModel info) {
        super.downloadEnded(info);
        // The dialog is closed for every response, not just the upload result.
        dismissDialog();
        if (info instanceof UrlListModel) {
            ArrayList<String> urls = ((UrlListModel) info).getItems();
            // Only the first URL is used; a null or empty list leaves the state unchanged.
            // Clearing mNativeFilePath makes later views show the URL.
            if (urls != null && urls.size() > 0) {
                mNativeFilePath = "";
                mCurrentValue = urls.get(0);
                mHasChanged = true;
                saveVerifyInfo(mCurrentValue);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A crop that is cancelled ends silently, and any other result shows a toast.
        if (requestCode == REQUEST_CODE_CAMARL) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            handleCamarlResult();
        } else if (requestCode == REQUEST_CODE_GALLERY) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            Uri uri = data.getData();
            handleGalleryResult(uri);
        } else if (requestCode == REQUEST_CODE_CLIP) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            } else if (resultCode != Activity.RESULT_OK) {
                AppToastUtil.showToast("图片裁剪失败");
                return;
            }
            // A fresh timestamped path is made here and handed to revitionImageSize as the crop
            // output.
            mNativeFilePath = getCorpHeadImagePath();
            Bitmap bm = ImageUtil.revitionImageSize(mNativeFilePath, MAX_CROP_IMAGE_SIZE);
            bm = markBitmap(bm);
            mNativeFilePath = ImageUtil.compressHeadPhoto(getPhotoImagePath(), bm);
            updateShowView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected Bitmap markBitmap(Bitmap bm) {
        return ImageUtil.getBitmapWithWaterMarkString(bm, getString(R.string.mark_string));
    }

    private void handleCamarlResult() {
        // The camera writes to getPhotoImagePath; the bitmap is rotated only when
        // readPictureDegree reports a non-zero angle.
        File tempfile = new File(getPhotoImagePath());
        Bitmap bm = ImageUtil.revitionImageSize(tempfile.getAbsolutePath(), MAX_CROP_IMAGE_SIZE);
        int degree = ImageUtil.readPictureDegree(tempfile.getAbsolutePath());
        if (degree != 0) {
            bm = ImageUtil.rotaingImageView(degree, bm);
        }
        bm = markBitmap(bm);
        // Each call to getCorpHeadImagePath makes a new name, so every prepared image goes to its
        // own file.
        String path = ImageUtil.compressHeadPhoto(getCorpHeadImagePath(), bm);
        if (isNeedCorp()) {
            ClipImageActivity.launchForResult(VerifyImagFragment.this, REQUEST_CODE_CLIP, path, getCorpHeadImagePath(), DEFAULT_CROP_SIZE);
        } else {
            mNativeFilePath = path;
            updateShowView();
        }
    }

    private void handleGalleryResult(Uri uri) {
        // The gallery URI is turned into a file path before it is processed.
        String path = ImageUtil.getUriPath(getActivity(), uri);
        if (isNeedCorp()) {
            ClipImageActivity.launchForResult(VerifyImagFragment.this, REQUEST_CODE_CLIP, path, getCorpHeadImagePath(), DEFAULT_CROP_SIZE);
        } else {
            Bitmap bm = ImageUtil.revitionImageSize(path, MAX_CROP_IMAGE_SIZE);
            bm = markBitmap(bm);
            mNativeFilePath = ImageUtil.compressHeadPhoto(getCorpHeadImagePath(), bm);
            updateShowView();
        }
    }

    private String getPhotoImagePath() {
        return imageCachePath + PHOTO_NAME;
    }

    private boolean isNeedCorp() {
        return false;
    }

    /**
     * Deletes every file directly inside the cache folder, including earlier prepared images.
     */
    private void clearCorpImagePath() {
        File imgCache = new File(imageCachePath);
        if (imgCache.exists()) {
            File[] files = imgCache.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    private String getCorpHeadImagePath() {
        // Names take the form <cache>/<millis>.dat, so two calls in different milliseconds always
        // get different files.
        cropImgFilePath = imageCachePath + File.separator + String.valueOf(System.currentTimeMillis()) + ".dat";
        return cropImgFilePath;
    }

    @Override
    public void onDestroy() {
        // Prepared files are removed before the base class tears down.
        clearCorpImagePath();
        super.onDestroy();
    }

    /**
     * Response type for the photo upload, holding the returned URLs; downloadEnded tells it apart
     * from other responses by this class.
     */
    protected class UrlListModel extends BaseArrayModel<String> {

        @Override
        public String getItemType() {
            return "";
        }
    }

}
