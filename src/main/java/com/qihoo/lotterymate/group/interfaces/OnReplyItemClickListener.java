/*
 * Callback that hands the clicked reply object to its listener.
 */
package com.qihoo.lotterymate.group.interfaces;

import com.qihoo.lotterymate.group.model.MsgReply;

/**
 * 回复对象点击
 * 
 */
public interface OnReplyItemClickListener {

	public abstract void onReplyItemClick(MsgReply msgReply);
}
