/*
 * Changes the signed-in user's password on the Bmob server. The current user is read once in
 * onCreate. changePass validates the two entries, sets the new password on that cached user, and
 * sends an update while a progress dialog covers the screen.
 */
package com.fentatia.cw.time.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;

import com.fentatia.cw.time.bean.User;
import com.fentatia.cw.time.tool.Tool;

/*
 * @category   修改密码的点击事件处理
 */
public class OptionPassActvity extends Activity implements
		View.OnClickListener {

	private RelativeLayout option_back;
	private ImageView option_pass_ok;
	private EditText pass1;
	private EditText pass2;
	private Context context;
	private User user;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option_pass_layout);
		context = getApplicationContext();
		user = BmobUser.getCurrentUser(context, User.class);
		option_back = (RelativeLayout) findViewById(R.id.option_back);
		option_pass_ok = (ImageView) findViewById(R.id.option_pass_ok);
		pass1 = (EditText) findViewById(R.id.option_pass_label1);
		pass2 = (EditText) findViewById(R.id.option_pass_label2);
		option_back.setOnClickListener(this);
		option_pass_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == option_back) {
			this.finish();
		}
		// These are two separate ifs, but a view can be only one of the two controls, so at most
		// one branch runs.
		if (v == option_pass_ok) {
			changePass();
		}
	}

	/**
     * 获取输入的密码信息，并更新到Bmob服务器。
     * 
     * @return void
     */
	private void changePass() {
		// Both entries are trimmed before they are compared, so leading and trailing spaces are
		// neither compared nor saved.
		String s1 = pass1.getText().toString().trim();// 获取输入的密码
		String s2 = pass2.getText().toString().trim();
		if (!s1.equals(s2)) {
			Tool.myToast(getApplicationContext(), "密码不一致");
			return;
		}
		// The length rule runs only after the entries match. For example, "abc" typed twice passes
		// the first check and is rejected here, while any matching value of 6 to 12 characters
		// goes on.
		if (s1.length() < 6 || s1.length() > 12) {
			Tool.myToast(getApplicationContext(), "请保持密码长度在6-12之间");
			return;
		}
		dialog = new Dialog(OptionPassActvity.this, R.style.dialog);
		// The dialog cannot be cancelled, so it stays until an update callback dismisses it. On
		// failure the screen stays open and a toast says so.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.progress);
		dialog.show();
		// The new password is set on the cached user object before the request is sent.
		user.setPassword(s1);
		user.update(getApplicationContext(), new UpdateListener() {
			@Override
			public void onSuccess() {
				Tool.myToast(getApplicationContext(), "密码修改成功");
				dialog.dismiss();
				// Success closes the screen once the dialog is dismissed.
				OptionPassActvity.this.finish();
			}

			@Override
			public void onFailure(int code, String msg) {
				Tool.myToast(getApplicationContext(), "密码修改失败");
				dialog.dismiss();
			}

		});
	}
}
