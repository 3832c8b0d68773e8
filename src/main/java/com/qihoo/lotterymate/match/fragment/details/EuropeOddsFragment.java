/*
 * Makes OddsFragment show European odds by returning OddsHelper.TYPE_EUROPE; click, network-error
 * and intercept callbacks do nothing.
 */
package com.qihoo.lotterymate.match.fragment.details;

import android.view.View;

import com.qihoo.lotterymate.match.OddsHelper;

/**
 * 欧赔
 */
public class EuropeOddsFragment extends OddsFragment {

    @Override
    protected int getOddsType() {
        return OddsHelper.TYPE_EUROPE;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onNetError() {

    }

    @Override
    public void onResponseIntercept() {

    }

}
