/*
 * Shared mutable settings and the icon table that turns an activity type into a drawable.
 */
package com.fentatia.cw.time.tool;

import com.fentatia.cw.time.R;

/**
 * 全局设置：提醒音效编号、声音和震动开关、活动类型图标
 */
public class Constant {
	/**
	 * Mutable statics: every screen sees the latest value for the life of the process.
	 */
	public static int soundId = 1;
	public static boolean SOUND = true;
	public static boolean SHOCK = true;
	/** 按 actType - 1 取图标：会议、娱乐、聚餐、运动、其他 */
	public static final int[] ACTICON = { R.drawable.icon_the_meeting,
			R.drawable.icon_entertainment, R.drawable.icon_dinner,
			R.drawable.icon_movement, R.drawable.icon_plus };
}
