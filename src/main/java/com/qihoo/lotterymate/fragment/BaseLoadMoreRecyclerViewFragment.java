/*
 * RecyclerView version of the pull-to-refresh base. It wires the recycler view to a PullLayout and
 * attaches a StatusView to it. Pulling down reloads the first page, and pulling up either loads
 * more or ends at once with RESULT_FAILURE when hasMoreResult is false. Unlike the list version,
 * it records no refresh event and has no item-click or scroll forwarding. Subclasses must call
 * loadCompleted to release the pull.
 */
package com.qihoo.lotterymate.fragment;

import android.support.v7.widget.RecyclerView;

import com.qihoo.lotterymate.interfaces.PullLoadMoreRecyclerViewInterface;
import com.qihoo.lotterymate.match.interfaces.MoreResultInterface;
import com.qihoo.lotterymate.utils.ListViewHelper;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;

/**
 * 带下拉刷新和上拉加载更多的RecyclerView Fragment基类
 */
public abstract class BaseLoadMoreRecyclerViewFragment extends BaseFragment implements PullLoadMoreRecyclerViewInterface, PullLayout.OnPullDownListener, PullLayout.OnPullUpListener {
    protected StatusView statusView;
    protected static final int RESULT_SUCCESS = 0;
    protected static final int RESULT_FAILURE = -1;

    @Override
    public void setupRecyclerView() {
        // When either view is missing, nothing is wired and statusView stays null.
        if (getPullLayout() != null && getRecyclerView() != null) {
            getPullLayout().setPullable(getRecyclerView());
            getPullLayout().setPullDownable(true);
            getPullLayout().setPullUpable(true);
            getPullLayout().setOnPullDownListener(this);
            getPullLayout().setOnPullUpListener(this);
            getRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            statusView = new StatusView(mActivity);
            statusView.attach(getRecyclerView(), true);
        }
    }

    @Override
    public boolean canScrollDown() {
        // Returns true only when ListViewHelper.canPullDown reports false for the recycler view,
        // which is the opposite of the list-view base.
        return !ListViewHelper.canPullDown(getRecyclerView());
    }


    @Override
    public void onPullDown(PullLayout pl) {
        // Resets the footer to "has more" before reloading the first page.
        setPullLayoutFooter(true);
        loadFirstPage();
    }

    @Override
    public void onPullUp(PullLayout pl) {
        // When there is nothing more to load, the pull completes immediately with the footer in
        // its "no more" state, and no request is made.
        if (hasMoreResult()) {
            setPullLayoutFooter(true);
            loadMorePage();
        } else {
            setPullLayoutFooter(false);
            loadCompleted(RESULT_FAILURE);
        }
    }

    protected void setPullLayoutFooter(boolean hasMore) {
        if (getPullLayout().getFooterView() != null && getPullLayout().getFooterView() instanceof MoreResultInterface) {
            ((MoreResultInterface) getPullLayout().getFooterView()).setHasMoreResult(hasMore);
        }
    }

    protected void setPullLayoutHeader(boolean hasMore) {
        if (getPullLayout().getHeaderView() != null && getPullLayout().getHeaderView() instanceof MoreResultInterface) {
            ((MoreResultInterface) getPullLayout().getHeaderView()).setHasMoreResult(hasMore);
        }
    }

    protected void loadCompleted(int state) {
        getPullLayout().notifyPullHandled(state);
    }
}
