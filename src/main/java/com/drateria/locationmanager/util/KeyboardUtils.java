/*
 * Hides the soft keyboard of an activity's focused view, doing nothing when the input method
 * manager is inactive or no focused view with a window token exists.
 */
package com.drateria.locationmanager.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * 关闭软键盘、用于获取输入法焦点时调用
 */
public class KeyboardUtils {

    /**
     * 关闭软键盘、用于获取输入法焦点时调用
     * 
     * @param activity
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager manager =
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (manager.isActive() && activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus().getWindowToken() != null) {
                // HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
                manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
