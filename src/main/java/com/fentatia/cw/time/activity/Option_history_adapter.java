/*
 * SimpleAdapter with nothing added: each row map's values under the from keys fill the views with
 * the matching to ids.
 */
package com.fentatia.cw.time.activity;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 历史活动列表的适配器
 */
public class Option_history_adapter extends SimpleAdapter {
	public Option_history_adapter(Context context, ArrayList<HashMap<String, Object>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
