/*
 * Static directory paths, all built from one root when the class loads.
 */
package com.drateria.locationmanager.config;

import android.os.Environment;

/**
 * The app's directories on external storage; each path ends with "/".
 */
public class AppConfig2
{
	/**
	 * This is evaluated once, so reassigning cachePath later does not move any directory below,
	 * because each one was already concatenated from it.
	 */
	public static String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LocationManager/";

	public static String imageDir = cachePath + "image/";
	/**
	 * This alias holds the same string as imageDir at load; reassigning either field later leaves
	 * the other unchanged.
	 */
	public static String IMAGE_DIR = imageDir;

	public static String voiceDir = cachePath + "voice/";
	public static String VOICE_DIR = voiceDir;

	public static String audioDir = cachePath + "audio/";

	public static String DOWNLOAD_DIR = cachePath + "download/";

	public static String fileDir = cachePath + "file/";

	public static String gifDir = cachePath + "gif/";

	public static String picDir = cachePath + "pic/";

	public static String picSaveDir = cachePath + "save/";

	public static String saveImageDir = picSaveDir;
}
