/*
 * A single Robolectric test drives file sending end to end through the MediaChat helper. It seeds
 * external storage with a folder and files of chosen sizes and sends one file from a one-to-one
 * chat and one from a group chat. It then switches to the receiving user and opens what arrived.
 * The helpers repeat the picker round trip: openFileList taps the chat's more and file buttons and
 * builds the FileListActivity that was started. row, position and click find entries by name
 * through the list adapter, and choose returns the picker's result to the chat screen.
 */
package com.drateria.locationmanager.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.chat.activity.ChattingActivity;
import com.drateria.locationmanager.chat.selectfile.FileListActivity;
import com.drateria.locationmanager.chat.selectfile.bean.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/**
 * Job: a file picked from the device's folders (at most 10 MB to pick, 2 MB to send) goes out
 * unencrypted, one-to-one and to a group; the receiver has it downloaded and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFileTest
{
	@Test
	public void aPickedFileReachesTheFriendAndTheGroupAndOpens() throws Exception
	{
		MediaChat chat = new MediaChat();
		File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
		docs.mkdirs();
		// a.txt lies beside Docs at the storage root, so the root list mixes a folder and a file
		// and their order can be checked.
		Files.write(new File(docs.getParentFile(), "a.txt").toPath(), new byte[1]);
		Files.write(new File(docs, "notes.txt").toPath(), "Meet at the station at 8".getBytes("UTF-8"));
		// 11 MB is over the 10 MB picking limit, so the picker refuses it with a toast.
		new RandomAccessFile(new File(docs, "film.mp4"), "rw").setLength(11 * 1024 * 1024);
		// 3 MB can be picked but is over the 2 MB send limit, so the chat answers with a toast and
		// does not send it.
		new RandomAccessFile(new File(docs, "slides.ppt"), "rw").setLength(3 * 1024 * 1024);

		// Folders come first with their entry counts; one opens, and "up" leaves it; big files show
		// their size box.
		ChattingActivity toB = chat.chat();
		FileListActivity files = openFileList(toB);
		View folder = row(files, "Docs");
		// Docs holds notes.txt, film.mp4 and slides.ppt, hence "(3)".
		assertEquals("(3)", ((TextView) folder.findViewById(R.id.tv_file_count)).getText().toString());
		ListView list = files.findViewById(R.id.lv_filelist);
		assertTrue(position(list, "Docs") < position(list, "a.txt"));
		click(files, "Docs");
		row(files, "notes.txt");
		// The back arrow goes up one folder, to the root that lists a.txt.
		files.findViewById(R.id.iv_back).performClick();
		row(files, "a.txt");
		click(files, "Docs");
		// The big-size box shows for the 11 MB file and stays hidden for the short text file.
		assertEquals(View.VISIBLE, row(files, "film.mp4").findViewById(R.id.ll_filesize_big).getVisibility());
		assertEquals(View.GONE, row(files, "notes.txt").findViewById(R.id.ll_filesize_big).getVisibility());
		click(files, "film.mp4");
		assertEquals(files.getString(R.string.file_is_too_large), ShadowToast.getTextOfLatestToast());
		choose(toB, files, "slides.ppt");
		assertEquals(toB.getString(R.string.other_send_file), ShadowToast.getTextOfLatestToast());
		// The picker finished with the last choice, so a new one is opened for each send.
		files = openFileList(toB);
		click(files, "Docs");
		choose(toB, files, "notes.txt");
		// Waits for one file row flagged as sent (1).
		MediaChat.awaitRows(chat::rows, "file", 1, r -> r.getIsSendSuccessed() == 1);
		Activity toGroup = chat.groupChat();
		files = openFileList(toGroup);
		click(files, "Docs");
		choose(toGroup, files, "notes.txt");
		MediaChat.awaitRows(chat::groupRows, "file", 1, r -> r.getIsSendSuccessed() == 1);

		// Switches to user b, who fetches the pending messages. A received row has no send flag
		// worth checking, so any row counts.
		chat.as(chat.b);
		chat.receive();
		MediaChat.awaitRows(chat::rows, "file", 1, r -> true);
		MediaChat.awaitRows(chat::groupRows, "file", 1, r -> true);
		// Robolectric's MimeTypeMap starts with no extensions, so txt is mapped here to give the
		// open intent its type.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
		for (Activity screen : new Activity[] { chat.chat(), chat.groupChat() })
		{
			View file = MediaChat.row(screen, 0);
			assertTrue(((TextView) file.findViewById(R.id.tv_chatting_file_name)).getText().toString().endsWith("notes.txt"));
			file.findViewById(R.id.ll_bubble_msg).performClick();
			Intent open = shadowOf(screen).getNextStartedActivity();
			// Tapping the bubble must start a VIEW intent typed text/plain.
			assertEquals(Intent.ACTION_VIEW + " text/plain", open.getAction() + " " + open.getType());
			assertEquals("content", open.getData().getScheme());
			assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			// The file is handed out as a content URI with read permission. Reading it back gives
			// the plain text, so it travelled unencrypted.
			assertEquals("Meet at the station at 8", new String(screen.getContentResolver().openInputStream(open.getData()).readAllBytes(), "UTF-8"));
		}
	}

	/** The file list the screen's "file" button opens. */
	private static FileListActivity openFileList(Activity screen)
	{
		screen.findViewById(R.id.iv_more).performClick();
		screen.findViewById(R.id.iv_send_file).performClick();
		// Feeds the intent the chat started to a built FileListActivity, as the system would
		// launch it.
		return Robolectric.buildActivity(FileListActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
	}

	/** Chooses the file and hands the list's result to the chat screen. */
	private static void choose(Activity screen, FileListActivity files, String name)
	{
		click(files, name);
		// Picking a file must close the picker; clicking a folder keeps it open.
		assertTrue(files.isFinishing());
		// Returns the picker's result code and data to the chat, as onActivityResult would get
		// them.
		shadowOf(screen).receiveResult(new Intent(screen, FileListActivity.class), shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
	}

	private static void click(FileListActivity files, String name)
	{
		ListView list = files.findViewById(R.id.lv_filelist);
		View row = row(files, name);
		list.performItemClick(row, position(list, name), 0);
	}

	/** The list's row of the entry, once the folder is loaded. */
	private static View row(FileListActivity files, String name)
	{
		ListView list = files.findViewById(R.id.lv_filelist);
		// Folders load asynchronously, so the lookup is polled until the entry appears.
		TestSupport.idleUntil(() -> position(list, name) >= 0);
		return list.getAdapter().getView(position(list, name), null, list);
	}

	private static int position(ListView list, String name)
	{
		// The null check covers the time before any adapter is set.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
		{
			if (((FileInfo) list.getAdapter().getItem(i)).fileName.equals(name))
			{
				return i;
			}
		}
		// -1 means not listed, either not loaded yet or absent from this folder.
		return -1;
	}
}
