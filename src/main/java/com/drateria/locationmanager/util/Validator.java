/*
 * Checks whether a whole string contains only allowed characters. The empty string passes because
 * of the * quantifier, and null makes matcher throw, which is caught and gives false.
 */
package com.drateria.locationmanager.util;

import java.util.regex.Pattern;

public class Validator {
    /**
     * Allows ASCII letters, digits and underscore.
     */
    public static boolean isAlphanumeric(String pwd) {
        boolean result = false;
        try {
            String regex = "^[a-zA-Z_0-9]*$";
            result = Pattern.compile(regex).matcher(pwd).matches();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static boolean isAlphanumericOrChinese(String pwd) {
        boolean result = false;
        try {
            // Also allows the CJK Unified Ideographs range U+4E00 to U+9FA5.
            String regex = "^[a-zA-Z_0-9\\u4e00-\\u9fa5]*$";
            result = Pattern.compile(regex).matcher(pwd).matches();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
