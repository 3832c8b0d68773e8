/*
 * Hosts a swipeable banner strip. It inflates a layout holding a BannerViewPager and an
 * IconPageIndicator, then wires both to a new BannerListAdapter on each call to showBanners.
 * Auto-scrolling starts only when more than one banner is supplied. Every constructor inflates the
 * content before init, because init looks up the pager and indicator inside that inflated layout.
 * The remaining public methods forward to the pager.
 */
package com.qihoo.lotterymate.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.adapter.BannerListAdapter;
import com.qihoo.lotterymate.model.NewsListExtraInfoModel;
import com.qihoo.lotterymate.widgets.pageindicator.IconPageIndicator;

import java.util.ArrayList;

public class BannerContainer extends FrameLayout {

	private BannerViewPager bannerPager;
	private IconPageIndicator indicator;
	private BannerListAdapter bannerAdapter;
    /**
     * List handed to the adapter's init; showBanners appends the incoming items to it.
     */
    private ArrayList<NewsListExtraInfoModel.BannerItem> banners = new ArrayList<NewsListExtraInfoModel.BannerItem>();

    public BannerContainer(Context context) {
        super(context);
        setContent();
        init();
    }

    public BannerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
         setContent();
        init();
    }

    public BannerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
         setContent();
         init();
    }
    
    private void setContent() {
		// Inflated with attachToRoot false, so the following addView sets the params: full width,
		// height wrapping the content.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_banner_container, this, false);
		addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		bannerPager = (BannerViewPager) findViewById(R.id.banner_viewpager);
		indicator = (IconPageIndicator) findViewById(R.id.banner_indicator);
		// Applies the pager's default transition duration of 300 ms.
		bannerPager.fixScrollSpeed();
	}
	
	public void showBanners(ArrayList<NewsListExtraInfoModel.BannerItem> bannerItems) {
		// Stopping first keeps a queued scroll message from firing while the adapter is being
		// replaced.
		bannerPager.stopAutoScroll();
		if (bannerAdapter != null) {
			bannerAdapter.clear();
		}
		bannerAdapter = new BannerListAdapter(getContext());
		bannerPager.setAdapter(bannerAdapter);
		indicator.setViewPager(bannerPager);
		// Items are appended to the list given here only afterwards, and both notifyDataSetChanged
		// calls follow, so pager and indicator refresh with the new entries.
		bannerAdapter.init(bannerPager, banners);
		bannerAdapter.setOnPageChangeListener(indicator);
		banners.addAll(bannerItems);
		bannerAdapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();
		// Example: one item leaves the strip still; two or more start paging every 3000 ms.
		if (bannerItems.size() > 1) {
			bannerPager.startAutoScroll();
		}
	}
	
	public void startAutoScroll() {
		bannerPager.startAutoScroll();
	}
	
	public void stopAutoScroll() {
		bannerPager.stopAutoScroll();
	}
	
	public int getCurrentItem() {
		return bannerPager.getCurrentItem();
	}
}
