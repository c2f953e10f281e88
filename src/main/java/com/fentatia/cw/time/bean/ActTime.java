/*
 * One candidate time of an activity: act links the owner, voteTime holds the proposed moment, and
 * count its votes. The launch screen saves count as 0.
 */
package com.fentatia.cw.time.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;

/**
 * 活动的一个候选时间及其票数
 */
public class ActTime extends BmobObject {
	private Activity act;
	private BmobDate voteTime;
	private Integer count;

	public void setAct(Activity act) {
		this.act = act;
	}

	public BmobDate getVoteTime() {
		return voteTime;
	}

	public void setVoteTime(BmobDate voteTime) {
		this.voteTime = voteTime;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
}
