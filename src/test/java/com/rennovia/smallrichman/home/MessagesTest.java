/*
 * Robolectric tests drive the message list, its detail page and its web page against the test
 * backend, which is started once per class. Each test makes a fresh user, logs in and builds
 * MsgActivity. It then waits with idleUntil for the asynchronous server replies before asserting
 * on rows, started intents, toasts and shared preferences. Helpers find rows and views by their
 * shown text, read the server's own copy of a message, and build a pull-down gesture. The first
 * test must run its steps in order because each step works on the state the one before it left.
 */
package com.rennovia.smallrichman.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.host.backend.HomeApi;
import com.rennovia.smallrichman.host.backend.User;
import com.rennovia.smallrichman.ui.index.activity.MsgActivity;
import com.rennovia.smallrichman.ui.index.activity.MsgInfoActivity;
import com.rennovia.smallrichman.ui.index.activity.MsgWbActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static com.rennovia.smallrichman.TestSupport.backend;
import static com.rennovia.smallrichman.TestSupport.idleUntil;
import static com.rennovia.smallrichman.TestSupport.login;
import static com.rennovia.smallrichman.TestSupport.showsText;
import static com.rennovia.smallrichman.TestSupport.sp;
import static com.rennovia.smallrichman.TestSupport.toastShown;
import static com.rennovia.smallrichman.home.HomeTabTest.lastStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @BeforeClass
    public static void startBackend() {
        // Called only for its side effect of starting the shared backend before any test runs; the
        // returned value is ignored.
        backend();
    }

    /** The message list as the home tab's message icon opens it (no extras), for a user just logged in. */
    private static MsgActivity openMessages(User u) {
        // The login must come before the activity is built, because its first request already
        // needs the session.
        login(u.phone, "123456a");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgActivity.class);
        final MsgActivity a = Robolectric.buildActivity(MsgActivity.class, intent).setup().get();
        // The wait ends once the first load has drawn the "欢迎加入" row; after 10 seconds it returns
        // false and the assertion fails instead of hanging.
        assertTrue(idleUntil(() -> showsText(a.findViewById(R.id.listView), "欢迎加入"), 10000));
        return a;
    }

    /** The list row showing text, or null. */
    private static View row(ListView list, String text) {
        // Only the children that are laid out at the moment are searched, so a row scrolled off
        // screen gives null even though the adapter still holds it.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals text, unlike the
     * looser showsText; it is used to reach the "删除" button inside a row.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static Map<String, Object> serverMessage(User u, String title) {
        // Reads the user's message list on the backend, so the assertions see what the server
        // stored rather than what the screen shows; it returns the first title match or null.
        for (Map<String, Object> m : u.list("messages")) {
            if (title.equals(m.get("title"))) {
                return m;
            }
        }
        return null;
    }

    /** Pulls the list down from its top and lets go. */
    private static void pull(ListView list) {
        // All four events share t as their down time, which ties them into one gesture, and their
        // event times step by 50 ms.
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y=5 near the top of the list, moves to y=150 and then y=300, and
        // lifts there: a 295-pixel drag downward.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void listReadDetailSwipeDeleteAndClearAll() {
        final User u = HomeTabTest.newUser();
        MsgActivity a = openMessages(u);
        final ListView list = (ListView) a.findViewById(R.id.listView);
        final TextView clear = (TextView) a.findViewById(R.id.tv_right);
        // A new user starts with exactly two messages, "欢迎加入" and "新用户专享", as the count of 1 after
        // one delete later confirms.
        assertTrue(showsText(list, "新用户专享"));
        assertTrue(clear.isEnabled()); // first load from an empty table

        // a tap marks the message read and opens its detail
        final View welcome = row(list, "欢迎加入");
        // The unread dot is visible before the tap, and the wait further down checks that it goes
        // away.
        assertTrue(welcome.findViewById(R.id.iv_msg_point).isShown());
        // performItemClick goes through the list's item-click listener with the row's adapter
        // position, as a real tap would.
        list.performItemClick(welcome, list.getPositionForView(welcome), 0);
        Intent info = lastStarted(a);
        assertEquals(MsgInfoActivity.class.getName(), info.getComponent().getClassName());
        // The detail receives the backend row's messageId under the "msgId" extra, so the test
        // compares against the server's value rather than a literal.
        assertEquals(serverMessage(u, "欢迎加入").get("messageId"), info.getStringExtra("msgId"));
        // The mark-read request finishes asynchronously, so the wait polls both effects: the
        // server status becomes 2 and the row's dot is hidden.
        assertTrue(idleUntil(() -> ((Number) serverMessage(u, "欢迎加入").get("status")).intValue() == 2
                && !row(list, "欢迎加入").findViewById(R.id.iv_msg_point).isShown(), 10000));

        // The detail activity is built from the very intent the list started, which reproduces the
        // real navigation.
        final MsgInfoActivity detail = Robolectric.buildActivity(MsgInfoActivity.class, info).setup().get();
        final TextView more = (TextView) detail.findViewById(R.id.msgInfo_More);
        // The "more" link shows only after the detail has loaded, so its visibility serves as the
        // readiness signal.
        assertTrue(idleUntil(more::isShown, 10000));
        assertEquals("欢迎加入", ((TextView) detail.findViewById(R.id.msgInfo_title)).getText().toString());
        assertTrue(showsText(detail.findViewById(R.id.msgInfo_content), "感谢您注册成为会员"));
        more.performClick();
        Intent web = lastStarted(detail);
        assertEquals(MsgWbActivity.class.getName(), web.getComponent().getClassName());
        // The extra holds the link resolved against CZApi.BASE_URL, and the web activity must then
        // load that same URL into its WebView.
        assertEquals(CZApi.BASE_URL + "page/introduce.html", web.getStringExtra("msgUrl"));
        MsgWbActivity page = Robolectric.buildActivity(MsgWbActivity.class, web).setup().get();
        assertEquals(CZApi.BASE_URL + "page/introduce.html",
                shadowOf((WebView) page.findViewById(R.id.common_web_view)).getLastLoadedUrl());

        // swipe a row open and delete it
        find(row(list, "新用户专享"), "删除").performClick();
        // Success needs both the backend list to shrink to one message and the row to disappear
        // from the screen.
        assertTrue(idleUntil(() -> u.list("messages").size() == 1 && row(list, "新用户专享") == null, 10000));

        // "清空" asks first, then deletes every message
        clear.performClick();
        // The click only opens a confirmation dialog; nothing is deleted until its positive button
        // is pressed.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定要清空吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once everything is cleared, the list shows a single "暂无消息" placeholder row.
        assertTrue(idleUntil(() -> u.list("messages").isEmpty() && showsText(list, "暂无消息"), 10000));
        assertFalse(clear.isEnabled());
        // The default value is true, so this passes only if "newmsg" was stored as false, not if
        // it is merely absent.
        assertFalse(sp().getBoolean("newmsg", true));

        // the detail of a deleted message: the server's refusal
        Robolectric.buildActivity(MsgInfoActivity.class, info).setup();
        assertTrue(toastShown("服务器正在抢修中..."));
    }

    @Test
    public void pullToRefreshFetchesNewMessagesAndShowsTheServersRefusal() {
        final User u = HomeTabTest.newUser();
        MsgActivity a = openMessages(u);
        final ListView list = (ListView) a.findViewById(R.id.listView);
        // One adapter entry is not a message, so the count minus one gives the two messages a new
        // user starts with.
        assertEquals(2, list.getAdapter().getCount() - 1);
        HomeApi.welcome(u); // two newer messages arrive on the server
        pull(list);
        // The refresh is counted as done when four messages are listed and the "正在刷新" text has
        // gone.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() - 1 == 4 && !showsText(list, "正在刷新"), 10000));

        // Ends the session on the server while the app keeps its token, so the next refresh gets
        // the "请先登录" refusal.
        backend().store.logout(u);
        pull(list);
        // The refreshing text appears as soon as the finger lifts, before any reply arrives.
        assertTrue(showsText(list, "正在刷新"));
        assertTrue(toastShown("请先登录"));
        assertTrue(idleUntil(() -> !showsText(list, "正在刷新"), 5000));
        // The refused refresh leaves the four earlier messages in place.
        assertEquals(4, list.getAdapter().getCount() - 1);
    }

    @Test
    public void anExpiredLoginOnFirstOpenShowsTheRefusalAndTheEmptyRow() {
        User u = HomeTabTest.newUser();
        login(u.phone, "123456a");
        // Logging out on the server before the activity exists means the very first load is
        // refused.
        backend().store.logout(u);
        MsgActivity a = Robolectric.buildActivity(MsgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MsgActivity.class)).setup().get();
        assertTrue(toastShown("请先登录"));
        final ListView list = (ListView) a.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> row(list, "暂无消息") != null, 5000));
        View empty = row(list, "暂无消息");
        list.performItemClick(empty, list.getPositionForView(empty), 0);
        // Tapping the empty placeholder row starts no activity.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // With no messages, the clear action stays disabled.
        assertFalse(a.findViewById(R.id.tv_right).isEnabled());
    }
}
