/*
 * Drives the group details screen under Robolectric through five cases: the owner renames the
 * group, the owner replaces its picture, the owner dissolves it, a member leaves it, and an
 * applicant sees it read-only. Each test makes members and a group through GroupFixtures and opens
 * the screen with details. It then clicks views and waits with TestSupport.idleUntil for the toast
 * that follows the server's answer. After that it reads the stored group or the notices back to
 * check the result. confirm answers whatever dialog came last, so it has to follow the click that
 * opens the confirmation dialog.
 */
package com.drateria.locationmanager.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.drateria.locationmanager.GroupFixtures;
import com.drateria.locationmanager.GroupFixtures.Member;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.chat.systemmessage.bean.SysMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateGroupInfoActivityTest
{
	/** The details as the group card opens them, once the group's members have come. */
	static UpdateGroupInfoActivity details(GroupListResult group, boolean isSearch)
	{
		// The group goes in under "grpinfo" and the search flag under "isSearch". setup() runs
		// create, start and resume before the wait below.
		UpdateGroupInfoActivity details = Robolectric.buildActivity(UpdateGroupInfoActivity.class,
				new Intent().putExtra("grpinfo", group).putExtra("isSearch", isSearch)).setup().get();
		// Polls until the most recent dialog is hidden. This needs a dialog to have been shown,
		// because without one getLatestDialog gives null and the lambda throws.
		TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return details;
	}

	private static void confirm()
	{
		// Clicks OK inside the latest dialog. If no dialog was opened just before, the click lands
		// on an older one.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_ok).performClick();
	}

	@Test
	public void theOwnerRenamesTheGroupAndChangesItsMode() throws Exception
	{
		// This member is the one who goes on to create the group, and the test treats them as its
		// owner.
		GroupFixtures.newMember();
		GroupListResult group = GroupFixtures.createGroup("Old", 1);
		UpdateGroupInfoActivity details = details(group, false);
		View save = details.findViewById(R.id.tv_right);
		// Save is disabled before any edit is made.
		assertFalse(save.isEnabled());
		((EditText) details.findViewById(R.id.tv_group_nm)).setText("");
		// Saving with an empty name is refused with the toast asserted next.
		save.performClick();
		assertEquals(details.getString(R.string.group_name_can_not_be_more_than_eight), ShadowToast.getTextOfLatestToast());

		((EditText) details.findViewById(R.id.tv_group_nm)).setText("新名字");
		// Choosing mode2 is what makes the stored model read "2" at the end.
		details.findViewById(R.id.mode2).performClick();
		save.performClick();
		// The success toast comes only after the server answers, so waiting for it puts the read
		// below after the update.
		TestSupport.idleUntil(() -> details.getString(R.string.successful_modification).equals(ShadowToast.getTextOfLatestToast()));
		GroupListResult now = GroupFixtures.group(group.getGid());
		// The stored name comes back encoded, so it is decoded with TranscodeUtils before the
		// comparison.
		assertEquals("新名字", TranscodeUtils.getInstance().decode(now.getNm()));
		assertEquals("2", now.getModel());
	}

	@Test
	public void theOwnerTakesAPhotoCropsItAndItBecomesTheGroupPicture() throws Exception
	{
		GroupFixtures.newMember();
		GroupListResult group = GroupFixtures.createGroup("Pics", 1);
		UpdateGroupInfoActivity details = details(group, false);
		// Storage is reported as mounted before the photo row is tapped, so the camera option runs
		// with that state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		details.findViewById(R.id.rl_group_photo).performClick();
		// The photo row opens a popup window, and the take-photo button inside that popup is
		// clicked.
		shadowOf(details.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(details).getNextStartedActivityForResult().intent;
		// The captured camera request is answered with RESULT_OK and a 120 by 90 bitmap under
		// "data".
		shadowOf(details).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));
		// When the bitmap arrives, the crop area becomes visible.
		assertEquals(View.VISIBLE, details.findViewById(R.id.rl_cil).getVisibility());

		details.findViewById(R.id.btn_grp_clip).performClick();
		// The crop area hides once the clip has been handled, and the avatar is non-empty only
		// after it was stored.
		TestSupport.idleUntil(() -> details.findViewById(R.id.rl_cil).getVisibility() == View.GONE);
		assertFalse(GroupFixtures.group(group.getGid()).getAvatar().isEmpty());
	}

	@Test
	public void theOwnerDissolvesTheGroupAndItsMembersAreTold() throws Exception
	{
		Member owner = GroupFixtures.newMember();
		GroupListResult group = GroupFixtures.createGroup("Gone", 1);
		Member member = GroupFixtures.newMember();
		GroupFixtures.addMember(owner, member, group);

		UpdateGroupInfoActivity details = details(group, false);
		details.findViewById(R.id.grp_exit).performClick();
		confirm();
		TestSupport.idleUntil(() -> details.getString(R.string.group_dismiss_success).equals(ShadowToast.getTextOfLatestToast()));
		// After the group is dissolved, the screen starts the home screen.
		assertEquals(HomeActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

		// Logging in as the member and fetching the disband notice shows the member was told about
		// this group id.
		assertEquals(group.getGid(), member.login().fetchNotice(SysMessage.MSG_TYPE_PUSH_DISGROUP).getsGroupid());
		// An empty id list means the logged-in member belongs to no group any more.
		assertEquals("", GroupFixtures.groupIds());
	}

	@Test
	public void aMemberLeavesTheGroup() throws Exception
	{
		Member owner = GroupFixtures.newMember();
		GroupListResult group = GroupFixtures.createGroup("Club", 1);
		Member member = GroupFixtures.newMember();
		GroupFixtures.addMember(owner, member, group);
		member.login();

		UpdateGroupInfoActivity details = details(group, false);
		// For a plain member, the mode section is hidden.
		assertEquals(View.GONE, details.findViewById(R.id.layout_mode_group).getVisibility());
		details.findViewById(R.id.grp_exit).performClick();
		confirm();
		TestSupport.idleUntil(() -> details.getString(R.string.exit_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", GroupFixtures.groupIds());
	}

	@Test
	public void anApplicantWaitsForTheOwnerAndCannotEdit() throws Exception
	{
		GroupFixtures.newMember();
		GroupListResult group = GroupFixtures.createGroup("Quiet", 3);
		GroupFixtures.newMember();
		GroupFixtures.applyToJoin(group);

		// With isSearch true, the screen opens as it does from a search. The name field is
		// disabled and the exit row is hidden.
		UpdateGroupInfoActivity details = details(group, true);
		assertFalse(details.findViewById(R.id.tv_group_nm).isEnabled());
		assertEquals(View.GONE, details.findViewById(R.id.grp_exit).getVisibility());
		details.findViewById(R.id.grp_join).performClick();
		// Tapping join while the application is still pending gives the waiting toast.
		assertEquals(details.getString(R.string.waiting_accept_join), ShadowToast.getTextOfLatestToast());
	}
}
