/*
 * Process-wide registry of live activities, reached through a singleton created on first use.
 * finishActivity matches the exact class, so passing a parent class does not finish its
 * subclasses, such as AboutUsActivity.
 */
package com.rennovia.smallrichman.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 打开着的 Activity 栈。BaseActivity 在 onCreate 里 addActivity(this)，在 onDestroy 里
 * removeActivity(this)。
 */
public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** 只从栈里移除，不 finish（页面自己销毁时调用）。 */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /** finish 栈中所有该类的 Activity。 */
    public void finishActivity(Class<?> cls) {
        // Loops over a copy so that removing from activityStack inside the loop cannot throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }
}
