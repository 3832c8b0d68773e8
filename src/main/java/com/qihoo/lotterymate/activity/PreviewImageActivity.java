/*
 * Shows a swipeable full-screen preview of the images in SelectPhotoUtil's shared selection list,
 * in one of two modes set by the launch extra. In gallery mode each page can be checked or
 * unchecked. In any other mode the same button deletes the image after confirmation, and the
 * bottom bar is hidden. onCreate only reads the extras; views and adapter are built in onStart
 * through initUi and released in onStop, so each restart rebuilds the pager from the current
 * shared list. Every exit through cancel, commit, back or deleting the last image goes through
 * setResultData. It writes either the checked images (gallery) or all remaining images back to
 * SelectPhotoUtil, and the result intent carries no data. Static helpers list the image files in a
 * folder by extension, and ImageDao is the record the adapter pages through.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.adapter.PreviewImageAdapter;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.group.SelectPhotoUtil;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.photo.HackyViewPager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 大图预览
 *
 */
public class PreviewImageActivity extends BaseActivity {

    /** 预览图片来自相册 */
    public static final int PREVIEW_IN_GALLERY = 1;

    /**
     * Any preview type other than PREVIEW_IN_GALLERY, this one included, puts the screen in delete
     * mode.
     */
    public static final int PREVIEW_COMPLETE_SELECTED = 2;

    /** 想要预览到哪页 */
    private static final String FOCUS_PAGE_INDEX = "focus_page_index";

    /** 预览来自于哪里 */
    private static final String PREVIEW_TYPE = "preview_type";

    /**
     * Base for custom result codes: 0x1f4 + 0x32 = 500 + 50 = 550 for
     * RESULT_CODE_COMPLETE_PREVIEW.
     */
    private static final int ACTIVITY_BASECODE = 0x1f4;

    /**
     * Returned when a gallery preview is left through cancel or back, which keeps it apart from
     * the RESULT_OK that commit returns.
     */
    public static final int RESULT_CODE_COMPLETE_PREVIEW = ACTIVITY_BASECODE + 0x32;

    public static final String IMAGE_LIST = "image_list";

    private HackyViewPager mViewPager;

    private PreviewImageAdapter mAdapter;

    private TextView mPageIndex;

    private CheckedTextView mCheckedView;

    /**
     * Index of the page on screen. It starts from the launch extra, follows the pager, and is the
     * index that toggle and delete act on.
     */
    private int mCurPage;

