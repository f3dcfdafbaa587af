/*
 * Gives code without its own Context the application context, the main-thread Handler, string
 * resources and layout inflation. All of these go through MyApplication, so they work only after
 * it has set them.
 */
package com.rennovia.smallrichman.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.rennovia.smallrichman.MyApplication;

/**
 * 取全局的 Context 和主线程 Handler（MyApplication.onCreate 里设置）。
 */
public class UIUtils {

    public static Context getContext() {
        return MyApplication.getContext();
    }

    public static Handler getHandler() {
        return MyApplication.getHandler();
    }

    public static String getString(int id) {
        return getContext().getResources().getString(id);
    }

    public static View inflate(int id) {
        return View.inflate(getContext(), id, null);
    }
}
