/*
 * Exercises the mine tab and the screens it leads to under Robolectric, against one Backend that
 * every test in the class shares. Each test seeds or logs in a user in that Backend's store and
 * drives activities by clicking views. It then checks views, toasts, SharedPreferences read
 * through sp(), the intents that were started, and the lists the store keeps per user. Helpers
 * chain screens: a click takes the next started intent, checks its target class and builds that
 * activity with setup(), so each screen is reached the way a user would reach it. Tests that
 * reroute a Backend endpoint restore the saved handler in a finally block, so later tests see the
 * normal route.
 */
package com.rennovia.smallrichman.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.CustomRefreshLayout;
import com.rennovia.smallrichman.MainActivity;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.TestSupport;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.host.backend.Backend;
import com.rennovia.smallrichman.host.backend.Store;
import com.rennovia.smallrichman.host.backend.User;
import com.rennovia.smallrichman.ui.discover.activity.MyOrderCommitSuccessActivity;
import com.rennovia.smallrichman.ui.discover.activity.SaleManIntroActivity;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.activity.AboutUsActivity;
import com.rennovia.smallrichman.ui.mine.activity.InviteFriendActivity;
import com.rennovia.smallrichman.ui.mine.activity.MoreActivity;
import com.rennovia.smallrichman.ui.mine.activity.MyEarnActivity;
import com.rennovia.smallrichman.ui.mine.activity.MyEarnDetailActivity;
import com.rennovia.smallrichman.ui.mine.activity.MyEarnMenuActivity;
import com.rennovia.smallrichman.ui.mine.activity.MyInsureActivity;
import com.rennovia.smallrichman.ui.mine.activity.MyLoanActivity;
import com.rennovia.smallrichman.ui.mine.activity.MyOrderActivity;
import com.rennovia.smallrichman.ui.mine.activity.MyOrderCommitActivity;
import com.rennovia.smallrichman.ui.mine.activity.MyOrderDetailPageActivity;
import com.rennovia.smallrichman.ui.mine.activity.OrderActivity;
import com.rennovia.smallrichman.ui.mine.activity.SalePersonInfoActivity;
import com.rennovia.smallrichman.ui.mine.activity.SettingActivity;
import com.rennovia.smallrichman.ui.mine.activity.SuggestActivity;
import com.rennovia.smallrichman.ui.mine.fragment.MyCurrentOrderFragment;
import com.rennovia.smallrichman.ui.mine.mode.Defaultcontent;
import com.rennovia.smallrichman.utils.NumberUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.rennovia.smallrichman.TestSupport.idleUntil;
import static com.rennovia.smallrichman.TestSupport.nextStarted;
import static com.rennovia.smallrichman.TestSupport.sp;
import static com.rennovia.smallrichman.TestSupport.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the mine tab, more, feedback, invite, and the sales adviser's tools. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Set once before any test and never reset, so users and orders added by one test stay in its
     * store for the tests that run after it.
     */
    private static Backend b;

    @BeforeClass
    public static void startBackend() {
        b = TestSupport.backend();
    }

    /** A new approved adviser, password "123456a". */
    private static User adviser(String name) {
        // The phone is "137" followed by the current microsecond count modulo 10^8, zero-padded to
        // eight digits, giving eleven digits. For example, nanoTime/1000 = 123456789012 gives
        // 56789012 and "13756789012". The loop draws again while the store already holds that
        // phone, so each call returns an unused number.
        String phone;
        do {
            phone = String.format("137%08d", (System.nanoTime() / 1000) % 100000000L);
        } while (b.store.user(phone) != null);
        // The password is stored as Store.md5 of the plain text that the tests later pass to
        // TestSupport.login.
        User u = b.store.addUser(phone, Store.md5("123456a"));
        u.realName = name;
        u.idCard = "330106199003071236";
        u.bankCardNo = "6222021001555566667";
        // An approved status is what makes the mine tab show the adviser row, as
        // mineTabShowsUserAdviserRowAndEntries checks.
        u.saleStatus = User.SALE_APPROVED;
        // saleInfo repeats the name, ID, area, organisation and card, and the adviser details
        // screen reads these entries back.
        u.saleInfo.put("userName", name);
        u.saleInfo.put("idCardNo", u.idCard);
        u.saleInfo.put("province", "浙江省");
        u.saleInfo.put("city", "杭州市");
        u.saleInfo.put("organizationName", "杭州车服有限公司");
        u.saleInfo.put("cardNo", u.bankCardNo);
        return u;
    }

    /**
     * Asserting the target class before building means a click that opens the wrong screen fails
     * here with a clear message, not later with a cast error. setup() takes the new activity
     * through create, start and resume, so its views are ready to query.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Clicks a view, then builds the activity that the click started, using the intent nextStarted
     * reports for from.
     */
    private static <T extends Activity> T click(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        return start(cls, nextStarted(from));
    }

    /**
     * Unlike click, this only checks which screen the click targets and does not build it, for
     * entries whose content is not tested.
     */
    private static void opens(Activity from, int id, Class<?> cls) {
        from.findViewById(id).performClick();
        assertEquals(cls.getName(), nextStarted(from).getComponent().getClassName());
    }

    /**
     * The cast to TextView also covers EditText, which is a subclass, so input fields can be read
     * with this helper too.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setText runs the field's TextWatchers at once, so counters and input formatters have already
     * updated when the next line reads the view.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Reads the latest toast right after the click with no idling, so the validation under test
     * must show its toast during performClick itself.
     */
    private static void clickToast(Activity a, int id, String toast) {
        a.findViewById(id).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The launcher on the mine tab. */
    private static ActivityController<MainActivity> launch() {
        // Switches to the mine tab and idles 300 ms so the tab switch settles. It returns the
        // controller, not the activity, so tests can pause and resume it.
        TestSupport.launchMain().findViewById(R.id.btn_main_mine).performClick();
        TestSupport.idle(300);
        return TestSupport.mainController();
    }

    /**
     * The adviser row appears only after the user's sale status has loaded, so this waits up to
     * 5000 ms for it before clicking.
     */
    private static MyEarnActivity adviserHome(MainActivity main) {
        View row = main.findViewById(R.id.ll_home_main_mine_salesman);
        assertTrue(idleUntil(row::isShown, 5000));
        return click(main, R.id.ll_home_main_mine_salesman, MyEarnActivity.class);
    }

    /**
     * Depth-first, parent before children, v itself included. The order of the ListViews found is
     * what pick relies on to match columns.
     */
    private static List<View> all(View v, Class<?> type, List<View> into) {
        if (type.isInstance(v)) into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, into);
        }
        return into;
    }

    /** In the picker on screen, taps the item of each label, column by column, then "确定". */
    private static void pick(String... labels) {
        // The picker must be the most recently shown dialog, since only ShadowDialog's latest
        // dialog is searched.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> lists = all(root, ListView.class, new ArrayList<>());
        // Label c is matched in the c-th ListView in traversal order. The item is found by linear
        // search on String.valueOf of each adapter item and clicked with its position as both
        // position and id.
        for (int c = 0; c < labels.length; c++) {
            ListView lv = (ListView) lists.get(c);
            int i = 0;
            while (!labels[c].equals(String.valueOf(lv.getAdapter().getItem(i)))) i++;
            lv.performItemClick(null, i, i);
        }
        // Every TextView reading "确定" is clicked once all columns are set, which confirms the
        // picker.
        for (View t : all(root, TextView.class, new ArrayList<>())) {
            if ("确定".equals(((TextView) t).getText().toString())) t.performClick();
        }
    }

    /** The list of a paged fragment of MyOrderActivity / MyEarnMenuActivity, once its first page is shown. */
    private static ListView list(FragmentActivity a, int page) {
        // page is the fragment's index in the FragmentManager's list. The wait ends once the
        // fragment has a view and its refresh layout is shown, that is after the first page
        // arrives.
        Fragment f = a.getSupportFragmentManager().getFragments().get(page);
        assertTrue(idleUntil(() -> f.getView() != null && f.getView().findViewById(R.id.refresh_view).isShown(), 5000));
        return (ListView) ((CustomRefreshLayout) f.getView().findViewById(R.id.refresh_view)).getPullableView();
    }

    /**
     * Inflates a fresh row for position i, passing a null convertView, and joins every TextView's
     * text in traversal order, each followed by '|'. So a row with a name, an amount and a status
     * reads as "name|amount|status|".
     */
    private static String row(ListView lv, int i) {
        StringBuilder s = new StringBuilder();
        for (View t : all(lv.getAdapter().getView(i, null, lv), TextView.class, new ArrayList<>())) {
            s.append(((TextView) t).getText()).append('|');
        }
        return s.toString();
    }

    /**
     * Clicks the row with a null view and its position as the id, then builds the screen the click
     * started.
     */
    private static <T extends Activity> T openRow(Activity a, ListView lv, int i, Class<T> cls) {
        lv.performItemClick(null, i, i);
        return start(cls, nextStarted(a));
    }

    /**
     * Adds up commissAmount over the user's commissions whose orderCommissStatus equals status.
     * The tests compare status 2 with the done total and status 1 with the in-progress total.
     */
    private static double sum(User u, int status) {
        double s = 0;
        for (Map<String, Object> c : u.list("commissions")) {
            if (((Number) c.get("orderCommissStatus")).intValue() == status) s += ((Number) c.get("commissAmount")).doubleValue();
        }
        return s;
    }

    @Test
    public void mineTabShowsUserAdviserRowAndEntries() {
        // The user is logged out here, so the top of the tab shows the login button.
        MainActivity main = launch().get();
        // logged out: the login button; the guarded entries ask for login
        assertTrue(main.findViewById(R.id.bt_home_main_mine_top).isShown());
        opens(main, R.id.bt_home_main_mine_top, LoginActivity.class);
        for (int id : new int[]{R.id.ll_home_main_mine_setting, R.id.ll_home_main_mine_order, R.id.ll_home_main_mine_insure,
                R.id.ll_home_main_mine_load, R.id.ll_home_main_mine_friend}) {
            opens(main, id, LoginActivity.class);
        }

        // login: the broadcast refreshes the page with the masked name, the stored details and the adviser row
        User u = adviser("欧阳明月");
        TestSupport.login(u.phone, "123456a");
        TextView name = (TextView) main.findViewById(R.id.tv_home_main_mine_top);
        // The four-character name is shown as its first character followed by three asterisks,
        // while the full name is kept in preferences.
        assertTrue(idleUntil(() -> name.isShown() && "欧***".equals(name.getText().toString()), 5000));
        assertFalse(main.findViewById(R.id.bt_home_main_mine_top).isShown());
        assertEquals("欧阳明月", sp().getString("userNames", ""));
        assertEquals(u.idCard, sp().getString("idCard", ""));
        assertEquals(u.bankCardNo, sp().getString("bankCardNo", ""));
        // No captured log line may contain the ID number or the bank card number that login
        // stored.
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
            assertFalse(l.msg, l.msg.contains(u.idCard) || l.msg.contains(u.bankCardNo));
        }
        // A new approved adviser gets both the dot on the adviser row and the dot on the tab bar,
        // footnowpush.
        assertTrue(idleUntil(() -> main.findViewById(R.id.iv_sale_apply_point).isShown(), 5000));
        assertTrue(idleUntil(() -> main.footnowpush.isShown(), 5000));
        assertTrue(main.findViewById(R.id.iv_sale_apply_status_arrow).isShown());

        // the ad row closes for this user
        opens(main, R.id.tv_home_main_mine_ad, SaleManIntroActivity.class);
        // Closing the ad row stores false under the phone followed by "ad", so the choice is kept
        // per user.
        main.findViewById(R.id.ib_home_main_mine_ad).performClick();
        assertFalse(main.findViewById(R.id.ll_home_main_mine_ad).isShown());
        assertFalse(sp().getBoolean(u.phone + "ad", true));

        // the first visit of the adviser's home clears both dots for good
        adviserHome(main);
        assertFalse(main.findViewById(R.id.iv_sale_apply_point).isShown());
        assertFalse(main.footnowpush.isShown());
        // The visit is recorded under the phone followed by "llsaleman", which keeps both dots
        // hidden on later loads.
        assertTrue(sp().getBoolean(u.phone + "llsaleman", false));

        opens(main, R.id.ll_home_main_mine_setting, SettingActivity.class);
        opens(main, R.id.ll_home_main_mine_order, OrderActivity.class);
        opens(main, R.id.ll_home_main_mine_insure, MyInsureActivity.class);
        opens(main, R.id.ll_home_main_mine_load, MyLoanActivity.class);
        opens(main, R.id.ll_home_main_mine_friend, InviteFriendActivity.class);
        opens(main, R.id.bt_home_right, MoreActivity.class);

        // status under review / frozen, read again on resume
        ActivityController<MainActivity> c = launch();
        View saleRow = c.get().findViewById(R.id.ll_home_main_mine_salesman);
        u.saleStatus = User.SALE_REVIEW;
        c.pause().resume();
        assertTrue(idleUntil(() -> "审核中".equals(text(c.get(), R.id.tv_sale_apply_status)), 5000));
        // Under review the row is disabled and has no arrow; frozen re-enables it; refused hides
        // the row entirely.
        assertFalse(saleRow.isEnabled());
        assertFalse(c.get().findViewById(R.id.iv_sale_apply_status_arrow).isShown());
        u.saleStatus = User.SALE_FROZEN;
        c.pause().resume();
        assertTrue(idleUntil(() -> "冻结中".equals(text(c.get(), R.id.tv_sale_apply_status)), 5000));
        assertTrue(saleRow.isEnabled());
        u.saleStatus = User.SALE_REFUSED;
        c.pause().resume();
        assertTrue(idleUntil(() -> !saleRow.isShown(), 5000));

        // logout through settings: the login button again, no adviser row
        u.saleStatus = User.SALE_APPROVED;
        c.pause().resume();
        assertTrue(idleUntil(saleRow::isShown, 5000));
        // A second, new adviser has not visited the adviser's home yet, so the tab-bar dot shows
        // again.
        User v = adviser("钱七");
        TestSupport.login(v.phone, "123456a");
        assertTrue(idleUntil(() -> c.get().footnowpush.isShown(), 5000));
        c.get().findViewById(R.id.ll_home_main_mine_setting).performClick();
        SettingActivity settings = start(SettingActivity.class, nextStarted(c.get()));
        settings.findViewById(R.id.bt_more_logout).performClick();
        // The logout button opens a confirm dialog, and only its positive button logs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        assertTrue(idleUntil(() -> c.get().findViewById(R.id.bt_home_main_mine_top).isShown(), 5000));
        assertFalse(saleRow.isShown());
        // the tab bar's dot follows the user now logged in: gone, and still gone for one who is no adviser
        assertFalse(c.get().footnowpush.isShown());
        TestSupport.login("13800000001", "123456a");
        c.pause().resume();
        TestSupport.idle(500);
        assertFalse(c.get().footnowpush.isShown());
    }

    /** The version row by the stand-in's updateType: the latest version says so, one below the minimum downloads at once. */
    @Test
    public void versionRowSaysLatestOrDownloadsAtOnce() {
        MoreActivity more = click(launch().get(), R.id.bt_home_right, MoreActivity.class);
        // The mutable PackageInfo changes the version code the app reads for itself, so the
        // version check can be steered without a rebuild.
        android.content.pm.PackageInfo app = shadowOf(more.getPackageManager()).getInternalMutablePackageInfo(more.getPackageName());
        // 8 equals the latest code the Backend reports, as the other version test states.
        app.versionCode = 8;
        more.findViewById(R.id.ll_more_version).performClick();
        assertTrue(toastShown("已经是最新版本"));
        // 4 is below the minimum, so the download and the installer intent follow with no prompt,
        // and no dialog is ever shown.
        app.versionCode = 4;
        more.findViewById(R.id.ll_more_version).performClick();
        assertTrue(idleUntil(() -> shadowOf(more).peekNextStartedActivity() != null, 5000));
        assertEquals("application/vnd.android.package-archive", nextStarted(more).getType());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void moreChecksVersionSwitchesPushAndOpensPages() throws Exception {
        MoreActivity more = click(launch().get(), R.id.bt_home_right, MoreActivity.class);
        // The version row shows the app's version name with a "V" in front.
        assertEquals("V1.6.0", text(more, R.id.tv_more_version));

        // version 7 against the stand-in's 8: the update dialog, then the download and the installer
        more.findViewById(R.id.ll_more_version).performClick();
        // The update check answers asynchronously, so the test waits for the dialog to be showing
        // before reading it.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("升级提示", ((TextView) d.findViewById(R.id.custom_dialog_title)).getText().toString());
        assertTrue(((TextView) d.findViewById(R.id.custom_dialog_message)).getText().toString().contains("车险续保提醒"));
        d.findViewById(R.id.custom_dialog_positive).performClick();
        assertTrue(idleUntil(() -> shadowOf(more).peekNextStartedActivity() != null, 5000));
        Intent install = nextStarted(more);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reads the downloaded file back through the installer intent's data path, which proves
        // the download was written completely before the installer started.
        assertEquals("stand-in apk 1.7.0", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));

        // the push switch: kept under "IsPush", JPush stopped and resumed
        CompoundButton swt = (CompoundButton) more.findViewById(R.id.swich);
        // The switch starts checked. Unchecking it stores false under "IsPush" and records a stop
        // flag in the push preferences; checking it clears the flag.
        assertTrue(swt.isChecked());
        swt.setChecked(false);
        assertFalse(sp().getBoolean("IsPush", true));
        assertTrue(more.getSharedPreferences("jpush_standin", 0).getBoolean("push_stopped", false));
        swt.setChecked(true);
        assertFalse(more.getSharedPreferences("jpush_standin", 0).getBoolean("push_stopped", true));

        // feedback asks a logged-out user to log in, and opens once logged in; about is the platform introduction; contact dials the hotline
        opens(more, R.id.ll_more_suggest, LoginActivity.class);
        TestSupport.login("13800000001", "123456a");
        click(more, R.id.ll_more_suggest, SuggestActivity.class);
        AboutUsActivity about = click(more, R.id.ll_more_aboutus, AboutUsActivity.class);
        // The WebView's page is loaded asynchronously, so the test waits for its last loaded URL.
        assertTrue(idleUntil(() -> (CZApi.BASE_URL + "page/introduce.html").equals(
                shadowOf((WebView) about.findViewById(R.id.wv_platform)).getLastLoadedUrl()), 5000));
        assertEquals("平台简介", text(about, R.id.tv_top));
        more.findViewById(R.id.ll_more_contact).performClick();
        Intent dial = nextStarted(more);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the hotline string resource as a "tel:" URI, and ACTION_DIAL
        // only fills in the dialer without placing the call.
        assertEquals("tel:" + more.getString(R.string.hotline), dial.getDataString());
    }

    @Test
    public void feedbackIsCheckedAndSent() {
        User u = adviser("赵六");
        TestSupport.login(u.phone, "123456a");
        MoreActivity more = click(launch().get(), R.id.bt_home_right, MoreActivity.class);
        SuggestActivity s = click(more, R.id.ll_more_suggest, SuggestActivity.class);
        type(s, R.id.et_sugguest_input, "加载慢");
        // The counter shows the remaining characters: 200 minus the 3 typed gives 197.
        assertEquals("还可以输入197字", text(s, R.id.tv_sugguest_hint));
        // Input of only whitespace counts as empty and gives the prompt toast.
        type(s, R.id.et_sugguest_input, "   ");
        clickToast(s, R.id.bt_sales_right, "请先输入您的反馈意见");
        // The text is trimmed before sending, so the stored feedbackMessage has no surrounding
        // spaces, and the screen finishes after the success toast.
        type(s, R.id.et_sugguest_input, " 希望增加夜间模式 ");
        s.findViewById(R.id.bt_sales_right).performClick();
        assertTrue(toastShown("意见提交成功"));
        assertTrue(s.isFinishing());
        assertEquals("希望增加夜间模式", u.list("feedback").get(0).get("feedbackMessage"));
    }

    @Test
    public void inviteSharesTheConfiguredLink() {
        User u = adviser("钱七");
        TestSupport.login(u.phone, "123456a");
        InviteFriendActivity invite = click(launch().get(), R.id.ll_home_main_mine_friend, InviteFriendActivity.class);
        String url = CZApi.BASE_URL + "page/share.html";
        // The share URL arrives asynchronously before it is shown.
        assertTrue(idleUntil(() -> url.equals(text(invite, R.id.tv_invite_url)), 5000));
        invite.findViewById(R.id.bt_invite_share).performClick();
        Intent chooser = nextStarted(invite);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent as its EXTRA_INTENT. The subject is
        // Defaultcontent.title, and the text ends with a newline and the URL.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Defaultcontent.title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + url));
    }

    @Test
    public void adviserHomeShowsTotalsAndCommissions() {
        // A user already seeded in the store, who owns the commissions and orders the next two
        // tests expect.
        User u = b.store.user("13800000002");
        TestSupport.login(u.phone, "123456a");
        MyEarnActivity home = adviserHome(launch().get());
        // Both totals are formatted with NumberUtils.moneyGeshi, so the expected strings are built
        // the same way as the screen's own.
        assertTrue(idleUntil(() -> NumberUtils.moneyGeshi(sum(u, 2)).equals(text(home, R.id.tv_my_earn_done)), 5000));
        assertEquals(NumberUtils.moneyGeshi(sum(u, 1)), text(home, R.id.tv_my_earn_doing));

        MyEarnMenuActivity menu = click(home, R.id.ll_my_earn, MyEarnMenuActivity.class);
        ListView pending = list(menu, 0);
        // The pending page lists three commissions for this user. Their detail hides the payout
        // time row, which the paid detail shows.
        assertEquals(3, pending.getAdapter().getCount());
        MyEarnDetailActivity d = openRow(menu, pending, 0, MyEarnDetailActivity.class);
        assertTrue(idleUntil(() -> !text(d, R.id.tv_earn_id).isEmpty(), 5000));
        assertEquals("待返佣", text(d, R.id.tv_earn_payback_status));
        assertFalse(d.findViewById(R.id.ll_earn_time).isShown());

        ListView earned = list(menu, 1);
        // The paid row reads name, loan amount and commission, where 1,800.00 is 1% of 180,000.00.
        assertTrue(row(earned, 0).matches("孙伟\\|.*180,000\\.00\\|.*1,800\\.00\\|.*"));
        MyEarnDetailActivity d2 = openRow(menu, earned, 0, MyEarnDetailActivity.class);
        assertTrue(idleUntil(() -> "SO7003".equals(text(d2, R.id.tv_earn_id)), 5000));
        assertEquals("已返佣", text(d2, R.id.tv_earn_payback_status));
        assertEquals("上海浦江融资租赁有限公司", text(d2, R.id.tv_earn_company));
        assertTrue(d2.findViewById(R.id.ll_earn_time).isShown());
    }

    @Test
    public void adviserOrdersListAndDetail() {
        TestSupport.login("13800000002", "123456a");
        // Built directly with no intent, relying only on the logged-in token.
        MyEarnActivity home = Robolectric.buildActivity(MyEarnActivity.class).setup().get();
        MyOrderActivity orders = click(home, R.id.ll_sales_my_menu, MyOrderActivity.class);
        ListView current = list(orders, 0);
        assertEquals(2, current.getAdapter().getCount());
        assertEquals("赵强|150,000.00|已提交|", row(current, 0));
        MyOrderDetailPageActivity d = openRow(orders, current, 0, MyOrderDetailPageActivity.class);
        assertTrue(idleUntil(() -> "SO7001".equals(text(d, R.id.tv_order_id)), 5000));
        // The 18-character ID keeps its first and last characters, with 16 asterisks between them.
        assertEquals("3****************5", text(d, R.id.tv_order_id_card));
        // The actual-amount row stays hidden for a submitted order; for the disbursed order,
        // further down, it shows the amount lent.
        assertFalse(d.findViewById(R.id.ll_order_true_money).isShown());

        // Page 1 holds the past orders; the third of them is the disbursed one opened below.
        ListView history = list(orders, 1);
        assertEquals(3, history.getAdapter().getCount());
        assertTrue(row(history, 2).startsWith("孙伟|"));
        MyOrderDetailPageActivity d2 = openRow(orders, history, 2, MyOrderDetailPageActivity.class);
        assertTrue(idleUntil(() -> "SO7003".equals(text(d2, R.id.tv_order_id)), 5000));
        assertTrue(d2.findViewById(R.id.ll_order_true_money).isShown());
        assertEquals("180,000.00", text(d2, R.id.tv_order_get_money));
        assertEquals("已放款", text(d2, R.id.tv_order_status));
    }

    /** Paging: a load-more appends the next page and its rows open their orders; an unknown token opens login. */
    @Test
    public void orderListPagesAndAsksForLogin() {
        User u = adviser("孙九");
        // Twelve orders with createTime rising with i, so they span two pages of ten.
        for (int i = 1; i <= 12; i++) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("orderId", u.phone + "-" + i);
            o.put("userName", "客户" + i);
            o.put("idCardNo", u.idCard);
            o.put("expectAmount", 10000.0 * i);
            o.put("orderStatus", 0);
            o.put("orderStatusText", "已提交");
            o.put("createTime", 1000L * i);
            u.list("saleOrders").add(o);
        }
        TestSupport.login(u.phone, "123456a");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ListView lv = list(orders, 0);
        // Only the first page of ten is loaded at first.
        assertEquals(10, lv.getAdapter().getCount());
        MyCurrentOrderFragment f = (MyCurrentOrderFragment) orders.getSupportFragmentManager().getFragments().get(0);
        // Calls onLoadMore on a new instance of the fragment's inner listener, which loads the
        // next page without a pull gesture.
        f.new MyPullListener().onLoadMore((CustomRefreshLayout) f.getView().findViewById(R.id.refresh_view));
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() == 12, 5000));
        // The last row, index 11, holds the first-inserted and earliest-created order, so the list
        // runs opposite to insertion order.
        assertTrue(row(lv, 11).startsWith("客户1|"));
        MyOrderDetailPageActivity d = openRow(orders, lv, 11, MyOrderDetailPageActivity.class);
        assertTrue(idleUntil(() -> (u.phone + "-1").equals(text(d, R.id.tv_order_id)), 5000));

        // A token the Backend does not know makes the next list request fail as logged out, so the
        // screen finishes and opens login.
        sp().edit().putString("accessToken", "gone").commit();
        MyOrderActivity again = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        assertTrue(idleUntil(again::isFinishing, 5000));
        assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    /** A refresh that is refused or unanswered ends as failed on each of the adviser's four lists. */
    @Test
    public void failedRefreshEndsThePull() {
        TestSupport.login("13800000002", "123456a");
        MyEarnActivity home = Robolectric.buildActivity(MyEarnActivity.class).setup().get();
        FragmentActivity[] hosts = {click(home, R.id.ll_sales_my_menu, MyOrderActivity.class),
                click(home, R.id.ll_my_earn, MyEarnMenuActivity.class)};
        // h 0 is the order screen on ORDER_LIST, h 1 is the earnings screen on COMMISS_LIST, and
        // each has two pages, making four lists.
        for (int h = 0; h < 2; h++) {
            String url = h == 0 ? CZApi.ORDER_LIST : CZApi.COMMISS_LIST;
            // The normal handler is saved before rerouting, and the finally block restores it even
            // when an assertion fails.
            Backend.Handler list = b.handler(url);
            try {
                for (int page = 0; page < 2; page++) {
                    // The list's parent is the refresh layout whose footer shows the outcome.
                    CustomRefreshLayout ptrl = (CustomRefreshLayout) list(hosts[h], page).getParent();
                    // Two ways of failing: an error response with code 500, and a handler that
                    // throws so that no answer comes.
                    for (Backend.Handler fail : new Backend.Handler[]{r -> Backend.fail(500, "系统维护中"), r -> {
                        throw new IllegalStateException("down");
                    }}) {
                        b.route(url, fail);
                        // autoRefresh starts a refresh from code, as a pull would.
                        ptrl.autoRefresh();
                        // The message names the URL and page, so a failure shows which of the four
                        // lists did not end as failed.
                        assertTrue(url + page, idleUntil(() -> TestSupport.showsText(ptrl, "刷新失败"), 5000));
                    }
                }
            } finally {
                b.route(url, list);
            }
        }
    }

    /** An order's page: a failed request shows the error view, whose retry loads the order, here one without ID number. */
    @Test
    public void orderDetailErrorRetryAndNoIdNumber() {
        User u = adviser("冯二");
        // This order has no idCardNo entry, unlike the other seeded orders.
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("orderId", u.phone + "-1");
        o.put("userName", "客户");
        o.put("expectAmount", 10000.0);
        o.put("orderStatus", 0);
        o.put("createTime", 1000L);
        u.list("saleOrders").add(o);
        TestSupport.login(u.phone, "123456a");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ListView lv = list(orders, 0);
        Backend.Handler get = b.handler(CZApi.ORDER_GET);
        // Every detail request throws while this route is in place, so the detail screen's first
        // load fails.
        b.route(CZApi.ORDER_GET, r -> {
            throw new IllegalStateException("down");
        });
        try {
            MyOrderDetailPageActivity d = openRow(orders, lv, 0, MyOrderDetailPageActivity.class);
            View error = d.findViewById(R.id.ll_layout_error);
            assertTrue(idleUntil(error::isShown, 5000));
            // The normal route is restored before the retry click, so the retry loads the order.
            b.route(CZApi.ORDER_GET, get);
            d.findViewById(R.id.load_error_tv).performClick();
            assertTrue(idleUntil(() -> (u.phone + "-1").equals(text(d, R.id.tv_order_id)), 5000));
            assertFalse(error.isShown());
            // Without an ID number the ID field stays empty, not masked.
            assertEquals("", text(d, R.id.tv_order_id_card));
        } finally {
            b.route(CZApi.ORDER_GET, get);
        }
    }

    @Test
    public void submitOrderChecksInputAndIsCounted() {
        User u = adviser("周八");
        TestSupport.login(u.phone, "123456a");
        MyEarnActivity home = adviserHome(launch().get());
        // the area comes prefilled from the location the home tab stored; without it, it must be picked
        MyOrderCommitActivity a = click(home, R.id.btn_commit_order, MyOrderCommitActivity.class);
        // The area shows the stored province and city joined by a space.
        assertEquals(sp().getString("LocationProvince", "-") + " " + sp().getString("LocationCity", "-"), text(a, R.id.tv_area));
        // Without a stored city, the next form opens with no area, so it must be picked.
        sp().edit().remove("LocationCity").commit();
        a = click(home, R.id.btn_commit_order, MyOrderCommitActivity.class);
        int bt = R.id.bt_commit;
        // Each click is answered by the toast for the first field that fails, in the order name,
        // phone, ID number, area, amount, period, so the test fills the fields in that order.
        clickToast(a, bt, "请输入客户姓名");
        type(a, R.id.et_name, "李");
        clickToast(a, bt, "姓名为2-30个中文字");
        type(a, R.id.et_name, "李雷");
        clickToast(a, bt, "请输入手机号");
        type(a, R.id.et_phone, "1391234");
        clickToast(a, bt, "手机号格式错误");
        type(a, R.id.et_phone, "13912345678");
        clickToast(a, bt, "请输入身份证号");
        type(a, R.id.et_id_card_num, "330106199003071235");
        clickToast(a, bt, "身份证格式错误");
        type(a, R.id.et_id_card_num, "110101198512152010");
        clickToast(a, bt, "请选择所属地区");
        a.findViewById(R.id.ll_sale_apply_banck_area).performClick();
        pick("浙江省", "杭州市");
        assertEquals("浙江省 杭州市", text(a, R.id.tv_area));
        a.findViewById(R.id.ll_sale_apply_banck_area).performClick();
        // When province and city are the same, the area shows the name once.
        pick("上海市", "上海市");
        assertEquals("上海市", text(a, R.id.tv_area));
        clickToast(a, bt, "请输入贷款金额");

        // the amount's format rules
        EditText money = (EditText) a.findViewById(R.id.et_money);
        // Each pair is typed text and the field's text after the formatter runs. A lone "."
        // becomes "0.", and ".5" becomes "0.5". After a leading zero, another digit is dropped.
        // Decimals are cut to two. The integer part is cut to seven digits: "123456789" gives
        // "1234567".
        String[][] rules = {{".", "0."}, {".5", "0.5"}, {"012", "0"}, {"12.345", "12.34"}, {"123456789", "1234567"},
                {"12345678.5", "1234567"}};
        for (String[] r : rules) {
            money.setText(r[0]);
            assertEquals(r[0], r[1], money.getText().toString());
        }
        money.setText("12.");
        // Losing focus drops a trailing dot, so "12." becomes "12".
        money.getOnFocusChangeListener().onFocusChange(money, false);
        assertEquals("12", money.getText().toString());
        clickToast(a, bt, "请选择贷款期限");
        a.findViewById(R.id.ll_period).performClick();
        pick("24期");
        assertEquals("24期", text(a, R.id.tv_period));

        // from 1,000,000 on: the confirm dialog; cancel sends nothing
        money.setText("1500000");
        a.findViewById(bt).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("期望贷款金额为1500000.00元,是否确定提交？",
                ((TextView) d.findViewById(R.id.custom_dialog_message)).getText().toString());
        d.findViewById(R.id.custom_dialog_negative).performClick();
        assertFalse(d.isShowing());

        // the server's refusal is shown
        u.saleStatus = User.SALE_FROZEN;
        money.setText("80000");
        a.findViewById(bt).performClick();
        assertTrue(toastShown("您还不是销售顾问，不能提交订单"));
        assertTrue(u.list("saleOrders").isEmpty());

        u.saleStatus = User.SALE_APPROVED;
        // 80,000 is below the threshold, so there is no dialog and the order is sent at once.
        a.findViewById(bt).performClick();
        assertTrue(idleUntil(a::isFinishing, 5000));
        MyOrderCommitSuccessActivity ok = start(MyOrderCommitSuccessActivity.class, nextStarted(a));
        assertEquals("提交成功", text(ok, R.id.tv_order_commit_tv1));
        Map<String, Object> o = u.list("saleOrders").get(0);
        assertEquals("李雷", o.get("userName"));
        assertEquals("上海市", o.get("province"));
        // The period is stored as the integer 24, parsed from the picked "24期".
        assertEquals(24, o.get("period"));
        assertEquals(80000.0, (Double) o.get("expectAmount"), 0);

        // the order among the current ones, its commission among the pending ones
        ListView current = list(click(home, R.id.ll_sales_my_menu, MyOrderActivity.class), 0);
        assertEquals("李雷|80,000.00|已提交|", row(current, 0));
        ListView pending = list(click(home, R.id.ll_my_earn, MyEarnMenuActivity.class), 0);
        // The new order's commission, 800.00, is 1% of 80,000.00, and it shows first on the
        // pending page.
        assertTrue(row(pending, 0).matches("李雷\\|.*80,000\\.00\\|.*800\\.00\\|.*"));
    }

    @Test
    public void adviserDetailsMaskedAndUpdated() {
        User u = adviser("吴十");
        TestSupport.login(u.phone, "123456a");
        MyEarnActivity home = Robolectric.buildActivity(MyEarnActivity.class).setup().get();
        SalePersonInfoActivity a = click(home, R.id.bt_sales_right, SalePersonInfoActivity.class);
        assertTrue(idleUntil(() -> "吴十".equals(text(a, R.id.tv_name)), 5000));
        // The ID keeps its first and last characters. The 19-digit card keeps its first six and
        // last four digits with six asterisks, shown as 16 characters.
        assertEquals("3****************6", text(a, R.id.tv_id_card));
        assertEquals("622202******6667", text(a, R.id.tv_card_numb));
        assertEquals("浙江省 杭州市", text(a, R.id.tv_area));
        assertEquals("杭州车服有限公司", text(a, R.id.et_sale_institute));

        // A blank organisation name gets the prompt, and a single character is below the 2 to 20
        // range.
        type(a, R.id.et_sale_institute, " ");
        clickToast(a, R.id.bt_commit, "请输入机构名称");
        type(a, R.id.et_sale_institute, "车");
        clickToast(a, R.id.bt_commit, "机构名称为2-20个字符");

        a.findViewById(R.id.ll_belong_area).performClick();
        pick("江苏省", "苏州市");
        assertEquals("江苏省 苏州市", text(a, R.id.tv_area));
        type(a, R.id.et_sale_institute, "苏州车服");
        // A valid name and a newly picked area are saved into the user's saleInfo, and the screen
        // finishes.
        a.findViewById(R.id.bt_commit).performClick();
        assertTrue(idleUntil(a::isFinishing, 5000));
        assertEquals("苏州车服", u.saleInfo.get("organizationName"));
        assertEquals("江苏省", u.saleInfo.get("province"));
        assertEquals("苏州市", u.saleInfo.get("city"));
    }
}
