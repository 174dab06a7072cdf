package com.drateria.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.drateria.base.activity.BaseFragmentActivity;
import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;
import com.drateria.base.util.ToastUtil;
import com.drateria.resources.ResourceIds;

/**
 * BaseFragment, all fragments should inherit from this class
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /** class name */
    protected String className = getClass().getSimpleName();

    /** black color in this app */
    private int blackColor;

    /** white color in this app */
    private int whiteColor;

    /**
     * deprecated
     */
    @Deprecated
    @Override
    public void onAttach(final Activity activity) {
        // Colors are cached once per attach, before the superclass callback runs.
        blackColor = getResources().getColor(ResourceIds.Color2.black);
        whiteColor = getResources().getColor(ResourceIds.Color2.white);
        super.onAttach(activity);
    }

    /**
     * user click event
     */
    @Override
    public void onClick(final View v) {
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        // Starting from the host activity delivers the result to the activity's onActivityResult,
        // not to this fragment's.
        getBaseActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * start enter activity
     */
    public void startEnterActivity(final Intent intent, final boolean isFinish) {
        getBaseActivity().startEnterActivity(intent, isFinish);
    }

    /**
     * start enter activity
     */
    public void startEnterActivity(final Intent intent) {
        getBaseActivity().startEnterActivity(intent);
    }

    /**
     * start enter activity
     */
    public void startEnterActivity(final Class cls) {
        getBaseActivity().startEnterActivity(cls);
    }

    /**
     * start exit activity
     */
    public void startExitActivity(final Intent intent) {
        getBaseActivity().startExitActivity(intent);
    }

    /**
     * show toast in short time
     */
    public void showToastShort(final String message) {
        // Only this overload swallows failures, such as a null activity after detach; the other
        // toast methods throw.
        try {
            // The application context keeps the toast from depending on the activity's lifecycle.
            ToastUtil.showShort(getActivity().getApplication(), message);
        } catch (Exception paramException) {
            paramException.printStackTrace();
            Logger.warn("TAG", "BaseFragment.showToastShort: e=" + paramException.getMessage());
        }

    }

    /**
     * show toast in short time
     */
    public void showToastShort(final int resId) {
        ToastUtil.showShort(getActivity().getApplication(), resId);
    }

    /**
     * show toast in long time
     */
    public void showToastLong(final String message) {
        ToastUtil.showLong(getActivity().getApplication(), message);
    }

    /**
     * check if the object is valid
     */
    protected boolean isValid(final Object object) {
        return CheckUtils.isValid(object);
    }

    /**
     * get preference
     */
    public String getPreference(final String key) {
        // Preferences go through the host activity, so reads and writes fail while the fragment is
        // detached.
        return getBaseActivity().getString(key);
    }

    /**
     * put preference
     */
    public void putStringPreference(final String key, final String value) {
        getBaseActivity().putString(key, value);
    }

    /**
     * put preference
     */
    public void putBooleanPreference(final String key, final Boolean value) {
        getBaseActivity().putBoolean(key, value);
    }

    /**
     * log info
     */
    public void logInfo(String tag, String log) {
        Logger.info(tag, log);
    }

    /**
     * log warning
     */
    public void logWarning(String tag, String log) {
        Logger.warn(tag, log);
    }

    /**
     * log error
     */
    public void logError(String tag, String log) {
        Logger.error(tag, log);
    }

    /**
     * get base activity
     */
    private BaseFragmentActivity getBaseActivity() {
        // Throws ClassCastException unless the host extends BaseFragmentActivity. getActivity() is
        // null before attach and after detach, so every delegating method here needs an attached
        // fragment.
        return (BaseFragmentActivity)getActivity();
    }
}
