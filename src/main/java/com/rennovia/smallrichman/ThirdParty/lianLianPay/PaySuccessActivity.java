/*
 * Shows a payment-success screen that closes itself two seconds after it is created. Callers open
 * it through startPaySuccess, which also finishes the calling activity.
 */
package com.rennovia.smallrichman.ThirdParty.lianLianPay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.rennovia.smallrichman.R;

public class PaySuccessActivity extends AppCompatActivity {

    private Handler mHandler = new Handler();


    public static void startPaySuccess(Activity ctx) {
        Intent intent = new Intent(ctx, PaySuccessActivity.class);
        ctx.startActivity(intent);
        // Finishing the caller right after the start call takes it off the back stack, so leaving
        // this screen does not return to the payment page.
        ctx.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);

        // The handler is created on the main thread with the activity, so the delayed finish runs
        // there 2000 ms after onCreate.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

}
