/*
 * Supplies banner views to the looping pager base class, which adds one duplicate page at each end
 * when there are at least two banners. init attaches the adapter to a ViewPager and takes the
 * banner list. clear and updateData then edit that list in place. Afterwards notifyDataSetChanged
 * must be called so the base class drops its cached views. A listener set here receives every
 * pager event the base class forwards.
 */
package com.qihoo.lotterymate.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.NewsListExtraInfoModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.views.BannerItemView;
import com.qihoo.lotterymate.widgets.pageindicator.IconPagerAdapter;

import java.util.ArrayList;

public class BannerListAdapter extends CirculationPagerAdapter<BannerItemView> implements IconPagerAdapter {
    private ArrayList<NewsListExtraInfoModel.BannerItem> bannerItems = new ArrayList<>();

    private ViewPager.OnPageChangeListener onPageChangeListener;


    public BannerListAdapter(Context mContext) {
        super(mContext);

    }

    public void init(ViewPager pager, ArrayList<NewsListExtraInfoModel.BannerItem> list) {
        setViewPager(pager);
        // The field holds the caller's list itself, so later clear or updateData calls also change
        // that list.
        bannerItems = list;

    }

    @Override
    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return onPageChangeListener;
    }

    @Override
    public BannerItemView getView(Context context, int position) {
        // position is a data index that the base class has already mapped from the pager position,
        // so it runs from 0 to size minus 1.
        Log.d("position = " + position + "," + bannerItems.get(position).getPictureLink());
        BannerItemView itemView = new BannerItemView(context, bannerItems.get(position));

        return itemView;

    }

    @Override
    public int getDataCount() {
        return null == bannerItems ? 0 : bannerItems.size();
    }

    public void clear() {
        bannerItems.clear();
    }

    public void updateData(ArrayList<NewsListExtraInfoModel.BannerItem> data) {
        bannerItems.addAll(data);
    }


    public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
        onPageChangeListener = l;
    }


    @Override
    public int getIconResId(int index) {
        // Example: 3 banners give 5 pages. Indexes 0 and 4 are the duplicate edge pages and get
        // the transparent drawable, while 1 to 3 get the indicator selector.
        return (getCount() > 1 && (index == 0 || index == getCount() - 1)) ?
                R.drawable.d_transprant : R.drawable.indicator_news_banner_selector;
    }
}
