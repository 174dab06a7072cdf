/*
 * Two Robolectric tests cover failures beneath the media flows: an upload the server refuses, and
 * a picture save whose download fails. Each test creates a user and then starts CiiiService
 * through startChatService. The @After method destroys that service, so every test must start it.
 * Messages are then driven through the chat screens, and each failure must show as an error mark
 * on the row or as a toast.
 */
package com.drateria.locationmanager.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.drateria.base.util.GsonHelper;
import com.drateria.locationmanager.GroupFixtures;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.chat.activity.ChattingActivity;
import com.drateria.locationmanager.chat.activity.GroupChattingActivity;
import com.drateria.locationmanager.chat.bean.ChattingMessageInfo;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.chat.bean.Msg;
import com.drateria.locationmanager.chat.cache.ChattingHistoryTable;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.config.AppConfig2;
import com.drateria.locationmanager.config.ServerConfig;
import com.drateria.locationmanager.service.CiiiService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The error paths the media jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaRulesTest
{
	private static final String FRIEND = "1000777";

	/**
	 * Set by startChatService and used by stopChatService after each test, so each test must call
	 * startChatService first.
	 */
	private ServiceController<CiiiService> service;

	/** What the home screen starts for the logged-in user. */
	private void startChatService()
	{
		service = Robolectric.buildService(CiiiService.class).create();
	}

	@After
	public void stopChatService()
	{
		service.destroy();
	}

	@Test
	public void anUploadTheServerRefusesMarksTheMessageFailedOneToOneAndInTheGroup() throws Exception
	{
		GroupFixtures.newMember();
		startChatService();
		GroupListResult group = GroupFixtures.createGroup("Media", 1);
		File note = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		Files.write(note.toPath(), "hello".getBytes("UTF-8"));
		// A stale token makes the server refuse the upload, which is the failure under test.
		AppConfig.lastToken = "expired";

		// Pass 0 uses the one-to-one screen and pass 1 the group screen, both sending the same
		// file.
		for (int i = 0; i < 2; i++)
		{
			Activity screen = i == 0 ? Robolectric.buildActivity(ChattingActivity.class, new Intent().putExtra("uid", FRIEND)).setup().get()
					: Robolectric.buildActivity(GroupChattingActivity.class,
							new Intent().putExtra("grpID", group.getGid()).putExtra("grpName", group.getNm())).setup().get();
			screen.findViewById(R.id.iv_more).performClick();
			screen.findViewById(R.id.iv_send_file).performClick();
			// Skips the picker: the chat gets a result holding only filePath.
			shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("filePath", note.getPath()));
			// The newest row's error icon becoming visible is the only sign of the refusal. The
			// wait polls while the refused upload is handled.
			TestSupport.idleUntil(() -> MediaChat.row(screen, 0).findViewById(R.id.iv_back_error).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void savingAReceivedPictureWhoseDownloadFailsSaysSo() throws Exception
	{
		String me = TestSupport.newUser("secret1");
		startChatService();
		// A local copy exists, so the failure has to come from fetching the message's URL.
		File got = new File(AppConfig2.picDir, "1_beach.jpg");
		got.getParentFile().mkdirs();
		Files.write(got.toPath(), new byte[] { 1, 2, 3 });
		// The message points at a file that the download is expected not to find.
		String gone = "http://" + ServerConfig.host + ":18088/files/9_gone.jpg";
		// The Msg JSON and the row's remote URL both carry the same missing address.
		ChattingHistoryTable.getInstance(GroupFixtures.app(), me).insertMessage(new ChattingMessageInfo("m1", "IN", me, FRIEND, "pic",
				GsonHelper.getInstance().toJson(new Msg(gone, "1700000000000")), "Li", gone, got.getPath(), 1, "1700000000000", "", "1_beach.jpg"));

		Activity chat = Robolectric.buildActivity(ChattingActivity.class, new Intent().putExtra("uid", FRIEND)).setup().get();
		MediaChat.row(chat, 0).findViewById(R.id.ll_bubble_msg).performLongClick();
		// In this test, the long-press menu entry with id tv_copy_message starts the save.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_copy_message).performClick();
		String failed = chat.getString(R.string.picture_save_fail);
		// Polled because the download and its failure happen asynchronously.
		TestSupport.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// Nothing may be left in the save folder; a folder that was never created counts as empty.
		assertEquals(0, new File(AppConfig2.picSaveDir).list() == null ? 0 : new File(AppConfig2.picSaveDir).list().length);
	}
}
