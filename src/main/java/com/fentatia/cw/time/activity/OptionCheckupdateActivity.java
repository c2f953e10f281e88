/*
 * Runs a manual update check through the Bmob update agent. onCreate wires the back and check
 * controls and registers the app version with the agent. A click on the check control shows the
 * checking image, hides the result image, and asks the agent for a forced check. It also sets a
 * listener that swaps the images when the status comes back.
 */
package com.fentatia.cw.time.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.update.BmobUpdateAgent;
import cn.bmob.v3.update.UpdateResponse;

/*
 * @category   检查软件更新的点击事件处理
 */
public class OptionCheckupdateActivity extends Activity implements
		View.OnClickListener {
	private RelativeLayout option_back;
	private ImageView checkupdate_bt;
	private ImageView checkupdateing_img;
	private ImageView checkupdated_img;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		setContentView(R.layout.option_checkupdate_layout);
		init();
		setClickListener();
		BmobUpdateAgent.initAppVersion(this);// 初始化软件信息
	}

	/**
     * 初始化组件
     * 
     * @return void
     */
	private void init() {
		option_back = (RelativeLayout) findViewById(R.id.option_back);
		checkupdate_bt = (ImageView) findViewById(R.id.optioncheckupdate_check_rel);
		checkupdateing_img = (ImageView) findViewById(R.id.optioncheckupdate_center_text);
		checkupdated_img = (ImageView) findViewById(R.id.optioncheckupdate_centerupdate_text);
	}

	/**
     * 设置界面按钮的监听器 
     * @return void
     */
	private void setClickListener() {
		option_back.setOnClickListener(this);
		checkupdate_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == option_back) {
			this.finish();
		} else if (v == checkupdate_bt) {
			// The checking image is shown and the earlier result hidden first, so a repeated click
			// always starts from the same state.
			checkupdateing_img.setVisibility(View.VISIBLE);
			checkupdated_img.setVisibility(View.GONE);
			BmobUpdateAgent.forceUpdate(OptionCheckupdateActivity.this);// 强制检测新软件更新
			BmobUpdateAgent
					.setUpdateListener(new BmobUpdateListener() {
						@Override
						public void onUpdateReturned(int updateStatus,
								UpdateResponse updateInfo) {
							checkupdateing_img.setVisibility(View.GONE);
							// Status 0 leaves the result image hidden, and any other status shows
							// it. The checking image is hidden in both cases.
							if (updateStatus == 0) {
								checkupdated_img.setVisibility(View.GONE);
							} else {
								checkupdated_img.setVisibility(View.VISIBLE);
							}
						}
					});
		}
	}
}
