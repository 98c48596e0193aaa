/*
 * Wraps one app-wide SharedPreferences file, opened by initPreference, which must run before any
 * other method. String values go through setValueByKey/getValueByKey, which quietly ignore writes
 * and return defaults while the file is not open. The first-guide flag methods use the field
 * directly. Sound and vibration are stored as "on"/"off" strings and default to on.
 */
package com.jaltania.jcsaler.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences配置工具类
 * 
 */

public class Util4Preferences {

    // 首次启动APP的key
    public static final String KEY_FIRST_START = "1";

    // 配置文件名字
    private static final String PREFERENCE_NAME = "saler.xml";

    // 下载APK的配置
    private static final String DOWNLOAD_APK = "download_apk";

    private static final String USERNAME = "username";

    private static final String USERID = "userid";

    private static final String PASSWORD = "password";

    private static final String ISFIRST_GUIDE = "isfirstguide";

    private static final String VIBRATE = "vibrate";
    private static final String SOUND = "sound";

    /**
     * Null until initPreference runs; the guide-flag methods dereference it without a check.
     */
    private static SharedPreferences mSharedPreferences = null;

    public static void initPreference(Application app) {
        mSharedPreferences = app.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void setValueByKey(String key, String value) {
        if (mSharedPreferences != null && key != null) {
            // commit writes synchronously on the calling thread. A null key is ignored, and a null
            // value removes the key.
            mSharedPreferences.edit().putString(key, value).commit();
        }
    }

    /**
     * Only the first default argument is used, and "" applies when none is given. The same default
     * covers both a missing key and an unopened file.
     */
    public static String getValueByKey(String key, String... defValue) {
        String sValue;
        if (key == null || mSharedPreferences == null) {
            if (defValue.length > 0)
                sValue = defValue[0];
            else
                sValue = "";
        } else {
            if (defValue.length > 0) {
                sValue = mSharedPreferences.getString(key, defValue[0]);
            } else {
                sValue = mSharedPreferences.getString(key, "");
            }
        }
        return sValue;
    }

    // 设置下载的Apk地址
    public static void setDownloadUrl(String dowwloadUrl) {
        setValueByKey(DOWNLOAD_APK, dowwloadUrl);
    }

    public static String getDownloadUrl() {
        return getValueByKey(DOWNLOAD_APK, "");
    }

    // 设置音效
    public static void setSound(boolean sound) {
        setValueByKey(SOUND, sound ? "on" : "off");
    }

    // 设置振动
    public static void setVibrate(boolean vibrate) {
        setValueByKey(VIBRATE, vibrate ? "on" : "off");
    }

    // 设置用户名
    public static void setUsername(String username) {
        setValueByKey(USERNAME, username);
    }

    // 设置密码
    public static void setPassword(String password) {
        setValueByKey(PASSWORD, password);
    }

    // 获取用户名
    public static String getUsername() {
        return getValueByKey(USERNAME, "");
    }

    // 获取密码
    public static String getPassword() {
        return getValueByKey(PASSWORD, "");
    }

    public static void setUserId(String userId) {
        setValueByKey(USERID, userId);
    }

    public static String getUserId() {
        return getValueByKey(USERID, "");
    }

    public static void setIsFirstGuide(boolean isFirst) {
        // Without a prior initPreference call this throws NullPointerException, unlike the string
        // setters.
        mSharedPreferences.edit().putBoolean(ISFIRST_GUIDE, isFirst).commit();
    }

    public static boolean getIsFirstGuide() {
        return mSharedPreferences.getBoolean(ISFIRST_GUIDE, false);
    }

    // 获得音效
    public static boolean isSoundOn() {
        // A missing key counts as on, and any stored value other than "on" counts as off.
        return "on".equals(getValueByKey(SOUND, "on"));
    }

    // 获得振动
    public static boolean isVibrateOn() {
        return "on".equals(getValueByKey(VIBRATE, "on"));
    }

}
