/*
 * Shows the details of one activity the user has voted on. The activity passed in the "act" extra
 * supplies the object ID. findInfoFromBmob fetches the current record by that ID behind a progress
 * dialog, and only on success does init set the layout, fill the fields and dismiss the dialog.
 * The modify control passes the same extra on to VotedModifyActivity.
 */
package com.fentatia.cw.time.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.GetListener;

import com.fentatia.cw.time.tool.Tool;

/**
 * 已投票活动
 * 
 */
public class VotedActivity extends Activity implements View.OnClickListener {
	private RelativeLayout relativeLayoutback;
	private ImageButton voted_modify_button;
	/**
	 * Copy received through the intent. Its object ID and vote time are used here, and it is the
	 * copy the modify screen receives.
	 */
	private com.fentatia.cw.time.bean.Activity act;
	/**
	 * Copy fetched from the server; the name, type, note and end time are read from it.
	 */
	private com.fentatia.cw.time.bean.Activity activity;
	private BmobDate voteTime;// 投票时间

	/** 活动的标签 */
	private int[] images = new int[] { R.drawable.icon_the_meeting,
			R.drawable.icon_entertainment, R.drawable.icon_dinner,
			R.drawable.icon_movement, R.drawable.icon_plus };
	private Dialog dialog;// 进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取传输过来的参数
		act = (com.fentatia.cw.time.bean.Activity) this.getIntent()
				.getSerializableExtra("act");
		findInfoFromBmob();
	}

	/**
	 * 从Bmob服务器获取该活动的详细信息
	 * 
	 * @return void
	 */
	public void findInfoFromBmob() {
		dialog = new Dialog(VotedActivity.this, R.style.dialog_ful);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.progress);
		dialog.show();

		BmobQuery<com.fentatia.cw.time.bean.Activity> bmobQueryActivity = new BmobQuery<com.fentatia.cw.time.bean.Activity>();
		bmobQueryActivity.getObject(this, act.getObjectId(),
				new GetListener<com.fentatia.cw.time.bean.Activity>() {
					@Override
					public void onSuccess(
							com.fentatia.cw.time.bean.Activity activity) {
						VotedActivity.this.activity = activity;
						// voteTime is read from the intent's copy, not from the fetched one.
						voteTime = act.getVoteTime();
						init();
					}

					@Override
					public void onFailure(int i, String s) {
						// On failure no content view is ever set, so only the toast appears.
						dialog.dismiss();
						Tool.myToast(getApplicationContext(), "加载失败");
					}
				});
	}

	/**
	 * init needs the fetched activity, so it is called only from the success callback. The icon
	 * index is actType minus 1, which maps type 1 to the first of the five icons and type 5 to the
	 * last.
	 */
	public void init() {
		setContentView(R.layout.voted_layout);
		relativeLayoutback = (RelativeLayout) findViewById(R.id.voted_arrowandtextname_layout);
		voted_modify_button = (ImageButton) findViewById(R.id.voted_modify_button);
		setMyonclick();
		((ImageView) findViewById(R.id.icon_the_meeting))
				.setImageResource(images[activity.getActType() - 1]);
		((TextView) findViewById(R.id.voted_actName)).setText(activity
				.getActName());
		((TextView) findViewById(R.id.voted_votedTime)).setText(voteTime == null ? ""
				: voteTime.getDate().toString());
		((TextView) findViewById(R.id.voted_actBeizhu)).setText(activity
				.getActContent());
		((TextView) findViewById(R.id.voted_endTime)).setText(
				"投票截止时间：" + activity.getEndTime().getDate());
		// The dialog is dismissed last, after every field has been filled.
		dialog.dismiss();
	}

	public void setMyonclick() {
		relativeLayoutback.setOnClickListener(this);
		voted_modify_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == relativeLayoutback) {
			this.finish();
		} else if (v == voted_modify_button) {
			Intent intent = new Intent(VotedActivity.this,
					VotedModifyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("act", act);
			intent.putExtras(bundle);
			VotedActivity.this.startActivity(intent);
		}
	}
}
