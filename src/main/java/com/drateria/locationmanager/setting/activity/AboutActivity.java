/*
 * About screen. It shows the app version and two cache sizes, and offers an update check,
 * feedback, and two destructive cache actions. initData loads both sizes on background tasks that
 * share getFirstInitIsSuccess, so the loading indicator stops only after the second task reports.
 * Each clear action asks through a lazily built PromptDialog, then runs an AsyncTask kept in
 * currentRunAsyncTask behind the dialog utility's hint. Dismissing that hint calls onDismiss,
 * which cancels the task. Clearing the current user's data ends on the login screen, while
 * clearing everything ends by exiting the app.
 */
package com.drateria.locationmanager.setting.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.activity.LoginActivity;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.chat.cache.ChattingHistoryTable;
import com.drateria.locationmanager.chat.cache.ChattingListTable;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.chat.cache.OperateBubblingTable;
import com.drateria.locationmanager.chat.cache.OperateGroupChatTable;
import com.drateria.locationmanager.chat.cache.SysMessageTable;
import com.drateria.locationmanager.dialog.PromptDialog;
import com.drateria.locationmanager.util.AppVersion;
import com.drateria.locationmanager.util.CacheManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * 关于界面
 */
public class AboutActivity extends WhereBaseActivity implements DialogInterface.OnDismissListener {

	/**
	 * Bound by ViewUtils.inject in onCreate; every view field is null before that.
	 */
	@ViewInject(R.id.tv_version)
	private TextView tv_version;
	@ViewInject(R.id.tv_checkUpdate)
	private View tv_checkUpdate;
	@ViewInject(R.id.tv_current_user_cachesize)
	private TextView tv_current_user_cachesize;
	@ViewInject(R.id.rl_clear_current_user_cache)
	private View rl_clear_current_user_cache;
	@ViewInject(R.id.tv_app_cachesize)
	private TextView tv_app_cachesize;
	@ViewInject(R.id.rl_clear_all_cache)
	private View rl_clear_all_cache;
	@ViewInject(R.id.tv_feedback)
	private View tv_feedback;

	private PromptDialog clearAllCacheDialog;
	private PromptDialog clearCurrentUserCacheDialog;
	/**
	 * Last task started by either clear action. onDismiss cancels it, and it is never reset to
	 * null.
	 */
	private AsyncTask currentRunAsyncTask;
	/**
	 * Set by whichever size task finishes first; the second task finds it true and stops the
	 * loading indicator. Both callbacks run on the main thread, so the flag needs no locking.
	 */
	private boolean getFirstInitIsSuccess = false;

