/*
 * Stand-in for the Mob SMSSDK's sign-up page: a small page where the user types a phone number.
 * No SMS and no code are sent; confirming answers the callback with result -1 and a HashMap of
 * "country" and "phone", then closes. An empty number is refused.
 */
package cn.smssdk.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.smssdk.EventHandler;

import java.util.HashMap;

public class RegisterPage extends Activity {
	/** The event that the real SDK reports when a verification code is confirmed. */
	private static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	private static EventHandler callback;

	public void setRegisterCallback(EventHandler handler) {
		callback = handler;
	}

	public void show(Context context) {
		Intent intent = new Intent(context, RegisterPage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText phone = new EditText(this);
		phone.setHint("手机号码");
		phone.setInputType(InputType.TYPE_CLASS_PHONE);
		Button next = new Button(this);
		next.setText("下一步");
		layout.addView(phone);
		layout.addView(next);
		setContentView(layout);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = phone.getText().toString().trim();
				if (number.length() == 0) {
					Toast.makeText(RegisterPage.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("country", "86");
				data.put("phone", number);
				if (callback != null) {
					callback.afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, -1, data);
				}
				finish();
			}
		});
	}
}
