/*
 * Walks the entry screens: LoginActivity as the package's launch target, sign-up through the SMS
 * RegisterPage into RegeditActivity, login outcomes, and UserGuideActivity. smsPage returns the
 * intent the SMS page started, and regedit builds a fresh RegeditActivity from it on each call, so
 * one intent can serve several sign-up attempts. login builds a new LoginActivity per call and
 * returns the intent it started, or null when it started nothing; the tests assert on that value.
 */
package com.fentatia.cw.time;

import static com.fentatia.cw.time.Fixture.idle;
import static com.fentatia.cw.time.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.smssdk.gui.RegisterPage;

import com.fentatia.cw.time.activity.LoginActivity;
import com.fentatia.cw.time.activity.MainActivity;
import com.fentatia.cw.time.activity.RegeditActivity;
import com.fentatia.cw.time.activity.UserGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4: start, sign up, log in, user guide. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private LoginActivity start() {
		// Checks that the package's launch intent resolves to LoginActivity, then builds the
		// screen with that same intent.
		Intent launch = Fixture.app().getPackageManager().getLaunchIntentForPackage(Fixture.app().getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
	}

	private Intent login(String phone, String password) {
		LoginActivity login = start();
		((EditText) login.findViewById(R.id.phone_number)).setText(phone);
		((EditText) login.findViewById(R.id.phone_pass)).setText(" " + password + " ");
		login.findViewById(R.id.login_login_button).performClick();
		idle();
		return shadowOf(login).getNextStartedActivity();
	}

	/** Fills the SMS page's number and confirms; returns the started sign-up screen's intent. */
	private Intent smsPage(String phone) {
		LoginActivity login = start();
		login.findViewById(R.id.login_reg_button).performClick();
		// The register button's start is recorded on the application, not on the login activity,
		// so it is read from the application's shadow.
		Intent page = shadowOf(Fixture.app()).getNextStartedActivity();
		assertEquals(RegisterPage.class.getName(), page.getComponent().getClassName());
		RegisterPage sms = Robolectric.buildActivity(RegisterPage.class, page).setup().get();
		// The SMS page builds its form in code. The first child of the content view holds the
		// number field at index 0 and the confirm button at index 1.
		LinearLayout form = (LinearLayout) ((ViewGroup) sms.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(phone);
		form.getChildAt(1).performClick();
		// Confirming the number starts the sign-up screen from the login activity, carrying the
		// number as the phone extra.
		return shadowOf(login).getNextStartedActivity();
	}

	private RegeditActivity regedit(Intent intent, String pass, String repeat) {
		RegeditActivity regedit = Robolectric.buildActivity(RegeditActivity.class, intent).setup().get();
		((EditText) regedit.findViewById(R.id.phone_pass)).setText(pass);
		((EditText) regedit.findViewById(R.id.regedit_repeat_pass)).setText(repeat);
		regedit.findViewById(R.id.regedit_login_button).performClick();
		idle();
		return regedit;
	}

	@Test
	public void signUpThenLoginOpensGuideFirstAndHomeLater() {
		Intent intent = smsPage("13800000001");
		assertEquals(RegeditActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("13800000001", intent.getStringExtra("phone"));
		RegeditActivity regedit = regedit(intent, "secret1", "secret1");
		assertEquals("注册成功", toast());
		assertTrue(regedit.isFinishing());

		// A wrong password starts nothing.
		assertNull(login("13800000001", "wrong1"));
		assertEquals("登录失败", toast());
		// the refusal shows the backend's reason, never the number or the password typed
		assertTrue(ShadowToast.showedToast("101--username or password incorrect."));
		// The first successful login opens the guide; the second opens the home screen.
		assertEquals(UserGuideActivity.class.getName(), login("13800000001", "secret1").getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), login("13800000001", "secret1").getComponent().getClassName());
	}

	@Test
	public void signUpRefusesEmptyNumberBadPasswordsAndTakenNumber() {
		LoginActivity login = start();
		login.findViewById(R.id.login_reg_button).performClick();
		RegisterPage sms = Robolectric.buildActivity(RegisterPage.class,
				shadowOf(Fixture.app()).getNextStartedActivity()).setup().get();
		((ViewGroup) ((ViewGroup) sms.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		assertEquals("请输入手机号码", toast());
		assertTrue(!sms.isFinishing());

		Intent intent = smsPage("13800000002");
		// The length rule is checked at both edges: 5 and 13 characters are refused, while 12 is
		// accepted and finishes the screen. The same number then fails a second registration
		// because it is already taken.
		assertTrue(!regedit(intent, "secret1", "secret2").isFinishing());
		assertEquals("密码不一致", toast());
		assertTrue(!regedit(intent, "12345", "12345").isFinishing());
		assertEquals("请保持密码长度在6-12之间", toast());
		assertTrue(!regedit(intent, "1234567890123", "1234567890123").isFinishing());
		assertEquals("请保持密码长度在6-12之间", toast());
		assertTrue(regedit(intent, "123456789012", "123456789012").isFinishing());
		assertTrue(!regedit(intent, "654321", "654321").isFinishing());
		assertTrue(toast().startsWith("注册失败"));
	}

	@Test
	public void guideTakesThreeTapsToHome() {
		UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		// Two taps start nothing; the third starts MainActivity and finishes the guide.
		for (int i = 0; i < 2; i++) {
			guide.findViewById(R.id.userguidexml).performClick();
			assertNull(shadowOf(guide).getNextStartedActivity());
		}
		guide.findViewById(R.id.userguidexml).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
