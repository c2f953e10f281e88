/*
 * Feedback record with setters only; user links the sender and startnum holds the rating.
 */
package com.fentatia.cw.time.bean;

import cn.bmob.v3.BmobObject;

/**
 * 用户意见：评分、内容和联系方式
 */
public class Suggestion extends BmobObject {
	private User user;
	private Integer startnum;
	private String content;
	private String way;

	public void setUser(User user) {
		this.user = user;
	}

	public void setStartnum(Integer startnum) {
		this.startnum = startnum;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setWay(String way) {
		this.way = way;
	}
}
