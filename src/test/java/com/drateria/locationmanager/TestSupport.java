package com.drateria.locationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.activity.LoginActivity;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.bean.RegistAuthCodeRes;
import com.drateria.locationmanager.bean.RegistUserInfo;
import com.drateria.locationmanager.util.Md5Util;
import com.drateria.locationmanager.util.VolleyUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * What the tests share: the server replacement, waiting on the paused main looper while the app
 * talks to the server, and a user registered and logged in through the app's own classes.
 */
public final class TestSupport
{
	private static int phoneCounter;

	private TestSupport()
	{
	}

	public static void startServer()
	{
		LocalServer.start();
	}

	/** Runs the main looper until the condition holds; fails after 30 s. */
	public static void idleUntil(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	/** A phone number no other test of this JVM uses. */
	public static synchronized String newPhone()
	{
		return String.format("138%04d%04d", System.currentTimeMillis() % 10000, ++phoneCounter);
	}

	/** Asks the server through the app's VolleyUtils and returns its reply. */
	public static JSONObject request(String f, Object p) throws Exception
	{
		AtomicReference<String> reply = new AtomicReference<String>();
		Handler handler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				reply.set((String) msg.obj);
			}
		};
		VolleyUtils.getInstance().request((WhereApplication) RuntimeEnvironment.getApplication(), f, p, handler, 0);
		idleUntil(() -> reply.get() != null);
		return new JSONObject(reply.get());
	}

	/** Registers a user with the sign-up code the server sends. */
	public static void register(String phone, String password) throws Exception
	{
		RegistAuthCodeRes code = new RegistAuthCodeRes();
		code.setPhonenum(phone);
		code.setType("0");
		assertEquals(1, request("authcode", code).getInt("rt"));
		JSONObject reply = request("register", new RegistUserInfo(phone, "u" + phone.substring(7), Md5Util.md5(password), "1", LocalServer.authCode(phone)));
		assertEquals(reply.toString(), 1, reply.getInt("rt"));
	}

	/**
	 * Logs in through the login screen; returns the intent with which it opens the home screen
	 * once the session is stored. The screen opens as after a log-out (autologin false), so that a
	 * user stored by an earlier login does not log in by himself beside the one typed.
	 */
	public static Intent login(String phone, String password)
	{
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
		{
			// the screens started before, so that the next one is the home screen
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("autologin", false)).setup().get();
		((EditText) login.findViewById(R.id.et_login_username)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		AtomicReference<Intent> home = new AtomicReference<Intent>();
		idleUntil(() -> {
			home.set(shadowOf(login).getNextStartedActivity());
			return home.get() != null;
		});
		assertEquals(HomeActivity.class.getName(), home.get().getComponent().getClassName());
		return home.get();
	}

	/** A new user, registered and logged in; returns its uid. */
	public static String newUser(String password) throws Exception
	{
		startServer();
		String phone = newPhone();
		register(phone, password);
		login(phone, password);
		return ((WhereApplication) RuntimeEnvironment.getApplication()).getUserInfo().getUid();
	}

	/**
	 * Android hands a receiver that an activity registered that activity as onReceive's context
	 * (HomeActivity's receivers cast it); Robolectric hands the sender's context. Re-registers the
	 * receivers registered in code (those of the manifest stay) so that they get the activity, as
	 * on a device. Call it right after the activity is set up.
	 */
	public static void receiversGetTheirActivity(Activity activity)
	{
		for (ShadowApplication.Wrapper w : new ArrayList<ShadowApplication.Wrapper>(
				shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()))
		{
			if (!inManifest(w.broadcastReceiver))
			{
				BroadcastReceiver receiver = w.broadcastReceiver;
				activity.unregisterReceiver(receiver);
				activity.registerReceiver(new BroadcastReceiver()
				{
					@Override
					public void onReceive(Context context, Intent intent)
					{
						receiver.onReceive(activity, intent);
					}
				}, w.intentFilter);
			}
		}
	}

	private static boolean inManifest(BroadcastReceiver receiver)
	{
		try
		{
			Context app = RuntimeEnvironment.getApplication();
			app.getPackageManager().getReceiverInfo(new android.content.ComponentName(app, receiver.getClass()), 0);
			return true;
		}
		catch (android.content.pm.PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
