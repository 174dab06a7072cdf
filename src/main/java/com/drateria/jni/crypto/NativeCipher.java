package com.drateria.jni.crypto;

import java.util.Arrays;

/**
 * Splits a message hash (see StreamCipherHelper, DataSigner and DataSignerV2 computeHash) into
 * its two halves: the first is the AES key, the second the IV. A 32-byte SHA-256 hash gives a
 * 16-byte AES-128 key and a 16-byte IV.
 */
public final class NativeCipher
{
	private static NativeCipher instance;

	private NativeCipher()
	{
	}

	public static synchronized NativeCipher getInstance()
	{
		if (instance == null)
		{
			instance = new NativeCipher();
		}
		return instance;
	}

	/**
	 * The key half. A null hash (its computation failed) gives null.
	 */
	public byte[] firstHalf(byte[] hash)
	{
		if (hash == null)
		{
			return null;
		}
		return Arrays.copyOfRange(hash, 0, hash.length / 2);
	}

	/**
	 * The IV half. A null hash (its computation failed) gives null.
	 */
	public byte[] secondHalf(byte[] hash)
	{
		if (hash == null)
		{
			return null;
		}
		return Arrays.copyOfRange(hash, hash.length / 2, hash.length);
	}
}
