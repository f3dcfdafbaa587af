/*
 * Robolectric tests of the insurance screens: the insurance tab's web page, the my-insurance
 * screen with its plate picker and commercial-item detail, and the renewal, empty-account and
 * expired-login cases. Each test first calls InsureAccounts.fresh and then drives real activities.
 * Assertions read back from views, Robolectric shadows and the lists of the returned User. The
 * helpers locate launched intents and views. started consumes the started-activity queue, so any
 * intent it skips over is gone for later calls.
 */
package com.rennovia.smallrichman.insure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennovia.smallrichman.MainActivity;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.TestSupport;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.host.backend.User;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.activity.MyInsureActivity;
import com.rennovia.smallrichman.ui.mine.activity.MyInsureDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InsureTest {

    /**
     * Runs once, before any test of the class, so the backend is up to answer every request the
     * activities make.
     */
    @BeforeClass
    public static void startBackend() {
        TestSupport.backend();
    }

    /** The next started activity of class cls (earlier ones, e.g. from logging in, are skipped), or null. */
    static Intent started(Activity a, Class<?> cls) {
        // Each nextStarted call takes one intent off the activity's queue, so intents that do not
        // match are dropped for good, and null means the queue ran dry.
        for (Intent i = TestSupport.nextStarted(a); i != null; i = TestSupport.nextStarted(a)) {
            // Intents with no explicit component are skipped rather than compared by class name.
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** The app from its launcher, with the mine tab open. */
    static MainActivity mineTab() {
        MainActivity main = TestSupport.launchMain();
        // Lets the launch settle before the tab button is clicked.
        TestSupport.idle(200);
        main.findViewById(R.id.btn_main_mine).performClick();
        // Waits up to 5000 ms until the mine fragment's order row exists, which shows the tab has
        // been inflated.
        assertTrue(TestSupport.idleUntil(() -> main.findViewById(R.id.ll_home_main_mine_order) != null, 5000));
        return main;
    }

    /**
     * Throws a ClassCastException if the id does not name a TextView or a subclass of it.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first view of the given type, checking root before its
     * children. A null text matches any view of that type; a non-null text needs the type to be
     * TextView or a subclass, because root is cast to TextView.
     */
    static View find(View root, Class<?> type, String text) {
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), type, text);
            if (v != null) return v;
        }
        return null;
    }

    private static String day(Object block) {
        // Reads the block's expireTime as epoch milliseconds and formats it as a day in the JVM's
        // default time zone, so the expected text comes from the same backend data the screen
        // shows.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(((Number) ((Map<?, ?>) block).get("expireTime")).longValue()));
    }

    /** A logged-in user's insurance tab loads the insurance page with the token; back first steps back within it. */
    @Test
    public void insuranceTabShowsThePageAndBackStepsBackInIt() {
        InsureAccounts.fresh(1, 0, false);
        // The loaded URL must carry exactly the token stored in shared preferences, read after the
        // account was set up.
        String token = TestSupport.sp().getString("accessToken", "");
        MainActivity main = TestSupport.launchMain();
        TestSupport.idle(200);
        main.findViewById(R.id.btn_main_insure).performClick();
        TestSupport.idle(200);
        WebView web = (WebView) main.findViewById(R.id.insure_web_view);
        assertTrue(web.isShown());
        assertEquals(CZApi.INSURE_PAGE + "?accessToken=" + token, shadowOf(web).getLastLoadedUrl());

        // the user follows a plate's link (the host WebView keeps no history of its own, so it is entered here)
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        // A second entry after the first gives the web view an earlier page to go back to.
        shadowOf(web).pushEntryToHistory(CZApi.INSURE_PAGE + "?insureId=VI5001");
        // Cleared so that the null check below sees only what the first back press shows.
        ShadowToast.reset();
        // The first press must be consumed by the web view: one goBack call and no toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // With the page already stepped back, this press is handled by the activity itself and
        // shows its exit prompt.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

        // another user logs in; shown again, the tab loads that user's page
        main.findViewById(R.id.btn_main_main).performClick();
        // Switching to the main tab first means the next insure click shows the tab anew. login
        // returns the new user's token, which the reload must carry.
        String other = TestSupport.login("13800000002", "123456a");
        main.findViewById(R.id.btn_main_insure).performClick();
        TestSupport.idle(200);
        // The same WebView instance is checked, so the tab reloads its existing view rather than
        // building a new one.
        assertEquals(CZApi.INSURE_PAGE + "?accessToken=" + other, shadowOf(web).getLastLoadedUrl());
    }

    /** My car insurance: the first car's policies, the plate picker's second car, then its commercial items. */
    @Test
    public void myInsuranceShowsEachCarsPoliciesAndCommercialItems() {
        // The returned user's policies list supplies the expected expiry days for car 0 and car 1.
        User u = InsureAccounts.fresh(2, 0, false);
        MainActivity main = mineTab();
        main.findViewById(R.id.ll_home_main_mine_insure).performClick();
        // Building from the intent the click launched passes along its extras.
        MyInsureActivity a = Robolectric.buildActivity(MyInsureActivity.class, started(main, MyInsureActivity.class)).setup().get();
        // The first car's compulsory policy number appearing marks the end of the load.
        assertTrue(TestSupport.idleUntil(() -> text(a, R.id.tv_insureNo).equals("PDZA202431010000012345"), 5000));
        Map<?, ?> car1 = u.list("policies").get(0);
        assertEquals("沪A 12345", text(a, R.id.tv_plateNo));
        assertEquals("李明", text(a, R.id.tv_insure_name));
        assertEquals("中国平安财产保险", text(a, R.id.tv_insureCompany));
        assertEquals(day(car1.get("complusory")), text(a, R.id.tv_expireTime));
        assertEquals("PDAA202431010000067890", text(a, R.id.tv_insureNo_c));
        assertEquals("商业险", text(a, R.id.tv_insureTypeText_c));
        assertEquals("360.00", text(a, R.id.tv_vehicleTax));
        // The existing comment gives the condition for the first car; for the second car the
        // button is expected hidden.
        assertTrue(a.findViewById(R.id.bt_renewal).isShown()); // cover ends within 90 days
        // With two cars the arrow is shown, inviting a plate change.
        assertTrue(a.findViewById(R.id.iv_plateNo_arrow).isShown());

        a.findViewById(R.id.rl_plateNo).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        ListView plates = (ListView) find(root, ListView.class, null);
        // The picker lists both plates.
        assertEquals(2, plates.getCount());
        // Selects position 1, the second car, then confirms with the button found by its text.
        plates.performItemClick(plates.getChildAt(1), 1, 1);
        find(root, TextView.class, "确定").performClick();
        // The second car's policy number replacing the first shows the reload finished.
        assertTrue(TestSupport.idleUntil(() -> text(a, R.id.tv_insureNo).equals("PEAC202431010000054321"), 5000));
        assertEquals("沪D 67890", text(a, R.id.tv_plateNo));
        assertEquals("中国人民财产保险", text(a, R.id.tv_insureCompany_c));
        assertEquals(day(u.list("policies").get(1).get("commercial")), text(a, R.id.tv_expireTime_c));
        assertFalse(a.findViewById(R.id.bt_renewal).isShown());

        a.findViewById(R.id.rl_insureType_c).performClick();
        // Tapping the commercial row starts the detail, and the intent carries that policy's
        // kindId.
        Intent detail = started(a, MyInsureDetailActivity.class);
        assertEquals("K5002", detail.getStringExtra("kindId"));
        MyInsureDetailActivity d = Robolectric.buildActivity(MyInsureDetailActivity.class, detail).setup().get();
        // Waits for both commercial items; the extra idle then lets rows bind before their texts
        // are searched.
        assertTrue(TestSupport.idleUntil(() -> ((ListView) d.findViewById(R.id.commerial_list)).getCount() == 2, 5000));
        TestSupport.idle(100);
        assertTrue(TestSupport.showsText(d.findViewById(R.id.commerial_list), "第三者责任保险"));
        assertTrue(TestSupport.showsText(d.findViewById(R.id.commerial_list), "1020.10元"));
        assertEquals("商业险", text(d, R.id.tv_top));
    }

    /** Renewal is recorded once (a second request is refused); no policies show the empty page; a bad token opens login. */
    @Test
    public void renewalIsSentOnceEmptyAccountAndExpiredLogin() {
        User u = InsureAccounts.fresh(1, 0, false);
        // Built with no intent extras, straight from the test, for the single car set up above.
        MyInsureActivity a = Robolectric.buildActivity(MyInsureActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> a.findViewById(R.id.bt_renewal).isShown(), 5000));
        a.findViewById(R.id.bt_renewal).performClick();
        assertTrue(TestSupport.toastShown("提交成功，请保持手机畅通，稍后销售顾问与您联系"));
        // The backend records the renewal against the compulsory policy's id.
        assertEquals("CI5001", u.list("renewals").get(0).get("insureId"));
        // A second tap is refused with a toast, and the backend list still holds one entry.
        a.findViewById(R.id.bt_renewal).performClick();
        assertTrue(TestSupport.toastShown("续保申请已提交，请勿重复提交"));
        assertEquals(1, u.list("renewals").size());
        // A new instance loads the recorded renewal and hides the button.
        MyInsureActivity again = Robolectric.buildActivity(MyInsureActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> text(again, R.id.tv_insureNo).length() > 0, 5000));
        assertFalse(again.findViewById(R.id.bt_renewal).isShown());

        // With no policies the empty layout is shown and the error layout stays hidden.
        InsureAccounts.fresh(0, 0, false);
        MyInsureActivity empty = Robolectric.buildActivity(MyInsureActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> empty.findViewById(R.id.rl_layout_empty).isShown(), 5000));
        // Extra idle before searching the empty layout's text, so its content has time to bind.
        TestSupport.idle(500);
        assertTrue(TestSupport.showsText(empty.findViewById(R.id.rl_layout_empty), "暂无保险信息"));
        assertFalse(empty.findViewById(R.id.ll_layout_error).isShown());

        // commit writes the unknown token synchronously, so the next activity reads it on create.
        // The activity must then finish and start LoginActivity.
        TestSupport.sp().edit().putString("accessToken", "expired").commit();
        MyInsureActivity out = Robolectric.buildActivity(MyInsureActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(out::isFinishing, 5000));
        assertNotNull(started(out, LoginActivity.class));
    }
}
