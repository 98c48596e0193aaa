/*
 * Holds process-wide static settings and the logged-in user's data, which other code reads and
 * writes directly. The private constructor blocks instances. USER starts as an empty User, so
 * getUSER returns a non-null object until setUSER is given null.
 */
package com.jaltania.jcsaler;

import com.jaltania.jcsaler.entity.User;

public class Global {
    public static final int APP_TYPE = 22;
    /**
     * 日志统一的Tag. 其中 com.jaltania.jcsaler 是应用程序的包名.
     */
    public static final String LogTag = "com.jaltania";
    public static boolean IS_DEBUG = false;
    public static boolean SOUND = true;
    public static boolean VIBRATE = true;


    /** 登录者用户对象 */
    private static User USER = new User();
    /** 登录者用户名 */
    public static String USERNAME;

    private Global() {}

    /**
     * 获取USER
     * 
     * @return USER
     */

    public static User getUSER() {
        return USER;
    }

    /**
     * 设置USER
     * 
     * @param user
     */
    public static void setUSER(User user) {
        USER = user;
    }

    // 应用下载地址
    public static String appUrl = "";
    /**
     * 登录者的ID
     */
    public static String ID = "";
}
