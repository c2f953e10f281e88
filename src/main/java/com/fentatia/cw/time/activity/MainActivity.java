/*
 * Home screen: a wheel with four entries chooses which of the signed-in user's activity lists is
 * shown, and a flipper swaps the list for a panel of launch buttons that open
 * LaunchActivityOneActivity. Each load runs one backend query chosen by nowType and adds the
 * matching activities to activityList. Every new row also gets an empty user list in userList,
 * keyed by its index. One more query per new row then fills that row's users. Both collections
 * reach MyHomeListAdapter through mapData. With no signed-in user, the list is hidden and the
 * placeholder view is shown instead.
 */
package com.fentatia.cw.time.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import com.fentatia.cw.time.R;
import com.fentatia.cw.time.bean.ActUser;
import com.fentatia.cw.time.bean.User;
import com.fentatia.cw.time.tool.Constant;
import com.fentatia.cw.time.tool.PreferencesManager;
import com.fentatia.cw.time.tool.Tool;
import com.fentatia.cw.time.view.CbbListView;
import com.fentatia.cw.time.widget.MyAdapter;
import com.fentatia.cw.time.widget.TosGallery;
import com.fentatia.cw.time.widget.WheelView;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity implements View.OnClickListener,
		CbbListView.IXListViewListener, TosGallery.OnEndFlingListener {
	private Context context;
	private int nowPage = 0;
	private int pageIndex = 5;
	private CbbListView myListView;
	private MyHomeListAdapter myAdapter;
	private Dialog dialog;
	private ViewFlipper viewFlipper;
	private ArrayList<com.fentatia.cw.time.bean.Activity> myList;
	private List<com.fentatia.cw.time.bean.Activity> activityList;
	/**
	 * Maps a boxed Integer row index to the users linked to that row's activity. Each row gets an
	 * empty list before its own user query answers.
	 */
	private Map<Object, List<User>> userList;
	/**
	 * Key "1" holds activityList and key "2" holds userList, and the adapter reads both through
	 * this map. When new lists are created, they must be put here again before a new adapter is
	 * built.
	 */
	private Map<String, Object> mapData;
	private User user;
	private ImageView top_bt;
	/**
	 * Holds one icon per wheel entry, indexed by nowType, so it must stay in step with the four
	 * bitmaps added to mData.
	 */
	private int[] top_icon = { R.drawable.home_turn1, R.drawable.home_turn2,
			R.drawable.home_turn3, R.drawable.home_turn4 };
	/**
	 * Wheel position of the list shown: 0 runs queryMyVote, 1 queryMyWait, 2 queryMyInit and 3
	 * queryMyTime.
	 */
	private int nowType = 0;
	private RelativeLayout top_option;
	private WheelView wheelView;
	private ArrayList<Bitmap> mData;
	private LinearLayout lauch_plus;
	private LinearLayout lauch_dinner;
	private LinearLayout lauch_entertainment;
	private LinearLayout lauch_meeting;
	private LinearLayout lauch_movement;

	/**
	 * When true, the next query replaces activityList, userList and the adapter instead of
	 * appending to them.
	 */
	private boolean isRefresh = false;
	// Numbers the list queries; a reply to an older one than the latest is dropped.
	private int queryCount = 0;
	/**
	 * Built by queryMyVote, queryMyWait or queryMyTime, then given ordering and includes by
	 * queryAllActUser.
	 */
	private BmobQuery<ActUser> actUserQuery;
	
	private PreferencesManager manager;

	/**
	 * Reads the cached signed-in user; the rest of the class treats null as signed out.
	 */
	private void getCurrentUser() {
		user = BmobUser.getCurrentUser(context, User.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = new PreferencesManager(
				getApplicationContext());
		// The saved sound choice is copied into the shared Constant field at start, using 1 when
		// nothing was saved.
		Constant.soundId = manager.getInt("soundId", 1);
		context = getApplicationContext();
		XGPushManager.registerPush(context);
		getCurrentUser();
		setContentView(R.layout.activity_main);
		findViewById(R.id.home_bottomcenter).setOnClickListener(this);
		wheelView = (WheelView) findViewById(R.id.wheel);

		// Four wheel images, one per list type, whose order sets the positions used by nowType and
		// top_icon.
		mData = new ArrayList<Bitmap>();
		mData.add(BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.drawable.home_centerturn1));
		mData.add(BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.drawable.home_centerturn2));
		mData.add(BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.drawable.home_centerturn3));
		mData.add(BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.drawable.home_centerturn4));
		MyAdapter adapter = new MyAdapter(getApplicationContext());
		adapter.setData(mData);
		wheelView.setScrollCycle(true);
		wheelView.setAdapter(adapter);

		myListView = (CbbListView) findViewById(R.id.home_list);
		myListView.setXListViewListener(this);
		myListView.setPullLoadEnable(false);
		myListView.setCacheColorHint(Color.TRANSPARENT);
		top_bt = (ImageView) findViewById(R.id.home_top_turn);
		top_bt.setOnClickListener(this);
		top_option = (RelativeLayout) findViewById(R.id.top_option);
		top_option.setOnClickListener(this);
		findViewById(R.id.top_Rightoption).setOnClickListener(this);
		// A single progress dialog is reused: list actions show it and initData dismisses it.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.progress);
		viewFlipper = (ViewFlipper) findViewById(R.id.main_viewFlipper1);

		myList = new ArrayList<com.fentatia.cw.time.bean.Activity>();
		activityList = new ArrayList<com.fentatia.cw.time.bean.Activity>();
		mapData = new HashMap<String, Object>();
		userList = new HashMap<Object, List<User>>();
		mapData.put("1", activityList);
		mapData.put("2", userList);
		myAdapter = new MyHomeListAdapter(context, mapData);
		myListView.setAdapter(myAdapter);

		wheelView.setOnEndFlingListener(this);

		// When a user is signed in, push is registered again under the username, and only then are
		// row clicks wired; onResume loads the list.
		if (user != null) {
			
			XGPushManager.unregisterPush(context);
			XGPushManager.registerPush(context, user.getUsername());
			
			nowType = wheelView.getSelectedItemPosition();

			// Clicked positions run one ahead of activityList, so position 1 opens
			// activityList.get(0). The wheel is read again on each click, and each type opens its
			// own detail screen with the activity serialized under "act".
			myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					nowType = wheelView.getSelectedItemPosition();

					switch (nowType) {
					case 0:
						System.out.println("已投票");
						Intent intent = new Intent(MainActivity.this,
								VotedActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("act",
								activityList.get(arg2 - 1));
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					case 1:
						System.out.println("等我投票");
						Intent intent1 = new Intent(MainActivity.this,
								VotedModifyActivity.class);
						Bundle bundle1 = new Bundle();
						bundle1.putSerializable("act",
								activityList.get(arg2 - 1));
						intent1.putExtras(bundle1);
						startActivity(intent1);
						break;
					case 2:
						System.out.println("我的发起");
						Intent intent2 = new Intent(MainActivity.this,
								MyInitiate.class);
						Bundle bundle2 = new Bundle();
						bundle2.putSerializable("act",
								activityList.get(arg2 - 1));
						intent2.putExtras(bundle2);
						startActivity(intent2);
						break;
					case 3:
						System.out.println("已定时间");
						Intent intent3 = new Intent(MainActivity.this,
								DeterminedTimeActivity.class);
						Bundle bundle3 = new Bundle();
						bundle3.putSerializable("act",
								activityList.get(arg2 - 1));
						intent3.putExtras(bundle3);
						startActivity(intent3);
						break;
					default:
						break;
					}
				}
			});

		} else {
			// Signed out: onResume then only calls initData, which keeps the list hidden while
			// activityList is empty.
			findViewById(R.id.home_bottomcenter).setVisibility(View.VISIBLE);
			myListView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each return to this screen reloads the list for a signed-in user and registers push
		// under the username again.
		if (user != null) {
			queryListData();
			XGPushConfig.enableDebug(this, true);
			XGPushManager.registerPush(context, user.getUsername());
		} else {
			initData();
		}

	}

	/**
	 * Returns only the largest nonzero unit of time since createTime. For example, 90061 s apart
	 * gives "1 Days" and 3700 s gives "1 Hours".
	 */
	private String compareTime(String createTime) {
		// createTime must match yyyy-MM-dd HH:mm:ss exactly.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date1 = null;
		Date date2 = null;
		try {
			date1 = dateFormat.parse(createTime);
			date2 = new Date();

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The difference is in whole seconds, and each smaller unit uses only the remainder of the
		// larger one. For example, 125 s gives 0 hours, 2 minutes and 5 seconds, so "2 Mins" is
		// returned.
		long between = (date2.getTime() - date1.getTime()) / 1000;
		// 计算差多少天
		long days = between / (60 * 60 * 24);
		// 计算差多少小时
		long hours = between % (60 * 60 * 24) / (60 * 60);
		// 计算差多少分钟
		long minutes = between % (60 * 60) / 60;
		// 计算差多少秒
		long second = between % 60;
		String time;
		if (days > 0) {
			time = days + " Days";
		} else if (hours > 0) {
			time = hours + " Hours";
		} else if (minutes > 0) {
			time = minutes + " Mins";
		} else {
			time = second + " S";
		}

		return time;
	}

	/**
	 * Called after every query reply, whether success or error. It ends the list's refresh and
	 * load-more states, hides the dialog, and shows the placeholder instead of the list while
	 * activityList is empty.
	 */
	private void initData() {
		myAdapter.notifyDataSetChanged();
		myListView.stopRefresh();
		myListView.stopLoadMore();
		dialog.dismiss();
		if (activityList.size() == 0) {
			findViewById(R.id.home_bottomcenter).setVisibility(View.VISIBLE);
			myListView.setVisibility(View.GONE);
		} else {
			findViewById(R.id.home_bottomcenter).setVisibility(View.GONE);
			myListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * position is the row whose user list this reply fills. It replaces the empty placeholder put
	 * there by the query, so rows can fill in any order. On error the placeholder stays empty.
	 * The reply goes to the user lists of the query that asked, not to those of a newer one.
	 */
	class FindHeadListener extends FindListener<ActUser> {
		private int position;
		private Map<Object, List<User>> users = userList;

		public FindHeadListener(int position) {
			this.position = position;
		}

		@Override
		public void onError(int arg0, String arg1) {

		}

		@Override
		public void onSuccess(List<ActUser> arg0) {
			// Each ActUser links one user to the activity, and the users are collected in reply
			// order.
			List<User> tempList = new ArrayList<User>();
			for (ActUser u : arg0) {
				tempList.add(u.getUser());
			}
			System.out.println("##$" + position + "--" + tempList.size());
			users.put(position, tempList);
			myAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Starts one user query per activity, numbering rows from position. With 3 rows already listed
	 * and 2 new activities, the replies fill rows 3 and 4 in whatever order they arrive.
	 */
	private void queryMyHead(int position, List<com.fentatia.cw.time.bean.Activity> arg0) {

		int temp = position;
		for (final com.fentatia.cw.time.bean.Activity act : arg0) {
			BmobQuery<ActUser> query = new BmobQuery<ActUser>();
			query.addWhereEqualTo("act", act);
			// Including "user" makes each returned link carry the full user object that onSuccess
			// collects.
			query.include("user");
			System.out.println("##@" + temp);
			query.findObjects(context, new FindHeadListener(temp));
			temp++;
		}
	}

	/**
	 * With flag 1, only links whose activity has a vote time are kept; with flag 0, all are kept.
	 * The caller must build actUserQuery first.
	 */
	private void queryAllActUser(final int flag) {
		if (isRefresh) {
			activityList = new ArrayList<com.fentatia.cw.time.bean.Activity>();
			userList = new HashMap<Object, List<User>>();
			mapData.put("1", activityList);
			mapData.put("2", userList);
			myAdapter = new MyHomeListAdapter(context, mapData);
			myListView.setAdapter(myAdapter);
		}
		// Sorts by the linked activity's end time, latest first, and fetches each activity's
		// joinUser field along with it.
		actUserQuery.order("-act.endTime");
		actUserQuery.include("act.joinUser");
		final int count = ++queryCount;
		actUserQuery.findObjects(context, new FindListener<ActUser>() {

			@Override
			public void onSuccess(List<ActUser> arg0) {
				if (count != queryCount) {
					return;
				}
				// New rows start after those already listed. i stays as the first new index for
				// queryMyHead, while j advances once per kept activity, giving userList one empty
				// entry per new row.
				int i = activityList.size();
				int j = i;
				List<com.fentatia.cw.time.bean.Activity> temp = new ArrayList<com.fentatia.cw.time.bean.Activity>();
				for (ActUser user : arg0) {
					if (flag == 1) {
						if (user.getAct().getVoteTime() != null) {
							activityList.add(user.getAct());
							temp.add(user.getAct());
							userList.put(j, new ArrayList<User>());
							j++;
						}

					} else {
						activityList.add(user.getAct());
						temp.add(user.getAct());
						userList.put(j, new ArrayList<User>());
						j++;
					}

				}
				queryMyHead(i, temp);
				initData();
			}

			@Override
			public void onError(int arg0, String arg1) {
				Tool.myToast(getApplicationContext(), "数据获取失败");
				initData();
			}
		});
	}

	/**
	 * Queries Activity objects directly. Flag 0, the value queryMyInit passes, limits them to
	 * those whose lauchUser is the current user; any other flag adds no filter.
	 */
	private void queryAllAct(final int flag) {
		if (isRefresh) {
			activityList = new ArrayList<com.fentatia.cw.time.bean.Activity>();
			userList = new HashMap<Object, List<User>>();
			mapData.put("1", activityList);
			mapData.put("2", userList);
			myAdapter = new MyHomeListAdapter(context, mapData);
			myListView.setAdapter(myAdapter);
		}
		BmobQuery<com.fentatia.cw.time.bean.Activity> query = new BmobQuery<com.fentatia.cw.time.bean.Activity>();
		switch (flag) {
		case 0:
			query.addWhereEqualTo("lauchUser", user);
			break;
		}
		query.order("-endTime");
		final int count = ++queryCount;
		query.findObjects(context, new FindListener<com.fentatia.cw.time.bean.Activity>() {

			@Override
			public void onError(int arg0, String arg1) {
				Tool.myToast(getApplicationContext(), "数据获取失败");
				initData();
			}

			@Override
			public void onSuccess(List<com.fentatia.cw.time.bean.Activity> arg0) {
				if (count != queryCount) {
					return;
				}
				int i = activityList.size();
				int j = i;
				for (com.fentatia.cw.time.bean.Activity act : arg0) {
					userList.put(j, new ArrayList<User>());
					j++;
				}
				activityList.addAll(arg0);

				initData();
				queryMyHead(i, arg0);
			}
		});
	}

	/**
	 * Each of the four builders tells the adapter whether to show times (only queryMyTime passes
	 * true) and clears cached query results before querying.
	 */
	private void queryMyVote() {
		myAdapter.setTime(false);
		BmobQuery.clearAllCachedResults(context);
		actUserQuery = new BmobQuery<ActUser>();
		actUserQuery.addWhereEqualTo("user", user);
		actUserQuery.addWhereEqualTo("isVote", true);
		queryAllActUser(0);
	}

	private void queryMyInit() {
		myAdapter.setTime(false);
		BmobQuery.clearAllCachedResults(context);
		queryAllAct(0);
	}

	private void queryMyWait() {
		myAdapter.setTime(false);
		BmobQuery.clearAllCachedResults(context);
		actUserQuery = new BmobQuery<ActUser>();
		actUserQuery.addWhereEqualTo("user", user);
		actUserQuery.addWhereEqualTo("isVote", false);
		queryAllActUser(0);
	}

	private void queryMyTime() {
		myAdapter.setTime(true);
		BmobQuery.clearAllCachedResults(context);
		actUserQuery = new BmobQuery<ActUser>();
		actUserQuery.addWhereEqualTo("user", user);
		queryAllActUser(1);
	}

	/**
	 * 列表加载数据
	 */
	private void queryListData() {
		// Sets isRefresh so the chosen query starts from new, empty lists. A nowType outside 0 to
		// 3 loads nothing.
		isRefresh = true;

		switch (nowType) {
		case 0:
			queryMyVote();
			break;
		case 1:
			queryMyWait();
			break;
		case 2:
			queryMyInit();
			break;
		case 3:
			queryMyTime();
			break;
		}
	}

	@Override
	public void onClick(View arg0) {

		// top_bt and the placeholder view both flip between the list and the launch panel.
		// Reaching child 1 hides the wheel and binds the launch buttons, so before the first flip
		// the lauch_ fields are null and match no click.
		if (arg0 == top_bt) {
			viewFlipper.showNext();
			if (viewFlipper.getDisplayedChild() == 1) {
				findViewById(R.id.wheelLayout).setVisibility(View.INVISIBLE);
				initLauchView();
			} else {
				findViewById(R.id.wheelLayout).setVisibility(View.VISIBLE);
			}
		} else if (arg0 == lauch_dinner || arg0 == lauch_entertainment
				|| arg0 == lauch_meeting || arg0 == lauch_movement
				|| arg0 == lauch_plus) {
			Intent intent = new Intent();
			// Each launch button's tag must be a numeric string, which becomes the int extra
			// "sort". A non-numeric tag throws NumberFormatException.
			intent.putExtra("sort", Integer.parseInt(arg0.getTag().toString()));
			intent.setClass(this, LaunchActivityOneActivity.class);
			startActivity(intent);
		} else if (arg0 == top_option) {
			Intent intent = new Intent(MainActivity.this, OptionActivity.class);
			startActivity(intent);
		}
		if (arg0.getId() == R.id.home_bottomcenter) {
			viewFlipper.showNext();
			if (viewFlipper.getDisplayedChild() == 1) {
				findViewById(R.id.wheelLayout).setVisibility(View.INVISIBLE);
				initLauchView();
			} else {
				findViewById(R.id.wheelLayout).setVisibility(View.VISIBLE);
			}
		}

		// For a signed-in user, the right-hand option reloads the current list the same way a
		// pull-to-refresh does.
		switch (arg0.getId()) {
		case R.id.top_Rightoption:
			if (user != null) {
				nowPage = 0;
				isRefresh = true;
				dialog.show();
				queryListData();
			} else {
				toast("亲，登陆会有新发现哦");
			}
			break;
		}

	}

	private void initLauchView() {
		lauch_plus = (LinearLayout) findViewById(R.id.lauch_plus);
		lauch_dinner = (LinearLayout) findViewById(R.id.lauch_dinner);
		lauch_entertainment = (LinearLayout) findViewById(R.id.lauch_entertainment);
		lauch_meeting = (LinearLayout) findViewById(R.id.lauch_meeting);
		lauch_movement = (LinearLayout) findViewById(R.id.lauch_movement);

		lauch_plus.setOnClickListener(this);
		lauch_dinner.setOnClickListener(this);
		lauch_entertainment.setOnClickListener(this);
		lauch_meeting.setOnClickListener(this);
		lauch_movement.setOnClickListener(this);
	}

	private void toast(String c) {
		Toast.makeText(getApplicationContext(), c, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the launch panel, back returns to the list and shows the wheel again. On the
			// list, it asks for confirmation before ending the process.
			if (viewFlipper.getDisplayedChild() == 1) {
				findViewById(R.id.wheelLayout).setVisibility(View.VISIBLE);
				viewFlipper.showNext();
			} else {
				new AlertDialog.Builder(this)
						.setTitle("确定退出")
						.setMessage("确定退出系统吗?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										System.exit(0);
									}
								}).setNegativeButton("取消", null).show();
			}
		}
		return false;
	}

	@Override
	public void onClickItem(int position) {

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh and load-more both show the dialog and rerun queryListData for the
		// current type.
		nowPage = 0;
		isRefresh = true;
		dialog.show();
		queryListData();
	}

	@Override
	public void onLoadMore() {
		nowPage++;
		isRefresh = false;
		dialog.show();
		queryListData();
	}

	@Override
	public void onEndFling(TosGallery v) {

		if (user != null) {
			// The position where the wheel stops becomes the list type and selects the matching
			// top icon, so positions must stay within 0 to 3 to index top_icon.
			nowType = v.getSelectedItemPosition();
			top_bt.setImageResource(top_icon[nowType]);
			nowPage = 0;
			dialog.show();
			isRefresh = true;
			queryListData();
		} else {
			toast("亲，登陆会有新发现哦");
		}

	}
}
