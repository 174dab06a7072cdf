/*
 * Logs in a fresh user and drives HomeActivity through one long scenario. Each tab is identified
 * by the single fragment that is not hidden. The scenario also checks where the title bar lies,
 * the refused location tab, the plus button, the no-network banner, the two-step back key and the
 * menu popup's exit. The helpers all work on the home field, which the test sets before it calls
 * any of them.
 */
package com.drateria.locationmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateria.base.util.PreferenceStore;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.AddFriendOrGroupOrCreateGroupActivity;
import com.drateria.locationmanager.chat.ContactsFragment;
import com.drateria.locationmanager.chat.ContactsGroupFragment;
import com.drateria.locationmanager.chat.MsgListFragment;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.location.LocationFragment;
import com.drateria.locationmanager.setting.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest
{
	private HomeActivity home;

	/** The one fragment the home screen shows. */
	private Class<?> shown()
	{
		// Idling first lets the fragment transactions posted by the last tap run before the hidden
		// flags are read.
		shadowOf(Looper.getMainLooper()).idle();
		Class<?> shown = null;
		for (Fragment f : home.getSupportFragmentManager().getFragments())
		{
			if (!f.isHidden())
			{
				// Fails as soon as a second visible fragment turns up. If none is visible, null is
				// returned.
				assertEquals(null, shown);
				shown = f.getClass();
			}
		}
		return shown;
	}

	private void tap(int id)
	{
		home.findViewById(id).performClick();
	}

	private void setNetwork(boolean on)
	{
		// Fakes a mobile network as connected or disconnected. When off, there is no active
		// network at all. The broadcast then reaches HomeActivity's receivers, and idling lets
		// their posted work finish before the banner is checked.
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(on ? mobile : null);
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsPlusButtonNetworkBannerBackAndMenuKeys() throws Exception
	{
		// A registered, logged-in user must exist before HomeActivity is built.
		TestSupport.newUser("secret1");
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Must follow setup directly, so the receivers HomeActivity registered are replaced before
		// the first broadcast.
		TestSupport.receiversGetTheirActivity(home);
		assertEquals(MsgListFragment.class, shown());
		// the title bar lies whole below the status bar
		int[] title = new int[2];
		home.findViewById(R.id.tv_title).getLocationInWindow(title);
		// The platform's status bar height is looked up by name. Requiring bar > 0 keeps a zero
		// height from passing the check trivially.
		int bar = home.getResources().getDimensionPixelSize(home.getResources().getIdentifier("status_bar_height", "dimen", "android"));
		assertTrue(title[1] + " < " + bar, bar > 0 && title[1] >= bar);
		tap(R.id.tv_home_contacts);
		assertEquals(ContactsFragment.class, shown());
		assertEquals(View.VISIBLE, home.findViewById(R.id.rg_title).getVisibility());
		// The right button of the title's radio group switches the contacts tab to the group list.
		home.findViewById(R.id.rb_title_right).performClick();
		assertEquals(ContactsGroupFragment.class, shown());
		tap(R.id.tv_home_location);
		assertEquals(LocationFragment.class, shown());
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_search).getVisibility());
		tap(R.id.tv_home_setting);
		assertEquals(SettingFragment.class, shown());
		assertEquals(home.getString(R.string.home_mine), ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		tap(R.id.tv_home_recent);
		assertEquals(MsgListFragment.class, shown());
		// with location sharing off, tapping the location tab leaves the contacts tab and its title as they were
		PreferenceStore.getInstance(home.getApplication()).putBoolean("setting_location", false);
		tap(R.id.tv_home_contacts);
		tap(R.id.tv_home_location);
		assertEquals(home.getString(R.string.other_location_model_toast), ShadowToast.getTextOfLatestToast());
		// The contacts tab came back on the group list chosen earlier. The refused location tap
		// leaves that list shown and keeps the title's radio group visible.
		assertEquals(ContactsGroupFragment.class, shown());
		assertEquals(View.VISIBLE, home.findViewById(R.id.rg_title).getVisibility());

		tap(R.id.tv_right);
		assertEquals(AddFriendOrGroupOrCreateGroupActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		TextView banner = home.findViewById(R.id.tv_not_net);
		setNetwork(false);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(home.getString(R.string.network_is_not_available), banner.getText().toString());
		tap(R.id.tv_not_net);
		assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
		setNetwork(true);
		assertEquals(View.GONE, banner.getVisibility());

		// onKeyUp is called directly rather than dispatched. The first back only shows the toast,
		// and the second starts the launcher's home intent and sets AppConfig.offlineMode.
		home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(home.getString(R.string.again_click_back_go_to_desktop), ShadowToast.getTextOfLatestToast());
		home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Intent launcher = shadowOf(home).getNextStartedActivity();
		assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(AppConfig.offlineMode);

		home.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		// The popup is taken as the latest one Robolectric recorded for the application.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btn_exitapp).performClick();
		assertTrue(home.isFinishing());
	}
}
