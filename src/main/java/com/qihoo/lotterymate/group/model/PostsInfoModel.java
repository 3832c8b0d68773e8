/*
 * Parses the post-detail answer, whose xValue becomes a PostInfo, on top of the shared
 * AppCommenModel fields. formatRequestParms is static and returns only gid and pid, with no time
 * stamp or signature, unlike DeletePostModel.
 */
package com.qihoo.lotterymate.group.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.AppCommenModel;

import java.util.HashMap;

/**
 * 贴子详情
 */
public class PostsInfoModel extends AppCommenModel {
	private static final String GID = "gid";
	private static final String PID = "pid";

	@JSONField(name = "xValue")
	private PostInfo postInfo;

	public static HashMap<String, String> formatRequestParms(String gid, String pid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(GID, gid);
		map.put(PID, pid);
		return map;
	}

	/**
	 * Null when the answer has no xValue.
	 */
	public PostInfo getPostInfo() {
		return postInfo;
	}

	public void setPostInfo(PostInfo postInfo) {
		this.postInfo = postInfo;
	}
}
