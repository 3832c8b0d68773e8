package com.qihoo.lotterymate.widgets.wheelview;

/**
 * 改变WheelView值的监听器
 */
public interface OnWheelChangedListener {
    /**
     * 回调，WheelView 值已经变化
     *
     * @param wheel    值发生变化的WheelView
     * @param oldValue 旧值
     * @param newValue 新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
