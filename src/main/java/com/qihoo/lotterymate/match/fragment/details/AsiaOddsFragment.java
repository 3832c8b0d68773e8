/*
 * Makes the shared OddsFragment behaviour show Asia odds by returning OddsHelper.TYPE_ASIA from
 * getOddsType. Its click, network-error and response-intercept callbacks do nothing.
 */
package com.qihoo.lotterymate.match.fragment.details;

import android.view.View;

import com.qihoo.lotterymate.match.OddsHelper;

/**
 * 亚盘fragment
 *
 * @Description: 亚盘fragment
 */
public class AsiaOddsFragment extends OddsFragment {

    @Override
    protected int getOddsType() {
        return OddsHelper.TYPE_ASIA;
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
