/*
 * Covers a group invitation from both sides: the owner picks friends on the invite screen, and the
 * invitee answers on the invitation screen. The first test follows the invitation as a stored
 * notice until the owner gets a reply notice. The second sends the invitation straight to the
 * server and builds the opening intent by hand. It declines, then opens the same intent again to
 * check that a second answer is turned away and that no group was joined.
 */
package com.drateria.locationmanager.chat.systemmessage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drateria.locationmanager.GroupFixtures;
import com.drateria.locationmanager.GroupFixtures.Member;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.chat.activity.InviteFriendJoinInGroupActivity;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.chat.systemmessage.bean.SysMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccetpionGroupPushActivityTest
{
	@Test
	public void theOwnerInvitesAFriendWhoAccepts() throws Exception
	{
		Member owner = GroupFixtures.newMember();
		Member friend = GroupFixtures.newMember();
		Member member = GroupFixtures.newMember();
		GroupFixtures.befriend(owner, friend);
		GroupFixtures.befriend(owner, member);
		owner.login();
		// The group is created while the owner is logged in.
		GroupListResult group = GroupFixtures.createGroup("Team", 2);
		// member joins before the invite screen opens, which is why only friend is offered below.
		GroupFixtures.addMember(owner, member, group);

		InviteFriendJoinInGroupActivity invite = Robolectric
				.buildActivity(InviteFriendJoinInGroupActivity.class, new Intent().putExtra("GrpInfo", group)).setup().get();
		ListView friends = invite.findViewById(R.id.add_group_frd);
		// Both are friends; only the one not yet in the group is offered.
		TestSupport.idleUntil(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
		View row = friends.getAdapter().getView(0, null, friends);
		assertEquals(friend.name, ((TextView) row.findViewById(R.id.tv_contacts_nickname)).getText().toString());
		invite.findViewById(R.id.bt_submit_add).performClick();
		// Submitting before any box is ticked gives the selected_frd toast.
		assertEquals(invite.getString(R.string.selected_frd), ShadowToast.getTextOfLatestToast());
		// The row comes from the adapter's getView, and clicking its checkbox selects friend.
		row.findViewById(R.id.item_cb).performClick();
		invite.findViewById(R.id.bt_submit_add).performClick();
		TestSupport.idleUntil(() -> invite.getString(R.string.wait_accept).equals(ShadowToast.getTextOfLatestToast()));
		// Once invited, friend is no longer offered, so the list is empty.
		assertEquals(0, friends.getAdapter().getCount());

		SysMessage invitation = friend.login().fetchNotice(SysMessage.MSG_TYPE_PUSH_ADDTOGROUP);
		// GroupFixtures.opening turns the stored notice into the intent that opens the answer
		// screen.
		AccetpionGroupPushActivity answer = Robolectric.buildActivity(AccetpionGroupPushActivity.class, GroupFixtures.opening(invitation)).setup().get();
		assertEquals("Team", ((TextView) answer.findViewById(R.id.tv_group_nm)).getText().toString());
		answer.findViewById(R.id.grp_join).performClick();
		TestSupport.idleUntil(answer::isFinishing);
		assertEquals(answer.getString(R.string.accept_invite), ShadowToast.getTextOfLatestToast());
		// After accepting, handled reports 1 for the friend's stored copy of the invitation.
		assertEquals(1, GroupFixtures.handled(friend, invitation));
		assertEquals(group.getGid(), GroupFixtures.groupIds());

		// The owner gets a reply notice whose reqtype is 1. The join test below also sees 1 after
		// an agreement.
		assertEquals(1, owner.login().fetchNotice(SysMessage.MSG_TYPE_PUSH_REQINVITETOGROUP).getsReqtype());
	}

	@Test
	public void anInviteeDeclinesAndALaterAnswerIsTurnedAway() throws Exception
	{
		Member owner = GroupFixtures.newMember();
		Member friend = GroupFixtures.newMember();
		GroupFixtures.befriend(owner, friend);
		owner.login();
		GroupListResult group = GroupFixtures.createGroup("Team", 2);
		// Calls addtogroup directly with the inviter, the group and a one-element users array,
		// without going through the invite screen.
		TestSupport.request("addtogroup", "{\"uid\":\"" + owner.uid + "\",\"groupid\":\"" + group.getGid() + "\",\"users\":[{\"uid\":\"" + friend.uid + "\"}]}");
		friend.login();
		// The extras the answer screen reads are the inviter's uid, the group id and name, and the
		// notice id "1".
		Intent opening = new Intent().putExtra("frdUid", owner.uid).putExtra("groupid", group.getGid()).putExtra("groupname", group.getNm())
				.putExtra("id", "1");

		AccetpionGroupPushActivity answer = Robolectric.buildActivity(AccetpionGroupPushActivity.class, opening).setup().get();
		// bt_cancal declines the invitation.
		answer.findViewById(R.id.bt_cancal).performClick();
		TestSupport.idleUntil(answer::isFinishing);
		assertEquals(answer.getString(R.string.reject_invite), ShadowToast.getTextOfLatestToast());

		// The same intent is used a second time. Because the invitation was already declined,
		// joining ends with the fixed toast and friend stays outside any group.
		AccetpionGroupPushActivity again = Robolectric.buildActivity(AccetpionGroupPushActivity.class, opening).setup().get();
		again.findViewById(R.id.grp_join).performClick();
		TestSupport.idleUntil(again::isFinishing);
		assertEquals("该邀请已处理", ShadowToast.getTextOfLatestToast());
		assertEquals("", GroupFixtures.groupIds());
	}
}
