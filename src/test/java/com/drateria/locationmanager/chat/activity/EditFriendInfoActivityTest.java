/*
 * Tests the friend details screen. openBob makes bob and me friends, stores bob in my contacts
 * database, opens the screen and waits for its loading dialog to close. The first test changes the
 * remark, with an emoji rejected, and turns off position sharing, then checks the local database,
 * the preference and the server. The second deletes the friend and checks that the stored picture,
 * the chat history, the recent chat and both server friend lists are cleared, and that bob gets a
 * notice. The bob and me fields are set by openBob and read by each test after calling it.
 */
package com.drateria.locationmanager.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drateria.base.util.PreferenceStore;
import com.drateria.locationmanager.GroupFixtures;
import com.drateria.locationmanager.GroupFixtures.Member;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.chat.bean.ChattingListInfo;
import com.drateria.locationmanager.chat.bean.ChattingMessageInfo;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.chat.cache.ChattingHistoryTable;
import com.drateria.locationmanager.chat.cache.ChattingListTable;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.chat.systemmessage.bean.SysMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditFriendInfoActivityTest
{
	/**
	 * Null until openBob runs; each test calls it first.
	 */
	private Member bob;

	private Member me;

	/** bob and me are friends, stored in my contacts as the friends tab stores them; my details screen of bob. */
	private EditFriendInfoActivity openBob() throws Exception
	{
		bob = GroupFixtures.newMember();
		me = GroupFixtures.newMember();
		GroupFixtures.befriend(bob, me);
		FriendInfo friend = new FriendInfo(bob.uid, bob.name, "", "");
		// The friend is stored locally as the friends tab stores it, so queryFriend can later
		// return the saved remark.
		ContactsDatabase.getInstance(GroupFixtures.app(), me.uid).insertFriends(new ArrayList<FriendInfo>(Arrays.asList(friend)));
		// as the friend card opens it
		Intent intent = new Intent(GroupFixtures.app(), EditFriendInfoActivity.class).putExtra("frdInfo", friend).putExtra("uid", bob.uid);
		EditFriendInfoActivity screen = Robolectric.buildActivity(EditFriendInfoActivity.class, intent).setup().get();
		// The phone number is shown only after the loading dialog closes, so the assertions below
		// depend on this wait.
		TestSupport.idleUntil(() -> !screen.getmDialogUtils().isShowing());
		assertEquals(bob.phone, text(screen, R.id.tv_frd_phone));
		assertEquals("ID:" + bob.uid, text(screen, R.id.tv_frd_uid));
		return screen;
	}

	@Test
	public void changesTheRemarkAndWhetherTheFriendMaySeeMyPosition() throws Exception
	{
		EditFriendInfoActivity screen = openBob();
		// The remark contains a surrogate pair, a character outside the Basic Multilingual Plane;
		// the screen rejects it with the not_use_emoji toast.
		remark(screen, "Bob \uD83D\uDE00");
		assertEquals(screen.getString(R.string.not_use_emoji), ShadowToast.getTextOfLatestToast());
		remark(screen, "Bobby");
		TestSupport.idleUntil(() -> "Bobby".equals(text(screen, R.id.tv_frd_remarkname)));
		assertEquals("Bobby", ContactsDatabase.getInstance(GroupFixtures.app(), me.uid).queryFriend(bob.uid).getMark());
		// The new remark reaches the server: my frdlist now carries "mark":"Bobby".
		assertTrue(TestSupport.request("frdlist", "{\"uid\":" + me.uid + "}").toString().contains("\"mark\":\"Bobby\""));

		ToggleButton maySee = screen.findViewById(R.id.tb_frd_authlbsinfo);
		// Sharing starts out allowed; tapping the row flips the toggle at once, before the server
		// answers.
		assertTrue(maySee.isChecked());
		screen.findViewById(R.id.ll_frd_authlbsinfo).performClick();
		assertFalse(maySee.isChecked());
		// The choice is kept under "isFrdAuth_" plus bob's uid, which defaults to true. The wait
		// lasts until false is stored.
		TestSupport.idleUntil(() -> !PreferenceStore.getInstance(GroupFixtures.app()).getBoolean("isFrdAuth_" + bob.uid, true));
		bob.login();
		// Checked from bob's session: his getfrdlbsinfo request for my position must return rt 0.
		assertEquals(0, TestSupport.request("getfrdlbsinfo", "{\"uid\":" + bob.uid + ",\"frduid\":" + me.uid + "}").getInt("rt"));
	}

	@Test
	public void deletingTheFriendClearsTheChatAndTellsHim() throws Exception
	{
		EditFriendInfoActivity screen = openBob();
		File picture = File.createTempFile("pic", ".jpg");
		String time = String.valueOf(System.currentTimeMillis());
		// This picture message has its local path set to a temporary file, so file existence shows
		// whether deleting the friend removed it.
		ChattingHistoryTable.getInstance(GroupFixtures.app(), me.uid).insertMessage(new ChattingMessageInfo("m1", "IN", me.uid, bob.uid, "pic",
				"{\"srcUri\":\"http://127.0.0.1:18088/files/1.jpg\",\"time\":\"" + time + "\"}", bob.name, "", picture.getPath(), 1, time, "", ""));
		// a group conversation whose last message is bob's stays
		ChattingListTable.getInstance(GroupFixtures.app(), me.uid).insertListInfo(
				new ChattingListInfo(me.uid, bob.uid, "10001", "Hikers", "hi", "txt", time, "IN", ""));

		screen.findViewById(R.id.ll_frd_delete).performClick();
		// Confirms the delete in the dialog opened by the delete row.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_ok).performClick();
		TestSupport.idleUntil(screen::isFinishing);
		assertEquals(screen.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Deleting the friend deletes the local file of his picture message.
		assertFalse(picture.exists());
		assertTrue(ChattingHistoryTable.getInstance(GroupFixtures.app(), me.uid).selectAllMessages(me.uid, bob.uid).isEmpty());
		// The one-to-one conversation is gone, but the group conversation looked up by bob's uid
		// and "10001" stays.
		assertNull(ChattingListTable.getInstance(GroupFixtures.app(), me.uid).findListInfo(me.uid, bob.uid));
		assertNotNull(ChattingListTable.getInstance(GroupFixtures.app(), me.uid).findListInfo(bob.uid, "10001"));
		JSONObject friends = TestSupport.request("frdlist", "{\"uid\":" + me.uid + "}");
		// The server's friend list for me is now empty.
		assertEquals(0, friends.getJSONObject("info").getJSONArray("list").length());

		bob.login();
		// bob's delete-friend notice names me as the requester.
		assertEquals(me.uid, bob.fetchNotice(SysMessage.MSG_TYPE_PUSH_DELFRD).getsRequid());
		// (also waits for the authlbsinfo his copy of the app sent on the earlier answer: Volley
		// holds back later requests to the same URL until that one is delivered)
		assertEquals("[]", TestSupport.request("frdlist", "{\"uid\":" + bob.uid + "}").getJSONObject("info").getJSONArray("list").toString());
	}

	private static void remark(EditFriendInfoActivity screen, String text)
	{
		// Opens the remark dialog, types the text and confirms it; the caller checks the outcome.
		screen.findViewById(R.id.ll_frd_remarkname).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.message)).setText(text);
		input.findViewById(R.id.bt_ok).performClick();
	}

	private static String text(EditFriendInfoActivity screen, int id)
	{
		// Reads the current text of a TextView on the screen by id.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
