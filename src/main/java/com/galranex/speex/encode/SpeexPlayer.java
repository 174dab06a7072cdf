package com.galranex.speex.encode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.galranex.recorder.SpeakerPlayer;

import org.xiph.speex.SpeexDecoder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays an Ogg/Speex file: reads its pages, decodes each Speex packet with JSpeex (Debian's
 * libjspeex-java) and writes the 16-bit PCM to an AudioTrack. The listener is told on the main
 * thread when playback starts and when it has played to the end; a stopped playback gets no
 * completion.
 */
public class SpeexPlayer
{
	private static SpeexPlayer instance = null;

	/**
	 * The track now playing; null when nothing plays. A play loop runs while this is its track.
	 */
	private volatile AudioTrack track = null;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private SpeexPlayer()
	{
	}

	public static synchronized SpeexPlayer getInstance()
	{
		if (instance == null)
		{
			instance = new SpeexPlayer();
		}
		return instance;
	}

	public boolean isPlaying()
	{
		return track != null;
	}

	public void stop()
	{
		track = null;
	}

	/**
	 * Decodes and plays the file on the calling thread, returning when it has been played or
	 * stopped.
	 */
	public void play(final SpeakerPlayer.SpeakerListener listener, String filePath) throws IOException
	{
		DataInputStream in = new DataInputStream(new FileInputStream(filePath));
		AudioTrack myTrack = null;
		try
		{
			SpeexDecoder decoder = null;
			byte[] pcm = new byte[2 * 640 * 2];
			int packetNo = 0;
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			byte[] header = new byte[27];
			while (readPage(in, header))
			{
				byte[] lacing = new byte[header[26] & 0xFF];
				in.readFully(lacing);
				for (byte lace : lacing)
				{
					int size = lace & 0xFF;
					byte[] body = new byte[size];
					in.readFully(body);
					packet.write(body, 0, size);
					if (size == 255)
					{
						continue;
					}
					byte[] data = packet.toByteArray();
					packet.reset();
					if (packetNo++ == 0)
					{
						// Speex header: rate at 36, mode at 40, channels at 48, little endian.
						int rate = leInt(data, 36);
						int channels = leInt(data, 48);
						decoder = new SpeexDecoder();
						decoder.init(leInt(data, 40), rate, channels, false);
						int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO
								: AudioFormat.CHANNEL_OUT_MONO;
						myTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channelConfig,
								AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioTrack.getMinBufferSize(rate,
										channelConfig, AudioFormat.ENCODING_PCM_16BIT), pcm.length),
								AudioTrack.MODE_STREAM);
						track = myTrack;
						myTrack.play();
						if (listener != null)
						{
							mainHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									listener.onSpeakerStart();
								}
							});
						}
					} else if (packetNo > 2)
					{
						// The second packet is the comment header; audio packets follow it.
						if (track != myTrack)
						{
							return;
						}
						decoder.processData(data, 0, data.length);
						myTrack.write(pcm, 0, decoder.getProcessedData(pcm, 0));
					}
				}
			}
			if (myTrack != null && track == myTrack)
			{
				track = null;
				if (listener != null)
				{
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onSpeakerCompletion();
						}
					});
				}
			}
		} finally
		{
			in.close();
			if (myTrack != null)
			{
				if (track == myTrack)
				{
					track = null;
				}
				myTrack.stop();
				myTrack.release();
			}
		}
	}

	/**
	 * Reads the next 27-byte Ogg page header; false at the end of the file.
	 */
	private static boolean readPage(DataInputStream in, byte[] header) throws IOException
	{
		int first = in.read();
		if (first < 0)
		{
			return false;
		}
		header[0] = (byte) first;
		in.readFully(header, 1, header.length - 1);
		if (header[0] != 'O' || header[1] != 'g' || header[2] != 'g' || header[3] != 'S')
		{
			throw new IOException("not an Ogg page");
		}
		return true;
	}

	private static int leInt(byte[] b, int o)
	{
		return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8 | (b[o + 2] & 0xFF) << 16 | (b[o + 3] & 0xFF) << 24;
	}
}
