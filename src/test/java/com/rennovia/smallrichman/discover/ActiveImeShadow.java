package com.rennovia.smallrichman.discover;

import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/**
 * Host stand-in (registered in robolectric.properties): Robolectric's InputMethodManager is never active, while on a
 * device it is whenever the keyboard is connected, as it is when its action key (MapActivity's search) is pressed.
 */
@Implements(InputMethodManager.class)
public class ActiveImeShadow extends ShadowInputMethodManager {

    @Implementation
    @Override
    protected boolean isActive() {
        return true;
    }
}
