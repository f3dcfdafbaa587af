/*
 * Shows short toasts. showToastCenter moves its toast to the screen centre with no offset, while
 * the other two use the system's default position.
 */
package com.rennovia.smallrichman.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast 提示。
 */
public class ToastUtils {

    /** 屏幕中间显示的短提示。 */
    public static void showToastCenter(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** 默认位置的短提示。 */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** 默认位置的短提示（同 showToast）。 */
    public static void displayTextShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
