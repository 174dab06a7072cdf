/*
 * Tests a friend request answered from the notice list. openRequest opens bob's notice list, taps
 * the first row below the header, checks the intent it starts, and opens the request screen with
 * that intent. When agreeing, the test checks bob's notice, both friend lists, and each side's
 * access to the other's positions. When refusing, it checks that only the notice changes. friends
 * and positionsOf call the server as whoever GroupFixtures.app() currently has logged in, so the
 * order of the login calls decides whose view they report.
 */
package com.drateria.locationmanager.chat.systemmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.drateria.locationmanager.GroupFixtures;
import com.drateria.locationmanager.GroupFixtures.Member;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.chat.cache.SysMessageTable;
import com.drateria.locationmanager.chat.systemmessage.bean.SysMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestAddFriendActivityTest
{
	/** bob opens his notices and taps the friend request from asker. */
	private static RequestAddFriendActivity openRequest(Member bob, Member asker)
	{
		SysMessageListActivity notices = Robolectric.buildActivity(SysMessageListActivity.class).setup().get();
		ListView list = notices.findViewById(R.id.smlv_sysmessage_list);
		// Position 1 is the first notice, because the list's header is at position 0.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent intent = shadowOf(notices).getNextStartedActivity();
		assertEquals(RequestAddFriendActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(asker.uid, intent.getStringExtra("frdUid"));
		RequestAddFriendActivity screen = Robolectric.buildActivity(RequestAddFriendActivity.class, intent).setup().get();
		// Waits for the screen's dialog to close before the user fields are read.
		TestSupport.idleUntil(() -> !screen.getmDialogUtils().isShowing());
		assertEquals(asker.name, ((TextView) screen.findViewById(R.id.tv_pushprocess_user_name)).getText().toString());
		assertEquals(asker.uid, ((TextView) screen.findViewById(R.id.tv_pushprocess_user_id)).getText().toString());
		return screen;
	}

	@Test
	public void agreeingMakesBothFriendsAndLetsEachSeeTheOthersPositions() throws Exception
	{
		Member bob = GroupFixtures.newMember();
		Member me = GroupFixtures.newMember();
		// me sends bob the request through addfrd. In this JSON the uids are numbers, not strings.
		TestSupport.request("addfrd", "{\"uid\":" + me.uid + ",\"frduid\":" + bob.uid + "}");
		bob.login();
		// Fetching the notice puts it in bob's table, so the list shows it.
		bob.fetchNotice(SysMessage.MSG_TYPE_PUSH_ADDFRD);

		RequestAddFriendActivity screen = openRequest(bob, me);
		screen.findViewById(R.id.ll_addfrd_push_agree).performClick();
		TestSupport.idleUntil(screen::isFinishing);
		assertEquals(screen.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
		// bob's only notice now has a handle result of 1.
		assertEquals(1, SysMessageTable.getInstance(GroupFixtures.app(), bob.uid).selectAll().get(0).getsHandleResult());
		assertTrue(friends().contains(me.uid));

		me.login();
		SysMessage answer = me.fetchNotice(SysMessage.MSG_TYPE_PUSH_REQADDFRD);
		assertEquals(bob.uid, answer.getsRequid());
		// A reqtype of 1 in the reply means the request was agreed.
		assertEquals(1, answer.getsReqtype());
		assertTrue(friends().contains(bob.uid));
		// bob let me see his positions (authlbsinfo after acceptfrd), and my copy of the app did
		// the same for him when the answer came.
		assertEquals(1, positionsOf(bob).getInt("rt"));
		bob.login();
		// me's grant arrives after the answer, so the test logs bob back in and polls until the
		// query succeeds.
		TestSupport.idleUntil(() -> positionsOf(me).optInt("rt") == 1);
	}

	@Test
	public void refusingOnlyMarksTheNotice() throws Exception
	{
		Member bob = GroupFixtures.newMember();
		Member me = GroupFixtures.newMember();
		TestSupport.request("addfrd", "{\"uid\":" + me.uid + ",\"frduid\":" + bob.uid + "}");
		bob.login();
		// the notice as MessagePacketListener stores it (one test of a JVM fetches from the chat server)
		SysMessageTable.getInstance(GroupFixtures.app(), bob.uid).insertSysMessage(
				new SysMessage(bob.uid, me.uid, me.name, "", "", "", -1, 0, 0, String.valueOf(System.currentTimeMillis())));

		RequestAddFriendActivity screen = openRequest(bob, me);
		screen.findViewById(R.id.ll_addfrd_push_refuse).performClick();
		// Refusing finishes the screen straight away, without waiting for anything.
		assertTrue(screen.isFinishing());
		// The notice's handle result reads -1 after refusing.
		assertEquals(-1, SysMessageTable.getInstance(GroupFixtures.app(), bob.uid).selectAll().get(0).getsHandleResult());
		assertEquals("", friends());
	}

	/** The uids in the logged-in user's friend list (frdlist). */
	private static String friends() throws Exception
	{
		// The regex turns an empty array "[]" into "", so an empty list compares equal to "". Any
		// other list stays as array text, which contains checks then search for a uid.
		return TestSupport.request("frdlist", "{\"uid\":" + GroupFixtures.app().getUserInfo().getUid() + "}").getJSONObject("info").getJSONArray("list").toString().replaceAll("^\\[\\]$", "");
	}

	/** The logged-in user asks for a friend's positions (getfrdlbsinfo). */
	private static JSONObject positionsOf(Member friend)
	{
		try
		{
			// The window runs from 0 to the current time in seconds, for example etm "1700000000"
			// when the clock reads 1700000000123 ms.
			return TestSupport.request("getfrdlbsinfo", "{\"uid\":" + GroupFixtures.app().getUserInfo().getUid() + ",\"frduid\":" + friend.uid + ",\"stm\":\"0\",\"etm\":\"" + System.currentTimeMillis() / 1000 + "\"}");
		}
		catch (Exception e)
		{
			// The checked exception is wrapped so this method can be called inside the idleUntil
			// lambda.
			throw new IllegalStateException(e);
		}
	}
}
