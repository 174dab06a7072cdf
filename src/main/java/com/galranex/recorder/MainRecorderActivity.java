/*
 * Records voice clips with a hold-to-talk button and plays back the last one kept. Pressing starts
 * a new VoiceRecorder on a timestamped file and shows the overlay, and dragging above the button
 * switches the hint to a cancel prompt. Releasing stops the recorder, and the returned file name
 * is kept only if the finger lifted on or below the button after at least 800 ms. The sound button
 * plays that file through SpeakerPlayer, and volume callbacks drive the level text and microphone
 * image. status, fileName, downTime and speexRecorder carry state between these events.
 */
package com.galranex.recorder;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class MainRecorderActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener, SpeakerPlayer.SpeakerListener, VoiceRecorder.RecordListener
{
	private View btn_press_to_speak;
	private TextView tv_volunce;

	VoiceRecorder recorderInstance = null;
	// 记录当前状态
	public static final int STOPPED = 0;
	public static final int RECORDING = 1;
	/**
	 * Set to RECORDING on press and back to STOPPED on release or cancel, so onDestroy and
	 * ACTION_CANCEL stop only a recorder still running.
	 */
	int status = STOPPED;
	/**
	 * Path of the last kept clip as returned by stopRecording. It is reset to null when a clip is
	 * cancelled or too short, which makes the sound button do nothing.
	 */
	String fileName = null;
	SpeakerPlayer splayer = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutIds.activity_chatting);
		btn_press_to_speak = findViewById(ResourceIds.ViewIds.btn_press_to_speak);
		// The chat layout opens in text input; this demo shows the hold-to-talk button.
		btn_press_to_speak.setVisibility(View.VISIBLE);
		tv_volunce = (TextView) findViewById(ResourceIds.ViewIds.tv_volunce);
		btn_press_to_speak.setOnTouchListener(this);
		recording_container = findViewById(ResourceIds.ViewIds.recording_container);
		iv_mic_image = (ImageView) findViewById(ResourceIds.ViewIds.iv_mic_image);
		tv_recording_hint = (TextView) findViewById(ResourceIds.ViewIds.tv_recording_hint);
		tv_press_speak_txthint = (TextView) findViewById(ResourceIds.ViewIds.tv_press_speak_txthint);
		ib_chatting_sound = (ImageButton) findViewById(ResourceIds.ViewIds.ib_chatting_sound);
		// The demo also shows the sound button, which plays back the last kept recording.
		ib_chatting_sound.setVisibility(View.VISIBLE);
	
		ib_chatting_sound.setOnClickListener(this);
	}
	private ImageButton ib_chatting_sound;

	@Override
	protected void onDestroy()
	{
		// Leaving the screen while the button is still held stops the recorder, and the clip is
		// not kept as fileName.
		if (status == RECORDING)
		{
			status = STOPPED;
			speexRecorder.stopRecording();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		if (fileName != null)
		{
			splayer = SpeakerPlayer.getInstance();
			splayer.play(this, fileName);
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only the hold-to-talk button is handled. Returning true for its handled actions keeps
		// the view receiving the rest of the gesture, while other actions and views return false.
		if (v.getId() == ResourceIds.ViewIds.btn_press_to_speak)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				btn_press_to_speak
						.setBackgroundResource(ResourceIds.DrawableIds.chat_press_speak_btn_press);
				tv_press_speak_txthint.setTextColor(getResources().getColor(
						ResourceIds.ColorIds.white));
				recording_container.setVisibility(View.VISIBLE);
				{
					// Each press makes a new recorder, replacing the reference that release,
					// cancel and onDestroy later stop.
					speexRecorder = new VoiceRecorder();
					// The file name is the current time in milliseconds, so a press at 12345 ms
					// writes /mnt/sdcard/3mp/12345.mp3.
					String filePath = "/mnt/sdcard/3mp/" + new Date().getTime()
							+ ".mp3";
					speexRecorder.startRecording(this, filePath);
					status = RECORDING;
				}

				downTime = System.currentTimeMillis();

				break;
			case MotionEvent.ACTION_UP:
				btn_press_to_speak
						.setBackgroundResource(ResourceIds.DrawableIds.chat_press_speak_btn_normal);
				recording_container.setVisibility(View.INVISIBLE);
				tv_press_speak_txthint.setTextColor(getResources().getColor(
						ResourceIds.ColorIds._gray));
				System.out.println("up");
				// Hold length in milliseconds: down at 1000 and up at 1500 gives 500, below the
				// 800 threshold, so the clip is discarded.
				Long nowTime = System.currentTimeMillis();
				Long rel_r = nowTime - downTime;
				// Marked stopped before either branch, so a later ACTION_CANCEL or onDestroy does
				// not stop this recorder again.
				status = STOPPED;
				downTime = System.currentTimeMillis();

				// A negative y means the finger lifted above the button's top edge. This cancels
				// without a toast and drops the file name.
				if (event.getY() < 0)
				{
					downTime = System.currentTimeMillis();
					speexRecorder.stopRecording();
					fileName = null;
				} else
				{
					if (rel_r < 800)
					{
						Toast.makeText(this, "录音时间小于1秒", Toast.LENGTH_SHORT)
								.show();
						speexRecorder.stopRecording();
						fileName = null;
					} else
					{
						Toast.makeText(this, "录音成功", Toast.LENGTH_SHORT).show();
						// Only this path keeps a clip: the value stopRecording returns becomes the
						// file the sound button plays.
						fileName = speexRecorder.stopRecording();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Uses the same above-the-button test as release, so the hint shows in advance
				// whether letting go now will cancel.
				if (event.getY() < 0)
				{
					tv_recording_hint.setText(getString(ResourceIds.StringIds.release_to_cancel));
					tv_recording_hint
							.setBackgroundResource(ResourceIds.DrawableIds.recording_text_hint_bg);
				} else
				{
					tv_recording_hint.setText(getString(ResourceIds.StringIds.move_up_to_cancel));
					tv_recording_hint.setBackgroundColor(Color.TRANSPARENT);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				btn_press_to_speak
						.setBackgroundResource(ResourceIds.DrawableIds.chat_press_speak_btn_normal);
				recording_container.setVisibility(View.INVISIBLE);
				tv_press_speak_txthint.setTextColor(getResources().getColor(
						ResourceIds.ColorIds._gray));
				// A system cancel discards the clip, but only if this press actually started
				// recording.
				if (status == RECORDING)
				{
					status = STOPPED;
					speexRecorder.stopRecording();
					fileName = null;
				}
				break;
			default:
				return false;
			}
			return true;
		} else
		{
			return false;
		}
	}

	long downTime;
	private View recording_container;
	private ImageView iv_mic_image;
	private TextView tv_recording_hint;
	private TextView tv_press_speak_txthint;
	VoiceRecorder speexRecorder;
	@Override
	public void onRecoding(double volunce)
	{
		// Volume callback from the recorder: it shows the raw value and picks a matching
		// microphone frame.
		tv_volunce.setText("当前音量：" + volunce);
		setDialogImage(volunce);

	}

	/**
	 * Maps a volume to one of fourteen frames. Up to 600 shows frame 01, and each 400 step moves
	 * one frame, except 2600 to 3200 spans 600. Above 5600 shows frame 14, and 1500 falls in 1400
	 * to 1800 to show frame 04. A NaN volume matches no branch and leaves the image unchanged.
	 */
	private void setDialogImage(Double count)
	{
		if (count <= 600)
		{
			iv_mic_image
					.setImageResource(ResourceIds.DrawableIds.record_animate_01);
		} else if (count > 600 && count <= 1000)
		{
			iv_mic_image
					.setImageResource(ResourceIds.DrawableIds.record_animate_02);
		} else if (count > 1000 && count <= 1400)
		{
			iv_mic_image
					.setImageResource(ResourceIds.DrawableIds.record_animate_03);
		} else if (count > 1400 && count <= 1800)
		{
			iv_mic_image
					.setImageResource(ResourceIds.DrawableIds.record_animate_04);
		} else if (count > 1800 && count <= 2200)
		{
			iv_mic_image
					.setImageResource(ResourceIds.DrawableIds.record_animate_05);
		} else if (count > 2200 && count <= 2600)
		{
			iv_mic_image
					.setImageResource(ResourceIds.DrawableIds.record_animate_06);
		} else if (count > 2600 && count <= 3200)
		{
			iv_mic_image
					.setImageResource(ResourceIds.DrawableIds.record_animate_07);
		} else if (count > 3200 && count <= 3600)
		{
			iv_mic_image
					.setImageResource(ResourceIds.DrawableIds.record_animate_08);
		} else if (count > 3600 && count <= 4000)
		{
			iv_mic_image
					.setImageResource(ResourceIds.DrawableIds.record_animate_09);
		} else if (count > 4000 && count <= 4400)
		{
			iv_mic_image
					.setImageResource(ResourceIds.DrawableIds.record_animate_10);
		} else if (count > 4400 && count <= 4800)
		{
			iv_mic_image
					.setImageResource(ResourceIds.DrawableIds.record_animate_11);
		} else if (count > 4800 && count <= 5200)
		{
			iv_mic_image
					.setImageResource(ResourceIds.DrawableIds.record_animate_12);
		} else if (count > 5200 && count <= 5600)
		{
			iv_mic_image
					.setImageResource(ResourceIds.DrawableIds.record_animate_13);
		} else if (count > 5600)
		{
			iv_mic_image
					.setImageResource(ResourceIds.DrawableIds.record_animate_14);
		}

	}

	@Override
	public void onStoped()
	{
		Toast.makeText(this, "录音停止", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onSpeakerCompletion()
	{
		Toast.makeText(this, "录音播放完毕", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onSpeakerStart()
	{
		Toast.makeText(this, "录音播放开始", Toast.LENGTH_SHORT).show();

	}
}
