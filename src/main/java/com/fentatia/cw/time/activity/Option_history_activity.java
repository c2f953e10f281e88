/*
 * Lists the activities the signed-in user has joined, showing each one's name and vote time, and
 * offers a confirm panel for clearing the list. findInfoFromBmob builds the empty data list and
 * the views, then queries the user's ActUser records. Each result is appended to data and the list
 * adapter is rebuilt. The delete control toggles the confirm panel; its OK clears data locally and
 * its cancel hides the panel.
 */
package com.fentatia.cw.time.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.FindListener;

import com.fentatia.cw.time.bean.ActUser;
import com.fentatia.cw.time.bean.User;
import com.fentatia.cw.time.tool.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 历史活动（配合Option_history_adapter使用）
 */
public class Option_history_activity extends Activity implements View.OnClickListener {
	private RelativeLayout option_back;
	ListView listview;
	ImageButton delete_bt;
	ImageButton cancel_bt;
	ImageButton ok_bt;
	ImageView img,img_cancel,img_ok;
	RelativeLayout mydialog,mydialog1;
	private User user;
	
	/**
	 * Row map keys; flag[i] is shown in view ItemIDs[i], so the two arrays must stay the same
	 * length and in the same order.
	 */
	String[] flag = { "option_history_name", "option_history_date"};
	int[] ItemIDs = { R.id.option_history_listview_name,
			R.id.option_history_listview_date };
	/**
	 * Backing list shared by the adapter, addListData and deleteall. It must exist before init
	 * builds the first adapter.
	 */
	ArrayList<HashMap<String, Object>> data;
	private Option_history_adapter adapter;
	private Handler handler;
	private com.fentatia.cw.time.bean.Activity activity;
	private RelativeLayout option_history_dialog;
	
	@Override
	public void onClick(View v) {
		if(v == option_back){
			this.finish();
		}else if(v == delete_bt){
			// The delete control toggles the panel. A tap on the panel itself also toggles it, and
			// since the panel is then visible, that tap hides it.
			if(mydialog.getVisibility()==View.VISIBLE){
				mydialog.setVisibility(View.INVISIBLE);
			}else{
				mydialog.setVisibility(View.VISIBLE);
			}
		}else if(v == mydialog){
			if(mydialog.getVisibility()==View.VISIBLE){
				mydialog.setVisibility(View.INVISIBLE);
			}else{
				mydialog.setVisibility(View.VISIBLE);
			}
		}else if(v == cancel_bt){
			mydialog.setVisibility(View.INVISIBLE);
		}else if (v == ok_bt) {
			deleteall();
			mydialog.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findInfoFromBmob creates data and calls init before querying. This ensures the list view
		// and its empty adapter exist before any result arrives.
		findInfoFromBmob();
	}
	
	private void findInfoFromBmob() {
		data = new ArrayList<HashMap<String, Object>>();
		init();
		user = BmobUser.getCurrentUser(Option_history_activity.this, User.class);// 获取当前的用户 
		BmobQuery<ActUser> bmobQuery = new BmobQuery<ActUser>();
		bmobQuery.addWhereEqualTo("user", user);// 查询当前用户参与的活动
		bmobQuery.include("act");
		// include("act") fetches the linked activity with each record, so its name and vote time
		// can be read. Each record adds one row, without a date while no time is fixed; on error
		// the list stays empty and a toast says so.
		bmobQuery.findObjects(Option_history_activity.this, new FindListener<ActUser>() {
			@Override
			public void onSuccess(List<ActUser> actUser) {
				for (ActUser act : actUser) {
					// When an activity has no vote time, null is passed and that row's date entry
					// is null.
					BmobDate voteTime = act.getAct().getVoteTime();
					initList(act.getAct().getActName(), voteTime == null ? null : voteTime.getDate());
				}
			}
			@Override
			public void onError(int i, String s) {
				Tool.myToast(getApplicationContext(), "加载失败");
			}
		});
	}
	
	//将活动添加至列表
	private void addListData(String actName, String voteTime) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(flag[0], actName);
		item.put(flag[1], voteTime);
		data.add(item);
		// A fresh adapter is built and set after each added row, so with n results the adapter is
		// replaced n times and the list shows every row added so far.
		adapter = new Option_history_adapter(getApplicationContext(), data,
				R.layout.option_history_listview, flag, ItemIDs);
		listview.setAdapter(adapter);
	}
	
	private void initList(String actName, String voteTime) {
		addListData(actName, voteTime);
	}
	
	/**
     * 初始化组件
     * 
     * @return void
     */
	private void init() {
		// init sets the content view itself, so it must run before any findViewById call in this
		// class.
		setContentView(R.layout.option_history_layout);
		option_back = (RelativeLayout) findViewById(R.id.option_back);
		listview = (ListView) findViewById(R.id.option_history_list);
		delete_bt = (ImageButton) findViewById(R.id.option_history_deleteAll_bt);
		cancel_bt = (ImageButton) findViewById(R.id.option_history_dialog_cancel);
		ok_bt = (ImageButton) findViewById(R.id.option_history_dialog_ok);
		mydialog = (RelativeLayout) findViewById(R.id.option_history_dialog);
		mydialog1 = (RelativeLayout) findViewById(R.id.option_history_dialog1);
		adapter = new Option_history_adapter(getApplicationContext(), data,
				R.layout.option_history_listview, flag, ItemIDs);
		listview.setAdapter(adapter);
		setClickListener();
	}
	
	private void setClickListener() {
		option_back.setOnClickListener(this);
		delete_bt.setOnClickListener(this);
		cancel_bt.setOnClickListener(this);
		ok_bt.setOnClickListener(this);
		// mydialog1 also gets this listener but matches no branch in onClick, so clicks on it do
		// nothing.
		mydialog.setOnClickListener(this);
		mydialog1.setOnClickListener(this);
	}
	
	/**
	 * Only the in-memory list is emptied and no server record is touched, so reopening the screen
	 * loads the records again.
	 */
	private void deleteall(){
		data.clear();
		listview.setAdapter(new Option_history_adapter(getApplicationContext(), data,
				R.layout.option_history_listview, flag, ItemIDs));
	}
	
	private void setImg(){
		img.setImageResource(R.drawable.option_history_dialog_img);
		img_cancel.setImageResource(R.drawable.option_history_dialog_cancel);
		img_ok.setImageResource(R.drawable.option_history_dialog_ok);
		
	}
	
}
