/*
 * Collects device facts from Android system services, Build fields, system properties and files
 * under /proc and /sys: identifiers, SIM operator, CPU ABI, core count and frequency, screen size,
 * density and orientation. Several results are cached in static fields (imei, UDID, MCC, MNC,
 * screen size, status bar height) on the first successful call, and later calls return the cached
 * value without using their argument. The caches are plain statics with no locking. getInetAddress
 * runs a DNS lookup on a helper thread and waits for it.
 */
package com.jaltania.jcsaler.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 手机信息获取<br>
 * 
 */
public class Util4Phone {

    /**
     * System property key that isMIUIV6 reads through getSystemProperty.
     */
    public static final String MIUI_VERSION = "ro.miui.ui.version.name";
    public static final String CPUINFO_PATH = "/proc/cpuinfo";
    /**
     * Screen size cache: 0 means not yet read. Either screen getter fills both fields together.
     */
    private static int s_WidthPixel = 0;
    private static int s_HeightPixel = 0;
    
    /**
     * Cached device id; an empty value is not treated as cached, so the next call queries again.
     */
    private static String imei;

    // mobile code list
    /**
     * China Mobile Code 1
     */
    public static final String CHINA_MOBILE_CODE_ONE = "46000";
    /**
     * China Mobile Code 2
     */
    public static final String CHINA_MOBILE_CODE_TWO = "46002";
    /**
     * China Unicom Code 1
     */
    public static final String CHINA_UNICOM_CODE_ONE = "46001";
    /**
     * China Unicom Code 2
     */
    public static final String CHINA_UNICOM_CODE_TWO = "46006";
    /**
     * China Telecom Code 1
     */
    public static final String CHINA_TELECOM_CODE = "46003";

    /**
     * Cached by getUUID on its first call and returned from then on; it is public, so an outside
     * write replaces it.
     */
    public static String UDID = null;
    /** 国家码 */
    public static String MCC = null;
    /** 网络码 */
    public static String MNC = null;

    /**
     * -1 means not yet measured. Any measured value, including 0, is cached permanently.
     */
    private static int mStatusHeight = -1;

