/*
 * Tests the two tabs of the add screen, found by their fragment class through tab(). Creating a
 * group with a name and the grp_unm choice must finish the screen with a toast that ends in the
 * new group id; GroupFixtures then reads back that group's decoded name and a model of "3".
 * Searching by id, by part of the name and by the owner's name must each return that one group,
 * and joining it from the details screen must end with the wait-for-audit toast. Input rules are
 * checked on the client: names are cut to 8 characters, and malformed names and ids are refused
 * before any search.
 */
package com.drateria.locationmanager.addfriendorgrouporcreategroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drateria.locationmanager.GroupFixtures;
import com.drateria.locationmanager.GroupFixtures.Member;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.creategroup.CreateGroupFragment;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.searchgroup.SearchGroupFragment;
import com.drateria.locationmanager.chat.activity.UpdateGroupInfoActivity;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.chat.bean.GroupListResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupSearchAndCreateTest
{
	/** The add screen as HomeActivity opens it, and the view of its tab of that class. */
	private static View tab(AddFriendOrGroupOrCreateGroupActivity add, Class<?> type)
	{
		// Walks the fragments the support FragmentManager holds and returns the view of the first
		// one of the requested class.
		for (Fragment f : add.getSupportFragmentManager().getFragments())
		{
			if (type.isInstance(f))
			{
				return f.getView();
			}
		}
		// Fails the test when the add screen holds no fragment of that class.
		throw new AssertionError("no tab " + type);
	}

	private static AddFriendOrGroupOrCreateGroupActivity addScreen()
	{
		return Robolectric.buildActivity(AddFriendOrGroupOrCreateGroupActivity.class).setup().get();
	}

	@Test
	public void createsAGroupWithItsNameAndMode() throws Exception
	{
		GroupFixtures.newMember();
		AddFriendOrGroupOrCreateGroupActivity add = addScreen();
		View create = tab(add, CreateGroupFragment.class);
		((EditText) create.findViewById(R.id.et_search_grp_2)).setText("周末登山队");
		// Whatever mode grp_unm chooses on the create tab is what the group's model reads back as
		// "3" below.
		create.findViewById(R.id.grp_unm).performClick();
		create.findViewById(R.id.bt_search_2).performClick();

		TestSupport.idleUntil(add::isFinishing);
		// The toast is the group_create_success text followed by the id, so cutting off the
		// resource's length leaves the id; for a prefix "ok:" and a toast "ok:42", the id is "42".
		String gid = ShadowToast.getTextOfLatestToast().substring(add.getString(R.string.group_create_success).length());
		// The fixture's full list of ids must be exactly this id, so the create made one group and
		// no more.
		assertEquals(gid, GroupFixtures.groupIds());
		GroupListResult made = GroupFixtures.group(gid);
		// The name is stored in encoded form, so it is decoded with TranscodeUtils before it is
		// compared.
		assertEquals("周末登山队", TranscodeUtils.getInstance().decode(made.getNm()));
		assertEquals("3", made.getModel());
	}

	@Test
	public void findsAGroupByIdNameOrOwnerAndAppliesToJoinIt() throws Exception
	{
		Member owner = GroupFixtures.newMember();
		// The owner created here is the one whose name is searched for below; the member created
		// next is the user who searches and applies.
		GroupListResult group = GroupFixtures.createGroup("读书会", 3);
		GroupFixtures.newMember();
		AddFriendOrGroupOrCreateGroupActivity add = addScreen();
		View search = tab(add, SearchGroupFragment.class);
		EditText key = search.findViewById(R.id.et_search_grp);
		ListView results = search.findViewById(R.id.lv_grpinfo);

		// The two arrays are read by the same index, so each search mode is paired with its key:
		// id with the gid, name with "读书", owner with the owner's name.
		int[] modes = { R.id.grp_id, R.id.grp_nm, R.id.grp_unm };
		String[] keys = { group.getGid(), "读书", owner.name };
		for (int i = 0; i < modes.length; i++)
		{
			search.findViewById(modes[i]).performClick();
			key.setText(keys[i]);
			search.findViewById(R.id.bt_search).performClick();
			// The loading dialog is captured right after the click, so the wait watches this
			// search's dialog close.
			Dialog loading = ShadowDialog.getLatestDialog();
			TestSupport.idleUntil(() -> !loading.isShowing());
			assertEquals(1, results.getAdapter().getCount());
			// A null convertView makes the adapter build a fresh row, and its name and id fields
			// are read from it.
			View row = results.getAdapter().getView(0, null, results);
			assertEquals("读书会", ((TextView) row.findViewById(R.id.grp_name)).getText().toString());
			assertEquals(group.getGid(), ((TextView) row.findViewById(R.id.grp_id)).getText().toString());
		}

		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		Intent open = shadowOf(add).getNextStartedActivity();
		// The intent carries isSearch true, which opens the details screen in search mode.
		assertTrue(open.getBooleanExtra("isSearch", false));
		UpdateGroupInfoActivity details = Robolectric.buildActivity(UpdateGroupInfoActivity.class, open).setup().get();
		// Waits for the join button to appear, since the details screen loads the group from the
		// server before showing it.
		TestSupport.idleUntil(() -> details.findViewById(R.id.grp_join).getVisibility() == View.VISIBLE);
		details.findViewById(R.id.grp_join).performClick();
		TestSupport.idleUntil(details::isFinishing);
		assertEquals(details.getString(R.string.wait_audit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void createAndSearchKeepToTheirInputRules() throws Exception
	{
		GroupFixtures.newMember();
		AddFriendOrGroupOrCreateGroupActivity add = addScreen();
		View create = tab(add, CreateGroupFragment.class);
		EditText name = create.findViewById(R.id.et_search_grp_2);
		name.setText("123456789");
		// The name field keeps at most 8 characters: "123456789" becomes "12345678", and the cut
		// is reported with the create_hint toast.
		assertEquals("12345678", name.getText().toString());
		assertEquals(add.getString(R.string.create_hint), ShadowToast.getTextOfLatestToast());
		name.setText("a-b");
		create.findViewById(R.id.bt_search_2).performClick();
		// "a-b" fits the length but fails the name format check, so nothing is sent.
		assertEquals(add.getString(R.string.search_group_name_format), ShadowToast.getTextOfLatestToast());

		View search = tab(add, SearchGroupFragment.class);
		((EditText) search.findViewById(R.id.et_search_grp)).setText("1234");
		search.findViewById(R.id.bt_search).performClick();
		// "1234" fails the id format check on the client.
		assertEquals(add.getString(R.string.search_group_uid_format), ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.et_search_grp)).setText("99999");
		search.findViewById(R.id.bt_search).performClick();
		// "99999" passes the check and reaches the server, which finds no such group.
		TestSupport.idleUntil(() -> add.getString(R.string.not_found_group).equals(ShadowToast.getTextOfLatestToast()));
	}
}
