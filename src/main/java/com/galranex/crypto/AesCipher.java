/*
 * Singleton wrapper over the native encrypt and decrypt calls. Each method allocates an output
 * array as long as the input, runs the native routine into it, and wraps the outcome in a
 * CipherResult holding a success flag and the data.
 */
package com.galranex.crypto;

import com.galranex.aesjni.JavaStatement;

public final class AesCipher {

	private static AesCipher instance = null;

	private AesCipher() {

	}

	/**
	 * The single instance is created on the first call and returned on every later one.
	 */
	public static AesCipher getInstance() {
		if (instance == null) {
			instance = new AesCipher();
		}

		return instance;
	}

	/**
	 * AES加密
	 * 
	 * @param in
	 *            需要加密的字节数组
	 * @return 加密结果
	 */
	public CipherResult encrypt(byte[] in) {
		CipherResult result;

		if (in != null) {
			byte[] out = new byte[in.length];
			int len = JavaStatement.Encrypt(in, out, out.length);

			// Success requires the native call to report exactly the input length, so 4 bytes in
			// must give 4 back. Any other return, like a null input, yields success false with
			// null data.
			if (len == out.length) {
				result = new CipherResult(true, out);
			} else {
				result = new CipherResult(false, null);
			}
		} else {
			result = new CipherResult(false, null);
		}

		return result;
	}

	/**
	 * AES解密
	 * 
	 * @param in
	 *            需要解密的字节数组
	 * @return 解密结果
	 */
	public CipherResult decrypt(byte[] in) {
		CipherResult result;

		if (in != null) {
			byte[] out = new byte[in.length];
			int len = JavaStatement.Decrypt(in, out, out.length);
			if (len == out.length) {
				result = new CipherResult(true, out);
			} else {
				result = new CipherResult(false, null);
			}
		} else {
			result = new CipherResult(false, null);
		}

		return result;
	}

	/**
	 * 加解密结果
	 * 
	 * @see AesCipher#encrypt(byte[])
	 * @see AesCipher#decrypt(byte[])
	 */
	public class CipherResult {

		// 加解密是否成功
		private boolean success;

		// 加解密后结果数据
		private byte[] data;

		public CipherResult(boolean success, byte[] data) {
			this.success = success;
			this.data = data;
		}

		public boolean isSuccess() {
			return success;
		}

		public byte[] getData() {
			return data;
		}
	}
}
