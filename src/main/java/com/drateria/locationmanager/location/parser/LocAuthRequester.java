/*
 * Sends a location-authorization request to the server's "authlbsinfo" action and only logs the
 * reply. Nothing is returned to the caller, and a reply with rt other than 1 is only logged as a
 * failure.
 */
package com.drateria.locationmanager.location.parser;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drateria.base.util.Logger;
import com.drateria.locationmanager.util.VolleyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocAuthRequester {
	private static String tag = LocAuthRequester.class.getSimpleName();
	
	/**
	 * 请求位置授权
	 */
	public static void requestAuthorization(Application application, String frdUid, String uid, String rrequest, String srequest) {
		// Bound to the main looper, since callers include the XMPP listener thread, which has none.
		// The reply arrives here with what = 1.
		Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// VolleyUtils delivers the reply with what set to 1, as passed in the request
				// below; other what values are ignored.
				switch (msg.what) {
				case 1:
					String resultData = (String) msg.obj;
					Logger.info(tag, "授权位置访问请求返回结果：" + resultData);
					try {
						JSONObject jsonObj = new JSONObject(resultData);
						int returnGetFlag = jsonObj.getInt("rt");
						if(returnGetFlag!=1){
							Logger.e(tag, "授权失败");
						}
					} catch (JSONException e) {
						Logger.info(tag, "Json解析错误");
						e.printStackTrace();
					}
					break;
				}
				// Returning false lets the Handler's own handleMessage run as well.
				return false;
			}
		});
		// uid and objid go in unquoted, so they must already be numeric text or the JSON is
		// invalid. rrequest and srequest are quoted as the authstatus and range strings.
		String params = "{\"uid\":" + uid + ",\"authstatus\":\"" + rrequest + "\",\"range\":\"" + srequest + "\" ,\"objid\":" +frdUid+ "}";
		
		Logger.info(tag, "授权位置访问请求P参数："+params);
		// 发送 请求
		VolleyUtils.getInstance().request(application, "authlbsinfo", params, mHandler, 1);
	}
}
