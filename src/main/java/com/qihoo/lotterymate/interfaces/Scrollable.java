/*
 * Single check a scrolling view implements so touch handling can ask it, per MotionEvent, whether
 * refresh may begin.
 */
package com.qihoo.lotterymate.interfaces;

import android.view.MotionEvent;

public interface Scrollable {
    /**
     * 判断Scrollable是否滑到顶部/或许可以刷新
     */
    boolean canRefreshNow(MotionEvent ev);
}
