/*
 * DialogFragment shown while a map screen waits. It has a transparent, untitled window and cannot
 * be dismissed by touches outside it. Back is handled by hand through a key listener, which
 * cancels the dialog and reports the press to an optional DialogListener.
 */
package com.rennovia.smallrichman.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.rennovia.smallrichman.R;

public class MapWaitDialog extends DialogFragment {

    DialogListener mDialogListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // request a window without the title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background leaves only the inflated layout visible, without the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancelable off, the system ignores back and outside touches, which is why the key
        // listener below cancels the dialog itself.
        setCancelable(false);
        return inflater.inflate(R.layout.dialog_map_layout, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 设置按键监听事件
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Runs once per press, on the BACK key's release. It cancels the dialog and then
                // notifies the listener, if one was set.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    getDialog().cancel();
                    if (mDialogListener != null) mDialogListener.onKeyBack();
                }
                // Returning false leaves the key event unconsumed for any further handling.
                return false;
            }
        });

    }

    /**
     * May be called at any time before the back press; a null listener just skips the
     * notification.
     */
    public void setDialogListener(DialogListener dialogListener) {
        mDialogListener = dialogListener;
    }

    public interface DialogListener {
        void onKeyBack();
    }
}
