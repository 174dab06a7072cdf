/*
 * Builds SplashActivity with Robolectric and prints its visible views. It then lets the splash
 * move on, either by tapping the skip button or by running two seconds of delayed main-looper
 * work. Any permission request is answered by granting every permission asked. The intent the
 * splash started is then used to build LoginActivity, and that screen is printed the same way.
 */
package com.drateria.locationmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateria.locationmanager.activity.LoginActivity;
import com.drateria.locationmanager.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * Starts the app the way this host runs it: SplashActivity through the real WhereApplication,
 * then follows the start (guide or logo, the permission request, the login screen) and prints
 * what each screen shows. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher
{
	@Test
	public void start()
	{
		// setup() takes the activity through create, start and resume, so the printed views are
		// those the splash shows once it is on screen.
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		print(screen);
		View skip = screen.findViewById(R.id.bt_skip);
		// A visible skip button leads on at once. Without it, idleFor runs the tasks posted on the
		// paused main looper with delays of up to two seconds.
		if (skip.getVisibility() == View.VISIBLE)
		{
			skip.performClick();
		}
		else
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		// Null when the screen never asked for permissions; the answer step is then skipped.
		if (request != null)
		{
			int[] granted = new int[request.requestedPermissions.length];
			java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			System.out.println("[permissions asked and granted]");
			// The result is delivered straight to the activity with one PERMISSION_GRANTED per
			// requested name, as the system would after the user allowed all of them.
			screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		}
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Building from the captured intent gives LoginActivity the extras the splash put on it.
		screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		print(screen);
	}

	private static void print(Activity activity)
	{
		System.out.println("=== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
	}

	/**
	 * A view that is not visible hides its whole subtree. Children keep the parent's indent, so
	 * the listing is flat. A TextView with empty text prints its hint in parentheses instead. A
	 * ViewPager with an adapter prints its page count and is then walked as a ViewGroup.
	 */
	private static void print(View view, String indent)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null)
		{
			System.out.println(indent + "ViewPager: " + ((ViewPager) view).getAdapter().getCount() + " pages");
		}
		if (view instanceof TextView)
		{
			TextView text = (TextView) view;
			System.out.println(indent + view.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				print(group.getChildAt(i), indent);
			}
		}
	}
}
