package com.rennovia.smallrichman.discover;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.TestSupport;
import com.rennovia.smallrichman.host.backend.User;
import com.rennovia.smallrichman.ui.discover.MainDiscoverFragment;
import com.rennovia.smallrichman.ui.discover.activity.BreakRuleActivity;
import com.rennovia.smallrichman.ui.discover.activity.CarValueActivity;
import com.rennovia.smallrichman.ui.discover.activity.CreditCardActivity;
import com.rennovia.smallrichman.ui.discover.activity.FinancingActivity;
import com.rennovia.smallrichman.ui.discover.activity.GasCardActivity;
import com.rennovia.smallrichman.ui.discover.activity.MapActivity;
import com.rennovia.smallrichman.ui.discover.activity.ProxyDriveActivity;
import com.rennovia.smallrichman.ui.discover.activity.SaleManIntroActivity;
import com.rennovia.smallrichman.ui.discover.activity.WashIndexActivity;
import com.rennovia.smallrichman.ui.index.activity.PaymentListActivity;
import com.rennovia.smallrichman.ui.index.mode.FastPayBean;
import com.rennovia.smallrichman.ui.login.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTabTest {

    @BeforeClass
    public static void startBackend() {
        TestSupport.backend();
    }

    private static int icon(GridView grid, int pos) {
        ImageView image = (ImageView) grid.getAdapter().getView(pos, null, grid).findViewById(R.id.discover_grid_item_image);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static Intent tap(MainDiscoverFragment f, int pos) {
        GridView grid = (GridView) f.getView().findViewById(R.id.fragment_main_discover_grid);
        grid.performItemClick(null, pos, pos);
        return TestSupport.nextStarted(f.getActivity());
    }

    private static void assertOpens(Class<? extends Activity> cls, Intent intent) {
        assertNotNull(cls.getSimpleName() + " not started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /** Logged out: title, banner, nine default icons, and each grid slot and tile opens its screen. */
    @Test
    public void gridAndTilesOpenTheirScreens() throws Exception {
        MainDiscoverFragment f = Disc.openDiscoverTab();
        assertEquals("发现", ((TextView) f.getView().findViewById(R.id.tv_home_top)).getText().toString());
        ImageView banner = (ImageView) f.getView().findViewById(R.id.fragment_main_discover_kanner);
        assertTrue(TestSupport.idleUntil(() -> banner.getDrawable() != null, 5000));
        GridView grid = (GridView) f.getView().findViewById(R.id.fragment_main_discover_grid);
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(R.mipmap.main_discover_confiscate, icon(grid, 0));
        assertEquals(R.mipmap.main_discover_frequently, icon(grid, 1));
        assertEquals(R.mipmap.main_discover_block, icon(grid, 8));

        assertOpens(LoginActivity.class, tap(f, 0));
        Intent map = tap(f, 1);
        assertOpens(MapActivity.class, map);
        assertEquals(MapActivity.SHOW_POI, map.getIntExtra(MapActivity.SHOW_TYPE, 0));
        assertOpens(GasCardActivity.class, tap(f, 2));
        map = tap(f, 3);
        assertOpens(MapActivity.class, map);
        assertEquals(MapActivity.SHOW_CAR, map.getIntExtra(MapActivity.SHOW_TYPE, 0));
        assertOpens(CarValueActivity.class, tap(f, 4));
        assertEquals(null, tap(f, 5));
        assertTrue(TestSupport.toastShown("请先选择城市"));
        TestSupport.sp().edit().putString("city", "杭州市").commit();
        Intent wash = tap(f, 5);
        assertOpens(WashIndexActivity.class, wash);
        assertEquals("杭州市", wash.getStringExtra("city"));
        assertOpens(ProxyDriveActivity.class, tap(f, 6));
        assertEquals(null, tap(f, 7));

        f.getView().findViewById(R.id.fragment_main_discover_kanner).performClick();
        assertOpens(SaleManIntroActivity.class, TestSupport.nextStarted(f.getActivity()));
        f.getView().findViewById(R.id.fragment_main_discover_credit_card).performClick();
        assertOpens(CreditCardActivity.class, TestSupport.nextStarted(f.getActivity()));
        f.getView().findViewById(R.id.fragment_main_discover_financing).performClick();
        assertOpens(FinancingActivity.class, TestSupport.nextStarted(f.getActivity()));
    }

    /** Logged in: violation query opens; a user with loans in repayment gets fast pay in slot 1, others the map. */
    @Test
    public void fastPayFollowsTheUsersLoans() throws Exception {
        User u = Disc.newUser(true);
        MainDiscoverFragment f = Disc.openDiscoverTab();
        GridView grid = (GridView) f.getView().findViewById(R.id.fragment_main_discover_grid);
        TestSupport.idle(500);
        assertEquals(R.mipmap.main_discover_frequently, icon(grid, 1));
        assertOpens(BreakRuleActivity.class, tap(f, 0));
        assertOpens(MapActivity.class, tap(f, 1));

        Map<String, Object> loan = new LinkedHashMap<>();
        loan.put("loanId", "FP" + u.phone);
        loan.put("status", 1L);
        loan.put("productName", "车主贷");
        loan.put("plateNo", "沪A00001");
        loan.put("amount", 50000L);
        u.list("loans").add(loan);
        f.onResume();
        assertTrue(TestSupport.idleUntil(() -> icon(grid, 1) == R.mipmap.discover_fast, 5000));
        Intent pay = tap(f, 1);
        assertOpens(PaymentListActivity.class, pay);
        ArrayList<FastPayBean.DataBean> data = pay.getParcelableArrayListExtra("FastPay");
        assertEquals(1, data.size());
        assertEquals("FP" + u.phone, data.get(0).getLoanId());
    }
}
