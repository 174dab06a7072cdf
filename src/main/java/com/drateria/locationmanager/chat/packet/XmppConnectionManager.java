/*
 * Keeps one XMPP session to the configured server for the app, logging in with a user name plus a
 * fixed domain suffix and pulling queued offline messages. login replaces any old connection,
 * opens a TLS-required TCP connection, and attaches the app's packet listener and this object as
 * connection listener. It then authenticates and sends unavailable presence. The
 * ConnectionListener callbacks update the shared connected, authenticated, reconnecting and
 * otherLogin flags and send broadcasts when the link closes, times out or the account logs in
 * elsewhere. fetchOfflineMessages and closeConnection read those flags, and login and loginSaved
 * share one lock so two threads cannot log in at once.
 */
package com.drateria.locationmanager.chat.packet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.drateria.base.util.Logger;
import com.drateria.locationmanager.config.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.offline.OfflineMessageHeader;
import org.jivesoftware.smackx.offline.OfflineMessageManager;

public class XmppConnectionManager implements ConnectionListener
{

	private static XmppConnectionManager instance;

	/**
	 * Loading this class by name runs the static initialization of Smack's ReconnectionManager
	 * before any connection is built, so automatic reconnection can apply to connections created
	 * here; a failure is only printed.
	 */
	static
	{
		try
		{
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public XMPPConnection connection = null;
	private final String domain = "@localhost.localdomain";
	private boolean connected = false;
	private boolean authenticated = false;
	/**
	 * Set when the server reports a stream conflict; it blocks fetchOfflineMessages and
	 * closeConnection until the next login clears it.
	 */
	private boolean otherLogin = false;
	/**
	 * True between reconnectingIn and the reconnection result; it suppresses the auto-login in
	 * connected and the repeat-login broadcast.
	 */
	private boolean reconnecting = false;
	private String username = "";
	private String password = "";
	private Context context;

	private XmppConnectionManager(Context context)
	{
		this.context = context;
	}



	/**
	 * 开启连接
	 */
	private boolean openConnection()
	{
		boolean flag = false;
		// Host and port are read from ServerConfig on each call, so a changed configuration takes
		// effect on the next login.
		int XMPP_SERVER_PORT = com.drateria.locationmanager.config.ServerConfig.xmppPort;
		String SERVER_HOST = com.drateria.locationmanager.config.ServerConfig.host;

		
		ConnectionConfiguration config = new ConnectionConfiguration(SERVER_HOST, XMPP_SERVER_PORT, domain); // 创建连接配置
		config.setReconnectionAllowed(true);// 允许断线重连
		// TLS is required, so connect fails if the stream cannot be secured; presence is not sent
		// automatically because login sends unavailable presence itself.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		config.setReconnectionAllowed(true);
		config.setSendPresence(false);
		config.setDebuggerEnabled(false);
		try
		{
			connection = new XMPPTCPConnection(config);// 根据配置创建xmpp连接实例
			connection.connect();// 建立连接
			// flag becomes true once connect returns, but an exception while adding the packet
			// listener resets it to false through the catch.
			flag = true;
			// A null filter registers the listener for every incoming packet.
			connection.addPacketListener(MessagePacketListener.getInstance((Application) context.getApplicationContext()), null);
		}
		catch (XMPPException e)
		{
			flag = false;
			e.printStackTrace();
			Logger.log("TAG", "LMXMPPClientUtils.OpenConnect: e=" + e.getMessage());
		}
		catch (Exception e)
		{
			flag = false;
			e.printStackTrace();
			Logger.log("TAG", "LMXMPPClientUtils.OpenConnect: e=" + e.getMessage());
		}
		return flag;
	}
	
	
	
	/**
	 * 用已保存的用户名密码登录服务器
	 */
	private synchronized boolean loginSaved()
	{
		// 其他线程（PushService）已登录成功时不再重复登录
		if (connection != null && connection.isConnected() && connection.isAuthenticated())
			return true;
		// Reuses the credentials from the last login call; they are empty strings before any
		// login.
		return this.login(this.username, this.password);
	}
	
	/**
	 * 根据用户名、密码登录服务器。同步：PushService的登录线程与拉取离线消息的线程不能同时登录
	 */
	public synchronized boolean login(String username, String password)
	{
		this.username = username;
		this.password = password;
		this.otherLogin = false; // 新的登录，不再是被其他地方顶下的会话
		try
		{
			if (connection == null)
			{
				connected = false; // 登录时先断开
			}
			else
			{
				connection.removeConnectionListener(this); // 旧连接的关闭不再影响新的会话
				if (connection.isConnected())
					connection.disconnect();
				connected = false; // 登录时先断开
			}
			if (openConnection() == false)
				return false;
			connected = true;
			if (connection == null || connection.isConnected() == false)
			{
				connected = false;
				return false;
			}

			if (connection.isConnected())
			{
				// Added before login so the authenticated callback for this login reaches this
				// object and sets authenticated.
				connection.addConnectionListener(this);
				connection.login(this.username + domain, this.password);// 登录
				connected = true;
				connection.sendPacket(new Presence(Presence.Type.unavailable)); // 状态设置为不可用
				return true;
			}
			connected = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Any exception, such as a rejected password or a network error, returns false; connected
		// keeps the value it had when the exception was thrown.
		return false;
	}

	/**
	 * 获取离线消息
	 */
	public boolean fetchOfflineMessages()
	{
		Logger.log("TAG", "LMXMPPClientUtils.fechOfflineMessage: isConnected=" + connected + ", isOtherLogin=" + otherLogin);
		if (otherLogin) // 其他地方登录
			return false;
		// The result of loginSaved is not checked; the calls below run on whatever connection is
		// current.
		if (connected == false)
			loginSaved();
		OfflineMessageManager mOffLineMessageManager = new OfflineMessageManager(connection);
		try
		{
			if (false)
				throw new SmackException.NoResponseException();
			if (false)
				throw new XMPPException.XMPPErrorException(null);
			if (false)
				throw new SmackException.NotConnectedException();
			// Each header's stamp identifies one stored message; the stamps are collected, the
			// messages fetched by them, then deleted on the server so a later fetch does not
			// return them again.
			List<OfflineMessageHeader> headers = mOffLineMessageManager.getHeaders();
			if (headers.isEmpty() == false)
			{
				Iterator<OfflineMessageHeader> it = headers.iterator();
				List<String> messages = new ArrayList<String>();
				while (it.hasNext())
				{
					String stamp = it.next().getStamp();
					messages.add(stamp);
				}
				mOffLineMessageManager.getMessages(messages);
				mOffLineMessageManager.deleteMessages(messages);
			}
		}
		catch (SmackException.NoResponseException e)
		{
			// Each of these errors marks the session disconnected, so the next fetch calls
			// loginSaved first; the method still returns true.
			connected = false;
			e.printStackTrace();
			Logger.log("TAG", "LMXMPPClientUtils.fechOfflineMessage: e=" + e.getMessage());
		}
		catch (XMPPException.XMPPErrorException e)
		{
			connected = false;
			e.printStackTrace();
			Logger.log("TAG", "LMXMPPClientUtils.fechOfflineMessage: e=" + e.getMessage());
		}
		catch (SmackException.NotConnectedException e)
		{
			connected = false;
			e.printStackTrace();
			Logger.log("TAG", "LMXMPPClientUtils.fechOfflineMessage: e=" + e.getMessage());
		}
		// True means the fetch ran, not that it succeeded; only a login elsewhere returns false.
		return true;
	}

	/**
	 * 关闭连接
	 */
	public void closeConnection()
	{
		Logger.log("TAG", "LMXMPPClientUtils.closeConnected: isCOnnected=" + connected + ", isAuthed=" + isAuthenticated() + ", isOtherLogin=" + otherLogin);
		if (otherLogin) // 其他地方登录
			return;
		// With no live connection nothing happens and the flags keep their values.
		if (connection != null && connection.isConnected())
		{
			try
			{
				if (false)
					throw new SmackException.NotConnectedException();
				if (connection.isConnected())
					connection.disconnect();
			}
			catch (SmackException.NotConnectedException e)
			{
				e.printStackTrace();
				connection = null;
			}
			connected = false;
			authenticated = false;
		}
	}

	public boolean isAuthenticated()
	{
		return authenticated;
	}

	/**
	 * 连接成功，连接成功后自动登录 来自XMPPConnction.Listener : ConnectionListener
	 * 
	 * @param xmppConnection
	 */
	@Override
	public void connected(XMPPConnection xmppConnection)
	{
		// Called by Smack when a connection is established; outside a reconnection attempt it logs
		// in again with the saved credentials, and loginSaved returns early if the session is
		// already authenticated.
		connected = true;
		Logger.log("TAG", "LMXMPPClientUtils.connected: user=" + xmppConnection.getUser());
		if (reconnecting == false)
			loginSaved();
	}

	/**
	 * XMPPConnction.Listener : ConnectionListener
	 * 
	 * @param xmppConnection
	 */
	@Override
	public void authenticated(XMPPConnection xmppConnection)
	{
		this.authenticated = true;
		Logger.log("TAG", "LMXMPPClientUtils.authenticated: user=" + xmppConnection.getUser());
	}

	/**
	 * 连接关闭
	 */
	@Override
	public void connectionClosed()
	{
		Logger.log("TAG", "LMXMPPClientUtils.connectionClosed: ");
		connected = false;
		authenticated = false;
		// Broadcast by action name so receivers elsewhere in the app can react to the closed
		// session.
		Intent intent = new Intent("com.drateria.locationmanager.connectionclosedbroadcastreceiver");
		context.sendBroadcast(intent);
	}

	/**
	 * 连接错误， 可能是网络问题、多点登录等
	 */
	@Override
	public void connectionClosedOnError(Exception e)
	{
		Logger.log("TAG", "LMXMPPClientUtils.connectionClosedOnError: e=" + e.getMessage());
		connected = false;
		// Error messages are examined only when AppConfig.debugEnabled is set; otherwise only
		// connected is cleared.
		if (AppConfig.debugEnabled)
		{
			String s = e.getMessage();
			// A stream conflict means the same account logged in elsewhere; the broadcast is
			// skipped while a reconnection attempt is under way.
			if ("stream:error (conflict)".equals(s))
			{
				this.otherLogin = true; // 代表其他地方登录
				if (reconnecting == false)
				{
					Intent intent = new Intent("com.drateria.locationmanager.userrepeatloginbroadcastreceiver");
					context.sendBroadcast(intent);
				}
			}
			else if ("Connection timed out".equals(s))
			{
				Intent intent = new Intent("com.drateria.locationmanager.requestouttimebroadcastreceiver");
				context.sendBroadcast(intent);
			}
		}
	}

	/**
	 * XMPPConnction.Listener : ConnectionListener
	 * 
	 * @param i
	 */
	@Override
	public void reconnectingIn(int i)
	{
		// Called with the seconds until the next attempt; setting reconnecting stops connected
		// from starting a second login while Smack reconnects.
		reconnecting = true;
		Logger.log("TAG", "LMXMPPClientUtils.reconnectingIn: i=" + i);
	}

	/**
	 * XMPPConnction.Listener : ConnectionListener
	 * 
	 * @param e
	 */
	@Override
	public void reconnectionFailed(Exception e)
	{
		Logger.log("TAG", "LMXMPPClientUtils.reconnectionFailed: e=" + e.getMessage());
		// Both reconnection results end the reconnecting phase; only success marks the session
		// connected again.
		this.connected = false;
		reconnecting = false;
	}

	/**
	 * XMPPConnction.Listener : ConnectionListener
	 */
	@Override
	public void reconnectionSuccessful()
	{
		Logger.log("TAG", "LMXMPPClientUtils.reconnectionSuccessful: ");
		connected = true;// 重登服务器成功后的标记
		reconnecting = false;
	}

	/**
	 * 单例
	 */
	public static synchronized XmppConnectionManager getInstance(Context context)
	{
		// The first caller's Context is kept and used for broadcasts and the packet listener;
		// later calls ignore their argument.
		if (instance == null)
		{
			instance = new XmppConnectionManager(context);
		}
		return instance;
	}

}