	@Override
	protected void initTitle() {
		setTitle(R.string.title_aboute);
		setLeft(true, R.drawable.selector_btn_back, R.string.back);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);
		// Injection must come before initData and setListener, which use the bound views.
		// initDialogUtils must come before the getmDialogUtils call that follows it.
		ViewUtils.inject(this);
		init(this);
		initDialogUtils(this);
		getmDialogUtils().setOnDismissListener(this);
		initData();
		setListener();
        setSwipeBackEnable(true);
	}

	private void initData() {
		startLoading();
		tv_version.setText(AppVersion.getVersionName(getApplicationWhere()));

		// Raw AsyncTask: doInBackground returns the size text as a String, and onPostExecute casts
		// it back.
		new AsyncTask() {
			@Override
			protected String doInBackground(Object... params) {
				return getCurrentUserCacheSize((Void[]) params);
			};
			@Override
			protected void onPostExecute(Object result) {
				onCacheSizeLoaded((String) result);
			};
			protected String getCurrentUserCacheSize(Void... params){
				String currentUserCacheSize;
				// Runs off the main thread; the returned text ends up in
				// tv_current_user_cachesize.
				currentUserCacheSize = CacheManager.getInstance().getCacheSize(getApplicationWhere());
				return currentUserCacheSize;
			}
			protected void onCacheSizeLoaded(String result){
				tv_current_user_cachesize.setText(result);
				// Example: if the app cache task ends first, it sets the flag. When this task ends
				// the flag is already true, so stopLoading runs once both sizes are shown.
				if(!getFirstInitIsSuccess){
					getFirstInitIsSuccess = true;
				}else{
					stopLoading();
				}
			}
		}.execute(new Void[0]);


		new AsyncTask() {
			@Override
			protected String doInBackground(Object... params) {
				return getAppCacheSize((Void[]) params);
			};
			@Override
			protected void onPostExecute(Object result) {
				onCacheSizeLoaded((String) result);
			};
			protected String getAppCacheSize(Void... params){
				String appCacheSize;
				// Reads the external cache size, while the other task reads getCacheSize.
				appCacheSize = CacheManager.getInstance().getExternalCacheSize(getApplicationWhere());
				return appCacheSize;
			}
			protected void onCacheSizeLoaded(String result){
				tv_app_cachesize.setText(result);
				if(!getFirstInitIsSuccess){
					getFirstInitIsSuccess = true;
				}else{
					stopLoading();
				}
			}
		}.execute(new Void[0]);

	}

	private void setListener() {
		tv_checkUpdate.setOnClickListener(this);
		rl_clear_current_user_cache.setOnClickListener(this);
		rl_clear_all_cache.setOnClickListener(this);
		tv_feedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_clear_current_user_cache:
				// The dialog and its listener are built on the first tap and reused afterwards.
				if(isNull(clearCurrentUserCacheDialog)){
					clearCurrentUserCacheDialog = new PromptDialog(AboutActivity.this, R.string.clear_current_user_cache, R.string.dialog_clear_current_user_cache_message, R.string.ok, R.string.cancel);
					clearCurrentUserCacheDialog.setListener(new PromptDialog.PromptListener() {
						@Override
						public void onConfirm() {
							// Kept so onDismiss can cancel it. Cancelling does not stop the
							// deletions, since nothing here checks isCancelled. onCancelled then
							// runs the same logout steps after clearing.
							currentRunAsyncTask = new AsyncTask() {
								@Override
								protected Void doInBackground(Object[] params) {
									return clearUserCache((Void[]) params);
								};

								@Override
								protected void onPostExecute(Object result) {
									onUserCacheCleared((Void) result);
								};

								@Override
								protected void onCancelled(Object result) {
									onUserCacheCleared((Void) result);
								}

								@Override
								protected void onPreExecute() {
									getmDialogUtils().showHintOnly(R.string.dialog_clear_current_user_cache);
									getmDialogUtils().show();
								}
								// Waits one second. It then deletes the rows of six stores for the
								// uid returned by getString, with ContactsDatabase losing both
								// friends and groups, and clears the app cache.
								protected Void clearUserCache(Void... params) {
									SystemClock.sleep(1000);
									String currentUid = getString("uid");
									OperateBubblingTable.getInstance(getApplicationWhere(), currentUid).deleteAllBubblings();
									ChattingHistoryTable.getInstance(getApplicationWhere(), currentUid).deleteAllMessages();
									ContactsDatabase.getInstance(getApplicationWhere(), currentUid).clearFriends();
									ContactsDatabase.getInstance(getApplicationWhere(), currentUid).clearGroups();
									OperateGroupChatTable.getInstance(getApplicationWhere(), currentUid).deleteAll();
									ChattingListTable.getInstance(getApplicationWhere(), currentUid).deleteAll();
									SysMessageTable.getInstance(getApplicationWhere(), currentUid).deleteAll();
									CacheManager.getInstance().clearAppCache();
									return null;
								}

								protected void onUserCacheCleared(Void result) {
									// Reached after completion or cancellation alike. It empties
									// the stored userName and pwd and sets isSendQuit before the
									// session is cleared and the login screen opens with autologin
									// false.
									putString("userName", "");
									putString("pwd", "");
									putBoolean("isSendQuit", true);
									getmDialogUtils().dismiss();
									getApplicationWhere().clearUserSession();
									startExitActivity(new Intent(getApplicationContext(), LoginActivity.class).putExtra("autologin", false));
								};
							}.execute(new Void[0]);
						}

						@Override
						public void onCancel() {
						}
					});
				}
				clearCurrentUserCacheDialog.show();
				break;
			case R.id.rl_clear_all_cache:
				if(isNull(clearAllCacheDialog)){
					clearAllCacheDialog = new PromptDialog(AboutActivity.this, R.string.clear_all_cache, R.string.dialog_clear_all_cache_message, R.string.ok, R.string.cancel);
					clearAllCacheDialog.setListener(new PromptDialog.PromptListener() {
						@Override
						public void onConfirm() {
							currentRunAsyncTask = new AsyncTask() {
								@Override
								protected Void doInBackground(Object[] params) {
									return clearAllCache((Void[]) params);
								};
								@Override
								protected void onPostExecute(Object result) {
									onAllCacheCleared((Void) result);
								};
								@Override
								protected void onPreExecute() {
									getmDialogUtils().showHintOnly(R.string.dialog_clear_all_cache_and_exit_app);
									getmDialogUtils().show();
								}
								protected Void clearAllCache(Void... params){
									// Waits two seconds and only then checks isCancelled. If
									// onDismiss cancels the task during the wait, nothing is
									// deleted. With no onCancelled override, onAllCacheCleared
									// then never runs and the app stays open.
									SystemClock.sleep(2000);
									if (isCancelled()) {
										return null;
									}
									CacheManager.getInstance().clearAll(getApplicationWhere());
									return null;
								}
								protected void onAllCacheCleared(Void result){
									getmDialogUtils().dismiss();
									// Runs only after clearAll has returned, so the app exits with
									// the caches already gone.
									getApplicationWhere().exitApp();
								}
							}.execute(new Void[0]);
						}

						@Override
						public void onCancel() {
						}
					});
				}
				clearAllCacheDialog.show();
				break;
			case R.id.tv_checkUpdate:
				// Asks Umeng's update agent to check right away; the toast only says that a check
				// has started.
				UmengUpdateAgent.forceUpdate(AboutActivity.this);
				showToastShort(R.string.check_for_updates);
				break;
			case R.id.tv_feedback:
				Intent intent = new Intent();
				intent.setClass(this, FeedBackActivity.class);
				FeedbackAgent agent = new FeedbackAgent(this);
				// The default conversation id from Umeng's FeedbackAgent is passed as
				// conversation_id, the extra FeedBackActivity reads.
				String conversationId = agent.getDefaultConversation().getId();
				intent.putExtra("conversation_id",conversationId);
				startEnterActivity(intent, false);
				break;
			// The left title button set up in initTitle leads back to HomeActivity.
			case R.id.tv_left:
				startExitActivity(HomeActivity.class, true);
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cancels, with interrupt, whichever clear task was stored last. This has no effect on a
		// task that has already finished, as when the completion callbacks dismiss the hint
		// themselves.
		if(!isNull(currentRunAsyncTask)){
			currentRunAsyncTask.cancel(true);
		}
	}
}
