package com.rennovia.smallrichman.base.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.xutils.x;

/**
 * Base of the settings screens. onCreate runs the xUtils injection, which sets the @ContentView
 * layout when the subclass has one; without it the subclass calls setContentView itself.
 */
public class SwipeBackActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }
}
