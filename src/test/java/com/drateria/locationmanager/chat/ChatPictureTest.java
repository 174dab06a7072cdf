/*
 * One Robolectric test follows pictures from sender to receiver through the MediaChat helper. It
 * seeds the album with seven generated photos, picks from the album in the one-to-one chat and
 * takes a camera shot in the group chat. It then switches to user b, receives the pictures, opens
 * them and saves one. open() builds the viewer from the intent the chat started and waits for its
 * page to show a decoded bitmap. assertSize compares sizes as one "WxH" string, so a failure shows
 * both dimensions.
 */
package com.drateria.locationmanager.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.chat.activity.ChattingActivity;
import com.drateria.locationmanager.chat.activity.ChoosePicActivity;
import com.drateria.locationmanager.chat.activity.GroupChattingActivity;
import com.drateria.locationmanager.chat.activity.ShowImageViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Job: pictures from the album (up to 6, "original" kept whole) or the camera go out shrunk and
 * encrypted, one-to-one and to a group; the receiver shows them locked, opens them decrypted full
 * screen and saves a decrypted copy.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPictureTest
{
	@Test
	public void albumAndCameraPicturesReachTheFriendAndTheGroupEncryptedAndOpenDecrypted() throws Exception
	{
		MediaChat chat = new MediaChat();
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		// One 2000 x 1500 landscape photo is followed by six 1500 x 2000 portrait ones, seven in
		// all, the count the grid wait expects.
		MediaChat.Album.paths.add(MediaChat.photo(new File(dcim, "beach.jpg"), 2000, 1500).getPath());
		for (int i = 0; i < 6; i++)
		{
			MediaChat.Album.paths.add(MediaChat.photo(new File(dcim, "hill" + i + ".jpg"), 1500, 2000).getPath());
		}

		// a picks two album pictures (no more than six can be picked) and sends them to b as originals.
		ChattingActivity toB = chat.chat();
		toB.findViewById(R.id.iv_more).performClick();
		toB.findViewById(R.id.iv_send_epic).performClick();
		Intent pick = shadowOf(toB).getNextStartedActivity();
		ChoosePicActivity album = Robolectric.buildActivity(ChoosePicActivity.class, pick).setup().get();
		GridView grid = album.findViewById(R.id.choose_pic_gridview);
		// The grid fills asynchronously; seven cells means every seeded photo is listed.
		TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 7);
		// Taps 0 to 5 fill all six places, and the tap on 6 is refused at the limit. The second
		// taps on 2 to 5 deselect them, leaving 0 and 1 selected, the two rows awaited below.
		for (int i : new int[] { 0, 1, 2, 3, 4, 5, 6, 2, 3, 4, 5 })
		{
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.select_image_item_rl).performClick();
			if (i == 6)
			{
				assertEquals("您最多可以选择6张", ShadowToast.getTextOfLatestToast());
				assertEquals("发送(6/6)", ((TextView) album.findViewById(R.id.choose_pic_send)).getText().toString());
			}
		}
		((CheckBox) album.findViewById(R.id.check_send_pic_original)).setChecked(true);
		album.findViewById(R.id.choose_pic_send).performClick();
		// The picker's result goes back to the chat with the intent that started it.
		shadowOf(toB).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		// Waits for two picture rows flagged as sent (1).
		MediaChat.awaitRows(chat::rows, "pic", 2, r -> r.getIsSendSuccessed() == 1);

		// a takes a photo for the group; it goes out shrunk to fit 1080 x 1920.
		GroupChattingActivity toGroup = chat.groupChat();
		toGroup.findViewById(R.id.iv_more).performClick();
		toGroup.findViewById(R.id.iv_send_ecamera).performClick();
		Intent camera = shadowOf(toGroup).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written where the camera intent asked. Success is then reported with no
		// data, so the chat must read the file from that path.
		MediaChat.photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 2400, 1800);
		shadowOf(toGroup).receiveResult(camera, Activity.RESULT_OK, null);
		MediaChat.awaitRows(chat::groupRows, "pic", 1, r -> r.getIsSendSuccessed() == 1);

		// b gets the three, kept encrypted.
		chat.as(chat.b);
		chat.receive();
		MediaChat.awaitRows(chat::rows, "pic", 2, r -> true);
		MediaChat.awaitRows(chat::groupRows, "pic", 1, r -> true);
		// The local file of b's first received picture row.
		byte[] stored = Files.readAllBytes(Paths.get(chat.rows().get(0).getMsgLocalPath()));
		// A JPEG starts with the bytes FF D8. Not finding them shows the stored copy is not the
		// plain picture.
		assertFalse(stored[0] == (byte) 0xFF && stored[1] == (byte) 0xD8);

		// The chat shows them locked; opened, they show decrypted; saved, the copy is decrypted.
		ChattingActivity fromA = chat.chat();
		View row = MediaChat.row(fromA, 0);
		// While locked, the bubble shows the img_loadencrypt drawable instead of the picture.
		assertEquals(R.drawable.img_loadencrypt, shadowOf(((ImageView) row.findViewById(R.id.iv_chatting_pic)).getDrawable()).getCreatedFromResId());
		row.findViewById(R.id.ll_bubble_msg).performClick();
		// Tapping the bubble starts the viewer, which must show the picture at its original 2000 x
		// 1500.
		View page = open(shadowOf(fromA).getNextStartedActivity());
		assertSize(2000, 1500, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.imag)).getDrawable()).getBitmap());
		page.findViewById(R.id.tv_save).performClick();
		// The toast is the success text followed by the saved path, so removing the prefix leaves
		// the path.
		String saved = ShadowToast.getTextOfLatestToast().substring(fromA.getString(R.string.picture_save_success).length());
		// The saved file decodes at full size, so the copy on disk is decrypted.
		assertSize(2000, 1500, BitmapFactory.decodeFile(saved));

		GroupChattingActivity inGroup = chat.groupChat();
		MediaChat.row(inGroup, 0).findViewById(R.id.ll_bubble_msg).performClick();
		page = open(shadowOf(inGroup).getNextStartedActivity());
		// The group shot shows at 600 x 450, the same 4:3 shape as the 2400 x 1800 photo taken.
		assertSize(600, 450, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.imag)).getDrawable()).getBitmap());
	}

	/** Opens the viewer as the chat starts it; returns its page once the picture shows. */
	private static View open(Intent intent)
	{
		ShowImageViewActivity viewer = Robolectric.buildActivity(ShowImageViewActivity.class, intent).setup().get();
		ViewPager pager = viewer.findViewById(R.id.view_pager);
		// Reads the view of the pager's current page, which is the fragment for the tapped
		// picture.
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		// Polled because loading the picture into the page finishes asynchronously.
		TestSupport.idleUntil(() -> ((ImageView) page.findViewById(R.id.imag)).getDrawable() instanceof BitmapDrawable);
		return page;
	}

	private static void assertSize(int width, int height, Bitmap bitmap)
	{
		assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
	}
}
