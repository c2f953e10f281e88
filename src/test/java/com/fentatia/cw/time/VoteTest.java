/*
 * Robolectric tests for voting, changing a vote, the launcher's chart and fixing the time, all run
 * against the stub store. Each test builds users and an activity with Fixture, opens a screen with
 * the bean passed as extra "act", and then taps rows or buttons. Checks cover toasts, stored
 * per-time counts, chart pixels and view contents. Store requests only run once they are posted to
 * the main looper, so every step is followed by idle() before anything is asserted.
 */
package com.fentatia.cw.time;

import static com.fentatia.cw.time.Fixture.idle;
import static com.fentatia.cw.time.Fixture.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentatia.cw.time.activity.DeterminedTimeActivity;
import com.fentatia.cw.time.activity.MyInitiate;
import com.fentatia.cw.time.activity.VotedActivity;
import com.fentatia.cw.time.activity.VotedModifyActivity;
import com.fentatia.cw.time.bean.ActTime;
import com.fentatia.cw.time.bean.ActUser;
import com.fentatia.cw.time.bean.Activity;
import com.fentatia.cw.time.bean.User;
import com.fentatia.cw.time.tool.DountChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Jobs 7 to 9: vote and change a vote, see a voted activity, the launcher's chart and fixing the time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoteTest {

	/**
	 * Runs idle() after setup() so that requests the screen starts while it is created have
	 * answered before the test reads views.
	 */
	private static <T extends android.app.Activity> T open(Class<T> screen, Activity act) {
		T activity = Robolectric.buildActivity(screen, new Intent().putExtra("act", act)).setup().get();
		idle();
		return activity;
	}

	/**
	 * Clicks row position row with no view and id 0, then idles so the vote request and its toast
	 * have finished.
	 */
	private static void tap(VotedModifyActivity screen, int row) {
		((ListView) screen.findViewById(R.id.votedModify_timeList)).performItemClick(null, row, 0);
		idle();
	}

	/** The row shown as the user's vote, or -1. */
	private static int marked(VotedModifyActivity screen) {
		// Returns a child index, which matches the row position only while the first row is the
		// list's first child. A row counts as marked when its mark drawable was created from
		// init_selected.
		ListView list = (ListView) screen.findViewById(R.id.votedModify_timeList);
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView mark = (ImageView) list.getChildAt(i).findViewById(R.id.votedModify_voted);
			if (shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.init_selected) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void voteThenChangeTwiceKeepsCountsWithVotes() {
		User launcher = Fixture.user("13900000001");
		User other = Fixture.user("13900000002");
		User voter = Fixture.user("13900000003");
		Activity act = Fixture.activity(launcher, "Dinner", launcher, other, voter);

		VotedModifyActivity screen = open(VotedModifyActivity.class, act);
		assertEquals(-1, marked(screen));
		// The first vote puts 1 on row 0 with the vote toast; moving the vote to row 1 shifts the
		// count to {0,1,0} with the change toast.
		tap(screen, 0);
		assertEquals("投票成功", toast());
		assertArrayEquals(new int[] { 1, 0, 0 }, Fixture.counts(act));
		tap(screen, 1);
		assertEquals("修改成功", toast());
		assertArrayEquals(new int[] { 0, 1, 0 }, Fixture.counts(act));
		// Tapping the row already voted for leaves the counts as they are; moving to row 2 then
		// gives {0,0,1}.
		tap(screen, 1);
		assertArrayEquals(new int[] { 0, 1, 0 }, Fixture.counts(act));
		tap(screen, 2);
		assertArrayEquals(new int[] { 0, 0, 1 }, Fixture.counts(act));

		// another member votes, then the launcher fixes the second time; the voter reopens and changes
		Fixture.login(other);
		// The other member votes for row 2 ({0,0,2}), and the launcher's bean is then saved with
		// the second time as its fixed time.
		tap(open(VotedModifyActivity.class, act), 2);
		act.setVoteTime(Fixture.times(act).get(1).getVoteTime());
		act.update(Fixture.app(), null);
		idle();
		Fixture.login(voter);
		screen = open(VotedModifyActivity.class, act);
		// The voter moves from row 2 to row 0, so the counts become {1,0,1}, and the voter's
		// member row must hold the first time's date.
		tap(screen, 0);
		assertArrayEquals(new int[] { 1, 0, 1 }, Fixture.counts(act));
		for (ActUser member : Fixture.members(act)) {
			if (member.getUser().getObjectId().equals(voter.getObjectId())) {
				assertEquals(Fixture.times(act).get(0).getVoteTime().getDate(), member.getVoteTime().getDate());
			}
		}
	}

	@Test
	public void votedActivityOpensWithoutFixedTimeAndLeadsToChange() {
		User voter = Fixture.user("13900000011");
		Activity act = Fixture.activity(voter, "Meeting", voter);
		VotedActivity screen = open(VotedActivity.class, act);
		assertEquals("Meeting", ((TextView) screen.findViewById(R.id.voted_actName)).getText().toString());
		// No fixed time is set, so the time field stays empty.
		assertEquals("", ((TextView) screen.findViewById(R.id.voted_votedTime)).getText().toString());
		screen.findViewById(R.id.voted_modify_button).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(VotedModifyActivity.class.getName(), next.getComponent().getClassName());
		// The extra is compared by objectId, not by reference.
		assertEquals(act.getObjectId(), ((Activity) next.getSerializableExtra("act")).getObjectId());
	}

	/**
	 * Draws the chart into a 200×200 bitmap and samples at radius 80 from the centre; y grows
	 * downward, so angles turn clockwise. 0° samples (180,100), 135° samples (43,156) and 225°
	 * samples (43,43).
	 */
	private static int colorAt(DountChartView chart, double degrees) {
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		chart.layout(0, 0, 200, 200);
		chart.draw(new Canvas(bitmap));
		double rad = Math.toRadians(degrees);
		return bitmap.getPixel((int) (100 + 80 * Math.cos(rad)), (int) (100 + 80 * Math.sin(rad)));
	}

	@Test
	public void launcherSeesVoteSharesAndFixesTime() {
		User launcher = Fixture.user("13900000021");
		Activity act = Fixture.activity(launcher, "Sport", launcher);
		MyInitiate empty = open(MyInitiate.class, act);
		// With no votes stored, nothing is drawn at the sampled point.
		assertEquals(Color.TRANSPARENT, colorAt((DountChartView) empty.findViewById(R.id.dountChartView1), 0));

		List<ActTime> times = Fixture.times(act);
		// With 4 votes in all, the shares are 2/4, 1/4 and 1/4: the first time covers top to
		// bottom through the right side, and 135° and 225° fall in the middle of the other two.
		int[] votes = { 2, 1, 1 };
		for (int i = 0; i < 3; i++) {
			times.get(i).increment("count", votes[i]);
			times.get(i).update(Fixture.app(), null);
		}
		idle();
		MyInitiate screen = open(MyInitiate.class, act);
		DountChartView chart = (DountChartView) screen.findViewById(R.id.dountChartView1);
		// clockwise from the top: half for the first time, a quarter each for the others
		assertEquals(Color.rgb(136, 79, 169), colorAt(chart, 0));
		assertEquals(Color.rgb(165, 170, 176), colorAt(chart, 135));
		assertEquals(Color.rgb(32, 168, 220), colorAt(chart, 225));

		assertNull(act.getVoteTime());
		((ListView) screen.findViewById(R.id.myinit_list)).performItemClick(null, 1, 0);
		idle();
		assertEquals("修改成功", toast());
		assertEquals(times.get(1).getVoteTime().getDate(), Fixture.members(act).get(0).getAct().getVoteTime().getDate());
	}

	@Test
	public void timeFixedScreenShowsTimeAndParticipants() {
		User launcher = Fixture.user("13900000031");
		User other = Fixture.user("13900000032");
		Activity act = Fixture.activity(launcher, "Film", launcher, other);
		// The time is set on the bean only, not saved, so the screen can only show it from the
		// passed extra.
		act.setVoteTime(Fixture.inDays(2));
		DeterminedTimeActivity screen = open(DeterminedTimeActivity.class, act);
		assertEquals(Fixture.inDays(2).getDate(),
				((TextView) screen.findViewById(R.id.determinedtime_time_textview)).getText().toString());
		assertEquals("参与人数：2", ((TextView) screen.findViewById(R.id.determinedtime_people_textview)).getText().toString());
		assertEquals(2, ((Gallery) screen.findViewById(R.id.determinedtime_people_imageview)).getAdapter().getCount());
		// Tapping the header layout finishes the screen.
		screen.findViewById(R.id.launch_arrorandnamemain_layout).performClick();
		assertEquals(true, screen.isFinishing());
	}
}
