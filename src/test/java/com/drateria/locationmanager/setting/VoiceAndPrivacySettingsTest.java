/*
 * Robolectric tests that the voice and privacy settings are written to PreferenceStore and that
 * other parts of the app act on them. The voice test sets three controls on SetVoiceActivity and
 * checks the stored keys. It then plays a message sound through MessageSoundPlayer and opens a
 * chat to see the earpiece mode applied. The privacy test turns location off and checks that the
 * home location tab refuses to open and that a friend's card hides its location button.
 */
package com.drateria.locationmanager.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.drateria.base.util.PreferenceStore;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.chat.MsgListFragment;
import com.drateria.locationmanager.chat.activity.ChattingActivity;
import com.drateria.locationmanager.chat.activity.ContactsCardActivity;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.chat.sound.MessageSoundPlayer;
import com.drateria.locationmanager.setting.activity.SetPrivacyActivity;
import com.drateria.locationmanager.setting.activity.SetVoiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VoiceAndPrivacySettingsTest
{
	private final WhereApplication app = (WhereApplication) RuntimeEnvironment.getApplication();

	@Test
	public void voiceSettingsAreStoredAndTheMessageSoundAndChatFollowThem() throws Exception
	{
		TestSupport.newUser("secret1");
		SetVoiceActivity voice = Robolectric.buildActivity(SetVoiceActivity.class).setup().get();
		// One click each: the vibrate row ends stored as false, the dingdong button stores
		// dingdong, and the play mode toggle turns the speaker off and shows the receiver label.
		voice.findViewById(R.id.rl_vibrate).performClick();
		voice.findViewById(R.id.rb_voice_dingdong).performClick();
		voice.findViewById(R.id.tb_setting_chattingVoiceMode).performClick();
		assertEquals(voice.getString(R.string.message_play_mode_receiver), ((TextView) voice.findViewById(R.id.tv_message_play_mode)).getText().toString());

		PreferenceStore prefs = PreferenceStore.getInstance(app);
		assertFalse(prefs.getBoolean("setting_vibrate"));
		// setting_voice stays true; none of the clicks turned it off.
		assertTrue(prefs.getBoolean("setting_voice"));
		assertEquals("dingdong", prefs.getString("newMessage_voice"));
		assertFalse(prefs.getBoolean("newMessage_play_mode_speakre"));

		// A new message: the ding-dong rings, the phone does not vibrate.
		MessageSoundPlayer player = MessageSoundPlayer.getInstance(app);
		player.playSound(1);
		// The player's private soundPool field is read by reflection to check which raw resource
		// was played.
		SoundPool pool = ReflectionHelpers.getField(player, "soundPool");
		assertTrue(((ShadowSoundPool) shadowOf(pool)).wasResourcePlayed(R.raw.dingdong));
		// The phone does not vibrate because setting_vibrate is now false.
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		player.release();

		// A chat plays voice messages through the earpiece.
		Intent chat = new Intent(app, ChattingActivity.class).putExtra("frdInfo", new FriendInfo("1000001", "Li", "", ""));
		Robolectric.buildActivity(ChattingActivity.class, chat).setup();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// With the speaker mode off, the chat sends audio to the earpiece: speakerphone off and
		// MODE_IN_COMMUNICATION.
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
	}

	@Test
	public void withLocationOffTheHomeLocationTabStaysClosed() throws Exception
	{
		TestSupport.startServer();
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, "secret1");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, TestSupport.login(phone, "secret1")).setup().get();

		SetPrivacyActivity privacy = Robolectric.buildActivity(SetPrivacyActivity.class).setup().get();
		// A single click stores false, so location is on for a new user.
		privacy.findViewById(R.id.tb_setting_chattingLocationMode).performClick();
		assertFalse(PreferenceStore.getInstance(app).getBoolean("setting_location"));

		home.findViewById(R.id.tv_home_location).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With location off, clicking the location tab shows other_location_model_toast.
		assertEquals(home.getString(R.string.other_location_model_toast), ShadowToast.getTextOfLatestToast());
		for (Fragment tab : home.getSupportFragmentManager().getFragments())
		{
			// Every fragment except MsgListFragment is hidden, so the message list stays in front
			// and the location tab never opened.
			assertEquals(!(tab instanceof MsgListFragment), tab.isHidden());
		}

		// A friend's card offers no position either.
		Intent card = new Intent(app, ContactsCardActivity.class).putExtra("frdInfo", new FriendInfo("1000001", "Li", "", ""));
		ContactsCardActivity cardActivity = Robolectric.buildActivity(ContactsCardActivity.class, card).setup().get();
		// The card's location button is GONE while location is off.
		assertEquals(View.GONE, cardActivity.findViewById(R.id.btn_frd_card_location).getVisibility());
	}
}
