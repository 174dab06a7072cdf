/*
 * Process-wide Application object that publishes itself through a static instance, keeps the
 * in-app user record and a list of live activities, and configures the shared ImageLoader once in
 * onCreate. Activities register and unregister through addActivity and removeActivity, and
 * exitApp, finishAllActivities and getHomeActivity then walk that list. onCreate must run before
 * getInstance, getUserInfo or the activity methods are used, because the instance, the list and
 * the user record are created there.
 */
package com.drateria.locationmanager.application;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.drateria.base.application.BaseApplication;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.bean.UserInfoInApp;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.service.FechOfflineMessageService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.ArrayList;

public class WhereApplication extends BaseApplication{
	private static WhereApplication instance;
	private static final byte[] LOCK = new byte[0];
	/**
	 * Set to true at the end of onCreate's setup, just before initManagers runs, and never reset
	 * in this class.
	 */
	public boolean ready;
	
	/**
	 * Activities in registration order; exitApp and finishAllActivities empty it and
	 * getHomeActivity searches it.
	 */
	public ArrayList<Activity> activities;
	public NotificationManager notificationManager;


	private UserInfoInApp userInfo;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}


	public void onCreate() {
		super.onCreate();

		// The static instance is set before anything else, so getInstance returns null only until
		// onCreate has started.
		instance = this;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		ready = true;
		
		initManagers();
	}
	
	/**
	 * The result is typed as Context, so callers who need WhereApplication members must cast it.
	 */
	public static Context getInstance() {
		return instance;
	}

	public void onTerminate() {
		super.onTerminate();
		// Finishing every registered activity ends with System.exit, so nothing after this call
		// runs.
		exitApp();
	}

	public void onLowMemory() {
		super.onLowMemory();
		// Low memory frees the image memory cache instead of ending the process.
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	/**
	 * Each member is created only when null, so a second call keeps the existing list and user
	 * record.
	 */
	private void initManagers() {
		if(activities == null)
			activities = new ArrayList<Activity>();
		
		if(userInfo == null)
			userInfo = new UserInfoInApp();
		
		initImageLoader(getApplicationContext());
	}

	/**
	 * Sizes the memory cache to a third of the screen: a 1080x1920 display gives decoded bitmaps
	 * of at most 360x640 in a 5 MB memory cache.
	 */
	public void initImageLoader(Context context) {
		
		DisplayMetrics metrics = new DisplayMetrics();

		((WindowManager)context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.memoryCacheExtraOptions(width/3, height/3)
		.threadPoolSize(3)
		.threadPriority(3)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCacheSize(5 * 1024 * 1024)
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		//Sets default DisplayImageOptions which will be used for every loaded image if there aren't special options set.
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.imageDownloader(new BaseImageDownloader(context , 5 * 1000, 30 * 1000))
		.writeDebugLogs()
		.build();
		
		// The ImageLoader singleton takes this configuration once; other classes call
		// ImageLoader.getInstance() without configuring it again.
		ImageLoader.getInstance().init(config);
		
	
	}	

public UserInfoInApp getUserInfo() {
	return userInfo;
}

public void setUserInfo(UserInfoInApp info) {
	this.userInfo = info;
}

	/**
	 * Ends the user's session: forgets the user and the token and stops the offline-message poll.
	 */
	public void clearUserSession() {
		// A fresh empty record replaces the old one instead of null, so getUserInfo keeps
		// returning an object after logout.
		userInfo = new UserInfoInApp();
		AppConfig.lastToken = "";
		stopService(new Intent(this, FechOfflineMessageService.class));
	}



	    @Override
		public void addActivity(Activity activity) {
			activities.add(activity);
		}

	    @Override
		public void removeActivity(Activity activity) {
			activities.remove(activity);
		}

	    @Override
		public void exitApp() {
			// Walks from the last index down, so each remove(i) takes the tail and leaves lower
			// indices unchanged; exceptions from finish are ignored so one failure does not stop
			// the rest.
			for(int i = activities.size() - 1 ; i >= 0 ; i --){
				try{
					Activity activity = activities.remove(i);
					activity.finish();
				}catch(Exception e){
				}
			}

			System.exit(0);
		}

	    @Override
		public void finishAllActivities() {
	    	// remove(i) followed by i-- keeps i at 0, so the list is emptied front to back; unlike
	    	// exitApp, the process keeps running.
	    	for(int i = 0 ; i < activities.size() ; i ++){
				try{
					Activity activity = activities.remove(i);
					activity.finish();
					i--;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
	    }

		/**
		 * Matches by simple class name, so only an instance whose class is named exactly
		 * HomeActivity is returned; the first match wins and null means none is registered.
		 */
		public HomeActivity getHomeActivity(){
			for (int i = 0 ; i < activities.size() ; i ++){
				String homeActiviName = HomeActivity.class.getSimpleName();
				String currActivityName = activities.get(i).getClass().getSimpleName();

				if (homeActiviName.equals(currActivityName)){
					return (HomeActivity) activities.get(i);
				}
			}
			return null;
		}

}
