/*
 * Uses the base multi-select member list as it is: same row layout, binding and tap-to-toggle
 * selection.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;

/**
 * 全体球员多选（设置管理员）
 */
public class AllMemberCheckAdapter extends BaseMemberCheckAdapter {

    public AllMemberCheckAdapter(Context context) {
        super(context);
    }
}
