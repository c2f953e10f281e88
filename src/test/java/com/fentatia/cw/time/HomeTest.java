/*
 * Drives MainActivity's home screen under Robolectric against records saved through Fixture. The
 * tests check which activities each wheel position lists, what each row shows, and how refresh,
 * the empty placeholder, the back key and a failed query behave. Each test saves its users and
 * activities first and only then builds the screen with home(). rows(), shown() and firstAvatar()
 * read only the ListView children laid out at that moment, so every assertion depends on what is
 * on screen right then. The last test opens WaitToVoteActivity on its own.
 */
package com.fentatia.cw.time;

import static com.fentatia.cw.time.Fixture.idle;
import static com.fentatia.cw.time.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;

import com.fentatia.cw.time.activity.MainActivity;
import com.fentatia.cw.time.activity.VotedActivity;
import com.fentatia.cw.time.activity.WaitToVoteActivity;
import com.fentatia.cw.time.bean.ActUser;
import com.fentatia.cw.time.bean.Activity;
import com.fentatia.cw.time.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 5 and 11: the home screen's wheel and lists, refresh, placeholder, back; WaitToVoteActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Collects the names of the rows laid out now, in view order. Children without a
	 * home_list_name view add nothing, and rows scrolled out of view are missing.
	 */
	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.home_list_name);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	/**
	 * Gives the drawable resource that the wheel's top image was created from, as Robolectric's
	 * shadow records it. The tests tell the four wheel positions apart this way.
	 */
	private static int topIcon(MainActivity main) {
		return shadowOf(((ImageView) main.findViewById(R.id.home_top_turn)).getDrawable()).getCreatedFromResId();
	}

	/** An activity of the launcher ending in the given days, with the member in it. */
	private static void act(User launcher, String name, int days, boolean fixed, User member, boolean voted) {
		// days sets both the type and how many days from now the activity ends. With fixed, the
		// vote time equals the end time; otherwise it stays null.
		Activity act = new Activity();
		act.setActName(name);
		act.setActType(days);
		act.setLauchUser(launcher);
		act.setEndTime(Fixture.inDays(days));
		act.setVoteTime(fixed ? Fixture.inDays(days) : null);
		Fixture.save(act);
		// A null member saves no ActUser row, so no user is linked to the activity as a member.
		if (member != null) {
			ActUser actUser = new ActUser();
			actUser.setAct(act);
			actUser.setUser(member);
			actUser.setIsVote(voted);
			Fixture.save(actUser);
		}
	}

	private static MainActivity home() {
		// setup() takes the screen through create, start and resume. Fixture.idle is called before
		// returning, so the caller asserts on the screen after its posted work.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	@Test
	public void wheelPicksEachListRefreshReloadsAndRowOpensItsActivity() {
		// The lists asserted below are those of me, the user created last; other launches every
		// activity that me is a member of.
		User other = Fixture.user("13500000001");
		User me = Fixture.user("13500000002");
		act(other, "Voted", 2, false, me, true);
		act(other, "Waiting", 3, false, me, false);
		act(me, "Mine", 4, false, null, false);
		act(other, "Fixed", 5, true, me, true);
		MainActivity main = home();
		View wheel = main.findViewById(R.id.wheel);
		ListView list = (ListView) main.findViewById(R.id.home_list);
		// Index i pairs a wheel position with its top icon and expected rows. 0 holds what me
		// voted on, including the fixed one; 1 is still waiting for my vote; 2 is what me
		// launched; 3 has a fixed vote time.
		int[] icons = { R.drawable.home_turn1, R.drawable.home_turn2, R.drawable.home_turn3, R.drawable.home_turn4 };
		String[][] lists = { { "Fixed", "Voted" }, { "Waiting" }, { "Mine" }, { "Fixed" } };
		assertEquals(Arrays.asList(lists[0]), rows(list));
		// Four forward flings walk positions 1, 2, 3 and back to 0. i % 4 maps the fourth fling to
		// index 0, which checks that the wheel wraps around.
		for (int i = 1; i <= 4; i++) {
			Fixture.fling(wheel, true);
			assertEquals(icons[i % 4], topIcon(main));
			assertEquals(Arrays.asList(lists[i % 4]), rows(list));
		}
		// A backward fling from position 0 wraps to position 3, home_turn4, and the forward fling
		// after it returns to 0.
		Fixture.fling(wheel, false);
		assertEquals(icons[3], topIcon(main));
		Fixture.fling(wheel, true);
		assertEquals(Arrays.asList(lists[0]), rows(list));

		// Later ends sooner than any other activity, yet the refreshed list is expected to put it
		// last, after Fixed and Voted.
		act(other, "Later", 1, false, me, true);
		// A downward drag from near the top of the list must reload it, because nothing else
		// reloads between saving Later and the next assertion.
		Fixture.drag(list, 100, 20, 100, 320, 10, 16);
		idle();
		assertEquals(Arrays.asList("Fixed", "Voted", "Later"), rows(list));
		// Two refresh clicks in a row must still leave three rows with no duplicates. The count
		// check covers every adapter item, not just the laid-out children.
		main.findViewById(R.id.top_Rightoption).performClick();
		main.findViewById(R.id.top_Rightoption).performClick();
		idle();
		assertEquals(Arrays.asList("Fixed", "Voted", "Later"), rows(list));
		assertEquals(3, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// Child 2 is the Voted row because one child precedes Fixed in view order. A drag that
		// starts and ends at the row's centre with no steps acts as a tap.
		View voted = list.getChildAt(2);
		float y = voted.getTop() + voted.getHeight() / 2f;
		Fixture.drag(list, 100, y, 100, y, 0, 0);
		Fixture.idleFor(1000);
		// The tapped row's activity reaches VotedActivity as the serializable extra act.
		android.content.Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(VotedActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Voted", ((Activity) next.getSerializableExtra("act")).getActName());
	}

	/** Adds the shown rows by activity name: how many avatars, a space, the time left. */
	private static void shown(ListView list, Map<String, String> rows) {
		// Entries are keyed by name, so a later pass over the same row overwrites the earlier
		// entry, and rows that never came into view stay absent.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.home_list_name);
			if (name != null) {
				rows.put(name.getText().toString(), ((ViewGroup) row.findViewById(R.id.home_list_users)).getChildCount()
						+ " " + ((TextView) row.findViewById(R.id.home_list_time)).getText());
			}
		}
	}

	@Test
	public void scrolledRowsShowTheirOwnMembersAndTimeLeft() {
		User other = Fixture.user("13500000005");
		User me = Fixture.user("13500000006");
		// the top row's two avatars must not stay on the row that its view is recycled for
		Fixture.activity(other, "Two", me, other);
		// Together with Two and Noon, this makes fifteen activities in all.
		for (int i = 1; i < 14; i++) {
			Fixture.activity(other, "One" + i, me);
		}
		// ends at the next 12:xx at least an hour away, half an hour off the full hour
		Calendar noon = Calendar.getInstance();
		noon.add(Calendar.HOUR_OF_DAY, 1);
		noon.set(Calendar.MINUTE, (noon.get(Calendar.MINUTE) + 30) % 60);
		noon.set(Calendar.SECOND, 0);
		long earliest = noon.getTimeInMillis();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		if (noon.getTimeInMillis() < earliest) {
			noon.add(Calendar.DATE, 1);
		}
		// At 10:10 the candidate is 11:40; setting the hour to 12 gives 12:40 today, left is about
		// 2.5 hours, and the row reads 2 Hours. At 12:20 the candidate is 13:50; 12:50 is earlier,
		// so it moves to tomorrow, left is about 24.5 hours, and the row reads 1 Days. The half
		// hour keeps left away from a whole hour, so the integer division below still holds if
		// some minutes pass.
		long left = noon.getTimeInMillis() - System.currentTimeMillis();
		Activity act = Fixture.activity(other, "Noon", me);
		act.setEndTime(new BmobDate(noon.getTime()));
		// The end time changes after the first save, and update stores it before the home screen
		// is built.
		act.update(Fixture.app(), null);

		MainActivity main = home();
		// One forward fling shows position 1, the list that held the member's not-yet-voted
		// activity in the first test.
		Fixture.fling(main.findViewById(R.id.wheel), true);
		ListView list = (ListView) main.findViewById(R.id.home_list);
		Map<String, String> rows = new HashMap<String, String>();
		shown(list, rows);
		for (int i = 0; i < 3; i++) {
			// Each upward drag from near the bottom scrolls the list further down. shown collects
			// the rows visible after each of the three scrolls.
			Fixture.drag(list, 100, list.getHeight() - 10, 100, 10, 10, 16);
			idle();
			shown(list, rows);
		}
		// Noon has only me as a member, so it shows one avatar. Removing its entry leaves just Two
		// and the One rows for the checks below.
		assertEquals("1 " + (left >= 86400000 ? "1 Days" : left / 3600000 + " Hours"), rows.remove("Noon"));
		// More than eight distinct names shows the list really scrolled. Every One row must then
		// show one avatar and Two must show two, so no recycled row keeps another row's avatars.
		assertTrue(rows.toString(), rows.size() > 8);
		for (Map.Entry<String, String> row : rows.entrySet()) {
			assertTrue(row.toString(), row.getValue().startsWith(row.getKey().startsWith("One") ? "1 " : "2 "));
		}
	}

	/**
	 * Reads child 1, the first row after the leading child, and takes its first avatar.
	 */
	private static ImageView firstAvatar(ListView list) {
		return (ImageView) ((ViewGroup) list.getChildAt(1).findViewById(R.id.home_list_users)).getChildAt(0);
	}

	@Test
	public void avatarShowsAgainAfterRefresh() throws Exception {
		User me = Fixture.user("13500000008");
		File png = new File(Fixture.app().getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		BmobFile photo = new BmobFile(png);
		photo.uploadblock(Fixture.app(), null);
		idle();
		me.setPhoto(photo);
		me.update(Fixture.app(), null);
		// me both launches Mine and is a voted member of it, so it appears in the position 0 list
		// the home screen opens on.
		act(me, "Mine", 2, false, me, true);
		MainActivity main = home();
		ListView list = (ListView) main.findViewById(R.id.home_list);
		// Polls at most 250 times, 20 ms apart (about five seconds), running idle between sleeps,
		// and stops as soon as the avatar has a drawable.
		for (int i = 0; i < 250 && firstAvatar(list).getDrawable() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		assertNotNull(firstAvatar(list).getDrawable());
		// the loader now holds the image, so the new rows get it without a download
		main.findViewById(R.id.top_Rightoption).performClick();
		idle();
		assertNotNull(firstAvatar(list).getDrawable());
	}

	@Test
	public void failedQueryClosesProgressAndSaysSo() throws Exception {
		// A user exists, so the refresh runs a query instead of giving the login hint that
		// withoutUserPlaceholderAndHint expects.
		Fixture.user("13500000007");
		MainActivity main = home();
		// the backend's store can no longer be read, so every query fails
		try (FileOutputStream out = new FileOutputStream(new File(Fixture.app().getFilesDir(), "bmob_store.json"))) {
			out.write('x');
		}
		main.findViewById(R.id.top_Rightoption).performClick();
		idle();
		// The toast must match exactly, and the progress dialog must be closed again after the
		// failure.
		assertEquals("数据获取失败", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		View wheel = main.findViewById(R.id.wheel);
		// Two forward flings reach position 2; the icon still follows the wheel, and the dialog
		// must stay closed after these loads too.
		Fixture.fling(wheel, true);
		Fixture.fling(wheel, true);
		assertEquals(R.drawable.home_turn3, topIcon(main));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void emptyListShowsPlaceholderThatOpensLaunchPanel() {
		Fixture.user("13500000003");
		MainActivity main = home();
		// This user has no activities, so the placeholder is shown and the list is gone.
		View placeholder = main.findViewById(R.id.home_bottomcenter);
		assertEquals(View.VISIBLE, placeholder.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.home_list).getVisibility());
		// The placeholder opens the launch panel, child 1 of the flipper. The first back key
		// returns to child 0, and only the second asks whether to quit.
		placeholder.performClick();
		assertEquals(1, ((ViewFlipper) main.findViewById(R.id.main_viewFlipper1)).getDisplayedChild());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, ((ViewFlipper) main.findViewById(R.id.main_viewFlipper1)).getDisplayedChild());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("确定退出系统吗?", shadowOf(ask).getMessage().toString());
	}

	@Test
	public void withoutUserPlaceholderAndHint() {
		// No user is created in this test, so the placeholder shows and refresh gives a hint toast
		// instead of rows.
		MainActivity main = home();
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_bottomcenter).getVisibility());
		main.findViewById(R.id.top_Rightoption).performClick();
		assertEquals("亲，登陆会有新发现哦", toast());
	}

	@Test
	public void waitToVoteOpensAndCloses() {
		WaitToVoteActivity wait = Robolectric.buildActivity(WaitToVoteActivity.class).setup().get();
		// Tapping the arrow-and-name layout must finish the screen.
		wait.findViewById(R.id.waittovote_arrowandtextname_layout).performClick();
		assertTrue(wait.isFinishing());
	}
}
