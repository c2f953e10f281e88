/*
 * Joins one User to one Activity. The launch screen saves one row per member, launcher included,
 * with isVote false; queries by act list the members.
 */
package com.fentatia.cw.time.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;

/**
 * 活动参与人：是否已投票，以及所投的时间
 */
public class ActUser extends BmobObject {
	private Activity act;
	private User user;
	private Boolean isVote;
	private BmobDate voteTime;

	public Activity getAct() {
		return act;
	}

	public void setAct(Activity act) {
		this.act = act;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Boolean getIsVote() {
		return isVote;
	}

	public void setIsVote(Boolean isVote) {
		this.isVote = isVote;
	}

	public BmobDate getVoteTime() {
		return voteTime;
	}

	public void setVoteTime(BmobDate voteTime) {
		this.voteTime = voteTime;
	}
}
