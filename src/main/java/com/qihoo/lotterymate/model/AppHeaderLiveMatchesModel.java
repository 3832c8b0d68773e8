/*
 * Parses the header's scrolling live matches as a BaseArrayModel of LiveItem.
 */
package com.qihoo.lotterymate.model;

import com.qihoo.lotterymate.server.model.BaseArrayModel;

/**
 * 头部滚动数据
 */
public class AppHeaderLiveMatchesModel extends BaseArrayModel<LiveItem> {
    
    @Override
	public LiveItem getItemType() {
		return new LiveItem();
	}
}
