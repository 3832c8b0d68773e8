/*
 * A single no-argument callback used to signal that a refresh should happen.
 */
package com.qihoo.lotterymate.interfaces;

public interface OnFragmentCallBack {
    void onFragmentCallBackRefresh();
}
