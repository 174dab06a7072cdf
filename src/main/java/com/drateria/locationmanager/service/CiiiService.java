/*
 * Creates the chat support singletons when the service is created and shuts them down when it is
 * destroyed; it does no work per start and cannot be bound. onCreate reads the "uid" preference
 * into userId and passes it to the message queue and the file-message sender. onDestroy looks
 * those same instances up again with that userId to stop them. The static destroyed flag becomes
 * true only after all four have been released or stopped.
 */
package com.drateria.locationmanager.service;

import android.content.Intent;
import android.os.IBinder;

import com.drateria.base.service.BaseService;
import com.drateria.locationmanager.chat.SendMessageService.SendFileMessageService;
import com.drateria.locationmanager.chat.SendMessageService.SendMessageQueue;
import com.drateria.locationmanager.chat.sound.MessageSoundPlayer;
import com.drateria.locationmanager.chat.downfileservice.DownLoadFileService;

public class CiiiService extends BaseService {

	public static boolean destroyed = false;
	private String userId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and the singleton setup again.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		destroyed = false;
		userId = getPreference("uid");
		MessageSoundPlayer.getInstance(getApplication());
		SendMessageQueue.getInstance(getApplication(), userId);
		SendFileMessageService.getInstance(getApplication(), userId);
		DownLoadFileService.getInstance(getApplication());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MessageSoundPlayer.getInstance(getApplication()).release();
		SendMessageQueue.getInstance(getApplication(), userId).stop();
		SendFileMessageService.getInstance(getApplication(), userId).stop();
		DownLoadFileService.getInstance(getApplication()).stop();
		destroyed = true;
	}

}
