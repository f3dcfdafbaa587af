/*
 * Starts activities for the rest of the app, optionally with one string extra, a result request or
 * a parcelable list. The two jumpActivity variants share one helper that decides whether to finish
 * the caller.
 */
package com.rennovia.smallrichman.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rennovia.smallrichman.ui.index.mode.FastPayBean;

import java.util.ArrayList;

/**
 * 页面跳转。isFinish 为 true 且 context 是 Activity 时，跳转后关闭当前页。
 */
public class JumpUtils {

    public static void jumpActivity(Context context, Class<?> cls, boolean isFinish) {
        start(context, new Intent(context, cls), isFinish);
    }

    /** 带一个字符串 extra 的跳转。 */
    public static void jumpActivity(Context context, Class<?> cls, String key, String value, boolean isFinish) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(key, value);
        start(context, intent, isFinish);
    }

    /**
     * The result comes back to this activity's onActivityResult with the same requestCode.
     */
    public static void jumpActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    /** 快捷还款列表放在 "FastPay" 下（PaymentListActivity 读取）。 */
    public static void jumpFastPay(Context context, Class<?> cls, ArrayList<FastPayBean.DataBean> data) {
        Intent intent = new Intent(context, cls);
        // The list travels as parcelables, so the receiving page reads it back with
        // getParcelableArrayListExtra under the same key.
        intent.putParcelableArrayListExtra("FastPay", data);
        context.startActivity(intent);
    }

    /** 打开承载页面（Fragment）的 Activity。 */
    public static void jumpFragment(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    private static void start(Context context, Intent intent, boolean isFinish) {
        context.startActivity(intent);
        // finish runs after startActivity, so the new page is already requested. A non-Activity
        // context, such as the application, is never finished.
        if (isFinish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
