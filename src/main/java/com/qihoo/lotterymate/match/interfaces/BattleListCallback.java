/*
 * Callbacks for count changes, refresh, and opening a match's details.
 */
package com.qihoo.lotterymate.match.interfaces;

public interface BattleListCallback {

	void onDataChanged(int count);
	void onRefresh();
	void startMatchDetailsActivity(int matchId, boolean canKelly);
}
