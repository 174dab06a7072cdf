package com.drateria.locationmanager.config;

/**
 * Session-wide state of the app.
 */
public class AppConfig
{
	/** The session token (sid) that login hands out; empty until then. */
	public static String lastToken = "";

	/** True while the app runs in the background: new messages then raise a notification. */
	public static boolean offlineMode = false;

	public static boolean retryOnFail = true;

	/** The uid of the conversation open on screen, if any. */
	public static String chattingUid;

	/** True while the network is connected. */
	public static boolean debugEnabled = true;

	public static String serverHost;

	public static String AUDIO_DIR = AppConfig2.audioDir;
}
