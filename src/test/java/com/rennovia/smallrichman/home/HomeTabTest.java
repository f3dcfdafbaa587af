/*
 * Robolectric tests of the home tab of MainActivity, run against the in-process backend from
 * TestSupport that is started once for the class. Each test launches the activity through
 * startHome and then uses idleUntil to poll until views change as asynchronous answers arrive.
 * lastStarted and opened drain the shadow's queue of started intents, so each check sees only what
 * the tap just before it opened. dialogAfter waits for a dialog newer than the one given. Tests
 * that change shared state, the amap.error property or a backend route, put it back in @After or
 * in a finally block.
 */
package com.rennovia.smallrichman.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.rennovia.smallrichman.MainActivity;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.host.backend.Backend;
import com.rennovia.smallrichman.host.backend.HomeApi;
import com.rennovia.smallrichman.host.backend.Store;
import com.rennovia.smallrichman.host.backend.User;
import com.rennovia.smallrichman.ui.discover.activity.CarValueActivity;
import com.rennovia.smallrichman.ui.discover.activity.CreditCardActivity;
import com.rennovia.smallrichman.ui.discover.activity.FinancingActivity;
import com.rennovia.smallrichman.ui.discover.activity.GasCardActivity;
import com.rennovia.smallrichman.ui.discover.activity.MapActivity;
import com.rennovia.smallrichman.ui.discover.activity.ProxyDriveActivity;
import com.rennovia.smallrichman.ui.discover.activity.SaleManIntroActivity;
import com.rennovia.smallrichman.ui.index.MainHomeFragement;
import com.rennovia.smallrichman.ui.index.activity.BannerH5Activity;
import com.rennovia.smallrichman.ui.index.activity.LocationListActivity;
import com.rennovia.smallrichman.ui.index.activity.MsgActivity;
import com.rennovia.smallrichman.ui.login.LoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.rennovia.smallrichman.TestSupport.backend;
import static com.rennovia.smallrichman.TestSupport.idle;
import static com.rennovia.smallrichman.TestSupport.idleUntil;
import static com.rennovia.smallrichman.TestSupport.launchMain;
import static com.rennovia.smallrichman.TestSupport.login;
import static com.rennovia.smallrichman.TestSupport.showsText;
import static com.rennovia.smallrichman.TestSupport.sp;
import static com.rennovia.smallrichman.TestSupport.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @BeforeClass
    public static void startBackend() {
        // Called only for its side effect, so the backend is running before the first activity is
        // launched; the returned value is dropped.
        backend();
    }

    /** A new account (password 123456a) with the messages a registration gives. */
    static User newUser() {
        // nanoTime mod 100000000 gives 0 to 99999999, and %08d pads it to eight digits, so a value
        // of 1234567 yields the eleven-digit number 13901234567.
        String phone = "139" + String.format("%08d", Math.abs(System.nanoTime()) % 100000000L);
        // The store keeps the MD5 of the password, while login later sends the plain "123456a".
        User u = backend().store.addUser(phone, Store.md5("123456a"));
        // These unread messages are what light the message dot in
        // messageIconAsksForLoginThenOpensMessagesAndTheDotShowsUnread.
        HomeApi.welcome(u);
        return u;
    }

    /** The launcher with its home tab, the main looper run until the home page shows. */
    static MainActivity startHome() {
        MainActivity a = launchMain();
        idle(700);
        return a;
    }

    @After
    public void clearLocation() {
        // Clears the simulated location error so that later tests locate normally.
        System.clearProperty("amap.error");
    }

    /** The last activity started since the previous call. */
    static Intent lastStarted(Activity a) {
        Intent last = null;
        // getNextStartedActivity removes each intent as it returns it, so after this loop the
        // queue is empty; with nothing started the result is null.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            last = i;
        }
        return last;
    }

    static String opened(Activity a) {
        Intent i = lastStarted(a);
        // Null here stands for "nothing opened", which the shortcut test expects for one grid
        // cell.
        return i == null ? null : i.getComponent().getClassName();
    }

    private static Dialog dialogAfter(final Dialog previous) {
        // Identity with previous keeps an already dismissed dialog from counting, and null accepts
        // any first dialog; the assertion fails the test if no new dialog is showing within 10000
        // ms.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cityIsLocatedAndTickerShowsTheLimitOfTheUsersPlatesAndTheWashIndex() {
        User u = newUser();
        Map<String, Object> car = new LinkedHashMap<>();
        // The car is added to the user's "cars" list before login, so the vehicle query made with
        // the login token returns this plate; for phone 13901234567, substring(6) gives 34567 and
        // the plate 京N34567.
        car.put("vehicleId", "V" + u.phone);
        car.put("plateNo", "京N" + u.phone.substring(6));
        u.list("cars").add(car);
        login(u.phone, "123456a");
        MainActivity a = startHome();
        final Button city = (Button) a.findViewById(R.id.btn_home_left);
        // With amap.error unset, the city located is 上海市, and it is saved under both the "city"
        // and the "LocationCity" keys.
        assertTrue(idleUntil(() -> "上海市".equals(city.getText().toString()), 10000));
        assertEquals("上海市", sp().getString("city", ""));
        assertEquals("上海市", sp().getString("LocationCity", ""));
        final View ticker = a.findViewById(R.id.switchViewGroup);
        // the line of the user's own plate (the token reaches VEHICLE_QUERY) and the wash line turn in the ticker
        assertTrue(idleUntil(() -> showsText(ticker, "京N" + u.phone.substring(6)), 15000));
        assertTrue(idleUntil(() -> showsText(ticker, "洗车"), 15000));
    }

    @Test
    public void anotherLocatedCityAsksToSwitchAndThePickedCityComesBack() {
        // A saved city that differs from the located 上海市 is what makes the home tab ask whether to
        // switch.
        sp().edit().putString("city", "北京市").commit();
        MainActivity a = startHome();
        final Button city = (Button) a.findViewById(R.id.btn_home_left);
        final View ticker = a.findViewById(R.id.switchViewGroup);
        assertEquals("北京市", city.getText().toString());
        Dialog ask = dialogAfter(null);
        assertTrue(showsText(ask.getWindow().getDecorView(), "系统定位到您在上海市,需要切换吗？"));
        // Declining keeps the saved city, which the ticker then shows.
        ask.findViewById(R.id.custom_dialog_negative).performClick();
        assertEquals("北京市", sp().getString("city", ""));
        assertTrue(idleUntil(() -> showsText(ticker, "北京市"), 15000));

        // pull to refresh locates again: the question comes back; confirming switches the city
        MainHomeFragement.ptrl.autoRefresh();
        Dialog again = dialogAfter(ask);
        again.findViewById(R.id.custom_dialog_positive).performClick();
        assertEquals("上海市", city.getText().toString());
        assertEquals("上海市", sp().getString("city", ""));
        assertTrue(idleUntil(() -> showsText(ticker, "上海市"), 15000));

        // the city button opens the city list; the picked city comes back to the button and the ticker
        lastStarted(a);
        city.performClick();
        Intent pick = lastStarted(a);
        assertEquals(LocationListActivity.class.getName(), pick.getComponent().getClassName());
        LocationListActivity list = Robolectric.buildActivity(LocationListActivity.class, pick).setup().get();
        ListView cities = (ListView) list.findViewById(R.id.location_list);
        int hz = 0;
        // Linear search of the adapter for 杭州市; performItemClick then gets that position as both
        // position and id.
        while (!"杭州市".equals(cities.getAdapter().getItem(hz))) {
            hz++;
        }
        cities.performItemClick(null, hz, hz);
        assertTrue(list.isFinishing());
        // Robolectric does not deliver the result by itself, so the list's result code and intent
        // are handed back against the original request intent.
        shadowOf(a).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("杭州市", city.getText().toString());
        assertEquals("杭州市", sp().getString("city", ""));
        assertTrue(idleUntil(() -> showsText(ticker, "杭州市"), 15000));
    }

    @Test
    public void bannerTurnsWithItsDotsAndEachTapRoutesByItsUrl() {
        MainActivity a = startHome();
        ViewGroup banner = (ViewGroup) a.findViewById(R.id.vp_banner);
        final ViewPager pager = (ViewPager) banner.getChildAt(0);
        // The banner view holds the pager as child 0 and the dot row as child 1; polling waits
        // until the five pages have loaded.
        assertTrue(idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5, 10000));
        ViewGroup dots = (ViewGroup) banner.getChildAt(1);
        assertEquals(5, dots.getChildCount());
        assertEquals(R.mipmap.point_select, dotOf(dots, 0));
        // The banner turns by itself within 12 s, and the selected and unselected dot images swap
        // from dot 0 to dot 1.
        assertTrue(idleUntil(() -> pager.getCurrentItem() == 1, 12000));
        assertEquals(R.mipmap.point_unselect, dotOf(dots, 0));
        assertEquals(R.mipmap.point_select, dotOf(dots, 1));

        Button loanTab = (Button) a.findViewById(R.id.btn_main_load);
        tapPage(pager, 0);
        assertTrue(loanTab.isSelected());
        // Page 0 left the loan tab selected, so the home tab is reselected before the banner is
        // tapped again.
        a.findViewById(R.id.btn_main_main).performClick();
        tapPage(pager, 1);
        assertEquals(LoginActivity.class.getName(), opened(a)); // the insurance tab asks for login first
        tapPage(pager, 2);
        Intent web = lastStarted(a);
        assertEquals(BannerH5Activity.class.getName(), web.getComponent().getClassName());
        // The page URL travels in the "bannerUrl" extra, and the web activity built from that
        // intent loads exactly that URL.
        assertEquals(CZApi.BASE_URL + "page/activity.html", web.getStringExtra("bannerUrl"));
        BannerH5Activity page = Robolectric.buildActivity(BannerH5Activity.class, web).setup().get();
        assertEquals(CZApi.BASE_URL + "page/activity.html",
                shadowOf((WebView) page.findViewById(R.id.common_web_view)).getLastLoadedUrl());
        tapPage(pager, 3);
        assertEquals(SaleManIntroActivity.class.getName(), opened(a));
    }

    @Test
    public void aWeatherRefusalKeepsTheLimitLine() {
        // The current handler is saved so the finally block can restore it for the other tests.
        Backend.Handler own = backend().handler(CZApi.Wash_Index);
        backend().route(CZApi.Wash_Index, r -> {
            // The answer comes late and as failure 1001, so the limit line must still be shown
            // after that failure has arrived, as the extra 1500 ms idle checks.
            Thread.sleep(800);
            return Backend.fail(1001, "暂无天气");
        });
        try {
            final View ticker = startHome().findViewById(R.id.switchViewGroup);
            assertTrue(idleUntil(() -> showsText(ticker, "外地号牌"), 10000));
            idle(1500);
            assertTrue(showsText(ticker, "外地号牌"));
        } finally {
            backend().route(CZApi.Wash_Index, own);
        }
    }

    private static int dotOf(ViewGroup dots, int i) {
        // getCreatedFromResId reports which mipmap the dot's drawable was made from, which is how
        // the selected and unselected dots are told apart.
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    /** Turns the banner to page i and taps the page shown. */
    static void tapPage(final ViewPager pager, final int i) {
        // A one-element array lets the polling lambda hand the found page back out.
        final View[] page = new View[1];
        assertTrue("page " + i, idleUntil(() -> {
            if (pager.getCurrentItem() != i) {
                // Re-applied on every poll without smooth scrolling, so the page is turned back if
                // the banner's own turning moved it in the meantime.
                pager.setCurrentItem(i, false);
            }
            page[0] = null;
            for (int c = 0; c < pager.getChildCount(); c++) {
                View child = pager.getChildAt(c);
                // The pager also keeps neighbouring pages as children; the laid-out child whose
                // left edge equals the scroll offset is the one on screen.
                if (child.getWidth() > 0 && child.getLeft() == pager.getScrollX()) {
                    page[0] = child;
                }
            }
            return page[0] != null;
        }, 5000));
        page[0].performClick();
    }

    @Test
    public void shortcutsAndEntryImagesOpenTheirScreens() {
        // With the property set, the location fails: the city button reads 定位失败 and the city list
        // opens without a tap.
        System.setProperty("amap.error", "12");
        MainActivity a = startHome();
        Button city = (Button) a.findViewById(R.id.btn_home_left);
        assertEquals("定位失败", city.getText().toString());
        assertEquals(LocationListActivity.class.getName(), opened(a));
        GridView grid = (GridView) a.findViewById(R.id.fragment_main_home_grid);
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals(R.mipmap.main_home_wzgfd, grid.getAdapter().getItem(1));
        // Entries cover cells 0 to 6; cell 5 is null because it starts nothing while no city is
        // chosen, and cell 7 is checked separately.
        String[] expected = {LoginActivity.class.getName(), MapActivity.class.getName(), GasCardActivity.class.getName(),
                MapActivity.class.getName(), CarValueActivity.class.getName(), null, ProxyDriveActivity.class.getName()};
        for (int i = 0; i < expected.length; i++) {
            grid.performItemClick(null, i, i);
            Intent next = lastStarted(a);
            // lastStarted drains the queue after each tap, so a stale intent from an earlier cell
            // cannot match.
            assertEquals("cell " + i, expected[i], next == null ? null : next.getComponent().getClassName());
            if (i == 1 || i == 3) {
                // Cells 1 and 3 open the same map screen and differ only in the SHOW_TYPE extra.
                assertEquals(i == 1 ? MapActivity.SHOW_POI : MapActivity.SHOW_CAR, next.getIntExtra(MapActivity.SHOW_TYPE, 0));
            }
        }
        // Tapping cell 5 again checks the toast that explains why nothing opened.
        grid.performItemClick(null, 5, 5);
        assertTrue(toastShown("请先选择城市"));
        grid.performItemClick(null, 7, 7);
        assertTrue(a.findViewById(R.id.btn_main_discover).isSelected());

        // Cell 7 left the discover tab selected; the home tab is brought back before the entry
        // images are tapped.
        a.findViewById(R.id.btn_main_main).performClick();
        a.findViewById(R.id.iv_fragment_home_credit_card).performClick();
        assertEquals(CreditCardActivity.class.getName(), opened(a));
        a.findViewById(R.id.iv_fragment_home_manage_money).performClick();
        assertEquals(FinancingActivity.class.getName(), opened(a));
        a.findViewById(R.id.iv_fragment_home_insure).performClick();
        assertEquals(LoginActivity.class.getName(), opened(a));
        a.findViewById(R.id.iv_fragment_home_load).performClick();
        assertTrue(a.findViewById(R.id.btn_main_load).isSelected());
    }

    @Test
    public void messageIconAsksForLoginThenOpensMessagesAndTheDotShowsUnread() {
        MainActivity a = startHome();
        View icon = a.findViewById(R.id.ib_home_message);
        final View dot = a.findViewById(R.id.iv_home_msg_point);
        // Drains intents from startup so that opened reports only what the icon starts.
        lastStarted(a);
        icon.performClick();
        assertEquals(LoginActivity.class.getName(), opened(a));
        // Without a logged-in user, the dot is not visible.
        assertTrue(dot.getVisibility() != View.VISIBLE);

        // logging in tells the home tab, which fetches the new user's unread messages and lights the dot
        User u = newUser();
        login(u.phone, "123456a");
        // The dot turns visible only after the home tab has fetched the welcome messages of the
        // newly logged-in user.
        assertTrue(idleUntil(() -> dot.getVisibility() == View.VISIBLE, 10000));
        icon.performClick();
        assertEquals(MsgActivity.class.getName(), opened(a));
    }
}
