/*
 * Checks the message list tab on a device whose stored uid is ME. A text from FRIEND is encrypted
 * and stored as an incoming one would be, and unread marks are added. The list must show the
 * sender's name, the decrypted text and the unread count, update the count after the refresh
 * broadcast, and open the chat on a click. No server is used; the data goes straight into the
 * local tables.
 */
package com.drateria.locationmanager.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.PreferenceStore;
import com.drateria.jni.crypto.NativeCipher;
import com.drateria.jni.crypto.StreamCipherHelper;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.base.WhereBaseFragmentActivity;
import com.drateria.locationmanager.chat.activity.ChattingActivity;
import com.drateria.locationmanager.chat.audio.UnicodeConverter;
import com.drateria.locationmanager.chat.bean.BubblingBean;
import com.drateria.locationmanager.chat.bean.ChattingMessageInfo;
import com.drateria.locationmanager.chat.bean.Msg;
import com.drateria.locationmanager.chat.cache.ChattingHistoryTable;
import com.drateria.locationmanager.chat.cache.OperateBubblingTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MsgListFragmentTest
{
	private static final String ME = "1000091";

	private static final String FRIEND = "1000092";

	/** Hosts the fragment the way HomeActivity does. */
	public static class HostActivity extends WhereBaseFragmentActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			FrameLayout content = new FrameLayout(this);
			content.setId(R.id.ll_fragment_content);
			setContentView(content);
			getSupportFragmentManager().beginTransaction().add(R.id.ll_fragment_content, new MsgListFragment()).commitNow();
		}

		@Override
		protected void initTitle()
		{
		}
	}

	@Test
	public void showsAnIncomingChatWithItsUnreadCountAndOpensIt() throws Exception
	{
		WhereApplication app = (WhereApplication) RuntimeEnvironment.getApplication();
		// The fragment reads its tables for the uid stored here, so this must come before the host
		// is built.
		PreferenceStore.getInstance(app).putString("uid", ME);

		// A text as the friend's copy of the app sends it, stored as MessagePacketListener stores it.
		String time = "1700000000000";
		// The hash is taken over sender, time and receiver in that order; its two halves feed
		// encryptString, and the same time string goes into the Msg and the stored row.
		byte[] hash = StreamCipherHelper.getInstance().computeHash(FRIEND, time, ME);
		String cipher = StreamCipherHelper.getInstance().encryptString(NativeCipher.getInstance().firstHalf(hash),
				NativeCipher.getInstance().secondHalf(hash), "See you at 8");
		// The ciphertext is Unicode-encoded and wrapped with its time in a Msg, and that Msg
		// serialized to JSON is the stored body.
		String body = GsonHelper.getInstance().toJson(new Msg(UnicodeConverter.getInstance().encodeUnicode(cipher), time));
		ChattingHistoryTable.getInstance(app, ME).insertMessage(
				new ChattingMessageInfo("m1", "IN", ME, FRIEND, "txt", body, "Li Lei", "", "", 1, time, "", ""));
		// Each addBubbling adds one unread mark for FRIEND, so these two show as 2.
		OperateBubblingTable.getInstance(app, ME).addBubbling(new BubblingBean(FRIEND));
		OperateBubblingTable.getInstance(app, ME).addBubbling(new BubblingBean(FRIEND));

		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		// Runs what the host and list posted to the main looper, so the rows are loaded before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = host.findViewById(R.id.sclv_msglist);
		// One row per conversation and no header row here, so the row is at position 0.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Li Lei", text(row, R.id.tv_recent_nickname));
		assertEquals("See you at 8", text(row, R.id.tv_recent_msg));
		assertEquals("2", text(row, R.id.wd_notread_count));

		// Another message arrives while the list is shown.
		OperateBubblingTable.getInstance(app, ME).addBubbling(new BubblingBean(FRIEND));
		// The broadcast makes the list reload and pick up the third mark.
		app.sendBroadcast(new Intent("com.drateria.lm.refreshChattingHistoryList.action.broadcast"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", text(list.getAdapter().getView(0, null, list), R.id.wd_notread_count));
		// The table's total of unread marks matches the row's count.
		assertEquals(3, OperateBubblingTable.getInstance(app, ME).getNotReadCount());

		// The click opens the one-to-one chat with the friend's uid and the stored nickname as
		// extras.
		list.performItemClick(row, 0, 0);
		Intent chat = shadowOf(host).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(FRIEND, chat.getStringExtra("uid"));
		assertEquals("Li Lei", chat.getStringExtra("nickName"));
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
