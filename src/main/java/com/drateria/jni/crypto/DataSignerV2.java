package com.drateria.jni.crypto;

/**
 * Encrypts chat pictures (ThumbnailUtils2) before upload and decrypts them for showing. Same
 * scheme as DataSigner: key and IV from the SHA-256 of (a, time, b), split by NativeCipher, and
 * AES-128/CBC/PKCS#5 over the whole file. decrypt gives an empty array on failure.
 */
public final class DataSignerV2
{
	private static DataSignerV2 instance;

	private DataSignerV2()
	{
	}

	public static synchronized DataSignerV2 getInstance()
	{
		if (instance == null)
		{
			instance = new DataSignerV2();
		}
		return instance;
	}

	/**
	 * @throws Exception when a part is missing
	 */
	public byte[] computeHash(String from, String time, String to) throws Exception
	{
		return DataSigner.getInstance().computeHash(from, time, to);
	}

	public byte[] encrypt(byte[] key, byte[] iv, byte[] data)
	{
		return DataSigner.getInstance().encrypt(key, iv, data);
	}

	public byte[] decrypt(byte[] key, byte[] iv, byte[] data)
	{
		return DataSigner.getInstance().decrypt(key, iv, data);
	}
}
