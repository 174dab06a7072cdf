/*
 * Follows one user's XMPP session from login through a change in the network. B sends A a friend
 * request while A is offline. A's home screen then binds its connection and starts three services;
 * the test creates PushService and FechOfflineMessageService by hand, and the poll delivers the
 * waiting notice as an unread count of 1. Turning the mobile network off and on must drop the
 * session and replace it with a new authenticated one. A 10-minute repeating alarm must start the
 * poll service again.
 */
package com.drateria.locationmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.chat.packet.XmppConnectionManager;
import com.drateria.locationmanager.service.CiiiService;
import com.drateria.locationmanager.service.FechOfflineMessageService;
import com.drateria.locationmanager.service.PushService;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class XmppSessionTest
{
	private final WhereApplication app = (WhereApplication) RuntimeEnvironment.getApplication();

	/**
	 * Replaces the shadow's mobile network info, sets it as the active network (or none when off)
	 * and sends CONNECTIVITY_ACTION. The main looper is idled so the app's receivers have run
	 * before the caller asserts.
	 */
	private void setNetwork(boolean on)
	{
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(on ? mobile : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theSessionServicesLogIntoXmppAndFetchWhatCameMeanwhile() throws Exception
	{
		TestSupport.startServer();
		String phoneA = TestSupport.newPhone();
		String phoneB = TestSupport.newPhone();
		TestSupport.register(phoneA, "secretA");
		TestSupport.register(phoneB, "secretB");
		TestSupport.login(phoneA, "secretA");
		String uidA = app.getUserInfo().getUid();
		// B asks A to be his friend; the server keeps the notice for A's XMPP session
		TestSupport.login(phoneB, "secretB");
		// B's uid is taken from the login just above. frduid names A, so the request goes from B
		// to A.
		assertEquals(1, TestSupport.request("addfrd", "{\"uid\":\"" + app.getUserInfo().getUid() + "\",\"frduid\":\"" + uidA + "\"}").getInt("rt"));

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, TestSupport.login(phoneA, "secretA")).setup().get();
		TestSupport.receiversGetTheirActivity(home);
		// The home screen's service connection must be among those bound to the application.
		assertTrue(shadowOf(app).getBoundServiceConnections().contains(home.conn));
		// Started services are queued in order: CiiiService, then PushService, then
		// FechOfflineMessageService.
		assertEquals(CiiiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(FechOfflineMessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Starting a service under Robolectric only records the intent, so the two services are
		// built and run here.
		Robolectric.buildService(PushService.class).create();
		Robolectric.buildService(FechOfflineMessageService.class).create().startCommand(0, 1);

		// the poll fetches the notice; MessagePacketListener counts it, the tab shows it
		TextView unread = home.findViewById(R.id.tv_main_notread_count);
		// Waits for the unread badge to appear, which happens only after the poll has fetched the
		// stored notice.
		TestSupport.idleUntil(() -> unread.getVisibility() == View.VISIBLE);
		assertEquals("1", unread.getText().toString());
		XmppConnectionManager xmpp = XmppConnectionManager.getInstance(app);
		assertTrue(xmpp.connection.isAuthenticated() && xmpp.connection.isSecureConnection());
		// getUser returns a JID such as "uid@domain/resource"; the part before "@" must be A's
		// uid.
		assertEquals(uidA, xmpp.connection.getUser().split("@")[0]);

		// connectivity closes and reopens the session
		XMPPConnection session = xmpp.connection;
		setNetwork(false);
		assertFalse(session.isConnected());
		setNetwork(true);
		// After the network returns, xmpp.connection must be a different, authenticated object
		// from the session saved above.
		assertTrue(xmpp.connection != session && xmpp.connection.isAuthenticated());

		// the 10-minute alarm starts the poll service again
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// 10 × 60 × 1000 = 600000 ms, the repeat interval of the alarm.
		assertEquals(10 * 60 * 1000, alarm.getIntervalMs());
		// Drains the started services left in the queue so that the assertion below sees only what
		// the alarm starts.
		while (shadowOf(app).getNextStartedService() != null)
		{
			// what HomeActivity.onResume started
		}
		// Firing the alarm's PendingIntent by hand and idling the looper lets its start request
		// land in the queue.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FechOfflineMessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
