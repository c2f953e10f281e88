/*
 * Shows a static about page whose only action is a back control that closes the screen.
 */
package com.fentatia.cw.time.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

/*
 * @category   关于界面的点击事件处理
 */
public class Option_aboutus_activity extends Activity implements
		View.OnClickListener {

	private RelativeLayout option_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option_aboutus_layout);
		init();
		setClickListener();
	}

	/**
     * 初始化组件
     * 
     * @return void
     */
	private void init() {
		option_back = (RelativeLayout) findViewById(R.id.option_back);
	}

	private void setClickListener() {
		option_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back control is registered, so no other view reaches this method.
		if (v == option_back) {
			this.finish();
		}
	}
}
