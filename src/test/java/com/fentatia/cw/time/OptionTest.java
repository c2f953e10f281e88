/*
 * Exercises the options screens. In OptionActivity it covers the personal-info popups, the photo
 * capture and crop flow, the reminder toggles and logout; it also covers the password, ringtone,
 * history, update-check, suggestion and about screens. Each screen is built directly with open(),
 * so the intents a click starts are only checked, never followed. The popups are private
 * PopupWindow fields of OptionActivity, read by name through reflection, and saved user data is
 * read back from BmobUser's current user. Reminder flags live in static Constant fields, so they
 * are compared with their value before the click.
 */
package com.fentatia.cw.time;

import static com.fentatia.cw.time.Fixture.idle;
import static com.fentatia.cw.time.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.fentatia.cw.time.activity.LoginActivity;
import com.fentatia.cw.time.activity.OptionActivity;
import com.fentatia.cw.time.activity.OptionBeepActivity;
import com.fentatia.cw.time.activity.OptionCheckupdateActivity;
import com.fentatia.cw.time.activity.OptionPassActvity;
import com.fentatia.cw.time.activity.OptionSuggestionActivity;
import com.fentatia.cw.time.activity.Option_aboutus_activity;
import com.fentatia.cw.time.activity.Option_history_activity;
import com.fentatia.cw.time.bean.ActUser;
import com.fentatia.cw.time.bean.User;
import com.fentatia.cw.time.tool.Constant;
import com.fentatia.cw.time.tool.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URI;

/** Job 10: the options. */
@RunWith(RobolectricTestRunner.class)
public class OptionTest {

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/**
	 * Reads OptionActivity's private PopupWindow field by name and finds a view in its content; a
	 * renamed field fails this lookup.
	 */
	private static View popup(OptionActivity option, String window, int id) {
		return ((PopupWindow) ReflectionHelpers.getField(option, window)).getContentView().findViewById(id);
	}

	/**
	 * The user as the Bmob SDK holds it locally, typed as User. The logout check expects null
	 * here.
	 */
	private static User current() {
		return BmobUser.getCurrentUser(Fixture.app(), User.class);
	}

