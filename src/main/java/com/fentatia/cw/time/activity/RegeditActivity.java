/*
 * Finishes sign-up for a phone number passed in the intent, which becomes the username. The two
 * password fields must match, and the password must be 6 to 12 characters. A successful sign-up
 * closes the screen, and a failure shows the server's message.
 */
package com.fentatia.cw.time.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.listener.SaveListener;

import com.fentatia.cw.time.bean.User;
import com.fentatia.cw.time.tool.Tool;

/**
 * 注册：短信验证后的手机号作为用户名，设置密码后创建账号
 */
public class RegeditActivity extends Activity implements View.OnClickListener {
	private String phone;
	private EditText pass1;
	private EditText pass2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regedit_layout);
		// The phone shown and used is taken as given from the intent; this screen does no check on
		// it.
		phone = getIntent().getStringExtra("phone");
		((TextView) findViewById(R.id.phone_number)).setText(phone);
		pass1 = (EditText) findViewById(R.id.phone_pass);
		pass2 = (EditText) findViewById(R.id.regedit_repeat_pass);
		findViewById(R.id.regedit_login_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String s1 = pass1.getText().toString().trim();
		String s2 = pass2.getText().toString().trim();
		// Both entries are trimmed before comparing, and the mismatch check comes before the
		// length check.
		if (!s1.equals(s2)) {
			Tool.myToast(getApplicationContext(), "密码不一致");
			return;
		}
		// Both bounds are inclusive: "abcdef" passes, and five or thirteen characters fail.
		if (s1.length() < 6 || s1.length() > 12) {
			Tool.myToast(getApplicationContext(), "请保持密码长度在6-12之间");
			return;
		}
		User user = new User();
		user.setUsername(phone);
		user.setPassword(s1);
		user.signUp(getApplicationContext(), new SaveListener() {

			@Override
			public void onSuccess() {
				Tool.myToast(getApplicationContext(), "注册成功");
				RegeditActivity.this.finish();
			}

			@Override
			public void onFailure(int code, String msg) {
				Tool.myToast(getApplicationContext(), "注册失败：" + msg);
			}
		});
	}
}
