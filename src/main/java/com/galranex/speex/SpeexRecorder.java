/*
 * Records one Ogg Speex file at a time. start() closes any current writer, then opens a new file
 * and writes its headers. writeAudio() hands encoded frames to the writer until stop() closes and
 * drops it.
 */
package com.galranex.speex;

import java.io.IOException;

public class SpeexRecorder
{

	public SpeexRecorder()
	{

	}

	private int mode = 0;
	protected int sampleRate = 8000;
	protected int channels = 1;
	protected int framesPerPacket = 1;

	protected boolean vbr = false;

	private boolean stopped = false;

	OggSpeexWriter writer = null;

	public void start(String mFilePath)
	{
		stop();
		beginRecording(mFilePath);
	}

	private void beginRecording(String mFilePath)
	{
		// These fixed values replace whatever setSampleRate stored, so each file is mode 0, 8000
		// Hz, VBR.
		mode = 0;
		sampleRate = 8000;
		vbr = true;

		stopped = false;
		writer = new OggSpeexWriter(mode, sampleRate, channels, framesPerPacket,
				vbr);
		try
		{
			writer.open(mFilePath);

			writer.writeHeaders("Encoded with:test by sample ");
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public synchronized void stop()
	{
		stopped = true;
		if (writer != null)
		{
			try
			{
				writer.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		writer = null;
	}

	public synchronized void writeAudio(byte[] data, int size)
	{
		// stop() sets this flag under the same lock, so frames arriving after stop are dropped.
		if (!stopped)
		{
			try
			{
				this.writer.writeFrame(data, 0, size);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void setSampleRate(int samplerate)
	{
		this.sampleRate = samplerate;
	}

}
