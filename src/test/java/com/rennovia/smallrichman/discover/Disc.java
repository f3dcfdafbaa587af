package com.rennovia.smallrichman.discover;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rennovia.smallrichman.MainActivity;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.TestSupport;
import com.rennovia.smallrichman.host.backend.Store;
import com.rennovia.smallrichman.host.backend.User;
import com.rennovia.smallrichman.ui.discover.MainDiscoverFragment;
import com.rennovia.smallrichman.utils.MainFragmentFactory;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Helpers of the discover tests. */
final class Disc {
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));

    private Disc() {
    }

    /** The app as launched (its tab pages are made anew, as in a new process), on the discover tab. */
    @SuppressWarnings("unchecked")
    static MainDiscoverFragment openDiscoverTab() throws Exception {
        java.lang.reflect.Field f = MainFragmentFactory.class.getDeclaredField("mFragments");
        f.setAccessible(true);
        ((Map<Integer, ?>) f.get(null)).clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_main_discover).performClick();
        TestSupport.idle(200);
        return (MainDiscoverFragment) MainFragmentFactory.createFragment(3);
    }

    /** A new account of the backend stand-in (password "123456a"), logged in through the app. */
    static User newUser(boolean login) {
        String phone = "139" + String.format("%08d", SEQ.incrementAndGet());
        User u = TestSupport.backend().store.addUser(phone, Store.md5("123456a"));
        if (login) {
            TestSupport.login(phone, "123456a");
        }
        return u;
    }

    /** Builds the activity the given one started last, from the Intent the app made. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = TestSupport.nextStarted(from);
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** In the open picker, taps the entries with these texts (one a column) and then "确定". */
    static void pick(String... texts) {
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d.getWindow().getDecorView();
        int col = 0;
        for (ListView list : lists(root, new java.util.ArrayList<ListView>())) {
            if (list.getVisibility() != View.VISIBLE || col >= texts.length) continue;
            int i = 0;
            while (!texts[col].equals(list.getAdapter().getItem(i))) i++;
            list.performItemClick(null, i, i);
            col++;
        }
        click(root, "确定");
        TestSupport.idle(50);
    }

    private static java.util.List<ListView> lists(View v, java.util.List<ListView> out) {
        if (v instanceof ListView) out.add((ListView) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** Clicks the view under root whose text is text; false if none. */
    static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
