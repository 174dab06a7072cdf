/*
 * Reads a whole voice file into memory, hashes the sender id, time and recipient id, and runs the
 * bytes through the native cipher using the two halves of that hash. encryptFile writes a new
 * timestamp-named file that keeps the source extension, decryptFile writes over a single temp.amr
 * in the output directory, and decryptToDataSource keeps the plaintext in memory for a media
 * player. Each method returns null when reading the source or computing the hash fails.
 */
package com.drateria.locationmanager.chat.audio;

import android.annotation.SuppressLint;
import android.media.MediaDataSource;
import android.util.Log;

import com.drateria.jni.crypto.DataSigner;
import com.drateria.jni.crypto.NativeCipher;
import com.drateria.locationmanager.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Encrypts and decrypts voice files with a key taken from a hash of fromId, time and toId. The
 * methods are synchronized, so calls on the shared instance run one at a time.
 */
public final class VoiceCrypto {
	private static VoiceCrypto instance = null;

	private VoiceCrypto() {
	}

	public static VoiceCrypto getInstance() {
		if (instance == null) {
			instance = new VoiceCrypto();
		}
		return instance;
	}

	// Formats bytes as "<AABBCC DDEEFF ...>", with a space before every fourth byte
	public String bytesToHex(byte[] data) {
		StringBuilder sb = new StringBuilder("");
		sb.append("<");
		for (int i = 0; i < data.length; ++i) {
			String s = Integer.toHexString(data[i] & 0xff);
			// Example: bytes 0A FF 01 02 give "0a", "ff", "01", then at i = 3 a space and "02", so
			// the result is "<0AFF01 02>"; single-digit values are padded with a leading zero.
			if (((i + 1) % 4) == 0) {
				sb.append(" ");
			}
			if (s.length() == 1) {
				s = "0" + s;
			}
			sb.append(s);
		}
		sb.append(">");
		return sb.toString().toUpperCase().trim();
	}

	public synchronized String encryptFile(String fromId, String time, String toId, String srcFilePath,
			String outputDirPath) {
		File srcFile = new File(srcFilePath);
		// A missing source returns null before any hashing or writing happens.
		if (!srcFile.exists()) {
			return null;
		}
		ByteArrayOutputStream inputBytes = new ByteArrayOutputStream();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(srcFile);
			byte[] temp = new byte[1024];
			int length = 0;
			// Reads in 1024-byte chunks until end of file, so the whole file must fit in memory.
			while ((length = fis.read(temp)) != -1) {
				inputBytes.write(temp, 0, length);
				inputBytes.flush();
			}
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (inputBytes != null) {
				try {
					inputBytes.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
			}
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		byte[] message = inputBytes.toByteArray();
		byte[] hash = null;
		try {
			// The key depends only on fromId, time and toId, so decryption must be given the same
			// three values used here.
			hash = DataSigner.getInstance().computeHash(fromId, time, toId);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// The two key parts are derived from the hash
		byte[] encryptedData = DataSigner.getInstance().encrypt(NativeCipher.getInstance().firstHalf(hash),
				NativeCipher.getInstance().secondHalf(hash), message);

		if (inputBytes != null) {
			try {
				inputBytes.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				inputBytes = null;
			}
		}

		// outputDirPath is joined without a separator, and the extension is taken from the last
		// dot, e.g. "/out/" + "<stamp>_42_encrypt_.amr" for toId 42 and source "a.amr"; a source
		// path with no dot makes substring get -1 and throw.
		File autoTempFile = new File(outputDirPath + CommonUtils.getTimeStamp() + "_" + toId + "_encrypt_" + srcFilePath.substring(srcFilePath.lastIndexOf("."), srcFilePath.length()));
		// A file with the same name is deleted first so the new ciphertext replaces it rather than
		// failing on creation.
		if (autoTempFile.exists()) {
			autoTempFile.delete();
		}
		FileOutputStream os = null;
		try {
			autoTempFile.createNewFile();
			os = new FileOutputStream(autoTempFile);
			os.write(encryptedData);
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (os != null) {
						os = null;
					}
				}
			}
		}
		return autoTempFile.getAbsolutePath();
	}

	public synchronized String decryptFile(String fromId, String time, String toId, String srcFilePath,
			String outputDirPath) {
		// There is no existence check here; a missing file raises FileNotFoundException, which is
		// an IOException, so the method still returns null.
		File srcFile = new File(srcFilePath);
		ByteArrayOutputStream inputBytes = new ByteArrayOutputStream();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(srcFile);
			byte[] temp = new byte[1024];
			int length = 0;
			while ((length = fis.read(temp)) != -1) {
				inputBytes.write(temp, 0, length);
			}
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
			}
			return null;
		}
		byte[] hash = null;
		try {
			hash = DataSigner.getInstance().computeHash(fromId, time, toId);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Log.e("tag", "解密前声音16进制为" + bytesToHex(inputBytes.toByteArray()));
		// The whole file content is treated as ciphertext, with the same two key halves
		// encryptFile derives from the hash.
		byte[] decryptedData = DataSigner.getInstance().decrypt(NativeCipher.getInstance().firstHalf(hash),
				NativeCipher.getInstance().secondHalf(hash), inputBytes.toByteArray());
		if (inputBytes != null) {
			try {
				inputBytes.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				inputBytes = null;
			}
		}
		// The fixed name means each call overwrites the previous result, so a caller must finish
		// with the returned path before the next decryption.
		File autoTempFile = new File(outputDirPath + "/temp.amr");
		if (autoTempFile.exists()) {
			autoTempFile.delete();
		}
		// A failed createNewFile is only logged; opening the stream below then either creates the
		// file or throws and returns null.
		if (!autoTempFile.exists()) {
			try {
				autoTempFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(autoTempFile);
			os.write(decryptedData);
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (os != null) {
						os = null;
					}
				}
			}
		}
		Log.e("tag", "autoTempPath==" + outputDirPath);
		Log.e("tag", "autoTempFile.getAbsolutePath()==" + autoTempFile.getAbsolutePath());
		Log.e("tag", "autoTempFile.getPath()==" + autoTempFile.getPath());
		return autoTempFile.getAbsolutePath();
	}

	/**
	 * MediaDataSource exists only from API level 23, so callers must reach this method only on
	 * those releases.
	 */
	@SuppressLint("NewApi")
	public synchronized MediaDataSource decryptToDataSource(String fromId, String time, String toId, String srcFilePath) {
		File srcFile = new File(srcFilePath);
		ByteArrayOutputStream inputBytes = new ByteArrayOutputStream();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(srcFile);
			byte[] temp = new byte[1024];
			int length = 0;
			while ((length = fis.read(temp)) != -1) {
				inputBytes.write(temp, 0, length);
			}
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
			}
			return null;
		}
		byte[] hash = null;
		try {
			hash = DataSigner.getInstance().computeHash(fromId, time, toId);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Log.e("tag", "解密前声音16进制为" + bytesToHex(inputBytes.toByteArray()));
		byte[] decryptedData = DataSigner.getInstance().decrypt(NativeCipher.getInstance().firstHalf(hash),
				NativeCipher.getInstance().secondHalf(hash), inputBytes.toByteArray());
		if (inputBytes != null) {
			try {
				inputBytes.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				inputBytes = null;
			}
		}
		// Playback reads from the decrypted bytes in memory, so no plaintext file is written on
		// this path.
		return new ByteArrayDataSource(decryptedData);
	}
}
