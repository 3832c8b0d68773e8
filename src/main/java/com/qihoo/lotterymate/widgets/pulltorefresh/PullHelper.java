/*
 * Tells a pull layout whether its content view sits at the top, allowing a pull down, or at the
 * bottom, allowing a pull up. Two public checks dispatch by type to per-widget tests for ListView,
 * GridView, ScrollView and WebView. Any other view, and any empty list or grid, always allows the
 * pull.
 */
package com.qihoo.lotterymate.widgets.pulltorefresh;

import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 刷新辅助类
 * 
 */
public final class PullHelper {
    /**
     * 能否执行"下拉刷新"
     * 
     * @param paneView 目标控件
     * @return 是否能执行"下拉刷新"
     */
    public static boolean canPullDown(View paneView) {
        // instanceof also matches subclasses, so those use the same test as their base widget.
        if (paneView instanceof ListView) {
            return ListView_canPullDown((ListView)paneView);
        } else if (paneView instanceof GridView) {
            return GridView_canPullDown((GridView)paneView);
        } else if (paneView instanceof ScrollView) {
            return ScrollView_canPullDown((ScrollView)paneView);
        } else if (paneView instanceof WebView) {
            return WebView_canPullDown((WebView)paneView);
        } else {
            return true;
        }
    }

    /**
     * 能否执行"上拉加载"
     * 
     * @param paneView 目标控件
     * @return 是否能执行"上拉加载"
     */
    public static boolean canPullUp(View paneView) {
        if (paneView instanceof ListView) {
            return ListView_canPullUp((ListView)paneView);
        } else if (paneView instanceof GridView) {
            return GridView_canPullUp((GridView)paneView);
        } else if (paneView instanceof ScrollView) {
            return ScrollView_canPullUp((ScrollView)paneView);
        } else if (paneView instanceof WebView) {
            return WebView_canPullUp((WebView)paneView);
        } else {
            return true;
        }
    }

    /**
     * @see #canPullDown(android.view.View)
     */
    private static boolean ListView_canPullDown(ListView paneView) {
        // An empty adapter counts as the top. Otherwise the first item must be visible and the
        // first child's top must not be above the list's top edge, so a partly scrolled first row
        // fails.
        if (paneView.getCount() == 0) {
            return true;
        } else if (paneView.getFirstVisiblePosition() == 0
                && paneView.getChildAt(0).getTop() >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @see #canPullUp(android.view.View)
     */
    private static boolean ListView_canPullUp(ListView paneView) {
        if (paneView.getCount() == 0) {
            return true;
        } else if (paneView.getLastVisiblePosition() == (paneView.getCount() - 1)) {
            // getChildAt counts only visible children, so the last one's index is the last minus
            // the first visible position: with positions 5 to 12 of 13 items, that is child 7.
            View bottomView = paneView.getChildAt(paneView
                    .getLastVisiblePosition() - paneView.getFirstVisiblePosition());
            // The pull is allowed only once that last child's bottom is within the measured
            // height.
            if ((bottomView.getBottom()) <= paneView.getMeasuredHeight()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**
     * @see #canPullDown(android.view.View)
     */
    private static boolean GridView_canPullDown(GridView paneView) {
        if (paneView.getCount() == 0) {
            return true;
        } else if (paneView.getFirstVisiblePosition() == 0
                && paneView.getChildAt(0).getTop() >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @see #canPullUp(android.view.View)
     */
    private static boolean GridView_canPullUp(GridView paneView) {
        // Same rules as the ListView test, applied to the last visible grid cell.
        if (paneView.getCount() == 0) {
            return true;
        } else if (paneView.getLastVisiblePosition() == (paneView.getCount() - 1)) {
            View bottomView = paneView.getChildAt(paneView
                    .getLastVisiblePosition() - paneView.getFirstVisiblePosition());
            if ((bottomView.getBottom()) <= paneView.getMeasuredHeight()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * @see #canPullDown(android.view.View)
     */
    private static boolean ScrollView_canPullDown(ScrollView paneView) {
        // Any scroll offset at or above zero's top edge counts as the top.
        return paneView.getScrollY() <= 0;
    }

    /**
     * @see #canPullUp(android.view.View)
     */
    private static boolean ScrollView_canPullUp(ScrollView paneView) {
        // At the bottom once scrollY reaches the child's height minus the view's height: a child
        // of 2000 in a view of 800 needs 1200 or more. If the child is shorter than the view, the
        // right side is negative and this is always true. Expects the ScrollView's child at index
        // 0.
        return paneView.getScrollY() >= (paneView.getChildAt(0).getHeight() 
                - paneView.getMeasuredHeight());
    }

    /**
     * @see #canPullDown(android.view.View)
     */
    private static boolean WebView_canPullDown(WebView paneView) {
        return paneView.getScrollY() <= 0;
    }

    /**
     * @see #canPullUp(android.view.View)
     */
    @SuppressWarnings("deprecation")
	private static boolean WebView_canPullUp(WebView paneView) {
        // getContentHeight times getScale gives the content height in view pixels, a float that
        // the int scrollY is compared with: content 1000, scale 2.0 and view 800 need a scrollY of
        // at least 1200. The annotation covers the deprecated getScale.
        return paneView.getScrollY() >= (paneView.getContentHeight() 
                * paneView.getScale() - paneView.getMeasuredHeight());
    }
}
