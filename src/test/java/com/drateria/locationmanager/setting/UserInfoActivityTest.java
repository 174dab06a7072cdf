/*
 * Robolectric tests for the user info screen: changing the nickname, uploading a camera photo as
 * the avatar, and changing the password. serverUser reads the user's record back from the test
 * server with getuinfo, so the tests check the server as well as the screen. The photo test plays
 * the system's part itself: it grants the requested permissions, writes the camera's picture file
 * and returns its result. The password test follows the change into a fresh LoginActivity.
 */
package com.drateria.locationmanager.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.activity.LoginActivity;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.setting.activity.ModifyPasswordActivity;
import com.drateria.locationmanager.setting.activity.UserInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest
{
	private final WhereApplication app = (WhereApplication) RuntimeEnvironment.getApplication();

	private JSONObject serverUser(String uid) throws Exception
	{
		// Asks for the user's own record (who equals uid) and returns its info object.
		return TestSupport.request("getuinfo", "{\"uid\":" + uid + ",\"who\":" + uid + "}").getJSONObject("info");
	}

	@Test
	public void changesTheNicknameOnlyToANewNameWithoutEmoji() throws Exception
	{
		String uid = TestSupport.newUser("secret1");
		String name = app.getUserInfo().getUname();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals(uid, ((TextView) info.findViewById(R.id.tv_userinfo_uid)).getText().toString());
		assertEquals(app.getUserInfo().getPhoneNum(), ((TextView) info.findViewById(R.id.tv_userinfo_phone)).getText().toString());

		info.findViewById(R.id.ll_userinfo_nm).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText field = dialog.findViewById(R.id.message);
		// The dialog opens with the current name filled in.
		assertEquals(name, field.getText().toString());
		// Confirming an unchanged name is refused with the_note_did_not_change.
		dialog.findViewById(R.id.bt_ok).performClick();
		assertEquals(info.getString(R.string.the_note_did_not_change), ShadowToast.getTextOfLatestToast());

		// The dialog and field found after the first click are used again, so the test relies on
		// this click showing that same dialog.
		info.findViewById(R.id.ll_userinfo_nm).performClick();
		// A surrogate pair, a character outside the Basic Multilingual Plane, makes the screen
		// refuse the name with not_use_emoji.
		field.setText("Tom\uD83D\uDE00");
		dialog.findViewById(R.id.bt_ok).performClick();
		assertEquals(info.getString(R.string.not_use_emoji), ShadowToast.getTextOfLatestToast());

		field.setText("Tom");
		// The row is not clicked again: after the refusal the dialog is still showing, so its OK
		// is pressed once more.
		dialog.findViewById(R.id.bt_ok).performClick();
		TextView shown = info.findViewById(R.id.tv_userinfo_nm);
		// The change goes through the server; the label shows the new name only once the answer
		// has arrived.
		TestSupport.idleUntil(() -> "Tom".equals(shown.getText().toString()));
		assertEquals("Tom", app.getUserInfo().getUname());
		assertEquals("Nickname changed", ShadowToast.getTextOfLatestToast());
		// The new name must have reached the server, not only the app's cached user.
		assertEquals("Tom", serverUser(uid).getString("uname"));
	}

	@Test
	public void uploadsAPhotoFromTheCameraAsTheNewAvatar() throws Exception
	{
		String uid = TestSupport.newUser("secret1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.rl_userinfo_photo).performClick();
		// The user allows the camera and the storage when the system asks.
		String[] asked = shadowOf(info).getLastRequestedPermission().requestedPermissions;
		shadowOf(app).grantPermissions(asked);
		// Robolectric does not call back after granting, so the result is delivered by hand; new
		// int[n] is all zeros, which is PERMISSION_GRANTED for every permission, and 115 is the
		// request code passed back to the screen.
		info.onRequestPermissionsResult(115, asked, new int[asked.length]);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();

		// The camera writes its picture where it was told to.
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// EXTRA_OUTPUT is the Uri where the screen expects the picture; its path is used as a
		// file.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The directory may not yet exist in the test file system.
		photo.getParentFile().mkdirs();
		// A solid red 300 × 400 picture, saved as JPEG at quality 90, is what the camera returns.
		Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo))
		{
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// RESULT_OK with no data: the screen reads the file from the path it chose and then shows
		// the clip view.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		View clip = info.findViewById(R.id.cil_changepohto_newphoto);
		assertEquals(View.VISIBLE, clip.getVisibility());

		// The title bar's right button confirms the clip and starts the upload; the clip view
		// hides once it has finished.
		info.findViewById(R.id.tv_right).performClick();
		TestSupport.idleUntil(() -> clip.getVisibility() == View.GONE);
		String avatar = serverUser(uid).getString("avatar");
		// The avatar is the failure message, so a wrong value appears in the report.
		assertTrue(avatar, avatar.startsWith("http"));
		assertEquals(avatar, app.getUserInfo().getAvatar());
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_user_info).getVisibility());
	}

	@Test
	public void changesThePasswordAndTheNextStartLogsInWithIt() throws Exception
	{
		TestSupport.startServer();
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, "secret1");
		TestSupport.login(phone, "secret1");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.ll_userinfo_pwd).performClick();
		// The click only records the intent, so ModifyPasswordActivity is built from it.
		ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		EditText old = modify.findViewById(R.id.et_pwd_old);
		((EditText) modify.findViewById(R.id.et_pwd_new)).setText("secret2");
		((EditText) modify.findViewById(R.id.et_pwd_confirm)).setText("secret2");

		// With the new password and its confirmation already set, a wrong old password is refused
		// with please_enter_the_correct_password.
		old.setText("secret9");
		modify.findViewById(R.id.btn_save).performClick();
		assertEquals(modify.getString(R.string.please_enter_the_correct_password), ShadowToast.getTextOfLatestToast());

		old.setText("secret1");
		modify.findViewById(R.id.btn_save).performClick();
		// Saving finishes the screen once the change succeeds.
		TestSupport.idleUntil(modify::isFinishing);

		// The next start logs in by itself with what it stored.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A new LoginActivity with no extras logs in from stored data; reaching HomeActivity means
		// the stored password matches the one the server now holds.
		TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
