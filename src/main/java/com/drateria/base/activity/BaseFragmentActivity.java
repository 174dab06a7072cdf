/*
 * Base class for fragment activities: onCreate sets up the window, wraps the content in a
 * SwipeBackLayout and tints the status bar, and the rest of the class offers helpers for a shared
 * title bar, page transitions, toasts, preferences and logging. Subclasses call init with the
 * activity once their layout is set. It looks up the title-bar views, makes this class their click
 * and focus listener, and ends by calling initTitle, so the title-bar setters depend on init
 * having run. Each instance registers with BaseApplication in onCreate and unregisters in
 * onDestroy, and exitApp and finishAllActivity hand off to the application's finishAllActivity.
 * Forward navigation plays the tran_next transition pair, while backward navigation and finish
 * play tran_last ones.
 */
package com.drateria.base.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateria.base.application.BaseApplication;
import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;
import com.drateria.base.util.PreferenceStore;
import com.drateria.base.util.Printer;
import com.drateria.base.util.ToastUtil;
import com.drateria.resources.ResourceIds;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Simple name of the runtime subclass, not of this base class, so each screen logs under its
     * own name.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * Created in onCreate and never null after it, so setSwipeBackEnable can be called from a
     * subclass's onCreate once super.onCreate has returned.
     */
    private SwipeBackLayout swipeBackLayout;
    private InputMethodManager inputMethodManager;
    /**
     * Taken from iv_loading's background in init, so it stays null until init has run.
     */
    private AnimationDrawable animationLoading;

    private LinearLayout ll_search;
    private ImageView iv_loading;
    private TextView tv_title;
    private TextView tv_left;
    private TextView tv_right;
    private RadioGroup rg_title;
    private RadioButton rb_title_left;
    private RadioButton rb_title_right;
    public EditText et_search;
    public ImageView tv_search;


    /**
     * Text colours for the checked and unchecked title radio buttons. onCreate sets them to black
     * and white, and setTitleRadioButtonTextColor can replace them. init and the checked-change
     * wrapper read them.
     */
    private int selectedColor;
    private int notSelectedColor;

    /**
     * Cast from getApplication in onCreate; addActivity, removeActivity and the exit helpers all
     * go through it.
     */
    public BaseApplication myApplication;

    @SuppressLint({ "InflateParams", "NewApi" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // This runs before super.onCreate because window flags and features have to be requested
        // before any content is added to the window.
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        // From API 24 up, installs a VM policy built with no detections or penalties, which
        // replaces whatever VM policy was set before.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // The window and decor backgrounds are cleared here. SwipeBackLayout.attachToActivity
        // paints the theme's windowBackground on the content view instead, so the background moves
        // with the content while it is scrolled sideways.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().getDecorView().setBackgroundDrawable(null);

        // Inflated with no parent because attachToActivity inserts it into the decor view itself.
        // Swipe-to-close then starts disabled, and a subclass must call setSwipeBackEnable(true)
        // to allow it.
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(ResourceIds.Layout.baseactivity_swipeback_layout, null);
        swipeBackLayout.attachToActivity(this);
        setSwipeBackEnable(false);

        if (Build.VERSION.SDK_INT >= 19) {
            // The translucent-status flag lets the window draw under the status bar, and the tint
            // view then colours that strip with getStatusBarColor.
            setTranslucentStatus(true);
            StatusBarTinter tintManager = new StatusBarTinter(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(getStatusBarColor()));
            // Every screen's content starts below the status bar that the tint lies on; a
            // full-screen window has no status bar.
            if (!isFullScreen()) {
                findViewById(android.R.id.content).setPadding(0, tintManager.getStatusBarHeight(), 0, 0);
            }
        }

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        myApplication = (BaseApplication) getApplication();
        selectedColor = getResources().getColor(ResourceIds.Color2.black);
        notSelectedColor = getResources().getColor(ResourceIds.Color2.white);
        // Pairs with removeActivity in onDestroy, so the application holds each instance only
        // while it is alive.
        addActivity(this);
    }

    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit with OR / AND-NOT and leaves the other
     * window flags untouched. onCreate only calls it with true, on API 19 and above.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 是否全屏
     *
     * @return
     */
    protected boolean isFullScreen() {
        // onCreate reads this twice: once to hide the title and status bar, and once to skip the
        // status-bar padding. Subclasses return true for a full-screen window.
        return false;
    }

    /**
     * 设置是否允许滑动返回
     *
     * @param swipeBackEnable
     */
    public void setSwipeBackEnable(boolean swipeBackEnable) {
        // SwipeBackLayout checks the flag on every touch event, so a change applies from the next
        // event on.
        swipeBackLayout.setSwipeEnabled(swipeBackEnable);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default close animation with no enter animation and the tran_last_exit
        // animation for the closing screen.
        overridePendingTransition(0, ResourceIds.String.tran_last_exit);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        super.finish();
        // Every finish, including those from the navigation helpers, sets this pair, and callers
        // that want another pair must call overridePendingTransition after it.
        overridePendingTransition(0, ResourceIds.String.tran_last_exit);
    }

    @Override
    protected void onDestroy() {
        // Hides the soft keyboard while the window still exists, then unregisters before the
        // framework tears the activity down.
        closeKeyboard();
        removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Any screen the system rebuilds from saved state closes itself as soon as that state has
        // been restored.
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // myApplication is assigned in onCreate. If it is null here, the app's launch intent is
        // started with CLEAR_TOP and the current process is killed, which restarts the app from
        // its entry screen.
        if (CheckUtils.isNull(myApplication)) {
            Intent it = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Colour resource of the status bar tint on API 19 and above.
     */
    abstract protected int getStatusBarColor();

    /**
     * 初始化布局内容
     *
     * @param activity
     */
    protected void init(Activity activity) {
        // All of these ids have to exist in the activity's layout, because the code below and most
        // setters use the views without a null check.
        iv_loading = (ImageView) activity.findViewById(ResourceIds.Id.iv_loading);
        tv_title = (TextView) activity.findViewById(ResourceIds.Id.tv_title);
        tv_left = (TextView) activity.findViewById(ResourceIds.Id.tv_left);
        tv_right = (TextView) activity.findViewById(ResourceIds.Id.tv_right);
        rg_title = (RadioGroup) activity.findViewById(ResourceIds.Id.rg_title);
        rb_title_left = (RadioButton) activity.findViewById(ResourceIds.Id.rb_title_left);
        rb_title_right = (RadioButton) activity.findViewById(ResourceIds.Id.rb_title_right);
        // Gives the initial colours from the current checked state. Example: when the left button
        // is checked it gets selectedColor (black by default) and the right one gets
        // notSelectedColor (white).
        if (rb_title_left.isChecked()) {
            rb_title_left.setTextColor(selectedColor);
            rb_title_right.setTextColor(notSelectedColor);
        } else {
            rb_title_left.setTextColor(notSelectedColor);
            rb_title_right.setTextColor(selectedColor);
        }
        ll_search = (LinearLayout) activity.findViewById(ResourceIds.Id.ll_search);
        et_search = (EditText) activity.findViewById(ResourceIds.Id.et_search);
        tv_search = (ImageView) activity.findViewById(ResourceIds.Id.tv_search);

        // This class is the click listener for the left, right and search views, so subclasses
        // handle those clicks by overriding onClick.
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        et_search.setOnFocusChangeListener(this);

        iv_loading.setVisibility(View.GONE);
        // The loading view's background has to be an AnimationDrawable, or this cast throws.
        animationLoading = (AnimationDrawable) iv_loading.getBackground();

        // Called last, so a subclass's initTitle can use every title-bar setter.
        initTitle();
    }

    /**
     * 初始化标题栏
     */
    protected abstract void initTitle();

    /**
     * Shows or hides the search bar first, then applies the bar background, the left drawable and
     * hint of the search field, and the search button background. All of them are resource ids.
     */
    public void setSearch(boolean isVisible, int ll_background_id, int et_compoundLeft_id, int et_hint_id, int tv_background_id) {
        setSearch(isVisible);
        ll_search.setBackgroundResource(ll_background_id);
        et_search.setCompoundDrawablesWithIntrinsicBounds(et_compoundLeft_id, 0, 0, 0);
        et_search.setHint(et_hint_id);
        tv_search.setBackgroundResource(tv_background_id);
    }

    public void setSearch(boolean isVisible) {
        if (isVisible) {
            ll_search.setVisibility(View.VISIBLE);
        } else {
            ll_search.setVisibility(View.GONE);
        }
    }

    /**
     * 设置左边按钮:可见性,左上角图片,文字
     *
     * @param isVisible
     * @param left_id
     * @param str
     */
    public void setLeft(boolean isVisible, int left_id, String str) {
        setLeftVisibility(isVisible);
        setLeftDrawableLeft(left_id);
        setLeftText(str);
    }

    public void setLeft(boolean isVisible, int left_id, int res) {
        setLeftVisibility(isVisible);
        setLeftDrawableLeft(left_id);
        setLeftText(res);
    }

    public void setLeftVisibility(boolean isVisible) {
        tv_left.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置左上角图片
     *
     * @param left_id
     */
    public void setLeftDrawableLeft(int left_id) {
        tv_left.setCompoundDrawablesWithIntrinsicBounds(left_id, 0, 0, 0);
    }

    /**
     * 设置左边文字
     *
     * @param text
     */
    public void setLeftText(String text) {
        tv_left.setText(text);
    }

    public void setLeftText (Spanned text){
        tv_left.setText(text);
    }

    /**
     * 设置左边文字
     *
     * @param res
     */
    public void setLeftText(int res) {
        tv_left.setText(res);
    }

    public void setLeftAlpha(float alpha) {
        tv_left.setAlpha(alpha);
    }

    public void startLoading() {
        // Skips when init has not run yet, because iv_loading and animationLoading are both still
        // null then.
        if (!isNull(iv_loading)) {
            iv_loading.setVisibility(View.VISIBLE);
            animationLoading.start();
        }
    }

    public void stopLoading() {
        if (!isNull(iv_loading)) {
            iv_loading.setVisibility(View.GONE);
            animationLoading.stop();
        }
    }

    /**
     * 设置标题文字
     *
     * @param text
     */
    public void setTitle(String text) {
        // A Java assert only runs when assertions are enabled; otherwise a null text goes straight
        // to setText.
        assert (text != null);
        tv_title.setText(text);
    }

    /**
     * 设置标题文字
     *
     * @param res
     */
    @Override
    public void setTitle(int res) {
        tv_title.setText(res);
    }

    /**
     * 设置标题文字
     */
    public void setTitle(SpannableString text) {
        tv_title.setText(text);
    }

    /**
     * 设置标题是否可见
     *
     * @param isVisible
     */
    public void setTitleVisibility(boolean isVisible) {
        // The plain title and the radio-button title are mutually exclusive:
        // setTitleVisibility(false) hides the text title and shows the radio group, and
        // setTitleRadioGroupVisibility below does the inverse.
        tv_title.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        rg_title.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置标题背景颜色
     *
     * @param colorId
     */
    public void setTitleBackgroundColor(int colorId) {
        // colorId is a colour resource id, resolved here to a colour value.
        tv_title.setBackgroundColor(getResources().getColor(colorId));
    }

    /**
     * 设置下拉框线性布局是否可见
     *
     * @param isVisible
     */
    public void setTitleRadioGroupVisibility(boolean isVisible) {
        rg_title.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        tv_title.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置下拉框文字颜色
     *
     * @param selectedVisibleColor
     * @param unselectedVisibleColor
     */
    public void setTitleRadioButtonTextColor(int selectedVisibleColor, int unselectedVisibleColor) {
        selectedColor = selectedVisibleColor;
        notSelectedColor = unselectedVisibleColor;
        // May be called before init. In that case it only stores the colours, and init applies
        // them when it finds the buttons.
        if (rb_title_left != null) {
            if (rb_title_left.isChecked()) {
                rb_title_left.setTextColor(selectedVisibleColor);
                rb_title_right.setTextColor(unselectedVisibleColor);
            } else {
                rb_title_left.setTextColor(unselectedVisibleColor);
                rb_title_right.setTextColor(selectedVisibleColor);
            }
        }
    }

    public void setLeftTextColor(int color) {
        tv_left.setTextColor(color);
    }

    /**
     * 设置左边下拉框的按钮背景
     *
     * @param backgroundRes
     */
    public void setTitleLeftRadioButtonBackground(int backgroundRes) {
        rb_title_left.setBackgroundResource(backgroundRes);
    }

    /**
     * 设置右边下拉框的按钮背景
     *
     * @param backgroundRes
     */
    public void setTitleRightRadioButtonBackground(int backgroundRes) {
        rb_title_right.setBackgroundResource(backgroundRes);
    }

    /**
     * 设置左边下拉框的按钮文字
     *
     * @param radioButtonRes
     */
    public void setTitleLeftRadioButtonText(int radioButtonRes) {
        rb_title_left.setText(radioButtonRes);
    }

    /**
     * 设置左边下拉框的按钮文字
     *
     * @param radioButtonRes
     */
    public void setTitleLeftRadioButtonText(String radioButtonRes) {
        rb_title_left.setText(radioButtonRes);
    }

    /**
     * 设置右边下拉框的按钮文字
     *
     * @param radioButtonRes
     */
    public void setTitleRightRadioButtonText(int radioButtonRes) {
        rb_title_right.setText(radioButtonRes);
    }

    /**
     * 设置右边下拉框的按钮文字
     *
     * @param radioButtonRes
     */
    public void setTitleRightRadioButtonText(String radioButtonRes) {
        rb_title_right.setText(radioButtonRes);
    }

    /**
     * 设置下拉框点击事件
     *
     * @param listener
     */
    public void setTitleRadioGroupOnCheckedChangeListener(final RadioGroup.OnCheckedChangeListener listener) {
        // Wraps the caller's listener. The wrapper recolours the two buttons from the new checked
        // id and then forwards the event. Since RadioGroup keeps a single listener, a later call
        // replaces both the wrapper and the earlier listener.
        rg_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rb_title_left.getId() == checkedId) {
                    rb_title_left.setTextColor(selectedColor);
                    rb_title_right.setTextColor(notSelectedColor);
                } else if (checkedId == rb_title_right.getId()) {
                    rb_title_left.setTextColor(notSelectedColor);
                    rb_title_right.setTextColor(selectedColor);
                }
                listener.onCheckedChanged(group, checkedId);
            }
        });
    }

    /**
     * 设置右边按钮
     *
     * @param isVisible
     * @param res
     */
    public void setRight(boolean isVisible, String res) {
        setRightVisibility(isVisible);
        setRightText(res);
    }

    public void setRight(boolean isVisible, int res) {
        setRightVisibility(isVisible);
        setRightText(res);
    }

    /**
     * 设置右边按钮可见性
     *
     * @param isVisible
     */
    public void setRightVisibility(boolean isVisible) {
        tv_right.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置右边文字
     *
     * @param res
     */
    public void setRightText(String res) {
        tv_right.setText(res);
    }

    /**
     * 设置右边文字
     *
     * @param res
     */
    public void setRightText(int res) {
        tv_right.setText(res);
    }

    /**
     * 获取右边View
     */
    public View getRightView() {
        return tv_right;
    }

    /**
     * Shows the right view with an empty text so that only the left compound drawable res is
     * visible.
     */
    public void setRightDrawable(int res) {
        setRightVisibility(true);
        tv_right.setText("");
        tv_right.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
    }

    public void setRightEnabled(boolean enabled) {
        tv_right.setEnabled(enabled);
        // The text turns white when enabled and gray when disabled, so the colour tracks the
        // enabled state.
        tv_right.setTextColor(getResources().getColor(enabled ? ResourceIds.Color2.white : ResourceIds.Color2.gray));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the search field is handled: the search bar and the search button are marked
        // selected while the field has focus.
        if (v.getId() == ResourceIds.Id.et_search) {
            ll_search.setSelected(hasFocus);
            tv_search.setSelected(hasFocus);
        }
    }

    protected void closeKeyboard() {
        try {
            // When no view has focus, getCurrentFocus returns null and the catch swallows the
            // resulting exception, so neither the soft input mode nor the keyboard is changed.
            IBinder iBinder = getCurrentFocus().getWindowToken();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            inputMethodManager.hideSoftInputFromWindow(iBinder, 0);
        } catch (Exception e) {
        }
    }

    /**
     * 获取软件盘的状态
     *
     * @return
     */
    protected boolean getInputMethodState() {
        // Reads the window's requested soft input mode, not whether a keyboard is on screen. It is
        // true only when the whole value equals SOFT_INPUT_STATE_VISIBLE, so any adjust bits
        // stored alongside it give false.
        int softInputMode = getWindow().getAttributes().softInputMode;
        return softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
    }

    protected void addActivity(Activity activity) {
        myApplication.addActivity(activity);
    }

    protected void removeActivity(Activity activity) {
        myApplication.removeActivity(activity);
    }

    /**
     * Same as finishAllActivity; both hand off to the application.
     */
    public void exitApp() {
        myApplication.finishAllActivity();
    }

    /**
     * 关闭所有Activity
     */
    public void finishAllActivity() {
        myApplication.finishAllActivity();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Gives every startActivityForResult, including those made through the framework's own
        // startActivity paths, the forward transition pair.
        overridePendingTransition(ResourceIds.String.tran_next_enter, ResourceIds.String.tran_next_exit);
    }

    /**
     * 启动Activity并根据boolean finish判断是否finish（主要是进入）
     */
    public void startEnterActivity(Intent intent, boolean finish) {
        // finish() sets its own (0, tran_last_exit) pair, so the forward pair is set again after
        // it; the later call decides which animation plays.
        startEnterActivity(intent);
        if (finish) {
            finish();
            overridePendingTransition(ResourceIds.String.tran_next_enter, ResourceIds.String.tran_next_exit);
        }
    }

    public void startEnterActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(ResourceIds.String.tran_next_enter, ResourceIds.String.tran_next_exit);
    }

    public void startEnterActivity(Class<?> clz, boolean finish) {
        startEnterActivity(clz);
        if (finish) {
            finish();
            overridePendingTransition(ResourceIds.String.tran_next_enter, ResourceIds.String.tran_next_exit);
        }
    }

    public void startEnterActivity(Class<?> clz) {
        startActivity(new Intent(BaseFragmentActivity.this, clz));
        overridePendingTransition(ResourceIds.String.tran_next_enter, ResourceIds.String.tran_next_exit);
    }

    /**
     * 启动Activity并根据boolean finish判断是否finish（主要是退出）
     */
    public void startExitActivity(Intent intent, boolean finish) {
        // When finish is true, finish() runs after the start and its (0, tran_last_exit) pair is
        // the last one set.
        startExitActivity(intent);
        if (finish) {
            finish();
        }
    }

    public void startExitActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(ResourceIds.String.tran_last_enter, ResourceIds.String.tran_last_exit);
    }

    public void startExitActivity(Class<?> clz, boolean finish) {
        startExitActivity(clz);
        if (finish) {
            finish();
        }
    }

    public void startExitActivity(Class<?> clz) {
        startActivity(new Intent(BaseFragmentActivity.this, clz));
        overridePendingTransition(ResourceIds.String.tran_last_enter, ResourceIds.String.tran_last_exit);
    }

    /**
     * Closes this screen and then overrides the pair that finish() set with tran_last_enter and
     * tran_last_exit.
     */
    public void startExitActivity() {
        finish();
        overridePendingTransition(ResourceIds.String.tran_last_enter, ResourceIds.String.tran_last_exit);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key's release is consumed here and closes the screen through startExitActivity
        // instead of passing to super.onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startExitActivity();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The application context is used for toasts, so the toast does not hold on to this activity.
     */
    public void showToastShort(String message) {
        ToastUtil.showShort(getApplication(), message);
    }

    public void showToastShort(int messageId) {
        ToastUtil.showShort(getApplication(), messageId);
    }

    public void showToastLong(String message) {
        ToastUtil.showLong(getApplication(), message);
    }

    public void showToastLong(int messageId) {
        ToastUtil.showLong(getApplication(), messageId);
    }

    protected boolean isNull(Object t) {
        return CheckUtils.isNull(t);
    }

    /**
     * 获取String类型数据
     *
     * @param key
     * @return String
     */
    public String getString(String key) {
        // Each preference helper fetches the PreferenceStore instance for the application and
        // delegates to it.
        return PreferenceStore.getInstance(getApplication()).getString(key);
    }

    public String getVoiceString(String key) {
        return PreferenceStore.getInstance(getApplication()).getVoiceString(key);
    }

    public void putString(String key, String value) {
        PreferenceStore.getInstance(getApplication()).putString(key, value);
    }

    /**
     * 获取Boolean类型数据
     *
     * @param key
     * @return Boolean
     */
    public Boolean getBoolean(String key) {
        // An absent key reads as false here, while getVoiceBoolean below reads an absent key as
        // true.
        return PreferenceStore.getInstance(getApplication()).getBoolean(key, false);
    }

    public Boolean getBoolean(String key, boolean defValue) {
        return PreferenceStore.getInstance(getApplication()).getBoolean(key, defValue);
    }

    public Boolean getVoiceBoolean(String key) {
        return PreferenceStore.getInstance(getApplication()).getBoolean(key, true);
    }

    public void putBoolean(String key, Boolean value) {
        PreferenceStore.getInstance(getApplication()).putBoolean(key, value);
    }

    /**
     * 获取Int类型数据
     *
     * @param key
     * @return Int
     */
    public Integer getInt(String key) {
        return PreferenceStore.getInstance(getApplication()).getInt(key);
    }

    public void putInt(String key, Integer value) {
        PreferenceStore.getInstance(getApplication()).putInt(key, value);
    }

    /**
     * 获取Float类型数据
     *
     * @param key
     * @return Float
     */
    public Float getFloat(String key) {
        return PreferenceStore.getInstance(getApplication()).getFloat(key);
    }

    public void putFloat(String key, Float value) {
        PreferenceStore.getInstance(getApplication()).putFloat(key, value);
    }

    /**
     * 获取long类型数据
     *
     * @param key
     * @return
     */
    public Long getLong(String key) {
        return PreferenceStore.getInstance(getApplication()).getLong(key);
    }

    public void putLong(String key, Long value) {
        PreferenceStore.getInstance(getApplication()).putLong(key, value);
    }

    /**
     * VERBOSE级别日志打印
     *
     * @param tag
     * @param desc
     */
    public void v(String tag, String desc) {
        // The log helpers pass tag and desc to Logger at the named level unchanged.
        Logger.v(tag, desc);
    }

    /**
     * DEBUG级别日志打印
     *
     * @param tag
     * @param desc
     */
    public void d(String tag, String desc) {
        Logger.d(tag, desc);
    }

    /**
     * INFO级别日志打印
     *
     * @param tag
     * @param desc
     */
    public void i(String tag, String desc) {
        Logger.i(tag, desc);
    }

    /**
     * Same as i, at INFO level.
     */
    public void logInfo(String tag, String desc) {
        i(tag, desc);
    }

    /**
     * WARN级别日志打印
     *
     * @param tag
     * @param desc
     */
    public void w(String tag, String desc) {
        Logger.w(tag, desc);
    }

    /**
     * ERROR级别日志打印
     *
     * @param tag
     * @param desc
     */
    public void e(String tag, String desc) {
        Logger.e(tag, desc);
    }

    public void syso(String desc) {
        // Goes through Printer rather than Logger, so it takes no tag.
        Printer.print(desc);
    }
}
