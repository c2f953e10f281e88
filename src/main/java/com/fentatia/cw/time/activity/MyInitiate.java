/*
 * Shows an activity's candidate times as a donut chart of vote shares beside a list, and lets the
 * user choose the activity's final time. onCreate binds the views, then initView reads the "act"
 * extra, shows its name and type icon, and queries Bmob for the ActTime rows that point at it. On
 * success, initData builds one pie slice and one list row per time. Tapping a row sets that time
 * on the activity and updates it on the server, and a successful update calls initView again to
 * rebuild the chart and the list. The home text or the arrow closes the screen.
 */
package com.fentatia.cw.time.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.fentatia.cw.time.bean.ActTime;
import com.fentatia.cw.time.bean.User;
import com.fentatia.cw.time.tool.Constant;
import com.fentatia.cw.time.tool.DountChartView;
import com.fentatia.cw.time.tool.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.PieData;

public class MyInitiate extends Activity implements View.OnClickListener{
	
	private DountChartView myChartView;
	private LinkedList<PieData> lPieData;
	
	private ListView myinit_list;
	private TextView bt_home;
	private ImageView image_home;
	private TextView myinit_name;
	private ImageView myinit_icon;

	private ActTime voteTime;
	private User user;
	private com.fentatia.cw.time.bean.Activity activity;
	
	/**
	 * Colors and icons are indexed by row, so initData can draw at most three times; a fourth
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private int color[] = 
		{Color.rgb(136, 79, 169),Color.rgb(165,170,176),Color.rgb(32, 168, 220)};
	private int icon[] = {R.drawable.icon_16,R.drawable.icon_17,R.drawable.icon_19};
	
	/**
	 * Paired by index with itemID, and the same keys are used for the row maps built in initData.
	 */
	String flag[] = {"icon", "time", "vote"};
	int itemID[] = {R.id.init_itemIcon, R.id.init_itemTime, R.id.init_itemVote};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinit);
		
		bt_home = (TextView) findViewById(R.id.launch_namemain_textview);
		image_home = (ImageView) findViewById(R.id.launch_arrow_imageview);
		myinit_list = (ListView) findViewById(R.id.myinit_list);
		myChartView = (DountChartView) findViewById(R.id.dountChartView1);
		myinit_name = (TextView) findViewById(R.id.myinit_name);
		myinit_icon = (ImageView) findViewById(R.id.myinit_icon);
		
		initView();
		
		bt_home.setOnClickListener(this);
		image_home.setOnClickListener(this);
		
	}

	private void initView(){
		BmobQuery<ActTime> query = new BmobQuery<ActTime>();
		user = User.getCurrentUser(getApplicationContext(), User.class);
		// The extra must be present, since its name and type are read right away.
		activity = (com.fentatia.cw.time.bean.Activity) getIntent().getSerializableExtra("act");
		
		myinit_name.setText(activity.getActName());
		myinit_icon.setImageResource(Constant.ACTICON[activity.getActType()-1]);
		
		// Matches the ActTime rows whose "act" field refers to this activity.
		query.addWhereEqualTo("act", activity);
		query.findObjects(this, new FindListener<ActTime>() {
			
			@Override
			public void onSuccess(List<ActTime> arg0) {
				
				initData(arg0, activity);
			}
			
			@Override
			public void onError(int arg0, String arg1) {
				Tool.myToast(getApplicationContext(), "加载失败");
			}
		});
	}
	
	//刷新图表和列表视图
	private void initData(final List<ActTime> timeList, final com.fentatia.cw.time.bean.Activity act){
			
		// Fresh lists on each call, so a reload after a vote replaces the chart data instead of
		// adding to it.
		lPieData = new LinkedList<PieData>();
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
			
			//计算票数总和
			float total = 0;
			for(ActTime time : timeList){
				total += time.getCount();
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("MMMdd日 EEE");  
			
			for(int i = 0; i < timeList.size(); i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("icon", icon[i]);
				String strTime = timeList.get(i).getVoteTime().getDate();
				map.put("time", strTime);
				// Rows start unselected; the one whose date string equals the activity's current
				// vote time gets the selected mark.
				map.put("vote", R.drawable.init_select);
				// An activity with no chosen time yet leaves every row unselected.
				if(act.getVoteTime()!=null){
					if(act.getVoteTime().getDate().equals(strTime)){
						voteTime = timeList.get(i);
						map.put("vote", R.drawable.init_selected);
					}
				}
				// Each slice is a share of all votes. Example: counts 2, 1 and 1 give 50, 25 and
				// 25. With no votes yet every share is 0.
				lPieData.add(new PieData(timeList.get(i).getVoteTime().getDate(), "", 
			    		total == 0 ? 0 : timeList.get(i).getCount()/total*100, color[i]));
				list.add(map);
			}
			
			//为表格赋值
			myChartView.resetData(lPieData);
			//加载适配器，添加内容
		    MyListAdapter listAdapter = new MyListAdapter(getApplicationContext(), list, R.layout.init_listview, flag, itemID);
			myinit_list.setAdapter(listAdapter);

			myinit_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
					// The tapped position indexes timeList directly, because the rows were built
					// in the same order.
					act.setVoteTime(timeList.get(arg2).getVoteTime());
					act.update(getApplicationContext(), new UpdateListener() {
						
						@Override
						public void onSuccess() {
							Tool.myToast(getApplicationContext(), "修改成功");
							// Reloading runs the query again and rebuilds the chart and the list.
							initView();
						}
						
						@Override
						public void onFailure(int arg0, String arg1) {
							Tool.myToast(getApplicationContext(), "修改失败");
						}
					});
					
				}
			});
	}
	
	@Override
	public void onClick(View v) {
		// Either header view closes the screen.
		if(v == bt_home || v == image_home){
			finish();
		}
	}

}
