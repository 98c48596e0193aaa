/*
 * Sets up process-wide services when the application starts, and takes over crash handling.
 * onCreate starts the HTTP service and installs this object as the default uncaught-exception
 * handler, keeping the previous handler. It then copies the preference-backed sound and vibrate
 * flags into Global and configures the shared image loader. A crash is logged on a separate
 * thread, after which the process waits three seconds and kills itself.
 */
package com.jaltania.jcsaler;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.jaltania.jcsaler.log.ALog;
import com.jaltania.jcsaler.service.HttpEngine;
import com.jaltania.jcsaler.service.PushService;
import com.jaltania.jcsaler.util.Util4Preferences;

public class ZhjApplication extends Application implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ZhjApplication";
    /** 系统默认的UncaughtException 处理类 */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    public static Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        startHttpService();
        registerUncatchedException();
        // Preferences are initialised here, before the two reads below copy the sound and vibrate
        // flags into Global.
        Util4Preferences.initPreference(this);
        Global.SOUND = Util4Preferences.isSoundOn();
        Global.VIBRATE = Util4Preferences.isVibrateOn();
        initImageLoader();
        
    }

    /**
     * 初始化 universal-image-loader
     */
    private void initImageLoader() {
        ImageLoaderConfiguration.Builder imageLoaderBuilder =
                new ImageLoaderConfiguration.Builder(this);
        imageLoaderBuilder.threadPoolSize(3);
        imageLoaderBuilder.threadPriority(Thread.NORM_PRIORITY);
        imageLoaderBuilder.tasksProcessingOrder(QueueProcessingType.FIFO);
        // The memory cache is capped at 20% of the app's available memory. The disk cache is
        // capped at 50 MB, that is 50 × 1024 × 1024 = 52,428,800 bytes.
        imageLoaderBuilder.memoryCacheSizePercentage(20);
        imageLoaderBuilder.diskCacheSize(50 * 1024 * 1024);
        imageLoaderBuilder.imageDownloader(new BaseImageDownloader(this));
        ImageLoader.getInstance().init(imageLoaderBuilder.build());
    }

    private void startPushService() {
        Intent it = new Intent(this, PushService.class);
        startService(it);
    }

    private void startHttpService() {
        Intent it = new Intent(this, HttpEngine.class);
        startService(it);
    }

    private void registerUncatchedException() {
        // 获取系统默认的UncaughtException处理类
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置自定义的UncaughtException 处理类
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so the saved default handler
        // runs only in that case. Otherwise the 3-second sleep gives the logging thread time to
        // write before the process is killed.
        if (!handleException(ex) && defaultExceptionHandler != null) {
            // 未处理异常的情况下，defaultExceptionHandler处理异常
            defaultExceptionHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                ALog.e(TAG, "crash", e);
            }
        }
        // Both branches end here, so the process always exits after an uncaught exception, whether
        // or not the default handler returned.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * 处理异常捕获。
     * 
     * @return true: 处理了该异常信息；否则返回false
     */
    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        // The log call runs on its own thread; the caller's sleep is the only thing that gives it
        // time to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ALog.e(TAG, "crash", ex);
            }
        }).start();
        return true;
    }
}
