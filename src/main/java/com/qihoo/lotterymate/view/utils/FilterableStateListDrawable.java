/*
 * StateListDrawable whose addState can also take a colour filter, which is applied to that state's
 * drawable before the drawable is added.
 */
package com.qihoo.lotterymate.view.utils;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 每个状态可带一个ColorFilter的StateListDrawable：该状态的图片显示时套着它的滤镜
 */
public class FilterableStateListDrawable extends StateListDrawable {

    public void addState(int[] stateSet, Drawable drawable, ColorFilter colorFilter) {
        // 各状态的图片可能共用同一份ConstantState，mutate后滤镜才互不影响
        Drawable mutated = drawable.mutate();
        mutated.setColorFilter(colorFilter);
        // Adds the mutated drawable, so the filter stays with this state entry.
        addState(stateSet, mutated);
    }
}
