/*
 * Robolectric tests for the friend-search fragment on the add-friend screen. Each test first
 * creates members through GroupFixtures and then calls open(), which builds the activity and takes
 * its first fragment. It then calls search() once per query: pick the search type, type the key,
 * press search and wait for the reply. Results are read through the list adapter, and the first
 * test follows a clicked result to the profile screen.
 */
package com.drateria.locationmanager.addfriendorgrouporcreategroup.searchfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drateria.locationmanager.GroupFixtures;
import com.drateria.locationmanager.GroupFixtures.Member;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.AddFriendOrGroupOrCreateGroupActivity;
import com.drateria.locationmanager.chat.activity.FriendInfoActivity;
import com.drateria.locationmanager.chat.bean.GetUinfoRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchFrienddFragmentTest
{
	private AddFriendOrGroupOrCreateGroupActivity screen;

	private SearchFrienddFragment fragment;

	private View page;

	private void open()
	{
		screen = Robolectric.buildActivity(AddFriendOrGroupOrCreateGroupActivity.class).setup().get();
		// Assumes the search fragment is the first fragment the activity holds after setup; if it
		// is not, the cast fails.
		fragment = (SearchFrienddFragment) screen.getSupportFragmentManager().getFragments().get(0);
		page = fragment.getView();
	}

	/** Types the key, presses search and waits until the reply closes the "searching" dialog. */
	private ListView search(int type, String key)
	{
		page.findViewById(type).performClick();
		((EditText) page.findViewById(R.id.et_search_grp)).setText(key);
		// Cleared first, so the latest-toast reads that follow report only a toast raised by this
		// search.
		ShadowToast.reset();
		page.findViewById(R.id.bt_search).performClick();
		// Waits until the busy dialog closes, so the list read below already holds this search's
		// answer.
		TestSupport.idleUntil(() -> !fragment.getBaseActivity().isShowing());
		return page.findViewById(R.id.lv_grpinfo);
	}

	@Test
	public void findsAUserByIdNicknameOrPhoneAndOpensHisProfile() throws Exception
	{
		Member target = GroupFixtures.newMember();
		// A second member forces each search to pick out the target instead of returning the only
		// user.
		GroupFixtures.newMember();
		open();
		assertEquals(screen.getString(R.string.search_friend_title), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

		// Rows show each value after a colon: a uid U reads ":U". A phone search is checked by the
		// uid it finds.
		assertEquals(":" + target.uid, text(search(R.id.grp_unm, target.phone), R.id.tv_frd_uid));
		assertEquals(":" + target.name, text(search(R.id.grp_nm, target.name), R.id.tv_frd_nickname));
		ListView results = search(R.id.grp_id, target.uid);
		assertEquals(":" + target.uid, text(results, R.id.tv_frd_uid));

		results.performItemClick(results.getChildAt(0), 0, 0);
		Intent[] profile = new Intent[1];
		// The one-element array lets the lambda store the started intent, since a lambda may
		// capture only effectively final locals. Polling lasts until the click's work starts the
		// profile.
		TestSupport.idleUntil(() -> (profile[0] = shadowOf(screen).getNextStartedActivity()) != null);
		assertEquals(FriendInfoActivity.class.getName(), profile[0].getComponent().getClassName());
		GetUinfoRes user = (GetUinfoRes) profile[0].getSerializableExtra("uindfoRes");
		assertEquals(target.uid, user.getUid());
		assertEquals(target.phone, user.getPhonenum());
		// After a profile is opened, the search box is left empty.
		assertEquals("", ((EditText) page.findViewById(R.id.et_search_grp)).getText().toString());
	}

	@Test
	public void checksTheKeyAndClearsTheRowsWhenNothingIsFound() throws Exception
	{
		Member target = GroupFixtures.newMember();
		open();
		// "123456" fails the uid format check and "1380000" fails the phone check, so each raises
		// its own format toast.
		search(R.id.grp_id, "123456");
		assertEquals(screen.getString(R.string.search_friend_uid_format), ShadowToast.getTextOfLatestToast());
		search(R.id.grp_unm, "1380000");
		assertEquals(screen.getString(R.string.search_friend_phone_format), ShadowToast.getTextOfLatestToast());
		// No adapter was ever set, so the rejected keys put nothing in the list.
		assertNull(((ListView) page.findViewById(R.id.lv_grpinfo)).getAdapter());

		ListView results = search(R.id.grp_id, target.uid);
		assertEquals(1, results.getAdapter().getCount());
		search(R.id.grp_nm, "nobody");
		assertEquals(screen.getString(R.string.not_found_friend), ShadowToast.getTextOfLatestToast());
		// A miss after a hit must also drop the row the earlier search showed. The wait polls
		// because the removal may come after the toast.
		TestSupport.idleUntil(() -> results.getChildCount() == 0);
	}

	private static String text(ListView results, int id)
	{
		// Builds row 0 from the adapter instead of the laid-out children, so it works before the
		// list has been measured.
		return ((TextView) results.getAdapter().getView(0, null, results).findViewById(id)).getText().toString();
	}
}
