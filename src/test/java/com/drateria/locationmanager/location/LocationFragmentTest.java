/*
 * Robolectric tests for the home screen's location tab. openLocationTab builds HomeActivity,
 * clicks the location tab and returns the LocationFragment's view, storing the activity in home,
 * which fix and the tests use afterwards, so it must run first. fix feeds a simulated network
 * location through the shadowed LocationManager and advances the main looper a second. uploaded
 * asks the test server how many positions the user holds. The tests cover the camera and marker
 * following each location with throttled uploads, the permission request when none is granted, the
 * friend search and friends button, and a map touch hiding the home search list.
 */
package com.drateria.locationmanager.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.MapProbe;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.drateria.locationmanager.GroupFixtures;
import com.drateria.locationmanager.GroupFixtures.Member;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.location.activity.FriendLocationShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationFragmentTest
{
	/**
	 * Set by openLocationTab; null until that has run.
	 */
	private HomeActivity home;

	/** The home screen with its location tab chosen; returns the tab's view. */
	private View openLocationTab()
	{
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tv_home_location).performClick();
		// The tab switch is posted to the main looper, so the looper is idled before the fragment
		// list is searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : home.getSupportFragmentManager().getFragments())
		{
			if (f instanceof LocationFragment)
			{
				// The first LocationFragment found is returned; any other fragments the manager
				// holds are skipped.
				return f.getView();
			}
		}
		throw new AssertionError("no location tab");
	}

	/**
	 * Android's location service reports a fix (it drops one less than the asked minute after the
	 * last, by elapsed real time); the map's camera moves there in about a second.
	 */
	private void fix(double latitude, double longitude, long time)
	{
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(time);
		// Elapsed realtime is taken from the same millisecond time, so a time of 61000 ms gives
		// 61,000,000,000 ns and two calls 61 s apart are also 61 s apart in elapsed time.
		fix.setElapsedRealtimeNanos(time * 1000000L);
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// One second of looper time lets the camera move end before callers read the camera
		// target.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** How many positions of his own the server holds for the logged-in user. */
	private static int uploaded(String uid)
	{
		try
		{
			// Asks for the user's own positions (uid equals frduid) from time 0 to Long.MAX_VALUE
			// / 2000, about 4.6e15, first page of at most 10 entries; the result is the length of
			// info.list, so it never exceeds 10.
			return TestSupport.request("getfrdlbsinfo", "{\"uid\":" + uid + ",\"frduid\":" + uid + ",\"stm\":\"0\",\"etm\":\""
					+ Long.MAX_VALUE / 2000 + "\",\"page\":{\"pcount\":10,\"index\":1}}").getJSONObject("info").getJSONArray("list").length();
		}
		catch (Exception e)
		{
			// Any request or JSON failure fails the test.
			throw new AssertionError(e);
		}
	}

	@Test
	public void theMapFollowsEachFixWhichIsUploadedAtMostEveryFiveMinutes() throws Exception
	{
		String me = TestSupport.newUser("secret1");
		// The fine-location permission is granted before the tab opens; without it the tab asks
		// for the permission instead, as the next test checks.
		shadowOf(GroupFixtures.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MapView map = openLocationTab().findViewById(R.id.mv_loc_map);
		long now = System.currentTimeMillis();

		fix(30.25, 120.15, now);
		assertEquals(new LatLng(30.25, 120.15), map.getMap().getCameraPosition().target);
		assertEquals(new LatLng(30.25, 120.15), MapProbe.markers(map).get(0).getPosition());
		// Waiting until the server holds one position and the loading indicator is gone makes sure
		// the first upload has finished.
		TestSupport.idleUntil(() -> uploaded(me) == 1 && home.findViewById(R.id.iv_loading).getVisibility() == View.GONE);

		// 61 s later: past the minimum interval fix describes, so the location is delivered, but
		// well inside five minutes of the first upload.
		fix(30.35, 120.25, now + 61000);
		assertEquals(new LatLng(30.35, 120.25), map.getMap().getCameraPosition().target);
		assertEquals(new LatLng(30.35, 120.25), MapProbe.markers(map).get(0).getPosition());
		// no upload started within five minutes of the first
		assertEquals(View.GONE, home.findViewById(R.id.iv_loading).getVisibility());
		// The server still holds only the first position.
		assertEquals(1, uploaded(me));
	}

	@Test
	public void aFailedFixAsksForTheLocationPermission() throws Exception
	{
		TestSupport.newUser("secret1");
		openLocationTab();
		// No permission is granted here, so the failed location is handled through the looper;
		// idling lets the tab issue its permission request.
		shadowOf(Looper.getMainLooper()).idle();
		PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
		assertEquals(118, asked.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, asked.requestedPermissions);
	}

	@Test
	public void theSearchAndTheFriendsButtonListFriendsWhosePositionsARowOpens() throws Exception
	{
		Member me = GroupFixtures.newMember();
		Member friend = GroupFixtures.newMember();
		GroupFixtures.befriend(me, friend);
		me.login();
		View tab = openLocationTab();
		// Waits until the friend list has reached this user's local contacts database before
		// typing a search.
		TestSupport.idleUntil(() -> !ContactsDatabase.getInstance(GroupFixtures.app(), me.uid).queryAllFriends().isEmpty());

		((EditText) tab.findViewById(R.id.et_loc_search)).setText(friend.name.substring(1));
		// The typed text is the friend's name without its first character; a partial match must
		// give exactly one result row.
		ListView found = tab.findViewById(R.id.lv_loc_search_res);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals(1, found.getAdapter().getCount());
		// Clicking the row opens FriendLocationShowActivity with whos_data set to locfg_onitem and
		// the friend as data_content, and hides the result list.
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(FriendLocationShowActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("locfg_onitem", opened.getStringExtra("whos_data"));
		assertEquals(friend.uid, ((FriendInfo) opened.getSerializableExtra("data_content")).getUid());
		assertEquals(View.GONE, found.getVisibility());

		// The friends button toggles the same list: the first click shows every friend (one here),
		// the second hides it.
		tab.findViewById(R.id.btn_loc_contacts).performClick();
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals(1, found.getAdapter().getCount());
		tab.findViewById(R.id.btn_loc_contacts).performClick();
		assertEquals(View.GONE, found.getVisibility());
	}

	@Test
	public void touchingTheMapHidesTheHomeSearchList() throws Exception
	{
		TestSupport.newUser("secret1");
		View tab = openLocationTab();
		home.findViewById(R.id.tv_search).performClick();
		// the home screen's own list lies beside the tabs' container
		View homeList = ((ViewGroup) home.findViewById(R.id.ll_fragment_content).getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, homeList.getVisibility());

		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (50, 50) on the map is enough; no ACTION_UP follows.
		tab.findViewById(R.id.mv_loc_map).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		assertEquals(View.GONE, homeList.getVisibility());
	}
}
