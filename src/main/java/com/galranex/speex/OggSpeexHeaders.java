package com.galranex.speex;

/**
 * Builds Ogg page headers and Speex header packets as little-endian fields at fixed offsets.
 * Callers must size buffers for the byte counts returned.
 */
abstract public class OggSpeexHeaders
{
	/**
	 * Write the Ogg page into the byte buffer B starting at offset O. Then,
	 * return the number of written bytes, which is 27 + L.
	 */
	public static int writeOggPage(byte[] b, int o, int type, long granulePos,
			int streamSerialNumber, int pageSeqNumber, int l, byte[] segments)
	{
		// 4 bytes: capture pattern
		writeAscii(b, o, "OggS");

		// 1 byte: stream structure version
		b[o + 4] = 0;

		// 1 byte: header type flag [ 0x02: bos 0x04: eos ]
		b[o + 5] = (byte) type;

		// 8 bytes: granule position [ 0 for header pages ]
		writeLeLong(b, o + 6, granulePos);

		// 4 bytes: serial number of the bitstream
		writeLeInt(b, o + 14, streamSerialNumber);

		// 4 bytes: page sequence number
		writeLeInt(b, o + 18, pageSeqNumber);

		// 4 bytes: checksum of the page [ to be filled later ]
		writeLeInt(b, o + 22, 0);

		// 1 byte: number of segments [ 1 for header pages ]
		b[o + 26] = (byte) l;

		// L bytes: list of 8 bit values specifying the segment lengths
		System.arraycopy(segments, 0, b, o + 27, l);

		// 27 fixed bytes plus one length byte per segment; e.g. one segment gives 28.
		return l + 27;
	}

	public static byte[] createOggPage(int type, long granulePos,
			int streamSerialNumber, int pageSeqNumber, int l, byte[] segments)
	{
		// segments must hold at least l bytes, or the copy throws.
		byte[] b = new byte[27 + l];

		writeOggPage(b, 0, type, granulePos, streamSerialNumber, pageSeqNumber,
				l, segments);

		return b;
	}

	public static int writeSpeexHeader(byte[] b, int o, int sampleRate,
			int mode, int channels, boolean vbr, int nframes)
	{
		// 8 bytes: speex_string
		writeAscii(b, o, "Speex   ");

		// 20 bytes: speex_version
		writeAscii(b, o + 8, "speex-1.2rc");
		// Zero-fills offsets 17 through 27, ending the version field just before speex_version_id
		// at 28.
		System.arraycopy(new byte[11], 0, b, o + 17, 11);

		// 4 bytes: speex_version_id
		writeLeInt(b, o + 28, 1);

		// 4 bytes: header_size
		writeLeInt(b, o + 32, 80);

		// 4 bytes: rate
		writeLeInt(b, o + 36, sampleRate);

		// 4 bytes: mode
		writeLeInt(b, o + 40, mode);

		// 4 bytes: mode_bitstream_version
		writeLeInt(b, o + 44, 4);

		// 4 bytes: nb_channels
		writeLeInt(b, o + 48, channels);

		// 4 bytes: bitrate
		writeLeInt(b, o + 52, -1);

		// 4 bytes: frame_size
		writeLeInt(b, o + 56, 160 << mode);

		// 4 bytes: vbr
		writeLeInt(b, o + 60, vbr ? 1 : 0);

		// 4 bytes: frames_per_packet
		writeLeInt(b, o + 64, nframes);

		// 4 bytes: extra_headers
		writeLeInt(b, o + 68, 0);

		// 4 bytes: reserved 2
		writeLeInt(b, o + 72, 0);

		// 4 bytes: reserved 3
		writeLeInt(b, o + 76, 0);

		// Always 80, matching header_size above.
		return 80;
	}

	public static byte[] createSpeexHeader(int sampleRate, int mode,
			int channels, boolean vbr, int nframes)
	{
		byte[] r = new byte[80];

		writeSpeexHeader(r, 0, sampleRate, mode, channels, vbr, nframes);

		return r;
	}

	public static int writeCommentHeader(byte[] b, int o, String comment)
	{
		// Counted in chars, while writeAscii writes getBytes() bytes. The two agree only when each
		// char encodes to one byte.
		int l = comment.length();

		writeLeInt(b, o, l);

		writeAscii(b, o + 4, comment);

		// A count of zero user comments follows the text.
		writeLeInt(b, o + l + 4, 0);

		// 4-byte length, the text, then a 4-byte count; e.g. a 28-char comment gives 36.
		return l + 8;
	}

	public static byte[] createCommentHeader(String comment)
	{
		byte[] b = new byte[4 + comment.length() + 4];

		writeCommentHeader(b, 0, comment);

		return b;
	}

	/**
	 * Least significant byte first; e.g. 80 becomes 50 00 00 00 in hex.
	 */
	public static void writeLeInt(byte[] b, int o, int v)
	{
		b[o + 0] = (byte) ((v >>> 0) & 0xFF);
		b[o + 1] = (byte) ((v >>> 8) & 0xFF);
		b[o + 2] = (byte) ((v >>> 16) & 0xFF);
		b[o + 3] = (byte) ((v >>> 24) & 0xFF);
	}

	public static void writeLeLong(byte[] b, int o, long v)
	{
		b[o + 0] = (byte) ((v >>> 0) & 0xFF);
		b[o + 1] = (byte) ((v >>> 8) & 0xFF);
		b[o + 2] = (byte) ((v >>> 16) & 0xFF);
		b[o + 3] = (byte) ((v >>> 24) & 0xFF);
		b[o + 4] = (byte) ((v >>> 32) & 0xFF);
		b[o + 5] = (byte) ((v >>> 40) & 0xFF);
		b[o + 6] = (byte) ((v >>> 48) & 0xFF);
		b[o + 7] = (byte) ((v >>> 56) & 0xFF);
	}

	public static void writeAscii(byte[] buf, int offset, String value)
	{
		// Uses the platform default charset.
		byte[] bytes = value.getBytes();

		System.arraycopy(bytes, 0, buf, offset, bytes.length);
	}
}
