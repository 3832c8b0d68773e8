/*
 * A pull-to-load header that inflates R.layout.view_load_more_header and swaps its arrow icon,
 * animation and hint text as the pull moves through its states. onCreateView looks up the views
 * and loads the two animations, and the state callbacks use those fields, so they need
 * onCreateView to have run first.
 */
package com.qihoo.lotterymate.widgets.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;

/**
 * "加载更多"头部视图
 * 
 */
public class LoadMoreHeaderView extends PullLayoutHandlerView {

	private ImageView mIndicatorView;
	private TextView mHintView;
	private RotateAnimation mRotateAnimation;
	private RotateAnimation mHandlingAnimation;

	public LoadMoreHeaderView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	public LoadMoreHeaderView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public LoadMoreHeaderView(Context context) {
		super(context);
	}

	@Override
	protected int getStyleLayout() {
		return R.layout.view_load_more_header;
	}

	@Override
    protected void onCreateView() {
        mIndicatorView = (ImageView)findViewById(R.id.pull_indicator);
        mHintView = (TextView)findViewById(R.id.pull_hint);
        // The casts require the reverse and rotating anim resources to define rotate animations,
        // or a ClassCastException follows.
        mRotateAnimation = (RotateAnimation)AnimationUtils.loadAnimation(getContext(), R.anim.reverse);
        mHandlingAnimation = (RotateAnimation)AnimationUtils.loadAnimation(getContext(), R.anim.rotating);
        // One linear interpolator shared by both keeps each rotation at constant speed.
        LinearInterpolator lir = new LinearInterpolator();
        mRotateAnimation.setInterpolator(lir);
        mHandlingAnimation.setInterpolator(lir);
    }

    /**
     * The pull distance is ignored; only state changes update this header.
     */
    @Override
    public void onPostPullDistance(int distance) {
    }

    @Override
    public void onHintPull() {
        // Each state first clears the running animation so the previous state's rotation does not
        // carry over.
        mIndicatorView.clearAnimation();
        mIndicatorView.setImageResource(R.drawable.pull_arrow_down);
        mHintView.setCompoundDrawables(null, null, null, null);
        mHintView.setText(R.string.pull_down_to_load);
    }

    @Override
    public void onHintRelease() {
        mIndicatorView.clearAnimation();
        mIndicatorView.setImageResource(R.drawable.pull_arrow_down);
        mIndicatorView.startAnimation(mRotateAnimation);
        mHintView.setCompoundDrawables(null, null, null, null);
        mHintView.setText(R.string.release_to_load);
    }

    @Override
    public void onHandling() {
        mIndicatorView.clearAnimation();
        mIndicatorView.setImageResource(R.drawable.handling);
        mIndicatorView.startAnimation(mHandlingAnimation);
        mHintView.setCompoundDrawables(null, null, null, null);
        mHintView.setText(R.string.loading);
    }

	@Override
	public void onHandled(Object result) {
		mIndicatorView.clearAnimation();
        mIndicatorView.setImageDrawable(null);
        // Integer results are compared with RESULT_FAILURE: onHandled(-1) shows the failure text
        // and any other integer the success text. Other non-null results show their toString text,
        // for example a String message, and null shows the success text.
        if (result instanceof Integer) {
            switch ((Integer)result) {
            case RESULT_FAILURE:
                mHintView.setText(R.string.load_failure);
                break;
            default:
                mHintView.setText(R.string.load_success);
                break;
            }
        } else {
            if (result != null) {
                mHintView.setText(result.toString());
            } else {
                mHintView.setText(R.string.load_success);
            }
        }
	}
}
