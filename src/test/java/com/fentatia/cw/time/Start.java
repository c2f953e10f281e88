/*
 * Launches the app the way the platform would, by asking the package manager for the launcher
 * intent and building that activity through its whole lifecycle. It then prints the text the
 * screen shows and saves a picture of it as a PNG. The launched activity's decor view is the one
 * root that both the text walk and the drawing use.
 */
package com.fentatia.cw.time;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): opens the manifest's launcher activity as the platform does,
 * prints the text its screen shows and saves a picture of it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// If the manifest declares no launcher activity, this is null, and the next statement then
		// fails on launch.getComponent().
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// asSubclass throws ClassCastException for a class that is not an Activity; setup() takes
		// the activity to resumed and visible, so the window gets measured and laid out.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(root);
		// createBitmap rejects a zero width or height, so this depends on setup() having laid out
		// the decor view.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}

	/**
	 * Walks the view tree depth-first, parents before children. A subtree whose view is not shown
	 * is skipped whole, and an empty TextView prints its hint instead, e.g. an empty field with
	 * hint "Name" prints "  Name".
	 */
	static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
