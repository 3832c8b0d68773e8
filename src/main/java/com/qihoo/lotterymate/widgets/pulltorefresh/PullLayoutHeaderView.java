/*
 * Draws the header of a pull-to-refresh list. For each stage of a pull, it shows one of three
 * things: a down arrow, a spinning progress icon or a result image, each with a matching status
 * text. onCreateView looks up the four views and loads the two rotate animations, so it must run
 * before any stage callback; until then every field is null. Each stage callback sets the
 * visibility of all three icons, so the header shows only the current stage, whatever stage came
 * before.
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

public class PullLayoutHeaderView extends PullLayoutHandlerView {


    private View mArrowDownView;
    private View mHandlingView;
    private View mStateImageView;
    private TextView mStateTextView;
    private RotateAnimation mRotateAnimation, mHandlingAnimation;


    public PullLayoutHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PullLayoutHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullLayoutHeaderView(Context context) {
        super(context);
    }

    @Override
    public void onPostPullDistance(int pullDistance) {
    }


    @Override
    public void onHintPull() {
        // Stops any rotation that onHintRelease started on the arrow, so the arrow returns to its
        // resting state when the user drags back below the release point.
        mArrowDownView.clearAnimation();
        mArrowDownView.setVisibility(View.VISIBLE);
        mHandlingView.clearAnimation();
        mHandlingView.setVisibility(View.GONE);
        mStateImageView.setVisibility(View.GONE);
        mStateTextView.setText(R.string.pull_down_to_refresh);
    }

    @Override
    public void onHintRelease() {
        mArrowDownView.setVisibility(View.VISIBLE);
        // Starts the flip rotation again each time this stage is entered.
        mArrowDownView.startAnimation(mRotateAnimation);
        mHandlingView.clearAnimation();
        mHandlingView.setVisibility(View.GONE);
        mStateImageView.setVisibility(View.GONE);
        mStateTextView.setText(R.string.release_to_refresh);
    }

    @Override
    public void onHandling() {
        mArrowDownView.clearAnimation();
        mArrowDownView.setVisibility(View.GONE);
        // The progress icon spins until onHandled or another stage clears its animation.
        mHandlingView.setVisibility(View.VISIBLE);
        mHandlingView.startAnimation(mHandlingAnimation);
        mStateImageView.setVisibility(View.GONE);
        mStateTextView.setText(R.string.refreshing);
    }

    @Override
    public void onHandled(Object obj) {
        mArrowDownView.clearAnimation();
        mArrowDownView.setVisibility(View.GONE);
        mHandlingView.clearAnimation();
        mHandlingView.setVisibility(View.GONE);
        mStateImageView.setVisibility(View.VISIBLE);
        // Integer results are matched against RESULT_FAILURE and RESULT_SUCCESS, and any other
        // integer shows the same success text and image as RESULT_SUCCESS. Results that are not
        // integers always get the success image: null shows the default success text, a
        // CharSequence is shown as it is, and any other object is shown through toString.
        if (obj instanceof Integer) {
            if ((int) obj == RESULT_FAILURE) {
                mStateTextView.setText(R.string.refresh_failure);
                mStateImageView.setBackgroundResource(R.drawable.handle_failure);
            } else if ((int) obj == RESULT_SUCCESS) {
                mStateTextView.setText(R.string.refresh_success);
                mStateImageView.setBackgroundResource(R.drawable.handle_success);
            } else {
                mStateTextView.setText(R.string.refresh_success);
                mStateImageView.setBackgroundResource(R.drawable.handle_success);
            }
        } else {
            if (null == obj) {
                mStateTextView.setText(R.string.refresh_success);
            } else if (obj instanceof CharSequence) {
                mStateTextView.setText((CharSequence) obj);
            } else
                mStateTextView.setText(obj.toString());
            mStateImageView.setBackgroundResource(R.drawable.handle_success);
        }
    }

    @Override
    protected int getStyleLayout() {
        return R.layout.view_pull_layout_header;
    }

    @Override
    protected void onCreateView() {
        mArrowDownView = findViewById(R.id.pull_icon);
        mHandlingView = findViewById(R.id.refreshing_icon);
        mStateImageView = findViewById(R.id.state_iv);
        mStateTextView = (TextView) findViewById(R.id.state_tv);
        // The casts throw ClassCastException if either animation resource is not a rotate
        // animation.
        mRotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(
                getContext(), R.anim.reverse);
        mHandlingAnimation = (RotateAnimation) AnimationUtils
                .loadAnimation(getContext(), R.anim.rotating);
        // One linear interpolator is shared by both animations, so each turns at a constant speed
        // rather than easing in and out.
        LinearInterpolator lir = new LinearInterpolator();
        mRotateAnimation.setInterpolator(lir);
        mHandlingAnimation.setInterpolator(lir);
    }

}
