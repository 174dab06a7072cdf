/*
 * Encodes every UTF-16 char of a string as a backslash-u escape with four lowercase hex digits,
 * and decodes such escapes back. The class holds no state besides the singleton instance.
 */
package com.drateria.locationmanager.chat.audio;

import com.drateria.base.util.Logger;
import com.drateria.base.util.Printer;

/**
 * Unicode编码及解码
 *
 */
public final class UnicodeConverter {

    private static UnicodeConverter instance;

    private UnicodeConverter() {
    }


    public static synchronized UnicodeConverter getInstance() {
        if (null == instance) {
            instance = new UnicodeConverter();
        }

        return instance;

    }

    /**
     * 将字符串编码成 Unicode 形式的字符串
     */
    public String encodeUnicode(String string) {
        Printer.print("\u52a0\u5bc6\u540e\u7684\u6d88\u606f\u662f\uff1a" + string);
        if (string == null) {
            string = "";
        }
        StringBuffer unicode = new StringBuffer();
        unicode.setLength(0);
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);// 取出每一个字符
            unicode.append("\\u");// 添加Unicode符

            String hexString2 = Integer.toHexString(c >>> 8); // 转换为16进制整数
            if (hexString2.length() == 1) // 如果只有16进制的一位，则需要补0
                unicode.append("0");

            unicode.append(hexString2);

            String hexString1 = Integer.toHexString(c & 255);
            if (hexString1.length() == 1) // 如果只有16进制的一位，则需要补0
                unicode.append("0");

            unicode.append(hexString1);

        }
        return new String(unicode);
    }

    /**
     * 将 Unicode 的字符串解码成普通形式的字符串,如果不是unicode码则直接返回原字符串
     */
    public String decodeUnicode(String str) {
        if (str == null) {
            str = "";
        }
        int index = str.indexOf("\\u");
        if (index != -1) {
            StringBuilder sb = new StringBuilder();
            int i;
            for (i = 0; i <= str.length() - 6; i += 6) {
                String s = str.substring(i, i + 6);
                // 转换出每一个代码点
                int value = 0;
                //去掉前缀，剩下4位16进制数
                s = s.substring(2);
                // Digits map through c - '0', and lowercase a to f map to 10 to 15. Each is
                // weighted by 16 to the power of its place: 0041 gives 4 × 16 + 1 = 65, which is
                // 'A'.
                for (int j = 0; j < s.length(); j++) {
                    char c = s.charAt(j);
                    int aj;
                    switch (c) {
                        case 'a':
                            aj = 10;
                            break;
                        case 'b':
                            aj = 11;
                            break;
                        case 'c':
                            aj = 12;
                            break;
                        case 'd':
                            aj = 13;
                            break;
                        case 'e':
                            aj = 14;
                            break;
                        case 'f':
                            aj = 15;
                            break;
                        default:
                            aj = c - '0';
                    }
                    aj *= (int) (Math.pow(16, (s.length() - j - 1)));
                    value += aj;
                }

                // 添加到StringBuilder里面
                sb.append((char) value);
            }

            String src = str;

            str = sb.toString();
            Logger.debug("TAG", "TranscodeUtils.unicodeToUtf8: src=" + src + ", sb=" + sb);

        }

        return str;
    }
}
