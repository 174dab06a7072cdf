/*
 * Opens the home screen for a registered user, then sends a second "login" request for the same
 * phone straight to the server, which replaces the app's session. A refresh-friends broadcast then
 * makes the home screen call the server, and the test waits for the prompt that call brings up. It
 * checks the prompt's text and the emptied stored password. Pressing OK must finish the home
 * screen, hide the prompt, clear the uid and open the login screen with autologin false.
 */
package com.drateria.locationmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.drateria.base.util.PreferenceStore;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.util.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RepeatLoginTest
{
	@Test
	public void aLoginElsewhereShowsThePromptAndLogInAgainOpensTheLoginScreen() throws Exception
	{
		WhereApplication app = (WhereApplication) RuntimeEnvironment.getApplication();
		TestSupport.startServer();
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, "secret1");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, TestSupport.login(phone, "secret1")).setup().get();
		TestSupport.receiversGetTheirActivity(home);

		// the same user logs in on another device; the next call of this one gets "80002"
		assertEquals(1, TestSupport.request("login",
				"{\"phonenum\":\"" + phone + "\",\"passwd\":\"" + Md5Util.md5("secret1") + "\",\"plattype\":\"1\"}").getInt("rt"));
		// This action makes the home screen call the server with its session that has been
		// replaced, and that call brings up the prompt.
		home.sendBroadcast(new Intent("com.drateria.locationmanager.action.refreshfrd"));
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.login_message), ((TextView) prompt.findViewById(R.id.dialog_message)).getText().toString());
		// The stored password is already emptied while the prompt is showing, before OK is
		// pressed.
		assertEquals("", PreferenceStore.getInstance(app).getString("pwd"));

		prompt.findViewById(R.id.dialog_bt_ok).performClick();
		AtomicReference<Intent> login = new AtomicReference<Intent>();
		// Each poll drains one started intent and keeps only the one aimed at LoginActivity, since
		// other intents may come first.
		TestSupport.idleUntil(() -> {
			Intent next = shadowOf(home).getNextStartedActivity();
			if (next != null && next.getComponent() != null && LoginActivity.class.getName().equals(next.getComponent().getClassName()))
			{
				login.set(next);
			}
			return login.get() != null;
		});
		// The default of true makes the check fail if the extra is missing, so the login screen
		// must be told explicitly not to log in on its own.
		assertFalse(login.get().getBooleanExtra("autologin", true));
		assertNull(app.getUserInfo().getUid());
		assertTrue(home.isFinishing());
		assertFalse(prompt.isShowing());
	}
}
