/*
 * Tells HomeActivity that a network request timed out. The cast requires the receiving context to
 * be a HomeActivity.
 */
package com.drateria.locationmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drateria.locationmanager.activity.HomeActivity;

public class RequestOutTimeBroadcastReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		((HomeActivity)context).setNetWorkOvertime();
	}
}
