/*
 * Lets the user pick a team logo either from a list of default logos or from their own photo. The
 * default logo URLs are downloaded once and wrapped in TeamLogoSelItem objects. The same list
 * feeds the horizontal thumbnail strip and the ViewPager of large previews, and the two stay in
 * step: a page change selects its thumbnail, and a thumbnail click moves the pager. A camera or
 * gallery image goes to ClipImageActivity, which writes the cropped result into the team logo
 * cache folder. The activity finishes with a result holding "path" and the flag "isNativeFile",
 * which tells whether the path is a local crop file or a default logo URL.
 */
package com.qihoo.lotterymate.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.dialog.BottomMenuDialog;
import com.qihoo.lotterymate.model.TeamLogoSelItem;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.BaseArrayModel;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.AppSDCardManager;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.DensityUtil;
import com.qihoo.lotterymate.utils.ImageUtil;
import com.qihoo.lotterymate.view.adapter.TeamLogoSelAdapter;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 球队头像选择页面
 */
public class TeamLogoSelActivity extends BaseActivity implements ViewPager.OnPageChangeListener,TeamLogoSelAdapter.OnItemClickListener{
    /**
     * Request codes that tell the camera, gallery and crop results apart in onActivityResult.
     */
    private static final int REQUEST_CODE_CAMARL = 100;  //相机的访问请求
    private static final int REQUEST_CODE_GALLERY = 101; //相册的访问请求
    private static final int REQUEST_CODE_CLIP = 102;

    private ViewPager mViewPager;
    private RecyclerView mScrollImgViews;
    private TeamLogoSelAdapter mAdapter;
    private DownloadJob mJob;
    private PreviewImageAdapter mImgAdapter;
    private LinearLayoutManager linearLayoutManager;
    private List<PreviewNetImageActivity.NetImageDao> mNetImages = new ArrayList<PreviewNetImageActivity.NetImageDao>();

    //-------------系统拍照相关的解析---------------------------------------------
    private static final String PHOTO_NAME = "/head_photo.jpg"; //默认图片保存的名称
    /**
     * Longest side the camera photo is scaled to before rotation and compression.
     */
    private static final int  MAX_CROP_IMAGE_SIZE=1024;   //照片压缩大小，最大宽度为1024，最大高度为这个比例

    /**
     * Crop size handed to ClipImageActivity for both the camera path and the gallery path.
     */
    private static final int DEFAULT_CROP_SIZE= 180;    //默认裁剪大小为180DP

    /**
     * Cache folder for this screen's photo and crop files, set at the start of onCreate.
     */
    private String imageCachePath = ""; //图片的缓存地址
    private String cropImgFileName ="";  //裁剪图片文件名
    /**
     * Stays empty until getCorpHeadImagePath first builds it; the empty value is what makes that
     * method clear the cache folder.
     */
    private String cropImgFilePath="";   //裁剪图片路径
    //--------------分割线------------------------------------------------------

