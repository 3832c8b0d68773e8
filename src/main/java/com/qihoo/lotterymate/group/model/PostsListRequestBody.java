/*
 * Plain holder for list request parameters; it sends nothing itself, and fields left unset keep
 * the defaults below.
 */
package com.qihoo.lotterymate.group.model;

/**
 * 贴子列表 (频道、热门、个人) 与跟帖列表的请求参数
 */
public class PostsListRequestBody {

	private String gid;
	private String pid;
	private String qid;
	/** 页码, 从1开始 */
	private int start = 1;
	/** 每页条数 */
	private int count = 20;
	/** 排序: 1 最新发帖, 2 最新回复 (跟帖列表 1 为按楼层) */
	private int order;
	/** 热门列表的游标, 负数不发送 */
	private long nonius = -1;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	/**
	 * Defaults to 1. Pages count from 1, so with count 20, start 3 covers items 41 to 60.
	 */
	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Defaults to 0, which is neither of the listed order values, until setOrder is called.
	 */
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public long getNonius() {
		return nonius;
	}

	public void setNonius(long nonius) {
		this.nonius = nonius;
	}
}
