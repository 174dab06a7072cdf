/*
 * One Robolectric test seeds the one-to-one and group history tables with media rows that point at
 * real files. It opens each chat screen, deletes rows through the long-press menu and checks which
 * files remain. delete() performs the menu steps and checks the success toast. file() writes a
 * three-byte file and creates its folders first.
 */
package com.drateria.locationmanager.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.drateria.locationmanager.GroupFixtures;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.chat.activity.ChattingActivity;
import com.drateria.locationmanager.chat.activity.GroupChattingActivity;
import com.drateria.locationmanager.chat.bean.ChattingMessageInfo;
import com.drateria.locationmanager.chat.bean.GroupMessageInfo;
import com.drateria.locationmanager.chat.cache.ChattingHistoryTable;
import com.drateria.locationmanager.chat.cache.OperateGroupChatTable;
import com.drateria.locationmanager.config.AppConfig2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Job: deleting a received picture, voice or file message (long press, delete) removes its
 * downloaded file; a sent one keeps the user's own file.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaDeleteTest
{
	/**
	 * The rows are filed under this partner and group, and the screens open with the same ids so
	 * they list them.
	 */
	private static final String FRIEND = "1000777";
	private static final String GROUP = "10077";

	@Test
	public void deletingAReceivedMediaMessageRemovesItsFileASentOneKeepsIt() throws Exception
	{
		// The returned user id owns both history tables used below.
		String me = TestSupport.newUser("secret1");
		// Received media sit in the download folders (picDir, audioDir); the sent picture sits in
		// imageDir.
		File got = file(AppConfig2.picDir + "1_beach.jpg");
		File mine = file(AppConfig2.imageDir + "hill.jpg");
		File heard = file(AppConfig2.audioDir + "2_voice.amr");
		// Stored as the chat stores them: a picture received and one sent; a voice received in a group.
		ChattingHistoryTable single = ChattingHistoryTable.getInstance(GroupFixtures.app(), me);
		// The "IN" row holds a remote URL plus the local download path. The "OUT" row's local path
		// is the user's own file.
		single.insertMessage(new ChattingMessageInfo("m1", "IN", me, FRIEND, "pic", "", "Li", "http://x/1_beach.jpg", got.getPath(), 1, "1700000000000", "", "1_beach.jpg"));
		single.insertMessage(new ChattingMessageInfo("", "OUT", me, FRIEND, "pic", "", "Li", "", mine.getPath(), 1, "1700000001000", "0", "hill.jpg"));
		OperateGroupChatTable.getInstance(GroupFixtures.app(), me).insertMessage(new GroupMessageInfo(FRIEND, "Li", "", GROUP, "", "",
				heard.getPath(), "http://x/2_voice.amr", "2_voice.amr", "audio", "", 1, "1700000002000", "IN"));

		ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class,
				new Intent().putExtra("uid", FRIEND).putExtra("nickName", "Li")).setup().get();
		// Position 1 is the sent picture, stamped one second after the received one.
		delete(chat, 1);
		assertTrue(mine.exists());
		delete(chat, 0);
		assertFalse(got.exists());
		// Both rows are gone from the table, not just from the list.
		assertEquals(0, single.selectMessagesByPage(me, FRIEND, 0).size());

		GroupChattingActivity group = Robolectric.buildActivity(GroupChattingActivity.class,
				new Intent().putExtra("grpID", GROUP).putExtra("grpName", "")).setup().get();
		// The group holds only the received voice row, at position 0.
		delete(group, 0);
		assertFalse(heard.exists());
		assertEquals(0, OperateGroupChatTable.getInstance(GroupFixtures.app(), me).getMessagesPage(GROUP, 0).size());
	}

	/** Long-presses the row's bubble and chooses delete. */
	private static void delete(Activity screen, int position)
	{
		MediaChat.row(screen, position).findViewById(R.id.ll_bubble_msg).performLongClick();
		// The long press opens the message menu, which is read as the latest dialog.
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.tv_delete_message).performClick();
		// Each delete must end with the success toast.
		assertEquals(screen.getString(R.string.message_delete_success), ShadowToast.getTextOfLatestToast());
	}

	private static File file(String path) throws Exception
	{
		File file = new File(path);
		// The AppConfig2 folders may not exist yet in a new test sandbox.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		return file;
	}
}
