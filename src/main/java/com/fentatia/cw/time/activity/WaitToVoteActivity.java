/*
 * Shows a fixed waiting screen, and its header's back layout closes the activity when tapped.
 */
package com.fentatia.cw.time.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 等待参与人投票内容的Activity
 * 
 */
public class WaitToVoteActivity extends Activity implements View.OnClickListener {
	private RelativeLayout rLayoutBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waittovote_layout);
		rLayoutBack = (RelativeLayout) findViewById(R.id.waittovote_arrowandtextname_layout);
		// Only this layout is wired to onClick, so the comparison below matches just this view.
		rLayoutBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		if (v == rLayoutBack) {
			this.finish();
		}
		
	}
	

}
