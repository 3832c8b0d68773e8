/*
 * Default footer that answers PullLayout's state callbacks by switching between an up arrow, a
 * spinning loading icon and a result icon, each with matching text. onCreateView, run from the
 * base constructor, finds these views in view_pull_layout_footer and loads the flip and spin
 * animations. onHandled maps the request result to the text and icon shown.
 */
package com.qihoo.lotterymate.widgets.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.qihoo.lotterymate.R;

/**
 * 常规上拉加载样式
 * 
 */
public class PullLayoutFooterView extends PullLayoutHandlerView {
	/**
	 * These fields get their values in onCreateView, which runs inside the superclass constructor;
	 * a field initializer added here would run afterwards and overwrite them.
	 */
	private TextView mStateTextView;
	private View mStateImageView;
	private View mArrowUpView;
	private View mHandlingView;
	private RotateAnimation mHandlingAnimation;
	private RotateAnimation mRotateAnimation;

	public PullLayoutFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PullLayoutFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullLayoutFooterView(Context context) {
		super(context);
	}

	/**
	 * The pull distance, which is negative for the footer, is not used.
	 */
	@Override
	public void onPostPullDistance(int pullDistance) {
	}

	@Override
	public void onHintPull() {
		mArrowUpView.clearAnimation();
		mArrowUpView.setVisibility(VISIBLE);
		mHandlingView.clearAnimation();
		mHandlingView.setVisibility(GONE);
		mStateImageView.setVisibility(GONE);
		mStateTextView.setText(R.string.pull_up_to_load);
	}

	@Override
	public void onHintRelease() {
		mArrowUpView.setVisibility(VISIBLE);
		// The arrow flips with the reverse animation; clearAnimation in onHintPull and onHandling
		// undoes it.
		mArrowUpView.startAnimation(mRotateAnimation);
		mHandlingView.clearAnimation();
		mHandlingView.setVisibility(GONE);
		mStateImageView.setVisibility(GONE);
		mStateTextView.setText(R.string.release_to_load);
	}

	@Override
	public void onHandling() {
		mArrowUpView.clearAnimation();
		mArrowUpView.setVisibility(GONE);
		mHandlingView.setVisibility(VISIBLE);
		mHandlingView.startAnimation(mHandlingAnimation);
		mStateImageView.setVisibility(GONE);
		mStateTextView.setText(R.string.loading);
	}

	@Override
	public void onHandled(Object result) {
		mArrowUpView.clearAnimation();
		mArrowUpView.setVisibility(GONE);
		mHandlingView.clearAnimation();
		mHandlingView.setVisibility(GONE);
		mStateImageView.setVisibility(VISIBLE);
		// An Integer is matched against RESULT_FAILURE and RESULT_SUCCESS, and any other number
		// counts as success; other objects become the text as given, with null giving the default
		// success text, always with the success icon.
		if (result instanceof Integer) {
			if ((Integer) result == RESULT_FAILURE) {
				mStateTextView.setText(R.string.load_failure);
				mStateImageView.setBackgroundResource(R.drawable.handle_failure);
			} else if ((Integer) result == RESULT_SUCCESS) {
				mStateTextView.setText(R.string.load_success);
				mStateImageView.setBackgroundResource(R.drawable.handle_success);
			} else {
				mStateTextView.setText(R.string.load_success);
				mStateImageView.setBackgroundResource(R.drawable.handle_success);
			}
		} else {
			if (result == null) {
				mStateTextView.setText(R.string.load_success);
			} else if (result instanceof CharSequence) {
				mStateTextView.setText((CharSequence) result);
			} else {
				mStateTextView.setText(result.toString());
			}
			mStateImageView.setBackgroundResource(R.drawable.handle_success);
		}
	}

	@Override
	protected int getStyleLayout() {
		return R.layout.view_pull_layout_footer;
	}

	@Override
	protected void onCreateView() {
		mArrowUpView = findViewById(R.id.pullup_icon);
		mHandlingView = findViewById(R.id.loading_icon);
		mStateImageView = findViewById(R.id.loadstate_iv);
		mStateTextView = (TextView) findViewById(R.id.loadstate_tv);

		// Both animation resources must have a rotate root, or these casts throw
		// ClassCastException.
		mRotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.reverse);
		mHandlingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.rotating);
		LinearInterpolator li = new LinearInterpolator();
		mRotateAnimation.setInterpolator(li);
		mHandlingAnimation.setInterpolator(li);
	}

}
