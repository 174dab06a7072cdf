package com.drateria.locationmanager.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.drateria.locationmanager.GroupFixtures;
import com.drateria.locationmanager.GroupFixtures.Member;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.chat.activity.ChattingActivity;
import com.drateria.locationmanager.chat.activity.GroupChattingActivity;
import com.drateria.locationmanager.chat.bean.BaseMessageInfo;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.chat.cache.ChattingHistoryTable;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.chat.cache.OperateGroupChatTable;
import com.drateria.locationmanager.chat.packet.XmppConnectionManager;
import com.drateria.locationmanager.service.CiiiService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * What the media tests share: friends a and b, both in a's group, who log in by turns on the one
 * device; the chat screens as the app opens them; the gallery's MediaStore; what the chat server
 * hands the receiver.
 */
final class MediaChat
{
	final Member a;
	final Member b;
	final GroupListResult group;
	private ServiceController<CiiiService> service;
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** a and b are friends and members of a's group; a is logged in. */
	MediaChat() throws Exception
	{
		shadowOf(GroupFixtures.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
		a = GroupFixtures.newMember();
		group = GroupFixtures.createGroup("Media", 1);
		b = GroupFixtures.newMember();
		GroupFixtures.applyToJoin(group);
		a.login();
		TestSupport.request("acceptintogroup",
				"{\"uid\":\"" + a.uid + "\",\"groupid\":\"" + group.getGid() + "\",\"requid\":\"" + b.uid + "\",\"agree\":\"1\"}");
		GroupFixtures.befriend(a, b);
		as(a);
	}

	/**
	 * Closes the screens open so far, logs in as m and starts what the home screen starts: the chat
	 * service, his contacts list.
	 */
	void as(Member m)
	{
		for (ActivityController<?> screen : screens)
		{
			screen.pause().stop().destroy();
		}
		screens.clear();
		if (service != null)
		{
			service.destroy();
		}
		m.login();
		service = Robolectric.buildService(CiiiService.class).create();
		Member friend = m == a ? b : a;
		ContactsDatabase contacts = ContactsDatabase.getInstance(GroupFixtures.app(), m.uid);
		contacts.insertFriends(new ArrayList<FriendInfo>(Arrays.asList(new FriendInfo(friend.uid, friend.name, "", ""))));
		contacts.insertGroups(new ArrayList<GroupListResult>(Arrays.asList(group)));
	}

	/** The logged-in member's chat with his friend, opened as the friend card opens it. */
	ChattingActivity chat()
	{
		Member friend = GroupFixtures.app().getUserInfo().getUid().equals(a.uid) ? b : a;
		Intent intent = new Intent(GroupFixtures.app(), ChattingActivity.class).putExtra("frdInfo",
				new FriendInfo(friend.uid, friend.name, "", ""));
		return open(Robolectric.buildActivity(ChattingActivity.class, intent));
	}

	/** The group's chat, opened as the group card opens it. */
	GroupChattingActivity groupChat()
	{
		Intent intent = new Intent(GroupFixtures.app(), GroupChattingActivity.class).putExtra("grpID", group.getGid())
				.putExtra("grpName", group.getNm());
		return open(Robolectric.buildActivity(GroupChattingActivity.class, intent));
	}

	private <T extends Activity> T open(ActivityController<T> screen)
	{
		screens.add(screen);
		return screen.setup().get();
	}

	/** The logged-in member's one-to-one rows, oldest first (media only once their file is here). */
	List<? extends BaseMessageInfo> rows()
	{
		String me = GroupFixtures.app().getUserInfo().getUid();
		return ChattingHistoryTable.getInstance(GroupFixtures.app(), me).selectMessagesByPage(me, me.equals(a.uid) ? b.uid : a.uid, 0);
	}

	/** The logged-in member's rows of the group, oldest first. */
	List<? extends BaseMessageInfo> groupRows()
	{
		return OperateGroupChatTable.getInstance(GroupFixtures.app(), GroupFixtures.app().getUserInfo().getUid())
				.getMessagesPage(group.getGid(), 0);
	}

	/** Runs the main looper until count of the rows given by the supplier have the type and pass the test. */
	static void awaitRows(Supplier<List<? extends BaseMessageInfo>> rows, String type, int count, Predicate<BaseMessageInfo> state)
	{
		TestSupport.idleUntil(() -> rows.get().stream().filter(r -> type.equals(r.getMsgType()) && state.test(r)).count() == count);
	}

	/** b, logged in, fetches what the chat server keeps for him, as FechOfflineMessageService does. */
	void receive()
	{
		XmppConnectionManager xmpp = XmppConnectionManager.getInstance(GroupFixtures.app());
		assertTrue(xmpp.login(b.uid, GroupFixtures.PASSWORD));
		xmpp.fetchOfflineMessages();
	}

	/** The chat list's row at position, as the list builds it. */
	static View row(Activity chat, int position)
	{
		ListView list = chat.findViewById(R.id.lv_chatting);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
	}

	/** A photo of w x h pixels, as a camera stores it. */
	static File photo(File file, int w, int h) throws Exception
	{
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(w % 256, h % 256, 120));
		try (FileOutputStream out = new FileOutputStream(file))
		{
			assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out));
		}
		return file;
	}

	/** The gallery's MediaStore: the pictures on the device. */
	public static class Album extends ContentProvider
	{
		static final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths)
			{
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
			return 0;
		}
	}
}
