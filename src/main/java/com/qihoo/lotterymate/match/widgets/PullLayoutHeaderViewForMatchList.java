/*
 * Header view for a pull-to-load list that shows a down arrow, a spinner, a status icon and a text
 * line for each pull-state callback it overrides. onCreateView binds the child views and loads the
 * two rotate animations that the state callbacks then use. The moreResult flag defaults to true;
 * when it is false, every state callback shows a fixed no-more message instead of the usual hints.
 */
package com.qihoo.lotterymate.match.widgets;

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

public class PullLayoutHeaderViewForMatchList extends PullLayoutHandlerView implements MoreResultInterface {
    private View mArrowDownView;// 向下拉的箭头
    private View mHandlingView; // 处理中的圆圈
    private View mStateImageView;
    private TextView mStateTextView;

    /**
     * Checked first in every state callback; false sends each of them to showViewNoMore.
     */
    private boolean moreResult = true;

    private RotateAnimation mRotateAnimation;
    private RotateAnimation mHandlingAnimation;

    public PullLayoutHeaderViewForMatchList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PullLayoutHeaderViewForMatchList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullLayoutHeaderViewForMatchList(Context context) {
        super(context);
    }

    /**
     * The pull progress is ignored; only the state callbacks change what is shown.
     */
    @Override
    public void onPostPullDistance(int progress) {
    }

    /**
     * clearAnimation drops any rotation left on the arrow by onHintRelease, so moving back under
     * the release point shows the arrow unrotated.
     */
    @Override
    public void onHintPull() {
        if (!hasMoreResult()) {
            showViewNoMore();
        } else {
            mArrowDownView.clearAnimation();
            mArrowDownView.setVisibility(View.VISIBLE);

            mHandlingView.clearAnimation();
            mHandlingView.setVisibility(View.GONE);

            mStateImageView.setVisibility(View.GONE);
            mStateTextView.setText(R.string.match_load_more_before);
        }
    }

    @Override
    public void onHintRelease() {
        if (!hasMoreResult()) {
            showViewNoMore();
        } else {
            // The arrow's old animation is not cleared here; startAnimation restarts the rotation
            // each time this hint fires.
            mArrowDownView.setVisibility(View.VISIBLE);
            mArrowDownView.startAnimation(mRotateAnimation);

            mHandlingView.clearAnimation();
            mHandlingView.setVisibility(View.GONE);

            mStateImageView.setVisibility(View.GONE);
            mStateTextView.setText(R.string.release_to_load);
        }
    }

    @Override
    public void onHandling() {
        if (!hasMoreResult()) {
            showViewNoMore();
        } else {
            mArrowDownView.clearAnimation();
            mArrowDownView.setVisibility(View.GONE);

            mHandlingView.setVisibility(View.VISIBLE);
            mHandlingView.startAnimation(mHandlingAnimation);

            mStateImageView.setVisibility(View.GONE);
            mStateTextView.setText(R.string.loading);
        }
    }

    /**
     * Integer -1 shows load_failure with the failure icon, and every other Integer, such as 0 or
     * 3, shows load_success with the success icon. null shows load_success, a CharSequence is
     * displayed as given, and any other object is displayed through toString(); each of these gets
     * the success icon.
     */
    @Override
    public void onHandled(Object obj) {
        if (!hasMoreResult()) {
            showViewNoMore();
        } else {
            mArrowDownView.clearAnimation();
            mArrowDownView.setVisibility(View.GONE);

            mHandlingView.clearAnimation();
            mHandlingView.setVisibility(View.GONE);

            mStateImageView.setVisibility(View.VISIBLE);
            if (obj instanceof Integer) {
                if ((Integer) obj == -1) {
                    mStateTextView.setText(R.string.load_failure);
                    mStateImageView.setBackgroundResource(R.drawable.handle_failure);
                } else if ((Integer) obj == 0) {
                    mStateTextView.setText(R.string.load_success);
                    mStateImageView.setBackgroundResource(R.drawable.handle_success);
                } else {
                    mStateTextView.setText(R.string.load_success);
                    mStateImageView.setBackgroundResource(R.drawable.handle_success);
                }
            } else {
                if (obj == null) {
                    mStateTextView.setText(R.string.load_success);
                } else if (obj instanceof CharSequence) {
                    mStateTextView.setText((CharSequence) obj);
                } else {
                    mStateTextView.setText(obj.toString());
                }
                mStateImageView.setBackgroundResource(R.drawable.handle_success);
            }
        }
    }

    /**
     * Layout resource supplied to the base class; its four child IDs are the ones onCreateView
     * looks up.
     */
    @Override
    protected int getStyleLayout() {
        return R.layout.view_pull_layout_header_match;
    }

    @Override
    protected void onCreateView() {
        mArrowDownView = findViewById(R.id.pull_icon);
        mHandlingView = findViewById(R.id.refreshing_icon);

        mStateImageView = findViewById(R.id.state_iv);
        mStateTextView = (TextView) findViewById(R.id.state_tv);

        // The casts require R.anim.reverse and R.anim.rotating to be rotate animations; any other
        // type throws ClassCastException at this point.
        mRotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.reverse);
        mHandlingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.rotating);

        // Both animations share a single linear interpolator, so they turn at a constant speed.
        LinearInterpolator lir = new LinearInterpolator();
        mRotateAnimation.setInterpolator(lir);
        mHandlingAnimation.setInterpolator(lir);
    }

    /**
     * Does not change mStateImageView's visibility, so the failure icon is seen only if onHandled
     * had made the image visible before.
     */
    private void showViewNoMore() {
        mArrowDownView.clearAnimation();
        mArrowDownView.setVisibility(View.GONE);

        mHandlingView.clearAnimation();
        mHandlingView.setVisibility(View.GONE);

        mStateTextView.setText(R.string.match_no_more_before);
        mStateImageView.setBackgroundResource(R.drawable.handle_failure);
    }

    @Override
    public boolean hasMoreResult() {
        return moreResult;
    }

    /**
     * The new value is used from the next state callback on; nothing is redrawn immediately.
     */
    @Override
    public void setHasMoreResult(boolean hasMoreResult) {
        moreResult = hasMoreResult;
    }

}
