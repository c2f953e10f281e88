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
 * 我的发起：候选时间列表的适配器
 */
public class MyListAdapter extends SimpleAdapter {
	public MyListAdapter(Context context, ArrayList<HashMap<String, Object>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
