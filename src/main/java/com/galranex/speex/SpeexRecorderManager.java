/*
 * Keeps one lazily created manager around a single SpeexRecorder. Each static start() restarts
 * that recorder on a new file and returns the manager for the writeAudio and stop calls that
 * follow.
 */
package com.galranex.speex;

/**
 * Speex录音
 * 
 */
public class SpeexRecorderManager
{
	public static int bufferSize = 1024;
	private static SpeexRecorderManager instance = null;
	private SpeexRecorder recorder = null;

	private SpeexRecorderManager()
	{
		recorder = new SpeexRecorder();
		recorder.setSampleRate(8000);
	}

	public static SpeexRecorderManager start(String filePath)
	{
		if (null == instance)
		{
			instance = new SpeexRecorderManager();
		}

		instance.startRecorder(filePath);
		return instance;
	}

	private void startRecorder(String filePath)
	{
		recorder.start(filePath);
	}

	public void writeAudio(byte[] frame, int size)
	{
		recorder.writeAudio(frame, size);
	}

	public void stop()
	{
		recorder.stop();
	}
}
