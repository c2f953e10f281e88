/*
 * Activity record saved by the launch screen with name, content, type, launcher and endTime. The
 * fixed-time screen reads it back and needs voteTime filled. It shares its name with
 * android.app.Activity, so screens use its full name.
 */
package com.fentatia.cw.time.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;

/**
 * 活动：actType 为 1..5（会议、娱乐、聚餐、运动、其他），endTime 为投票截止时间，
 * voteTime 为发起人确定的时间（确定之前为 null）
 */
public class Activity extends BmobObject {
	private String actName;
	private String actContent;
	private Integer actType;
	private BmobDate endTime;
	private BmobDate voteTime;
	/**
	 * Only a setter exists; the launcher is stored but not read through this class.
	 */
	private User lauchUser;

	public String getActName() {
		return actName;
	}

	public void setActName(String actName) {
		this.actName = actName;
	}

	public String getActContent() {
		return actContent;
	}

	public void setActContent(String actContent) {
		this.actContent = actContent;
	}

	public Integer getActType() {
		return actType;
	}

	public void setActType(Integer actType) {
		this.actType = actType;
	}

	public BmobDate getEndTime() {
		return endTime;
	}

	public void setEndTime(BmobDate endTime) {
		this.endTime = endTime;
	}

	public BmobDate getVoteTime() {
		return voteTime;
	}

	public void setVoteTime(BmobDate voteTime) {
		this.voteTime = voteTime;
	}

	public void setLauchUser(User lauchUser) {
		this.lauchUser = lauchUser;
	}
}
