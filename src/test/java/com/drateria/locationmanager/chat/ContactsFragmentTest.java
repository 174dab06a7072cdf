/*
 * Drives the home screen's contacts tab against the test server. Friends are made and given
 * remarks through requests, and the list is loaded and then reloaded by a pull gesture and by the
 * refreshfrd broadcast. A row click must then open the friend's card. mark() sends the remark as
 * the logged-in user, names() reads each row's nickname after the header rows, and pull() fakes
 * the drag.
 */
package com.drateria.locationmanager.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drateria.base.util.PreferenceStore;
import com.drateria.locationmanager.GroupFixtures;
import com.drateria.locationmanager.GroupFixtures.Member;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.chat.activity.ContactsCardActivity;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest
{
	@Test
	public void listsTheFriendsByPinyinReloadsThemAndOpensTheCard() throws Exception
	{
		Member wang = GroupFixtures.newMember();
		Member li = GroupFixtures.newMember();
		Member me = GroupFixtures.newMember();
		GroupFixtures.befriend(wang, me);
		GroupFixtures.befriend(li, me);
		mark(wang, "王五");
		mark(li, "李四");

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tv_home_contacts).performClick();
		PullToRefreshListView contacts = home.findViewById(R.id.ptrlv_contacts);
		ListView list = contacts.getRefreshableView();
		// The adapter's count includes the list's header rows, which names() skips, so 3 is the
		// two friends plus one header row; the rows arrive after an asynchronous load, hence the
		// wait.
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// The friends come sorted by pinyin: 李四 (Li) before 王五 (Wang).
		assertEquals("李四 王五", names(list));
		assertEquals(2, ContactsDatabase.getInstance(GroupFixtures.app(), me.uid).queryAllFriends().size());
		// The list is also kept in preferences under the uid followed by frdlist, and that copy
		// holds the remarks.
		assertEquals(true, PreferenceStore.getInstance(GroupFixtures.app()).getString(me.uid + "frdlist").contains("王五"));

		// A third friend comes; pulling the list down shows him.
		while (shadowOf(home).getNextStartedActivity() != null)
		{
			// what the home screen started (the permission request) is not the log-in's
		}
		// With the queue emptied above, the next started activity read after the item click can
		// only be the friend's card.
		Member an = GroupFixtures.newMember();
		GroupFixtures.befriend(an, me);
		mark(an, "阿明");
		pull(contacts);
		// Four rows now: one header and three friends.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals("阿明 李四 王五", names(list));

		// Another screen changes a remark and says so with the refreshfrd broadcast.
		mark(li, "Li");
		home.sendBroadcast(new Intent("com.drateria.locationmanager.action.refreshfrd"));
		// Polls on the row text because the broadcast reload is asynchronous; the renamed friend
		// must now come first.
		TestSupport.idleUntil(() -> names(list).startsWith("Li "));

		// Position 1 is the first row after the header, which the wait above made li's.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent card = shadowOf(home).getNextStartedActivity();
		assertEquals(ContactsCardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(li.uid, ((FriendInfo) card.getSerializableExtra("frdInfo")).getUid());
	}

	/** The logged-in user gives his friend a remark (updatefrdmark). */
	private static void mark(Member friend, String remark) throws Exception
	{
		// The body is built by concatenation, with the uids unquoted and the remark as a quoted
		// string.
		TestSupport.request("updatefrdmark", "{\"uid\":" + GroupFixtures.app().getUserInfo().getUid() + ",\"frduid\":" + friend.uid + ",\"mark\":\"" + remark + "\"}");
	}

	private static String names(ListView list)
	{
		StringBuilder names = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			// A null convertView makes the adapter build each row anew; names are joined by single
			// spaces with none in front, e.g. "李四 王五".
			names.append(names.length() == 0 ? "" : " ").append(((TextView) row.findViewById(R.id.tv_contacts_nickname)).getText());
		}
		return names.toString();
	}

	/** Drags the list down from its top and lets go. */
	private static void pull(View view)
	{
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// All four events share the down time t. The finger goes down 10 pixels from the top,
		// moves to 60 and then 600 in steps 50 ms apart, and lifts at 600, a drag of 590 pixels
		// down the middle.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 60, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 600, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 600, 0));
	}
}
