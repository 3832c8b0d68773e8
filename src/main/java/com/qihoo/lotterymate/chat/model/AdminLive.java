/*
 * Holds one admin live-commentary entry, built by one of the two parse factories from either a
 * server JSON object or a LiveUnit. Both factories split the text at its last "[" into the
 * commentary content and a trailing bracketed vs part. After that the fields are only read through
 * getters.
 */
package com.qihoo.lotterymate.chat.model;

import com.qihoo.lotterymate.chat.api.unit.LiveUnit;
import com.qihoo.lotterymate.utils.JsonUtils;

import org.json.JSONObject;

public class AdminLive {
	
	private String id;
	private String matchId;
	private String time;
	private String text;
	private String content;
	private String vs;

	public String getId() {
		return id;
	}

	public String getMatchId() {
		return matchId;
	}

	public String getTime() {
		return time;
	}

	public String getText() {
		return text;
	}
	
	public String getContent() {
		return content;
	}
	
	public String getVs() {
		return vs;
	}

	/**
	 * Returns null for a null object. Example: LiveInfo "Goal[A vs B]" gives content "Goal" and vs
	 * "[A vs B]", with the bracket kept in vs. Because lastIndexOf is used, "a[b]c[d]" splits
	 * before "[d]".
	 */
	public static AdminLive parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		AdminLive admin = new AdminLive();
		admin.id = JsonUtils.getJsonString(json, "LiveID");
		admin.matchId = JsonUtils.getJsonString(json, "MatchID");
		admin.time = JsonUtils.getJsonString(json, "Time");
		admin.text = JsonUtils.getJsonString(json, "LiveInfo");
		// the trailing "[...]" part of the text is split off as the vs info
		int index = admin.text.lastIndexOf("[");
		if (index >= 0) {
			admin.content = admin.text.substring(0, index);
			admin.vs = admin.text.substring(index);
		} else {
			admin.content = admin.text;
			admin.vs = "";
		}
		return admin;
	}
	
	/**
	 * The unit carries no ids, so id and matchId are empty strings, and time takes the match
	 * minute instead of a clock time.
	 */
	public static AdminLive parse(LiveUnit live) {
		if (live == null) {
			return null;
		}
		AdminLive admin = new AdminLive();
		admin.id = "";
		admin.matchId = "";
		admin.time = live.getMinute();
		admin.text = live.getContent();
		int index = admin.text.lastIndexOf("[");
		if (index >= 0) {
			admin.content = admin.text.substring(0, index);
			admin.vs = admin.text.substring(index);
		} else {
			admin.content = admin.text;
			admin.vs = "";
		}
		return admin;
	}

}
