package com.qihoo.lotterymate.widgets.recycleviewwrap;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo.lotterymate.widgets.pulltorefresh.Pullable;

/**
 * WrapRecyclerView that a PullLayout can pull: down when its list is at the top, up when it is at
 * the end.
 */
public class PullableRecyclerView extends WrapRecyclerView implements Pullable {

    private boolean mCanPullUp = true;

    public PullableRecyclerView(Context context) {
        super(context);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanPullUp(boolean canPullUp) {
        mCanPullUp = canPullUp;
    }

    @Override
    public boolean canPullDown() {
        return !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        return mCanPullUp && !canScrollVertically(1);
    }
}
