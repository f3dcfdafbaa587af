/*
 * Helpers for the loan tests, used by static import: creating a new account, starting activities
 * from recorded intents, reading and joining view texts, typing, choosing rows in picker dialogs,
 * swapping backend handlers, and synthetic drags on pull-to-refresh layouts. Drags and pickers act
 * on the real view tree, so the widgets' own listeners run.
 */
package com.rennovia.smallrichman.loan;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennovia.smallrichman.MainActivity;
import com.rennovia.smallrichman.TestSupport;
import com.rennovia.smallrichman.host.backend.Backend;
import com.rennovia.smallrichman.host.backend.Store;
import com.rennovia.smallrichman.host.backend.User;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Helpers of the loan tests. */
final class Loans {
    /**
     * Builds a phone number as 136 plus eight digits taken from the clock and retries until the
     * store has no such user. For example, nanoTime / 1000 = 123456789012 gives 56789012, so the
     * number is 13656789012. The password is stored as its md5, matching the login used by the
     * tests.
     */
    static User newUser() {
        String phone;
        do {
            phone = String.format("136%08d", (System.nanoTime() / 1000) % 100000000L);
        } while (TestSupport.backend().store.user(phone) != null);
        return TestSupport.backend().store.addUser(phone, Store.md5("123456a"));
    }

    /** The launcher activity, as launched. */
    static MainActivity freshMain() {
        return TestSupport.launchMain();
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Fails at once if the intent targets another screen, rather than building the wrong
        // activity.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent waitStarted(Activity a) {
        Intent[] got = new Intent[1];
        // The one-element array lets the lambda keep the intent it took off the queue, and the
        // wait gives up after 5000 ms.
        assertTrue(TestSupport.idleUntil(() -> (got[0] = TestSupport.nextStarted(a)) != null, 5000));
        return got[0];
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Joins the texts with single spaces; the leading space is cut, so at least one id is needed.
     */
    static String texts(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(' ').append(text(root, id));
        return s.substring(1);
    }

    static String text(Activity a, int id) {
        // Searches from the activity's content view, so ids in dialogs or other windows are not
        // found.
        return text(a.findViewById(android.R.id.content), id);
    }

    /**
     * Returns the latest toast even if the click raised none, so a stale text can come back.
     */
    static String clickToast(Activity a, int id) {
        a.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Picks rows of the open picker dialog (second column when i2 >= 0) and confirms. */
    static void pick(int i1, int i2) {
        // Acts on the most recently created dialog, so the picker must have been opened just
        // before.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> lists = new ArrayList<>(), ok = new ArrayList<>();
        find(root, lists, null);
        find(root, ok, "确定");
        ((ListView) lists.get(0)).performItemClick(null, i1, 0);
        if (i2 >= 0) {
            ((ListView) lists.get(1)).performItemClick(null, i2, 0);
        }
        ok.get(0).performClick();
    }

    private static void find(View root, List<View> into, String text) {
        // With a null text the search collects ListViews; otherwise it collects TextViews with
        // exactly that text. A matched view's children are not searched.
        if (text == null ? root instanceof ListView
                : root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            into.add(root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), into, text);
            }
        }
    }

    /** Serves url with h in place of the stand-in's handler; returns the one replaced, to put back in finally. */
    static Backend.Handler serve(String url, Backend.Handler h) {
        // Returns the handler in place before the swap. Callers that pass null only to read it
        // route the url again before it is requested.
        Backend.Handler replaced = TestSupport.backend().handler(url);
        TestSupport.backend().route(url, h);
        return replaced;
    }

    /** A finger pulling the list of a pull layout (scrolled to its end) up past the footer's height. */
    static void pullUp(View layout, ListView list) {
        // Scrolls to the last row and idles so the list is at its end before the drag, as the pull
        // layout needs.
        list.setSelection(list.getCount() - 1);
        TestSupport.idle(100);
        drag(layout, 1);
    }

    /** A finger pulling the list of a pull layout (at its top) down past the header's height. */
    static void pullDown(View layout) {
        drag(layout, -1);
    }

    private static void drag(View layout, int up) {
        // The finger starts at the horizontal middle and at three quarters of the height for a
        // pull up, or one quarter for a pull down, leaving room for a 330-pixel move.
        int x = layout.getWidth() / 2, y = layout.getHeight() * (up > 0 ? 3 : 1) / 4;
        long t = SystemClock.uptimeMillis();
        // Down, a small 30-pixel move, then a move and release 330 pixels away. With a height of
        // 800 a pull up runs y 600, 570, 270, 270.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 30}, {MotionEvent.ACTION_MOVE, 330},
                {MotionEvent.ACTION_UP, 330}};
        for (int[] m : moves) {
            // Each event is 10 ms after the last; up is 1 or -1, so the offset moves the finger up
            // or down.
            MotionEvent e = MotionEvent.obtain(t, t += 10, m[0], x, y - up * m[1], 0);
            layout.dispatchTouchEvent(e);
            // Each obtained event is recycled after dispatch.
            e.recycle();
        }
    }
}
