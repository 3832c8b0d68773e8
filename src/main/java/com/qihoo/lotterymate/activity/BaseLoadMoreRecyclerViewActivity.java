/*
 * Counterpart of the list-based pull-to-load base for a RecyclerView. setupRecyclerView binds the
 * PullLayout's pull-down and pull-up callbacks to this activity and attaches a StatusView.
 * Pull-down reloads the first page, pull-up loads more only while hasMoreResult holds, and
 * subclasses report each finished load through loadCompleted.
 */
package com.qihoo.lotterymate.activity;

import com.qihoo.lotterymate.interfaces.PullLoadMoreRecyclerViewInterface;
import com.qihoo.lotterymate.match.interfaces.MoreResultInterface;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

public abstract class BaseLoadMoreRecyclerViewActivity extends BaseActivity implements PullLayout.OnPullDownListener, PullLayout.OnPullUpListener, PullLoadMoreRecyclerViewInterface {
    protected static final int RESULT_FAILURE = -1, RESULT_SUCCESS = 0;

    protected StatusView statusView;

    @Override
    public void onPullDown(PullLayout pl) {
	    // Logs a statistics event named "rfh_" plus the activity tag on every pull-down refresh,
	    // but only in subclasses that override isRecordRefresh to return true.
	    if (isRecordRefresh()) {
		    QHStatAgentHelper.onEvent(getActivityContext(), "rfh_" + getActivityTag());
	    }
        setPullLayoutFooter(true);
        loadFirstPage();
    }

    @Override
    public void onPullUp(PullLayout pl) {
        if (hasMoreResult()) {
            setPullLayoutFooter(true);
            loadMorePage();
        } else {
            setPullLayoutFooter(false);
            loadCompleted(RESULT_FAILURE);
        }
    }

    protected void setPullLayoutFooter(boolean moreFooter) {
        if (getPullLayout().getFooterView() != null && getPullLayout().getFooterView() instanceof MoreResultInterface) {
            ((MoreResultInterface) getPullLayout().getFooterView()).setHasMoreResult(moreFooter);
        }
    }

    protected void setPullLayoutHeader(boolean moreHeader) {
        if (getPullLayout().getHeaderView() != null && getPullLayout().getHeaderView() instanceof MoreResultInterface) {
            ((MoreResultInterface) getPullLayout().getHeaderView()).setHasMoreResult(moreHeader);
        }
    }

    @Override
    public void setupRecyclerView() {
        if (getPullLayout() != null && getRecyclerView() != null) {
            getPullLayout().setPullable(getRecyclerView());
            getPullLayout().setPullDownable(true);
            getPullLayout().setPullUpable(true);
            getPullLayout().setOnPullDownListener(this);
            getPullLayout().setOnPullUpListener(this);
            statusView = new StatusView(this);
            statusView.attach(getRecyclerView(), true);
        }
    }

    protected void loadCompleted(int result) {
        getPullLayout().notifyPullHandled(result);
    }

	/**
	 * Off by default; override to turn on refresh statistics.
	 */
	protected boolean isRecordRefresh() {
		return false;
	}

}
