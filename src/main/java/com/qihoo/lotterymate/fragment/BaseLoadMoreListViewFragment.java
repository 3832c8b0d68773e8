/*
 * Base fragment that wires a ListView to a PullLayout. Pulling down reloads the first page, and
 * pulling up loads the next page or reports that there is nothing more. The subclass supplies the
 * list, the pull layout and the paging calls (loadFirstPage, loadMorePage, hasMoreResult) through
 * PullLoadMoreListViewInterface, and it must call loadCompleted when a load finishes so the pull
 * gesture is released. Item clicks are converted to indexes into the data, with header rows
 * excluded and footer rows ignored. Scroll events are passed on to the hosting activity, or
 * otherwise to the parent fragment.
 */
package com.qihoo.lotterymate.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.qihoo.lotterymate.interfaces.PullLoadMoreListViewInterface;
import com.qihoo.lotterymate.match.interfaces.MoreResultInterface;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.ListViewHelper;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

/**
 * 带下拉刷新和上拉加载更多的ListView Fragment基类
 */
public abstract class BaseLoadMoreListViewFragment extends BaseFragment implements
        PullLoadMoreListViewInterface, AdapterView.OnItemClickListener, PullLayout.OnPullDownListener, PullLayout.OnPullUpListener, AbsListView.OnScrollListener {
    /**
     * Created in setupListView and attached to the list. It stays null if setupListView was never
     * called or if the list or pull layout was missing.
     */
    protected StatusView statusView;
    /**
     * Passed to PullLayout.notifyPullHandled through loadCompleted.
     */
    protected static final int RESULT_SUCCESS = 0;
    protected static final int RESULT_FAILURE = -1;

    @Override
    public void setupListView() {
        // When either view is missing, nothing is wired, so the pull and click callbacks below
        // never fire.
        if (getPullLayout() != null && getListView() != null) {
            getListView().setOnItemClickListener(this);
            getPullLayout().setPullable(getListView());
            getPullLayout().setPullDownable(true);
            getPullLayout().setPullUpable(true);
            getPullLayout().setOnPullDownListener(this);
            getPullLayout().setOnPullUpListener(this);

            getListView().setOnScrollListener(this);

            statusView = new StatusView(mActivity);
            statusView.attach(getListView(), true, false);
        }
    }

    /**
     * @return 是否记录下拉刷新事件
     */
    protected boolean isRecordRefresh() {
        return false;
    }

    /**
     * The position counts header views. With 1 header, 1 footer and an adapter count of 10,
     * position 0 is ignored, position 5 becomes item 4, and position 9 (the footer) is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(getClass(), "position is " + position);
        // No click is delivered while the list has no adapter. When footers exist, the count used
        // includes the header and footer rows, because ListView wraps its adapter once headers or
        // footers are added.
        if (getListView().getAdapter() != null) {
            boolean headerBoundsCondition = true;
            boolean footerBoundsCondition = true;
            int headerCount = getListView().getHeaderViewsCount();
            int footerCount = getListView().getFooterViewsCount();
            if (headerCount > 0) {
                headerBoundsCondition = position - headerCount >= 0;
            }
            if (footerCount > 0) {
                footerBoundsCondition = position < getListView().getAdapter().getCount() - footerCount;
            }

            if (headerBoundsCondition && footerBoundsCondition) {
                onItemClick(position - getListView().getHeaderViewsCount());
            }
        }

    }

    @Override
    public boolean canScrollDown() {
        return ListViewHelper.canPullDown(getListView());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only one receiver gets each scroll event: the activity if it implements
        // OnScrollListener, otherwise the parent fragment if it does.
        if (getActivity() != null && getActivity() instanceof AbsListView.OnScrollListener) {
            ((AbsListView.OnScrollListener) getActivity()).onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        } else {
            if (getParentFragment() != null && getParentFragment() instanceof AbsListView.OnScrollListener) {
                ((AbsListView.OnScrollListener) getParentFragment()).onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onPullDown(PullLayout pl) {
        // Records an event named "rfh_" plus the fragment tag, only when a subclass overrides
        // isRecordRefresh to return true.
        if (isRecordRefresh()) {
            QHStatAgentHelper.onEvent(getActivity(), "rfh_" + getFragmentTag());
        }
        // Resets the footer to "has more" before reloading, so a previous "no more" state does not
        // carry over after a refresh.
        setPullLayoutFooter(true);
        loadFirstPage();
    }

    @Override
    public void onPullUp(PullLayout pl) {
        // When there is nothing more to load, the footer switches to its "no more" state and the
        // pull ends at once with RESULT_FAILURE, without a request.
        if (hasMoreResult()) {
            setPullLayoutFooter(true);
            loadMorePage();
        } else {
            setPullLayoutFooter(false);
            loadCompleted(RESULT_FAILURE);
        }
    }

    protected void loadCompleted(int state) {
        getPullLayout().notifyPullHandled(state);
    }

    protected void setPullLayoutFooter(boolean hasMore) {
        // Only footers that implement MoreResultInterface are updated; any other footer is left
        // unchanged.
        if (getPullLayout().getFooterView() != null && getPullLayout().getFooterView() instanceof MoreResultInterface) {
            ((MoreResultInterface) getPullLayout().getFooterView()).setHasMoreResult(hasMore);
        }
    }

    protected void setPullLayoutHeader(boolean hasMore) {
        if (getPullLayout().getHeaderView() != null && getPullLayout().getHeaderView() instanceof MoreResultInterface) {
            ((MoreResultInterface) getPullLayout().getHeaderView()).setHasMoreResult(hasMore);
        }
    }

    /**
     * Receives the index into the data after header rows are subtracted, for example 4 for list
     * position 5 with one header.
     */
    public abstract void onItemClick(int position);
}
