package com.drateria.jni.crypto;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the text of chat messages (Msg.srcUri) and the conversation-list previews. Both copies
 * of the app run this same code: the key is derived from (sender uid, message time in ms,
 * receiver uid or group id), so sender and receiver compute the same key from what travels in
 * clear.
 * <p>
 * Text is encrypted with AES-128 in CTR mode (a stream cipher: no padding, deterministic for the
 * same key and IV) and the cipher bytes are given back as Base64 (no line breaks), a String that
 * survives UnicodeConverter and Gson unchanged.
 */
public final class StreamCipherHelper
{
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final String TRANSFORMATION = "AES/CTR/NoPadding";

	private static StreamCipherHelper instance;

	private StreamCipherHelper()
	{
	}

	public static synchronized StreamCipherHelper getInstance()
	{
		if (instance == null)
		{
			instance = new StreamCipherHelper();
		}
		return instance;
	}

	/**
	 * SHA-256 of the three parts joined by '|', in the order given (sender, time, receiver).
	 * NativeCipher.firstHalf/secondHalf split it into key and IV.
	 *
	 * @throws Exception when a part is missing
	 */
	public byte[] computeHash(String from, String time, String to) throws Exception
	{
		if (from == null || time == null || to == null)
		{
			throw new IllegalArgumentException("hash input missing: " + from + ", " + time + ", " + to);
		}
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		return digest.digest((from + "|" + time + "|" + to).getBytes(UTF8));
	}

	/**
	 * Encrypts the text. Returns null when key or IV is missing or the text is null.
	 */
	public String encryptString(byte[] key, byte[] iv, String plain)
	{
		if (key == null || iv == null || plain == null)
		{
			return null;
		}
		try
		{
			byte[] cipherBytes = crypt(Cipher.ENCRYPT_MODE, key, iv, plain.getBytes(UTF8));
			return Base64.encodeToString(cipherBytes, Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The inverse of encryptString.
	 *
	 * @throws IllegalArgumentException when key or IV is missing or the text is not the Base64 of
	 *             encryptString; the callers then keep the stored text as it is
	 */
	public String decryptString(byte[] key, byte[] iv, String cipherText)
	{
		if (key == null || iv == null || cipherText == null)
		{
			throw new IllegalArgumentException("nothing to decrypt");
		}
		byte[] cipherBytes = Base64.decode(cipherText, Base64.NO_WRAP);
		try
		{
			return new String(crypt(Cipher.DECRYPT_MODE, key, iv, cipherBytes), UTF8);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("decryption failed", e);
		}
	}

	private byte[] crypt(int mode, byte[] key, byte[] iv, byte[] data) throws Exception
	{
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
}
