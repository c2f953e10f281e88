/*
 * Signs a user in with the phone number and password typed on screen, and opens phone
 * registration. login() shows a progress dialog that cannot be cancelled and starts an
 * asynchronous login. Its callback posts message 1 or 2 to MyHandler, which shows a toast, sends a
 * first-time success to the user guide and later ones to the main screen, and then dismisses the
 * dialog. Registration passes a verified phone and country on to RegeditActivity.
 */
package com.fentatia.cw.time.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bmob.v3.listener.SaveListener;
import cn.smssdk.EventHandler;
import cn.smssdk.gui.RegisterPage;

import com.fentatia.cw.time.R;
import com.fentatia.cw.time.bean.User;
import com.fentatia.cw.time.tool.PreferencesManager;

import java.util.HashMap;

/**
 * @Title: LoginActivity.java
 * @Package com.fentatia.cw.time.activity
 * @Description: 登陆界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText phone_number;
	private EditText phone_pass;
	private ImageView login;
	private Context context;
	private Dialog dialog;
	/**
	 * init() creates this on the UI thread, so messages from the login callback are handled there
	 * and may safely touch views and the dialog.
	 */
	private MyHandler handler;
	private PreferencesManager preferencesManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		context = getApplicationContext();
		init();
	}

	private void init() {
		phone_number = (EditText) findViewById(R.id.phone_number);
		phone_pass = (EditText) findViewById(R.id.phone_pass);
		login = (ImageView) findViewById(R.id.login_login_button);
		login.setOnClickListener(this);
		findViewById(R.id.login_reg_button).setOnClickListener(this);
		handler = new MyHandler();
	}

	/**
	 * Both inputs are trimmed, so "  138 " is sent as "138".
	 */
	private void login() {
		final String number = phone_number.getText().toString().trim();
		final String password = phone_pass.getText().toString().trim();
		// Each tap builds a new dialog, and MyHandler dismisses whichever dialog this field holds
		// when a reply arrives.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.progress);
		dialog.show();
		User user = new User();
		user.setUsername(number);
		user.setPassword(password);
		user.login(context, new SaveListener() {

			@Override
			public void onSuccess() {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				Toast.makeText(context,
						arg0 + "--" + arg1,
						5).show();
				handler.sendEmptyMessage(2);
			}
		});
	}

	private void showRegisterPage() {
		RegisterPage registerPage = new RegisterPage();
		registerPage.setRegisterCallback(new EventHandler() {
			// Only result -1 continues. In that case data is read as a map with "country" and
			// "phone" strings, which go to RegeditActivity as extras of the same names. Any other
			// result does nothing.
			@Override
			public void afterEvent(int event, int result, Object data) {
				// 解析注册结果
				if (result == -1) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
					String country = (String) phoneMap.get("country");
					String phone = (String) phoneMap.get("phone");
					Intent intent = new Intent();
					intent.putExtra("phone", phone);
					intent.putExtra("country", country);
					intent.setClass(LoginActivity.this, RegeditActivity.class);
					LoginActivity.this.startActivity(intent);
				}
			}
		});
		registerPage.show(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_reg_button:
			showRegisterPage();
			break;

		case R.id.login_login_button:
			login();
			break;
		}
	}

	/**
	 * Message 1 means success and 2 means failure; any other what value only dismisses the dialog.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
	
			switch (msg.what) {
			case 1:
				Toast.makeText(context, "登录成功", 5).show();
				preferencesManager = new PreferencesManager(
						getApplicationContext());
				
					Intent intent;
					// The "isshowhelp" key is absent only until the first successful login on this
					// install. That login writes the key and opens UserGuideActivity, and later
					// logins go straight to MainActivity.
					if (!preferencesManager.contains("isshowhelp")) {
						preferencesManager.write("isshowhelp", "true");
						intent = new Intent(getApplicationContext(), UserGuideActivity.class);
						LoginActivity.this.finish();
			
					} else {
						intent = new Intent(getApplicationContext(),
								MainActivity.class);
						Log.i("enter ", "## enter the mainsctivity");
						LoginActivity.this.finish();
					}
					startActivity(intent);
					Log.i("enter ", "## first time help is start");
					LoginActivity.this.finish();
				
				
			
				break;
			case 2:
				Toast.makeText(context, "登录失败", 5).show();
				break;
			}
			// This runs for every message, so login() must have created the dialog before any
			// message is posted.
			dialog.dismiss();
		}
	}

}
