/*
 * Integer array model; getItemType returns a new Integer zero, with the boxing-constructor lint
 * warning suppressed.
 */
package com.qihoo.lotterymate.match.model;

import android.annotation.SuppressLint;

import com.qihoo.lotterymate.server.model.BaseArrayModel;

public class LiveLinkMatchModel extends BaseArrayModel<Integer> {
    @SuppressLint("UseValueOf")
    @Override
    public Integer getItemType() {
        return new Integer(0);
    }
}
