/*
 * Checks passwords entered in a form and checks strings for blankness. Failures are reported by
 * throwing an Exception whose message is a localized string resource taken from the Application.
 */
package com.drateria.locationmanager.util;

import android.app.Application;

import com.drateria.base.util.CheckUtils;
import com.drateria.locationmanager.R;

public class PasswordChecker {

    /**
     * Each password must be non-empty and at least 5 characters long, checked in order, and the
     * first failure throws. With two or more arguments, only the first two are compared with each
     * other. The method returns true or throws; it never returns false, and zero arguments give
     * true.
     */
    public static boolean checkPasswords(Application app, CharSequence... passwordArray) throws Exception {
        for (int i = 0; i < passwordArray.length; i++) {
            if (CheckUtils.isEmpty(passwordArray[i])) {
                throw new Exception(app.getString(R.string.input_passowrd));
            } else if (passwordArray[i].length() < 5) {
                throw new Exception(app.getString(R.string.password_length));
            }
        }
        if (passwordArray.length >= 2) {
            // compare text content, not CharSequence identity
            if (!passwordArray[0].toString().equals(passwordArray[1].toString())) {
                throw new Exception(app.getString(R.string.password_not_consistent));
            }
        }
        return true;
    }

    public static boolean isBlankString(String string) {
        if (CheckUtils.isEmpty(string)) {
            return true;
        }
        // Whole-string match, so "   " is blank but " a" is not.
        return string.matches("\\s+");
    }
}
