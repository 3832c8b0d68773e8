/*
 * Lays out up to nine image thumbnails in a grid and routes taps and long presses on them.
 * setThumbData copies the caller's list, trims it to MAX_CHILD_COUNT, and lets PhotoPanelUtils
 * append an add tile for publish panels. It then rebuilds one ThumbView per entry, with the
 * entry's index as the view's tag. Each onMeasure first sizes the children from PhotoPanelUtils
 * for the current type and count, then sizes the panel from those results, and onLayout places the
 * children row by row. A lone image in a detail panel is loaded from its original URI and
 * re-measured to its aspect ratio once it arrives. Clicks and long presses go to the registered
 * listeners, or otherwise fall back to the preview activity or the item dialog.
 */
package com.qihoo.lotterymate.widgets.photopannel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.PreviewNetImageActivity;
import com.qihoo.lotterymate.dialog.ListDialog;
import com.qihoo.lotterymate.utils.ImageUtil;
import com.qihoo.lotterymate.utils.Scheme;
import com.qihoo.lotterymate.utils.ViewConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoPanel extends ViewGroup implements View.OnClickListener,
        View.OnLongClickListener {
    private static final boolean DEBUG = false;
    /**
     * Scaled once, when the class loads; dispatchDraw draws the caption band only when a
     * single-image detail panel is taller than this.
     */
    private static final float PANEL_DETAIL_SINGLE_MAX_HEIGHT = PhotoPanelUtils.PhotoPanelType.PANEL_FOR_DETAIL.getSizeSingleMaxHeight();
    /**
     * setThumbData trims the data to this many entries, and updateThumbData adds no publish add
     * tile once the list holds this many, so the panel never has more than nine children.
     */
    public static final int MAX_CHILD_COUNT = 9;
    /**
     * Static, and overwritten by every panel's init with a third of the display width; it caps the
     * width and height of grid thumbnails.
     */
    private static int sImgMaxSize;
    private int mSpacing;
    /**
     * Views built by addAllThumbView, in mListData order; its size is the image count that
     * measure, layout and draw use.
     */
    private ArrayList<ImageView> mListImageView;
    /**
     * Owned copy of the entries; each child's tag is an index into this list.
     */
    private ArrayList<ThumbData> mListData;
    private PhotoPanelUtils.PhotoPanelType mPanelType;
    /**
     * Recomputed on every measureChildSize; measureHeight treats a value different from mChildSize
     * as a single tall image.
     */
    private int mChildMaxHeight;
    private int mChildSize;
    private Paint mPaint;
    private Rect mRect;
    /**
     * When set, every thumbnail click goes here and the built-in preview is not launched.
     */
    private OnPhotoPanelListener mListener = null;
    private OnPhotoPanelLongClickListener mLongClickListener = null;
    private ListDialog dialog;
    private int mColorChildDefault;

    /**
     * Every constructor ends in init, so the lists, spacing and dialog exist before any setter or
     * measure pass runs.
     */
    public PhotoPanel(Context context) {
        super(context);
        init();
    }

    public PhotoPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Counts the views that were built, not the entries; the two differ only when building stopped
     * on an exception.
     */
    public int getImageCount() {
        return mListImageView.size();
    }

    /**
     * Does nothing while mListData is null; otherwise it discards all children and rebuilds them
     * from scratch, so it must run after every change to mListData.
     */
    private void addAllThumbView() {
        if (mListData != null) {
            removeAllViews();
            mListImageView.clear();

            final int count = mListData.size();
            for (int i = 0; i < count; i++) {
                try {
                    final ThumbView imgView = new ThumbView(getContext());
                    // onClick and onLongClick read this tag back as an index into mListData.
                    imgView.setTag(i);
                    imgView.setOnClickListener(this);
                    imgView.setOnLongClickListener(this);
                    imgView.getHierarchy().setPlaceholderImage(R.drawable.zqb_nodata);
                    imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imgView.getHierarchy().setActualImageScaleType(
                            ScalingUtils.ScaleType.CENTER_CROP);
                    ThumbData thumbData = mListData.get(i);
                    // A lone detail image loads its original URI, bounded by the screen size,
                    // instead of a thumbnail.
                    if (count == 1 && mPanelType == PhotoPanelUtils.PhotoPanelType.PANEL_FOR_DETAIL) {
                        imgView.setMaxWidth(ViewConfig.getScreenWidth());
                        imgView.setMaxHeight(ViewConfig.getScreenHeight());
                        ImageUtil.loadImageByFresco(imgView, thumbData.mOrginUri,
                                new BaseControllerListener<ImageInfo>() {

                                    @Override
                                    public void onFinalImageSet(String id,
                                                                @Nullable final ImageInfo imageInfo,
                                                                @Nullable Animatable animatable) {
                                        super.onFinalImageSet(id, imageInfo, animatable);
                                        //图片加载完成后按图片宽高比和面板宽度重新测量imageview
                                        postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                float ratio = 1.0f * imageInfo.getWidth() / imageInfo.getHeight();
                                                int width = getWidth();
                                                int height = (int) (getWidth() / ratio);
                                                int w = MeasureSpec.makeMeasureSpec(width,
                                                        MeasureSpec.EXACTLY);
                                                int h = MeasureSpec.makeMeasureSpec(height,
                                                        MeasureSpec.EXACTLY);
                                                imgView.measure(w, h);
                                                imgView.setAspectRatio(ratio);
                                            }
                                        }, 100);
                                    }

                                });
                    } else {
                        // Grid cells are bounded by a third of the display width; the GIF flag is
                        // taken from the thumbnail URI.
                        imgView.setMaxWidth(sImgMaxSize);
                        imgView.setMaxHeight(sImgMaxSize);
                        imgView.setGifFlg(ImageUtil.isGIFImage(thumbData.mThumbUri));
                        // RES entries, such as the loading and add tiles, show their drawable id
                        // directly; all others parse mThumbUri.
                        if (thumbData.getScheme() == Scheme.RES) {
                            imgView.setImageResource(thumbData.mResId);
                        } else {
                            imgView.setBackgroundColor(mColorChildDefault);
                            imgView.setImageURI(Uri.parse(thumbData.mThumbUri));
                        }
                    }
                    mListImageView.add(imgView);
                    addView(imgView);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Choosing the publish type clears the current entries. Because the list is then empty,
     * updateThumbData adds nothing, and the panel has no children until setThumbData is called
     * again.
     */
    public void setPhotoPanelType(PhotoPanelUtils.PhotoPanelType panelType) {
        mPanelType = panelType;

        // FOR_PUBLISH 的需要一个添加按钮
        if (panelType == PhotoPanelUtils.PhotoPanelType.PANEL_FOR_PUBLISH) {
            setThumbData(null);
        }
    }

    public List<ThumbData> getListData() {
        return mListData;
    }

    /**
     * The caller's list is copied, not kept. For example, 12 entries are trimmed to 9 and get no
     * add tile; 5 entries in a publish panel become 6 children once the add tile is appended.
     */
    public void setThumbData(List<ThumbData> listData) {
        if (mListData == null) {
            mListData = new ArrayList<>();
        }
        if (mListData.size() > 0) {
            mListData.clear();
        }
        if (listData != null) {
            mListData.addAll(listData);
        }

        while (mListData.size() > MAX_CHILD_COUNT) {
            mListData.remove(mListData.size() - 1);
        }
        // Runs after the trim, so a publish list of 8 grows to 9 and never past it.
        PhotoPanelUtils.updateThumbData(mPanelType, mListData);

        addAllThumbView();
    }

    /**
     * sImgMaxSize is a third of the display width (1080 gives 360). The default type is publish,
     * so setPhotoPanelType is needed for the other layouts.
     */
    private void init() {
        sImgMaxSize = getContext().getResources().getDisplayMetrics().widthPixels / 3;
        mSpacing = ViewConfig.getScaledSize(3);
        mPanelType = PhotoPanelUtils.PhotoPanelType.PANEL_FOR_PUBLISH;

        mListData = new ArrayList<>();
        mListImageView = new ArrayList<>();
        mColorChildDefault = getResources().getColor(R.color.light_gray);
        dialog = new ListDialog(getContext());
    }

    /**
     * Supplies the items and listener for the dialog that the long-press fallback shows.
     */
    public void setOnItemsLongClick(CharSequence[] items, ListDialog.OnClickListener listener) {
        dialog.setItems(items, listener);
    }

    /**
     * Sets mChildSize and mChildMaxHeight from PhotoPanelUtils and measures each visible child as
     * an exact square of mChildSize; a lone detail image is handled separately below.
     */
    private void measureChildSize() {
        int count = getImageCount();
        //若有子控件先确定子控件的测量规则(count固定)
        mChildSize = PhotoPanelUtils.getSize(mPanelType, count);
        mChildMaxHeight = PhotoPanelUtils.getMaxHeight(mPanelType, count);
        int childWidthSpec = View.MeasureSpec.makeMeasureSpec(mChildSize, View.MeasureSpec.EXACTLY);
        int childHeightSpec = View.MeasureSpec.makeMeasureSpec(mChildSize, View.MeasureSpec.EXACTLY);

        for (int i = 0; i < count; i++) {
            ThumbView imgView = (ThumbView) getChildAt(i);
            // Layout params are set on every child, including GONE ones, before those are skipped.
            imgView.setLayoutParams(new FrameLayout.LayoutParams(mChildSize, mChildSize));

            if (imgView.getVisibility() == View.GONE) {
                continue;
            }

            // 此处需要区分 ONE_IMAGE 还是 MULTI_IMAGE
            if (count == 1 && mPanelType == PhotoPanelUtils.PhotoPanelType.PANEL_FOR_DETAIL) {
                mChildSize = PhotoPanelUtils.getSize(mPanelType, count)
                        - getPaddingLeft()
                        - getPaddingRight();

                int w = imgView.getMeasuredWidth();
                int h = imgView.getMeasuredHeight();
                if (w > 0) {
                    // Example: mChildSize 560 and a previous measure of 600x300 give h =
                    // 560*300/600 = 280, which then lowers the cap to 280.
                    h = mChildSize * h * 100 / (w * 100);
                    if (mChildMaxHeight > h && h > 0) {
                        mChildMaxHeight = h;
                    }
                    childWidthSpec = MeasureSpec.makeMeasureSpec(mChildSize, MeasureSpec.EXACTLY);
                    childHeightSpec = MeasureSpec.makeMeasureSpec(mChildMaxHeight, MeasureSpec.EXACTLY);
                }
                //根据子控件的测量规则测量子控件(确定了size,所以可以放到前面)
                imgView.measure(childWidthSpec, childHeightSpec);
                //DETAIL 时候不知道具体高度需要等图片下载完毕
            } else {
                //根据子控件的测量规则测量子控件(确定了size,所以可以放到前面)
                imgView.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    /**
     * After the children draw, a lone detail image taller than the threshold gets a band 30 scaled
     * units high and mChildSize wide along its bottom, inset by spacing and padding. With scaled
     * values of 30 and 3, no padding and a height of 1000, the band spans t=967 to b=997.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int curH = getHeight();
        if (getImageCount() == 1
                && mPanelType == PhotoPanelUtils.PhotoPanelType.PANEL_FOR_DETAIL
                && curH > PANEL_DETAIL_SINGLE_MAX_HEIGHT) {
            int rectW = mChildSize;
            int rectH = ViewConfig.getScaledSize(30);
            // The Paint and Rect are created on first use and reused on later draws.
            if (mPaint == null) {
                mPaint = new Paint();
            }
            mPaint.setColor(0x7fcccccc);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            int l = mSpacing + getPaddingLeft();
            int t = curH - rectH - mSpacing - getPaddingBottom();
            int r = l + rectW;
            int b = t + rectH;
            if (mRect == null) {
                mRect = new Rect();
            }
            mRect.set(l, t, r, b);
            canvas.drawRect(mRect, mPaint);

            mPaint.setColor(0xff333333);
            mPaint.setTextSize(ViewConfig.getScaledSize(12));
            mPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            // 计算文字高度
            float fontHeight = fontMetrics.descent - fontMetrics.ascent;
            // The baseline is set (band height + text height) / 2 below t, which puts the caption
            // roughly in the band's vertical middle.
            canvas.drawText("点击查看全图",
                    l + rectW / 2,
                    t + (rectH + fontHeight) / 2,
                    mPaint);
        }
    }

    /**
     * A WRAP_CONTENT height in the layout params wins over the spec mode. Otherwise AT_MOST and
     * EXACTLY take the spec size, and UNSPECIFIED falls back to mChildSize; vertical padding is
     * added in every case. Example: 5 images in a flow panel give 2 rows, so the height is 2*size
     * + 3*spacing.
     */
    private int measureHeight(int measureSpec) {
        int result = mChildSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        ViewGroup.LayoutParams lp = this.getLayoutParams();
        if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            int rows = PhotoPanelUtils.getRows(mPanelType, getImageCount());
            result = mChildSize * rows + (rows + 1) * mSpacing;
            // The two values differ when the height cap is not the cell size, as for a lone detail
            // image whose width and height come from different values; the cap then replaces rows
            // times size.
            if (mChildMaxHeight != mChildSize) {
                //DETAIL 时候不知道具体高度需要等图片下载完毕
                result = mChildMaxHeight + (rows + 1) * mSpacing;
            }
        } else if (specMode == MeasureSpec.AT_MOST) {
            // Wrap_content
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            // match_parent, accurate
            result = specSize;
        }

        return result + (getPaddingTop() + getPaddingBottom());
    }

    /**
     * A WRAP_CONTENT width gives columns*size + (columns+1)*spacing, e.g. 4 flow images give 2
     * columns, 2*size + 3*spacing. Otherwise the spec size is used, with horizontal padding added
     * in every case.
     */
    private int measureWidth(int measureSpec) {
        int result = mChildSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int cloumns = PhotoPanelUtils.getColumns(mPanelType, getImageCount());

        ViewGroup.LayoutParams lp = this.getLayoutParams();
        if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            result = mChildSize * cloumns + (cloumns + 1) * mSpacing;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // Wrap_content
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            // match_parent, accurate
            result = specSize;
        }

        return result + (getPaddingLeft() + getPaddingRight());
    }

    /**
     * Children are measured first because measureChildSize sets mChildSize and mChildMaxHeight,
     * which measureHeight and measureWidth read.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //测量子控件
        measureChildSize();
        //测量自己
        final int measuredHeight = measureHeight(heightMeasureSpec);
        final int measuredWidth = measureWidth(widthMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Inflated panels start with one loading drawable. Since the default type is publish,
     * updateThumbData also appends the add tile, giving two children.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        List<ThumbData> thumbDatas = Arrays.asList(new ThumbData(R.drawable.photo_panel_loading));
        setThumbData(thumbDatas);
    }

    /**
     * Ignores the incoming bounds and places children row by row using each child's own measured
     * size, so cells are assumed equal. With no images the loop never runs, so a zero column count
     * is never divided by.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getImageCount();
        final int columns = PhotoPanelUtils.getColumns(mPanelType, count);

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int iRow = i / columns;
            int iColumn = i % columns;
            // Left includes paddingLeft and top includes paddingTop. With 4 images in 2
            // columns, index 3 sits at column 1 of row 1.
            l = mSpacing * (iColumn + 1) + childWidth * iColumn + getPaddingLeft();
            t = mSpacing * (iRow + 1) + childHeight * iRow + getPaddingTop();
            r = l + childWidth;
            b = t + childHeight;

            child.layout(l, t, r, b);
        }
    }

    public void setOnPhotoPanelListener(OnPhotoPanelListener listener) {
        mListener = listener;
    }

    /**
     * The tag indexes the entry. If no listener is set, a non-publish panel launches the preview
     * with every entry's thumbnail and original URI, opened at the tapped index; a publish panel
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof ThumbView) {
            int index = (int) v.getTag();
            ThumbData thumbData = mListData.get(index);
            if (mListener != null) {
                mListener.onItemClick(thumbData, index);
            }else {
                if (mPanelType != PhotoPanelUtils.PhotoPanelType.PANEL_FOR_PUBLISH) {
                    //图片浏览
                    List<PreviewNetImageActivity.NetImageDao> images = new ArrayList<>();
                    int count = mListData.size();
                    for (int i = 0; i < count; ++i) {
                        ThumbData curItem = mListData.get(i);
                        images.add(new PreviewNetImageActivity.NetImageDao(curItem.mThumbUri, curItem.mOrginUri));
                    }
                    PreviewNetImageActivity.NetImageDaoList list = new PreviewNetImageActivity.NetImageDaoList(images);
                    PreviewNetImageActivity.launch(getContext(), list, index);
                }
            }
        }
    }

    /**
     * Even when mLongClickListener handles the press, this returns false; only the dialog fallback
     * consumes it.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v instanceof ThumbView) {
            int index = (int) v.getTag();
            ThumbData thumbData = mListData.get(index);
            if (mLongClickListener != null) {
                mLongClickListener.onLongItemClick(thumbData, index);
            } else {
                if (mPanelType != PhotoPanelUtils.PhotoPanelType.PANEL_FOR_PUBLISH) {
                    showDialog();
                    return true;
                }
            }
        }
        // Other long presses are left unconsumed, so a click also fires when the finger
        // lifts.
        return false;
    }

    /**
     * The dialog is shown only when its isSetClickListener reports true.
     */
    private void showDialog() {
        if (dialog.isSetClickListener() && dialog != null) {
            dialog.show();
        }
    }

    /**
     * Receives the tapped entry and its index in getListData.
     */
    public interface OnPhotoPanelListener {
        void onItemClick(ThumbData thumbData, int index);
    }

    public interface OnPhotoPanelLongClickListener {
        void onLongItemClick(ThumbData thumbData, int index);
    }
}
