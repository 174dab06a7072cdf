package com.drateria.locationmanager.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drateria.base.util.PreferenceStore;
import com.drateria.locationmanager.GroupFixtures;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.TestSupport;
import com.drateria.locationmanager.chat.activity.ChattingActivity;
import com.drateria.locationmanager.chat.activity.GroupChattingActivity;
import com.drateria.locationmanager.chat.service.RecordService;
import com.galranex.recorder.MainRecorderActivityTest.ShadowRealSleepSystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

/**
 * Job: hold to talk; a press under a second or slid away is dropped, one held on stops itself at
 * 60 s; kept ones go out encrypted, one-to-one and to a group; the receiver sees their length,
 * plays them decrypted through the earpiece or the speaker as set, and they count as heard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowRealSleepSystemClock.class, ChatVoiceTest.Microphone.class, ChatVoiceTest.Speaker.class },
		instrumentedPackages = { "com.drateria.locationmanager.chat.audio", "com.drateria.locationmanager.chat.activity" })
public class ChatVoiceTest
{
	/** The microphone: AMR-NB as MediaRecorder writes it, 1,600 bytes a second, for the time it ran. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder
	{
		static volatile boolean on;
		private long started;

		@Implementation
		protected void start()
		{
			super.start();
			started = SystemClock.uptimeMillis();
			on = true;
		}

		@Implementation
		protected void stop()
		{
			super.stop();
			try (FileOutputStream out = new FileOutputStream(getOutputPath()))
			{
				out.write("#!AMR\n".getBytes());
				for (long frame = (SystemClock.uptimeMillis() - started) / 20; frame > 0; frame--)
				{
					out.write(new byte[] { 0x3c, (byte) frame, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22,
							23, 24, 25, 26, 27, 28, 29, 30 });
				}
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
			on = false;
		}

		@Implementation
		protected int getMaxAmplitude()
		{
			return 3000;
		}
	}

	/** The speaker: keeps what it is given to play. */
	@Implements(MediaPlayer.class)
	public static class Speaker extends ShadowMediaPlayer
	{
		static byte[] played;

		@Implementation
		protected void setDataSource(MediaDataSource source) throws IOException
		{
			played = new byte[(int) source.getSize()];
			source.readAt(0, played, 0, played.length);
			super.setDataSource(source);
		}
	}

	@Test
	public void keptVoiceGoesOutEncryptedAndPlaysDecryptedAsHeard() throws Exception
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		MediaChat chat = new MediaChat();
		ChattingActivity toB = chat.chat();
		startRecorder(toB);
		toB.findViewById(R.id.iv_chatting_sound).performClick();

		// A press under a second and one slid away are dropped; one held on stops itself at 60 s.
		press(toB, 200, 10);
		assertEquals(toB.getString(R.string.voice_time), ShadowToast.getTextOfLatestToast());
		press(toB, 2000, -40);
		assertEquals(toB.getString(R.string.send_cancel), ShadowToast.getTextOfLatestToast());
		press(toB, 1800, 10);
		press(toB, 60000, 10);
		MediaChat.awaitRows(chat::rows, "audio", 2, r -> r.getIsSendSuccessed() == 1);
		GroupChattingActivity toGroup = chat.groupChat();
		toGroup.findViewById(R.id.iv_chatting_sound).performClick();
		press(toGroup, 2800, 10);
		MediaChat.awaitRows(chat::groupRows, "audio", 1, r -> r.getIsSendSuccessed() == 1);
		byte[] said = Files.readAllBytes(Paths.get(chat.rows().get(0).getMsgLocalPath()));
		byte[] saidToGroup = Files.readAllBytes(Paths.get(chat.groupRows().get(0).getMsgLocalPath()));

		// b gets them encrypted.
		chat.as(chat.b);
		chat.receive();
		MediaChat.awaitRows(chat::rows, "audio", 2, r -> true);
		MediaChat.awaitRows(chat::groupRows, "audio", 1, r -> true);
		assertFalse(Arrays.equals(said, Files.readAllBytes(Paths.get(chat.rows().get(0).getMsgLocalPath()))));

		// Played through the earpiece, as set; decrypted; then it counts as heard.
		PreferenceStore.getInstance(GroupFixtures.app()).putBoolean("newMessage_play_mode_speakre", false);
		ChattingActivity fromA = chat.chat();
		assertFalse(((AudioManager) fromA.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
		View row = MediaChat.row(fromA, 0);
		TextView length = row.findViewById(R.id.tv_chatting_audio_time);
		assertEquals("2s", length.getText().toString());
		assertEquals("60s", ((TextView) MediaChat.row(fromA, 1).findViewById(R.id.tv_chatting_audio_time)).getText().toString());
		assertEquals(fromA.getResources().getColor(R.color.light_blue), length.getCurrentTextColor());
		row.findViewById(R.id.ll_bubble_msg).performClick();
		assertArrayEquals(said, Speaker.played);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(fromA.getResources().getColor(R.color.infovalue), length.getCurrentTextColor());
		assertEquals(1, chat.rows().get(0).getIsAudioListened());

		// In the group too; a clip whose file went missing is fetched again when shown.
		File kept = new File(chat.groupRows().get(0).getMsgLocalPath());
		assertTrue(kept.delete());
		GroupChattingActivity inGroup = chat.groupChat();
		MediaChat.row(inGroup, 0);
		TestSupport.idleUntil(kept::exists);
		assertEquals("3s", ((TextView) MediaChat.row(inGroup, 0).findViewById(R.id.tv_chatting_audio_time)).getText().toString());
		MediaChat.row(inGroup, 0).findViewById(R.id.ll_bubble_msg).performClick();
		assertArrayEquals(saidToGroup, Speaker.played);
	}

	/** Runs the recording service the chat screen asks for once it may use the microphone. */
	private static void startRecorder(Activity screen)
	{
		Intent intent = shadowOf(screen).getNextStartedService();
		assertEquals(RecordService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(RecordService.class, intent).create().startCommand(0, 1);
	}

	/** Holds the talk button for ms of the clock and lets go at height y (below 0: slid away). */
	private static void press(Activity screen, long ms, float y)
	{
		View talk = screen.findViewById(R.id.btn_press_to_speak);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		TestSupport.idleUntil(() -> Microphone.on);
		// the microphone's level reaches the screen while the button is held
		TestSupport.idleUntil(() -> screen.findViewById(R.id.recording_container).getVisibility() == View.VISIBLE);
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		TestSupport.idleUntil(() -> ms < 60000 || !Microphone.on);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		// the recorder has stopped and the screen has been told
		TestSupport.idleUntil(() -> !Microphone.on && screen.findViewById(R.id.recording_container).getVisibility() != View.VISIBLE);
	}
}
