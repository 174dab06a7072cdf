/*
 * Sends a text that the server refuses because the friend has removed the sender, and checks that
 * the row shows the error mark. After the two are friends again, the retry dialog resends the text
 * into the same row. Two long-press dialogs then copy the text to the clipboard and delete it, and
 * deleting the only message also empties the recent-chats table.
 */
package com.drateria.locationmanager.chat.activity;

import static com.drateria.locationmanager.chat.activity.ChatUsers.app;
import static com.drateria.locationmanager.chat.activity.ChatUsers.count;
import static com.drateria.locationmanager.chat.activity.ChatUsers.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.view.View;
import android.widget.EditText;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.chat.cache.ChattingListTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChattingActivityResendTest
{
	@Test
	public void aFailedTextIsResentFromTheRedMarkThenCopiedAndDeleted() throws Exception
	{
		String a = ChatUsers.newUser();
		String b = ChatUsers.newUser();
		ChatUsers.befriend(a, b);
		ChatUsers.home(a, () -> ChatUsers.friend(a, b) != null);
		ChattingActivity chat = ChatUsers.chat(a, b);

		// B has meanwhile removed A, so the server refuses the text: the row shows the red mark.
		ChatUsers.as(b, "delfrd", "{\"uid\":" + b + ",\"frduid\":" + a + "}");
		((EditText) chat.findViewById(R.id.et_chatting_msg_input)).setText("Still there?");
		chat.findViewById(R.id.iv_chatting_send).performClick();
		// The wait ends when the error mark appears; at that point the status indicator must
		// already be hidden, not left running.
		TestSupport.idleUntil(() -> row(chat, 0).findViewById(R.id.iv_back_error).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(chat, 0).findViewById(R.id.iv_back_status).getVisibility());

		// Friends again, A taps the red mark and sends it again from the retry dialog.
		ChatUsers.befriend(a, b);
		row(chat, 0).findViewById(R.id.iv_back_error).performClick();
		// The latest dialog is the one opened by tapping the error mark.
		ShadowDialog.getLatestDialog().findViewById(R.id.send_again).performClick();
		TestSupport.idleUntil(() -> row(chat, 0).findViewById(R.id.iv_back_status).getVisibility() == View.GONE);
		assertEquals(View.GONE, row(chat, 0).findViewById(R.id.iv_back_error).getVisibility());
		// A resend reuses the failed row instead of adding a new one, so the count stays at 1.
		assertEquals(1, count(chat));

		// A long press copies the text, another deletes it; the conversation leaves the recent chats.
		row(chat, 0).findViewById(R.id.ll_bubble_msg).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_copy_message).performClick();
		assertEquals("Still there?", app().getSystemService(ClipboardManager.class).getText().toString());
		// Before the delete, A's ChattingListTable holds this one conversation, so the later empty
		// check shows that the delete removed it.
		assertEquals(1, ChattingListTable.getInstance(app(), a).selectAll().size());
		row(chat, 0).findViewById(R.id.ll_bubble_msg).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_message).performClick();
		// With the only message deleted, the list has no rows and selectAll returns an empty
		// table.
		assertEquals(app().getString(R.string.message_delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(chat));
		assertTrue(ChattingListTable.getInstance(app(), a).selectAll().isEmpty());
	}
}
