/*
 * Drives the register screen under Robolectric against the local server that TestSupport starts.
 * open() builds the screen with the phone as the "username" extra and types both passwords.
 * register() asks for a code, reads it back with LocalServer.authCode, submits it and returns the
 * intent the screen starts. The tests check two sign-ups that then log in, and the refusals. Each
 * server round trip is awaited with TestSupport.idleUntil on a toast or a started activity, while
 * the code button's countdown runs on the main looper and is advanced with idleFor.
 */
package com.drateria.locationmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.application.WhereApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest
{
	/**
	 * Cast to WhereApplication so the tests can read the logged-in user through getUserInfo.
	 */
	private final WhereApplication app = (WhereApplication) RuntimeEnvironment.getApplication();

	/** The register screen as the login screen's "new user" opens it, phone and passwords typed. */
	private RegisterActivity open(String phone, String pwd, String pwd2)
	{
		// The "username" extra is how the phone reaches the screen; register() checks that it
		// appears in et_register_username.
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(app, RegisterActivity.class).putExtra("username", phone)).setup().get();
		((EditText) screen.findViewById(R.id.et_register_pass)).setText(pwd);
		((EditText) screen.findViewById(R.id.et_register_passs)).setText(pwd2);
		return screen;
	}

	/** Gets a code, types it and registers; returns the screen started next. */
	private Intent register(String phone, String pwd)
	{
		RegisterActivity screen = open(phone, pwd, pwd);
		assertEquals(phone, ((EditText) screen.findViewById(R.id.et_register_username)).getText().toString());
		Button code = screen.findViewById(R.id.bt_register_authcode);
		code.performClick();
		// The code request finishes off the main thread, so the test waits for the success toast
		// instead of asserting right after the click.
		TestSupport.idleUntil(() -> app.getString(R.string.authcode_success).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(code.isEnabled());
		// While the countdown runs, the label is digits followed by "s", such as "59s"; the label
		// text is the failure message.
		assertTrue(code.getText().toString(), code.getText().toString().matches("\\d+s"));
		((EditText) screen.findViewById(R.id.et_register_authcode)).setText(LocalServer.authCode(phone));
		screen.findViewById(R.id.btn_regist).performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// returns it.
		TestSupport.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(app.getString(R.string.regist_success), ShadowToast.getTextOfLatestToast());
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void twoUsersRegisterAndLogIn() throws Exception
	{
		TestSupport.startServer();
		String phoneA = TestSupport.newPhone();
		String phoneB = TestSupport.newPhone();
		// Each sign-up ends by opening the login screen, for both phones.
		assertEquals(LoginActivity.class.getName(), register(phoneA, "secretA").getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), register(phoneB, "secretB").getComponent().getClassName());

		TestSupport.login(phoneA, "secretA");
		String uidA = app.getUserInfo().getUid();
		TestSupport.login(phoneB, "secretB");
		assertEquals(phoneB, app.getUserInfo().getPhoneNum());
		// The second login replaces the application's user info, so the uid kept from the first
		// must differ.
		assertNotEquals(uidA, app.getUserInfo().getUid());
	}

	@Test
	public void refusalsShowTheCheckOrTheServerText() throws Exception
	{
		TestSupport.startServer();
		String phone = TestSupport.newPhone();
		// checked on the device: nothing is sent
		RegisterActivity screen = open("1234", "secret1", "secret1");
		screen.findViewById(R.id.bt_register_authcode).performClick();
		// The toast is asserted right after the click, with no idling, so the phone check runs on
		// the click itself.
		assertEquals(app.getString(R.string.regist_phone_error), ShadowToast.getTextOfLatestToast());
		screen = open(phone, "secret1", "secret2");
		screen.findViewById(R.id.bt_register_authcode).performClick();
		assertEquals(app.getString(R.string.password_not_consistent), ShadowToast.getTextOfLatestToast());
		// A refused check starts no countdown, so the button stays enabled.
		assertTrue(screen.findViewById(R.id.bt_register_authcode).isEnabled());

		// a wrong code: the server's text, and the screen stays
		screen = open(phone, "secret1", "secret1");
		screen.findViewById(R.id.bt_register_authcode).performClick();
		TestSupport.idleUntil(() -> app.getString(R.string.authcode_success).equals(ShadowToast.getTextOfLatestToast()));
		((EditText) screen.findViewById(R.id.et_register_authcode)).setText("000000".equals(LocalServer.authCode(phone)) ? "111111" : "000000");
		screen.findViewById(R.id.btn_regist).performClick();
		// The toast text is the server's own wording, so it is compared literally rather than
		// through a string resource.
		TestSupport.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idle();
		// After the looper is idle, no activity has been started, so the screen stays open after
		// the refusal.
		assertNull(shadowOf(screen).getNextStartedActivity());

		// the fifth code of the day is the last: after its countdown the button stays off
		Button code = screen.findViewById(R.id.bt_register_authcode);
		// The code sent above counts as the first. The loop sends numbers 2 to 5, four more, each
		// after a 60 s countdown has re-enabled the button.
		for (int sent = 2; sent <= 5; sent++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
			assertTrue(code.isEnabled());
			// Clearing the toasts keeps the previous success toast from satisfying the wait before
			// this send has answered.
			ShadowToast.reset();
			code.performClick();
			TestSupport.idleUntil(() -> app.getString(R.string.authcode_success).equals(ShadowToast.getTextOfLatestToast()));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// The countdown that follows the fifth send ends with the button still disabled.
		assertFalse(code.isEnabled());
	}
}
