package com.rennovia.smallrichman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennovia.smallrichman.host.backend.Backend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the backend stand-in, started once, and the main looper run until xUtils' callbacks arrive. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Backend backend() {
        return Backend.start();
    }

    /** Runs the main looper, its clock moving with real time, until cond holds or timeoutMs passes; returns cond. */
    public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > deadline) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static void idle(long ms) {
        idleUntil(() -> false, ms);
    }

    public static SharedPreferences sp() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    /** Idles until the latest toast is text. */
    public static boolean toastShown(String text) {
        return idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /**
     * Launches MainActivity as the launcher does. MainFragmentFactory keeps the tab pages in a static map for the one
     * MainActivity of a process; tests start several in one JVM, so the previous one is destroyed and the map emptied.
     */
    public static MainActivity launchMain() {
        try {
            java.lang.reflect.Field pages = com.rennovia.smallrichman.utils.MainFragmentFactory.class.getDeclaredField("mFragments");
            pages.setAccessible(true);
            ((java.util.Map<?, ?>) pages.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (lastMain != null) {
            try {
                lastMain.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // the previous test's activity may be finished already
            }
        }
        lastMain = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        return lastMain.get();
    }

    private static org.robolectric.android.controller.ActivityController<MainActivity> lastMain;

    /** The controller of the MainActivity that launchMain started last. */
    public static org.robolectric.android.controller.ActivityController<MainActivity> mainController() {
        return lastMain;
    }

    /** Logs in through LoginActivity, as a user does from any screen that asks for it; returns the stored token. */
    public static String login(String phone, String password) {
        com.rennovia.smallrichman.ui.login.LoginActivity login =
                org.robolectric.Robolectric.buildActivity(com.rennovia.smallrichman.ui.login.LoginActivity.class).setup().get();
        sp().edit().remove("accessToken").commit();
        ((android.widget.EditText) login.findViewById(R.id.et_login_uid)).setText(phone);
        ((android.widget.EditText) login.findViewById(R.id.et_login_psw)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        idleUntil(() -> !sp().getString("accessToken", "").isEmpty(), 5000);
        return sp().getString("accessToken", "");
    }

    /** The next activity that the given one started, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** True when a shown TextView under root holds text. */
    public static boolean showsText(View root, String text) {
        if (!root.isShown()) return false;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