	/**
	 * The resource id the view's drawable was created from, as Robolectric records it.
	 */
	private static int shown(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void myInfoChangesNameSexAndPassword() {
		Fixture.user("13700000001");
		OptionActivity option = open(OptionActivity.class);
		option.findViewById(R.id.option_myinfo_bt).performClick();
		assertEquals(View.VISIBLE, option.findViewById(R.id.option_myinfo_data).getVisibility());

		option.findViewById(R.id.option_myinfo_data_name).performClick();
		((EditText) popup(option, "nameWindow", R.id.option_name_edit)).setText("小明");
		popup(option, "nameWindow", R.id.option_name_ok).performClick();
		idle();
		assertEquals("修改姓名成功", toast());

		option.findViewById(R.id.option_myinfo_data_six).performClick();
		// Confirming the sex popup without picking anything is expected to save the value asserted
		// below.
		popup(option, "sixWindow", R.id.option_sixOk).performClick();
		idle();
		assertEquals("修改性别成功", toast());
		// Both changes are read back from the current user, so each popup must update the user,
		// not only the screen.
		assertEquals("小明", current().getName());
		assertEquals("女", current().getSix());

		option.findViewById(R.id.option_myinfo_data_pass).performClick();
		((EditText) popup(option, "passWindow", R.id.option_pass)).setText("654321");
		popup(option, "passWindow", R.id.option_pass_dialog_ok).performClick();
		idle();
		assertEquals("密码错误", toast());
		assertNull(shadowOf(option).getNextStartedActivity());
		((EditText) popup(option, "passWindow", R.id.option_pass)).setText("123456");
		popup(option, "passWindow", R.id.option_pass_dialog_ok).performClick();
		idle();
		assertEquals(OptionPassActvity.class.getName(), shadowOf(option).getNextStartedActivity().getComponent().getClassName());

		// Built with open(), independent of the intent the click started.
		OptionPassActvity pass = open(OptionPassActvity.class);
		((EditText) pass.findViewById(R.id.option_pass_label1)).setText("abcdefg");
		((EditText) pass.findViewById(R.id.option_pass_label2)).setText("abcdefh");
		pass.findViewById(R.id.option_pass_ok).performClick();
		assertEquals("密码不一致", toast());
		((EditText) pass.findViewById(R.id.option_pass_label2)).setText("abcdefg");
		pass.findViewById(R.id.option_pass_ok).performClick();
		idle();
		assertEquals("密码修改成功", toast());
		assertTrue(pass.isFinishing());
		// A login with the unchanged number and the new password follows, handled by
		// Fixture.SAVED.
		User login = new User();
		login.setUsername("13700000001");
		login.setPassword("abcdefg");
		login.login(Fixture.app(), Fixture.SAVED);
		idle();
	}

	@Test
	public void photoFromGalleryOrCameraIsCroppedAndUploaded() {
		Fixture.user("13700000002");
		OptionActivity option = open(OptionActivity.class);
		popup(option, "popWindow", R.id.option_takePhoto).performClick();
		Intent camera = shadowOf(option).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Clearing the earlier intents first means the null check after the cancelled camera
		// result sees only what the cancel started.
		shadowOf(option).clearNextStartedActivities();
		shadowOf(option).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(option).getNextStartedActivity());
		popup(option, "popWindow", R.id.option_takePhoto).performClick();
		camera = shadowOf(option).getNextStartedActivityForResult().intent;
		// An OK camera result with no data still starts the crop, on an image file ending in
		// superspace.jpg rather than on returned data.
		shadowOf(option).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(option).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(crop.getData().getPath().endsWith("superspace.jpg"));

		popup(option, "popWindow", R.id.option_chosePhoto).performClick();
		Intent pick = shadowOf(option).getNextStartedActivityForResult().intent;
		Uri picked = Uri.parse("content://media/external/images/media/1");
		// A gallery pick is cropped from the picked content uri itself.
		shadowOf(option).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(option).getNextStartedActivity();
		assertEquals(picked, crop.getData());
		// The crop returns a 150 by 150 bitmap in the data extra. After the upload, the user's
		// photo URL must be a file URI pointing to a non-empty file.
		shadowOf(option).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		idle();
		assertEquals("修改头像成功", toast());
		assertTrue(new File(URI.create(current().getPhoto().getFileUrl())).length() > 0);
	}

	@Test
	public void remindersSoundShockAndRingtone() {
		OptionActivity option = open(OptionActivity.class);
		option.findViewById(R.id.option_remind_bt).performClick();
		assertEquals(View.VISIBLE, option.findViewById(R.id.option_remind_data).getVisibility());
		ImageView sound = (ImageView) option.findViewById(R.id.option_remind_sound);
		// Constant.SOUND is static and can keep its value between tests, so each click is only
		// required to flip whatever value it had before.
		boolean before = Constant.SOUND;
		option.findViewById(R.id.option_remind_data_shound).performClick();
		assertEquals(!before, Constant.SOUND);
		// The icon follows the new value: option_remind_choiced when on, option_remind_choice when
		// off.
		assertEquals(Constant.SOUND ? R.drawable.option_remind_choiced : R.drawable.option_remind_choice, shown(sound));
		before = Constant.SHOCK;
		option.findViewById(R.id.option_remind_data_shock).performClick();
		assertEquals(!before, Constant.SHOCK);
		assertEquals(Constant.SHOCK ? R.drawable.option_remind_choiced : R.drawable.option_remind_choice,
				shown((ImageView) option.findViewById(R.id.option_remind_shock)));

		option.findViewById(R.id.option_remind_data_beep).performClick();
		assertEquals(OptionBeepActivity.class.getName(), shadowOf(option).getNextStartedActivity().getComponent().getClassName());
		OptionBeepActivity beep = open(OptionBeepActivity.class);
		beep.findViewById(R.id.option_beep_classics_linearlayout).performClick();
		// Choosing the classic sound stores soundId 2 in the preferences and in Constant. The
		// default of 1 given to getInt shows the preference was actually written.
		assertEquals(2, new PreferencesManager(Fixture.app()).getInt("soundId", 1));
		assertEquals(2, Constant.soundId);
		// A fresh screen must mark the classic choice as checked, so the screen reads the saved
		// choice when it starts.
		beep = open(OptionBeepActivity.class);
		assertEquals(R.drawable.classical_checked,
				shadowOf(beep.findViewById(R.id.option_beep_classics_linearlayout).getBackground()).getCreatedFromResId());
	}

