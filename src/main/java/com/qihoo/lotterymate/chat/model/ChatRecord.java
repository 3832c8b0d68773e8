/*
 * Models one chat line: who sent it, whether it came from an admin, and the send and
 * acknowledgement states of an outgoing message. Four parse factories build records from a
 * received message, an admin live unit, the user's own say unit, or a JSON history item, and each
 * sets the flags for its source. getType then uses isAdmin and the configured own qid to pick the
 * record's ChatItemType.
 */
package com.qihoo.lotterymate.chat.model;

import android.text.TextUtils;

import com.qihoo.lotterymate.chat.ChatConfig;
import com.qihoo.lotterymate.chat.adapter.ChatItem;
import com.qihoo.lotterymate.chat.api.unit.LiveUnit;
import com.qihoo.lotterymate.chat.api.unit.MessageUnit;
import com.qihoo.lotterymate.chat.api.unit.SayUnit;
import com.qihoo.lotterymate.utils.JsonUtils;

import org.json.JSONObject;

public class ChatRecord {

	/**
	 * 发送消息的状态
	 */
	public static enum SendState {
		/**
		 * Records start at SENDING. Only parse(SayUnit) keeps it; the other factories set SUCCESS.
		 */
		SENDING, SUCCESS, FAILURE
	}

	/**
	 * 等待消息响应的状态
	 */
	public static enum AckState {
		/**
		 * Only parse(SayUnit) leaves a record WAITING; the others set SUCCESS, and nothing in this
		 * class sets FORBIDDEN.
		 */
		WAITING, SUCCESS, FORBIDDEN, // 禁言用户
	}

	/**
	 * Used as the id of live and say records, which carry no server message id.
	 */
	public static final int STATE_NONE = 0;

	private long id;
	private String content;
	private String time;
	private String qid;
	private String userName;
	private String userIcon;
	private String vt;

	private boolean isAdmin = false;
	/**
	 * isRealTime is true for the three unit factories and false for JSON history. isUnread is true
	 * only for incoming message and live records.
	 */
	private boolean isRealTime = false;
	private boolean isUnread = false;

	private SendState sendState = SendState.SENDING;
	private AckState ackState = AckState.WAITING;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getVt() {
		return vt;
	}

	public void setVt(String vt) {
		this.vt = vt;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public boolean isRealTime() {
		return isRealTime;
	}

	public void setRealTime(boolean isRealTime) {
		this.isRealTime = isRealTime;
	}

	public boolean isUnread() {
		return isUnread;
	}

	public void setUnread(boolean isUnread) {
		this.isUnread = isUnread;
	}

	public void setSendState(SendState sendState) {
		this.sendState = sendState;
	}

	public SendState getSendState() {
		return this.sendState;
	}

	public boolean isSending() {
		return this.sendState == SendState.SENDING;
	}

	public boolean isSendFailure() {
		return this.sendState == SendState.FAILURE;
	}

	public void setAckState(AckState ackState) {
		this.ackState = ackState;
	}

	public AckState getAckState() {
		return this.ackState;
	}

	public boolean isWaitingAck() {
		return this.ackState == AckState.WAITING;
	}

	public boolean isForbidden() {
		return this.ackState == AckState.FORBIDDEN;
	}

	public void read() {
		this.isUnread = false;
	}

	public ChatItem.ChatItemType getType() {
		ChatItem.ChatItemType type;
		// Admin takes priority over ownership, so an admin record is ADMIN even when its qid
		// matches the current user. A null own qid always gives OTHER.
		if (isAdmin) {
			type = ChatItem.ChatItemType.ADMIN;
		} else {
			final String myQid = ChatConfig.getQid();
			if (myQid != null && myQid.equals(qid)) {
				type = ChatItem.ChatItemType.ME;
			} else {
				type = ChatItem.ChatItemType.OTHER;
			}
		}
		return type;
	}

	/**
	 * A message received from another client: it is real-time, unread, and SUCCESS on both states.
	 */
	public static ChatRecord parse(MessageUnit msg) {
		final ChatRecord cr = new ChatRecord();
		cr.id = msg.getMessageId();
		cr.content = msg.getContent();
		cr.time = msg.getTime();
		cr.qid = msg.getFromClientId();
		cr.userName = msg.getFromClientName();
		cr.userIcon = msg.getFromClientIcon();
		cr.vt = msg.getVt();
		cr.isAdmin = false;
		cr.isRealTime = true;
		cr.isUnread = true;
		cr.sendState = SendState.SUCCESS;
		cr.ackState = AckState.SUCCESS;
		return cr;
	}

	public static ChatRecord parse(LiveUnit live) {
		final ChatRecord cr = new ChatRecord();
		cr.id = STATE_NONE;
		if (TextUtils.isEmpty(live.getMinute())) {
			cr.content = live.getContent();
		} else {
			cr.content = live.getMinute() + "'\u3000" + live.getContent();
		}
		cr.time = live.getTime();
		cr.qid = live.getFromClientId();
		cr.userName = live.getFromClientName();
		cr.userIcon = live.getFromClientIcon();
		cr.isAdmin = true;
		cr.isRealTime = true;
		cr.isUnread = true;
		cr.sendState = SendState.SUCCESS;
		cr.ackState = AckState.SUCCESS;
		return cr;
	}

	/**
	 * The user's own outgoing line takes its sender fields from ChatConfig. It starts read,
	 * SENDING and WAITING, and its id stays STATE_NONE until setId is called.
	 */
	public static ChatRecord parse(SayUnit say) {
		final ChatRecord cr = new ChatRecord();
		cr.id = STATE_NONE;
		cr.content = say.getContent();
		cr.time = say.getTime();
		cr.qid = ChatConfig.getQid();
		cr.userName = ChatConfig.getUserName();
		cr.userIcon = ChatConfig.getUserIcon();
		cr.vt = say.getVt();
		cr.isAdmin = false;
		cr.isRealTime = true;
		cr.isUnread = false;
		cr.sendState = SendState.SENDING;
		cr.ackState = AckState.WAITING;
		return cr;
	}

	/**
	 * Returns null for a null object. The record is admin when "from_op" is non-empty. It is never
	 * real-time or unread, and vt is not read.
	 */
	public static ChatRecord parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		final ChatRecord cr = new ChatRecord();
		cr.id = JsonUtils.getJsonLong(json, "id");
		cr.content = JsonUtils.getJsonString(json, "content");
		cr.time = JsonUtils.getJsonString(json, "ctime");
		cr.qid = JsonUtils.getJsonString(json, "author");
		cr.userName = JsonUtils.getJsonString(json, "userName");
		cr.userIcon = JsonUtils.getJsonString(json, "imageUrl");
		cr.isAdmin = !TextUtils.isEmpty(JsonUtils.getJsonString(json, "from_op"));
		cr.isRealTime = false;
		cr.isUnread = false;
		cr.sendState = SendState.SUCCESS;
		cr.ackState = AckState.SUCCESS;
		return cr;
	}

}
