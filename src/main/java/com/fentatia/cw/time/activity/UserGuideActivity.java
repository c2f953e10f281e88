/*
 * Steps through the guide images on each tap and then opens MainActivity.
 */
package com.fentatia.cw.time.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/*
 * @category   新用户引导页
 */
public class UserGuideActivity extends Activity {
	private ImageView imageView;
	private int count;
	private int[] imageRes = { R.drawable.suerguidetwo, R.drawable.suerguidethree,
			R.drawable.suerguidefour };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userguidepage);
		imageView = (ImageView) findViewById(R.id.userguidexml);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// count starts at 0, so taps show imageRes[0], [1] and [2] in turn. The third tap
				// sets count to 3, which starts MainActivity and finishes this screen, so the
				// index never reaches 3.
				imageView.setImageResource(imageRes[count]);
				count++;
				if (count == 3) {
					Intent intent = new Intent();
					intent.setClass(UserGuideActivity.this,
							MainActivity.class);
					startActivity(intent);
					UserGuideActivity.this.finish();
				}
			}
		});
	}
}
