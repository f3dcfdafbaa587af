package com.rennovia.smallrichman.base.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.xutils.x;

/**
 * Same as SwipeBackActivity: onCreate runs the xUtils injection and the subclass sets its own
 * content when it has no @ContentView.
 */
public class BaseBackActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }
}
