/*
 * Logs the action of each broadcast it receives and does nothing else. No connection state is
 * changed here.
 */
package com.drateria.locationmanager.receiver;

import android.content.Context;
import android.content.Intent;

import com.drateria.base.util.Logger;
import com.drateria.locationmanager.base.WhereBaseBroadcastReceiver;

public class ConnectionClosedBroadcastReceiver extends WhereBaseBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("TAG", "ConnectionClosedBroadcastReceiver.onReceive: action="+intent.getAction());
	}
}
