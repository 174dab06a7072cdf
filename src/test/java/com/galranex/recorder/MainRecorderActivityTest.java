package com.galranex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Job: hold the button to record; the volume shows while recording, a press under 800 ms is
 * dropped, and a kept press leaves an Ogg/Speex file under the recorder's fixed /mnt/sdcard/3mp
 * that the sound button plays back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainRecorderActivityTest.ShadowRealSleepSystemClock.class)
public class MainRecorderActivityTest
{
	/**
	 * SystemClock.sleep that also waits for real, as on a device. Robolectric's only advances its
	 * clock, so the recorder's 50 ms volume monitor would post messages as fast as the CPU allows.
	 */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class ShadowRealSleepSystemClock extends ShadowPausedSystemClock
	{
		@Implementation
		protected static void sleep(long millis)
		{
			try
			{
				Thread.sleep(millis);
			} catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			ShadowPausedSystemClock.sleep(millis);
		}
	}

	/** The recorder's fixed folder; the test creates it (it runs as root here and in CI). */
	private static final File DIR = new File("/mnt/sdcard/3mp");

	private final List<File> madeByTest = new ArrayList<File>();
	private List<String> filesBefore = Arrays.asList();

	@After
	public void cleanUp()
	{
		ShadowAudioRecord.clearSource();
		File[] files = DIR.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			if (!filesBefore.contains(files[i].getName()))
			{
				files[i].delete();
			}
		}
		for (File dir : madeByTest)
		{
			dir.delete();
		}
	}

	@Test
	public void heldPressLeavesAnOggSpeexFileThatPlaysBack() throws Exception
	{
		for (File dir = DIR; !dir.exists(); dir = dir.getParentFile())
		{
			madeByTest.add(dir);
		}
		assertTrue("cannot create " + DIR, DIR.isDirectory() || DIR.mkdirs());
		filesBefore = Arrays.asList(DIR.list());

		// The microphone: a 440 Hz sine at 8 kHz, delivered in real time as a device would.
		final AtomicInteger frames = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
		{
			private long t;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking)
			{
				for (int i = 0; i < size; i++, t++)
				{
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 8000));
				}
				frames.incrementAndGet();
				SystemClock.sleep(size / 8);
				return size;
			}
		});
		MainRecorderActivity activity = Robolectric.buildActivity(MainRecorderActivity.class).setup().get();
		View button = activity.findViewById(ResourceIds.ViewIds.btn_press_to_speak);
		TextView volume = activity.findViewById(ResourceIds.ViewIds.tv_volunce);
		View sound = activity.findViewById(ResourceIds.ViewIds.ib_chatting_sound);

		// Before any recording the sound button plays nothing.
		assertEquals(View.VISIBLE, sound.getVisibility());
		sound.performClick();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		// A press under 800 ms is dropped.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("录音时间小于1秒", ShadowToast.getTextOfLatestToast());
		assertNull(activity.fileName);
		awaitToast("录音停止");

		// A held press shows the volume while it records, about a second of sound.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.ViewIds.recording_container).getVisibility());
		frames.set(0);
		long deadline = System.currentTimeMillis() + 20000;
		while (frames.get() < 50 && System.currentTimeMillis() < deadline)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		String shown = volume.getText().toString();
		assertTrue(shown, shown.startsWith("当前音量：") && Double.parseDouble(shown.substring(5)) > 1000);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("录音成功", ShadowToast.getTextOfLatestToast());
		awaitToast("录音停止");
		File recorded = new File(activity.fileName);
		assertEquals(DIR, recorded.getParentFile());

		// The sound button plays it back: JSpeex decodes it to the AudioTrack, not silence.
		final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		ShadowAudioTrack.OnAudioDataWrittenListener tap = new ShadowAudioTrack.OnAudioDataWrittenListener()
		{
			@Override
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format)
			{
				pcm.write(data, 0, data.length);
			}
		};
		ShadowAudioTrack.addAudioDataListener(tap);
		try
		{
			sound.performClick();
			awaitToast("录音播放完毕");
		} finally
		{
			ShadowAudioTrack.removeAudioDataListener(tap);
		}
		assertTrue(ShadowToast.showedToast("录音播放开始"));
		byte[] b = pcm.toByteArray();
		double sum = 0;
		for (int i = 0; i + 1 < b.length; i += 2)
		{
			short s = (short) ((b[i] & 0xFF) | (b[i + 1] << 8));
			sum += (double) s * s;
		}
		int samples = b.length / 2;
		assertTrue("decoded samples: " + samples, samples >= 50 * 160);
		assertTrue("rms", Math.sqrt(sum / samples) > 1000);
	}

	/** Idles the main looper until the recorder's toast shows, for up to 10 s. */
	private static void awaitToast(String text) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 10000;
		while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < deadline)
		{
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
