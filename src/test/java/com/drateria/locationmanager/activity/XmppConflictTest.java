/*
 * Starts a user's chat session the way HomeActivity does, then logs the same user into XMPP from a
 * second Smack connection. The test checks that this ends the app's session with a conflict, shows
 * the prompt, makes fetchOfflineMessages return false and ends the polling thread. After OK leads
 * to the login screen, a second startSession must poll again. polling() finds the poll thread by
 * its class name among all live threads. The poll field keeps one service instance, so the second
 * session only sends it another start command.
 */
package com.drateria.locationmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.chat.packet.XmppConnectionManager;
import com.drateria.locationmanager.config.ServerConfig;
import com.drateria.locationmanager.service.FechOfflineMessageService;
import com.drateria.locationmanager.service.PushService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class XmppConflictTest
{
	/**
	 * Created once, on the first startSession; later calls reuse it and only call startCommand
	 * again.
	 */
	private ServiceController<FechOfflineMessageService> poll;

	/**
	 * Looks for a live thread whose class's simple name is FetchPollingThread, among every thread
	 * the JVM reports.
	 */
	private static boolean polling()
	{
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getSimpleName().equals("FetchPollingThread") && t.isAlive());
	}

	/** The user's XMPP session as HomeActivity starts it (the poll service, once made, is started again). */
	private HomeActivity startSession(String phone) throws Exception
	{
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, TestSupport.login(phone, "secret1")).setup().get();
		TestSupport.receiversGetTheirActivity(home);
		XmppConnectionManager xmpp = XmppConnectionManager.getInstance(RuntimeEnvironment.getApplication());
		// The connection before this session starts; the wait below needs a different one that is
		// authenticated.
		XMPPConnection before = xmpp.connection;
		Robolectric.buildService(PushService.class).create();
		if (poll == null)
		{
			poll = Robolectric.buildService(FechOfflineMessageService.class).create();
		}
		poll.startCommand(0, 1);
		TestSupport.idleUntil(() -> xmpp.connection != before && xmpp.connection.isAuthenticated());
		return home;
	}

	@Test
	public void anXmppLoginElsewhereEndsThePollAndShowsThePromptAndTheNextLoginPollsAgain() throws Exception
	{
		WhereApplication app = (WhereApplication) RuntimeEnvironment.getApplication();
		TestSupport.startServer();
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, "secret1");
		HomeActivity home = startSession(phone);

		// the same user's chat session on another device ends this one with a conflict
		ConnectionConfiguration config = new ConnectionConfiguration(ServerConfig.host, ServerConfig.xmppPort, "@localhost.localdomain");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		XMPPTCPConnection other = new XMPPTCPConnection(config);
		other.connect();
		// Logging in with the app user's uid and password opens a second session for the same
		// account, which ends the app's session with a conflict.
		other.login(app.getUserInfo().getUid() + "@localhost.localdomain", "secret1");
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Once the conflict has ended the session, a fetch cannot run and returns false.
		assertFalse(XmppConnectionManager.getInstance(app).fetchOfflineMessages());
		other.disconnect();
		// Waits until no live polling thread is left, so the end of the poll is checked as well as
		// the prompt.
		TestSupport.idleUntil(() -> !polling());

		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.dialog_bt_ok).performClick();
		assertTrue(home.isFinishing());
		Intent next;
		// Drains started intents until one names LoginActivity, or until the queue is empty.
		while ((next = shadowOf(home).getNextStartedActivity()) != null
				&& (next.getComponent() == null || !next.getComponent().getClassName().equals(LoginActivity.class.getName())))
		{
			// (the home screen brought to the front, a permission the location tab asked for)
		}
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		startSession(phone);
		// The second session's fetch works and a polling thread is alive again, so the poll can
		// restart after a conflict.
		assertTrue(XmppConnectionManager.getInstance(app).fetchOfflineMessages());
		assertTrue(polling());
	}
}
