/*
 * Polls for offline chat messages on a background thread whose sleep between fetches adapts to the
 * screen state. onCreate registers a screen receiver, sets the repeating check alarm, raises the
 * static running flag and builds the thread; onStartCommand starts that thread, or a fresh one if
 * the last has ended. The receiver and the thread share pollInterval and lastScreenOffTime under
 * the receiver's monitor. The receiver interrupts the thread's sleep on screen-off and unlock so a
 * new interval applies at once. onDestroy clears running and the thread field, which ends the
 * loop.
 */
package com.drateria.locationmanager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.IBinder;

import com.drateria.base.application.BaseApplication;
import com.drateria.base.util.Logger;
import com.drateria.base.service.BaseService;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.chat.packet.XmppConnectionManager;
import com.drateria.locationmanager.receiver.TimingServiceBroadcastReceiver;

public class FechOfflineMessageService extends BaseService {
	/*
	 * 解锁的时候就1s,锁屏就间隔变大
	 */
	private static boolean running = false;
	/**
	 * The polling loop compares itself to this field, so replacing or nulling it retires the old
	 * thread at its next pass.
	 */
	private Thread fetchThread;
	/**
	 * Written by the receiver on every screen-off; the thread subtracts it from the current time
	 * to learn how long the screen has stayed off.
	 */
	private long lastScreenOffTime = 0;// 上一次锁屏时间
	/**
	 * Static, so the last interval carries over to a recreated service in the same process; the
	 * code uses 1000 ms unlocked, 10000 after screen-off, then 60000 and 300000 after a long lock.
	 */
	private static int pollInterval = 1 * 1000;// 默认1s拉取一次

	@Override
	public IBinder onBind(Intent intent) {
		Logger.log("ServiceLifeTag", "FechOfflineMessageService.onBind: ");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Reads fetchThread before ensureFetchThread, so it relies on onCreate having built the
		// thread; the system runs onCreate before the first onStartCommand.
		String stateName = fetchThread.getState().name();
		Logger.log("ServiceLifeTag", "FechOfflineMessageService.onStartCommand: startId=" + startId
				+ ", thread.alive=" + fetchThread.isAlive() + ", damen=" + fetchThread.isDaemon() + ", interupt="
				+ fetchThread.isInterrupted() + ", state=" + stateName);

		try {
			ensureFetchThread();
			// ensureFetchThread has already replaced any terminated thread, so a thread that is
			// not alive here is new and may be started; repeated start commands while it runs do
			// nothing.
			if (!fetchThread.isAlive()) {

				fetchThread.start();
			}
		} catch (Exception e) {
			Logger.log("TAG", "FechOfflineMessageService.onStartCommand: e=" + e.getMessage());
		}
		return START_STICKY_COMPATIBILITY;
	}

	@Override
	public void onCreate() {
		Logger.log("ServiceLifeTag", "FechOfflineMessageService.onCreate: ");
		super.onCreate();
		registerScreenListener();
		// Must be true before the thread starts, or its loop condition fails on the first pass and
		// it exits at once.
		running = true;
		ensureFetchThread();
	}

	private void ensureFetchThread() {
		// A Thread can be started only once: an ended poll gets a new thread.
		if (fetchThread == null || fetchThread.getState() == Thread.State.TERMINATED) {
			fetchThread = new FetchPollingThread();
			fetchThread.setPriority(Thread.MAX_PRIORITY);// 提高拉取离线消息线程优先级
		}
	}

