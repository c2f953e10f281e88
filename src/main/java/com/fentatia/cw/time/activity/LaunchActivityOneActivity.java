/*
 * Builds a new activity and saves it. Name and content come from text fields, and up to three
 * candidate dates come from date then time dialogs. Invited users are found by phone number.
 * Launching first saves the Activity, then one ActTime per candidate time and one ActUser per
 * member, launcher included. The screen finishes only after every one of those saves has
 * succeeded.
 */
package com.fentatia.cw.time.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.fentatia.cw.time.bean.ActTime;
import com.fentatia.cw.time.bean.ActUser;
import com.fentatia.cw.time.bean.User;
import com.fentatia.cw.time.tool.Constant;
import com.fentatia.cw.time.tool.Tool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 发起活动：名称、内容、最多三个候选时间和受邀好友
 */
public class LaunchActivityOneActivity extends Activity implements View.OnClickListener {
	/**
	 * Activity type from the intent, 1..5; it indexes ACTICON as sort - 1 and is stored as
	 * actType.
	 */
	private int sort;
	/**
	 * Current user, used both as launcher and as the first member; it can be null, which isMember
	 * allows for.
	 */
	private User user;
	private EditText nameText;
	private EditText contentText;
	/**
	 * Candidate times; kept in step with timeList, which holds the same entries as display strings
	 * for the list.
	 */
	private List<Date> times = new ArrayList<Date>();
	private List<String> timeList = new ArrayList<String>();
	private ArrayAdapter<String> timeAdapter;
	/**
	 * Invited users, in invitation order, without duplicates or the launcher (see isMember).
	 */
	private List<User> friends = new ArrayList<User>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launchactivity_one_layout);
		// 活动类型：1 会议、2 娱乐、3 聚餐、4 运动、5 其他
		sort = getIntent().getIntExtra("sort", 1);
		user = BmobUser.getCurrentUser(getApplicationContext(), User.class);
		((ImageView) findViewById(R.id.icon_icon_imageview)).setImageResource(Constant.ACTICON[sort - 1]);
		nameText = (EditText) findViewById(R.id.launch_input_rdittext);
		contentText = (EditText) findViewById(R.id.launch_input_content);
		// The adapter is bound to timeList itself, so adding to that list and calling
		// notifyDataSetChanged updates the view.
		timeAdapter = new ArrayAdapter<String>(this, R.layout.lauch_listview, R.id.time1, timeList);
		((ListView) findViewById(R.id.lauch_timeList)).setAdapter(timeAdapter);
		findViewById(R.id.launch_arrowandnamemain_layout).setOnClickListener(this);
		findViewById(R.id.lauch_addfriend).setOnClickListener(this);
		findViewById(R.id.launch_addtime).setOnClickListener(this);
		findViewById(R.id.lauch_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.launch_arrowandnamemain_layout:
			finish();
			break;
		case R.id.launch_addtime:
			addTime();
			break;
		case R.id.lauch_addfriend:
			addFriend();
			break;
		case R.id.lauch_button:
			launch();
			break;
		}
	}

	/**
	 * 先选日期再选时间，最多三个候选时间
	 */
	private void addTime() {
		// The size check happens before the dialogs open, so the count limits candidate times to
		// three.
		if (times.size() >= 3) {
			Tool.myToast(getApplicationContext(), "最多添加三个时间");
			return;
		}
		// One Calendar is shared by both dialogs: the date dialog sets the day, and the time
		// dialog then sets the hour and minute on that same day.
		final Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				calendar.set(year, month, day);
				new TimePickerDialog(LaunchActivityOneActivity.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view, int hour, int minute) {
								calendar.set(Calendar.HOUR_OF_DAY, hour);
								calendar.set(Calendar.MINUTE, minute);
								// Seconds are cleared so a pick of 18:30 stores 18:30:00.
								calendar.set(Calendar.SECOND, 0);
								// Both lists get the entry together, keeping index i of times and
								// timeList the same time.
								times.add(calendar.getTime());
								timeList.add(new BmobDate(calendar.getTime()).getDate());
								timeAdapter.notifyDataSetChanged();
							}
						}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 按手机号（用户名）邀请好友
	 */
	private void addFriend() {
		final EditText phoneText = new EditText(this);
		phoneText.setInputType(InputType.TYPE_CLASS_PHONE);
		new AlertDialog.Builder(this).setTitle("输入好友手机号").setView(phoneText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						BmobQuery<User> query = new BmobQuery<User>();
						// Users are matched on username, which sign-up sets to the phone number;
						// the input is trimmed first.
						query.addWhereEqualTo("username", phoneText.getText().toString().trim());
						query.findObjects(getApplicationContext(), new FindListener<User>() {

							@Override
							public void onSuccess(List<User> users) {
								// Only the first match is used; an empty result means no such
								// user.
								if (users.isEmpty()) {
									Tool.myToast(getApplicationContext(), "该用户不存在");
								} else if (isMember(users.get(0))) {
									Tool.myToast(getApplicationContext(), "该用户已在活动中");
								} else {
									friends.add(users.get(0));
									Tool.myToast(getApplicationContext(), "已邀请" + users.get(0).getUsername());
								}
							}

							@Override
							public void onError(int code, String msg) {
								Tool.myToast(getApplicationContext(), "邀请失败");
							}
						});
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 发起人本人或已邀请的好友
	 */
	private boolean isMember(User found) {
		for (User friend : friends) {
			// Users are compared by objectId, so two User objects for the same account count as
			// one.
			if (friend.getObjectId().equals(found.getObjectId())) {
				return true;
			}
		}
		return user != null && found.getObjectId().equals(user.getObjectId());
	}

	/**
	 * 保存活动，每个候选时间一条 ActTime，发起人和每个好友各一条 ActUser
	 */
	private void launch() {
		String name = nameText.getText().toString().trim();
		// The name is trimmed before the check, so a name of only spaces is rejected, as is a
		// launch with no candidate time.
		if (name.length() == 0 || times.isEmpty()) {
			Tool.myToast(getApplicationContext(), "请输入活动名称并添加时间");
			return;
		}
		final com.fentatia.cw.time.bean.Activity act = new com.fentatia.cw.time.bean.Activity();
		act.setActName(name);
		act.setActContent(contentText.getText().toString());
		act.setActType(sort);
		act.setLauchUser(user);
		// The voting deadline is the earliest candidate; with times on the 5th, 3rd and 4th,
		// endTime is the 3rd.
		act.setEndTime(new BmobDate(Collections.min(times)));
		// The Activity is saved first so the ActTime and ActUser rows below can point to a saved
		// object.
		act.save(getApplicationContext(), new SaveListener() {

			@Override
			public void onSuccess() {
				final List<User> members = new ArrayList<User>(friends);
				// The launcher goes first, so he is a member even with no friends invited.
				members.add(0, user);
				// The pending-save count lives in an array so the inner listener can decrement it.
				// For example, 2 times, the launcher and 1 friend make 4 saves, and the screen
				// finishes after the fourth success.
				final int[] left = { times.size() + members.size() };
				SaveListener saved = new SaveListener() {

					@Override
					public void onSuccess() {
						if (--left[0] == 0) {
							Tool.myToast(getApplicationContext(), "发起成功");
							finish();
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						// A failed save never decrements, so the screen stays open; each failure
						// shows its own toast.
						Tool.myToast(getApplicationContext(), "发起失败");
					}
				};
				for (Date time : times) {
					ActTime actTime = new ActTime();
					actTime.setAct(act);
					actTime.setVoteTime(new BmobDate(time));
					actTime.setCount(0);
					// All saves run at once and share one listener; their order of completion does
					// not matter to the counter.
					actTime.save(getApplicationContext(), saved);
				}
				for (User member : members) {
					ActUser actUser = new ActUser();
					actUser.setAct(act);
					actUser.setUser(member);
					actUser.setIsVote(false);
					actUser.save(getApplicationContext(), saved);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				Tool.myToast(getApplicationContext(), "发起失败");
			}
		});
	}
}
