/*
 * A score label that shows "home - away", or while in play "home : away" with the colon blinking
 * every 500 ms. Blinking works by re-posting BlinkTask on a Handler, which re-renders the text
 * with the colon alternately visible and transparent. Score setters only store values, so the text
 * updates on the next setInPlay call or blink. Attach and detach start and stop the cycle.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScoreView extends TextView {
    /** 闪烁 */
    public static final int WHAT_BLINK = 1;

    private int mHomeScore = 0;
    private int mAwayScore = 0;
    private boolean mInPlay = false;
    private boolean mShow = true;
    /**
     * Posts blink runs to the looper of the thread that created the view.
     */
    private final Handler mHandler = new Handler();
    private final BlinkTask mBlinkTask = new BlinkTask();
    /**
     * Blink runs are posted only while this is true, so a detached view stops rescheduling.
     */
    private boolean mAttached = false;

    public ScoreView(Context context) {
        super(context);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        if (mInPlay) {
            // Restarts blinking that was cut off by an earlier detach.
            setInPlay(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        // Cancels the pending blink so nothing runs after detach.
        mHandler.removeCallbacks(mBlinkTask);
        super.onDetachedFromWindow();
    }

    /**
     * @return the homeScore
     */
    public int getHomeScore() {
        return mHomeScore;
    }

    /**
     * @param homeScore
     *            the homeScore to set
     */
    public void setHomeScore(int homeScore) {
        // Negative scores are stored as 0.
        mHomeScore = homeScore <= 0 ? 0 : homeScore;
    }

    /**
     * @return the awayScore
     */
    public int getAwayScore() {
        return mAwayScore;
    }

    /**
     * @param awayScore
     *            the awayScore to set
     */
    public void setAwayScore(int awayScore) {
        mAwayScore = awayScore <= 0 ? 0 : awayScore;
    }
    /**
     * @return the inPlay
     */
    public boolean isInPlay() {
        return mInPlay;
    }

    /**
     * 设置是否为比赛状态
     *
     * @param inPlay
     *            true：比赛状态，比分分隔符闪烁；false：比分不闪烁
     */
    public void setInPlay(boolean inPlay) {
        mInPlay = inPlay;
        try {
            // Also redraws the text, so scores set earlier appear at this point.
            blinkIfNecessary();
        } catch (Exception e) {
            //不阻塞程序运行
        }
    }

    /**
     * 显示"VS"
     */
    public void showVs() {
        // Stops the blink cycle. A later setInPlay replaces "VS" with the score.
        mHandler.removeCallbacks(mBlinkTask);
        mInPlay = false;
        setText("VS");
    }

    private void blinkIfNecessary() {
        String scoreText = new StringBuilder().append(mHomeScore)
                .append(mInPlay ? " : " : " - ").append(mAwayScore).toString();
        SpannableString ss = new SpannableString(scoreText);
        // Clearing first keeps at most one BlinkTask pending.
        mHandler.removeCallbacks(mBlinkTask);
        if (mInPlay) {
            if (mAttached) {
                mHandler.postDelayed(mBlinkTask, 500);
            }
            // mShow starts true, so the first pass shows the colon and later passes alternate it
            // between visible and transparent.
            if (!mShow) {
                int start = scoreText.indexOf(":");
                int end = start + ":".length();
                int color = getResources().getColor(android.R.color.transparent);
                ss.setSpan(new ForegroundColorSpan(color), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mShow = !mShow;
        }

        setText(ss);
    }

    protected class BlinkTask implements Runnable {
        @Override
        public void run() {
            try {
                // Each run re-posts itself through blinkIfNecessary while the view is in play and
                // attached.
                blinkIfNecessary();
            } catch (Exception e) {

            }
        }
    }
}
