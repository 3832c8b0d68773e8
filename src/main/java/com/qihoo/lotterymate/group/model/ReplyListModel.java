/*
 * Holds a parsed reply-list response and builds the query map used to request one page of replies.
 * fastjson fills the code, message and payload from the xCode, xMessage and xValue keys. The
 * nested ReplyValue carries paging numbers and the reply list. When its msgreplyList string is
 * set, that string is parsed into a map of id to MsgReply. Each listed reply whose getCommentsOn
 * id is in that map is then linked to the reply it refers to. Because of this, msgReplies has to
 * be set before msgreplyList.
 */
package com.qihoo.lotterymate.group.model;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.util.HashMap;
import java.util.List;

public class ReplyListModel implements IModel {
	private final static String PID = "pid";
	private final static String GID = "gid";
	private final static String START = "start";
	private final static String COUNT = "count";
	private final static String ORDER = "order";

	@JSONField(name = "xCode")
	private int code;
	@JSONField(name = "xValue")
	private ReplyValue replyValue;
	@JSONField(name = "xMessage")
	private String message;

	/**
	 * Returns null for a null body. Otherwise pid and gid go in as given, and start, count and
	 * order become decimal strings, so a start of 20 is sent as "20".
	 */
	public static HashMap<String, String> formatRequestParms(PostsListRequestBody body) {
		if (null == body)
			return null;

		HashMap<String, String> map = new HashMap<String, String>();
		map.put(PID, body.getPid());
		map.put(GID, body.getGid());
		map.put(START, Integer.toString(body.getStart()));
		map.put(COUNT, Integer.toString(body.getCount()));
		map.put(ORDER, Integer.toString(body.getOrder()));

		return map;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public ReplyValue getReplyValue() {
		return replyValue;
	}

	public void setReplyValue(ReplyValue replyValue) {
		this.replyValue = replyValue;
	}

	public class ReplyValue{
		@JSONField(name = "pageSize")
		private int pageSize;
		@JSONField(name = "total")
		private int msgNum;
		@JSONField(name = "page")
		private int start;
		@JSONField(name = "msglist")
		private List<MsgReply> msgReplies;
		@JSONField(name = "msgreplyList")
		private String msgreplyList;
		/**
		 * Not read from JSON directly; setMsgreplyList fills it, keyed by the ids that replies
		 * point to through getCommentsOn.
		 */
		private HashMap<String, MsgReply> commensOn;

		public String getMsgreplyList() {
			return msgreplyList;
		}

		public void setMsgreplyList(String msgreplyList) {
			this.msgreplyList = msgreplyList;
			// Null, "" and "[]" skip parsing, which leaves commensOn and any existing reply links
			// untouched. Any other text is parsed as a JSON object mapping id to MsgReply.
			if (msgreplyList != null && !"".equals(msgreplyList) && !"[]".equals(msgreplyList)) {
				setCommensOn(JSONObject.parseObject(msgreplyList,
						new TypeReference<HashMap<String, MsgReply>>() {
						}));
			}
		}

		public List<MsgReply> getMsgReplies() {
			return msgReplies;
		}

		public void setMsgReplies(List<MsgReply> msgReplies) {
			this.msgReplies = msgReplies;
		}

		public HashMap<String, MsgReply> getCommensOn() {
			return commensOn;
		}

		public void setCommensOn(HashMap<String, MsgReply> commensOn) {
			this.commensOn = commensOn;
			// The loop reads msgReplies, so that list must already be set, and commensOn must be
			// non-null. A reply whose referenced id is missing from the map gets no link.
			for (MsgReply msgReply : msgReplies) {
				if (commensOn.containsKey(msgReply.getCommentsOn())) {
					msgReply.setMsgReply(commensOn.get(msgReply.getCommentsOn()));
				}
			}
		}

		/**
		 * @return the totalPage
		 */
		public int getTotalPage() {
			int totalPage = 0;
			if (getPageSize() != 0) {
				if (getMsgNum() != 0) {
					// Rounds up: a total of 25 with pageSize 10 gives 2 + 1 = 3 pages, and a total
					// of 20 gives exactly 2. A zero pageSize or zero total returns 0, which also
					// avoids dividing by zero.
					totalPage = getMsgNum() / getPageSize() + (getMsgNum() % getPageSize() != 0 ? 1 : 0);
				}
			}
			return totalPage;
		}

		/**
		 * @return the pageSize
		 */
		public int getPageSize() {
			return pageSize;
		}

		/**
		 * @param pageSize
		 *            the pageSize to set
		 */
		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		/**
		 * @return the msgNum
		 */
		public int getMsgNum() {
			return msgNum;
		}

		/**
		 * @param msgNum
		 *            the msgNum to set
		 */
		public void setMsgNum(int msgNum) {
			this.msgNum = msgNum;
		}

		/**
		 * @return the start
		 */
		public int getStart() {
			return start;
		}

		/**
		 * @param start
		 *            the start to set
		 */
		public void setStart(int start) {
			this.start = start;
		}
	}
}
