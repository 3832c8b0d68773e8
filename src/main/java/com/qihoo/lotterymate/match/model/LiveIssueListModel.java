/*
 * Issue-list model filled by fastjson from "cur", "defult" and "issues". setIssues also copies
 * issues into issueList, which getDefaultIssue uses as its last fallback.
 */
package com.qihoo.lotterymate.match.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.util.ArrayList;
import java.util.List;

public class LiveIssueListModel implements IModel{
	
	@JSONField(name = "cur")
	private String currentIssue; //当前期
	
	@JSONField(name = "defult")
	private String defaultIssue; //默认期，视情况可能与当前期不一样
	
	@JSONField(name = "issues")
	private List<String> issues; //期列表

	private ArrayList<String> issueList = new ArrayList<String>();

	public String getCurrentIssue() {
		return currentIssue;
	}

	public void setCurrentIssue(String currentIssue) {
		this.currentIssue = currentIssue;
	}

	/**
	 * An empty default falls back to the current issue, and if that is empty too, to the first
	 * entry of issueList, so issueList needs at least one item. The chosen value is cached in
	 * defaultIssue.
	 */
	public String getDefaultIssue() {
		if (TextUtils.isEmpty(defaultIssue)) {
			if (TextUtils.isEmpty(currentIssue)) {
				defaultIssue = issueList.get(0);
			} else {
				defaultIssue = currentIssue;
			}
		}
		return defaultIssue;
	}

	public void setDefaultIssue(String defaultIssue) {
		this.defaultIssue = defaultIssue;
	}

	public List<String> getIssues() {
		return issues;
	}

	/**
	 * Appends to issueList rather than replacing it; a null or empty list leaves issueList
	 * unchanged.
	 */
	public void setIssues(List<String> issues) {
		this.issues = issues;
		
		if (issues != null && issues.size() > 0) {
			issueList.addAll(issues);
		}
	}

	public ArrayList<String> getIssueList() {
		return issueList;
	}

	
}
