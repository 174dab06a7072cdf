/*
 * Builds scaled bitmaps from image files and stores them as thumbnails, either as plain PNG or as
 * JPEG encrypted with a key computed from a sender id, a time and a uuid, and reverses that to
 * decode stored thumbnails. Sampling sizes come from a bounds-only decode, and the EXIF
 * orientation both swaps the target box and rotates the decoded bitmap. The singleton's methods
 * are synchronized and share the file field: createEncryptThumbnail and createDecryptThumbnail
 * point it at their output file before writing, and encryptAndSaveBitmap writes to whatever it
 * currently points at, so it must run after createEncryptThumbnail has set the target.
 */
package com.drateria.locationmanager.chat.audio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;
import com.drateria.jni.crypto.DataSignerV2;
import com.drateria.jni.crypto.NativeCipher;
import com.drateria.locationmanager.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbnailUtils2 {
	private static ThumbnailUtils2 instance = null;
	/**
	 * Output target shared across calls and reassigned at each step of the create methods; the
	 * last assignment before a write decides where the bytes land.
	 */
	private File file = null;

	private ThumbnailUtils2() {

	}

	/**
	 * Created lazily; the method is synchronized on the class, so concurrent first calls still
	 * create one instance.
	 */
	public synchronized static ThumbnailUtils2 getInstance() {
		if (instance == null) {
			instance = new ThumbnailUtils2();
		}
		return instance;
	}

	/**
	 * Decodes a downsampled bitmap that roughly fits the two lengths and turns it upright; returns
	 * null when the file is missing.
	 */
	public synchronized Bitmap createThumbnail(String mediaPath,
			int smallerPicLength, int largerPicLength) {
		Bitmap bitmap = null;
		file = new File(mediaPath);
		if (!file.exists()) {
			Logger.error("TAG",
					"CreateThumbnailUtils.createThumbnaildUseChangeAvatar: 当前文件不存在，file="
							+ file.getAbsolutePath());
			return bitmap;
		}

		// 图片有旋转时，交换宽高
		if (getRotationDegrees(mediaPath) != 0) {
			// Arithmetic swap: with 200 and 400 the steps give 600, then 200, then 400, so the
			// lengths are exchanged; any nonzero rotation, including 180, triggers it.
			smallerPicLength = smallerPicLength + largerPicLength;
			largerPicLength = smallerPicLength - largerPicLength;
			smallerPicLength = smallerPicLength - largerPicLength;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// The first decode fills only outWidth and outHeight and allocates no pixels.
		opts.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(mediaPath, opts);
		int outWidth = opts.outWidth;
		int outHeight = opts.outHeight;
		int ratio = 1;

		// Landscape is bounded by smallerPicLength and portrait by largerPicLength, with integer
		// division: a 1000x800 image against 200 gives ratio 5. A square image, or one already
		// inside the bound, keeps ratio 1.
		if (outWidth > outHeight && outWidth > smallerPicLength) {
			ratio = outWidth / smallerPicLength;
		} else if (outWidth < outHeight && outHeight > largerPicLength) {
			ratio = outHeight / largerPicLength;
		}
		// Keeps inSampleSize at least 1, since the decoder treats it as the subsampling factor.
		opts.inSampleSize = ratio > 0 ? ratio : 1;
		opts.inJustDecodeBounds = false;

		bitmap = BitmapFactory.decodeFile(mediaPath, opts);
		Logger.debug("TAG",
				"CreateThumbnailUtils.createThumbnaildUseChangeAvatar: bitmap="
						+ bitmap);
		// 按照 EXIF 方向旋转
		if (getRotationDegrees(mediaPath) != 0) {
			bitmap = rotateBitmap(bitmap, getRotationDegrees(mediaPath));
		}
		Logger.debug("TAG",
				"CreateThumbnailUtils.createThumbnaildUseChangeAvatar: rorateBitmap="
						+ bitmap);
		return bitmap;
	}

	/**
	 * 缩小图片生成缩略图，需要时加密后保存
	 * 
	 * @param filePath
	 *            源文件 图片路径
	 * @param thumbnailDirPath
	 *            缩略图存放的文件夹路径
	 * @return 缩略图文件的绝对路径，失败时为 null
	 */
	public synchronized String createEncryptThumbnail(String userIdFrom,
			String time, String uuid, String filePath,
			String thumbnailDirPath, final boolean isOriginalPicture) {
		// Stays null when the source is missing, decoding fails, or the write or encryption fails;
		// otherwise it becomes the absolute path of the written thumbnail.
		String newFilePath = null;
		file = new File(filePath);
		if (!file.exists()) {
			return newFilePath;
		}
		// 缩略图存放的文件夹
		file = new File(thumbnailDirPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		// 缩略图文件：前缀_uuid_1080x1920.原扩展名
		String fileName = thumbnailDirPath + CommonUtils.getFileNamePrefix() + "_" + uuid
				+ "_1080x1920" + filePath.substring(filePath.lastIndexOf("."),
						filePath.length());
		// The name ends with the text from the last dot in filePath, so filePath needs a dot; an
		// existing file of that name is deleted before it is rewritten.
		file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
		Logger.debug("TAG",
				"CreateThumbnailUtils.createEncryptThumbnailImg: file="
						+ file.getAbsolutePath());
		// precise bounds the width and dimension bounds the height; for a rotated image they are
		// swapped so the box applies to the stored pixel orientation.
		int precise = 1080;
		int dimension = 1920;// 默认尺寸是高清（分辨率1080p）
		// 图片有旋转时，交换宽高
		if (getRotationDegrees(filePath) != 0) {
			precise = 1920;
			dimension = 1080;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeFile(filePath, options);
		// 获得图片宽和高
		int w = options.outWidth;
		int h = options.outHeight;
		int beilv = 1;
		Logger.debug("TAG",
				"CreateThumbnailUtils.createEncryptThumbnailImg: isOriginalPicture="
						+ isOriginalPicture);
		// Halves both sides until they fit, doubling the sample size each time: 4000x3000
		// unrotated becomes 2000x1500 (height over 1920), then 1000x750 (width over 1080), giving
		// inSampleSize 4. Original pictures keep sample size 1.
		while (!isOriginalPicture && (h > dimension || w > precise)) {
			// 宽高约束
			h = h / 2;
			w = w / 2;
			// 每次减半
			beilv = beilv * 2;
		}
		options.inSampleSize = beilv;
		options.inJustDecodeBounds = false;

		// Null when the file cannot be decoded as an image; the call then ends without writing
		// anything.
		Bitmap bitmapTemp = BitmapFactory.decodeFile(filePath, options);
		if (bitmapTemp == null) {
			return newFilePath;
		}
		// 图片有旋转时，按照 EXIF 方向旋转
		if (getRotationDegrees(filePath) != 0) {
			bitmapTemp = rotateBitmap(bitmapTemp, getRotationDegrees(filePath));
		}

		// With no time the image is written as unencrypted PNG, though the name keeps the
		// source extension.
		if (CheckUtils.isEmpty(time)) {
			Log.i("TAG",
					"CreateThumbnailUtils.createEncryptThumbnailImg: 发送图片不加密");

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 does not change the output.
			bitmapTemp.compress(Bitmap.CompressFormat.PNG, 100, os);
			Logger.debug("TAG",
					"CreateThumbnailUtils.createEncryptThumbnailImg: before out file="
							+ file.getAbsolutePath() + ", exist?"
							+ file.exists() + ", size=" + file.length());

			FileOutputStream out = null;
			// Any exception while opening or writing returns null; the stream is still closed in
			// finally.
			try {
				out = new FileOutputStream(file);
				out.write(os.toByteArray());
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
				return newFilePath;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			Log.i("TAG",
					"CreateThumbnailUtils.createEncryptThumbnailImg: after out file="
							+ file.getAbsolutePath() + ", isExist?"
							+ file.exists() + ", fileSize=" + file.length());
			// The path is returned only when the write above completed without an exception.
			newFilePath = file.getAbsolutePath();
		} else {
			// file still names the thumbnail path built above, and that is where
			// encryptAndSaveBitmap writes.
			boolean saved = encryptAndSaveBitmap(bitmapTemp, userIdFrom,
					time, uuid, isOriginalPicture);
			Logger.debug("TAG",
					"CreateThumbnailUtils.createEncryptThumbnailImg: end file="
							+ file);
			Logger.debug("TAG",
					"CreateThumbnailUtils.createEncryptThumbnailImg: end filePath="
							+ file.getAbsolutePath());
			// A true result means the key was derived and the encrypted file was written.
			if (saved) {
				newFilePath = file.getAbsolutePath();
			}
		}
		return newFilePath;
	}

	/**
	 * 质量压缩后加密，写入当前缩略图文件
	 * 
	 * @return 生成密钥或写入文件失败时为 false
	 */
	public synchronized boolean encryptAndSaveBitmap(Bitmap bitmapTemp,
			String userIdFrom, String time, String uuid,
			final boolean isOriginalPicture) {
		// 质量压缩方法
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG quality. For non-original pictures the loop recompresses until bytes/1024 is at
		// most 100, so 103423 bytes passes and 103424 does not. Quality drops after each pass, so
		// the passes use 100, 100, 90, 80 and so on.
		int options = 100;
		bitmapTemp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		while (!isOriginalPicture && baos.toByteArray().length / 1024 > 100) {
			baos.reset();
			bitmapTemp.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		byte[] mData = baos.toByteArray();
		byte[] priKey;
		try {
			// decryptImage must derive the key from the same userIdFrom, time and uuid, or the
			// image cannot be recovered.
			priKey = DataSignerV2.getInstance().computeHash(userIdFrom,
					time, uuid);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// 将bitmap回收
		bitmapTemp.recycle();
		System.gc();

		// The derived key is split with firstHalf and secondHalf, and the two parts go to the
		// cipher as its two key arguments; decryptImage splits it the same way.
		byte[] encryptedImg = DataSignerV2.getInstance().encrypt(
				NativeCipher.getInstance().firstHalf(priKey),
				NativeCipher.getInstance().secondHalf(priKey), mData);
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Logger.debug("TAG",
				"CreateThumbnailUtils.createEncryptThumbnailImg: before out file="
						+ file.getAbsolutePath());
		FileOutputStream out = null;
		try {
			// Writes to the shared file field, which createEncryptThumbnail set to the thumbnail
			// path; a direct call writes to whatever path the last call left there.
			out = new FileOutputStream(file);
			out.write(encryptedImg);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	/**
	 * 
	 * @param decryptBitmapName
	 *            要解密的文件
	 * @param newFilePathDir
	 *            解密后需要存放的文件夹
	 * @return 解密后文件的绝对路径，失败时为 null
	 */
	public synchronized String createDecryptThumbnail(String userIdFrom,
			String time, String uuid, String decryptBitmapName,
			String newFilePathDir) {
		// Writes the decrypted image as PNG under newFilePathDir, using the source's file name,
		// and returns its absolute path; stays null when the source is missing, decryption or
		// decoding fails, or the write fails.
		String newFilePath = null;
		file = new File(decryptBitmapName);
		if (!file.exists()) {
			Logger.error("TAG",
					"CreateThumbnailUtils.createDecryptThumbnailImg: 要解密的源文件不存在，imagePath="
							+ decryptBitmapName);
			return newFilePath;
		}
		String fileName = file.getName();

		file = new File(newFilePathDir);
		if (!file.exists()) {
			file.mkdirs();
		}

		// 用来保存解密过后的图片
		file = new File(newFilePathDir, fileName);
		if (file.exists() && !file.getAbsolutePath().equals(
				new File(decryptBitmapName).getAbsolutePath())) {
			// If newFilePathDir is the source's own directory, the encrypted source is kept so
			// decryptImage can still read it.
			file.delete();
		}
		Logger.debug("TAG",
				"CreateThumbnailUtils.createDecryptThumbnailImg: file="
						+ file.getAbsolutePath());
		// decryptImage works on its own local File, so the file field still names the output when
		// the write below runs.
		Bitmap bitmap = decryptImage(decryptBitmapName, userIdFrom, time,
				uuid);
		if (bitmap == null) {
			return newFilePath;
		}

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		Logger.debug("TAG",
				"CreateThumbnailUtils.createDecryptThumbnailImg: before out file="
						+ file.getAbsolutePath() + ", exist?" + file.exists()
						+ ", size=" + file.length());

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(os.toByteArray());
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return newFilePath;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.i("TAG",
				"CreateThumbnailUtils.createDecryptThumbnailImg: after out file="
						+ file.getAbsolutePath() + ", isExist?"
						+ file.exists() + ", fileSize=" + file.length());
		newFilePath = file.getAbsolutePath();
		return newFilePath;
	}

	/**
	 * 
	 * @param decryptImagePath
	 *            要解密的文件
	 * @return Bitmap
	 */
	public synchronized Bitmap decryptImage(String decryptImagePath,
			String userIdFrom, String time, String uuid) {
		Bitmap bitmap = null;
		Logger.debug("TAG",
				"CreateThumbnailUtils.dncryptImg: imagePath="
						+ decryptImagePath);
		File file = new File(decryptImagePath);
		Logger.debug("TAG", "CreateThumbnailUtils.dncryptImg: fileExist?"
				+ file.exists());
		if (file.exists()) {
			Logger.debug("TAG", "CreateThumbnailUtils.dncryptImg: fileSize="
					+ (file.length() / 1024 / 1024));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				int len = -1;
				byte[] buffer = new byte[1024];
				// Reads the whole file into memory in 1 KB chunks before any decryption or
				// decoding.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				Logger.debug("TAG", "CreateThumbnailUtils.dncryptImg: e="
						+ e.getMessage());
				return bitmap;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			Logger.debug("TAG",
					"CreateThumbnailUtils.dncryptImg: 是否需要解密？"
							+ (CheckUtils.isEmpty(time) ? false : true));
			// An empty time means the bytes were stored unencrypted, which matches the plain PNG
			// path of createEncryptThumbnail.
			if (!CheckUtils.isEmpty(time)) {
				byte[] priKey = null;
				try {
					priKey = DataSignerV2.getInstance().computeHash(userIdFrom,
							time, uuid);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.debug("TAG",
							"CreateThumbnailUtils.dncryptImg: e="
									+ e.getMessage());
					return bitmap;
				}

				byte[] decryptedImg = DataSignerV2.getInstance().decrypt(
						NativeCipher.getInstance().firstHalf(priKey),
						NativeCipher.getInstance().secondHalf(priKey),
						out.toByteArray());

				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Logger.debug("TAG",
						"CreateThumbnailUtils.dncryptImg: 解密数据长度="
								+ (decryptedImg.length / 1024 / 1024));
				// An empty decrypted array leaves bitmap null, and decodeByteArray also returns
				// null for bytes that are not an image.
				if (decryptedImg.length > 0) {
					bitmap = BitmapFactory.decodeByteArray(decryptedImg, 0,
							decryptedImg.length);
					Logger.debug("TAG",
							"CreateThumbnailUtils.dncryptImg: bitmap="
									+ (bitmap == null ? null
											: bitmap.getByteCount() / 1024 / 1024));
				}
			} else {
				byte[] decryptedImg = out.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(decryptedImg, 0,
						decryptedImg.length);
				Logger.debug("TAG",
						"CreateThumbnailUtils.dncryptImg: bitmap=" + bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Maps the EXIF orientation to 0, 90, 180 or 270; mirrored orientations, a missing tag and an
	 * unreadable file all give 0.
	 */
	private int getRotationDegrees(String imagePath) {

		int degrees = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(imagePath);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return degrees;
	}

	/**
	 * Returns a rotated copy and recycles origin. If the allocation runs out of memory, origin is
	 * returned unrotated and not recycled. Callers must drop their reference to origin, since it
	 * may have been recycled.
	 */
	public Bitmap rotateBitmap(Bitmap origin, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotatedBitmap = null;
		try {
			rotatedBitmap = Bitmap.createBitmap(origin, 0, 0,
					origin.getWidth(), origin.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (rotatedBitmap == null) {
			rotatedBitmap = origin;
		}
		if (origin != rotatedBitmap) {
			origin.recycle();
		}
		return rotatedBitmap;
	}
}
