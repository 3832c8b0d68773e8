/*
 * Base list row carrying an integer type fixed at construction, read back through getType.
 */
package com.qihoo.lotterymate.match.model.old.adapteritem;

public class ExpandItem {

	private final int type;

	public ExpandItem(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
