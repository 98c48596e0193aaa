/*
 * Input checks for phone numbers, passwords and e-mail addresses, a JSON unquoting helper used by
 * Util4Gson.getJsonString, and a percentage formatter. Each method is independent and stateless.
 */
package com.jaltania.jcsaler.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字串工具
 * 
 */
public class Util4String {

    /**
     * 验证电话号码
     * 
     * @param phoneNum 电话号码
     * @return 是否合法
     */
    public static boolean verifyPhoneNumber(String phoneNum) {
        if (phoneNum != null && phoneNum.length() == 11) {
            // Requires exactly 11 digits starting with 1: "12345678901" passes, and "02345678901"
            // fails.
            Pattern p = Pattern.compile("^(1[0-9])\\d{9}$");
            Matcher matcher = p.matcher(phoneNum);
            return matcher.matches();
        }
        return false;
    }

    public static boolean verifyPassword(String passwd) {
        boolean match = false;
        // Needs at least seven characters, each a digit, an ASCII letter or @: "abc1234" passes,
        // and "abc123" fails on length.
        if (passwd != null && passwd.length() > 6) {
            Pattern p = Pattern.compile("[0-9a-zA-Z@]+");
            Matcher matcher = p.matcher(passwd);
            match = matcher.matches();
        }
        return match;
    }

    public static boolean verifyEmail(String email) {
        boolean ret = false;
        if (email != null) {
            Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
            Matcher matcher = p.matcher(email);
            ret = matcher.matches();
        }
        return ret;
    }

    /**
     * 去掉首尾的引号，并把转义的双引号还原
     * 
     * @param src
     * @return 处理后的JSON字串
     */
    public static String validateJsonStr(String src) {
        // Drops the first and last characters whatever they are; input shorter than two characters
        // throws StringIndexOutOfBoundsException. For example, "{\"a\":1}" wrapped in quotes
        // becomes {"a":1}. Only \" is unescaped; other escapes stay.
        String desc = src.substring(1, src.length() - 1);// 去掉首尾的双引号
        desc = desc.replace("\\\"", "\"");
        return desc;
    }

    public static String getPercentStr(int iCur, int iMax) {
        String resultString = "";
        if (iMax == 0) {
            resultString = "";
        } else {
            float tmp = (float) iCur / (float) (iMax);
            // Truncates toward zero: 2 of 3 gives 66.66…, printed as "66%". A zero maximum gives
            // "".
            int percent = (int) (100 * tmp);
            resultString = "" + percent + "%";
        }
        return resultString;
    }
}
