/*
 * Converts a string to pinyin one char at a time with pinyin4j, using one output format built per
 * call. When the library gives no reading for a char, the char is kept as it is.
 */
package com.jaltania.jcsaler.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 * 
 */
public class HanziToPinyin {

    /**
     * 取字符串的拼音：汉字转成大写拼音字母（无声调，ü写作V，多音字取第一个读音），其他字符原样保留。
     * 例如 "张三" -> "ZHANGSAN"，"Tom" -> "Tom"。
     * 
     * @param str 原字符串
     * @return 拼音字符串，null 时返回空串
     */
    public static String getPinYin(String str) {
        if (str == null) {
            return "";
        }
        // The format is built fresh on each call, so calls share no formatter state.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            String[] pinyins = null;
            try {
                // pinyin4j returns null for chars that are not Han characters, such as Latin
                // letters or digits, which sends them to the else branch unchanged.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // WITHOUT_TONE with WITH_V is a valid combination, so this does not happen.
            }
            if (pinyins != null && pinyins.length > 0) {
                // A character with several readings yields several entries. Only the first is
                // used, so the result can differ from the reading meant in context.
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
