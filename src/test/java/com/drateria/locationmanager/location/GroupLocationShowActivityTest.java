/*
 * Robolectric tests for the group positions screen. Members are created and joined into a group
 * through GroupFixtures, and each uploads positions through FriendLocationShowActivityTest.upload
 * while logged in. open builds the screen from the extras the group card passes. The first test
 * checks the title, one map marker and one pager page per member, and that each page shows the
 * member's latest upload. The second checks that a group with no uploads shows a toast and no
 * markers.
 */
package com.drateria.locationmanager.location;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.amap.api.maps.MapProbe;
import com.amap.api.maps.MapView;
import com.drateria.locationmanager.GroupFixtures;
import com.drateria.locationmanager.GroupFixtures.Member;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.location.activity.GroupLocationShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupLocationShowActivityTest
{
	/** The members' positions screen as the group card opens it. */
	static GroupLocationShowActivity open(Member me, GroupListResult group)
	{
		// The extras carry the viewer's uid, the group id and the group name; the title assertion
		// below expects the name followed by " members' positions".
		Intent intent = new Intent().putExtra("uid", me.uid).putExtra("gid", group.getGid()).putExtra("grpName", group.getNm());
		return Robolectric.buildActivity(GroupLocationShowActivity.class, intent).setup().get();
	}

	@Test
	public void showsEachMembersLastPositionWithHisName() throws Exception
	{
		Member owner = GroupFixtures.newMember();
		Member other = GroupFixtures.newMember();
		owner.login();
		GroupListResult group = GroupFixtures.createGroup("walkers", 2);
		GroupFixtures.addMember(owner, other, group);
		// Uploads are made under whichever member is logged in, so each member logs in before
		// uploading his own positions and the owner logs in again before the screen opens.
		FriendLocationShowActivityTest.upload(owner.uid, 30.0, 120.0, "home", 1000);
		other.login();
		FriendLocationShowActivityTest.upload(other.uid, 31.0, 121.0, "old", 1000);
		// This upload has the later time (2000 against 1000), so the other member's page must read
		// "office", not "old": only the latest position per member is shown.
		FriendLocationShowActivityTest.upload(other.uid, 31.5, 121.5, "office", 2000);
		owner.login();

		GroupLocationShowActivity screen = open(owner, group);
		ViewPager pages = screen.findViewById(R.id.vp_frdlocshow_marker);
		// Pages fill asynchronously; idleUntil runs the looper until a page whose text, in the
		// form name|label, matches the other member's latest upload appears.
		TestSupport.idleUntil(() -> FriendLocationShowActivityTest.pageTexts(pages).contains(other.name + "|office"));
		assertEquals("walkers members' positions", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		// Two members give two markers, even though the other member uploaded twice.
		assertEquals(2, MapProbe.markers((MapView) screen.findViewById(R.id.mv_frdlocshow_map)).size());
		assertEquals(2, pages.getAdapter().getCount());
		TestSupport.idleUntil(() -> FriendLocationShowActivityTest.pageTexts(pages).contains(owner.name + "|home"));
	}

	@Test
	public void aGroupWithoutPositionsSaysSo() throws Exception
	{
		Member owner = GroupFixtures.newMember();
		GroupListResult group = GroupFixtures.createGroup("quiet", 2);

		GroupLocationShowActivity screen = open(owner, group);
		// The empty answer arrives asynchronously, so the test waits for any toast before checking
		// its text.
		TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("\u6ca1\u6709\u4f4d\u7f6e\u4fe1\u606f", ShadowToast.getTextOfLatestToast());
		assertEquals(0, MapProbe.markers((MapView) screen.findViewById(R.id.mv_frdlocshow_map)).size());
	}
}
