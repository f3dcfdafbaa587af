/*
 * Keeps one shared waiting dialog in a static field. Showing a new one first dismisses the old
 * one, so at most one is tracked at a time.
 */
package com.rennovia.smallrichman.utils;

import android.support.v4.app.FragmentActivity;

import com.rennovia.smallrichman.view.MapWaitDialog;

/**
 * 网络请求时的等待框。show 之后可以马上在 progressDialog 上 setDialogListener。
 */
public class ProgressDialogUtils {
    public static MapWaitDialog progressDialog;

    public static void showProgressDialog(FragmentActivity activity) {
        dissMissProgressDialog();
        progressDialog = new MapWaitDialog();
        progressDialog.show(activity.getSupportFragmentManager(), "progressDialog");
    }

    /** 没有等待框时什么也不做。 */
    public static void dissMissProgressDialog() {
        if (progressDialog != null) {
            // dismissAllowingStateLoss also works after the activity has saved its state.
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }
}
