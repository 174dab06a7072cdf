package com.galranex.speex.encode;

import com.galranex.speex.SpeexRecorderManager;

/**
 * Encodes 8 kHz mono PCM into narrow-band Speex packets with JSpeex (Debian's libjspeex-java) and
 * writes them, one packet per 20 ms frame, into the Ogg file of {@link SpeexRecorderManager}.
 */
public class SpeexEncoder
{
	/**
	 * Speex narrow-band quality 0-10; 8 gives 38-byte packets, well within one Ogg segment.
	 */
	private static final int QUALITY = 8;

	private final org.xiph.speex.SpeexEncoder speex = new org.xiph.speex.SpeexEncoder();
	private final short[] frame;
	private final byte[] packet = new byte[255];
	private final SpeexRecorderManager writer;

	private SpeexEncoder(String filePath)
	{
		speex.init(0, QUALITY, 8000, 1);
		frame = new short[speex.getFrameSize()];
		writer = SpeexRecorderManager.start(filePath);
	}

	/**
	 * Creates the file and its folders and writes the Speex header pages.
	 */
	public static SpeexEncoder open(String filePath)
	{
		return new SpeexEncoder(filePath);
	}

	/**
	 * Encodes one frame of at most 160 samples; a shorter frame is padded with silence.
	 */
	public void encode(short[] pcm, int samples)
	{
		if (samples <= 0)
		{
			return;
		}
		int n = Math.min(samples, frame.length);
		System.arraycopy(pcm, 0, frame, 0, n);
		java.util.Arrays.fill(frame, n, frame.length, (short) 0);
		speex.processData(frame, 0, frame.length);
		writer.writeAudio(packet, speex.getProcessedData(packet, 0));
	}

	/**
	 * Writes the last page, flagged end of stream, and closes the file.
	 */
	public void finish()
	{
		writer.stop();
	}
}
