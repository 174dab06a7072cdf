/*
 * Runs the app's main screen. Five fragments share one container and are switched by hiding and
 * showing them: four bottom tabs pick among them, and a title radio group chooses between the
 * friend and group contact lists. A search box filters the user's friends by remark or nickname
 * into a result list, and tapping a result opens that friend's location screen. onCreate injects
 * views, registers EventBus and five broadcast receivers, binds and starts services, builds the
 * fragments, and marks unsent chats of the current user as failed. onDestroy undoes these steps,
 * stops the push service once, and releases the per-user tables keyed by currentUid.
 */
package com.drateria.locationmanager.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.AddFriendOrGroupOrCreateGroupActivity;
import com.drateria.locationmanager.adapter.SearchAdapter;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.base.WhereBaseFragmentActivity;
import com.drateria.locationmanager.bean.MessageEvent;
import com.drateria.locationmanager.chat.ContactsFragment;
import com.drateria.locationmanager.chat.ContactsGroupFragment;
import com.drateria.locationmanager.chat.MsgListFragment;
import com.drateria.locationmanager.chat.audio.BadgeUtils;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.chat.cache.ChattingHistoryTable;
import com.drateria.locationmanager.chat.cache.ChattingListTable;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.chat.cache.OperateBubblingTable;
import com.drateria.locationmanager.chat.cache.OperateGroupChatTable;
import com.drateria.locationmanager.chat.cache.SysMessageTable;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.location.LocationFragment;
import com.drateria.locationmanager.location.activity.FriendLocationShowActivity;
import com.drateria.locationmanager.popupwindow.ExitAppPopup;
import com.drateria.locationmanager.receiver.ConnectStateBroadcastReceiver;
import com.drateria.locationmanager.receiver.ConnectionClosedBroadcastReceiver;
import com.drateria.locationmanager.receiver.RequestOutTimeBroadcastReceiver;
import com.drateria.locationmanager.receiver.UserRepeatLoginBroadcastReceiver;
import com.drateria.locationmanager.service.CiiiService;
import com.drateria.locationmanager.service.FechOfflineMessageService;
import com.drateria.locationmanager.service.PushService;
import com.drateria.locationmanager.setting.SettingFragment;
import com.drateria.locationmanager.util.EmojiChecker;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类的用途：主页activiy
 */
