/*
 * Checks that a one-to-one chat open on a's device closes when b removes a as a friend. The notice
 * reaches a through his fetched offline messages, a toast tells him, and the home screen is
 * started.
 */
package com.drateria.locationmanager.chat.activity;

import static com.drateria.locationmanager.chat.activity.ChatUsers.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChattingActivityClosedTest
{
	@Test
	public void anOpenChatClosesWhenTheFriendDeletesMe() throws Exception
	{
		String a = ChatUsers.newUser();
		String b = ChatUsers.newUser();
		ChatUsers.befriend(a, b);
		// Waits until the home screen has stored b among a's contacts, where the chat's friend
		// extra is read from.
		ChatUsers.home(a, () -> ChatUsers.friend(a, b) != null);
		ChattingActivity chat = ChatUsers.chat(a, b);

		// Sent with b's session while a stays logged in on the device.
		ChatUsers.as(b, "delfrd", "{\"uid\":" + b + ",\"frduid\":" + a + "}");
		ChatUsers.fetch(a);
		TestSupport.idleUntil(chat::isFinishing);
		assertEquals(app().getString(R.string.toast_system_delete_friend), ShadowToast.getTextOfLatestToast());
		assertEquals(HomeActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
	}
}
