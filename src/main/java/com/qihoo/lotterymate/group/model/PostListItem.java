/*
 * One post row as fastjson reads it. It adds group, author, type and hot-group fields to what
 * BasePostItem holds, and it exposes the inherited thumbnails under a second name. Missing int
 * keys read as 0 and missing strings as null.
 */
package com.qihoo.lotterymate.group.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.forum.BasePostItem;
import com.qihoo.lotterymate.widgets.photopannel.ThumbData;

import java.util.List;

/**
 * 贴子列表中的一条贴子; 有teamId的是球队动态
 */
public class PostListItem extends BasePostItem {

	@JSONField(name = "gid")
	private String gid;
	@JSONField(name = "sex")
	private String sex;
	/** 1: 管理员 */
	@JSONField(name = "level")
	private int level;
	@JSONField(name = "imgUrl")
	private String imgUrl;
	/**
	 * The JSON key is spelled creatTime here but createTime in MsgReply, so the two classes cannot
	 * share one field mapping.
	 */
	@JSONField(name = "creatTime")
	private String creatTime;
	/** 0: 普通, 1: 置顶, 2: 公告 */
	@JSONField(name = "type")
	private int type;
	@JSONField(name = "groupName")
	private String groupName;
	@JSONField(name = "hotGroupName")
	private String hotGroupName;
	@JSONField(name = "hotGroupIcon")
	private String hotGroupIcon;

	/**
	 * Another name for the inherited getThumbs, returning the same list.
	 */
	public List<ThumbData> getThumbList() {
		return getThumbs();
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	/**
	 * A missing type key reads as 0, an ordinary post.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getHotGroupName() {
		return hotGroupName;
	}

	public void setHotGroupName(String hotGroupName) {
		this.hotGroupName = hotGroupName;
	}

	public String getHotGroupIcon() {
		return hotGroupIcon;
	}

	public void setHotGroupIcon(String hotGroupIcon) {
		this.hotGroupIcon = hotGroupIcon;
	}
}
