/*
 * Tests how the owner answers a join application. In the agreeing test, the screen opens from the
 * owner's stored notice and waits for the applicant's name to load. The owner agrees, and the test
 * checks the applicant's reply notice and group list. In the refusing test, the opening intent is
 * built by hand, and the test checks that the applicant ends up in no group.
 */
package com.drateria.locationmanager.chat.systemmessage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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
public class JoinInGroupActivityTest
{
	@Test
	public void theOwnerAgreesToAnApplicationAndTheApplicantGetsTheGroup() throws Exception
	{
		Member owner = GroupFixtures.newMember();
		// Mode 3 is the mode used in the details test, where an applicant waits for the owner.
		GroupListResult group = GroupFixtures.createGroup("Band", 3);
		Member applicant = GroupFixtures.newMember();
		// The member made last, the applicant, sends the application.
		GroupFixtures.applyToJoin(group);

		SysMessage application = owner.login().fetchNotice(SysMessage.MSG_TYPE_PUSH_INTOGROUP);
		JoinInGroupActivity answer = Robolectric.buildActivity(JoinInGroupActivity.class, GroupFixtures.opening(application)).setup().get();
		TextView name = answer.findViewById(R.id.tv_pushprocess_user_name);
		// The applicant's name is filled in asynchronously, so the test waits for it before
		// reading the uid next to it.
		TestSupport.idleUntil(() -> applicant.name.equals(name.getText().toString()));
		assertEquals(applicant.uid, ((TextView) answer.findViewById(R.id.tv_pushprocess_user_id)).getText().toString());
		answer.findViewById(R.id.ll_addfrd_push_agree).performClick();
		TestSupport.idleUntil(answer::isFinishing);
		// After agreeing, this screen shows the accpect_frd_req string.
		assertEquals(answer.getString(R.string.accpect_frd_req), ShadowToast.getTextOfLatestToast());
		assertEquals(1, GroupFixtures.handled(owner, application));

		SysMessage reply = applicant.login().fetchNotice(SysMessage.MSG_TYPE_PUSH_REQINTOGROUP);
		// A reqtype of 1 in the applicant's reply notice marks the agreement.
		assertEquals(1, reply.getsReqtype());
		// The applicant is logged in at this point, so groupIds lists their single group.
		assertEquals(group.getGid(), GroupFixtures.groupIds());
	}

	@Test
	public void theOwnerRefusesAnApplication() throws Exception
	{
		Member owner = GroupFixtures.newMember();
		GroupListResult group = GroupFixtures.createGroup("Band", 3);
		Member applicant = GroupFixtures.newMember();
		GroupFixtures.applyToJoin(group);
		owner.login();

		// The intent is built by hand with the applicant's uid, the group id and name, and the
		// notice id "1".
		JoinInGroupActivity answer = Robolectric.buildActivity(JoinInGroupActivity.class, new Intent().putExtra("frdUid", applicant.uid)
				.putExtra("groupid", group.getGid()).putExtra("groupname", group.getNm()).putExtra("id", "1")).setup().get();
		answer.findViewById(R.id.ll_addfrd_push_refuse).performClick();
		TestSupport.idleUntil(() -> answer.getString(R.string.refuse).equals(ShadowToast.getTextOfLatestToast()));
		// The refuse toast is waited for first, and by then the screen is finishing.
		assertEquals(true, answer.isFinishing());
		// Logging in as the applicant makes groupIds report the applicant's groups.
		applicant.login();
		assertEquals("", GroupFixtures.groupIds());
	}
}
