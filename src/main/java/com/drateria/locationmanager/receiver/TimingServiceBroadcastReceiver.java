/*
 * Starts FechOfflineMessageService on every broadcast it receives, after logging the intent. Each
 * trigger therefore sends the service another start request, whether or not it is already running.
 */
package com.drateria.locationmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drateria.base.util.Logger;
import com.drateria.locationmanager.service.FechOfflineMessageService;

public class TimingServiceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("TAG", "TimingServiceBroadcastReceiver.onReceive: intent="+intent);
        context.startService(new Intent(context, FechOfflineMessageService.class));
    }
}
