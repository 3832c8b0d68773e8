/*
 * Lets a pull-to-refresh container use a ScrollView: it implements Pullable and passes each
 * canPullDown/canPullUp query, with this view, to the matching PullHelper check.
 */
package com.qihoo.lotterymate.widgets.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.qihoo.lotterymate.widgets.pulltorefresh.PullHelper;
import com.qihoo.lotterymate.widgets.pulltorefresh.Pullable;

/**
 * ScrollView that a PullLayout can pull, as far as PullHelper allows.
 */
public class PullableScrollView extends ScrollView implements Pullable {

	public PullableScrollView(Context context) {
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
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
