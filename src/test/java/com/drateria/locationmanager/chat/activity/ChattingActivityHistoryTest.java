/*
 * Sends sixteen texts from one user to a friend, then reopens the conversation on the sender's
 * side and on the receiver's side. On each side only the newest fifteen rows show until a downward
 * drag at the top of the list loads the oldest one. The ChatUsers helpers create the users, the
 * friendship, the home screen and the chats, and assertPulledHistory runs the same checks for each
 * side.
 */
package com.drateria.locationmanager.chat.activity;

import static com.drateria.locationmanager.chat.activity.ChatUsers.count;
import static com.drateria.locationmanager.chat.activity.ChatUsers.row;
import static com.drateria.locationmanager.chat.activity.ChatUsers.text;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChattingActivityHistoryTest
{
	@Test
	public void olderMessagesLoadOnPullOnBothSides() throws Exception
	{
		String a = ChatUsers.newUser();
		String b = ChatUsers.newUser();
		ChatUsers.befriend(a, b);
		ChatUsers.home(a, () -> ChatUsers.friend(a, b) != null);
		ChattingActivity chat = ChatUsers.chat(a, b);
		EditText input = chat.findViewById(R.id.et_chatting_msg_input);
		// Before the next send, each pass waits until the newest row's iv_back_status is GONE, so
		// m1 to m16 go out one at a time and in order.
		for (int i = 1; i <= 16; i++)
		{
			input.setText("m" + i);
			chat.findViewById(R.id.iv_chatting_send).performClick();
			TestSupport.idleUntil(() -> row(chat, count(chat) - 1).findViewById(R.id.iv_back_status).getVisibility() == View.GONE);
		}

		// Opened again, the chat shows the newest page (15); a pull at its top adds the oldest.
		assertPulledHistory(ChatUsers.chat(a, b));
		// B's home screen must have A as a friend before fetch pulls the sixteen messages into B's
		// cache.
		ChatUsers.home(b, () -> ChatUsers.friend(b, a) != null);
		ChatUsers.fetch(b);
		assertPulledHistory(ChatUsers.chat(b, a));
	}

	private static void assertPulledHistory(ChattingActivity chat)
	{
		ListView list = chat.findViewById(R.id.lv_chatting);
		// Sixteen messages against a page of fifteen leave m2 to m16 on screen, so row 0 is m2.
		assertEquals(15, count(chat));
		assertEquals("m2", text(row(chat, 0), R.id.tv_chatting_content));
		// setSelection is called inside the condition, so it is applied again every time the wait
		// checks the first visible position.
		TestSupport.idleUntil(() -> {
			list.setSelection(0); // scrolled to the top
			return list.getFirstVisiblePosition() <= list.getHeaderViewsCount();
		});
		// A down at y 10, a move to y 400 and an up there make a 390-pixel downward drag starting
		// at the top of the list.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
		// The pull adds exactly one row, m1, in front; m16 is now at index 15.
		assertEquals(16, count(chat));
		assertEquals("m1", text(row(chat, 0), R.id.tv_chatting_content));
		assertEquals("m16", text(row(chat, 15), R.id.tv_chatting_content));
	}
}
