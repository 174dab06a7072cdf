package com.galranex.recorder;

import com.galranex.speex.encode.SpeexPlayer;

/**
 * A single shared player that plays each file on a new thread. The fields are set before
 * Thread.start, so the worker thread sees them.
 */
public final class SpeakerPlayer implements Runnable {

	private SpeexPlayer speexEncoder = null;

	public static synchronized SpeakerPlayer getInstance() {
		if (instance == null) {
			instance = new SpeakerPlayer();
		}
		return instance;
	}

	private static SpeakerPlayer instance = null;
	private String filePath;
	private SpeakerListener listener;

	private SpeakerPlayer() {
		speexEncoder = SpeexPlayer.getInstance();
	}

	public void play(SpeakerListener listener, String filePath) {
		if (speexEncoder.isPlaying()) {
			// The old listener gets onSpeakerCompletion only when a different file is asked for.
			// Replaying the same file stops it without that callback.
			if (this.listener!=null&&!this.filePath.equals(filePath)) {
				this.listener.onSpeakerCompletion();
			}
			speexEncoder.stop();
		}
		this.listener = listener;
		this.filePath = filePath;

		new Thread(this).start();
	}

	@Override
	public void run() {
		SpeakerListener currentListener = listener;
		try {
			if (speexEncoder != null)
				speexEncoder.play(currentListener, filePath);
		} catch (Exception e) {
			if (currentListener != null) {
				currentListener.onSpeakerCompletion();
			}
		}
	}

	public interface SpeakerListener {
		void onSpeakerStart();

		void onSpeakerCompletion();
	}
}
