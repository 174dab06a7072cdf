package com.drateria.locationmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.drateria.base.util.PreferenceStore;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.chat.packet.XmppConnectionManager;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.service.FechOfflineMessageService;
import com.drateria.locationmanager.service.PushService;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest
{
	private final WhereApplication app = (WhereApplication) RuntimeEnvironment.getApplication();

	/** Logs in, starts the session's services, taps "Log out"; returns the login screen's intent. */
	private Intent logInAndOut(String phone) throws Exception
	{
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, TestSupport.login(phone, "secret1")).setup();
		HomeActivity home = controller.get();
		XmppConnectionManager xmpp = XmppConnectionManager.getInstance(app);
		// the poll's thread logs in before PushService's, as it may on a device
		ServiceController<FechOfflineMessageService> poll = Robolectric.buildService(FechOfflineMessageService.class).create().startCommand(0, 1);
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create();
		TestSupport.idleUntil(() -> xmpp.connection != null && xmpp.connection.isAuthenticated());
		// a fetch that the poll began on its own login's connection, which PushService's login
		// replaced, fails once Smack's reply timeout (5 s) is over
		Thread.sleep(6000);

		home.findViewById(R.id.tv_home_setting).performClick();
		home.findViewById(R.id.tv_setting_quit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_ok).performClick();
		AtomicReference<Intent> login = new AtomicReference<Intent>();
		TestSupport.idleUntil(() -> {
			// (the location tab may have asked for a permission meanwhile)
			Intent next = shadowOf(home).getNextStartedActivity();
			if (next != null && next.getComponent() != null)
			{
				login.set(next);
			}
			return login.get() != null;
		});
		assertTrue(home.isFinishing());
		assertEquals(FechOfflineMessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// what Android does with the finished screen and the stopped services
		poll.destroy();
		controller.destroy();
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		push.destroy();
		XMPPConnection session = xmpp.connection;
		TestSupport.idleUntil(() -> !session.isConnected());
		return login.get();
	}

	@Test
	public void theQuitButtonEndsTheSessionAndTheChatStreamAndTheNextStartStaysOnTheLoginScreen() throws Exception
	{
		TestSupport.startServer();
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, "secret1");
		Intent login = null;
		for (int run = 0; run < 5; run++)
		{
			// the stream stayed open in about half of the runs
			login = logInAndOut(phone);
		}
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(login.getBooleanExtra("autologin", true));
		assertEquals(app.getString(R.string.setting_quit_success), ShadowToast.getTextOfLatestToast());
		assertNull(app.getUserInfo().getUid());
		assertEquals("", AppConfig.lastToken);
		assertTrue(PreferenceStore.getInstance(app).getBoolean("isSendQuit", false));

		// the next start: the logo, then the login screen, which stays with the phone filled in
		PreferenceStore.getInstance(app).putBoolean("isFirst", true);
		shadowOf(app).grantPermissions(SplashActivityTest.PERMISSIONS);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		LoginActivity start = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(phone, ((EditText) start.findViewById(R.id.et_login_username)).getText().toString());
		assertNull(shadowOf(start).getNextStartedActivity());
		assertNull(app.getUserInfo().getUid());
	}
}
