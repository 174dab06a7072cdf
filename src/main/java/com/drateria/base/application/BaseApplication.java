package com.drateria.base.application;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.SystemClock;

/**
 * The application keeps the list of its open activities.
 */
public abstract class BaseApplication extends Application
{
	public abstract void addActivity(Activity activity);

	public abstract void removeActivity(Activity activity);

	public abstract void exitApp();

	public abstract void finishAllActivities();

	public void finishAllActivity()
	{
		finishAllActivities();
	}

	/**
	 * Broadcasts to the receiver every intervalMs, first after intervalMs, replacing an earlier
	 * alarm for the same receiver.
	 */
	public void setRepeatingAlarm(Class<? extends BroadcastReceiver> receiver, int intervalMs)
	{
		PendingIntent operation = PendingIntent.getBroadcast(this, 0, new Intent(this, receiver), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalMs, intervalMs, operation);
	}
}
