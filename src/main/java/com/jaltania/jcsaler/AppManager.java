/*
 * Keeps one process-wide list of registered activities so they can all be finished together. Every
 * method is synchronized on the single instance: entries are added by addActivity, removed one at
 * a time by finishActivity and dropped all at once by finishAllActivity.
 */
package com.jaltania.jcsaler;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序Activity管理类：登记打开的Activity，退出登录时一并关闭
 */
public class AppManager {

    private static AppManager instance;

    private final List<Activity> activityStack = new ArrayList<Activity>();

    private AppManager() {
    }

    /**
     * 单一实例
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到管理
     */
    public synchronized void addActivity(Activity activity) {
        // contains uses equals, which for an Activity is identity, so registering the same
        // activity twice keeps one entry.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * 移除并结束指定的Activity
     */
    public synchronized void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            // An activity that is already finishing, as in its own onDestroy, is only removed and
            // not finished again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束所有登记的Activity
     */
    public synchronized void finishAllActivity() {
        // A copy is walked because a finished activity may unregister itself from onDestroy.
        List<Activity> activities = new ArrayList<Activity>(activityStack);
        // Clearing before finishing means a finishActivity call from onDestroy finds nothing left
        // to remove.
        activityStack.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
