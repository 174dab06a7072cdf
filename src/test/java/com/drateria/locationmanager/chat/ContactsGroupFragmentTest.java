/*
 * Checks the groups tab and the group card. A bare host activity adds the fragment to a plain
 * container and keeps it in a field, so the test can call its onRefresh and detach and re-attach
 * it. The first test follows groups through storage, the refreshgrp broadcast, a refresh, a row
 * click and a rebuilt view. The second clicks each card button in turn, then opens the card as a
 * plain member.
 */
package com.drateria.locationmanager.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateria.locationmanager.GroupFixtures;
import com.drateria.locationmanager.GroupFixtures.Member;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.base.WhereBaseFragmentActivity;
import com.drateria.locationmanager.chat.activity.GroupCardActivity;
import com.drateria.locationmanager.chat.activity.GroupChattingActivity;
import com.drateria.locationmanager.chat.activity.InviteFriendJoinInGroupActivity;
import com.drateria.locationmanager.chat.activity.UpdateGroupInfoActivity;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.location.activity.GroupLocationShowActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsGroupFragmentTest
{
	/** Hosts the groups tab the way HomeActivity does. */
	public static class HostActivity extends WhereBaseFragmentActivity
	{
		/**
		 * Held so the test can reach this same fragment instance after it is added.
		 */
		ContactsGroupFragment fragment = new ContactsGroupFragment();

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			FrameLayout content = new FrameLayout(this);
			// The id the transaction below adds the fragment into.
			content.setId(R.id.ll_fragment_content);
			setContentView(content);
			// commitNow adds the fragment at once, so its views exist when setup() returns.
			getSupportFragmentManager().beginTransaction().add(R.id.ll_fragment_content, fragment).commitNow();
		}

		@Override
		protected void initTitle()
		{
		}
	}

	@Test
	public void listsMyGroupsStoresThemReloadsOnRefreshAndOpensTheCard() throws Exception
	{
		Member owner = GroupFixtures.newMember();
		// The second argument 1 must show on the row as the R.string.mode1 text.
		GroupListResult hikers = GroupFixtures.createGroup("登山队", 1);

		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) host.findViewById(R.id.ptrlv_grpcontacts)).getRefreshableView();
		// Two rows: the adapter counts one header row ahead of the single group.
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Position 1 is the group's row, just after the header.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("登山队", ((TextView) row.findViewById(R.id.grp_name)).getText().toString());
		assertEquals(hikers.getGid(), ((TextView) row.findViewById(R.id.grp_id)).getText().toString());
		assertEquals(host.getString(R.string.mode1), ((TextView) row.findViewById(R.id.grp_model)).getText().toString());
		// The group is also stored in the owner's contacts database, found again by its gid.
		assertEquals(hikers.getNm(), ContactsDatabase.getInstance(GroupFixtures.app(), owner.uid).queryGroup(hikers.getGid()).getNm());

		// A group made elsewhere shows after the refreshgrp broadcast, another after a pull.
		GroupFixtures.createGroup("Chess", 2);
		host.sendBroadcast(new Intent("com.drateria.locationmanager.action.refreshgrp"));
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
		GroupFixtures.createGroup("Runners", 3);
		// onRefresh is called directly here rather than through a drag gesture.
		host.fragment.onRefresh((PullToRefreshListView) host.findViewById(R.id.ptrlv_grpcontacts));
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 4);

		// The clicked row is still the first group's, so the card must carry that group's gid.
		list.performItemClick(row, 1, 1);
		Intent card = shadowOf(host).getNextStartedActivity();
		assertEquals(GroupCardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(hikers.getGid(), ((GroupListResult) card.getSerializableExtra("grpinfo")).getGid());

		// A new view of the same fragment lists the groups again and keeps one refresh receiver.
		GroupFixtures.createGroup("Climbers", 1);
		// Detaching and attaching destroy and rebuild the fragment's view, so its list and adapter
		// are made again.
		host.getSupportFragmentManager().beginTransaction().detach(host.fragment).commitNow();
		host.getSupportFragmentManager().beginTransaction().attach(host.fragment).commitNow();
		ListView again = ((PullToRefreshListView) host.findViewById(R.id.ptrlv_grpcontacts)).getRefreshableView();
		// Five rows: the header and four groups, read from the new ListView.
		TestSupport.idleUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 5);
		// After the rebuild, exactly one receiver answers refreshgrp, so the old view's receiver
		// does not remain beside the new one.
		assertEquals(1, shadowOf(GroupFixtures.app()).getReceiversForIntent(new Intent("com.drateria.locationmanager.action.refreshgrp")).size());
	}

	@Test
	public void theCardOpensPositionsInviteChatAndDetailsForTheOwnerOnly() throws Exception
	{
		Member owner = GroupFixtures.newMember();
		GroupListResult group = GroupFixtures.createGroup("Club", 1);
		Intent open = new Intent().putExtra("grpinfo", group);

		int[] buttons = { R.id.loc_group, R.id.add_group, R.id.btn_grp_card_chat, R.id.btn_grp_care_more };
		Class<?>[] opens = { GroupLocationShowActivity.class, InviteFriendJoinInGroupActivity.class, GroupChattingActivity.class,
				UpdateGroupInfoActivity.class };
		// A new card is built on each pass, because each button click finishes the card it was
		// made on.
		for (int i = 0; i < buttons.length; i++)
		{
			GroupCardActivity card = Robolectric.buildActivity(GroupCardActivity.class, open).setup().get();
			assertEquals("Club", ((TextView) card.findViewById(R.id.tv_grp_name)).getText().toString());
			card.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(card).getNextStartedActivity();
			assertEquals(opens[i].getName(), next.getComponent().getClassName());
			// The targets take the gid under different extras: a gid string for the positions
			// screen, grpID for the chat, and the whole serialized group under GrpInfo for the
			// invite screen and grpinfo for the details.
			String gid = i == 0 ? next.getStringExtra("gid") : i == 2 ? next.getStringExtra("grpID")
					: ((GroupListResult) next.getSerializableExtra(i == 1 ? "GrpInfo" : "grpinfo")).getGid();
			assertEquals(group.getGid(), gid);
			assertEquals(true, card.isFinishing());
		}

		// A member of a mode-1 group sees neither positions nor invite.
		GroupFixtures.newMember();
		// Opened with the same group extra, now after the member above was made.
		GroupCardActivity card = Robolectric.buildActivity(GroupCardActivity.class, open).setup().get();
		assertEquals(View.GONE, card.findViewById(R.id.loc_group).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.add_group).getVisibility());
		// The chat button stays shown to the member.
		assertFalse(card.findViewById(R.id.btn_grp_card_chat).getVisibility() == View.GONE);
	}
}
