package com.fentatia.cw.time;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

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

	static String date(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
