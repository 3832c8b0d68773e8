/*
 * Footer for pull-up loading that switches an arrow, a spinner, a result icon and a text label to
 * match each pull stage: hint to pull, hint to release, loading and finished. Each stage callback
 * first checks the more-results flag. Once setHasMoreResult(false) is called, every stage shows
 * the no-more state instead. The stage callbacks use the views and animations found in
 * onCreateView, so they rely on it having run.
 */
package com.qihoo.lotterymate.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.match.interfaces.MoreResultInterface;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayoutHandlerView;

public class PullLayoutFooterViewNoMore extends PullLayoutHandlerView implements MoreResultInterface{

    private View mArrowUpView;
    private View mHandlingView;
    private View mStateImageView;
    private TextView mStateTextView;
    private RotateAnimation mRotateAnimation;
    private RotateAnimation mHandlingAnimation;
    /**
     * Starts as true, so the normal stages show until a caller reports there is nothing more to
     * load.
     */
    private boolean moreResult = true;

    public PullLayoutFooterViewNoMore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PullLayoutFooterViewNoMore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullLayoutFooterViewNoMore(Context context) {
        super(context);
    }

    @Override
    public void onPostPullDistance(int distance) {

    }

    @Override
    public void onHintPull() {
        if(!hasMoreResult()) {
            showViewNoMore();
        }else {
            // Stops any arrow rotation started in the release stage before the arrow is shown
            // again.
            mArrowUpView.clearAnimation();
            mArrowUpView.setVisibility(View.VISIBLE);
            mHandlingView.clearAnimation();
            mHandlingView.setVisibility(View.GONE);
            mStateImageView.setVisibility(View.GONE);
            mStateTextView.setText(R.string.load_more_future);
        }
    }

    @Override
    public void onHintRelease() {
        if(!hasMoreResult()) {
            showViewNoMore();
        }else {
            mArrowUpView.setVisibility(View.VISIBLE);
            // Rotates the arrow with the reverse animation as the label switches to
            // release-to-load.
            mArrowUpView.startAnimation(mRotateAnimation);
            mHandlingView.clearAnimation();
            mHandlingView.setVisibility(View.GONE);
            mStateImageView.setVisibility(View.GONE);
            mStateTextView.setText(R.string.release_to_load);
        }
    }

    @Override
    public void onHandling() {
        if(!hasMoreResult()) {
            showViewNoMore();
        }else {
            mArrowUpView.clearAnimation();
            mArrowUpView.setVisibility(View.GONE);
            mHandlingView.setVisibility(View.VISIBLE);
            // The spinner keeps its animation until a later stage clears it.
            mHandlingView.startAnimation(mHandlingAnimation);
            mStateImageView.setVisibility(View.GONE);
            mStateTextView.setText(R.string.loading);
        }
    }

    @Override
    public void onHandled(Object result) {
        if(!hasMoreResult()) {
            showViewNoMore();
        }else {
            mArrowUpView.clearAnimation();
            mArrowUpView.setVisibility(View.GONE);
            mHandlingView.clearAnimation();
            mHandlingView.setVisibility(View.GONE);
            mStateImageView.setVisibility(View.VISIBLE);
            // Integer results: RESULT_FAILURE shows the failure text and icon; RESULT_SUCCESS and
            // any other integer show success.
            if(result instanceof Integer) {
                if (((Integer)result).intValue() == RESULT_FAILURE) {
                    mStateTextView.setText(R.string.load_failure);
                    mStateImageView.setBackgroundResource(R.drawable.handle_failure);
                } else if(((Integer)result).intValue() == RESULT_SUCCESS){
                    mStateTextView.setText(R.string.load_success);
                    mStateImageView.setBackgroundResource(R.drawable.handle_success);
                }else{
                    mStateTextView.setText(R.string.load_success);
                    mStateImageView.setBackgroundResource(R.drawable.handle_success);
                }
            }else {
                // Other results: null shows the default success text, a CharSequence is shown as
                // is, and any other object is shown through toString. The icon is success in every
                // one of these cases.
                if(result == null) {
                    mStateTextView.setText(R.string.load_success);
                } else if (result instanceof CharSequence) {
                    mStateTextView.setText((CharSequence) result);
                } else {
                    mStateTextView.setText(result.toString());
                }
                mStateImageView.setBackgroundResource(R.drawable.handle_success);
            }
        }
    }

    @Override
    protected int getStyleLayout() {
        return R.layout.view_pull_layout_footer_match;
    }

    @Override
    protected void onCreateView() {
        mArrowUpView = findViewById(R.id.pullup_icon);
        mHandlingView = findViewById(R.id.loading_icon);
        mStateImageView = findViewById(R.id.loadstate_iv);
        mStateTextView = (TextView) findViewById(R.id.loadstate_tv);
        // The casts require both animation resources to be rotate animations; otherwise a
        // ClassCastException is thrown.
        mRotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.reverse);
        mHandlingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.rotating);
        // A linear interpolator keeps the rotation speed constant, with no easing at the start or
        // end.
        LinearInterpolator li = new LinearInterpolator();
        mRotateAnimation.setInterpolator(li);
        mHandlingAnimation.setInterpolator(li);
    }
    /**
     * No-more state: the arrow and spinner are stopped and hidden, the label shows no_more, and
     * the icon shows failure.
     */
    private void showViewNoMore(){
        mArrowUpView.clearAnimation();
        mArrowUpView.setVisibility(View.GONE);
        mHandlingView.clearAnimation();
        mHandlingView.setVisibility(View.GONE);
        mStateTextView.setText(R.string.no_more);
        mStateImageView.setBackgroundResource(R.drawable.handle_failure);
    }

    @Override
    public boolean hasMoreResult() {
        return moreResult;
    }

    @Override
    public void setHasMoreResult(boolean hasMoreResult){
        this.moreResult = hasMoreResult;
    }
}
