package com.qihoo.lotterymate.group.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.forum.UrlOSPair;
import com.qihoo.lotterymate.widgets.photopannel.ThumbData;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴子列表中的一条贴子; 有teamId的是球队动态
 */
public class PostListItem {

	@JSONField(name = "pid")
	private String pid;
	@JSONField(name = "gid")
	private String gid;
	@JSONField(name = "teamId")
	private String teamId;
	@JSONField(name = "qid")
	private String qid;
	@JSONField(name = "userName")
	private String userName;
	@JSONField(name = "teamNickName")
	private String teamNickName;
	@JSONField(name = "sex")
	private String sex;
	/** 1: 管理员 */
	@JSONField(name = "level")
	private int level;
	@JSONField(name = "imgUrl")
	private String imgUrl;
	@JSONField(name = "content")
	private String content;
	@JSONField(name = "creatTime")
	private String creatTime;
	/** 当前用户是否已赞, 1: 已赞 */
	@JSONField(name = "like")
	private int like;
	@JSONField(name = "support")
	private int support;
	@JSONField(name = "msgNum")
	private int msgNum;
	/** 0: 普通, 1: 置顶, 2: 公告 */
	@JSONField(name = "type")
	private int type;
	@JSONField(name = "groupName")
	private String groupName;
	@JSONField(name = "hotGroupName")
	private String hotGroupName;
	@JSONField(name = "hotGroupIcon")
	private String hotGroupIcon;
	@JSONField(name = "img")
	private List<UrlOSPair> img;

	/**
	 * 图片的缩略图与原图
	 */
	public List<ThumbData> getThumbList() {
		List<ThumbData> thumbs = new ArrayList<ThumbData>();
		if (img != null) {
			for (UrlOSPair pair : img) {
				thumbs.add(new ThumbData(pair.getUrlS(), pair.getUrlO()));
			}
		}
		return thumbs;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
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

	public String getTeamNickName() {
		return teamNickName;
	}

	public void setTeamNickName(String teamNickName) {
		this.teamNickName = teamNickName;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public int getSupport() {
		return support;
	}

	public void setSupport(int support) {
		this.support = support;
	}

	public int getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(int msgNum) {
		this.msgNum = msgNum;
	}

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

	public void setImg(List<UrlOSPair> img) {
		this.img = img;
	}
}
