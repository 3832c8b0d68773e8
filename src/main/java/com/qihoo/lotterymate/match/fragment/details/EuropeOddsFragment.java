package com.qihoo.lotterymate.match.fragment.details;

import android.view.View;

/**
 * 欧赔
 */
public class EuropeOddsFragment extends OddsFragment {

    @Override
    protected int getOddsType() {
        return 1;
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