    public static String getIMEI(Context mContext) {
        // A null context returns "" without caching; a null device id is stored as "", which the
        // check above treats as missing.
        if (imei != null && !TextUtils.isEmpty(imei)) {
            return imei;
        }

        if(mContext==null){
            return "";
        }

        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    /**
     * 得到包版本信息
     * 
     * @param mContext
     * @return 版本名，获取失败时为null
     */
    public static String getVersionName(Context mContext) {
        // Any failure, such as the package not being found, ends in the catch and yields null.
        try {
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            if (pinfo != null) {
                return pinfo.versionName;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取 UUID
     * 
     * @param mContext
     * @return 去掉"-"的UUID字串
     */
    public static String getUUID(Context mContext) {
        if (UDID == null) {
            final TelephonyManager tm = (TelephonyManager) mContext
                    .getApplicationContext().getSystemService(
                            Context.TELEPHONY_SERVICE);
            // Concatenating with "" turns a null id, serial or Android id into the text "null", so
            // the hash still works.
            final String tmDevice = "" + tm.getDeviceId();
            final String tmSerial = "" + tm.getSimSerialNumber();
            final String androidId = ""
                    + android.provider.Settings.Secure.getString(
                            mContext.getContentResolver(),
                            android.provider.Settings.Secure.ANDROID_ID);
            // The high 64 bits are the Android id's hash, sign-extended to long. The low 64 bits
            // are the device-id hash shifted into the upper half, ORed with the serial hash.
            // Because that serial int is sign-extended first, a negative serial hash fills the
            // upper 32 bits with ones.
            final UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            final String uDeviceId = deviceUuid.toString();
            if (uDeviceId != null) {
                // UUID.toString gives 36 characters; removing the four dashes leaves 32 hex
                // digits.
                UDID = deviceUuid.toString().replace("-", "");
            }
        }
        return UDID;
    }

    public static String getDeviceType() {
        return android.os.Build.MODEL;
    }

    public static String getDeviceOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceIMSI(Context context) {
        // Null when the context or manager is missing, or when no subscriber id is available.
        String deviceIMSI = null;
        if (context != null) {
            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null) {
                deviceIMSI = telManager.getSubscriberId();
            }
        }
        return deviceIMSI;
    }

    public static String getDeviceMCC(Context context) {
        if (MCC == null && context != null) {
            String imsi;
            imsi = getDeviceIMSI(context);
            // Only a 15-digit IMSI is used. For example, "123456789012345" gives MCC "123" here
            // and MNC "45" in getDeviceMNC. Any other length leaves the field null, so the next
            // call tries again.
            if (imsi != null && imsi.length() == 15) {
                MCC = imsi.substring(0, 3);
            }
        }
        return MCC;
    }

    public static String getDeviceMNC(Context context) {
        if (MNC == null && context != null) {
            String imsi;
            imsi = getDeviceIMSI(context);
            if (imsi != null && imsi.length() == 15) {
                MNC = imsi.substring(3, 5);
            }
        }
        return MNC;
    }

    /**
     * 获取设备的wifi mac地址，首字节为0时返回空串
     * 
     * @param context
     * @return String -- macAddress
     */
    public static String getMACAddress(Context context) {
        String macAddress = "";
        WifiManager wifiMan = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiMan != null) {
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
            }
        }
        // Returns "" only when the first byte of the address text is zero; otherwise the address
        // comes back unchanged. If the platform returned null, null is returned.
        if (macAddress != null && macAddress.length() > 0) {
            byte[] btemp = macAddress.getBytes();
            if (btemp != null && btemp.length > 0) {
                for (int i = 0; i < btemp.length; i++) {
                    if (btemp[0] == 0) {
                        return "";
                    }
                }
                return macAddress;
            }
        }
        return macAddress;
    }

    /**
     * Resolves a host name to an IP string on its own thread. run writes the public IPAddress
     * field, which is "" after any failure and null until run finishes.
     */
    static class NetWorkThread extends Thread {
        public String host = null;
        public String IPAddress = null;

        public NetWorkThread(String hostName) {
            super();
            host = hostName;
        }

        public String getIPAddress() {
            return IPAddress;
        }

        @Override
        public void run() {
            try {
                // Adding a scheme lets URL parse the text, so a bare "example.com" yields host
                // "example.com".
                if (!host.startsWith("http://")) {
                    host = "http://" + host;
                }
                URL url = new URL(host);
                IPAddress = InetAddress.getByName(url.getHost())
                        .getHostAddress();
            } catch (Exception exception) {
                exception.printStackTrace();
                IPAddress = "";
            }
        }
    }

    /**
     * Blocks the calling thread for the whole DNS lookup, so it should not be called on the UI
     * thread. An empty name returns "" without starting a thread.
     */
    public static String getInetAddress(String hostName) {
        if (TextUtils.isEmpty(hostName)) {
            return "";
        }
        NetWorkThread thread = new NetWorkThread(hostName);
        thread.start();
        try {
            // waits for the lookup, however long it takes, which also makes its result visible here
            thread.join();
        } catch (InterruptedException e) {
            // After an interrupt the lookup may still be running, so null can be returned.
            e.printStackTrace();
        }
        return thread.getIPAddress();
    }

    /**
     * Reads up to five running tasks and returns true only when the first task's base activity
     * belongs to the fixed package name. Any exception, an OutOfMemoryError, or an empty or null
     * list gives false.
     */
    public static boolean isQQMusicForeground(Context context) {
        List<RunningTaskInfo> appProcesses;
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            appProcesses = activityManager
                    .getRunningTasks(5);
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            return false;
        }
        if (appProcesses == null) {
            return false;
        }
        if (appProcesses.size() == 0) {
            return false;
        }
        if (appProcesses.get(0).baseActivity.getPackageName().equals(
                "com.tencent.qqmusic")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取手机网络的运营代码
     * 
     * @param context
     * @return String
     */
    public static String getMobileOperatorCode(Context context) {
        String operator = null;
        if (context != null) {
            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM operator code is the MCC followed by the MNC; the is* methods compare it
            // with the code constants above.
            operator = telManager.getSimOperator();
        }
        return operator;
    }

    public static String getMobileSubscriberId(Context context) {
        String subscribeId = null;
        if (context != null) {
            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            subscribeId = telManager.getSubscriberId();
        }
        return subscribeId;
    }

    public static boolean isChinaUnicom(Context context) {
        String code = getMobileOperatorCode(context);
        // Comparing from the constant side makes a null code simply return false.
        return CHINA_UNICOM_CODE_ONE.equals(code)
                || CHINA_UNICOM_CODE_TWO.equals(code);
    }

    public static boolean isChinaTelecom(Context context) {
        String code = getMobileOperatorCode(context);
        return CHINA_TELECOM_CODE.equals(code);
    }

    public static boolean isChinaMobile(Context context) {
        String code = getMobileOperatorCode(context);
        return CHINA_MOBILE_CODE_ONE.equals(code)
                || CHINA_MOBILE_CODE_TWO.equals(code);
    }

    public static String getSimSerialNumber(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        // May still return null when the platform reports no SIM serial.
        return telephonyManager.getSimSerialNumber();
    }

    public static final float dip2px(Context context, float dpValue) {
        // Not rounded: 10 dp at a density of 2.0 gives 20.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 获取CPU信息：CPU_ABI与CPU_ABI2拼接后的小写字串，
     * CPU_ABI为空时取SUPPORTED_ABIS的前两项
     */
    public static String getCpuInfo() {
        String result = getCpuInfoInternal();
        if (result != null) {
            result = result.toLowerCase();
        }
        return result;
    }

    /**
     * Joins the primary and secondary ABI with no separator, e.g. "armeabi-v7a" and "armeabi"
     * become "armeabi-v7aarmeabi". When CPU_ABI is null, the first two SUPPORTED_ABIS entries are
     * read through reflection instead.
     */
    private static String getCpuInfoInternal() {
        String cpuInfo = Build.CPU_ABI;
        String cpuInfo2 = null;
        try {
            cpuInfo2 = Build.CPU_ABI2;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (cpuInfo == null) {
            try {
                Class<?> clazz = Build.class;
                Field field = clazz.getDeclaredField("SUPPORTED_ABIS");
                String[] supportedAbis = (String[]) field.get(null);
                if (supportedAbis != null && supportedAbis.length > 0) {
                    cpuInfo = supportedAbis[0];
                    if (supportedAbis.length > 1) {
                        cpuInfo2 = supportedAbis[1];
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        if (cpuInfo2 != null) {
            cpuInfo += cpuInfo2;
        }
        return cpuInfo;
    }

    public static boolean isMIUIV6() {
        boolean version = false;
        // Requires both the fixed manufacturer name and a version property equal to "V6", ignoring
        // case.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            if ("V6".equalsIgnoreCase(getSystemProperty(MIUI_VERSION))) {
                version = true;
            }
        }
        return version;
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Runs the getprop command as a child process and keeps only its first output line. An
            // IOException gives "UNKNOWN"; empty output gives null, because readLine returns null
            // at end of stream.
            java.lang.Process p = Runtime.getRuntime().exec(
                    "getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()),
                    1024);
            line = input.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
            return "UNKNOWN";
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * 是否支持动画 3.0,11级以上为动画SDK
     */
    public static boolean isSupportAnimation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static float getStatusHeight(Context context) {
        // The context is cast to Activity, so any other context throws ClassCastException. The
        // status bar height is taken as the top edge of the window's visible frame.
        if (mStatusHeight < 0) {
            // 获取状态栏高度
            Rect frame = new Rect();
            ((Activity) context).getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(frame);
            mStatusHeight = frame.top;
        }
        return mStatusHeight;
    }

    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     * 
     * @return The number of cores, or 1 if failed to get result
     */
    public static int getNumCores() {
        // Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Check if filename is "cpu", followed by a single digit
                // number
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        // listFiles returns null if the directory can't be read; the NullPointerException that
        // follows is caught, giving 1. A readable directory with no match gives 0, and names such
        // as cpu10 don't match the single-digit pattern, so they are not counted.
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            // Return the number of cores (virtual CPU devices)
            return files.length;
        } catch (Exception e) {
            // Default to return 1 core
            return 1;
        }
    }

    public static long getCpuFrequence() {

        long cpuFrequce = 0;
        // Reads the first line of cpu0's maximum-frequency file through cat. IOException gives 0,
        // and so do non-numeric output and no output, because Long.valueOf(null) throws
        // NumberFormatException.
        try {
            // /system/bin/cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq
            String execStr[] = new String[2];
            execStr[0] = "/system/bin/cat";
            execStr[1] = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

            ProcessBuilder cmd = new ProcessBuilder(execStr);

            Process process = cmd.start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String line = reader.readLine();
            reader.close();
            process.destroy();
            cpuFrequce = Long.valueOf(line);
        } catch (IOException ex) {
        } catch (NumberFormatException ex) {
        }
        return cpuFrequce;
    }

    public static int getScreenWidthPixel(Activity activity) {
        // Once cached, the size is never re-read, so a later rotation still returns the first
        // reading.
        if (s_WidthPixel > 0) {
            return s_WidthPixel;
        }

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        if (dm != null) {
            s_WidthPixel = dm.widthPixels;
            s_HeightPixel = dm.heightPixels;
        }
        return s_WidthPixel;
    }

    public static int getScreenHeightPixel(Activity activity) {
        if (s_HeightPixel > 0) {
            return s_HeightPixel;
        }

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        if (dm != null) {
            s_WidthPixel = dm.widthPixels;
            s_HeightPixel = dm.heightPixels;
        }
        return s_HeightPixel;
    }

    public static int getDPI(Activity activity) {
        // Not cached; each call reads the default display's metrics anew.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager WM = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);

        Display display = WM.getDefaultDisplay();
        display.getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        return densityDpi;
    }

    public static int getScreenContentHeightPixel(Activity activity) {
        int h = getScreenHeightPixel(activity);
        try {
            // Looks up the platform's internal status_bar_height dimension id by reflection and
            // subtracts its pixel size. Any failure leaves the full screen height.
            final Class<?> c = Class.forName("com.android.internal.R$dimen");
            final Object obj = c.newInstance();
            final Field field = c.getField("status_bar_height");
            final int x = Integer.parseInt(field.get(obj).toString());
            final int sbar = activity.getResources().getDimensionPixelSize(x);
            h -= sbar;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return h;
    }

    /**
     * 判断是否需要重新设置方向
     * 
     * @param degree = 0正向；=90向右横置；=180反向放置；=270向左横置。
     * @return 需要设置的屏幕方向，不需要时为-1
     */
    public static int getScreenOriention(int degree) {
        // the orientation is suitable
        int orientation = -1;
        // Example: 280 gives LANDSCAPE. 75 gives REVERSE_LANDSCAPE, or LANDSCAPE below FROYO.
        // Values outside 60–90 and 270–300, such as 0 or 180, stay -1.
        if (degree <= 300 && degree >= 270) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        if ((degree >= 60) && (degree <= 90)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        }
        return orientation;
    }

    /**
     * 判断是否支持横竖屏自动旋转
     */
    public static boolean isSupportLandscape() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

}
