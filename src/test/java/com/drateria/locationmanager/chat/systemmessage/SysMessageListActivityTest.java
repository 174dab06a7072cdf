/*
 * Tests the notice list. It covers opening it from the home screen's conversation, newest-first
 * order, pull-to-refresh, the screen that each notice type opens, and swipe deletion, including a
 * deletion that finishes after the screen is destroyed. notice stores a notice as the member me,
 * together with one unread bubble for conversation "1000000". rows reads the hint text of each
 * row, started skips intents that carry no component, and swipeAndDelete sends touch events to
 * open a row and press its delete button. Each test must set me before it calls notice.
 */
package com.drateria.locationmanager.chat.systemmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drateria.locationmanager.GroupFixtures;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.chat.bean.BubblingBean;
import com.drateria.locationmanager.chat.bean.ChattingListInfo;
import com.drateria.locationmanager.chat.cache.ChattingListTable;
import com.drateria.locationmanager.chat.cache.OperateBubblingTable;
import com.drateria.locationmanager.chat.cache.SysMessageTable;
import com.drateria.locationmanager.chat.systemmessage.bean.SysMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SysMessageListActivityTest
{
	/**
	 * The uid of the member each test creates; it is set first in every test.
	 */
	private String me;

	/**
	 * Goes up by one for each notice, so later notices get larger timestamps and sort as newer.
	 */
	private long time = System.currentTimeMillis();

	/** A notice stored as MessagePacketListener stores it, with its unread bubble. */
	private void notice(int type, String who, String name, String group)
	{
		// The group name is stored hex-encoded, and the invite row shows it decoded as "Hikers".
		SysMessage notice = new SysMessage(me, who, name, "", group, TranscodeUtils.getInstance().encodeToHex("Hikers"), -1, type, 0, String.valueOf(time++));
		notice.setShowTitle("System notices");
		notice.setShowContent(name + " wants something");
		// Fails the test unless the insert returns a row id above 0.
		assertTrue(SysMessageTable.getInstance(GroupFixtures.app(), me).insertSysMessage(notice) > 0);
		// Each notice adds one unread bubble to conversation "1000000", the conversation that
		// opens this list.
		OperateBubblingTable.getInstance(GroupFixtures.app(), me).addBubbling(new BubblingBean("1000000"));
	}

	private String rows(ListView list)
	{
		StringBuilder rows = new StringBuilder();
		// Header and footer views are skipped, so only notice rows are read. Each hint is followed
		// by '|', so three notices give "a|b|c|".
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.tv_adapter_message_hint)).getText()).append('|');
		}
		return rows.toString();
	}

	/** The next screen started, past the permission requests of the home screen. */
	private static Intent started(android.app.Activity activity)
	{
		Intent next;
		// Drops the intents that have no component until a screen intent turns up, or returns null
		// when the queue runs out.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null)
		{
		}
		return next;
	}

	/** Swipes the row left and taps the delete button it uncovers. */
	private static void swipeAndDelete(ListView list, int child)
	{
		// The child index includes the header at 0, so 1 is the first notice.
		ViewGroup row = (ViewGroup) list.getChildAt(child);
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		for (float x : new float[] {300, 200, 100})
		{
			// Sends a down event at x 300 and moves to 200 and then 100 at the row's middle
			// height, a 200-pixel swipe to the left.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, x == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The up event at x 100 ends the swipe and leaves the row's delete button uncovered.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
	}

	@Test
	public void opensFromTheConversationShowsTheNewestFirstAndTheScreenOfEachRequest() throws Exception
	{
		me = GroupFixtures.newMember().uid;
		notice(SysMessage.MSG_TYPE_PUSH_INTOGROUP, "1000011", "Ann", "10001");
		notice(SysMessage.MSG_TYPE_PUSH_ADDTOGROUP, "1000012", "Ben", "10002");
		notice(SysMessage.MSG_TYPE_PUSH_ADDFRD, "1000013", "Cat", "");

		// the recent chats: the conversation "1000000"
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView chats = home.findViewById(R.id.sclv_msglist);
		// The recent chats load asynchronously, so the test waits for at least one row.
		TestSupport.idleUntil(() -> chats.getAdapter() != null && chats.getAdapter().getCount() > 0);
		// Tapping the first conversation, the one the notices made, is expected to start the
		// notice list.
		chats.performItemClick(chats.getChildAt(0), 0, 0);
		Intent intent = started(home);
		assertEquals(SysMessageListActivity.class.getName(), intent.getComponent().getClassName());

		SysMessageListActivity screen = Robolectric.buildActivity(SysMessageListActivity.class, intent).setup().get();
		// Opening the list sets the unread count to 0.
		assertEquals(0, OperateBubblingTable.getInstance(GroupFixtures.app(), me).getNotReadCount());
		ListView list = screen.findViewById(R.id.smlv_sysmessage_list);
		// The rows are newest first, which is the reverse of insertion: Cat, Ben, Ann. The
		// invitation row shows the decoded group name, and the application row shows the raw group
		// id.
		assertEquals("Cat" + screen.getString(R.string.request_to_be_your_friend) + "|Ben" + screen.getString(R.string.invite_you_to_join) + "Hikers|Ann "
				+ screen.getString(R.string.application_to_join) + "10001|", rows(list));

		// a notice that came without the broadcast shows after a pull
		notice(SysMessage.MSG_TYPE_PUSH_DELFRD, "1000014", "Dan", "");
		// A pull from y 10 down to 400 refreshes the list and picks up Dan's notice.
		long t = SystemClock.uptimeMillis();
		for (float y : new float[] {10, 200, 400})
		{
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		// Dan's notice is the newest, so it is now the first row.
		assertTrue(rows(list).startsWith("Dan "));

		// The expected screen for each row from the top: Dan's notice opens nothing (null), then
		// Cat's friend request, Ben's invitation and Ann's application.
		String[] opened = {null, RequestAddFriendActivity.class.getName(), AccetpionGroupPushActivity.class.getName(), JoinInGroupActivity.class.getName()};
		for (int i = 0; i < opened.length; i++)
		{
			// i + 1 skips the header at position 0.
			list.performItemClick(list.getChildAt(i + 1), i + 1, 0);
			Intent next = started(screen);
			assertEquals(opened[i], next == null ? null : next.getComponent().getClassName());
		}
	}

	@Test
	public void swipingDeletesANoticeAndTheLastOneItsConversation() throws Exception
	{
		me = GroupFixtures.newMember().uid;
		ChattingListTable chats = ChattingListTable.getInstance(GroupFixtures.app(), me);
		// An unrelated conversation with Eve, kept to show that deletion leaves other
		// conversations alone.
		chats.insertListInfo(new ChattingListInfo(me, me, "1000015", "Eve", "hi", "txt", String.valueOf(time), "OUT", ""));
		notice(SysMessage.MSG_TYPE_PUSH_DELFRD, "1000014", "Dan", "");
		notice(SysMessage.MSG_TYPE_PUSH_ADDFRD, "1000013", "Cat", "");
		SysMessageListActivity screen = Robolectric.buildActivity(SysMessageListActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.smlv_sysmessage_list);

		// the older notice first, then the newer, which only updated the conversation when it came
		for (int child : new int[] {2, 1})
		{
			// Child 2 is Dan's older notice and child 1 is Cat's, so 1 row and then 0 rows are
			// left.
			swipeAndDelete(list, child);
			assertEquals(screen.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
			assertEquals(child - 1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		}
		// Once the list is empty, the no-data hint is shown.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_nodatehint).getVisibility());
		// Deleting the last notice also removed conversation "1000000", while Eve's stays.
		assertNull(chats.findListInfo("1000000", "1000000"));
		assertEquals("Eve", chats.findListInfo(me, "1000015").getNickName());
	}

	@Test
	public void aRefusalAnsweredAfterTheScreenClosedStillDeletesItsNotice() throws Exception
	{
		me = GroupFixtures.newMember().uid;
		notice(SysMessage.MSG_TYPE_PUSH_INTOGROUP, "1000011", "Ann", "10001");
		ActivityController<SysMessageListActivity> screen = Robolectric.buildActivity(SysMessageListActivity.class).setup();
		// Deletes Ann's application notice. The server's answer to this deletion arrives only
		// after the destroy below.
		swipeAndDelete(screen.get().findViewById(R.id.smlv_sysmessage_list), 1);
		// the user leaves before the server answers the refusal
		screen.pause().stop().destroy();
		// Waits until the table is empty, showing that the deletion finished after the screen was
		// gone.
		TestSupport.idleUntil(() -> SysMessageTable.getInstance(GroupFixtures.app(), me).selectAll().isEmpty());
	}
}
