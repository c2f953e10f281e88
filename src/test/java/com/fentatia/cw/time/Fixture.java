package com.fentatia.cw.time;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.fentatia.cw.time.bean.ActTime;
import com.fentatia.cw.time.bean.ActUser;
import com.fentatia.cw.time.bean.Activity;
import com.fentatia.cw.time.bean.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Test data made through the backend as the screens make it, and small test helpers. */
final class Fixture {
	static final SaveListener SAVED = new SaveListener() {
		@Override
		public void onSuccess() {
		}

		@Override
		public void onFailure(int code, String msg) {
			throw new AssertionError(msg);
		}
	};

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * A finger going down at (x0, y0), moving in steps stepMs apart and going up at (x1, y1), in
	 * the view's coordinates. The platform pools two VelocityTrackers whose samples outlive a
	 * test's clock, so both are taken out of the pool first.
	 */
	static void drag(View view, float x0, float y0, float x1, float y1, int steps, long stepMs) {
		VelocityTracker.obtain();
		VelocityTracker.obtain();
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= steps; i++) {
			idleFor(stepMs);
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Flings the wheel by one image, left (next) or right (previous), and lets it come to rest. */
	static void fling(View wheel, boolean left) {
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f;
		drag(wheel, left ? x + 20 : x - 20, y, left ? x - 20 : x + 20, y, 5, 20);
		idleFor(1000);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static <T extends BmobObject> T save(T object) {
		object.save(app(), SAVED);
		idle();
		return object;
	}

	/** A signed-up user; the last one made or logged in is the current user. */
	static User user(String phone) {
		User user = new User();
		user.setUsername(phone);
		user.setPassword("123456");
		user.signUp(app(), SAVED);
		idle();
		return user;
	}

	static void login(User user) {
		User login = new User();
		login.setUsername(user.getUsername());
		login.setPassword("123456");
		login.login(app(), SAVED);
		idle();
	}

	/** "yyyy-MM-dd HH:mm:ss" of a time some days from now. */
	static BmobDate inDays(int days) {
		return new BmobDate(new Date(System.currentTimeMillis() / 60000 * 60000 + days * 86400000L));
	}

	/** An activity of the launcher with candidate times in 1, 2, 3 days and the given members. */
	static Activity activity(User launcher, String name, User... members) {
		Activity act = new Activity();
		act.setActName(name);
		act.setActContent(name + " content");
		act.setActType(1);
		act.setLauchUser(launcher);
		act.setEndTime(inDays(1));
		save(act);
		for (int i = 1; i <= 3; i++) {
			ActTime time = new ActTime();
			time.setAct(act);
			time.setVoteTime(inDays(i));
			time.setCount(0);
			save(time);
		}
		for (User member : members) {
			ActUser actUser = new ActUser();
			actUser.setAct(act);
			actUser.setUser(member);
			actUser.setIsVote(false);
			save(actUser);
		}
		return act;
	}

	static List<ActTime> times(Activity act) {
		final List<ActTime> found = new ArrayList<ActTime>();
		BmobQuery<ActTime> query = new BmobQuery<ActTime>();
		query.addWhereEqualTo("act", act);
		query.findObjects(app(), new FindListener<ActTime>() {
			@Override
			public void onSuccess(List<ActTime> list) {
				found.addAll(list);
			}

			@Override
			public void onError(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		idle();
		return found;
	}

	static List<ActUser> members(Activity act) {
		final List<ActUser> found = new ArrayList<ActUser>();
		BmobQuery<ActUser> query = new BmobQuery<ActUser>();
		query.addWhereEqualTo("act", act);
		query.include("user,act");
		query.findObjects(app(), new FindListener<ActUser>() {
			@Override
			public void onSuccess(List<ActUser> list) {
				found.addAll(list);
			}

			@Override
			public void onError(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		idle();
		return found;
	}

	static int[] counts(Activity act) {
		List<ActTime> times = times(act);
		int[] counts = new int[times.size()];
		for (int i = 0; i < counts.length; i++) {
			counts[i] = times.get(i).getCount();
		}
		return counts;
	}
}
