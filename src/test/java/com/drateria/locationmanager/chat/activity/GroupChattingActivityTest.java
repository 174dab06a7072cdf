/*
 * Runs a group chat from start to end. A creates a group through server requests and adds B and C,
 * who each accept, and A then sends a text from the group chat. B, with offline mode on, fetches
 * it and opens the chat from the notification, and the row shows A's name. C opens the chat from
 * recent chats; when A dissolves the group and C fetches, C's open chat finishes with a toast.
 * group() reads a member's local contacts database to tell when that member's home screen has
 * synced the group.
 */
package com.drateria.locationmanager.chat.activity;

import static com.drateria.locationmanager.chat.activity.ChatUsers.app;
import static com.drateria.locationmanager.chat.activity.ChatUsers.row;
import static com.drateria.locationmanager.chat.activity.ChatUsers.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.chat.cache.OperateGroupChatTable;
import com.drateria.locationmanager.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupChattingActivityTest
{
	@Test
	public void aGroupTextReachesEveryOtherMemberAndTheChatClosesWhenTheGroupIsDissolved() throws Exception
	{
		String a = ChatUsers.newUser();
		String b = ChatUsers.newUser();
		String c = ChatUsers.newUser();
		// The group name is hex-encoded by TranscodeUtils before it goes into creategroup and
		// disgroup; the screens show it decoded as "Trip".
		String name = TranscodeUtils.getInstance().encodeToHex("Trip");
		// The new group's id is taken from info.gid in the creategroup response.
		String gid = ChatUsers.as(a, "creategroup", "{\"uid\":" + a + ",\"gpinfo\":{\"nm\":\"" + name + "\",\"model\":\"1\"}}")
				.getJSONObject("info").getString("gid");
		ChatUsers.as(a, "addtogroup", "{\"uid\":" + a + ",\"groupid\":" + gid + ",\"users\":[{\"uid\":" + b + "},{\"uid\":" + c + "}]}");
		for (String member : new String[] {b, c})
		{
			// Each invited member accepts as himself, with agree "1".
			ChatUsers.as(member, "reqaddtogroup", "{\"agree\":\"1\",\"groupid\":" + gid + ",\"uid\":" + member + "}");
		}

		// A opens the group chat from his group card and sends.
		ChatUsers.home(a, () -> group(a, gid) != null);
		GroupChattingActivity chat = ChatUsers.open(GroupChattingActivity.class, new Intent(app(), GroupChattingActivity.class)
				.putExtra("grpID", gid).putExtra("grpName", group(a, gid).getNm()));
		((EditText) chat.findViewById(R.id.et_chatting_msg_input)).setText("Hello all");
		chat.findViewById(R.id.iv_chatting_send).performClick();
		TestSupport.idleUntil(() -> row(chat, 0).findViewById(R.id.iv_back_status).getVisibility() == View.GONE);
		assertEquals(View.GONE, row(chat, 0).findViewById(R.id.iv_back_error).getVisibility());

		// B, away, opens it from the notification and reads it with the sender's name.
		ChatUsers.home(b, () -> group(b, gid) != null);
		AppConfig.offlineMode = true;
		ChatUsers.fetch(b);
		// A page count of 1 in B's group chat table shows the message has been stored.
		TestSupport.idleUntil(() -> OperateGroupChatTable.getInstance(app(), b).getPageCount(gid) == 1);
		Notification notification = shadowOf(app().notificationManager).getAllNotifications().get(0);
		// The notification's PendingIntent holds the intent that opens this group's chat, and that
		// intent is used to build the activity.
		GroupChattingActivity read = ChatUsers.open(GroupChattingActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals("Hello all", text(row(read, 0), R.id.tv_chatting_content));
		// Group rows show the sender's name next to the text.
		assertEquals(ChatUsers.name(a), text(row(read, 0), R.id.tv_chatting_name));

		// C opens it from the recent chats; while it is open A dissolves the group and it closes.
		HomeActivity home = ChatUsers.home(c, () -> group(c, gid) != null);
		ChatUsers.fetch(c);
		ListView recent = home.findViewById(R.id.sclv_msglist);
		// C's recent chats show two rows, with the group conversation at position 0.
		TestSupport.idleUntil(() -> recent.getAdapter().getCount() == 2);
		View conversation = recent.getAdapter().getView(0, null, recent);
		assertEquals("Trip", text(conversation, R.id.tv_recent_nickname));
		assertEquals("1", text(conversation, R.id.wd_notread_count));
		recent.performItemClick(conversation, 0, 0);
		GroupChattingActivity open = ChatUsers.open(GroupChattingActivity.class, shadowOf(home).getNextStartedActivity());
		assertEquals("Hello all", text(row(open, 0), R.id.tv_chatting_content));
		// disgroup sends the same hex name and model as creategroup.
		ChatUsers.as(a, "disgroup", "{\"uid\":" + a + ",\"gpinfo\":{\"groupid\":" + gid + ",\"model\":\"1\",\"nm\":\"" + name + "\"}}");
		// C learns of the dissolution only through this fetch.
		ChatUsers.fetch(c);
		TestSupport.idleUntil(open::isFinishing);
		// The toast joins the plain group name with the toast_system_dismiss_group suffix.
		assertEquals("Trip" + app().getString(R.string.toast_system_dismiss_group), ShadowToast.getTextOfLatestToast());
	}

	private static GroupListResult group(String uid, String gid)
	{
		// Returns null until this user's contacts database holds the group.
		return ContactsDatabase.getInstance(app(), uid).queryGroup(gid);
	}
}
