/*
 * Classifies the device's active connection into the class's own codes: none, Wi-Fi, mobile
 * 2G/3G/4G, mobile of unknown generation, or unknown. Every public query calls getNetWorkType
 * afresh, which reads ConnectivityManager and, for mobile links, hands off to getOperatorsNetwork
 * to read TelephonyManager's network type. Nothing is cached, so each call reflects the connection
 * at that moment.
 */
package com.jaltania.jcsaler.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.jaltania.jcsaler.log.ALog;

/**
 * 网络工具类
 * 
 */
public class Util4Net {
    private static final String TAG = "Util4Net";

    // network type
    public static final int TYPE_NONE = 1000;
    /**
     * Returned when the link is connected but is neither Wi-Fi nor mobile, or when reading the
     * connection throws.
     */
    public static final int TYPE_UNKNOWN = 1010;
    public static final int TYPE_OPERATORS_UNKNOWN = 1020;
    public static final int TYPE_OPERATORS_2G = 1021;
    public static final int TYPE_OPERATORS_3G = 1022;
    public static final int TYPE_OPERATORS_4G = 1023;
    public static final int TYPE_WIFI = 1030;

    /**
     * 网络是否可用
     * 
     * @param appContext
     * @return 可用true,不可用false
     */
    public static boolean isNetworkAvailable(Context appContext) {
        int type = getNetWorkType(appContext);
        // Only TYPE_NONE counts as offline, so TYPE_UNKNOWN, which a failed lookup also yields,
        // reports the network as available.
        return type != TYPE_NONE;
    }

    /**
     * 是否是wifi上网
     * 
     * @param appContext
     * @return true or false
     */
    public static boolean isWifiNetWork(Context appContext) {
        int type = getNetWorkType(appContext);
        return type == TYPE_WIFI;
    }

    /**
     * 是否是运营商网络
     * 
     * @param appContext
     * @return true or false
     */
    public static boolean isOperatorsNetWork(Context appContext) {
        int type = getNetWorkType(appContext);
        // Mobile of unknown generation (TYPE_OPERATORS_UNKNOWN) gives false here.
        return type == TYPE_OPERATORS_2G || type == TYPE_OPERATORS_3G || type == TYPE_OPERATORS_4G;
    }

    /**
     * 是否是运营商2G网络
     * 
     * @param appContext
     * @return true or false
     */
    public static boolean is2GNetWork(Context appContext) {
        int type = getNetWorkType(appContext);
        return type == TYPE_OPERATORS_2G;
    }

    /**
     * 是否是运营商3G网络
     * 
     * @param appContext
     * @return true or false
     */
    public static boolean is3GNetWork(Context appContext) {
        int type = getNetWorkType(appContext);
        return type == TYPE_OPERATORS_3G;
    }

    /**
     * 是否是运营商4G网络
     * 
     * @param appContext
     * @return true or false
     */
    public static boolean is4GNetWork(Context appContext) {
        int type = getNetWorkType(appContext);
        return type == TYPE_OPERATORS_4G;
    }

    /**
     * Exposes the private classification to callers that need the raw code rather than a yes/no
     * answer.
     */
    public static int getNetWorkTypeForResponse(Context appContext) {
        return getNetWorkType(appContext);
    }

    /**
     * 获取当前联网的类型
     * 
     * @param context
     * @return 网络真实类型
     */
    private static int getNetWorkType(final Context context) {
        // Stays TYPE_UNKNOWN unless a Wi-Fi or mobile link is recognised below.
        int type = TYPE_UNKNOWN;
        try {
            final ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo info = cm.getActiveNetworkInfo();
            // 网络不可用
            if (info == null || !info.isConnected()) {
                return TYPE_NONE;
            }
            // 判断是否是wifi
            try {
                // Exceptions while reading the type are swallowed here and leave TYPE_UNKNOWN. The
                // outer catch only logs failures from getting the service itself, such as a null
                // context.
                int androidType = info.getType();
                if (androidType == ConnectivityManager.TYPE_WIFI) {
                    type = TYPE_WIFI;
                }
                // 判断是否是运营商网络
                else if (androidType == ConnectivityManager.TYPE_MOBILE) {
                    // 判断是否是2到3G网络
                    type = getOperatorsNetwork(context);
                }
            } catch (Exception e) {

            }
        } catch (Exception ex) {
            ALog.e(TAG, ex);
        }
        return type;
    }

    /**
     * 获取当前运营商网络的类型
     * 
     * @param context
     * @return 网络真实类型
     */
    private static int getOperatorsNetwork(final Context context) {
        int type = TYPE_UNKNOWN;
        int networkType = 0;
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // If the telephony service can't be read, the result is TYPE_OPERATORS_UNKNOWN rather
            // than TYPE_UNKNOWN.
            networkType = telephonyManager.getNetworkType();
        } catch (Exception ex) {
            return TYPE_OPERATORS_UNKNOWN;
        }
        // Maps each radio technology to a generation. For example, EDGE gives 2G, HSPA gives 3G
        // and LTE gives 4G. Any code not listed, including ones added in later platform levels,
        // falls to TYPE_OPERATORS_UNKNOWN.
        switch (networkType) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_IDEN:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            type = TYPE_OPERATORS_2G;
            break;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            type = TYPE_OPERATORS_3G;
            break;
        case TelephonyManager.NETWORK_TYPE_LTE:
            type = TYPE_OPERATORS_4G;
            break;
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            type = TYPE_OPERATORS_UNKNOWN;
            break;
        default:
            type = TYPE_OPERATORS_UNKNOWN;
            break;
        }
        return type;
    }
}
