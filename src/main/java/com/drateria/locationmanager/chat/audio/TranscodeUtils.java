/*
 * Converts text to and from a plain hex form of four hex digits per UTF-16 char, using
 * UnicodeConverter and dropping or restoring each backslash-u prefix: "A" encodes to "0041", and
 * "0041" decodes back to "A".
 */
package com.drateria.locationmanager.chat.audio;

/**
 * 转码
 */

public class TranscodeUtils {
    private static TranscodeUtils instance;

    public static synchronized TranscodeUtils getInstance() {
        if (instance == null) {
            instance = new TranscodeUtils();
        }

        return instance;
    }

    private TranscodeUtils() {}

    public String decode(String decodeStr) {
        String decodedStr;
        decodedStr = hexToText(decodeStr);
        return decodedStr;
    }

    /**
     * Ignores its first argument and returns the hex encoding of the second.
     */
    public String decodeSecond(String str, String originalEncodeStr) {

        return encodeToHex(originalEncodeStr);
    }

    /**
     * 16进制
     */
    public String encodeToHex(String originalStr) {
        String encodeStr = UnicodeConverter.getInstance().encodeUnicode(originalStr).replaceAll("\\\\u", "");
        return encodeStr;
    }

    private String hexToText(String content) {
        final StringBuilder sb = new StringBuilder();

        // Input is read in four-character groups, and any trailing one to three characters are
        // dropped, so "00410" decodes to "A".
        for (int i = 0; i < (content.length() / 4); i++) {
            sb.append("\\u").append(content.substring(i * 4, (i + 1) * 4));
        }

        String uniStr = sb.toString();
        String decodeUnicode = UnicodeConverter.getInstance().decodeUnicode(uniStr);
        return decodeUnicode;
    }
}
