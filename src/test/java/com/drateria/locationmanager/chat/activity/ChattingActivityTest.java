/*
 * Follows one text from composer to reader. A builds it from typed text plus an emoji from the
 * second face page, checks the delete key, sends, and sees the pending indicator clear. B, with
 * offline mode on, fetches it. The test then checks that B hears the chosen sound, gets a
 * notification, sees the conversation in recent chats with an unread count of 1, and reads it. The
 * checks go through the UI, the local cache tables and the Robolectric shadows of SoundPool and
 * NotificationManager.
 */
package com.drateria.locationmanager.chat.activity;

import static com.drateria.locationmanager.chat.activity.ChatUsers.app;
import static com.drateria.locationmanager.chat.activity.ChatUsers.row;
import static com.drateria.locationmanager.chat.activity.ChatUsers.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.media.SoundPool;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.drateria.base.util.PreferenceStore;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.chat.cache.ChattingHistoryTable;
import com.drateria.locationmanager.chat.cache.OperateBubblingTable;
import com.drateria.locationmanager.chat.face.emoji.EmojiManager;
import com.drateria.locationmanager.chat.sound.MessageSoundPlayer;
import com.drateria.locationmanager.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChattingActivityTest
{
	@Test
	public void aTextWithEmojiReachesTheFriendAndIsReadFromTheRecentChats() throws Exception
	{
		String a = ChatUsers.newUser();
		String b = ChatUsers.newUser();
		ChatUsers.befriend(a, b);

		// A opens the chat from his contacts, types, adds an emoji from the second face page, sends.
		ChatUsers.home(a, () -> ChatUsers.friend(a, b) != null);
		// The test needs child 1 of the face pager, so it waits until EmojiManager has loaded both
		// pages.
		TestSupport.idleUntil(() -> EmojiManager.getInstance(app()).getPages().size() == 2);
		ChattingActivity chat = ChatUsers.chat(a, b);
		EditText input = chat.findViewById(R.id.et_chatting_msg_input);
		input.append("Hi ");
		chat.findViewById(R.id.iv_send_face).performClick();
		ViewPager pager = chat.findViewById(R.id.vp_face_viewpager);
		pager.setCurrentItem(1);
		// The ViewPager builds its pages lazily, so the test waits until both grids exist before
		// reading child 1.
		TestSupport.idleUntil(() -> pager.getChildCount() == 2);
		GridView faces = (GridView) pager.getChildAt(1);
		// The first cell of the second page inserts the emoji as its bracketed code, here
		// "[heng]".
		faces.performItemClick(null, 0, 0);
		assertEquals("Hi [heng]", input.getText().toString());
		// Cell 20 is the delete key; one press removes the whole "[heng]" token rather than only
		// its last character.
		faces.performItemClick(null, 20, 20); // the delete key takes the whole emoji
		assertEquals("Hi ", input.getText().toString());
		faces.performItemClick(null, 0, 0);
		chat.findViewById(R.id.iv_chatting_send).performClick();
		// Sending clears the input at once. The status indicator shows while the send is pending
		// and is gone once it completes.
		assertEquals("", input.getText().toString());
		assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.iv_back_status).getVisibility());
		TestSupport.idleUntil(() -> row(chat, 0).findViewById(R.id.iv_back_status).getVisibility() == View.GONE);
		assertEquals(View.GONE, row(chat, 0).findViewById(R.id.iv_back_error).getVisibility());
		assertEquals("Hi [heng]", text(row(chat, 0), R.id.tv_chatting_content));

		// B is away (offline mode): the text arrives with a sound, an unread count and a notification.
		HomeActivity home = ChatUsers.home(b, () -> ChatUsers.friend(b, a) != null);
		AppConfig.offlineMode = true;
		// The value "dingdong" of newMessage_voice selects the sound R.raw.dingdong, which is
		// checked below.
		PreferenceStore.getInstance(app()).putString("newMessage_voice", "dingdong");
		ChatUsers.fetch(b);
		TestSupport.idleUntil(() -> ChattingHistoryTable.getInstance(app(), b).getPageCount(b, a) == 1);
		// soundPool is a private field, so it is read by reflection; its shadow can then report
		// which resources were played.
		SoundPool sounds = ReflectionHelpers.getField(MessageSoundPlayer.getInstance(app()), "soundPool");
		TestSupport.idleUntil(() -> shadowOf(sounds).wasResourcePlayed(R.raw.dingdong));
		assertEquals("From " + ChatUsers.friend(b, a).getNm() + ": new message", shadowOf(app().notificationManager).getAllNotifications().get(0)
				.extras.getString(Notification.EXTRA_TITLE));

		// The recent-chats tab shows the conversation; a tap opens it and he reads the text.
		ListView recent = home.findViewById(R.id.sclv_msglist);
		// The recent-chats list reaches two rows: this conversation at position 0 and one other
		// row.
		TestSupport.idleUntil(() -> recent.getAdapter().getCount() == 2);
		View conversation = recent.getAdapter().getView(0, null, recent);
		// For a message containing an emoji, the preview shows the message_type_face string
		// instead of the text.
		assertEquals(app().getString(R.string.message_type_face), text(conversation, R.id.tv_recent_msg));
		assertEquals("1", text(conversation, R.id.wd_notread_count));
		recent.performItemClick(conversation, 0, 0);
		// ChatUsers.open builds the activity from the intent that the home screen's shadow
		// recorded for the tap.
		ChattingActivity read = ChatUsers.open(ChattingActivity.class, shadowOf(home).getNextStartedActivity());
		assertEquals("Hi [heng]", text(row(read, 0), R.id.tv_chatting_content));
		// Opening the conversation leaves the OperateBubblingTable unread count at 1.
		assertEquals(1, OperateBubblingTable.getInstance(app(), b).getNotReadCount()); // A's friend request notice
	}
}
