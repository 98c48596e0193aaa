package com.jaltania.jcsaler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * Installs a downloaded APK by handing it to the system package installer.
 */
public class AppUpgradeManager {

    /**
     * 安装apk
     * 
     * @param appContext
     * @param apk
     */
    public void installApk(Context appContext, File apk) {
        // A missing file is silently ignored and no installer is shown.
        if (!apk.exists()) {
            return;
        }
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        // From Android 7 on a file:// URI may not leave the app: the installer gets a content:// one.
        it.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? ApkProvider.uriFor(apk)
                : Uri.parse("file://" + apk.toString()), "application/vnd.android.package-archive");
        // NEW_TASK is required because appContext may not be an Activity; the grant lets the
        // installer read the content:// URI.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        appContext.startActivity(it);
    }

}
