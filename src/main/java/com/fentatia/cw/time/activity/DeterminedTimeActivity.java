/*
 * Shows an activity whose time is already fixed. The Activity passed under "act" fills the icon,
 * name, content and chosen-time views. An ActUser query for that activity then fills the member
 * count and a gallery of member users. Tapping the header layout closes the screen.
 */
package com.fentatia.cw.time.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.fentatia.cw.time.adapter.GalleryAdapter;
import com.fentatia.cw.time.bean.ActUser;
import com.fentatia.cw.time.bean.User;
import com.fentatia.cw.time.tool.Constant;
import com.fentatia.cw.time.tool.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * 已定时间的活动：活动内容、确定的时间和参与人
 */
public class DeterminedTimeActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.determinedtime_layout);
		findViewById(R.id.launch_arrorandnamemain_layout).setOnClickListener(this);
		// Expects "act" to carry a voteTime, because getDate() is called on it directly, and an
		// actType of 1..5 for the ACTICON index; for example, actType 3 picks index 2.
		com.fentatia.cw.time.bean.Activity act = (com.fentatia.cw.time.bean.Activity) getIntent()
				.getSerializableExtra("act");
		((ImageView) findViewById(R.id.determinedtime_icon_imageview))
				.setImageResource(Constant.ACTICON[act.getActType() - 1]);
		((TextView) findViewById(R.id.determinedtime_name_textview)).setText(act.getActName());
		((TextView) findViewById(R.id.determinedtime_address_textview)).setText(act.getActContent());
		((TextView) findViewById(R.id.determinedtime_time_textview)).setText(act.getVoteTime().getDate());

		BmobQuery<ActUser> query = new BmobQuery<ActUser>();
		query.addWhereEqualTo("act", act);
		// include("user") makes each returned ActUser come with its User filled in, so
		// GalleryAdapter gets real user data.
		query.include("user");
		query.findObjects(this, new FindListener<ActUser>() {

			@Override
			public void onSuccess(List<ActUser> actUsers) {
				// The count is the number of ActUser rows, so the launcher counts too when the
				// launch screen saved him as a member.
				List<User> users = new ArrayList<User>();
				for (ActUser actUser : actUsers) {
					users.add(actUser.getUser());
				}
				((TextView) findViewById(R.id.determinedtime_people_textview)).setText("参与人数："
						+ users.size());
				((Gallery) findViewById(R.id.determinedtime_people_imageview))
						.setAdapter(new GalleryAdapter(DeterminedTimeActivity.this, users));
			}

			@Override
			public void onError(int code, String msg) {
				// On failure the count and gallery keep whatever the layout started with.
				Tool.myToast(getApplicationContext(), "加载失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