	private void registerScreenListener() {
		Logger.log("ReceiverListenerRegister", "FechOfflineMessageService.registerListener: ");
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenReceiver, filter);
		// 10 * 60 * 1000 = 600000 ms, so the application is asked to fire
		// TimingServiceBroadcastReceiver every ten minutes; this is requested again each time the
		// service is created.
		getWhereApp().setRepeatingAlarm(TimingServiceBroadcastReceiver.class, 10 * 60 * 1000);// 10分钟去检测一次服务是否还活着，检测之后决定是否重新唤醒
																				// 重启服务

	}

	private void unregisterScreenListener() {
		Logger.log("ReceiverListenerRegister", "FechOfflineMessageService.unregisterListener: ");
		// Pairs with the registration in onCreate; onDestroy calls it once per instance.
		unregisterReceiver(screenReceiver);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.log("ServiceLifeTag", "FechOfflineMessageService.onStart: ");
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.log("ServiceLifeTag", "FechOfflineMessageService.onUnbind: ");
		return super.onUnbind(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.log("ServiceLifeTag", "FechOfflineMessageService.onConfigurationChanged: newConfig=" + newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		Logger.log("ServiceLifeTag", "FechOfflineMessageService.onLowMemory: ");
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		Logger.log("ServiceLifeTag", "FechOfflineMessageService.onTrimMemory: level=" + level);
		super.onTrimMemory(level);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Logger.log("ServiceLifeTag", "FechOfflineMessageService.onRebind: ");
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		Logger.log("ServiceLifeTag", "FechOfflineMessageService.onTaskRemoved: ");
	}

	@Override
	public void onDestroy() {
		Logger.log("ServiceLifeTag", "FechOfflineMessageService.onDestroy: ");
		super.onDestroy();
		// Clearing running and the field makes both loop checks fail, and the interrupt wakes a
		// sleeping thread so it reaches that check without waiting out a sleep of up to five
		// minutes.
		running = false;
		unregisterScreenListener();
		if (fetchThread != null) {
			fetchThread.interrupt();
			fetchThread = null;
		}
	}

	private class FetchPollingThread extends Thread {
		@Override
		public void run() {
			// running is checked only at the top of each pass; onDestroy also interrupts the sleep,
			// so after onDestroy the thread ends once its current fetch is done.
			while (running && fetchThread == this) {
				try {
					try {
						boolean fetchOfflineMessages = XmppConnectionManager.getInstance(getApplication())
								.fetchOfflineMessages();
						// A false result ends the thread through return, and it stays ended until
						// a later onStartCommand replaces it; an exception is only logged and the
						// loop still goes on to sleep.
						if (!fetchOfflineMessages) {
							return;
						}
					} catch (Exception e) {
						Logger.log("TAG", "FechOfflineMessageService.run: sleep.e=" + e.getMessage());
					}
					Logger.log("TAG", "FechOfflineMessageService.run: mode_current=" + pollInterval);
					// The same monitor as the synchronized onReceive, so the receiver cannot
					// change pollInterval between this check and the update.
					synchronized (screenReceiver) {
						// Only locked intervals strictly between 1 s and 5 min are stretched.
						// Example: screen-off at T sets 10000; a pass at T+12 min has cha 720000,
						// above 600000, so 60000; a pass at T+31 min has cha above 1800000, so
						// 300000, which is not below the bound and stays until screen-on or unlock
						// sets 1000.
						if (pollInterval > 1 * 1000 && pollInterval < 5 * 60 * 1000) {
							long now = System.currentTimeMillis();

							long cha = now - lastScreenOffTime;
							Logger.log("TAG", "FechOfflineMessageService.run: 进入锁屏模式，两次锁屏时间差=" + cha);
							if (cha > 30 * 60 * 1000) {
								Logger.log("TAG", "FechOfflineMessageService.run: 锁屏大于三十分钟");
								pollInterval = 5 * 60 * 1000;
							} else if (cha > 10 * 60 * 1000) {
								Logger.log("TAG", "FechOfflineMessageService.run: 锁屏大于十分钟");
								pollInterval = 1 * 60 * 1000;
							}
						}
					}
					Logger.log("TAG", "FechOfflineMessageService.run: 开始沉睡，时间长=" + pollInterval);
					Thread.sleep(pollInterval);// 此处有可能收到解锁的广播使得线程中断
					Logger.log("TAG", "FechOfflineMessageService.run: 沉睡结束");
				} catch (InterruptedException e) {
					// An interrupt from the receiver or onDestroy lands here and is only logged;
					// the loop then rechecks its condition, so a sleep cut short means an
					// immediate fetch followed by the new interval.
					e.printStackTrace();
					Logger.log("TAG", "FechOfflineMessageService.run: e=" + e.getMessage());

				} catch (Exception e) {
					e.printStackTrace();
					Logger.log("TAG", "FechOfflineMessageService.run: e-->" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Screen-on only resets the interval and does not interrupt, so a thread already in a long
	 * locked sleep keeps sleeping until the unlock broadcast interrupts it.
	 */
	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				logWarning(className, "开屏  ");
				pollInterval = 1 * 1000;

			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				// 获得当前时间
				logWarning(className, "锁屏  ");
				lastScreenOffTime = System.currentTimeMillis();
				// 锁屏的时候直接更替成低检
				pollInterval = 1 * 1000 * 10;// 锁屏后10秒一次
				if (fetchThread != null) {
					Logger.log("TAG", "FechOfflineMessageService.onReceive.before: alive=" + fetchThread.isAlive()
							+ ", interupt=" + fetchThread.isInterrupted() + ", state=" + fetchThread.getState());
					fetchThread.interrupt();
					Logger.log("TAG", "FechOfflineMessageService.onReceive.after:  alive=" + fetchThread.isAlive()
							+ ", interupt=" + fetchThread.isInterrupted() + ", state=" + fetchThread.getState());
				}
			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				logWarning(className, "解锁  ");
				pollInterval = 1 * 1000;// 解锁后1秒拉一次
				if (fetchThread != null) {
					Logger.log("TAG", "FechOfflineMessageService.onReceive.before: " + " alive=" + fetchThread.isAlive()
							+ ", interupt=" + fetchThread.isInterrupted() + ", state=" + fetchThread.getState());
					fetchThread.interrupt();
					Logger.log("TAG", "FechOfflineMessageService.onReceive.after: alive=" + fetchThread.isAlive()
							+ ", interupt=" + fetchThread.isInterrupted() + ", state=" + fetchThread.getState());
				}
			}
		}
	};

	public BaseApplication getWhereApp() {
		// The cast throws ClassCastException unless the application object is a WhereApplication.
		return (WhereApplication) getApplication();
	}
}
