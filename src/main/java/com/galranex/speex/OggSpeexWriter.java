/*
 * Writes Speex packets into an Ogg file. open() recreates the file and the stream, and
 * writeHeaders(), which writes to that stream directly, then emits the identification and comment
 * pages. writeFrame() gathers packets into an in-memory page with one segment-table entry each. A
 * page is emitted once it holds 251 packets and again on close(), which flags the last page as end
 * of stream. Mode and framesPerPacket must be configured first, since the header and granule steps
 * read them.
 */
package com.galranex.speex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Random;

public class OggSpeexWriter extends OggSpeexHeaders
{
	private int serialNumber;

	private byte[] pageBuffer;

	private int pageBufferLength;

	private byte[] segmentTable;

	private int segmentCount;

	private int pageSequence;

	private int packetsInPage;

	private long granulePosition;

	private OutputStream out;

	private int mode;

	private int sampleRate;

	private int channels;

	private int framesPerPacket;

	private boolean vbr;

	public OggSpeexWriter()
	{
		// serialNumber is still 0 in a new object, so a random stream serial is drawn here.
		if (serialNumber == 0)
			serialNumber = new Random().nextInt();

		// Sized for a full page: 251 packets of up to 255 bytes is 64005 bytes. Each packet size
		// is stored as one segment byte, so frames are expected to be at most 255 bytes.
		pageBuffer = new byte[65565];
		pageBufferLength = 0;

		segmentTable = new byte[255];
		segmentCount = 0;

		pageSequence = 0;
		packetsInPage = 0;
		granulePosition = 0;
	}

	public OggSpeexWriter(int mode, int sampleRate, int channels,
			int framesPerPacket, boolean vbr)
	{
		this();

		this.configure(mode, sampleRate, channels, framesPerPacket, vbr);
	}

	private void configure(int mode, int sampleRate, int channels,
			int framesPerPacket, boolean vbr)
	{
		this.mode = mode;
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.framesPerPacket = framesPerPacket;
		this.vbr = vbr;
	}

	public synchronized void close() throws IOException
	{
		// The final page is written with the end-of-stream flag even when it holds no packets.
		flushPage(true);

		if (out != null)
		{
			out.close();
		}
	}

	public void setOutput(File file) throws FileNotFoundException
	{
		this.out = new FileOutputStream(file);
	}

	public void open(String filePath) throws FileNotFoundException
	{
		prepareFile(filePath);
		File file = new File(filePath);
		this.setOutput(file);
	}

	private void prepareFile(String filePath)
	{
		if (filePath != null && !filePath.equals(""))
		{
			// A path without '/' names a file in the current directory, so no directory is made.
			int slash = filePath.lastIndexOf("/");
			if (slash >= 0)
			{
				File dirPath = new File(filePath.substring(0,
						slash));

				if (!dirPath.exists())
				{
					dirPath.mkdirs();
				}
			}

			File file = new File(filePath);

			// Any earlier file at this path is removed so the stream starts empty.
			if (file.exists())
			{
				file.delete();
			}

			try
			{
				file.createNewFile();

			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void writeHeaders(String comment) throws IOException
	{
		byte[] header;
		byte[] body;

		{
			// [ Ogg page: headers ]
			// [ Bitstream begin: Yes ]
			// [ Bitstream end: No ]
			header = createOggPage(2, 0, serialNumber, pageSequence++, 1,
					new byte[] { (byte) 80 });

			// Speex: Header
			body = createSpeexHeader(sampleRate, mode, channels, vbr,
					framesPerPacket);

			int h;

			// The checksum covers the header, whose CRC field createOggPage left as zero, then the
			// body. The result is stored at bytes 22 to 25.
			h = OggCrc.updateCrc(0, header, 0, header.length);
			h = OggCrc.updateCrc(h, body, 0, body.length);

			writeLeInt(header, 22, h);

			out.write(header);
			out.write(body);
		}

		{
			// [ Ogg page: Comment ]
			// [ Bitstream begin: No ]
			// [ Bitstream end: No ]
			header = createOggPage(0, 0, serialNumber, pageSequence++, 1,
					new byte[] { (byte) (comment.length() + 8) });

			// Speex: Comment
			body = createCommentHeader(comment);

			int h;

			h = OggCrc.updateCrc(0, header, 0, header.length);
			h = OggCrc.updateCrc(h, body, 0, body.length);

			writeLeInt(header, 22, h);

			out.write(header);
			out.write(body);
		}
	}

	public void writeFrame(byte[] frame, int offset, int size)
			throws IOException
	{
		if (size > 0)
		{
			// The page is flushed before a 252nd packet is added, which keeps the 255-entry
			// segment table and the page buffer from overflowing.
			if (packetsInPage > 250)
			{
				flushPage(false);
			}

			System.arraycopy(frame, offset, pageBuffer, pageBufferLength, size);
			pageBufferLength += size;

			segmentTable[segmentCount++] = (byte) size;
			packetsInPage += 1;

			// Granule position counts samples: 160 per frame in mode 0, 320 in mode 1, 640 in mode
			// 2, times framesPerPacket. Three mode-0 packets of one frame give 480.
			granulePosition += (mode == 2 ? 640 : mode == 1 ? 320 : 160) * framesPerPacket;
		}
	}

	private void flushPage(boolean eos) throws IOException
	{
		// Only the first packetsInPage entries of segmentTable are copied into the header, and
		// type 4 marks end of stream.
		byte[] header = createOggPage(eos ? 4 : 0, granulePosition,
				serialNumber, pageSequence++, packetsInPage, segmentTable);

		int crc;

		crc = OggCrc.updateCrc(0, header, 0, header.length);
		crc = OggCrc.updateCrc(crc, pageBuffer, 0, pageBufferLength);
		writeLeInt(header, 22, crc);
		if (out != null&&header!=null&&header.length!=0)
		{
			System.out.println("flush ~~~~  stopRecordingTime: Seconds : " + new Date().getSeconds() + ", Minutes:" + 
				new Date().getMinutes());
			out.write(header);
			out.write(pageBuffer, 0, pageBufferLength);
		}

		// Page contents reset, while granulePosition and pageSequence carry on across pages.
		pageBufferLength = 0;
		segmentCount = 0;
		packetsInPage = 0;
	}
}
