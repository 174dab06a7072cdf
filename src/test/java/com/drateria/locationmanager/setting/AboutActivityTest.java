/*
 * Robolectric tests for the About screen: version and cache sizes, the update check, clearing the
 * current user's cache, sending feedback, and clearing everything. openAbout mounts external
 * storage, builds the activity and waits until both cache size labels have text, because the sizes
 * appear asynchronously. file creates a file of a given size, and confirm clicks a row and then OK
 * in the dialog that row opens. The clear-all test installs a security manager that turns
 * System.exit into an exception, and removes it in a finally block.
 */
package com.drateria.locationmanager.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drateria.base.util.PreferenceStore;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.activity.LoginActivity;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.config.AppConfig2;
import com.drateria.locationmanager.setting.activity.AboutActivity;
import com.drateria.locationmanager.setting.activity.FeedBackActivity;
import com.umeng.fb.FeedbackAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest
{
	/**
	 * The application under test, whose contacts database, preferences and logged-in user the
	 * assertions read.
	 */
	private final WhereApplication app = (WhereApplication) RuntimeEnvironment.getApplication();

	private static File file(File dir, String name, int size) throws Exception
	{
		// Creates the directory if needed; setLength makes the file exactly size bytes long
		// without writing any data.
		dir.mkdirs();
		File f = new File(dir, name);
		try (RandomAccessFile out = new RandomAccessFile(f, "rw"))
		{
			out.setLength(size);
		}
		return f;
	}

	private AboutActivity openAbout()
	{
		// Set before the activity is built, so the screen sees mounted storage from its start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView userCache = about.findViewById(R.id.tv_current_user_cachesize);
		TextView appCache = about.findViewById(R.id.tv_app_cachesize);
		TestSupport.idleUntil(() -> userCache.length() > 0 && appCache.length() > 0);
		return about;
	}

	private static void confirm(AboutActivity about, int row)
	{
		about.findViewById(row).performClick();
		// Takes the latest dialog, so the row's click must have opened it synchronously.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_ok).performClick();
	}

	@Test
	public void showsVersionAndCacheSizesChecksForUpdatesAndClearsTheUserCache() throws Exception
	{
		String uid = TestSupport.newUser("secret1");
		// A friend row gives the user's contacts database content that clearing must remove.
		ContactsDatabase.getInstance(app, uid).insertFriends(new ArrayList<>(Collections.singletonList(new FriendInfo("1000001", "Li", "", ""))));
		// 2560 bytes is 2.5 × 1024, so the user cache label must read 2.50KB, with two decimals.
		File picture = file(new File(AppConfig2.imageDir), "a.jpg", 2560);
		AboutActivity about = openAbout();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		assertEquals("2.50KB", ((TextView) about.findViewById(R.id.tv_current_user_cachesize)).getText().toString());

		about.findViewById(R.id.tv_checkUpdate).performClick();
		// Checking for updates shows the check_for_updates text as a toast.
		assertEquals(about.getString(R.string.check_for_updates), ShadowToast.getTextOfLatestToast());

		confirm(about, R.id.rl_clear_current_user_cache);
		// Clearing runs asynchronously and ends by starting LoginActivity, so the test waits until
		// an intent is recorded.
		TestSupport.idleUntil(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent login = shadowOf(about).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The default given is true, so false proves the extra was set to false and auto-login is
		// off.
		assertFalse(login.getBooleanExtra("autologin", true));
		// Clearing removed the cached image, the friends, the stored password and the in-memory
		// uid.
		assertFalse(picture.exists());
		assertTrue(ContactsDatabase.getInstance(app, uid).queryAllFriends().isEmpty());
		assertEquals("", PreferenceStore.getInstance(app).getString("pwd"));
		assertNull(app.getUserInfo().getUid());
	}

	@Test
	public void feedbackIsWrittenSentAndShownInTheConversation() throws Exception
	{
		TestSupport.newUser("secret1");
		AboutActivity about = openAbout();
		about.findViewById(R.id.tv_feedback).performClick();
		// Robolectric only records the started intent, so the feedback screen is built from it.
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();

		ViewGroup screen = feedback.findViewById(R.id.fl_feedback);
		ArrayList<View> views = new ArrayList<>();
		// The send button is found by its text, and the first child of its parent is taken as the
		// input field.
		screen.findViewsWithText(views, "\u53d1\u9001", View.FIND_VIEWS_WITH_TEXT);
		EditText input = (EditText) ((ViewGroup) views.get(0).getParent()).getChildAt(0);
		input.setText("The map is slow");
		views.get(0).performClick();

		// The conversation list lies three levels down from the screen's first child, each time at
		// index 0.
		ListView list = (ListView) ((ViewGroup) ((ViewGroup) screen.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals(1, list.getAdapter().getCount());
		// The reply is also held in the feedback library's default conversation.
		assertEquals("The map is slow", new FeedbackAgent(app).getDefaultConversation().getReplyList().get(0).getContent());
	}

	@Test
	public void clearAllEmptiesTheCachesAndEndsTheApp() throws Exception
	{
		TestSupport.newUser("secret1");
		AboutActivity about = openAbout();
		// Created after openAbout, so only the clearing can remove it.
		File cached = file(app.getExternalCacheDir(), "b.bin", 100);
		File prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs/config.xml");
		// The preferences file must exist beforehand, or its absence afterwards would prove
		// nothing.
		assertTrue(prefs.exists());
		// The app's System.exit becomes an exception here, so that only the app ends, not the test.
		System.setSecurityManager(new SecurityManager()
		{
			// Allowing every permission keeps the installed manager from blocking anything but
			// exit.
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			confirm(about, R.id.rl_clear_all_cache);
			// A condition that never holds keeps idleUntil running the looper until the app's exit
			// throws, and that exception propagates out of it; its message carries exit status 0.
			SecurityException exit = assertThrows(SecurityException.class, () -> TestSupport.idleUntil(() -> false));
			assertEquals("exit 0", exit.getMessage());
		}
		finally
		{
			// Removed even when an assertion fails, so later tests run without the exit trap.
			System.setSecurityManager(null);
		}
		assertFalse(cached.exists());
		assertFalse(prefs.exists());
		// The activity was already finishing when exit was called.
		assertTrue(about.isFinishing());
	}
}
