/*
 * Shows a three-page guide pager on first launch (stored "isFirst" flag false) or a fading logo on
 * later launches, and every path ends in startHome. startHome saves the flag as true and asks for
 * runtime permissions with request code 100. The methods tagged for that code both end in
 * enterHome, which opens LoginActivity. On the last guide page a Timer counts down on the skip
 * button and starts home by itself. The timer is cancelled when the user leaves that page and when
 * the activity is destroyed.
 */
package com.drateria.locationmanager.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drateria.base.view.indicator.CirclePageIndicator;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.adapter.ViewPagerAdapter;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.util.PermissionUtil;
import com.drateria.locationmanager.util.RequestCodeDenied;
import com.drateria.locationmanager.util.RequestCodeGranted;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends WhereBaseActivity implements ViewPager.OnPageChangeListener, Animation.AnimationListener {

    private ArrayList<View> views;
    /**
     * Seconds left in the auto-skip countdown shown on the skip button; reset to 3 each time the
     * last guide page is selected.
     */
    private int timeCount = 3;
    /**
     * Non-null only while a countdown runs; cancelled and cleared when the user leaves the last
     * page and in onDestroy.
     */
    private Timer timer;
    @ViewInject(R.id.iv_splashactivity_icon)
    private ImageView iv_splashactivity_icon;
    @ViewInject(R.id.iv_splashactivity_alpha)
    private ImageView iv_splashactivity_alpha;
    @ViewInject(R.id.viewpager)
    private ViewPager viewpager;
    @ViewInject(R.id.bt_immediate_experience)
    private Button bt_immediate_experience;
    @ViewInject(R.id.bt_skip)
    private Button bt_skip;
    @ViewInject(R.id.cpi_navigation_indicator)
    private CirclePageIndicator cpi_navigation_indicator;

    @Override
    protected boolean isFullScreen() {
        // Full screen only once the guide has been seen, which means only on the logo-animation
        // path.
        return getBoolean("isFirst");
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Fills the @ViewInject fields; it must run after setContentView and before setListener,
        // which uses bt_skip.
        ViewUtils.inject(this);
        initUmeng();
        setListener();
        boolean isFirst = getBoolean("isFirst");
        // First launch shows the guide pager; otherwise the fade animation runs and its end calls
        // startHome.
        if (!isFirst) {
            initViewPagerData();
        } else {
            initAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Offline mode is switched off every time this screen comes to the front.
        AppConfig.offlineMode = false;
    }

    /**
     * The flag is stored before the permission request, so the countdown's check sees true and
     * does not start home a second time.
     */
    private void startHome() {
        //设置已经启动引导界面
        putBoolean("isFirst", true);


        Log.i("TAG", "SplashActivity.startHome: startPermission");
        //申请应用所需权限
        PermissionUtil.requestPermissions4(this, 100, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO"});
    }

    @RequestCodeDenied(requestCode = 100)
    private void permissionDeny() {
        Log.i("SplashActivity", "===requestCode===" + "失败！");
        showToastLong(getString(R.string.permission_about_app)
                + getString(R.string.any_permission_denied));
        enterHome();
    }

    @RequestCodeGranted(requestCode = 100)
    private void enterHome() {
        Log.i("SplashActivity", "===requestCode===" + "成功！");
        startEnterActivity(LoginActivity.class, true);
    }

    private void initUmeng() {
        //umeng统计
        MobclickAgent.enableEncrypt(false);
        MobclickAgent.setDebugMode(false);
    }

    private void setListener() {
        // Only the skip button is wired here; the experience button is wired in initViewPagerData
        // because it exists only on the guide path.
        bt_skip.setOnClickListener(this);
    }

    private void initViewPagerData() {
        bt_skip.setVisibility(View.VISIBLE);
        views = new ArrayList<View>();
        bt_immediate_experience.setOnClickListener(this);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(views);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        int[] iconIds = {R.drawable.lm_1, R.drawable.lm_2, R.drawable.lm_3};
        // One page per drawable, each stretched to fill the pager with FIT_XY.
        for (int i = 0; i < iconIds.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(iconIds[i]);
            views.add(iv);
        }
        viewpager.setAdapter(viewPagerAdapter);
        cpi_navigation_indicator.setViewPager(viewpager);
        // The indicator is attached to the pager and forwards page changes, so onPageSelected
        // below receives them through it.
        cpi_navigation_indicator.setOnPageChangeListener(this);
    }

    private void initAnimation() {
        // Fades from 10% to full opacity over 1000 ms; fillAfter keeps the final alpha, and this
        // activity as listener gets onAnimationEnd.
        AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
        aa.setAnimationListener(this);
        aa.setDuration(1000);
        aa.setFillAfter(true);
        viewpager.setVisibility(View.GONE);
        cpi_navigation_indicator.setVisibility(View.GONE);
        iv_splashactivity_icon.setVisibility(View.VISIBLE);
        iv_splashactivity_alpha.setVisibility(View.VISIBLE);
        // Both images share one animation instance and its listener.
        iv_splashactivity_icon.startAnimation(aa);
        iv_splashactivity_alpha.setAnimation(aa);
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // With three pages the last index is 2; reaching it starts the countdown and shows the
        // experience button.
        if (arg0 == views.size() - 1) {
            timeCount = 3;
            cpi_navigation_indicator.setVisibility(View.GONE);
            bt_immediate_experience.setVisibility(View.VISIBLE);
            bt_skip.setText(getResources().getString(R.string.skip) + "(" + timeCount + ")");
            timer = new Timer();
            // First tick after 1000 ms, then every 1000 ms: the label shows (2) at 1 s and (1) at
            // 2 s, and at 3 s it returns to plain text and startHome runs.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on a background thread, so the label and the counter are
                    // updated on the UI thread.
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            timeCount--;
                            if (timeCount > 0) {
                                bt_skip.setText(getResources().getString(R.string.skip) + "(" + timeCount + ")");
                            } else if (timeCount == 0) {
                                bt_skip.setText(getResources().getString(R.string.skip));
                                // Skips startHome if a button tap already stored the flag as true.
                                boolean isFirst = getBoolean("isFirst",false);
                                if (!isFirst) {
                                    startHome();
                                }
                            }
                        }
                    });
                }
            }, 1000, 1000);
        } else {
            // Leaving the last page stops the countdown so it cannot fire while an earlier page is
            // showing.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            cpi_navigation_indicator.setVisibility(View.VISIBLE);
            bt_skip.setText(getResources().getString(R.string.skip));
            bt_immediate_experience.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons lead to the same startHome path.
        if (v == bt_immediate_experience) {
            startHome();
        } else if (v == bt_skip) {
            startHome();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        startHome();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its task does not post UI work after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        ((WhereApplication) getApplication()).notificationManager.cancelAll();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the task to the background instead of finishing this screen; returning
            // true consumes the key.
            this.moveTaskToBack(true);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
