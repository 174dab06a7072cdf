/*
 * Reacts to connectivity changes by updating the XMPP connection and the home screen's network
 * state. When there is no active network, the connection is closed. When a mobile or Wi-Fi link is
 * connected, it logs in with the stored uid and the decrypted password. The result is written to
 * AppConfig.debugEnabled and passed to HomeActivity, and afterwards it is replaced with
 * NetworkChecker's own availability check.
 */
package com.drateria.locationmanager.receiver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.PreferenceStore;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.base.WhereBaseBroadcastReceiver;
import com.drateria.locationmanager.chat.packet.XmppConnectionManager;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.util.NetworkChecker;
import com.drateria.locationmanager.util.XxteaCipher;

public class ConnectStateBroadcastReceiver extends WhereBaseBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager manager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager.getActiveNetworkInfo() == null) {
			XmppConnectionManager.getInstance(getWhereApplication(context)).closeConnection();
		}
		NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		String username =getWhereApplication(context).getUserInfo().getUid();
		String password = XxteaCipher.decrypt(getWhereApplication(context).getUserInfo().getPasswd());
		// The device counts as offline only when mobile and Wi-Fi are both missing or
		// disconnected. One connected link is enough to attempt a login.
		if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {
			AppConfig.debugEnabled=false;
		} else {
			AppConfig.debugEnabled=true;
			// Login is skipped when either the uid or the decrypted password is empty.
			if(!CheckUtils.isEmpty(username) && !CheckUtils.isEmpty(password)){
				XmppConnectionManager.getInstance(getWhereApplication(context)).login(username, password);
			}
		}
		((HomeActivity)context).setNetWorkState(AppConfig.debugEnabled);
		boolean isSend=PreferenceStore.getInstance((Application) context.getApplicationContext()).getBoolean("isSendQuit");
		AppConfig.debugEnabled=NetworkChecker.getInstance().isNetworkAvailable(context);
		if(AppConfig.debugEnabled && !isSend){
		}
	}
}
