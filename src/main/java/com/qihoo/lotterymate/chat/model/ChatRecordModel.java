/*
 * Parses one page of chat history. The top level holds xCode and xMessage, plus an xValue object
 * with paging fields and a msglist array that becomes ChatRecords. The instance is reused, so its
 * fields hold whatever the last parse got as far as setting.
 */
package com.qihoo.lotterymate.chat.model;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRecordModel implements IModel, ImodelManualParse {

	private int code;
	private String message;
	private long total;
	private int page;
	private int pageSize;
	private long cursor;
	private List<ChatRecord> chatRecordList = new ArrayList<ChatRecord>();

	/**
	 * Null input returns null after logging. Malformed JSON also returns null, possibly with code
	 * or message already overwritten. Without xValue only code and message change, and the old
	 * list and paging stay.
	 */
	@Override
	public IModel parse(String jsonString) {
		Log.d(getClass(), jsonString);
		if (jsonString == null) {
			return null;
		}
		final JSONObject jo;
		try {
			jo = new JSONObject(jsonString);
			this.code = JsonUtils.getJsonInt(jo, "xCode");
			this.message = JsonUtils.getJsonString(jo, "xMessage");

			final JSONObject json = JsonUtils.getJsonObject(jo, "xValue");
			if (json != null) {
				this.total = JsonUtils.getJsonLong(json, "total");
				this.page = JsonUtils.getJsonInt(json, "page");
				this.pageSize = JsonUtils.getJsonInt(json, "pageSize");
				this.cursor = JsonUtils.getJsonLong(json, "cursor");

				final JSONArray ja = JsonUtils.getJsonArray(json, "msglist");
				// Cleared only when xValue exists, so a missing msglist yields an empty list. A
				// non-object item makes getJSONObject throw, and the whole parse returns null.
				chatRecordList.clear();
				if (ja != null) {
					for (int i = 0, size = ja.length(); i < size; ++i) {
						final JSONObject jrecord = ja.getJSONObject(i);
						ChatRecord record = ChatRecord.parse(jrecord);
						if (record != null) {
							this.chatRecordList.add(record);
						}
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return this;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public long getTotal() {
		return total;
	}

	public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public long getCursor() {
		return cursor;
	}

	public List<ChatRecord> getChatRecordList() {
		return chatRecordList;
	}

}
