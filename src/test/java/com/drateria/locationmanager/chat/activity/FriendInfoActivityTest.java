/*
 * Tests the profile screen opened by uid. Sending a friend request ends in a toast and the screen
 * closing, and the other user then gets a notice, a recent-chats entry, an unread count of 1 and a
 * notice sound. Asking someone who is already a friend is refused, and on one's own profile the
 * add row has no action. profile() opens the screen and waits until the user's name and ID are
 * filled in.
 */
package com.drateria.locationmanager.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.widget.TextView;

import com.drateria.base.util.PreferenceStore;
import com.drateria.locationmanager.GroupFixtures;
import com.drateria.locationmanager.GroupFixtures.Member;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.chat.bean.ChattingListInfo;
import com.drateria.locationmanager.chat.cache.ChattingListTable;
import com.drateria.locationmanager.chat.cache.OperateBubblingTable;
import com.drateria.locationmanager.chat.sound.MessageSoundPlayer;
import com.drateria.locationmanager.chat.systemmessage.bean.SysMessage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendInfoActivityTest
{
	/** Opens a user's profile as a group chat's avatar does: by uid, which getuinfo fills in. */
	private static FriendInfoActivity profile(Member user)
	{
		// Only the uid string is passed as frdInfo; the screen loads the rest itself.
		Intent intent = new Intent(GroupFixtures.app(), FriendInfoActivity.class).putExtra("frdInfo", user.uid);
		FriendInfoActivity screen = Robolectric.buildActivity(FriendInfoActivity.class, intent).setup().get();
		// The dialog closing marks the end of loading, so the name and ID lines are filled in
		// after this wait.
		TestSupport.idleUntil(() -> !screen.getmDialogUtils().isShowing());
		assertEquals(user.name, ((TextView) screen.findViewById(R.id.tv_frd_nm)).getText().toString());
		assertEquals("ID:" + user.uid, ((TextView) screen.findViewById(R.id.tv_frd_id)).getText().toString());
		return screen;
	}

	@Test
	public void sendsAFriendRequestThatTheOtherUserIsToldOf() throws Exception
	{
		Member bob = GroupFixtures.newMember();
		Member me = GroupFixtures.newMember();
		FriendInfoActivity screen = profile(bob);
		screen.findViewById(R.id.ll_searchfrd_addfrd).performClick();
		TestSupport.idleUntil(screen::isFinishing);
		assertEquals(screen.getString(R.string.waiting_for_a_friend_to_confirm), ShadowToast.getTextOfLatestToast());

		bob.login();
		// setting_voice is turned on before bob fetches his notices, so the notice can play a
		// sound.
		PreferenceStore.getInstance(GroupFixtures.app()).putBoolean("setting_voice", true);
		SysMessage notice = bob.fetchNotice(SysMessage.MSG_TYPE_PUSH_ADDFRD);
		assertEquals(me.uid, notice.getsRequid());
		assertEquals(me.name, notice.getsReqname());
		// A request not yet answered has a handle result of 0.
		assertEquals(0, notice.getsHandleResult());
		// The notice appears in bob's recent chats under "1000000" as both ids, and its content
		// begins with the requester's name.
		ChattingListInfo conversation = ChattingListTable.getInstance(GroupFixtures.app(), bob.uid).findListInfo("1000000", "1000000");
		assertNotNull(conversation);
		assertTrue(conversation.getContent().startsWith(me.name));
		assertEquals(1, OperateBubblingTable.getInstance(GroupFixtures.app(), bob.uid).getNotReadCount());
		// the notice sound: one of the seven gqy sounds, on the player's own thread
		java.lang.reflect.Field pool = MessageSoundPlayer.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		SoundPool sounds = (SoundPool) pool.get(MessageSoundPlayer.getInstance(GroupFixtures.app()));
		int[] gqy = {R.raw.gqy1, R.raw.gqy2, R.raw.gqy3, R.raw.gqy4, R.raw.gqy5, R.raw.gqy6, R.raw.gqy7};
		// The test does not care which of the seven sounds plays, only that one of them does, and
		// it polls until that happens.
		TestSupport.idleUntil(() -> Arrays.stream(gqy).anyMatch(shadowOf(sounds)::wasResourcePlayed));
	}

	@Test
	public void aFriendOrOneselfCannotBeAskedAgain() throws Exception
	{
		Member bob = GroupFixtures.newMember();
		Member me = GroupFixtures.newMember();
		GroupFixtures.befriend(bob, me);
		FriendInfoActivity screen = profile(bob);
		screen.findViewById(R.id.ll_searchfrd_addfrd).performClick();
		TestSupport.idleUntil(screen::isFinishing);
		assertEquals(screen.getString(R.string.the_user_is_already_your_friend), ShadowToast.getTextOfLatestToast());

		FriendInfoActivity own = profile(me);
		// On one's own profile the add row has no click listener and shows a fixed label instead.
		assertFalse(own.findViewById(R.id.ll_searchfrd_addfrd).hasOnClickListeners());
		assertEquals("不可添加自己为好友", ((TextView) own.findViewById(R.id.tv_searchfrdres_add)).getText().toString());
	}
}
