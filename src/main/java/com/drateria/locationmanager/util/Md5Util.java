/*
 * Computes the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters, returning null
 * if the digest or the charset is unavailable.
 */
package com.drateria.locationmanager.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *功能说明：Md5加密工具<br>
 */
public class Md5Util {

    public static String md5(String string) {
        byte[] hash = null;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
       StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking with 0xFF avoids sign extension, so byte -1 prints "ff". Values below 0x10
            // get a leading zero, so 0x0a becomes "0a".
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

}
