/*
 * Lets the user pick one of three alarm sounds and remembers the choice. onCreate loads the three
 * clips into a SoundPool and highlights the row whose number is stored under "soundId", with 1 as
 * the default. onClick plays the chosen clip, redraws all three row backgrounds, and writes the
 * same number (1 to 3) both to preferences and to Constant.soundId. The pool lives from onCreate
 * until onDestroy releases it.
 */
package com.fentatia.cw.time.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fentatia.cw.time.tool.Constant;
import com.fentatia.cw.time.tool.PreferencesManager;

/*
 * @category   闹钟提醒音效的点击事件处理
 */
public class OptionBeepActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Back control; a click closes the screen.
	 */
	private RelativeLayout option_back;
	private LinearLayout dingdongrel;
	private LinearLayout classicsrel;
	private LinearLayout sanrel;
	// 当前界面实现声音播放的媒体类
	private SoundPool soundPool;
	// 保存提醒音效的编号
	private PreferencesManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option_remind_beep_layout);
		option_back = (RelativeLayout) findViewById(R.id.option_back);
		dingdongrel = (LinearLayout) findViewById(R.id.option_beep_dingdong_linearlayout);
		classicsrel = (LinearLayout) findViewById(R.id.option_beep_classics_linearlayout);
		sanrel = (LinearLayout) findViewById(R.id.option_beep_san_linearlayout);
		// 设置界面的点击事件监听器
		option_back.setOnClickListener(this);
		dingdongrel.setOnClickListener(this);
		classicsrel.setOnClickListener(this);
		sanrel.setOnClickListener(this);
		// 实例化SoundPool，设置播放的最大流数、流类型和音频质量
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// 加载声音文件
		soundPool.load(this, R.raw.dinglong, 1);
		// The clips are loaded in the same order as the choices are numbered, 1 then 2 then 3, and
		// onClick passes that same number to playSound as the sound ID.
		soundPool.load(this, R.raw.jindian, 2);
		soundPool.load(this, R.raw.sanquan, 3);
		// 获取保存在SharedPreferences中的音效编号
		manager = new PreferencesManager(getApplicationContext());
		int flag = manager.getInt("soundId", 1);

		// Each case sets all three backgrounds so that exactly one row shows its checked drawable.
		// A stored value outside 1 to 3 reaches default and leaves the layout's own backgrounds
		// unchanged.
		switch (flag) {
		case 1:
			dingdongrel.setBackgroundResource(R.drawable.dingdong_checked);
			classicsrel.setBackgroundResource(R.drawable.classsic);
			sanrel.setBackgroundResource(R.drawable.sanquanyin);
			break;
		case 2:
			dingdongrel.setBackgroundResource(R.drawable.dingdong);
			classicsrel.setBackgroundResource(R.drawable.classical_checked);
			sanrel.setBackgroundResource(R.drawable.sanquanyin);
			break;
		case 3:
			dingdongrel.setBackgroundResource(R.drawable.dingdong);
			classicsrel.setBackgroundResource(R.drawable.classsic);
			sanrel.setBackgroundResource(R.drawable.sanquanyin_checked);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing frees the loaded samples, so no sound can play after this point.
		soundPool.release();
	}

	/**
     * 播放指定的音乐文件
     * 
     * @param soundId sound ID returned by load
     * @return void
     */
	private void playSound(int soundId) {
		// 播放音频soundId,设置流的音量为1.0f，优先级为0，重复播放的次数为0，播放速度为1.0f
		soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
	}

	@Override
	public void onClick(View v) {
		if (v == option_back) {
			this.finish();
		} else if (v == dingdongrel) {
			// Every branch resets the other two rows to their unchecked drawables, so only the
			// tapped row stays highlighted.
			dingdongrel.setBackgroundResource(R.drawable.dingdong_checked);
			classicsrel.setBackgroundResource(R.drawable.classsic);
			sanrel.setBackgroundResource(R.drawable.sanquanyin);
			playSound(1);
			// 保存设置到SharedPreferences中
			manager.write("soundId", 1);
			// Constant.soundId gets the same value as the saved preference, which keeps the
			// in-memory copy and the stored one equal.
			Constant.soundId = 1;
		} else if (v == classicsrel) {
			dingdongrel.setBackgroundResource(R.drawable.dingdong);
			classicsrel.setBackgroundResource(R.drawable.classical_checked);
			sanrel.setBackgroundResource(R.drawable.sanquanyin);
			playSound(2);
			// 保存设置到SharedPreferences中
			manager.write("soundId", 2);
			Constant.soundId = 2;
		} else if (v == sanrel) {
			dingdongrel.setBackgroundResource(R.drawable.dingdong);
			classicsrel.setBackgroundResource(R.drawable.classsic);
			sanrel.setBackgroundResource(R.drawable.sanquanyin_checked);
			playSound(3);
			// 保存设置到SharedPreferences中
			manager.write("soundId", 3);
			Constant.soundId = 3;
		}
	}

}
