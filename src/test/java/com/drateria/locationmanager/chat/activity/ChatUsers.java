package com.drateria.locationmanager.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.chat.packet.XmppConnectionManager;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.service.CiiiService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The users of a chat test, all on this one device: each registered once, logged in through the
 * login screen when the test acts as him, his session kept so the test can act for him through
 * the app's requests while another user is logged in.
 */
final class ChatUsers
{
	static final String PASSWORD = "secret1";

	private static final Map<String, String> phones = new HashMap<String, String>();

	private static final Map<String, String> sessions = new HashMap<String, String>();

	private static final Map<String, String> names = new HashMap<String, String>();

	/** The screens open on the device, closed when another user logs in. */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	private ChatUsers()
	{
	}

	static WhereApplication app()
	{
		return (WhereApplication) RuntimeEnvironment.getApplication();
	}

	static String newUser() throws Exception
	{
		TestSupport.startServer();
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, PASSWORD);
		login(phone);
		String uid = app().getUserInfo().getUid();
		phones.put(uid, phone);
		names.put(uid, app().getUserInfo().getUname());
		sessions.put(uid, AppConfig.lastToken);
		return uid;
	}

	/** Logs in on the login screen; returns the intent with which it opens the home screen. */
	private static Intent login(String phone)
	{
		return TestSupport.login(phone, PASSWORD);
	}

	/**
	 * Logs uid in (the screens of the user before closed) and opens the home screen, which stores
	 * his friends and groups; returns once stored holds.
	 */
	static HomeActivity home(String uid, BooleanSupplier stored)
	{
		for (ActivityController<?> screen : screens)
		{
			if (!screen.get().isDestroyed())
			{
				screen.pause().stop().destroy();
			}
		}
		screens.clear();
		Intent intent = login(phones.get(uid));
		sessions.put(uid, AppConfig.lastToken);
		HomeActivity home = open(HomeActivity.class, intent);
		Robolectric.setupService(CiiiService.class); // which the home screen binds
		TestSupport.idleUntil(stored);
		return home;
	}

	/** Opens the screen the intent names, as the app starts it. */
	static <T extends Activity> T open(Class<T> screen, Intent intent)
	{
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		TestSupport.idleUntil(() -> true);
		return controller.get();
	}

	/** Opens me's chat with his friend as the friend's card does. */
	static ChattingActivity chat(String me, String friend)
	{
		return open(ChattingActivity.class, new Intent(app(), ChattingActivity.class).putExtra("frdInfo", friend(me, friend)));
	}

	/** A request sent by uid (with his session) while someone else may be logged in. */
	static JSONObject as(String uid, String f, String p) throws Exception
	{
		String current = AppConfig.lastToken;
		AppConfig.lastToken = sessions.get(uid);
		try
		{
			return TestSupport.request(f, p);
		}
		finally
		{
			AppConfig.lastToken = current;
		}
	}

	static String name(String uid)
	{
		return names.get(uid);
	}

	/** uid's friend as his contacts (stored by the home screen) hold him, or null. */
	static FriendInfo friend(String uid, String friend)
	{
		return ContactsDatabase.getInstance(app(), uid).queryFriend(friend);
	}

	static void befriend(String a, String b) throws Exception
	{
		as(a, "addfrd", "{\"uid\":" + a + ",\"frduid\":" + b + "}");
		as(b, "acceptfrd", "{\"uid\":" + b + ",\"who\":" + a + "}");
	}

	/** The logged-in user's chat connection fetches what the server kept for him. */
	static void fetch(String uid)
	{
		XmppConnectionManager xmpp = XmppConnectionManager.getInstance(app());
		assertTrue(xmpp.login(uid, PASSWORD));
		assertTrue(xmpp.fetchOfflineMessages());
	}

	/** The messages the chat shows. */
	static int count(BaseChattingActivity chat)
	{
		ListView list = chat.findViewById(R.id.lv_chatting);
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The chat row at position (0 = oldest shown) as the list shows it now. */
	static View row(BaseChattingActivity chat, int position)
	{
		ListView list = chat.findViewById(R.id.lv_chatting);
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
