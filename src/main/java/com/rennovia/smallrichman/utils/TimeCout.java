/*
 * Counts down 60 seconds in 1-second ticks through a lazily created singleton. Each tick is
 * forwarded as display text to the one current listener, and so is the end of the count. Setting a
 * listener replaces the previous one.
 */
package com.rennovia.smallrichman.utils;

import android.os.CountDownTimer;

/**
 * 验证码重发倒计时：60 秒，每秒把按钮上显示的文字交给监听者。全局只有一个，
 * 所以注册页和找回密码页共用同一个计时。
 */
public class TimeCout extends CountDownTimer {
    private static TimeCout instance;
    private OnCoutListener listener;

    private TimeCout(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public static TimeCout getSingleInstance() {
        if (instance == null) {
            instance = new TimeCout(60 * 1000, 1000);
        }
        return instance;
    }

    public void setOnCoutDownListener(OnCoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            // Adding 999 rounds up: with 58,990 ms left, 59989 / 1000 = 59, shown as "59秒".
            listener.onCout((millisUntilFinished + 999) / 1000 + "秒");
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    public interface OnCoutListener {
        /** time 是按钮上显示的剩余时间，例如 "59秒"。 */
        void onCout(String time);

        void onFinish();
    }
}
