package com.galranex.speex;

public class OggCrc
{
	private static int[] crcTable = new int[256];

	/**
	 * Table for an MSB-first CRC-32 with polynomial 0x04C11DB7 and no reflection, as Ogg pages
	 * use.
	 */
	static
	{
		for (int i = 0; i < crcTable.length; ++i)
		{
			int r = i << 24;

			for (int j = 0; j < 8; ++j)
			{
				int b = (r & 0x80000000);

				r <<= 1;

				if (b != 0)
					r ^= 0x04C11DB7;
			}

			crcTable[i] = r & 0xFFFFFFFF;
		}
	}

	/**
	 * Updates and return the running crc R based on the buffer B of size S.
	 */
	public static int updateCrc(int r, byte[] b, int o, int s)
	{
		// Start from 0 and feed the header, then the body. The header's checksum field must still
		// be zero at that point.
		for (int p = o, l = o + s; p < l; ++p)
		{
			r = (r << 8) ^ (crcTable[((r >>> 24) & 0xFF) ^ ((int) b[p] & 0xFF)]);
		}

		return r;
	}
}
