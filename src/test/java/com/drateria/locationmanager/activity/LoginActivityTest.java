/*
 * Three tests run against the local server, each with a freshly registered phone. The first checks
 * that a login stores the user and the session. The second checks that a wrong password shows the
 * server's text and starts nothing, and that the new-user and forgotten-password buttons open
 * their screens. The third checks that a stored user logs in again without a tap, unless the
 * screen is opened with autologin false.
 */
package com.drateria.locationmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.drateria.base.util.PreferenceStore;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.util.XxteaCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
	@Test
	public void loginStoresTheSessionAndOpensHome() throws Exception
	{
		TestSupport.startServer();
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, "secret1");
		TestSupport.login(phone, "secret1");

		WhereApplication app = (WhereApplication) RuntimeEnvironment.getApplication();
		PreferenceStore prefs = PreferenceStore.getInstance(app);
		// The stored uid is expected to be seven characters and to match the one kept in
		// preferences.
		assertEquals(7, app.getUserInfo().getUid().length());
		assertEquals(app.getUserInfo().getUid(), prefs.getString("uid"));
		assertEquals(phone, prefs.getString("userName"));
		// The password is kept encrypted; decrypting it with XxteaCipher must give back what was
		// typed.
		assertEquals("secret1", XxteaCipher.decrypt(app.getUserInfo().getPasswd()));
		assertNotEquals("", AppConfig.lastToken);
	}

	@Test
	public void wrongPasswordShowsTheServerTextAndTheOtherButtonsOpenTheirScreens() throws Exception
	{
		TestSupport.startServer();
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_username)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_password)).setText("secret2");
		login.findViewById(R.id.btn_login).performClick();
		// The expected toast is the server's reply text, so the loop waits until the failed
		// request has come back.
		TestSupport.idleUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A failed login must start no screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		login.findViewById(R.id.btn_longin_new_user).performClick();
		Intent register = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		// The phone already typed is handed to the register screen as its "username" extra.
		assertEquals(phone, register.getStringExtra("username"));
		login.findViewById(R.id.btn_longin_find_pass).performClick();
		assertEquals(ResetPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theStoredUserLogsInAgainUnlessAutologinIsFalse() throws Exception
	{
		TestSupport.startServer();
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, "secret1");
		TestSupport.login(phone, "secret1");
		// Kept so the automatic login can be shown to fetch a new token.
		String firstToken = AppConfig.lastToken;

		// the next start (from the splash screen): logged in without a tap
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// peek leaves the intent in place, so the getNextStartedActivity below still returns it.
		TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// A different token proves a fresh login request went out, rather than the old session
		// being reused.
		assertNotEquals(firstToken, AppConfig.lastToken);

		// after a log-out: the phone is filled in, nothing is sent
		LoginActivity after = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("autologin", false)).setup().get();
		// Idling runs any posted work, so a login started by mistake would already show up as a
		// started activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(phone, ((EditText) after.findViewById(R.id.et_login_username)).getText().toString());
		assertNull(shadowOf(after).getNextStartedActivity());
	}
}
