/*
 * Logs the user into the chat connection on create and closes it on destroy, each on its own
 * thread. When ServerConfig.isDebug() is true, every start command also checks the stored push id.
 * getPushId either posts the stored value to the handler or asks the server for the last push id
 * through VolleyUtils. The handler logs those results, and for what 2 calls
 * hindConnectionException on the home activity. The static stopped flag is false while an instance
 * is alive.
 */
package com.drateria.locationmanager.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.drateria.base.util.Logger;
import com.drateria.base.service.BaseService;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.chat.downfileservice.DownLoadFileService;
import com.drateria.locationmanager.chat.packet.XmppConnectionManager;
import com.drateria.locationmanager.config.ServerConfig;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.locationmanager.util.XxteaCipher;

@SuppressLint("HandlerLeak")
public class PushService extends BaseService {
	protected String tag = PushService.class.getSimpleName();
	public static boolean stopped = false;



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.log("TAG", "PushService.onStartCommand: flags=" + flags + ", startId=" + startId);
		if (ServerConfig.isDebug()) {
			getPushId();
		}
		return START_STICKY;
	}

	private String getPushId() {
		String pushId = getPreference("pushId");
		Logger.log("TAG", "PushService.getPushId: pushId=" + pushId);
		// pushId is returned in both branches; the server request's outcome reaches only the
		// handler.
		if (!isValid(pushId)) {
			Message msg = handler.obtainMessage();
			msg.what = 7;
			msg.obj = pushId;
			handler.sendMessage(msg);
		} else {
			String logname = getPreference("uid");
			requestLastPushId(logname, "");
		}
		return pushId;
	}

	/**
	 * Created without a looper argument, so it uses the looper of the thread building the service,
	 * the main thread; case 2 therefore reaches the home activity on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Logger.log("TAG", "PushService.handleMessage: msgWhat=" + msg.what);
			switch (msg.what) {
			case 1:
				String data = (String) msg.obj;
				Logger.log(tag, "home获取的信息" + data);
				break;
			case 2:
				((WhereApplication) getApplication()).getHomeActivity().hindConnectionException();
				break;
			case 6:
				Logger.log("TAG", "PushService.handleMessage: msgObj=" + msg.obj);
				break;
			case 7:
				Logger.log("TAG", "PushService.handleMessage: msgObj=" + msg.obj);
				break;
			default:
				break;
			}
		}

	};

	private void requestLastPushId(String uid, final String appId) {
		// Example: uid "u1" gives {"uid":"u1","reserve":""}; the handler and code 6 go with the
		// request, and the handler's case 6 only logs msg.obj.
		String param = "{\"uid\":\"" + uid + "\",\"reserve\":\"" + appId + "\"}";
		VolleyUtils.getInstance().request
				(getApplication(), "getlastpushid", param, handler, 6);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		stopped = false;
		loginChat();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopped = true;
		logout();
	}


	private void loginChat() {
		final String uid = ((WhereApplication) getApplication()).getUserInfo().getUid();
		String pwd = ((WhereApplication) getApplication()).getUserInfo().getPasswd();
		final String passwordClient = XxteaCipher.decrypt(pwd);
		if (!isValid(uid) && !isValid(passwordClient)) {
			// The login runs off the main thread, where Android forbids network calls.
			new Thread(new Runnable() {
				@Override
				public void run() {
					XmppConnectionManager.getInstance(getApplication()).login(uid, passwordClient);
				}
			}).start();
		}
	}

	public void logout() {
		Logger.log("TAG", "PushService.unLogin: ");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					XmppConnectionManager.getInstance(getApplication()).closeConnection();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		// Runs at once on the calling thread, so the download service can stop before the
		// background close has finished.
		DownLoadFileService.getInstance(getApplication()).stop();
	}
}
