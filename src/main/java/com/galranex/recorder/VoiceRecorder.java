/*
 * Records 8 kHz mono 16-bit microphone audio on its own thread and encodes it with SpeexEncoder
 * into the path given to startRecording. A second monitor thread posts Handler messages every 50
 * ms, so the listener gets volume updates and a final onStoped on the thread that built the
 * recorder. Call startRecording, then stopRecording. The recording flag ends the capture loop;
 * running tells stopRecording that the loop is still active. monitoring is cleared when capture
 * ends, which stops the monitor.
 */
package com.galranex.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.galranex.speex.encode.SpeexEncoder;

public class VoiceRecorder implements Runnable {
	/**
	 * Samples read and encoded per loop pass; 160 samples at 8000 Hz is 20 ms of audio.
	 */
	public static int frameSize = 160;

	private volatile boolean monitoring;

	private volatile boolean recording;
	private volatile boolean running;

	private RecordListener listener;

	private int volume;

	private String filePath=null;

	private Handler handler;

	private Thread recordThread;

	public interface RecordListener {
		public void onRecoding(double volume);

		public void onStoped();
	}

	public VoiceRecorder() {
		initHandler();
	}

	@Override
	public void run() {

		SpeexEncoder encoder = SpeexEncoder.open(filePath);

		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		int bufferRead = 0;
		int bufferSize = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

		short[] tempBuffer = new short[frameSize];
		AudioRecord recordInstance = new AudioRecord(
				MediaRecorder.AudioSource.MIC, 8000,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);

		recordInstance.startRecording();

		synchronized (this) {
			while (recording) {
				running = true;
				bufferRead = recordInstance.read(tempBuffer, 0, frameSize);
				// Volume is the mean absolute sample over the whole buffer. For example, samples
				// 100 and -300 with 158 zeros give (100+300)/160 = 2 after integer division.
				volume = 0;
				for (int i = 0; i < tempBuffer.length; i++) {
					volume += Math.abs(tempBuffer[i]);
				}
				volume /= tempBuffer.length;
				// The two error codes skip encoding. Any non-negative count, including a short
				// read, encodes only the samples actually read.
				switch (bufferRead) {
				case AudioRecord.ERROR_INVALID_OPERATION:
				case AudioRecord.ERROR_BAD_VALUE:
					break;
				default: {
					if (bufferRead >= 0)
						encoder.encode(tempBuffer, bufferRead);

				}
				}
			}
			// After the loop, the recorder is stopped and released and the encoder finished.
			// Clearing monitoring then ends the monitor loop, which sends the -101 message.
			running = false;
			recordInstance.stop();
			recordInstance.release();

			encoder.finish();
			setMonitoring(false);
		}
	}

	public void startRecording(RecordListener listener, String filePath) {
		synchronized (this) {
			this.listener = listener;
			this.filePath = filePath;
			recording = true;
			new Thread(this).start();
			setMonitoring(true);
		}
	}

	/**
	 * Clears recording, then polls running every 2 ms and gives up after 500 checks. It returns
	 * the path stored by startRecording.
	 */
	public String stopRecording() {
		recording = false;

		// wait up to about one second for the recording thread to finish
		int checkTimes = 0;
		while (running) {
			SystemClock.sleep(2);
			checkTimes++;
			if (checkTimes >= 500)
				break;
		}

		return this.filePath;
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// -212 comes from each monitor pass and is forwarded only while monitoring is
				// still true. -101 is sent once after the monitor loop ends.
				if (msg.what == -212) {
					if (listener != null && monitoring)
						listener.onRecoding(getVolume());
				}
				else if (msg.what == -101) {
					if (listener != null)
						listener.onStoped();
				}
			}
		};

	}

	public double getVolume() {
		return volume;
	}

	/**
	 * Only true starts a monitor thread; false just lets the current one leave its loop.
	 */
	private void setMonitoring(boolean monitoring) {
		this.monitoring = monitoring;
		if (this.monitoring)
			startMonitor();
	}

	private void startMonitor() {

		recordThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (monitoring) {
					SystemClock.sleep(50);
					handler.sendEmptyMessage(-212);
				}
				handler.sendEmptyMessage(-101);
			}
		});
		recordThread.start();

	}

}
