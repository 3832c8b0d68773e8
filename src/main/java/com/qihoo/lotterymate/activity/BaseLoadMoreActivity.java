/*
 * Base for list screens that page data through a PullLayout wrapped around a list. setupListView
 * wires the layout's pull-down and pull-up callbacks and the list's item clicks to this activity,
 * and attaches a StatusView to the list. Pull-down asks the subclass to reload from the first
 * page, and pull-up asks for the next page only while hasMoreResult is true. Raw list clicks are
 * filtered to body rows and passed on as zero-based data positions.
 */
package com.qihoo.lotterymate.activity;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo.lotterymate.interfaces.PullLoadMoreListViewInterface;
import com.qihoo.lotterymate.match.interfaces.MoreResultInterface;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;

public abstract class BaseLoadMoreActivity extends BaseActivity implements PullLayout.OnPullDownListener, PullLayout.OnPullUpListener, AdapterView.OnItemClickListener, PullLoadMoreListViewInterface {
    protected static final int RESULT_FAILURE = -1, RESULT_SUCCESS = 0;

    protected StatusView statusView;

    @Override
    public void onPullDown(PullLayout pl) {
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(getClass(), "position is " + position);
        if (getListView().getAdapter() != null) {
            int headerCount = getListView().getHeaderViewsCount();
            int footerCount = getListView().getFooterViewsCount();
            boolean isBelowHeader = true;
            // Example with 1 header, 1 footer and an adapter count of 12: position 0 gives 0 - 1 <
            // 0, so it is a header; position 11 gives 11 + 1 >= 12, so it is a footer; position 5
            // passes both checks and reaches onItemClick(4).
            if (headerCount > 0) {
                if (position - headerCount >= 0) {
                    isBelowHeader = true;
                } else {
                    isBelowHeader = false;
                }
            }
            boolean inBodyFlag = true;
            if (footerCount > 0) {
                if (position + footerCount >= getListView().getAdapter().getCount()) {
                    inBodyFlag = false;
                }
            }
            if (isBelowHeader && inBodyFlag) {
                onItemClick(position - getListView().getHeaderViewsCount());
            }
        }
    }

    abstract public void onItemClick(int position);

    @Override
    public void setupListView() {
        // Nothing is wired when either view is missing, so pulls and item clicks then never reach
        // this activity and statusView stays null.
        if (getPullLayout() != null && getListView() != null) {
            getListView().setOnItemClickListener(this);
            getPullLayout().setPullable(getListView());
            getPullLayout().setPullDownable(true);
            getPullLayout().setPullUpable(true);
            getPullLayout().setOnPullDownListener(this);
            getPullLayout().setOnPullUpListener(this);
            statusView = new StatusView(this);
            statusView.attach(getListView(), true, false);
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

    /**
     * Hands the result code to the pull layout, which ends the pull gesture in progress.
     */
    protected void loadCompleted(int result) {
        getPullLayout().notifyPullHandled(result);
    }

}
