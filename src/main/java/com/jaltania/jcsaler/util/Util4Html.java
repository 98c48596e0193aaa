package com.jaltania.jcsaler.util;

/**
 * HTML字串过滤工具<br>
 * 主要是进行Unicode字符转成汉字和过滤HTML Tag
 * 
 */
public class Util4Html {

    /**
     * 将Unicode字符串转成汉字
     */
    public static String change(String str) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            // A unicode escape needs its four hex digits, and any other escape a character after the
            // backslash; a backslash at the very end is kept
            if (i + 5 < str.length() && str.charAt(i) == '\\' && str.charAt(i + 1) == 'u') {
                StringBuffer sbBuffer = new StringBuffer();
                sbBuffer.append("" + str.charAt(i)).append("" + str.charAt(i + 1))
                        .append("" + str.charAt(i + 2)).append("" + str.charAt(i + 3))
                        .append("" + str.charAt(i + 4)).append("" + str.charAt(i + 5));
                String tmp = unicode2String(sbBuffer.toString());
                sb.append(tmp);
                i += 5;
            } else if (i + 1 < str.length() && str.charAt(i) == '\\') {
                StringBuffer sbBuffer = new StringBuffer();
                sbBuffer.append("" + str.charAt(i)).append("" + str.charAt(i + 1));
                // any other escaped character, such as \/ or \", stands for itself
                String tmp = sbBuffer.substring(1);
                sb.append(tmp);
                i++;
            } else {
                sb.append(str.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Unicode字符串转成汉字
     */
    public static String unicode2String(String str) {
        StringBuffer string = new StringBuffer();
        String[] hex = str.split("\\\\u");
        for (int i = 1; i < hex.length; i++) {
            int data = Integer.parseInt(hex[i], 16);
            string.append((char) data);
        }
        return string.toString();
    }

    /**
     * 过滤HTML字符串
     * 
     * @param str html字符串
     * @return 过滤HTML标签，并且确认Unicode转成汉字，最后取到真实内容的字符串,
     */
    public static String html2String(String str) {
        String string = change(str);
        // Example: "<p>hi</p>" gives start 3 (after the first '>') and end 5 (the last '<'), so
        // "hi" is returned. With no '>', start is 0, so everything before the last '<' is kept.
        int start = string.indexOf(">") + 1, end = string.lastIndexOf("<");
        // text that no tag encloses is kept whole
        return start <= end ? string.substring(start, end) : string;
    }
}
