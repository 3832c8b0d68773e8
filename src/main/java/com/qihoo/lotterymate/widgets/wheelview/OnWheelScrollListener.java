package com.qihoo.lotterymate.widgets.wheelview;

/**
 * WheelView滚动监听器接口
 */
public interface OnWheelScrollListener {
    /**
     * 回调，wheel开始滚动时触发
     *
     * @param wheel 开始滚动的WheelView
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