    private int mPreviewType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview_image);

        // 初始化数据
        Bundle bundle = getIntent().getExtras();
        // Defaults of 0 mean the first page, and a type that is not gallery, which selects delete
        // mode.
        mCurPage = bundle.getInt(FOCUS_PAGE_INDEX, 0);
        mPreviewType = bundle.getInt(PREVIEW_TYPE, 0);
    }

    /**
     * Called from onStart, so it runs after every stop and rebuilds the adapter, the listeners and
     * the pager position.
     */
    private void initUi() {
        findViewById(R.id.preview_cancel).setOnClickListener(this);
        findViewById(R.id.preview_commit).setOnClickListener(this);
        mCheckedView = (CheckedTextView) findViewById(R.id.preview_check);
        mCheckedView.setOnClickListener(this);
        // 来自相册时显示check，否则显示删除并隐藏底栏
        if (mPreviewType == PREVIEW_IN_GALLERY) {
            mCheckedView.setBackgroundResource(R.drawable.check);
        } else {
            mCheckedView.setBackgroundResource(R.drawable.btn_delete);
            findViewById(R.id.bottom).setVisibility(View.GONE);
        }
        mPageIndex = (TextView) findViewById(R.id.preview_page_index);
        mViewPager = (HackyViewPager) findViewById(R.id.preview_pager);
        mAdapter = new PreviewImageAdapter(this, SelectPhotoUtil.getSelList());
        mViewPager.setAdapter(mAdapter);
        // Item 0's check state is shown first. When mCurPage is not 0, setCurrentItem below
        // changes the page, and the listener updates the index and check state for that page.
        setPageIndex(SelectPhotoUtil.get(0).isChecked);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps mCurPage in step with swipes so that clicks and deletes act on the visible
                // image.
                mCurPage = position;
                ImageDao imageDao = mAdapter.getImageDao(mCurPage);
                setPageIndex(imageDao.isChecked);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setCurrentItem(mCurPage);
    }

    private void setPageIndex(boolean isChecked) {
        // The display is 1-based. Example: mCurPage 2 of 5 images shows "3/5".
        mPageIndex.setText((mCurPage + 1) + "/" + mAdapter.getCount());
        mCheckedView.setChecked(isChecked);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initUi();
    }

    @Override
    protected void onStop() {
        // Released on stop; initUi creates them again in onStart before they are used.
        mViewPager = null;
        mAdapter = null;
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 取消
            case R.id.preview_cancel:
                back();
                break;
            // 确认
            case R.id.preview_commit:
                // Commit returns RESULT_OK in both modes after the list is written back.
                setResultData(RESULT_OK);
                break;
            // check&delete
            case R.id.preview_check:
                if (mPreviewType == PREVIEW_IN_GALLERY) {
                    // Toggles the view first, then stores its new state on the adapter item at the
                    // current page.
                    mCheckedView.toggle();
                    mAdapter.setImageDaoChecked(mCurPage, mCheckedView.isChecked());
                } else {
                    deleteItem();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 启动Preview Activity
     *
     * @param context
     * @param requestCode
     * @param focusPageIndex 要预览的页
     * @param previewInType 预览来源
     */
    public static void launchForResult(Activity context, int requestCode, int focusPageIndex, int previewInType) {
        // The two extras read in onCreate: the page to open and the mode that decides check or
        // delete behaviour.
        Intent intent = new Intent(context, PreviewImageActivity.class);
        intent.putExtra(FOCUS_PAGE_INDEX, focusPageIndex);
        intent.putExtra(PREVIEW_TYPE, previewInType);
        context.startActivityForResult(intent, requestCode);
    }

    private void deleteItem() {
        CustomDialog.showCustomDialog(this, "提示", "要删除这张照片吗？", getString(R.string.dialog_btn_cancle),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.dialog_btn_confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms in the dialog; the cancel button just
                        // dismisses it.
                        mAdapter.removeItem(mCurPage);
                        int itemCount = mAdapter.getCount();
                        if (itemCount > 0) {
                            // Steps back when the last page was deleted. Example: 3 images at
                            // index 2; after deletion the count is 2, so mCurPage becomes 1.
                            if (mCurPage >= itemCount) {
                                mCurPage--;
                            }
                            mViewPager.setCurrentItem(mCurPage);
                            // In delete mode the check state is only cosmetic, because
                            // setResultData keeps every remaining image.
                            setPageIndex(true);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Deleting the last image ends the preview with RESULT_OK and writes
                            // an empty list back.
                            setResultData(RESULT_OK);
                        }
                        dialog.dismiss();
                    }
                });
    }

    /***
     * 返回键时触发
     */
    @Override
    public void onBackPressed() {
        // back() sets the result before the default handling runs, so the caller receives it.
        back();
        super.onBackPressed();
    }
    private void back(){
        // Gallery cancel returns the custom code. Delete mode returns RESULT_OK because its
        // deletions are already in effect.
        if(mPreviewType == PREVIEW_IN_GALLERY){
            setResultData(RESULT_CODE_COMPLETE_PREVIEW);
        }else{
            setResultData(RESULT_OK);
        }
    }

    private void setResultData(int result) {
        // In gallery mode only checked images stay selected, so an image unchecked here drops out
        // of the shared list.
        if (mPreviewType == PREVIEW_IN_GALLERY) {
            SelectPhotoUtil.setSelList(mAdapter.getCheckedImageDaoList());
        } else {
            SelectPhotoUtil.setSelList(mAdapter.getImageDaoList());
        }
        setResult(result);
        finish();
    }

    /**
     * 从SD卡加载图片
     */
    public static List<ImageDao> getImagePathFromSD(String path) {
        // 图片列表
        List<ImageDao> picList = new ArrayList<ImageDao>();
        // 得到指定路径下的图片文件夹
        File mfile = new File(path);
        // 文件夹中的所有文件，不是文件夹时为null
        File[] files = mfile.listFiles();
        // File.listFiles returns null when the path is not a readable directory, so the list is
        // returned empty.
        if (files == null) {
            return picList;
        }
        // Only direct children are scanned, and they are matched by file name alone. Each match is
        // added unchecked with an empty folder name.
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String filePath = file.getPath();
            if (checkIsImageFile(filePath)) {
                ImageDao dao = new ImageDao(filePath, false);
                picList.add(dao);
            }
        }
        return picList;
    }

    /**
     * 检查扩展名，得到图片格式的文件
     *
     * @param fName
     *            文件名
     */
    public static boolean checkIsImageFile(String fName) {
        boolean isImageFile = false;
        // 获取扩展名
        String FileEnd = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        // A name ending in a dot leaves an empty extension, so the result stays false.
        if (!TextUtils.isEmpty(FileEnd)) {
            if (FileEnd.equals("jpg") || FileEnd.equals("gif") || FileEnd.equals("png") || FileEnd.equals("jpeg")
                    || FileEnd.equals("bmp")) {
                isImageFile = true;
            } else {
                isImageFile = false;
            }
        }
        return isImageFile;
    }

    /** 自定义图片对象 */
    public static class ImageDao implements Serializable {

        /**
         * Set to "" by the path-and-flag constructor, for example for files found by
         * getImagePathFromSD.
         */
        public String folderName;

        public String imagePath;

        /**
         * The preview toggles this flag in gallery mode and reads it to choose which images to
         * keep.
         */
        public boolean isChecked;

        public ImageDao(String imageFilePath, boolean isChecked) {
            this(imageFilePath,"",isChecked);
        }

        public ImageDao(String imageFilePath, String folderName) {
            this(imageFilePath, folderName, false);
        }

        public ImageDao(String imageFilePath, String folderName, boolean isChecked) {
            this.imagePath = imageFilePath;
            this.folderName = folderName;
            this.isChecked = isChecked;
        }

        /**
         * Two ImageDao objects are equal when they share an imagePath, whatever their folder or
         * check state; hashCode uses the same field so hashed collections agree.
         */
        @Override
        public boolean equals(Object o) {
            return o != null && o instanceof ImageDao ? ((ImageDao) o).imagePath.equals(imagePath) : super.equals(o);
        }

        @Override
        public int hashCode() {
            return imagePath.hashCode();
        }
    }

    /**
     * Network callbacks are left empty because this screen makes no requests.
     */
    @Override
    public void downloadEnd(IModel response) {

    }

    @Override
    public void onNetError() {

    }
}
