package com.drateria.locationmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drateria.base.util.PreferenceStore;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.service.FechOfflineMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest
{
	@Test
	public void theQuitButtonEndsTheSessionAndOpensTheLoginScreen() throws Exception
	{
		WhereApplication app = (WhereApplication) RuntimeEnvironment.getApplication();
		TestSupport.newUser("secret1");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.receiversGetTheirActivity(home);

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
		assertEquals(LoginActivity.class.getName(), login.get().getComponent().getClassName());
		assertFalse(login.get().getBooleanExtra("autologin", true));
		assertEquals(app.getString(R.string.setting_quit_success), ShadowToast.getTextOfLatestToast());
		assertTrue(home.isFinishing());
		assertNull(app.getUserInfo().getUid());
		assertEquals("", AppConfig.lastToken);
		assertTrue(PreferenceStore.getInstance(app).getBoolean("isSendQuit", false));
		assertEquals(FechOfflineMessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