	@Test
	public void historyListsEveryRecordAndDeletesAll() {
		User user = Fixture.user("13700000003");
		Fixture.activity(user, "Open", user);
		com.fentatia.cw.time.bean.Activity fixed = Fixture.activity(user, "Fixed", user);
		// Only Fixed gets a vote time, three days from now.
		fixed.setVoteTime(Fixture.inDays(3));
		fixed.update(Fixture.app(), null);
		idle();
		Option_history_activity history = open(Option_history_activity.class);
		idle();
		ListView list = (ListView) history.findViewById(R.id.option_history_list);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			// getView with a null convertView builds each row straight from the adapter, without
			// depending on layout.
			View row = list.getAdapter().getView(i, null, list);
			String name = ((TextView) row.findViewById(R.id.option_history_listview_name)).getText().toString();
			String date = ((TextView) row.findViewById(R.id.option_history_listview_date)).getText().toString();
			// The date column shows the vote time for Fixed and stays empty for Open.
			assertEquals(name.equals("Fixed") ? Fixture.inDays(3).getDate() : "", date);
		}
		// Delete-all asks first through a dialog in the layout; confirming empties the adapter and
		// hides that dialog.
		history.findViewById(R.id.option_history_deleteAll_bt).performClick();
		assertEquals(View.VISIBLE, history.findViewById(R.id.option_history_dialog).getVisibility());
		history.findViewById(R.id.option_history_dialog_ok).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(history.findViewById(R.id.option_history_dialog).getVisibility() != View.VISIBLE);
	}

	@Test
	public void updateCheckSuggestionAboutAndLogout() {
		OptionCheckupdateActivity update = open(OptionCheckupdateActivity.class);
		// The first text shows while the check runs and is replaced by the second after idle.
		update.findViewById(R.id.optioncheckupdate_check_rel).performClick();
		assertEquals(View.VISIBLE, update.findViewById(R.id.optioncheckupdate_center_text).getVisibility());
		idle();
		assertEquals(View.GONE, update.findViewById(R.id.optioncheckupdate_center_text).getVisibility());
		assertEquals(View.VISIBLE, update.findViewById(R.id.optioncheckupdate_centerupdate_text).getVisibility());

		OptionActivity option = open(OptionActivity.class);
		// No user has been created yet in this test, so personal info answers with a toast instead
		// of opening.
		option.findViewById(R.id.option_myinfo_bt).performClick();
		assertEquals("亲，您需要登陆才能使用这个功能", toast());

		Fixture.user("13700000004");
		OptionSuggestionActivity suggestion = open(OptionSuggestionActivity.class);
		// Sending with nothing filled is refused, while filling only the comment is enough.
		suggestion.findViewById(R.id.option_suggestion_send_button).performClick();
		assertEquals("请填写其中一个，再提交", toast());
		((EditText) suggestion.findViewById(R.id.option_suggestion_comment_content)).setText("好用");
		suggestion.findViewById(R.id.option_suggestion_send_button).performClick();
		idle();
		assertEquals("意见传输成功", toast());

		Option_aboutus_activity about = open(Option_aboutus_activity.class);
		about.findViewById(R.id.option_back).performClick();
		assertTrue(about.isFinishing());

		option = open(OptionActivity.class);
		// Quitting opens LoginActivity and clears the current user.
		option.findViewById(R.id.option_quit_imageview).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(option).getNextStartedActivity().getComponent().getClassName());
		assertNull(current());
	}
}
