package com.drateria.jni.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts voice files (VoiceCrypto) before upload and decrypts them for playing. The key comes
 * from (sender uid, message time in ms, receiver uid or group id), which both copies of the app
 * know, split by NativeCipher into key and IV.
 * <p>
 * AES-128 in CBC mode with PKCS#5 padding. A wrong key shows as a padding failure, so decrypt
 * gives an empty array then.
 */
public final class DataSigner
{
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static DataSigner instance;

	private DataSigner()
	{
	}

	public static synchronized DataSigner getInstance()
	{
		if (instance == null)
		{
			instance = new DataSigner();
		}
		return instance;
	}

	/**
	 * The same key material as for message texts: StreamCipherHelper.computeHash.
	 *
	 * @throws Exception when a part is missing
	 */
	public byte[] computeHash(String from, String time, String to) throws Exception
	{
		return StreamCipherHelper.getInstance().computeHash(from, time, to);
	}

	/**
	 * The encrypted data, or an empty array when key, IV or data is missing or encryption fails.
	 */
	public byte[] encrypt(byte[] key, byte[] iv, byte[] data)
	{
		return crypt(Cipher.ENCRYPT_MODE, key, iv, data);
	}

	/**
	 * The decrypted data, or an empty array when key, IV or data is missing or decryption fails
	 * (wrong key, damaged data).
	 */
	public byte[] decrypt(byte[] key, byte[] iv, byte[] data)
	{
		return crypt(Cipher.DECRYPT_MODE, key, iv, data);
	}

	private byte[] crypt(int mode, byte[] key, byte[] iv, byte[] data)
	{
		if (key == null || iv == null || data == null)
		{
			return new byte[0];
		}
		try
		{
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return cipher.doFinal(data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new byte[0];
		}
	}
}
