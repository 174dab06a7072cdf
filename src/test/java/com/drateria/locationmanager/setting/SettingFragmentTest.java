/*
 * One Robolectric test of the home screen's mine tab: it registers a fresh phone number on the
 * test server, logs in, builds HomeActivity from the intent login returns, switches to the setting
 * tab and checks the nickname and the screen each row opens.
 */
package com.drateria.locationmanager.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.setting.activity.AboutActivity;
import com.drateria.locationmanager.setting.activity.SetPrivacyActivity;
import com.drateria.locationmanager.setting.activity.SetVoiceActivity;
import com.drateria.locationmanager.setting.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest
{
	@Test
	public void mineTabShowsTheUserAndOpensItsScreens() throws Exception
	{
		TestSupport.startServer();
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, "secret1");
		// The intent TestSupport.login returns is the one HomeActivity is started with.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, TestSupport.login(phone, "secret1")).setup().get();
		home.findViewById(R.id.tv_home_setting).performClick();
		// The tab switch is posted, so the looper is idled before any view is read.
		shadowOf(Looper.getMainLooper()).idle();

		// A new account's nickname is u followed by the phone number from index 7 on, so
		// 13800001234 gives u1234.
		assertEquals("u" + phone.substring(7), ((TextView) home.findViewById(R.id.tv_setting_user_nickname)).getText().toString());
		// rows and screens are parallel arrays: row i must open screen i.
		int[] rows = {R.id.tv_setting_owninfo, R.id.tv_setting_setvoice, R.id.tv_setting_privacy, R.id.tv_setting_about};
		Class<?>[] screens = {UserInfoActivity.class, SetVoiceActivity.class, SetPrivacyActivity.class, AboutActivity.class};
		for (int i = 0; i < rows.length; i++)
		{
			home.findViewById(rows[i]).performClick();
			// getNextStartedActivity consumes the intent it returns, so each pass sees only the
			// start its own row caused.
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}
}
