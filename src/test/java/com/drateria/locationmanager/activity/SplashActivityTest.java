/*
 * Covers both paths of the splash screen. On a first run, a three-page guide with a skip button is
 * shown; skipping asks for permissions with request code 100, and a result with one denial shows a
 * toast but still opens the login screen. On a later run ("isFirst" set to true and all
 * PERMISSIONS granted), the logo is shown and the login screen starts after 1.1 s of main-looper
 * time. LogoutTest reuses PERMISSIONS for its own restart.
 */
package com.drateria.locationmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drateria.base.util.PreferenceStore;
import com.drateria.locationmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
	/**
	 * The five permissions the splash screen asks for. Granting them in advance keeps a later run
	 * from stopping at a permission request.
	 */
	static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE",
			"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

	@Test
	public void firstRunShowsTheGuideThenAsksPermissionsThenOpensLogin()
	{
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewPager pager = splash.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.bt_skip).getVisibility());

		// Page index 2 is the last of the three, where the immediate-experience button appears.
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.bt_immediate_experience).getVisibility());
		splash.findViewById(R.id.bt_skip).performClick();

		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		assertEquals(100, request.requestCode);
		// The grant results line up with requestedPermissions by position, so only the first
		// permission is denied.
		splash.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {
				PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		// The toast is the about-app text followed by the any-denied text, joined with nothing
		// between them.
		assertEquals(splash.getString(R.string.permission_about_app) + splash.getString(R.string.any_permission_denied),
				ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
	}

	@Test
	public void laterRunFadesTheLogoThenOpensLogin()
	{
		Application app = RuntimeEnvironment.getApplication();
		// With "isFirst" set to true, the splash skips the guide and takes the logo path.
		PreferenceStore.getInstance(app).putBoolean("isFirst", true);
		shadowOf(app).grantPermissions(PERMISSIONS);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(View.GONE, splash.findViewById(R.id.viewpager).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_splashactivity_icon).getVisibility());

		// 1100 ms of main-looper time is enough for the logo step to end and start the login
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
