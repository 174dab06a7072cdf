package com.drateria.locationmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.drateria.base.util.PreferenceStore;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.util.XxteaCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
	@Test
	public void loginStoresTheSessionAndOpensHome() throws Exception
	{
		TestSupport.startServer();
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, "secret1");
		TestSupport.login(phone, "secret1");

		WhereApplication app = (WhereApplication) RuntimeEnvironment.getApplication();
		PreferenceStore prefs = PreferenceStore.getInstance(app);
		assertEquals(7, app.getUserInfo().getUid().length());
		assertEquals(app.getUserInfo().getUid(), prefs.getString("uid"));
		assertEquals(phone, prefs.getString("userName"));
		assertEquals("secret1", XxteaCipher.decrypt(app.getUserInfo().getPasswd()));
		assertNotEquals("", AppConfig.lastToken);
	}
}
