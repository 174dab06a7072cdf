/*
 * Tests the group member list reached from the group details screen. In the first test the owner
 * opens a member's info, sends him a friend request, then removes him from the group. In the
 * second the owner selects a member to remove and that member gets a notice. In the third a lone
 * owner cannot remove anyone, and a non-owner sees no submit button. members() opens the list
 * through UpdateGroupInfoActivityTest.details and the group_all row, then waits for rows; tap()
 * clicks a row with a freshly built view.
 */
package com.drateria.locationmanager.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drateria.locationmanager.GroupFixtures;
import com.drateria.locationmanager.GroupFixtures.Member;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.chat.systemmessage.bean.SysMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupDeleteActivityTest
{
	/** The member list as the group details open it, once the members have come. */
	private static GroupDeleteActivity members(GroupListResult group)
	{
		// The details screen is opened by a helper from UpdateGroupInfoActivityTest, and the
		// member list is reached through its group_all row.
		UpdateGroupInfoActivity details = UpdateGroupInfoActivityTest.details(group, false);
		details.findViewById(R.id.group_all).performClick();
		// The member list is built from the intent the details screen started.
		GroupDeleteActivity members = Robolectric.buildActivity(GroupDeleteActivity.class, shadowOf(details).getNextStartedActivity())
				.setup().get();
		ListView list = members.findViewById(R.id.add_group_frd);
		// Rows arrive asynchronously, so the wait lasts until the adapter exists and has at least
		// one row.
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return members;
	}

	private static void tap(ListView list, int position)
	{
		// Each tap builds a new row view and passes the position as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void theOwnerOpensAMemberAddsHimAsFriendOrRemovesHim() throws Exception
	{
		Member owner = GroupFixtures.newMember();
		GroupListResult group = GroupFixtures.createGroup("Crew", 1);
		Member member = GroupFixtures.newMember();
		GroupFixtures.addMember(owner, member, group);

		GroupDeleteActivity members = members(group);
		ListView list = members.findViewById(R.id.add_group_frd);
		// Before selection starts, the list holds the owner and the one member, with the member at
		// position 1, as the uid check below confirms.
		assertEquals(2, list.getAdapter().getCount());
		tap(list, 1);
		// The lambda cannot assign a local variable, so a one-element array carries the started
		// intent out of it.
		Intent[] open = new Intent[1];
		TestSupport.idleUntil(() -> (open[0] = shadowOf(members).getNextStartedActivity()) != null);
		GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, open[0]).setup().get();
		assertEquals(member.uid, ((TextView) info.findViewById(R.id.tv_grp_member_uid)).getText().toString());
		assertEquals(member.name, ((TextView) info.findViewById(R.id.tv_frd_nm)).getText().toString());
		info.findViewById(R.id.ll_grp_add).performClick();
		TestSupport.idleUntil(info::isFinishing);
		assertEquals(info.getString(R.string.waiting_for_a_friend_to_confirm), ShadowToast.getTextOfLatestToast());

		// A second info screen built from the same intent offers the remove row.
		GroupInfoActivity again = Robolectric.buildActivity(GroupInfoActivity.class, open[0]).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_frd_delete).getVisibility());
		again.findViewById(R.id.ll_frd_delete).performClick();
		TestSupport.idleUntil(again::isFinishing);
		assertEquals(again.getString(R.string.remove_success), ShadowToast.getTextOfLatestToast());
		member.login();
		// After his removal the member has no group ids.
		assertEquals("", GroupFixtures.groupIds());
	}

	@Test
	public void theOwnerChoosesMembersToRemoveAndTheyAreTold() throws Exception
	{
		Member owner = GroupFixtures.newMember();
		GroupListResult group = GroupFixtures.createGroup("Crew", 1);
		Member leaving = GroupFixtures.newMember();
		Member staying = GroupFixtures.newMember();
		GroupFixtures.addMember(owner, leaving, group);
		GroupFixtures.addMember(owner, staying, group);

		GroupDeleteActivity members = members(group);
		ListView list = members.findViewById(R.id.add_group_frd);
		// The first submit click starts selection. The list then drops the owner and offers only
		// the two members.
		members.findViewById(R.id.bt_submit_add).performClick();
		assertEquals(2, list.getAdapter().getCount()); // the owner is not offered
		tap(list, 0);
		// With one member selected, the second submit removes him.
		members.findViewById(R.id.bt_submit_add).performClick();
		TestSupport.idleUntil(() -> members.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
		// One member remains in the list.
		assertEquals(1, list.getAdapter().getCount());

		// login returns the member, so the removed one fetches his remove-from-group notice in the
		// same chain and it names this group.
		assertEquals(group.getGid(), leaving.login().fetchNotice(SysMessage.MSG_TYPE_PUSH_REMOVEGROUPSER).getsGroupid());
		assertEquals("", GroupFixtures.groupIds());
		staying.login();
		assertEquals(group.getGid(), GroupFixtures.groupIds());
	}

	@Test
	public void onlyTheOwnerRemovesAndNotHimself() throws Exception
	{
		Member owner = GroupFixtures.newMember();
		GroupListResult group = GroupFixtures.createGroup("Solo", 1);
		GroupDeleteActivity alone = members(group);
		// With no other member to remove, submit shows group_remove_hint and closes the list.
		alone.findViewById(R.id.bt_submit_add).performClick();
		assertEquals(alone.getString(R.string.group_remove_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(true, alone.isFinishing());

		Member member = GroupFixtures.newMember();
		GroupFixtures.addMember(owner, member, group);
		member.login();
		// Opened in the member's session, the list hides the submit button, so non-owners cannot
		// remove anyone.
		assertEquals(View.GONE, members(group).findViewById(R.id.bt_submit_add).getVisibility());
	}
}
