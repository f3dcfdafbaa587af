/*
 * Exercises the discover tab and the screens it opens under Robolectric, against the backend and a
 * location fix set through system properties that clearFix resets after each test. Each test
 * reaches its screen as a user would, through the tab's grid, tiles and buttons. Each next
 * activity is built from the Intent the app started, after checking that it targets the expected
 * class. Web pages are checked by the URL their WebView was told to load, and map markers are
 * found as the content-described children of the map view. Pickers and dialogs are driven by the
 * text of their entries, and users come from newUser, which adds them to the backend store and can
 * log them in through the app.
 */
package com.rennovia.smallrichman.discover;

import android.app.*;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.*;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.ThirdParty.map.NavActivity;
import com.rennovia.smallrichman.host.backend.*;
import com.rennovia.smallrichman.ui.discover.MainDiscoverFragment;
import com.rennovia.smallrichman.ui.discover.activity.*;
import com.rennovia.smallrichman.ui.discover.fragment.SaleApplyBanckInfo;
import com.rennovia.smallrichman.ui.index.activity.*;
import com.rennovia.smallrichman.ui.index.mode.FastPayBean;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.activity.*;
import com.rennovia.smallrichman.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

import static com.rennovia.smallrichman.R.id.*;
import static com.rennovia.smallrichman.TestSupport.*;
import static com.rennovia.smallrichman.constant.CZApi.BASE_URL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discover tab and its jobs: service pages, violation query, map (around the location stand-in's fix at People's
 * Square, Shanghai), sales-adviser intro and application.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /**
     * Starts the backend before any test; tests reach it again through backend().
     */
    @BeforeClass
    public static void startBackend() {
        backend();
    }

    /** The location stand-in's settings back to its default fix. */
    @After
    public void clearFix() {
        // The amap.* properties steer the location fix: amap.error makes it fail with that code
        // and amap.lat and amap.lng move it. Clearing them gives the next test the default fix.
        System.clearProperty("amap.error");
        System.clearProperty("amap.lat");
        System.clearProperty("amap.lng");
    }

    /**
     * A new item view is built through the adapter instead of being read from the screen, so pos
     * can be read even when its row is not laid out. The result is the resource id the drawable
     * was created from.
     */
    private static int icon(MainDiscoverFragment f, int pos) {
        GridView grid = (GridView) f.getView().findViewById(fragment_main_discover_grid);
        View item = grid.getAdapter().getView(pos, null, grid);
        return shadowOf(((ImageView) item.findViewById(discover_grid_item_image)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the grid slot, or the view of this id; gives the Intent of what that started, checked to be for cls. */
    private static Intent tap(MainDiscoverFragment f, int slotOrId, Class<?> cls) {
        // Grid slots are 0 to 8 (nine entries) and resource ids are larger, so one int picks
        // either a slot or a view: 2 taps the third grid entry, while
        // fragment_main_discover_credit_card taps that tile.
        if (slotOrId > 8) f.getView().findViewById(slotOrId).performClick();
        else ((GridView) f.getView().findViewById(fragment_main_discover_grid)).performItemClick(null, slotOrId, slotOrId);
        // With no class given, the tap must start nothing, as for the wash slot without a city and
        // for slot 7.
        if (cls == null) assertNull(nextStarted(f.getActivity()));
        return cls == null ? null : started(f.getActivity(), cls);
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Class<?> cls, String extra, String value) {
        // Built like an explicit Intent from the app, with at most one string extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extra != null) intent.putExtra(extra, value);
        return Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
    }

    /** Logged out: title, banner, the default icons, and where each grid slot and tile leads. */
    @Test
    public void gridAndTilesOpenTheirScreens() {
        MainDiscoverFragment f = openDiscoverTab();
        assertEquals("发现", text(f.getView(), tv_home_top));
        ImageView banner = (ImageView) f.getView().findViewById(fragment_main_discover_kanner);
        assertTrue(idleUntil(() -> banner.getDrawable() != null, 5000));
        // Nine grid entries; slot 1 shows the icon it has when logged out, and slot 8 shows its
        // own.
        assertEquals(9, ((GridView) f.getView().findViewById(fragment_main_discover_grid)).getCount());
        assertEquals(R.mipmap.main_discover_frequently, icon(f, 1));
        assertEquals(R.mipmap.main_discover_block, icon(f, 8));

        // Pairs each slot or tile with the screen it must open; logged out, slot 0 opens login.
        int[] slots = {0, 2, 4, 6, fragment_main_discover_kanner, fragment_main_discover_credit_card, fragment_main_discover_financing};
        Class<?>[] pages = {LoginActivity.class, GasCardActivity.class, CarValueActivity.class, ProxyDriveActivity.class,
                SaleManIntroActivity.class, CreditCardActivity.class, FinancingActivity.class};
        for (int i = 0; i < slots.length; i++) tap(f, slots[i], pages[i]);
        // Slots 1 and 3 both open the map and differ only in the SHOW_TYPE extra.
        assertEquals(MapActivity.SHOW_POI, tap(f, 1, MapActivity.class).getIntExtra(MapActivity.SHOW_TYPE, 0));
        assertEquals(MapActivity.SHOW_CAR, tap(f, 3, MapActivity.class).getIntExtra(MapActivity.SHOW_TYPE, 0));
        // Without a stored city the wash slot only toasts; with one, it passes that city on.
        sp().edit().remove("city").commit();
        tap(f, 5, null);
        assertTrue(toastShown("请先选择城市"));
        sp().edit().putString("city", "杭州市").commit();
        assertEquals("杭州市", tap(f, 5, WashIndexActivity.class).getStringExtra("city"));
        // Slot 7 starts nothing.
        tap(f, 7, null);
    }

    /** Logged in: slot 1 is fast pay while the user has loans in repayment, and lists them. */
    @Test
    public void fastPayFollowsTheUsersLoans() {
        User u = newUser(true);
        MainDiscoverFragment f = openDiscoverTab();
        // Lets the tab's first requests finish before the loan is added, so the change is only
        // picked up by the onResume below.
        idle(500);
        Map<String, Object> loan = new LinkedHashMap<>();
        loan.put("loanId", "FP" + u.phone);
        // One loan in repayment, in the map form that the backend returns in its list.
        loan.put("status", 1L);
        loan.put("amount", 50000L);
        u.list("loans").add(loan);
        // Calling onResume directly repeats the tab's refresh, which asks for the user's loans
        // again.
        f.onResume();
        assertTrue(idleUntil(() -> icon(f, 1) == R.mipmap.discover_fast, 5000));
        // The fast pay list goes to the next screen as a parcelable list extra under "FastPay",
        // holding only this loan.
        ArrayList<FastPayBean.DataBean> data = tap(f, 1, PaymentListActivity.class).getParcelableArrayListExtra("FastPay");
        assertEquals("FP" + u.phone, data.get(0).getLoanId());
        assertEquals(1, data.size());
    }

    /** Each page loads its URL from the config, or shows the fail page; a third party's disclaimer shows on the first visit only. */
    @Test
    public void servicePagesLoadTheirConfiguredUrls() throws Exception {
        // The expected URLs come from the same config data that the backend serves.
        Map<?, ?> app = (Map<?, ?>) Backend.data("config.json").get("app");
        // Waits until the app has fetched and saved the config, so the pages read real values.
        assertTrue(idleUntil(() -> sp().getBoolean(AppConfigManager.APP_HAS_SAVE, false), 5000));
        // The drive service page appends these stored coordinates as lat and lon.
        sp().edit().putString("latitude", "31.23").putString("longitude", "121.47").commit();
        Object[][] pages = {{CarValueActivity.class, "vehicleAppraisal"}, {FinancingActivity.class, "financePlatform"},
                {GasCardActivity.class, "fuelCard"}, {ProxyDriveActivity.class, "driveService"},
                {CreditCardActivity.class, "credit"}, {LimitDeclareActivity.class, "bankLimit"}};
        for (Object[] p : pages) {
            Class<?> cls = (Class<?>) p[0];
            // Each key joins the page name and "Url", so driveService gives driveServiceUrl, whose
            // value is prefixed with BASE_URL.
            String url = BASE_URL + app.get(p[1] + "Url") + (cls == ProxyDriveActivity.class ? "&lat=31.23&lon=121.47" : "");
            Object disclaimer = app.get(p[1] + "Disclaimer");
            // The latest dialog before opening tells whether the page added a new one.
            Dialog before = ShadowDialog.getLatestDialog();
            assertEquals(url, loaded(open(cls, null, null)));
            Dialog d = ShadowDialog.getLatestDialog();
            if (disclaimer == null) {
                // A page with no disclaimer in the config shows no new dialog.
                assertSame(cls.getSimpleName(), before, d);
                continue;
            }
            assertTrue(cls.getSimpleName(), d != before && d.isShowing());
            assertTrue(showsText(d.getWindow().getDecorView(), (String) disclaimer));
            d.dismiss();
            // On a second visit the URL loads again but no new dialog appears: the latest one is
            // still the dismissed one.
            assertEquals(url, loaded(open(cls, null, null)));
            assertSame(cls.getSimpleName() + " warned twice", d, ShadowDialog.getLatestDialog());
        }
        assertEquals(BASE_URL + "page/wash_index.html?cityName=上海市", loaded(open(WashIndexActivity.class, "city", "上海市")));
        String banner = BASE_URL + "page/activity.html";
        assertEquals(banner, loaded(open(BannerH5Activity.class, "bannerUrl", banner)));

        // a config without the page's URL (as read afresh from the preferences): the fail page; retry loads it once there
        java.lang.reflect.Field cache = AppConfigManager.class.getDeclaredField("mData");
        cache.setAccessible(true);
        cache.set(null, null);
        sp().edit().putString(AppConfigManager.CREDITURL, "").commit();
        Activity none = open(CreditCardActivity.class, null, null);
        // Without a URL the fail view shows instead of a page.
        assertTrue(none.findViewById(common_web_fail).isShown());
        sp().edit().putString(AppConfigManager.CREDITURL, BASE_URL + "page/credit.html").commit();
        // Retry reads the config again and loads the URL now stored.
        none.findViewById(common_web_retry).performClick();
        assertEquals(BASE_URL + "page/credit.html", loaded(none));
        assertTrue(none.findViewById(common_web_view).isShown());
    }

    /** Violation query: the page for the user's token; a refused token opens login, and the page reloads after it. */
    @Test
    public void violationQueryAsksForLoginAndReloads() {
        User u = newUser(true);
        // The page URL ends in the token that the user got at login.
        Intent intent = tap(openDiscoverTab(), 0, BreakRuleActivity.class);
        String page = BASE_URL + "page/illegal.html?accessToken=";
        assertEquals(page + u.token, loaded(Robolectric.buildActivity(BreakRuleActivity.class, intent).setup().get()));

        backend().store.login(u); // signed in on another phone: the stored token is refused
        BreakRuleActivity a = Robolectric.buildActivity(BreakRuleActivity.class, intent).setup().get();
        // The stored token is now refused, so the page shows its fail view and starts login for a
        // result.
        assertTrue(idleUntil(() -> a.findViewById(common_web_fail).isShown(), 5000));
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Request code 1 is the code whose result the page answers by reloading.
        assertEquals(1, login.requestCode);
        // A new login gives a new token; passing RESULT_OK back reloads the page with it.
        String token = login(u.phone, "123456a");
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertEquals(page + token, loaded(a));
        assertFalse(a.findViewById(common_web_fail).isShown());
    }

    // ---- map ----

    private static MapActivity openMap(int slot) {
        // Opens the map through the grid slot so it gets the app's own Intent extras.
        MainDiscoverFragment f = openDiscoverTab();
        ((GridView) f.getView().findViewById(fragment_main_discover_grid)).performItemClick(null, slot, slot);
        return next(f.getActivity(), MapActivity.class);
    }

    /** The markers (views on the MapView stand-in) with this title, or all. */
    private static List<View> markers(MapActivity a, String title) {
        // Markers are the children of the map view that carry a content description; a null title
        // takes them all.
        ViewGroup view = (ViewGroup) a.findViewById(map);
        List<View> found = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            CharSequence t = view.getChildAt(i).getContentDescription();
            if (t != null && (title == null || title.contentEquals(t))) found.add(view.getChildAt(i));
        }
        return found;
    }

    private static boolean shows(MapActivity a, String title) {
        return !markers(a, title).isEmpty();
    }

    /**
     * Fires the keyboard's search action on the field; ActiveImeShadow reports the input method as
     * active, so the action is handled.
     */
    private static void search(MapActivity a, String text) {
        ((EditText) a.findViewById(et_park_search)).setText(text);
        ((EditText) a.findViewById(et_park_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Parking near the fix; a tapped lot shows spaces, fee and distance; navigate computes the route. */
    @Test
    public void parkingLotsAndNavigation() {
        // Slot 3 opens the parking layer around the fix.
        MapActivity map = openMap(3);
        assertEquals("查看附近", text(map, tv_top));
        assertTrue(idleUntil(() -> shows(map, "来福士广场停车场"), 5000));
        // A lot far from the fix is not shown.
        assertFalse(shows(map, "国贸商城停车场"));

        markers(map, "来福士广场停车场").get(0).performClick();
        View toast = map.findViewById(map_toast);
        assertTrue(idleUntil(() -> text(toast, map_bottom_position).equals("来福士广场停车场"), 5000));
        // Space count and fee vary, so only their form is checked; the distance is measured from
        // the fix.
        assertTrue(text(toast, map_bottom_remain).matches("剩余\\d+车位\\(对外开放\\)"));
        assertTrue(text(toast, map_bottom_fee).matches("(白天12|夜间6)元/小时"));
        assertEquals("(0.4km)", text(toast, map_bottom_juli));

        map.findViewById(rl_bottom_right).performClick();
        // Navigation computes a route to the tapped lot, and its summary gives the route length.
        View route = next(map, NavActivity.class).findViewById(amap_navi_view);
        assertTrue(idleUntil(() -> showsText(route, "实时导航中"), 3000));
        assertTrue(showsText(route, "全程约0.4公里"));
    }

    /** A gas station tapped while a tapped lot's details are on their way keeps its own details. */
    @Test
    public void gasStationTappedBeforeLotDetailsArrive() {
        MapActivity map = openMap(3);
        assertTrue(idleUntil(() -> shows(map, "来福士广场停车场"), 5000));
        // Delays the lot details by one second so the gas station tap comes first; the real
        // handler is put back in finally for later tests.
        Backend.Handler info = backend().handler(CZApi.PARKING_INFO);
        backend().route(CZApi.PARKING_INFO, r -> {
            Thread.sleep(1000);
            return info.handle(r);
        });
        try {
            markers(map, "来福士广场停车场").get(0).performClick();
            click(map.findViewById(parking_bottom_bar), "加油站");
            assertTrue(idleUntil(() -> shows(map, "中国石化加油站(西藏中路站)"), 5000));
            markers(map, "中国石化加油站(西藏中路站)").get(0).performClick();
            // Long enough for the delayed lot answer to arrive; the bottom bar must still show the
            // station's name and address.
            idle(1500);
            assertEquals("中国石化加油站(西藏中路站)", text(map, map_bottom_position));
            assertEquals("黄浦区西藏中路318号", text(map, map_bottom_remain));
        } finally {
            backend().route(CZApi.PARKING_INFO, info);
        }
    }

    /** Violation spots, then the gas stations of the POI search; zoom spreads the markers; locate takes a new fix. */
    @Test
    public void violationAndGasLayersZoomAndLocate() {
        // Slot 1 opens the violation layer.
        MapActivity map = openMap(1);
        assertEquals("违章高发地", text(map, tv_top));
        assertTrue(idleUntil(() -> shows(map, "西藏中路人民广场"), 5000));
        assertFalse(shows(map, "国贸桥"));
        markers(map, "中山东一路").get(0).performClick();
        // Violation markers show their text in the second toast view.
        assertEquals("违法停车、不礼让行人", text(map, map_toast_two_content));

        // The bottom bar switches layers by the text of its entries.
        assertTrue(click(map.findViewById(parking_bottom_bar), "加油站"));
        assertEquals("加油站", text(map, tv_top));
        // The POI search gives exactly ten stations around the fix; one far away is not among
        // them.
        assertTrue(idleUntil(() -> markers(map, null).size() == 10, 5000));
        assertFalse(shows(map, "中国石化加油站(共和新路站)"));
        View a = markers(map, "中国石化加油站(西藏中路站)").get(0), b = markers(map, "中国石化加油站(延安东路站)").get(0);
        a.performClick();
        assertEquals("黄浦区西藏中路318号", text(map, map_bottom_remain));
        assertEquals("(0.5km)", text(map, map_bottom_juli));

        idle(100);
        // The gap in pixels between two markers, measured after layout; one step of zoom in must
        // double it, within 2 pixels.
        int gap = Math.abs(a.getTop() - b.getTop());
        map.findViewById(bt_zoomIn).performClick();
        idle(100);
        assertEquals(2 * gap, Math.abs(a.getTop() - b.getTop()), 2);

        // A moved fix: locate stores the new latitude and reloads the layer, again with ten
        // stations.
        System.setProperty("amap.lat", "31.2397");
        System.setProperty("amap.lng", "121.4998");
        map.findViewById(bt_location).performClick();
        assertTrue(idleUntil(() -> "31.2397".equals(sp().getString("latitude", "")), 3000));
        assertEquals(10, markers(map, null).size());
    }

    /** The gas layer chosen before the first fix: that fix loads the stations around it. */
    @Test
    public void gasLayerLoadsOnTheFirstFix() {
        // The first fix fails with error 12, which the app shows in its toast, and the layer is
        // chosen while there is no fix.
        System.setProperty("amap.error", "12");
        MapActivity map = openMap(3);
        assertTrue(toastShown("定位失败,定位失败(12)"));
        click(map.findViewById(parking_bottom_bar), "加油站");
        System.clearProperty("amap.error");
        // The next locate succeeds and loads the stations around it.
        map.findViewById(bt_location).performClick();
        assertTrue(idleUntil(() -> markers(map, null).size() == 10, 5000));
        assertTrue(shows(map, "中国石油加油站(南京西路站)"));
    }

    /** Address search in the located city, or none found; with no city yet, in the one picked in the list. */
    @Test
    public void addressSearch() {
        MapActivity map = openMap(3);
        assertTrue(idleUntil(() -> shows(map, "来福士广场停车场"), 5000));
        // A found address moves the layer: the lots near the fix give way to those near the
        // result.
        search(map, "徐家汇");
        assertTrue(idleUntil(() -> !shows(map, "来福士广场停车场"), 5000));
        assertTrue(shows(map, "徐家汇公园停车场"));
        // An address not found in the located city gives a toast.
        search(map, "国贸");
        assertTrue(toastShown("没有找到对应的地址"));

        // No fix and no stored parking city: a search first asks for a city in
        // LocationListActivity.
        System.setProperty("amap.error", "12");
        sp().edit().remove("parkingcity").commit();
        MapActivity unlocated = Robolectric.buildActivity(MapActivity.class, map.getIntent()).setup().get();
        search(unlocated, "国贸");
        ShadowActivity.IntentForResult pick = shadowOf(unlocated).getNextStartedActivityForResult();
        LocationListActivity list = Robolectric.buildActivity(LocationListActivity.class, pick.intent).setup().get();
        choose((ListView) list.findViewById(location_list), "北京市");
        // The list's result is handed back here; the pick is stored as parkingcity and the search
        // runs in that city.
        shadowOf(unlocated).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("北京市", sp().getString("parkingcity", ""));
        assertTrue(idleUntil(() -> shows(unlocated, "国贸商城停车场"), 5000));

        // Without a fix a gas search cannot run: it toasts, and it must also close its wait
        // dialog, looked up by the tag "wait".
        idle(100);
        click(unlocated.findViewById(parking_bottom_bar), "加油站");
        search(unlocated, "国贸");
        assertTrue(toastShown("未定位"));
        idle(100);
        assertNull("wait dialog left open", unlocated.getSupportFragmentManager().findFragmentByTag("wait"));
    }

    // ---- sales adviser ----

    private static SaleManIntroActivity openIntro() {
        // The banner tile opens the sales adviser intro.
        View tab = openDiscoverTab().getView();
        tab.findViewById(fragment_main_discover_kanner).performClick();
        SaleManIntroActivity intro = next((Activity) tab.getContext(), SaleManIntroActivity.class);
        assertEquals(BASE_URL + "page/sale_introduce.html", loaded(intro));
        WebView web = (WebView) intro.findViewById(common_web_view);
        // Robolectric's WebView runs no page, so onPageFinished is called here; the bottom button
        // only shows after it.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl()); // the page has run
        assertTrue(intro.findViewById(common_web_bottom_btn).isShown());
        return intro;
    }

    private static SaleApplyActivity openApply() {
        SaleManIntroActivity intro = openIntro();
        intro.findViewById(common_web_bottom_btn).performClick();
        // The button starts its screen only after a request, so this waits until something has
        // been started.
        idleUntil(() -> shadowOf(intro).peekNextStartedActivity() != null, 5000);
        return next(intro, SaleApplyActivity.class);
    }

    private static Fragment step(SaleApplyActivity a) {
        // Both steps share one container; this gives whichever step fragment is in it now.
        return a.getSupportFragmentManager().findFragmentById(fl_sale_apply_content);
    }

    private static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    /**
     * Unlike the grid tap, this one clicks any view by id and waits for its toast.
     */
    private static void tap(View v, int id, String toast) {
        v.findViewById(id).performClick();
        assertTrue(toast, toastShown(toast));
    }

    /** The intro's button: login first; a user whose bank card is verified applies in one step; then the status answers. */
    @Test
    public void introButtonAndTheOneStepApplication() {
        SaleManIntroActivity intro = openIntro();
        View button = intro.findViewById(common_web_bottom_btn);
        // Logged out, the button opens login.
        button.performClick();
        started(intro, LoginActivity.class);

        User u = newUser(false);
        u.realName = "韩梅梅";
        u.idCard = "11010519491231002X";
        u.bankCardNo = "6222021001198765432";
        // A user whose bank card is already verified, set on the backend before login.
        u.bankCardStatus = User.AUTH_OK;
        login(u.phone, "123456a");
        button.performClick();
        assertTrue(idleUntil(() -> shadowOf(intro).peekNextStartedActivity() != null, 5000));
        SaleApplyActivity apply = next(intro, SaleApplyActivity.class);
        View one = step(apply).getView();
        // Step one shows the verified card instead of the ID card fields.
        assertTrue(idleUntil(() -> one.findViewById(ll_bank_card).isShown(), 5000));
        assertFalse(one.findViewById(ll_id_card).isShown());
        assertEquals("6222021001198765432", text(one, tv_sale_apply_personal_bank_card));
        tap(one, bt_sale_apply_next, "请选择所属地区");
        one.findViewById(ll_belong_area).performClick();
        // The area picker takes a province, then a city.
        pick("北京市", "北京市");
        tap(one, bt_sale_apply_next, "请输入机构名称");
        type(one, et_sale_apply_personal_institute_name, "北京联行汽车销售有限公司");
        one.findViewById(bt_sale_apply_next).performClick();
        assertTrue(idleUntil(apply::isFinishing, 5000));
        started(apply, MyOrderCommitSuccessActivity.class);
        // Submitting from step one sends the user's data: the real name set on the backend arrives
        // in the application.
        assertEquals("韩梅梅", u.saleInfo.get("userName"));

        View page = intro.getWindow().getDecorView();
        // The button now answers with the application status, one toast for each status set on the
        // backend.
        tap(page, common_web_bottom_btn, "审核中");
        u.saleStatus = User.SALE_APPROVED;
        tap(page, common_web_bottom_btn, "您已成为销售顾问");
        u.saleStatus = User.SALE_FROZEN;
        tap(page, common_web_bottom_btn, "您的销售顾问资格已冻结，请联系客服");
        u.saleStatus = User.SALE_REFUSED;
        // A refused application asks in a dialog whether to call the hotline; confirming dials and
        // closes the dialog.
        button.performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "审核失败，是否联系客服？"), 5000));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(click(d.getWindow().getDecorView(), "确认"));
        Intent dial = nextStarted(intro);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        assertFalse(d.isShowing());
    }

    /** Two steps with each check in order, the agreement, the branches of the chosen bank and area; then under review. */
    @Test
    public void applyWithANewBankCard() {
        User u = newUser(true);
        SaleApplyActivity apply = openApply();
        View one = step(apply).getView();
        one.findViewById(tv_sale_apply_agree).performClick();
        UserApplyAgreeActivity agree = next(apply, UserApplyAgreeActivity.class);
        // The agreement page uses the wv_platform web view instead of common_web_view.
        assertEquals(BASE_URL + "page/sale_agreement.html", loaded(agree, wv_platform));
        // a volume key leaves the agreement open; back closes it
        agree.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(agree.isFinishing());
        agree.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(agree.isFinishing());

        // Each row fills name and ID and expects the next check's toast; the last ID passes, so
        // the area check comes next.
        String[][] checks = {{"", "", "请输入真实姓名"}, {"Li Lei", "", "姓名为2-30个中文字"}, {"李雷", "", "请输入身份证号"},
                {"李雷", "330203199001011235", "身份证格式错误"}, {"李雷", "330203199001011236", "请选择所属地区"}};
        for (String[] c : checks) {
            type(one, et_sale_apply_personal_name, c[0]);
            type(one, et_sale_apply_personal_id_card_num, c[1]);
            tap(one, bt_sale_apply_next, c[2]);
        }
        one.findViewById(ll_belong_area).performClick();
        pick("浙江省", "杭州市");
        assertEquals("浙江省 杭州市", text(one, tv_area));
        tap(one, bt_sale_apply_next, "请输入机构名称");
        type(one, et_sale_apply_personal_institute_name, "杭州安驰汽车服务有限公司");
        one.findViewById(bt_sale_apply_next).performClick();
        // Runs the pending fragment switch now, so the second step can be read.
        apply.getSupportFragmentManager().executePendingTransactions();
        assertTrue(step(apply) instanceof SaleApplyBanckInfo);
        View two = step(apply).getView();
        // The second step is shown with an animation set on its view.
        assertNotNull("step 2 slides in", two.getAnimation());

        tap(two, bt_sale_apply_commit, "请选择银行");
        two.findViewById(ll_sale_apply_banck).performClick();
        // The bank list is fetched by a request before its picker opens.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        pick("招商银行");
        tap(two, bt_sale_apply_commit, "请选择开户地区");
        two.findViewById(ll_sale_apply_banck_area).performClick();
        pick("浙江省", "宁波市");
        tap(two, bt_sale_apply_commit, "请选择开户行");
        // Branches are looked up for the bank and the area, and the chosen area has none.
        tap(two, ll_sale_apply_banck_name, "该地区暂无此银行，请选择其他地区");
        two.findViewById(ll_sale_apply_banck_area).performClick();
        pick("上海市", "上海市");
        // Kept to tell the branch picker, which opens after a request, apart from the area picker.
        Dialog areas = ShadowDialog.getLatestDialog();
        two.findViewById(ll_sale_apply_banck_name).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != areas, 5000));
        pick("招商银行上海市浦东分行");
        assertEquals("招商银行上海市浦东分行", text(two, tv_banck_name));
        tap(two, bt_sale_apply_commit, "请输入银行卡号");
        // Mismatched numbers are refused, and so is a number too short.
        String[][] cards = {{"6225880212345678", "6225880212345679", "两次银行卡号输入不一致"}, {"62258802", "62258802", "银行卡号格式错误"}};
        for (String[] c : cards) {
            type(two, et_sale_apply_card_num, c[0]);
            type(two, et_sale_apply_card_num_insure, c[1]);
            tap(two, bt_sale_apply_commit, c[2]);
        }
        type(two, et_sale_apply_card_num, "6225880212345678");
        type(two, et_sale_apply_card_num_insure, "6225880212345678");
        two.findViewById(bt_sale_apply_commit).performClick();
        assertTrue(idleUntil(apply::isFinishing, 5000));

        MyOrderCommitSuccessActivity done = next(apply, MyOrderCommitSuccessActivity.class);
        assertEquals("您的申请已提交，等待审核中", text(done, tv_order_commit_tv1));
        // Submitting sets the backend's sale status to under review and stores the number of the
        // chosen branch.
        assertEquals(User.SALE_REVIEW, u.saleStatus);
        assertEquals("308290000270", u.saleInfo.get("branchBankNo"));
    }

    // ---- helpers ----

    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));

    /** The app as launched, on the discover tab. */
    private static MainDiscoverFragment openDiscoverTab() {
        // launchMain destroys the previous MainActivity and empties the page map, so
        // createFragment(3) returns the discover page of this new one.
        launchMain().findViewById(btn_main_discover).performClick();
        idle(200);
        return (MainDiscoverFragment) MainFragmentFactory.createFragment(3);
    }

    /** A new account of the backend stand-in (password "123456a"), logged in through the app if login. */
    private static User newUser(boolean login) {
        // Phones are 139 plus eight digits from SEQ, which starts at the clock's milliseconds mod
        // 1000000 and rises by one per user; 123457 gives 13900123457.
        String phone = "139" + String.format("%08d", SEQ.incrementAndGet());
        User u = backend().store.addUser(phone, Store.md5("123456a"));
        // login types into a real LoginActivity and waits for the token.
        if (login) login(phone, "123456a");
        return u;
    }

    /** The Intent of the activity that from started last, checked to be for cls. */
    private static Intent started(Activity from, Class<?> cls) {
        Intent intent = nextStarted(from);
        assertNotNull(cls.getSimpleName() + " not started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the activity that from started last, from the Intent the app made. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** The URL that the web view with this id (common_web_view if none) was told to load. */
    private static String loaded(Activity a, int... id) {
        // With no id given, the page's common_web_view is read.
        WebView web = (WebView) a.findViewById(id.length > 0 ? id[0] : common_web_view);
        // Waits up to five seconds for a load; the result is null if none came.
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 5000);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String text(Object root, int id) {
        // Takes either an activity or a view as the root.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** In the open picker, taps the entries with these texts (one a column), then "确定". */
    private static void pick(String... texts) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The columns are the siblings of the first ListView, in order, so texts[0] goes to the
        // leftmost column.
        ViewGroup columns = (ViewGroup) find(root, ListView.class).getParent();
        for (int c = 0; c < texts.length; c++) choose((ListView) columns.getChildAt(c), texts[c]);
        click(root, "确定");
        // The short idle lets the picker's choice reach the screen.
        idle(50);
    }

    private static void choose(ListView list, String text) {
        // Steps through the adapter to the position of the entry equal to text, which must be
        // present.
        int i = 0;
        while (!text.equals(list.getAdapter().getItem(i))) i++;
        list.performItemClick(null, i, i);
    }

    private static View find(View v, Class<?> type) {
        // The children are searched before v itself, so a match below v wins over v.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return type.isInstance(v) ? v : null;
    }

    /** Clicks the view under root whose text is text; false if none. */
    private static boolean click(View v, String text) {
        // v's own text is checked before its children; the result is what performClick returns.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
