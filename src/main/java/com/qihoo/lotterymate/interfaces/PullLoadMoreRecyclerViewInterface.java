/*
 * The same paged-loading contract as the list version, but built on a pullable RecyclerView:
 * setup, view and layout access, first and next page loads, and a more-results check.
 */
package com.qihoo.lotterymate.interfaces;

import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.recycleviewwrap.PullableRecyclerView;

public interface PullLoadMoreRecyclerViewInterface {
    public void setupRecyclerView();
    public PullableRecyclerView getRecyclerView();
    public PullLayout getPullLayout();
    public void loadFirstPage();
    public void loadMorePage();
    boolean hasMoreResult();
}
