/*
 * Full-screen pager that previews a list of network images and can save the one on screen. A
 * caller builds a NetImageDaoList and calls a launch overload. That overload packs the list, the
 * start page and some id and position extras into the intent and starts this activity for a
 * result. onCreate reads the list and the start index, then wires up the pager, the "n/total"
 * label and the buttons. Each page change updates mCurPageIndex and the label, and the more button
 * saves the current page's original image.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.adapter.PreviewNetImageAdapter;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.FilesUtil;
import com.qihoo.lotterymate.widgets.photo.HackyViewPager;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.io.Serializable;
import java.util.List;

public class PreviewNetImageActivity extends BaseActivity implements View.OnClickListener {


    /**
     * One preview entry, with a thumbnail URL and an original URL. isLoaded starts false and gates
     * saving in onClick, so only an entry whose flag has been set is passed to FilesUtil.savePic.
     */
    public static class NetImageDao implements Serializable {
        public String thumbnailUrl;
        public String originalUrl;
        public boolean isLoaded = false;

        public NetImageDao(String thumbnailUrl, String originalUrl) {
            this.thumbnailUrl = thumbnailUrl;
            this.originalUrl = originalUrl;
        }
    }

    /**
     * Wrapper that lets the whole entry list travel as one Serializable extra under IMAGE_LIST;
     * the element type must also be Serializable, which NetImageDao is.
     */
    public static class NetImageDaoList implements Serializable {
        public List<NetImageDao> images;

        public NetImageDaoList(List<NetImageDao> images) {
            this.images = images;
        }
    }

    private HackyViewPager mViewPager;
    private TextView mPageIndex;
    /**
     * Zero-based index of the visible page, seeded from FOCUS_PAGE_INDEX and updated on every page
     * selection.
     */
    private int mCurPageIndex;
    private PreviewNetImageAdapter mAdapter;
    private View mMoreBtn;
    public static final String IMAGE_LIST = "image_list";
    public static final String FOCUS_PAGE_INDEX = "focus_page_index";
    public static final String KEY_QID = "qid";
    public static final String KEY_GID = "gid";
    public static final String KEY_PID = "pid";
    public static final String KEY_POSITION = "position";

    private List<NetImageDao> mImageDaoList;
    private NetImageDaoList mImageDaoListObj;
    /**
     * Request code passed to startActivityForResult, since every launch overload ends in the
     * seven-argument version.
     */
    public static final int REQUEST_CODE = 1;
    public static final int RESULT_DELETE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_net_image);

        inidData();

        initUi();
    }

    /**
     * Reads the image list and the focus index from the extras; FOCUS_PAGE_INDEX defaults to 0
     * when absent, so the first page is shown.
     */
    private void inidData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
        } else {
            mImageDaoListObj = (NetImageDaoList) bundle.getSerializable(IMAGE_LIST);
            mImageDaoList = mImageDaoListObj.images;
            mCurPageIndex = bundle.getInt(FOCUS_PAGE_INDEX);

        }
    }

    private void initUi() {
        mPageIndex = (TextView) findViewById(R.id.preview_page_index);
        mViewPager = (HackyViewPager) findViewById(R.id.preview_pager);
        mMoreBtn = findViewById(R.id.pre_pic_more);
        mMoreBtn.setOnClickListener(this);

        mAdapter = new PreviewNetImageAdapter(mImageDaoList, PreviewNetImageActivity.this);
        mViewPager.setAdapter(mAdapter);
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
        // The label is filled before the listener is attached, so it is right even when no
        // page-selected callback follows setCurrentItem, as with a focus index of 0.
        setPageIndex();
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mCurPageIndex = position;
                setPageIndex();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs after the listener is registered, so moving to the focus page also updates
        // mCurPageIndex and the label.
        mViewPager.setCurrentItem(mCurPageIndex);

        mViewPager.setOnClickListener(this);
        findViewById(R.id.preview_cancel).setOnClickListener(this);

        // Any click the adapter reports through this listener closes the preview.
        mAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Shows the one-based position over the total; with mCurPageIndex 2 and five entries the label
     * reads "3/5".
     */
    private void setPageIndex() {
        mPageIndex.setText((mCurPageIndex + 1) + "/"
                + mImageDaoList.size());
    }

    public int getCurPageIndex() {
        return mCurPageIndex;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_cancel:
                finish();
                break;
            // Saves the page the pager shows, read from getCurrentItem. result stays false when
            // the entry is not flagged as loaded, so that case shows the same error toast as a
            // failed save.
            case R.id.pre_pic_more: {
                NetImageDao imageDao = mImageDaoList
                        .get(mViewPager.getCurrentItem());
                boolean result = false;

                if (imageDao.isLoaded) {
                    FilesUtil fileUtil = new FilesUtil(PreviewNetImageActivity.this);
                    result = fileUtil.savePic(imageDao.originalUrl);
                }

                if (result) {
                    AppToastUtil.showToast(R.string.pic_save_success);
                } else {
                    AppToastUtil.showToast(R.string.pic_save_error);
                }
            }
            break;
            default:
                break;
        }
    }
    /**
     * Forwards with position -1.
     */
    public static void launch(Activity activity, NetImageDaoList imageList, int pageIndex, String qid, String gid, String pid) {
        launch(activity, imageList, pageIndex, qid, gid, pid, -1);
    }
    /**
     * 跳转到当前activity的接口
     *
     * @param context
     * @param imageList
     * @param pageIndex
     */
    public static void launch(Context context ,NetImageDaoList imageList, int pageIndex) {
        // The context is cast to Activity, so callers must pass an Activity; qid, gid and pid go
        // out as null and position as -1.
        launch((Activity) context, imageList, pageIndex, null, null, null, -1);
    }


    /**
     * 跳转到当前activity的接口
     *
     * @param activity
     * @param imageList
     * @param pageIndex
     */
    public static void launch(Activity activity, NetImageDaoList imageList, int pageIndex, String qid,
                              String gid, String pid, int position) {
        // Everything travels in one Bundle: the serialized list, the focus index, the three id
        // strings and position. Only IMAGE_LIST and FOCUS_PAGE_INDEX are read back in inidData.
        Intent intent = new Intent(activity, PreviewNetImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(IMAGE_LIST, imageList);
        bundle.putInt(FOCUS_PAGE_INDEX, pageIndex);
        bundle.putString(KEY_QID, qid);
        bundle.putString(KEY_GID, gid);
        bundle.putString(KEY_PID, pid);
        bundle.putInt(KEY_POSITION, position);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }



    /**
     * No-op; this activity starts no download job of its own.
     */
    @Override
    public void onNetError() {

    }

    @Override
    public void downloadEnd(IModel response) {

    }


}
