package com.drateria.locationmanager.util;

/**
 * The last step of RsaUtil.encrypt: the "###"-joined Base64 blocks go out as they are. The form
 * layers (Volley, loopj, okhttp, HttpClient) already encode them for the wire, and the server
 * splits the text at "###" again.
 */
public class EncodeUtil
{
	public static String encode(String text)
	{
		return text;
	}
}
