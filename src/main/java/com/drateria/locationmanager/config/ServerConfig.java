package com.drateria.locationmanager.config;

/**
 * Where the app's server is: one setting, the system property "lm.server.host", whose default is
 * this machine. The HTTP API and the XMPP chat server both live on that host.
 */
public class ServerConfig
{
	public static final String host = System.getProperty("lm.server.host", "127.0.0.1");

	public static final int xmppPort = 5222;

	public static String baseUrl = "http://" + host + ":18088/api";

	public static boolean isDebug()
	{
		return false;
	}
}
