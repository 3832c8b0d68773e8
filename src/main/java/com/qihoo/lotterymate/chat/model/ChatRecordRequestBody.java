/*
 * Collects a chat history query and turns it into string request parameters; getParams can be
 * called again after setPage to fetch the next page with the same cursor.
 */
package com.qihoo.lotterymate.chat.model;

import java.util.HashMap;

/**
 * 请求聊天历史记录的参数: 房间, 页码, 每页条数, 顺序 (false: 新的在前), 游标 (-1: 从最新一条开始,
 * 之后用第一页返回的 cursor, 翻页时不受新消息影响)。
 */
public class ChatRecordRequestBody {

	private int roomId;
	private int page;
	private int count;
	/**
	 * false asks for descending order.
	 */
	private boolean order;
	private long cursor;

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setOrder(boolean order) {
		this.order = order;
	}

	public void setCursor(long cursor) {
		this.cursor = cursor;
	}

	/**
	 * Unset fields go out as their defaults: "0" for room, page, count and cursor, and "desc" for
	 * order; the cursor is -1 only when set to it.
	 */
	public HashMap<String, String> getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("roomId", String.valueOf(roomId));
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		params.put("order", order ? "asc" : "desc");
		params.put("cursor", String.valueOf(cursor));
		return params;
	}
}
