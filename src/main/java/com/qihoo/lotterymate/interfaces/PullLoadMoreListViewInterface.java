/*
 * Contract for a paged list screen: it sets up and exposes its pullable list and pull layout,
 * loads the first page, loads further pages, and reports whether more results remain.
 */
package com.qihoo.lotterymate.interfaces;

import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableListView;

public interface PullLoadMoreListViewInterface {
    public void setupListView();
    public PullableListView getListView();
    public PullLayout getPullLayout();
    public void loadFirstPage();
    public void loadMorePage();
    public boolean hasMoreResult();
}
