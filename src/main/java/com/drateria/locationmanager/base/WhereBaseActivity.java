/*
 * Base for the app's plain activities: on creation it resolves the current user's uid from the
 * application, falling back to a stored preference. It owns an optional LoadingDialog created by
 * initDialogUtils and released in onDestroy, routes the back key to startExitActivity, and
 * forwards permission results to PermissionUtil after logging them.
 */
package com.drateria.locationmanager.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.drateria.base.activity.BaseActivity;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.dialog.LoadingDialog;
import com.drateria.locationmanager.util.PermissionUtil;

public abstract class WhereBaseActivity extends BaseActivity {
    /**
     * Filled by initUserInfo during onCreate, so subclasses can read it once super.onCreate has
     * returned.
     */
    protected String currentUid;
    /**
     * Null until initDialogUtils is called and null again after onDestroy.
     */
    private LoadingDialog mDialogUtils;

    public LoadingDialog getmDialogUtils() {
        return mDialogUtils;
    }

    public void initDialogUtils(WhereBaseActivity baseActivity) {
        mDialogUtils = new LoadingDialog(baseActivity);
    }

    /**
     * Returns a color resource id, not a resolved color value.
     */
    protected int getStatusBarColor() {
        return R.color.title_bg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the uid is resolved once the base activity setup is done.
        initUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed before the reference is dropped.
        if (!isNull(mDialogUtils)) {
            if (mDialogUtils.isShowing()) {
                mDialogUtils.dismiss();
            }
            mDialogUtils = null;
        }
    }

    public WhereApplication getApplicationWhere() {
        return (WhereApplication) getApplication();
    }

    /**
     * If reading the uid from the application fails, it falls back to the stored "uid" value when
     * no application or user info is available, otherwise it tries the application again.
     */
    protected void initUserInfo() {
        try {
            currentUid = ((WhereApplication) getApplication()).getUserInfo().getUid();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("TAG", "ChattingActivity.initUserInfo: e=" + e.getMessage());
            Logger.log("TAG", "ChattingActivity.initUserInfo: getApplicationWhere=" + getApplicationWhere());
            if (isNull(getApplicationWhere()) || isNull(getApplicationWhere().getUserInfo())) {
                currentUid = getString("uid");
            } else {
                currentUid = getApplicationWhere().getUserInfo().getUid();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish-on-back behaviour of super
        // never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startExitActivity();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Logs each permission with the grant result at the same index before handing the arrays
        // on.
        for (int p = 0; p < permissions.length; p++) {
            Logger.log("TAG",
                    "WhereBaseActivity.onRequestPermissionsResult: p=" + p
                            + ", permission=" + permissions[p] + ", grant=" + grantResults[p]);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil sees the result after super, so both the framework and the util's
        // callbacks get every result.
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
