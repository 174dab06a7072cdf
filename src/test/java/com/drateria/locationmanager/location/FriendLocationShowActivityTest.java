/*
 * Tests the friend position screen. For a friend who granted access, it checks the markers, route
 * lines and pages. For a friend who did not, it checks the toast and the empty map. It also checks
 * that a grant sent from a thread without a looper still reaches the server. upload posts
 * positions for a given uid, and open builds the screen from a FriendInfo. MapProbe reads markers
 * and lines out of the map view, and pageTexts reads the texts of the pages the pager currently
 * holds.
 */
package com.drateria.locationmanager.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.MapProbe;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.drateria.locationmanager.GroupFixtures;
import com.drateria.locationmanager.GroupFixtures.Member;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.location.activity.FriendLocationShowActivity;
import com.drateria.locationmanager.location.parser.LocAuthRequester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendLocationShowActivityTest
{
	/** The logged-in user uploads a position as LocationFragment does. */
	static void upload(String uid, double lat, double lng, String desc, long tm) throws Exception
	{
		// The JSON carries the uid, the local time, and an lbs object with the coordinates as
		// strings, altitude "0", type "GPS" and the description. desc goes in as it is, so it must
		// not contain quotes.
		TestSupport.request("newlbsinfo", "{\"uid\":\"" + uid + "\",\"localtm\":\"" + tm + "\",\"lbs\":{\"longitude\":\"" + lng
				+ "\",\"latitude\":\"" + lat + "\",\"altitude\":\"0\",\"type\":\"GPS\",\"desc\":\"" + desc + "\"}}");
	}

	/** The friend's position screen as the card, the search and the location tab open it. */
	static FriendLocationShowActivity open(Member friend)
	{
		// The screen gets "locfg_onitem" under whos_data and a FriendInfo with blank third and
		// fourth fields.
		Intent intent = new Intent().putExtra("whos_data", "locfg_onitem").putExtra("data_content", new FriendInfo(friend.uid, friend.name, "", ""));
		return Robolectric.buildActivity(FriendLocationShowActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheFriendsPositionsAsMarkersOnARouteWithAPageEach() throws Exception
	{
		Member me = GroupFixtures.newMember();
		Member friend = GroupFixtures.newMember();
		GroupFixtures.befriend(me, friend);
		// The friend grants me access to their positions with authlbsinfo, range "user" and objid
		// me.
		TestSupport.request("authlbsinfo", "{\"uid\":" + friend.uid + ",\"authstatus\":\"yes\",\"range\":\"user\",\"objid\":" + me.uid + "}");
		upload(friend.uid, 30.0, 120.0, "first", 1000);
		upload(friend.uid, 30.5, 120.5, "second", 2000);
		// Three positions at local times 1000, 2000 and 3000, each half a degree further along.
		upload(friend.uid, 31.0, 121.0, "third", 3000);
		me.login();

		FriendLocationShowActivity screen = open(friend);
		ViewPager pages = screen.findViewById(R.id.vp_frdlocshow_marker);
		// The pager gets its adapter once the positions have loaded.
		TestSupport.idleUntil(() -> pages.getAdapter() != null);
		MapView map = screen.findViewById(R.id.mv_frdlocshow_map);
		List<Marker> markers = MapProbe.markers(map);
		// The title is the friend's name followed by a fixed suffix.
		assertEquals(friend.name + "\u7684\u4f4d\u7f6e", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(3, markers.size());
		// Three points are joined by two lines, one for each consecutive pair, and there is one
		// page per point.
		assertEquals(2, MapProbe.lines(map).size());
		assertEquals(3, pages.getAdapter().getCount());
		// At the start, the first marker has the current-position icon.
		assertEquals(R.drawable.currend_position, markers.get(0).getIcon().getResourceId());

		// Tapping the third marker moves the pager to page 2.
		MapProbe.tap(map, markers.get(2));
		assertEquals(2, pages.getCurrentItem());
		assertTrue(pageTexts(pages).contains("first"));
		pages.setCurrentItem(1);
		markers = MapProbe.markers(map);
		// After page 1 is selected and the markers are read again, marker 1 has the
		// current-position icon, marker 2 has resource id 0, and the route still has two lines.
		assertEquals(R.drawable.currend_position, markers.get(1).getIcon().getResourceId());
		assertEquals(0, markers.get(2).getIcon().getResourceId());
		assertEquals(2, MapProbe.lines(map).size());
	}

	@Test
	public void aFriendWhoDidNotAllowItShowsNoPositions() throws Exception
	{
		Member me = GroupFixtures.newMember();
		Member friend = GroupFixtures.newMember();
		GroupFixtures.befriend(me, friend);
		// No authlbsinfo call is made here, so this friend never grants access.
		upload(friend.uid, 30.0, 120.0, "hidden", 1000);
		me.login();

		FriendLocationShowActivity screen = open(friend);
		// Waits for any toast, then compares it with the fixed text.
		TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("\u5bf9\u65b9\u672a\u6388\u6743\u60a8\u67e5\u770b\u4f4d\u7f6e", ShadowToast.getTextOfLatestToast());
		// Without access, no marker is drawn.
		assertEquals(0, MapProbe.markers(screen.findViewById(R.id.mv_frdlocshow_map)).size());
	}

	@Test
	public void aPermissionGivenOnTheChatListenersThreadReachesTheServer() throws Exception
	{
		Member me = GroupFixtures.newMember();
		Member friend = GroupFixtures.newMember();
		GroupFixtures.befriend(me, friend);
		upload(friend.uid, 30.0, 120.0, "shared", 1000);
		// as MessagePacketListener does when a friend request is accepted: on a thread without a looper
		Thread listener = new Thread(() -> LocAuthRequester.requestAuthorization(GroupFixtures.app(), me.uid, friend.uid, "yes", "user"));
		listener.start();
		// join waits only for the call to return on that thread. The server call may still be
		// pending, so the check below polls.
		listener.join();
		me.login();

		// The same query as positionsOf, plus a page object with pcount 10 and index 1.
		String asked = "{\"uid\":" + me.uid + ",\"frduid\":" + friend.uid + ",\"stm\":\"0\",\"etm\":\"" + System.currentTimeMillis() / 1000
				+ "\",\"page\":{\"pcount\":10 ,\"index\":1}}";
		TestSupport.idleUntil(() -> {
			try
			{
				// rt reads 1 once the grant has been stored.
				return TestSupport.request("getfrdlbsinfo", asked).getInt("rt") == 1;
			}
			catch (Exception e)
			{
				// Rethrown unchecked so the lambda can return a boolean.
				throw new AssertionError(e);
			}
		});
	}

	/** The texts of the pages the pager holds now. */
	static String pageTexts(ViewGroup pager)
	{
		StringBuilder texts = new StringBuilder();
		// Only the pages currently attached to the pager are read, not every page in the adapter.
		for (int i = 0; i < pager.getChildCount(); i++)
		{
			View page = pager.getChildAt(i);
			// Both the marker-page ids and the member-page ids are tried, and any id a page lacks
			// is skipped.
			for (int id : new int[] { R.id.tv_marker_frd_name, R.id.tv_marker_frd_locdesc, R.id.tv_mem_name, R.id.tv_mem_lbsdesc })
			{
				if (page.findViewById(id) != null)
				{
					texts.append(((TextView) page.findViewById(id)).getText()).append('|');
				}
			}
		}
		return texts.toString();
	}
}
