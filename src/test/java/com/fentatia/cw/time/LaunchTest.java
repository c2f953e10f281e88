/*
 * Covers launching an activity. The five type buttons of MainActivity's launch panel each start
 * LaunchActivityOneActivity with a sort extra, and that screen collects a name, up to three times
 * and invitees before saving. addTime and invite drive the dialogs the screen opens, always taking
 * the latest one shown, so each step depends on the previous click having opened it. list()
 * reopens the home screen as a given user to check where the launched activity appears.
 */
package com.fentatia.cw.time;

import static com.fentatia.cw.time.Fixture.idle;
import static com.fentatia.cw.time.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fentatia.cw.time.activity.LaunchActivityOneActivity;
import com.fentatia.cw.time.activity.MainActivity;
import com.fentatia.cw.time.bean.Activity;
import com.fentatia.cw.time.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: the launch panel, and launching an activity with times and invitees. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Month 0 is January in the Calendar numbering these pickers use, and the minute is always 30.
	 * The time picker is looked up only after the date is confirmed, so confirming the date must
	 * open it.
	 */
	private static void addTime(LaunchActivityOneActivity launch, int day, int hour) {
		launch.findViewById(R.id.launch_addtime).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2030, 0, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void invite(LaunchActivityOneActivity launch, String phone) {
		launch.findViewById(R.id.lauch_addfriend).performClick();
		// The add-friend dialog's view is expected to be a single EditText that takes the phone
		// number.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(phone);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The list that the home screen shows for a wheel position, as the user opening it sees it. */
	static ListView list(User user, int position) {
		// Logs the user in first, so the home lists are built for that user. position counts
		// forward flings from the list the screen opens on.
		Fixture.login(user);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		for (int i = 0; i < position; i++) {
			Fixture.fling(main.findViewById(R.id.wheel), true);
		}
		return (ListView) main.findViewById(R.id.home_list);
	}

	@Test
	public void launchPanelTypesOpenLaunchScreen() {
		Fixture.user("13600000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_top_turn).performClick();
		// Button i must send sort i + 1, so the five types map to 1 through 5.
		// getNextStartedActivity consumes each intent, so every pass reads the intent from its own
		// click.
		int[] types = { R.id.lauch_meeting, R.id.lauch_entertainment, R.id.lauch_dinner, R.id.lauch_movement, R.id.lauch_plus };
		for (int i = 0; i < types.length; i++) {
			main.findViewById(types[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(LaunchActivityOneActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(i + 1, intent.getIntExtra("sort", 0));
		}
	}

	@Test
	public void launchWithThreeTimesAndTwoInviteesReachesEveryList() {
		User first = Fixture.user("13600000002");
		User second = Fixture.user("13600000003");
		User launcher = Fixture.user("13600000004");
		// sort 3 is the value the saved activity's type is compared with below.
		LaunchActivityOneActivity launch = Robolectric.buildActivity(LaunchActivityOneActivity.class,
				new Intent().putExtra("sort", 3)).setup().get();
		((EditText) launch.findViewById(R.id.launch_input_rdittext)).setText("Dinner");
		// A name without any time is refused with a toast.
		launch.findViewById(R.id.lauch_button).performClick();
		assertEquals("请输入活动名称并添加时间", toast());

		// Times are added out of order by day: 12, 11, then 13. The end time asserted below is the
		// earliest of them, the one added second, not the first or the last.
		addTime(launch, 12, 18);
		addTime(launch, 11, 19);
		addTime(launch, 13, 12);
		// A fourth time is refused, and the time list still holds three entries.
		launch.findViewById(R.id.launch_addtime).performClick();
		assertEquals("最多添加三个时间", toast());
		assertEquals(3, ((ListView) launch.findViewById(R.id.lauch_timeList)).getAdapter().getCount());
		// An unknown number is refused. Repeating an invitee and inviting the launcher are both
		// refused as already in the activity, so the launcher counts as a member.
		invite(launch, "13600000099");
		assertEquals("该用户不存在", toast());
		invite(launch, "13600000002");
		invite(launch, "13600000003");
		invite(launch, "13600000002");
		assertEquals("该用户已在活动中", toast());
		invite(launch, "13600000004");
		assertEquals("该用户已在活动中", toast());
		launch.findViewById(R.id.lauch_button).performClick();
		idle();
		assertEquals("发起成功", toast());
		assertTrue(launch.isFinishing());

		// Position 2 is the launcher's own list. Adapter position 1 is its first row, after one
		// header.
		ListView mine = list(launcher, 2);
		assertEquals(1, mine.getAdapter().getCount() - mine.getHeaderViewsCount());
		mine.performItemClick(null, 1, 0);
		Activity act = (Activity) shadowOf((android.app.Activity) mine.getContext()).getNextStartedActivity()
				.getSerializableExtra("act");
		assertEquals("Dinner", act.getActName());
		assertEquals(Integer.valueOf(3), act.getActType());
		assertEquals("2030-01-11 19:30:00", act.getEndTime().getDate());
		assertEquals(3, Fixture.times(act).size());
		// Three members: the launcher plus the two invitees, with the repeated and refused invites
		// not saved.
		assertEquals(3, Fixture.members(act).size());
		for (User user : new User[] { first, second }) {
			// Neither invitee has voted, so the activity shows in each one's position 1 list.
			ListView waiting = list(user, 1);
			assertEquals(1, waiting.getAdapter().getCount() - waiting.getHeaderViewsCount());
		}
	}
}