public class HomeActivity extends WhereBaseFragmentActivity implements DialogInterface.OnDismissListener, TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    public  String                           TAG                            = getClass().getSimpleName();
    @ViewInject(R.id.tv_not_net)
    private TextView tv_not_net;
    @ViewInject(R.id.tv_home_recent)
    private TextView                         tv_home_recent;
    @ViewInject(R.id.tv_main_notread_count)
    private TextView                         tv_main_notread_count;
    @ViewInject(R.id.tv_home_contacts)
    private TextView                         tv_home_contacts;
    @ViewInject(R.id.tv_home_location)
    private TextView                         tv_home_location;
    @ViewInject(R.id.tv_home_setting)
    private TextView                         tv_home_setting;
    private Fragment msgListFragment;
    private Fragment contactsAllFragment;
    private Fragment contactsGroupFragment;
    private Fragment locationFragment;
    private Fragment settingFragment;

    /**
     * Remembers which contacts sub-list was last chosen in the title radio group, so returning to
     * the contacts tab shows the friend list (true) or the group list (false).
     */
    private boolean                          isAllContactsPressed           = true;
    /**
     * These index constants fix each fragment's slot in the fragments list; initData inserts them
     * in ascending order 0..4, so each add(index, ...) lands at the end of the list.
     */
    private final static int                 INDEX_FRAGMENT_LIST_MSG        = 0;
    private final static int INDEX_FRAGMENT_CONTACTS_FRIENDS = 1;
    private final static int INDEX_FRAGMENT_CONTACTS_GROUP   = 2;
    private final static int INDEX_FRAGMENT_LOCATION         = 3;
    private final static int                 INDEX_FRAGMENT_SETTING         = 4;
    private ArrayList<Fragment>              fragments                      = new ArrayList<Fragment>(5);
    private FragmentManager                  fManager;

    /**
     * Also read by onClick on the banner: only state 0 opens system settings.
     */
    private int                              netWorkState                   = 1;               //0:网络不可用,1:连接正常,-1连接超时,-2连接关闭
    private ExitAppPopup                     exitAppPopupWindow;
    private EmojiChecker emojiCheckUtils;
    /**
     * Index of the bottom tab whose icon is currently drawn pressed; it starts at 0 because
     * initData shows the message list first.
     */
    private int                              lastChangeIndex                = 0;
    /**
     * Both drawable arrays and textViews are indexed 0..3 in the same tab order (recent, contacts,
     * location, setting); changeNavigationState relies on that match.
     */
    private int[]                            normalStates                   = new int[]{R.drawable.tabbar_normal_00, R.drawable.tabbar_normal_01, R.drawable.tabbar_normal_02, R.drawable.tabbar_normal_03};
    private int[]                            pressedStates                  = new int[]{R.drawable.tabbar_pressed_00, R.drawable.tabbar_pressed_01, R.drawable.tabbar_pressed_02, R.drawable.tabbar_pressed_03};
    private ConnectStateBroadcastReceiver    connectStateBroadcastReceiver;
    private UserRepeatLoginBroadcastReceiver userRepeatLoginBroadcastReceiver;
    private RequestOutTimeBroadcastReceiver  requestOutTimeBroadcastReceiver;
    private ConnectionClosedBroadcastReceiver connectionClosedBroadcastReceiver;
    /**
     * Time of the first back press in the current two-press sequence; backDownCount counts presses
     * inside the 1500 ms window.
     */
    private long                             firstDownTime;
    private int                              backDownCount                  = 0;
    /**
     * Id of the last clicked view; onClick ignores a second click on the same bottom tab so the
     * tab is not rebuilt again.
     */
    private int                              currentClickId                 = 0;

    @ViewInject(R.id.lv_loc_search_res)
    private ListView    lv_loc_search_res; // 搜索的结果显示列表
    private SearchAdapter searchResultAdapter; // 搜索结果适配器
    /**
     * Loaded from ContactsDatabase on first use by the search button or by typing, then reused;
     * onItemClick indexes it when the list shows all friends.
     */
    private List<FriendInfo> frdInfos; // 公用的要被搜索的好友列表，
    private String currentUid;

    private TextView[]       textViews;

    /**
     * When the system locale changes, every activity of the app is finished so screens are rebuilt
     * with the new language resources.
     */
    private BroadcastReceiver mReceiver        = new BroadcastReceiver() {
                                                   @Override
                                                   public void onReceive(Context context, Intent intent) {
                                                       Logger.debug("TAG", "HomeActivity.onReceive: intent=" + intent);
                                                       if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                                                           WhereApplication application = (WhereApplication) context.getApplicationContext();
                                                           application.finishAllActivities();
                                                       }
                                                   }
                                               };
    /**
     * 绑定服务的Conn
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug("TAG", "HomeActivity.onServiceDisconnected: name=" + name);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.debug("TAG", "HomeActivity.onServiceConnected: name=" + name + ", service=" + service);
        }
    };

    /**
     * 好友搜索框
     */
    private boolean          isShowingSearchRes             = false;
    /**
     * Reused across keystrokes: cleared and refilled on each non-empty, emoji-free input;
     * onItemClick reads it when the search adapter is shown.
     */
    private List<FriendInfo> frdInfoSearch = null;

    @Override
    protected void initTitle() {
        setTitle(R.string.home_chat);
        setTitleRadioButtonTextColor(getResources().getColor(R.color.text_3_pressed), getResources().getColor(R.color.text_6));
        setTitleLeftRadioButtonText(R.string.home_friend);
        setTitleLeftRadioButtonBackground(R.drawable.selector_title_friend);
        setTitleRightRadioButtonText(R.string.home_group);
        setTitleRightRadioButtonBackground(R.drawable.selector_title_group);
        setTitleRadioGroupOnCheckedChangeListener(this);
        setRightDrawable(R.drawable.selector_btn_addfriend);
        setRightEnabled(true);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The fragments list is empty only if this instance has not run initData; the check keeps
        // fragments and listeners from being created a second time.
        if (fragments.isEmpty()) {
            initData();
            setListener();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("TAG", "HomeActivity.onCreate: ");
        setContentView(R.layout.activity_home);
        // Views must be injected before init, initData and setListener, which all dereference the
        // injected TextViews and ListView.
        ViewUtils.inject(this);
        EventBus.getDefault().register(this);
        init(this);
        //注册网络连接广播接收器
        IntentFilter filter = new IntentFilter();
        // Each receiver registered here is unregistered in onDestroy; the matching pairs must stay
        // in step or unregisterReceiver throws for one that was never registered.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectStateBroadcastReceiver = new ConnectStateBroadcastReceiver();
        registerReceiver(connectStateBroadcastReceiver, filter);
        //注册用户重复登录广播接收器
        userRepeatLoginBroadcastReceiver = new UserRepeatLoginBroadcastReceiver();
        IntentFilter repeatfilter = new IntentFilter();
        repeatfilter.addAction("com.drateria.locationmanager.userrepeatloginbroadcastreceiver");
        registerReceiver(userRepeatLoginBroadcastReceiver, repeatfilter);
        //注册服务端连接关闭广播接收器
        connectionClosedBroadcastReceiver = new ConnectionClosedBroadcastReceiver();
        IntentFilter connectionclosedfilter = new IntentFilter();
        connectionclosedfilter.addAction("com.drateria.locationmanager.connectionclosedbroadcastreceiver");
        registerReceiver(connectionClosedBroadcastReceiver, connectionclosedfilter);
        //注册请求超时广播接收器
        requestOutTimeBroadcastReceiver = new RequestOutTimeBroadcastReceiver();
        IntentFilter requestOutTimeFilter = new IntentFilter();
        requestOutTimeFilter.addAction("com.drateria.locationmanager.requestouttimebroadcastreceiver");
        registerReceiver(requestOutTimeBroadcastReceiver, requestOutTimeFilter);
        //监听手机语言切换
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mReceiver, intentFilter);
        // 绑定service
        bindService(new Intent(this, CiiiService.class), conn, Context.BIND_AUTO_CREATE);
        initData();
        emojiCheckUtils = new EmojiChecker();
        setListener();
        //启动推送和聊天服务
        startService(new Intent(this, PushService.class));
        startService(new Intent(this, FechOfflineMessageService.class));
        // Resets the flag so that the next logoutXmpp, run from onDestroy, stops PushService
        // exactly once.
        putBoolean("isLogoutXmpp", false);
        // The uid from the application's user info is preferred; when it is null or empty, the uid
        // saved under "uid" is used. Every per-user table opened here and in closeUserDataBase is
        // keyed by this value.
        currentUid = getApplicationWhere().getUserInfo().getUid();
        if (isNull(currentUid)) {
            currentUid = getString("uid");
        }
        Logger.debug("TAG", "HomeActivity.onCreate: curentUid=" + currentUid);
        // Messages still pending from an earlier session are marked failed, in both the one-to-one
        // chat history and the group chat table.
        ChattingHistoryTable.getInstance(getApplication(), currentUid).markUnsentAsFailed();
        OperateGroupChatTable.getInstance(getApplicationWhere(), currentUid).markUnsentAsFailed();
        initDialogUtils(this);
        getmDialogUtils().setOnDismissListener(this);
    }

    @Override
    protected void onRestart() {
        Logger.debug("TAG", "HomeActivity.onRestart: ");
        super.onRestart();
        checkConnection();
    }

    @Override
    protected void onPause() {
        Logger.debug("TAG", "HomeActivity.onPause: ");
        super.onPause();
    }

    private void checkConnection() {
    }

    /**
     * 设置网络不可用
     */
    public void setNetWorkState(boolean isConnected) {
        // Shows or hides the "network not available" banner and sets netWorkState to 0; the tag
        // mirrors the state code on the view.
        tv_not_net.setText(R.string.network_is_not_available);
        tv_not_net.setTag(0);
        netWorkState = 0;
        tv_not_net.setVisibility(isConnected ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置网络超时
     */
    public void setNetWorkOvertime() {
        // Records state -1 and clears AppConfig.retryOnFail, then shows the timeout banner.
        tv_not_net.setText(R.string.network_timeout);
        tv_not_net.setTag(-1);
        netWorkState = -1;
        AppConfig.retryOnFail = false;
        tv_not_net.setVisibility(View.VISIBLE);
    }

    /**
     * 设置服务端连接关闭
     */
    public void connectionIsClosed() {
        // Records state -2 and clears AppConfig.retryOnFail, then shows the banner that asks the
        // user to tap to reconnect.
        tv_not_net.setText(R.string.click_link_server);
        tv_not_net.setTag(-2);
        netWorkState = -2;
        AppConfig.retryOnFail = false;
        tv_not_net.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏网络异常提示框
     */
    public void hindConnectionException() {
        tv_not_net.setVisibility(View.GONE);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        fManager = getSupportFragmentManager();
        // The order of textViews must match the tab indices 0..3 passed to changeNavigationState
        // and the drawable arrays.
        textViews = new TextView[4];
        textViews[0] = tv_home_recent;
        textViews[1] = tv_home_contacts;
        textViews[2] = tv_home_location;
        textViews[3] = tv_home_setting;
        msgListFragment = new MsgListFragment();
        contactsAllFragment = new ContactsFragment();
        contactsGroupFragment = new ContactsGroupFragment();
        locationFragment = new LocationFragment();
        settingFragment = new SettingFragment();
        fragments.add(INDEX_FRAGMENT_LIST_MSG, msgListFragment);
        fragments.add(INDEX_FRAGMENT_CONTACTS_FRIENDS, contactsAllFragment);
        fragments.add(INDEX_FRAGMENT_CONTACTS_GROUP, contactsGroupFragment);
        fragments.add(INDEX_FRAGMENT_LOCATION, locationFragment);
        fragments.add(INDEX_FRAGMENT_SETTING, settingFragment);

        // All five fragments are attached to the same container in one transaction; they stay
        // attached for the activity's life and are switched only by hide and show.
        FragmentTransaction fragmentTransaction = fManager.beginTransaction();
        fragmentTransaction.add(R.id.ll_fragment_content, msgListFragment);
        fragmentTransaction.add(R.id.ll_fragment_content, contactsAllFragment);
        fragmentTransaction.add(R.id.ll_fragment_content, contactsGroupFragment);
        fragmentTransaction.add(R.id.ll_fragment_content, locationFragment);
        fragmentTransaction.add(R.id.ll_fragment_content, settingFragment);
        fragmentTransaction.commit();
        showFragment(msgListFragment);
    }

    /**
     * 显示Fragment
     *
     * @param showfragment
     */
    private void showFragment(Fragment showfragment) {
        if (CheckUtils.isValid(fManager)) {
            Logger.error("TAG", "HomeActivity.showFragment: 没有初始化FramentManager");
        } else {
            FragmentTransaction fragmentTransaction = fManager.beginTransaction();
            // Hides every listed fragment except the target, compared by reference, so exactly one
            // fragment is visible after the commit.
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) != showfragment) {
                    fragmentTransaction.hide(fragments.get(i));
                }
            }
            fragmentTransaction.show(showfragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onResume() {
        Logger.debug("TAG", "HomeActivity.onResume: ");
        super.onResume();
        // 清除通知栏消息
        ((WhereApplication) getApplication()).notificationManager.cancelAll();
        // The unread count is re-read from the database on every resume, so the badge reflects
        // messages handled on other screens.
        updateNotreadState();
        // 启动订阅消息服务
        startService(new Intent(this, PushService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug("TAG", "HomeActivity.onStart: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("TAG", "HomeActivity.onStop: ");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.debug("TAG", "HomeActivity.onTrimMemory: level=" + level);
    }

    @Override
    protected void onDestroy() {
        Logger.debug("TAG", "HomeActivity.onDestroy: ");
        // Each fragment's onDestroy is called directly; an exception from one fragment is printed,
        // so the remaining fragments and the cleanup below still run.
        for (Fragment fragment : fragments) {
            try {
                fragment.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ((WhereApplication) getApplication()).notificationManager.cancelAll();
        // 注销广播监听器
        unregisterReceiver(connectStateBroadcastReceiver);
        unregisterReceiver(userRepeatLoginBroadcastReceiver);
        unregisterReceiver(requestOutTimeBroadcastReceiver);
        unregisterReceiver(connectionClosedBroadcastReceiver);
        unregisterReceiver(mReceiver);
        // unbind the service
        unbindService(conn);
        // Stops PushService only if it was not already stopped in this session; the preference
        // flag makes the call run once.
        logoutXmpp();
        TAG = null;
        EventBus.getDefault().unregister(this);
        // Per-user tables are released after the EventBus unregister and before super.onDestroy.
        closeUserDataBase();
        super.onDestroy();
    }

    /**
     * 关闭用户数据库
     */
    private void closeUserDataBase() {
        // Releases the six per-user table singletons. It uses the same currentUid as onCreate, so
        // it acts on the instances that onCreate and the search code opened.
        OperateBubblingTable.getInstance(getApplicationWhere(), currentUid).release();
        ChattingHistoryTable.getInstance(getApplicationWhere(), currentUid).release();
        ContactsDatabase.getInstance(getApplicationWhere(), currentUid).release();
        OperateGroupChatTable.getInstance(getApplicationWhere(), currentUid).release();
        ChattingListTable.getInstance(getApplicationWhere(), currentUid).release();
        SysMessageTable.getInstance(getApplicationWhere(), currentUid).release();
    }

    /**
     * 断开链接
     */
    public void logoutXmpp() {
        // The "isLogoutXmpp" preference is false after onCreate. The first call sets it to true
        // and stops PushService; later calls see true and do nothing until the next onCreate
        // resets it.
        boolean isLogoutXmpp = getBoolean("isLogoutXmpp", false);
        if (isLogoutXmpp == false) {
            putBoolean("isLogoutXmpp", true);
            Logger.debug("FechOfflineMessageService", "HomeActivity.logoutXmpp: stopService");
            //断开链接
            stopService(new Intent(this, PushService.class));
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //如果检测到手机切回桌面排除在外
                if (System.currentTimeMillis() - firstDownTime > 1500) {
                    backDownCount = 0;
                }
                backDownCount++;
                i(TAG, "第" + backDownCount + "次点击返回键 ");
                // On the second press within the window the app moves to the home screen instead
                // of finishing this activity, and the count is cleared for the next sequence.
                if (backDownCount == 2) {
                    backToHome();
                    backDownCount = 0;
                } else if (backDownCount == 1) {
                    firstDownTime = System.currentTimeMillis();
                    showToastShort(R.string.again_click_back_go_to_desktop);
                }
                // 返回键由本页面处理，不交给系统
                return true;
            case KeyEvent.KEYCODE_MENU:
                // The exit popup is created lazily on the first menu press and reused; each later
                // menu press toggles it between shown and dismissed.
                if (exitAppPopupWindow == null) {
                    exitAppPopupWindow = new ExitAppPopup(this, this);
                }
                if (exitAppPopupWindow.isShowing()) {
                    exitAppPopupWindow.dismiss();
                } else {
                    exitAppPopupWindow.showAtLocation(tv_not_net, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void backToHome() {
        // Sets the global offline flag, then launches the launcher's home screen, so this activity
        // stays alive in the background.
        AppConfig.offlineMode = true;
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        tv_not_net.setOnClickListener(this);
        tv_home_recent.setOnClickListener(this);
        tv_home_contacts.setOnClickListener(this);
        tv_home_location.setOnClickListener(this);
        tv_home_setting.setOnClickListener(this);
        // et_search and tv_search are not declared in this class, so they must be set up before
        // this runs; text changes are handled by afterTextChanged.
        et_search.addTextChangedListener(this);
        tv_search.setOnClickListener(this);
        lv_loc_search_res.setOnItemClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switches between the friend and group contact fragments and remembers the choice for the
        // next time the contacts tab is opened.
        switch (checkedId) {
            case R.id.rb_title_left:
                isAllContactsPressed = true;
                showFragment(contactsAllFragment);
                break;
            case R.id.rb_title_right:
                isAllContactsPressed = false;
                showFragment(contactsGroupFragment);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        //快速多次点击只显示一次
        if (currentClickId == v.getId()
                && (v.getId() == R.id.tv_home_recent || v.getId() == R.id.tv_home_contacts || v.getId() == R.id.tv_home_location || v.getId() == R.id.tv_home_setting)) {
        } else {
            currentClickId = v.getId();
            switch (v.getId()) {
                // The banner's behaviour depends on netWorkState: 0 opens the system settings
                // screen.
                case R.id.tv_not_net:
                    if (netWorkState == 0) {
                        //启动网络设置工具
                        startEnterActivity(new Intent(android.provider.Settings.ACTION_SETTINGS), false);
                    } else if (netWorkState == -1) {
                        checkConnection();
                    } else if (netWorkState == -2) {
                        checkConnection();
                    }
                    break;
                case R.id.tv_home_recent:
                    // Leaving for the message tab turns off the search bar, hides any result list
                    // and clears typed text before the fragment is switched.
                    setSearch(false);
                    hiddenSearchFrdRes();
                    clearSearch();
                    setTitle(R.string.home_chat);
                    changeNavigationState(0);
                    showFragment(msgListFragment);
                    break;
                case R.id.tv_home_contacts:
                    setSearch(false);
                    hiddenSearchFrdRes();
                    clearSearch();
                    changeNavigationState(1);
                    // Restores whichever contacts sub-list the radio group last selected.
                    if (isAllContactsPressed) {
                        showFragment(contactsAllFragment);
                    } else {
                        showFragment(contactsGroupFragment);
                    }
                    break;
                case R.id.tv_home_location:
                    // The location tab opens only when the "setting_location" preference is true
                    // (the default). Otherwise a toast is shown and the tab icon and fragment stay
                    // as they were.
                    boolean isLocation = getBoolean("setting_location", true);
                    if (isLocation) {
                        // Turns the search bar on with the location-tab background, icons and
                        // hint; typing into it drives afterTextChanged.
                        setSearch(true,
                                R.drawable.shape_location_bg,
                                R.drawable.selector_nav_search,
                                R.string.location_hint,
                                R.drawable.selector_nav_people);
                        changeNavigationState(2);
                        showFragment(locationFragment);
                    } else {
                        //通知用户应该去打开定位
                        showToastShort(R.string.other_location_model_toast);
                    }
                    break;
                case R.id.tv_home_setting:
                    changeNavigationState(3);
                    setTitle(R.string.home_mine);
                    setSearch(false);
                    hiddenSearchFrdRes();
                    clearSearch();
                    showFragment(settingFragment);
                    break;
                case R.id.btn_exitapp:
                    if (exitAppPopupWindow != null) {
                        exitAppPopupWindow.dismiss();
                    }
                    // Shows the exit dialog, finishes all of the app's activities, and then
                    // dismisses the dialog, all in this one click.
                    getmDialogUtils().showTitleAndHint(R.string.menu, R.string.exit_app);
                    getmDialogUtils().show();
                    WhereApplication application = (WhereApplication) getApplication();
                    application.finishAllActivities();
                    getmDialogUtils().dismiss();
                    break;
                case R.id.tv_right: // 跳转添加联系人页面
                    startEnterActivity(AddFriendOrGroupOrCreateGroupActivity.class, false);
                    break;
                case R.id.tv_search:
                    closeKeyboard();
                    //判断搜索框和搜索结果是否显示
                    if (isShowingSearchRes) {
                        hiddenSearchFrdRes();
                    } else {
                        // 好友列表未加载时从数据库读取
                        if (isNull(frdInfos)) {
                            // Friends are read from the current user's database only on first use;
                            // later clicks reuse the cached list.
                            frdInfos = ContactsDatabase.getInstance(getApplicationWhere(), currentUid).queryAllFriends();
                        }
                        // Opening the search shows every friend. This adapter is not
                        // searchResultAdapter, so onItemClick indexes frdInfos for it.
                        lv_loc_search_res.setAdapter(new SearchAdapter(HomeActivity.this, frdInfos));
                        showSearchFrdRes();
                    }
                    break;
            }
            //如果点击按钮显示指定的标题
            if (v.getId() == R.id.tv_home_recent || v.getId() == R.id.tv_home_contacts || v.getId() == R.id.tv_home_location || v.getId() == R.id.tv_home_setting) {
                if (v.getId() == R.id.tv_home_contacts) {
                    setRightVisibility(true);
                    setTitleVisibility(false);
                    setTitleRadioGroupVisibility(true);
                } else if (v.getId() == R.id.tv_home_recent) {
                    setTitleRadioGroupVisibility(false);
                    setRightVisibility(true);
                    setTitleVisibility(true);
                } else if (v.getId() == R.id.tv_home_setting || getBoolean("setting_location", true)) {
                    setRightVisibility(false);
                    setTitleRadioGroupVisibility(false);
                    setTitleVisibility(true);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("TAG", "HomeActivity.onActivityResult: ");
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to every fragment in the list, whether or not it is visible, so
        // each fragment must check the request code itself.
        for (int i = 0; i < fragments.size(); i++)
            fragments.get(i).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.debug("TAG", "HomeActivity.onRequestPermissionsResult: ");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < fragments.size(); i++)
            fragments.get(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @SuppressLint("NewApi")
    private void changeNavigationState(int index) {
        // Only the previous and new tab icons are swapped. Example: going from tab 0 to tab 2
        // resets textViews[0] to normalStates[0], then draws textViews[2] with pressedStates[2].
        // Indexes outside 0..3 would overrun the arrays.
        if (lastChangeIndex != index) {
            textViews[lastChangeIndex].setCompoundDrawablesRelativeWithIntrinsicBounds(0, normalStates[lastChangeIndex], 0, 0);
            lastChangeIndex = index;
            textViews[index].setCompoundDrawablesRelativeWithIntrinsicBounds(0, pressedStates[index], 0, 0);
        }
    }

    /**
     * 更新未读消息状态
     */
    public void updateNotreadState() {
        //更新未读消息数量
        int notreadCount = OperateBubblingTable.getInstance(getApplicationWhere(), currentUid).getNotReadCount();
        Logger.debug("TAG", "HomeActivity.updateNotreadState: notreadCount=" + notreadCount);
        BadgeUtils.setBadgeCount(this, notreadCount);
        if (notreadCount == 0) {
            tv_main_notread_count.setVisibility(View.GONE);
        } else {
            // The counter text is capped: 5 shows "5", 150 shows "99+", and 0 hides the view
            // instead.
            tv_main_notread_count.setText(notreadCount > 99 ? "99+" : String.valueOf(notreadCount));
            tv_main_notread_count.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Runs on the main thread, so the result list can be hidden directly whenever any sender posts
     * an event asking to hide the search.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.isHiddenSearch()) {
            hiddenSearchFrdRes();
        }
    }

    /**
     * 搜索框清空输入
     */
    private void clearSearch() {
        // Text is cleared only when present. Setting it to "" triggers afterTextChanged, which
        // hides the result list.
        if (et_search != null) {
            if (et_search.getText().length() > 0) {
                i(TAG, "搜索输入框:" + et_search.getText());
                et_search.setText("");
                i(TAG, "搜索输入框:" + et_search.getText());
            }
        }
    }

    /**
     * 显示好朋友搜索结果
     */
    private void showSearchFrdRes() {
        lv_loc_search_res.setVisibility(View.VISIBLE);
        isShowingSearchRes = true;
    }

    /**
     * 隐藏好朋友搜索结果
     */
    public void hiddenSearchFrdRes() {
        lv_loc_search_res.setVisibility(View.GONE);
        isShowingSearchRes = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty input hides the results. Input containing emoji shows a toast and hides them.
        // Anything else filters the friend list.
        if ("".equals(s.toString())) {
            // 当输入框什么都没有的时候，隐藏搜索结果的listView
            hiddenSearchFrdRes();
        } else if (emojiCheckUtils.containsEmoji(s.toString())) {
            showToastShort(R.string.not_use_emoji);
            hiddenSearchFrdRes();
        } else {
            if (frdInfos == null) {
                // This lazy load uses the stored "uid" preference, not currentUid, and only runs
                // if the friend list was not loaded earlier.
                frdInfos = ContactsDatabase.getInstance(getApplicationWhere(), getString("uid")).queryAllFriends();
            }
            i(TAG, "位置页 搜索好友输入框内的文字:" + s.toString());
            // 显示搜索结果
            if (isNull(frdInfoSearch)) {
                frdInfoSearch = new ArrayList<FriendInfo>();
            }
            // A friend matches when its remark or nickname contains the input as a case-sensitive
            // substring. For example, "Li" matches a nickname "Lily" but not "lily". The HashSet
            // drops duplicate entries, so result order follows the set's iteration order rather
            // than the database order.
            Set<FriendInfo> frdSet = new HashSet<FriendInfo>();
            for (FriendInfo friendInfo : frdInfos) {
                // 在已有好友中查找，查找条件为'备注'或'昵称'
                if (friendInfo.getMark().contains(s.toString()) || friendInfo.getNm().contains(s.toString())) {
                    frdSet.add(friendInfo);
                }
            }
            i(TAG, "frdSet.toString():" + frdSet.toString());
            frdInfoSearch.clear();
            boolean isCanAdd = frdInfoSearch.addAll(frdSet);
            i(TAG, "isCanAdd：" + isCanAdd);
            // A new adapter is built for each non-empty match set and kept in searchResultAdapter,
            // so onItemClick can tell the filtered list from the full list. No matches hides the
            // list.
            if (frdInfoSearch.size() > 0) {
                searchResultAdapter = new SearchAdapter(HomeActivity.this, frdInfoSearch);
                lv_loc_search_res.setAdapter(searchResultAdapter);
                showSearchFrdRes();
            } else {
                hiddenSearchFrdRes();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 取当前列表实际显示的数据（过滤结果或全部好友）
        List<FriendInfo> shownInfos = parent.getAdapter() == searchResultAdapter ? frdInfoSearch : frdInfos;
        FriendInfo friendInfo = shownInfos.get(position);
        Intent it_friend_location_show = new Intent(this, FriendLocationShowActivity.class);
        // The "whos_data" marker and the FriendInfo extra tell FriendLocationShowActivity what
        // opened it and which friend to display; FriendInfo must be serializable or parcelable to
        // travel in the Intent.
        it_friend_location_show.putExtra("whos_data", "locfg_onitem");
        // 将friendInfo的数据传递出去,到显示界面显示并利用
        it_friend_location_show.putExtra("data_content", friendInfo);
        startEnterActivity(it_friend_location_show, false);
        hiddenSearchFrdRes();
    }
}
