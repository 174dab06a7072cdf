package com.drateria.locationmanager.util;

import android.util.Base64;

/**
 * Base64 for RsaUtil, with the flags of android.util.Base64 (DEFAULT skips the line breaks of
 * the key text; NO_WRAP gives one line).
 */
public class Base64Util
{
	public static byte[] decode(String text, int flags)
	{
		return Base64.decode(text, flags);
	}

	public static byte[] encode(byte[] data, int flags)
	{
		return Base64.encode(data, flags);
	}
}