    /**
     * 启动其他的Activity
     *
     * @param fragment
     * @param requestCode
     */
    public static void  startActivityForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), TeamLogoSelActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The folder must be known before the crop file path is built below.
        imageCachePath= AppSDCardManager.getInstance(this).getTeamLogoImageCacheFolder();

        if (savedInstanceState != null && savedInstanceState.getString("cropImgFileName") != null) {
            // Recreated while the camera or crop screen was open: keep the same name and files.
            cropImgFileName = savedInstanceState.getString("cropImgFileName");
            cropImgFilePath = new StringBuilder(imageCachePath).append(cropImgFileName).toString();
        } else {
            // A fresh start gets a new crop file name from the current time in milliseconds, in
            // the form "/<millis>.jpg".
            cropImgFileName = new StringBuilder().append("/").append(System.currentTimeMillis()).append(".jpg").toString();
        }
        // Fixes the crop path now. On a fresh start cropImgFilePath is still empty, so this also
        // deletes every file in the cache folder. After recreation the path is already set, so the
        // camera photo and the crop target made before recreation survive.
        getCorpHeadImagePath();

        setContentView(R.layout.activity_team_logo_sel);
        initCustomeHeader(R.drawable.navigation_back,
                getString(R.string.sel_team_logo),
                getString(R.string.team_logo_native_update));
        initView();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the file name is saved; onCreate rebuilds the full path from the cache folder and
        // this name.
        outState.putString("cropImgFileName", cropImgFileName);
    }

    private void initData() {
        resetJob();
        // Only this request reports to downloadEnd here, which is why the response is cast to
        // UrlListModel there.
        mJob = new DownloadJob(this, ServerUri.URL_GET_DEFAULT_LOGOS, new UrlListModel());
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.big_img_pager);
        mViewPager.setOnPageChangeListener(this);
        mScrollImgViews = (RecyclerView) findViewById(R.id.img_preview_scroll_layout);
        //需要配置横向的方向
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mScrollImgViews.setLayoutManager(linearLayoutManager);

        mAdapter=new TeamLogoSelAdapter(this);
        mAdapter.setOnItemClickListener(this);

        mScrollImgViews.setAdapter(mAdapter);
        findViewById(R.id.sel_img_from_local).setOnClickListener(this);
    }

    @Override
    public void downloadEnd(IModel response) {
        // Both adapters are built from the same items list, so index n means the same logo in the
        // strip and in the pager. onPageSelected and onItemClick rely on that.
        List<String> urls = ((UrlListModel) response).getItems();
        List<TeamLogoSelItem> items = new ArrayList<TeamLogoSelItem>();
        for (String url : urls) {
            items.add(new TeamLogoSelItem(url));
        }
        mAdapter.updateItems(items);
        mAdapter.notifyDataSetChanged();
        mImgAdapter = new PreviewImageAdapter(items);
        mViewPager.setAdapter(mImgAdapter);
        Log.d("Response:" + response);
    }

    @Override
    public void onNetError() {
        AppToastUtil.showRequestErrorToast();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.header_left_menu:
                this.finish();
                break;
            case R.id.header_right_menu:
                // The chosen menu entry is identified by comparing its label with the takephotos
                // and choose_from_local strings. An empty label does nothing.
                String[] menus=getResources().getStringArray(R.array.pick_photo_menu);
                BottomMenuDialog.showMenu(this, menus, new BottomMenuDialog.OnMenuClickListener() {
                    @Override
                    public void onMenuClicked(String menu) {
                        if(TextUtils.isEmpty(menu)){
                            return;
                        }
                        if (menu.equals(getString(R.string.takephotos))) {
                            // The camera is given the cache folder and PHOTO_NAME, the same
                            // location getPhotoImagePath later reads.
                            CommonUtils.callSysPhoto(TeamLogoSelActivity.this,
                                    imageCachePath,PHOTO_NAME,
                                    REQUEST_CODE_CAMARL);
                        } else if (menu.equals(getString(R.string.choose_from_local))) {
                            CommonUtils.callLocalGalley(TeamLogoSelActivity.this, REQUEST_CODE_GALLERY);
                        }
                    }
                });
                break;
            case R.id.sel_img_from_local:   //如果默认url的话，选择就传递这个URL就可以了
                // Returns the default logo currently selected in the strip as a URL result; if
                // there is no URL, the activity finishes without setting a result.
                exitWithUrl(mAdapter.getCurrentUrl());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CAMARL) {
            // A cancelled or failed camera or gallery pick is ignored, so the screen stays open
            // for another choice.
            if (resultCode != RESULT_OK) {
                return;
            }
            //对系统的拍照返回结果进行处理
            handleCamarlResult();
        } else if (requestCode == REQUEST_CODE_GALLERY) {
            if (resultCode != RESULT_OK) {
                return;
            }
            handleGalleryResult(data.getData());
        }else if(requestCode == REQUEST_CODE_CLIP){
            // A cancelled crop returns quietly; any other non-OK code shows a failure toast. Only
            // RESULT_OK finishes with the crop file path.
            if(resultCode == RESULT_CANCELED){
                return;
            }else if(resultCode != RESULT_OK){
                AppToastUtil.showToast("图片裁剪失败");
                return;
            }
            //告知裁剪图片的Path即可了
            exitWithNativePath(getCorpHeadImagePath());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获得图片的原始路径
     * @return
     */
    private String getPhotoImagePath(){
        // Fixed location of the camera photo: cache folder plus "/head_photo.jpg".
        return new StringBuilder(imageCachePath).append(PHOTO_NAME).toString();
    }

    /**
     * 获得裁剪
     * @return
     */
    private String getCorpHeadImagePath() {

        // On the first call only, every file in the cache folder is deleted before the crop path
        // is fixed. Later calls return the stored path and touch no files.
        if(TextUtils.isEmpty(cropImgFilePath)){
            //检查缓存目录是否存在，存在就清空其中的文件
            File imgCache=new File(imageCachePath);
            if(imgCache.exists()){
                File[] files= imgCache.listFiles();
                for(int i=0;i<files.length;i++){
                    files[i].delete();
                }
            }
            cropImgFilePath =new StringBuilder(imageCachePath).append(cropImgFileName).toString();
        }

        return cropImgFilePath;
    }
    /**
     * 是否需要进行裁剪，如果变量值为true的话，才进行裁剪
     * @return
     */
    private boolean isNeedCorp(){
        // Always true, so both the camera and the gallery branch always go on to cropping.
        return true;
    }

    /**
     * 这里将获得到的照片存入到缓存当中去
     */
    private void handleCamarlResult() {
        File file = new File(getPhotoImagePath());
        //首先实现对图片进行读取，然后进行缩放到整个高度为1024的地方，方面处理
        Bitmap bm = ImageUtil.revitionImageSize(file.getAbsolutePath(), MAX_CROP_IMAGE_SIZE);
        //读取图片的角度方向
        int degree = ImageUtil.readPictureDegree(file.getAbsolutePath());
        if (degree != 0) {
            bm = ImageUtil.rotaingImageView(degree, bm);
        }
        //对系统拍照的照片进行保存
        String photoPath = ImageUtil.compressHeadPhoto(getPhotoImagePath(), bm);
        //如果需要裁剪的话
        if(isNeedCorp()){
            //需要进行裁剪
            ClipImageActivity.launchForResult(this,REQUEST_CODE_CLIP,photoPath,getCorpHeadImagePath(),DEFAULT_CROP_SIZE);
        }
    }

    /**
     * 处理本地的图片的回调，返回为URI
     * @param uri
     */
    private void handleGalleryResult(Uri uri){
        // The gallery Uri is turned into a file path, which ClipImageActivity uses as its source.
        String photoPath = ImageUtil.getUriPath(this, uri);
        if(isNeedCorp()){
            //如果需要裁剪的话直接调用裁剪
            ClipImageActivity.launchForResult(this,REQUEST_CODE_CLIP,photoPath,getCorpHeadImagePath(),DEFAULT_CROP_SIZE);
        }
    }

    public class PreviewImageAdapter extends PagerAdapter {

        private List<TeamLogoSelItem> mImageDaoList;

        public PreviewImageAdapter(List<TeamLogoSelItem> imageDaoList) {
            mImageDaoList = imageDaoList;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return mImageDaoList == null ? 0 : mImageDaoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as the key, so a page matches only its
            // own view.
            return view == obj;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        private View createPhotoContentView(View container, int position) {
            FrameLayout rootView = new FrameLayout(TeamLogoSelActivity.this);

            SimpleDraweeView thumbnailView = new SimpleDraweeView(TeamLogoSelActivity.this);

            //为了方便显示，我这里直接放置image，可以使用相关的配置来设置属性设置大小
            android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    DensityUtil.dip2px(220), DensityUtil.dip2px(220));
            params.gravity = Gravity.CENTER;

            rootView.addView(thumbnailView, params);
            // Positions past the end of the list still get a page, but without an image.
            if (mImageDaoList != null && position < mImageDaoList.size()) {
                TeamLogoSelItem imageDao = mImageDaoList.get(position);
                thumbnailView.setImageURI(Uri.parse(imageDao.getRealUrl()));
            }
            return rootView;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View rootView = createPhotoContentView(container, position);
            if (rootView != null) {
                ((ViewPager) container).addView(rootView);
            }
            return rootView;
        }
    }

    private void resetJob(){
        // Unlike a check for isRunning, this cancels any stored job and clears the reference.
        if(mJob != null){
            mJob.cancel();
            mJob = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the logo list request before teardown, so downloadEnd is not called on a
        // destroyed screen.
        resetJob();
        super.onDestroy();
    }

    /**
     * Parses the logo list response as plain String items, which downloadEnd reads through
     * getItems.
     */
    private class UrlListModel extends BaseArrayModel<String> {
        @Override
        public String getItemType() {
            return "";
        }
    }

    private void exitWithNativePath(String path) {
        Intent intent = new Intent();
        // Marks the result as a local crop file, so the caller treats "path" as a file path.
        intent.putExtra("isNativeFile", true);
        intent.putExtra("path", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void exitWithUrl(String url) {
        if(TextUtils.isEmpty(url)){
            finish();
        }else{
            Intent intent = new Intent();
            // Marks the result as a remote default logo, so "path" holds its URL.
            intent.putExtra("isNativeFile", false);
            intent.putExtra("path", url);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Marks the matching thumbnail and scrolls the strip only when the page sits on or beyond
        // a visible edge. Example: with items 3 to 7 visible, selecting 3 or 7 scrolls, and
        // selecting 5 does not.
        mAdapter.setSelect(position);
        int fistPosition=linearLayoutManager.findFirstVisibleItemPosition();
        int lastPosition=linearLayoutManager.findLastVisibleItemPosition();
        //若选中的item靠近第一个或最后一个可见项，自动定位到当前选中
        if (position < fistPosition + 1
                || position > lastPosition - 1) {
            mScrollImgViews.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onItemClick(int position) {
        // Ignores positions outside the pager's pages. Jumping without animation still makes the
        // ViewPager call onPageSelected, which updates the strip.
        if (mImgAdapter!= null && mImgAdapter.getCount()>position && position>=0)
        mViewPager.setCurrentItem(position, false);
    }
}
