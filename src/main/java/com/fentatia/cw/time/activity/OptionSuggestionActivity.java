/*
 * Collects a star rating, a comment and contact details, and saves them as a Suggestion record on
 * Bmob. findthevalue reads the three inputs into fields and decides whether sending is allowed.
 * onClick then builds the record from those fields, links the current user, saves it, and shows a
 * toast for the outcome. The screen stays open in both outcomes.
 */
package com.fentatia.cw.time.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.bmob.v3.listener.SaveListener;

import com.fentatia.cw.time.bean.Suggestion;
import com.fentatia.cw.time.bean.User;

/*
 * @category   意见传输的点击事件实现
 */
public class OptionSuggestionActivity extends Activity implements
		View.OnClickListener {

	private RelativeLayout option_back;
	private RatingBar start;
	private EditText contentE;
	private EditText wayE;
	private ImageButton imagebutton;
	/**
	 * Filled by findthevalue and read straight afterwards by onClick. They hold the values from
	 * the most recent send attempt.
	 */
	private int startnum;
	private String content;
	private String way;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option_suggestion);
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
		start = (RatingBar) findViewById(R.id.ratingBar);
		contentE = (EditText) findViewById(R.id.option_suggestion_comment_content);
		wayE = (EditText) findViewById(R.id.option_suggestion_connectway);
		imagebutton = (ImageButton) findViewById(R.id.option_suggestion_send_button);
	}

	/**
     * 设置界面按钮的监听器
     * 
     * @return void
     */
	private void setClickListener() {
		option_back.setOnClickListener(this);
		imagebutton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == option_back) {
			this.finish();
		}
		if (v == imagebutton) {
			// findthevalue has to run first, because it fills startnum, content and way, which the
			// record is built from.
			if (findthevalue() == true) {
				user = User.getCurrentUser(getApplicationContext(), User.class);
				Suggestion suggestion = new Suggestion();
				suggestion.setUser(user);
				suggestion.setStartnum(startnum);
				suggestion.setContent(content);
				suggestion.setWay(way);
				/**
				 * startnum;//意见的分数 content；//意见的内容 way；//用户的联系方式
				 */
				/**
				 * 完成bmob传输信息的代码
				 */
				suggestion.save(OptionSuggestionActivity.this,
						new SaveListener() {

							@Override
							public void onSuccess() {
								Toast.makeText(getApplicationContext(),
										"意见传输成功", Toast.LENGTH_LONG).show();
							}

							@Override
							public void onFailure(int arg0, String arg1) {
								Toast.makeText(getApplicationContext(),
										"意见传输失败", Toast.LENGTH_LONG).show();
							}
						});
			}

		}
	}

	/**
     * 获取输入的数据信息
     * 
     * @return 是否可以提交
     */
	public boolean findthevalue() {
		// The rating is cast to int, which drops any fraction; a 3.5 rating is stored as 3.
		startnum = (int) start.getRating();
		content = contentE.getText().toString();
		way = wayE.getText().toString();
		// Sending is refused only when the rating is 0 and the comment is empty. Contact details
		// may be left empty. The comment is not trimmed, so a comment made only of spaces counts
		// as filled.
		if (startnum == 0 && content.length() == 0) {
			Toast.makeText(getApplicationContext(), "请填写其中一个，再提交", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

}
