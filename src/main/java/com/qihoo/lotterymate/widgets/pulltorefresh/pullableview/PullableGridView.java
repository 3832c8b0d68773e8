/*
 * Lets a pull-to-refresh container use a GridView: it implements Pullable and passes each
 * canPullDown/canPullUp query, with this grid, to the matching PullHelper check.
 */
package com.qihoo.lotterymate.widgets.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.qihoo.lotterymate.widgets.pulltorefresh.PullHelper;
import com.qihoo.lotterymate.widgets.pulltorefresh.Pullable;

/**
 * GridView that a PullLayout can pull, as far as PullHelper allows.
 */
public class PullableGridView extends GridView implements Pullable {

	public PullableGridView(Context context) {
		super(context);
	}

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		// The view keeps no state, so PullHelper recomputes the answer on each call.
		return PullHelper.canPullDown(this);
	}

	@Override
	public boolean canPullUp() {
		return PullHelper.canPullUp(this);
	}
}
