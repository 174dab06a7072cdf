/*
 * Replaces each Han character in a string with its lowercase, toneless pinyin and leaves every
 * other character as it is.
 */
package com.drateria.locationmanager.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinConverter {



    /**
     * 将字符串中的汉字转换为拼音
     * @param inputString 传入字符串
     * @return 转换后的字符串
     */
    public static String toPinyin(String inputString) {

        char[] input = inputString.toCharArray();
        String[] output = new String[input.length];
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes the ü vowel as the letter v.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);


        String output2 = "";
        try {
            for (char curchar : input) {
                // Only U+4E00 to U+9FA5 is converted, so "a中1" becomes "azhong1"; characters
                // outside that range, including other CJK blocks, are copied.
                if (java.lang.Character.toString(curchar).matches(
                        "[\\u4E00-\\u9FA5]+")) {

                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(
                            curchar, format);
                    // A character with several readings takes the first one; a character the
                    // library has no reading for is kept as is.
                    if (temp != null && temp.length > 0)
                        output2 += temp[0];
                    else
                        output2 += java.lang.Character.toString(curchar);


                } else
                    output2 += java.lang.Character.toString(curchar);
            }


        } catch (BadHanyuPinyinOutputFormatCombination e1) {
            // On a format error the text built so far is returned.
            e1.printStackTrace();

        }
        return output2;
    }
}
