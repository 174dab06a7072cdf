/*
 * Two Robolectric tests of the friend card screen. The first posts bob's current position to the
 * server and bob's permission for me to see it. It then opens the card with a FriendInfo, checks
 * the remark name, the ID line and the last position's description, and checks that the location,
 * chat and more buttons each start their activity carrying bob's uid. The second test checks that
 * the card finishes only when a touch both begins and ends outside the ll_card view.
 */
package com.drateria.locationmanager.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drateria.locationmanager.GroupFixtures;
import com.drateria.locationmanager.GroupFixtures.Member;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.location.activity.FriendLocationShowActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsCardActivityTest
{
	@Test
	public void showsTheFriendAndHisLastPositionsAndOpensChatPositionsAndDetails() throws Exception
	{
		Member bob = GroupFixtures.newMember();
		Member me = GroupFixtures.newMember();
		GroupFixtures.befriend(me, bob);
		// localtm is the current time in seconds (milliseconds divided by 1000), so the position
		// is stamped as just now.
		TestSupport.request("newlbsinfo", "{\"uid\":\"" + bob.uid + "\",\"localtm\":\"" + System.currentTimeMillis() / 1000
				+ "\",\"lbs\":{\"longitude\":\"116.39\",\"latitude\":\"39.9\",\"altitude\":\"40\",\"type\":\"GPS\",\"desc\":\"Tiananmen\"}}");
		// authstatus "yes" with range "user" and objid set to my uid grants me, by uid, sight of
		// bob's positions.
		TestSupport.request("authlbsinfo", "{\"uid\":" + bob.uid + ",\"authstatus\":\"yes\",\"range\":\"user\",\"objid\":" + me.uid + "}");
		// Logging in as me comes after the server-side setup, so the card is opened in my session.
		me.login();

		// as the friends tab opens it
		FriendInfo friend = new FriendInfo(bob.uid, bob.name, "", "Bobby");
		Intent intent = new Intent(GroupFixtures.app(), ContactsCardActivity.class).putExtra("frdInfo", friend);
		ContactsCardActivity card = Robolectric.buildActivity(ContactsCardActivity.class, intent).setup().get();
		assertEquals("Bobby", ((TextView) card.findViewById(R.id.tv_card_nickname)).getText().toString());
		// The field named for a phone shows "ID:" followed by the uid.
		assertEquals("ID:" + bob.uid, ((TextView) card.findViewById(R.id.tv_card_phone)).getText().toString());
		ListView positions = ((PullToRefreshListView) card.findViewById(R.id.plv_card_lastloc)).getRefreshableView();
		TestSupport.idleUntil(() -> positions.getAdapter() != null);
		// The stored position's description is read from adapter position 1.
		assertEquals("Tiananmen", ((TextView) positions.getAdapter().getView(1, null, positions).findViewById(R.id.tv_card_locdesc)).getText().toString());

		card.findViewById(R.id.btn_frd_card_location).performClick();
		Intent map = shadowOf(card).getNextStartedActivity();
		assertEquals(FriendLocationShowActivity.class.getName(), map.getComponent().getClassName());
		// The map screen is told where it was opened from through whos_data and gets the friend in
		// data_content.
		assertEquals("locfg_onitem", map.getStringExtra("whos_data"));
		assertEquals(bob.uid, ((FriendInfo) map.getSerializableExtra("data_content")).getUid());
		card.findViewById(R.id.btn_frd_card_chat).performClick();
		Intent chat = shadowOf(card).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(bob.uid, ((FriendInfo) chat.getSerializableExtra("frdInfo")).getUid());
		card.findViewById(R.id.btn_frd_card_more).performClick();
		Intent details = shadowOf(card).getNextStartedActivity();
		assertEquals(EditFriendInfoActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(bob.uid, details.getStringExtra("uid"));
	}

	@Test
	public void closesOnATapOutsideTheCardOnly() throws Exception
	{
		GroupFixtures.newMember();
		Intent intent = new Intent(GroupFixtures.app(), ContactsCardActivity.class).putExtra("frdInfo", new FriendInfo("1000009", "Bob", "", ""));
		ContactsCardActivity card = Robolectric.buildActivity(ContactsCardActivity.class, intent).setup().get();
		View inside = card.findViewById(R.id.ll_card);
		// outsideY is 10 pixels below the card's bottom edge.
		float outsideY = inside.getBottom() + 10;
		// a drag that starts on the card and ends outside it
		touch(card, MotionEvent.ACTION_DOWN, inside.getTop() + 5);
		touch(card, MotionEvent.ACTION_UP, outsideY);
		// A touch that starts on the card and is released outside must not close it.
		assertFalse(card.isFinishing());
		touch(card, MotionEvent.ACTION_DOWN, outsideY);
		touch(card, MotionEvent.ACTION_UP, outsideY);
		assertTrue(card.isFinishing());
	}

	private static void touch(ContactsCardActivity card, int action, float y)
	{
		// The same uptime is used for downTime and eventTime; the card only looks at the action
		// and the coordinates.
		long t = SystemClock.uptimeMillis();
		// x is always 5 pixels inside the card's left edge, so y alone decides inside or outside.
		card.onTouchEvent(MotionEvent.obtain(t, t, action, card.findViewById(R.id.ll_card).getLeft() + 5, y, 0));
	}
}
