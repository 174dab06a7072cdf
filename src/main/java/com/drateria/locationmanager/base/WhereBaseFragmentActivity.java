/*
 * Base for the app's fragment-hosting activities, mirroring WhereBaseActivity without the uid and
 * permission handling. It owns an optional LoadingDialog created by initDialogUtils and cleared in
 * onDestroy, exposes the application as WhereApplication, and turns the back key into
 * startExitActivity.
 */
package com.drateria.locationmanager.base;

import android.view.KeyEvent;

import com.drateria.base.activity.BaseFragmentActivity;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.dialog.LoadingDialog;

public abstract class WhereBaseFragmentActivity extends BaseFragmentActivity {


    /**
     * Null until initDialogUtils is called and null again after onDestroy.
     */
    private LoadingDialog mDialogUtils;

    public LoadingDialog getmDialogUtils() {
        return mDialogUtils;
    }

    public void initDialogUtils(WhereBaseFragmentActivity baseActivity) {
        mDialogUtils = new LoadingDialog(baseActivity);
    }

    protected int getStatusBarColor() {
        return R.color.title_bg;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing before dropping the reference stops a showing dialog from leaking its window
        // once the activity is gone.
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


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key so super never runs its default handling for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startExitActivity();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
