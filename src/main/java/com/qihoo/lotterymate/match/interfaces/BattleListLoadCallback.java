/*
 * Two hooks: load data before the header, load after the bottom.
 */
package com.qihoo.lotterymate.match.interfaces;

/**
 * 通过上拉 下拉 去判断之前和之后是否还有数据
 */
public interface BattleListLoadCallback {
    void onLoadDateBeforHeader();

    void onLoadDateAfterBottom();
}
