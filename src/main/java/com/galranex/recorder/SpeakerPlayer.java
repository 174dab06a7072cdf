/*
 * A lazily created singleton that plays a file through SpeexPlayer on a new background thread for
 * each play call. play stops any playback in progress, then stores the listener and path that run
 * reads on the new thread.
 */
package com.galranex.recorder;

import com.galranex.speex.encode.SpeexPlayer;

public final class SpeakerPlayer implements Runnable {

	private SpeexPlayer speexPlayer = null;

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
		speexPlayer = SpeexPlayer.getInstance();
	}

	public void play(SpeakerListener listener, String filePath) {
		if (speexPlayer.isPlaying()) {
			// The old listener is told only when the new path differs, so replaying the same file
			// stops it without a completion callback.
			if (this.listener!=null&&!this.filePath.equals(filePath)) {
				this.listener.onSpeakerCompletion();
			}
			speexPlayer.stop();
		}
		this.listener = listener;
		this.filePath = filePath;

		new Thread(this).start();
	}

	@Override
	public void run() {
		// The listener is copied to a local so the catch block reports to the listener this run
		// started with, even if play replaces the field meanwhile.
		SpeakerListener currentListener = listener;
		try {
			if (speexPlayer != null)
				speexPlayer.play(currentListener, filePath);
		} catch (Exception e) {
			// Any exception from playback becomes a completion callback, so a failed start still
			// ends with onSpeakerCompletion.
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
