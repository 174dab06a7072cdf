/*
 * Two password-reset flows against the local server. In the first, a registered phone asks the
 * reset screen for a code, types the code from LocalServer.authCode and a new password twice,
 * waits for the screen to finish, then logs in with the new password. In the second, a phone that
 * was never registered gets the server's refusal text. After the countdown its code button is
 * enabled again and shows the re-get label.
 */
package com.drateria.locationmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest
{
	@Test
	public void aNewPasswordFromTheSmsCodeLogsIn() throws Exception
	{
		WhereApplication app = (WhereApplication) RuntimeEnvironment.getApplication();
		TestSupport.startServer();
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, "secret1");

		ResetPasswordActivity screen = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.reset_username_et)).setText(phone);
		Button code = screen.findViewById(R.id.btn_resetpwd_authcode);
		code.performClick();
		// The send_phone toast marks the server's answer to the code request; the button is
		// checked only after it arrives.
		TestSupport.idleUntil(() -> app.getString(R.string.send_phone).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(code.isEnabled());
		assertTrue(code.getText().toString(), code.getText().toString().matches("\\d+s"));

		((EditText) screen.findViewById(R.id.et_repsw_authcode)).setText(LocalServer.authCode(phone));
		((EditText) screen.findViewById(R.id.reset_psw_et)).setText("secret9");
		((EditText) screen.findViewById(R.id.reset_repsw_et)).setText("secret9");
		screen.findViewById(R.id.reset_btn_regist).performClick();
		// On success the screen finishes itself, and the success toast is checked only after that.
		TestSupport.idleUntil(screen::isFinishing);
		assertEquals(app.getString(R.string.passwd_updated_successfully), ShadowToast.getTextOfLatestToast());

		// Logging in with the new password succeeding shows that the server stored it.
		TestSupport.login(phone, "secret9");
		assertEquals(phone, app.getUserInfo().getPhoneNum());
	}

	@Test
	public void anUnknownPhoneGetsTheServerTextAndTheButtonBack() throws Exception
	{
		TestSupport.startServer();
		ResetPasswordActivity screen = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.reset_username_et)).setText(TestSupport.newPhone());
		Button code = screen.findViewById(R.id.btn_resetpwd_authcode);
		code.performClick();
		TestSupport.idleUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		// Advancing the main looper by 61 s lets the countdown started by the click run out before
		// the button is checked.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertTrue(code.isEnabled());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.authcode_reget), code.getText().toString());
	}
}
