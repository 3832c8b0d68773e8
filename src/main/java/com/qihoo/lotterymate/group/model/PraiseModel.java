/*
 * Sends a post's gid and pid to like or unlike it, and reads the shared AppCommenModel answer.
 */
package com.qihoo.lotterymate.group.model;

import com.qihoo.lotterymate.model.AppCommenModel;

import java.util.HashMap;

/**
 * 贴子点赞/取消点赞, 成功时xMessage为"add"或"del"
 */
public class PraiseModel extends AppCommenModel {
	private static final String GID = "gid";
	private static final String PID = "pid";

	/**
	 * Returns a plain map of the two ids, with no time or signature added.
	 */
	public HashMap<String, String> formatRequestParms(String gid, String pid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(GID, gid);
		map.put(PID, pid);
		return map;
	}
}
