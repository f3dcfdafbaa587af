/*
 * Robolectric tests of the order screens: OrderActivity's loan and car-insurance tabs, both kinds
 * of order detail, the commercial items list and the payment web page. Each test makes an account
 * with InsureAccounts.fresh, which copies policies and orders into the backend and logs in, then
 * builds each activity from the intent the screen before it started. tab selects a tab and waits
 * until its fragment's list holds the expected number of rows, and tap scrolls a row into view
 * before clicking it. pullUp drags the end of the list upward to ask for the next page. Dates are
 * compared through time in yyyy-MM-dd HH:mm form.
 */
package com.rennovia.smallrichman.insure;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.rennovia.smallrichman.MainActivity;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.TestSupport;
import com.rennovia.smallrichman.host.backend.User;
import com.rennovia.smallrichman.ui.mine.activity.CommercialActivity;
import com.rennovia.smallrichman.ui.mine.activity.InsureWebActivity;
import com.rennovia.smallrichman.ui.mine.activity.OrderActivity;
import com.rennovia.smallrichman.ui.mine.activity.OrderCarDetailActivity;
import com.rennovia.smallrichman.ui.mine.activity.OrderLoanDetailActivity;
import com.rennovia.smallrichman.ui.mine.fragment.OrderCarFragment;
import com.rennovia.smallrichman.ui.mine.fragment.OrderLoanFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static com.rennovia.smallrichman.insure.InsureTest.find;
import static com.rennovia.smallrichman.insure.InsureTest.started;
import static com.rennovia.smallrichman.insure.InsureTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InsureOrderTest {

    @BeforeClass
    public static void startBackend() {
        TestSupport.backend();
    }

    /** OrderActivity as the app starts it, with the list of the given tab (0 loans, 1 car insurance) loaded. */
    private static ListView tab(OrderActivity a, int index, Class<? extends Fragment> page, int rows) {
        ((TabLayout) a.findViewById(R.id.order_tab_layout)).getTabAt(index).select();
        // A one-element array lets the polling lambda keep the fragment it found.
        Fragment[] f = new Fragment[1];
        assertTrue(TestSupport.idleUntil(() -> {
            // All fragments are scanned on every poll because the tab's fragment may be added only
            // after the selection; if several match, the last one wins.
            for (Fragment x : a.getSupportFragmentManager().getFragments()) if (page.isInstance(x)) f[0] = x;
            // Both tabs are read through R.id.order_loan_list, and the wait ends only when the
            // count equals rows, for example 10 on the car tab's first page of 12 orders.
            return f[0] != null && f[0].getView() != null
                    && ((ListView) f[0].getView().findViewById(R.id.order_loan_list)).getCount() == rows;
        }, 5000));
        // A further 200 ms idle lets the list lay out its children before callers read them.
        TestSupport.idle(200);
        return (ListView) f[0].getView().findViewById(R.id.order_loan_list);
    }

    private static void tap(ListView list, int row) {
        // setSelection brings the row into view, and the child index is then the position minus
        // the first visible position: row 10 with row 8 first visible is child 2.
        list.setSelection(row);
        TestSupport.idle(100);
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
    }

    /** A finger dragging the list's end upwards, as the user asks for more. */
    private static void pullUp(ListView list) {
        // Scrolls to the last row first so the drag starts at the end of the list.
        list.setSelection(list.getCount() - 1);
        TestSupport.idle(100);
        // The touch events go to the list's parent layout rather than to the list itself.
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // The drag starts at the horizontal center and 80% of the height, moves up 100 px every 10
        // ms four times, and lifts 400 px higher at t+50.
        float x = layout.getWidth() / 2f, y = layout.getHeight() * 0.8f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 100, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    private static String time(Object ms) {
        // Formats epoch milliseconds in the default time zone so they compare with the times shown
        // on screen.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(((Number) ms).longValue()));
    }

    /** Orders from the mine tab: the loan tab, then the car tab by page; after a load-more each row opens its own order. */
    @Test
    public void orderTabsListByPageAndRowsOpenTheirOrders() {
        // Two policies, twelve car orders and the seeded loan orders whose ids start with "LO3".
        User u = InsureAccounts.fresh(2, 12, true);
        MainActivity main = InsureTest.mineTab();
        main.findViewById(R.id.ll_home_main_mine_order).performClick();
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class, started(main, OrderActivity.class)).setup().get();
        assertEquals("我的订单", text(a, R.id.tv_top));
        ListView loans = tab(a, 0, OrderLoanFragment.class, 2);
        assertTrue(TestSupport.showsText(loans, (String) u.list("loanOrders").get(1).get("productName")));
        assertTrue(TestSupport.showsText(loans, "50000.00元"));
        assertTrue(TestSupport.showsText(loans, "24期"));

        // The first page shows 10 of the 12 car orders, and the other two come with the load-more.
        ListView cars = tab(a, 1, OrderCarFragment.class, 10);
        assertTrue(TestSupport.showsText(cars.getChildAt(0), "沪A12345"));
        assertTrue(TestSupport.showsText(cars.getChildAt(0), "交强险+商业险"));
        assertTrue(TestSupport.showsText(cars.getChildAt(0), "4585.60元"));
        // Order 1 is the newest, created one minute back, so the first row matches insureOrders
        // index 0.
        assertTrue(TestSupport.showsText(cars.getChildAt(0), time(u.list("insureOrders").get(0).get("createTime"))));
        pullUp(cars);
        // After the pull, the list holds all twelve orders.
        assertTrue(TestSupport.idleUntil(() -> cars.getCount() == 12, 5000));
        // Rows are newest first, with order k at index k-1, so row 10 from the second page is
        // order 11 and row 2 from the first page is order 3.
        tap(cars, 10);
        assertEquals("T" + u.phone + "-11", started(a, OrderCarDetailActivity.class).getStringExtra("orderId"));
        tap(cars, 2);
        assertEquals("T" + u.phone + "-3", started(a, OrderCarDetailActivity.class).getStringExtra("orderId"));
    }

    /** A car-insurance order's detail, its commercial items and its payment page. */
    @Test
    public void carOrderDetailShowsCoverCommercialItemsAndPays() {
        // Four car orders; order k copies seeded order (k-1)%4, so each of the four seeded
        // variants appears exactly once.
        User u = InsureAccounts.fresh(2, 4, false);
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // Row 2 is order 3, which is index 2 of insureOrders below.
        tap(tab(a, 1, OrderCarFragment.class, 4), 2);
        OrderCarDetailActivity d = Robolectric.buildActivity(OrderCarDetailActivity.class, started(a, OrderCarDetailActivity.class)).setup().get();
        Map<String, Object> order = u.list("insureOrders").get(2);
        // The order number appears once the detail request has returned, so it serves as the
        // readiness check.
        assertTrue(TestSupport.idleUntil(() -> text(d, R.id.loan_order_detail_order_number).equals(order.get("orderId")), 5000));
        assertEquals("李明", text(d, R.id.order_car_detail_host_name));
        assertEquals(u.phone, text(d, R.id.order_car_detail_phone));
        assertEquals("LSVAU2180N2183456", text(d, R.id.loan_order_detail_driving_license));
        assertEquals("沪A12345", text(d, R.id.loan_order_detail_car_plate));
        assertEquals("中国平安财产保险股份有限公司", text(d, R.id.loan_order_detail_insurance_company));
        assertEquals("3275.60元", text(d, R.id.loan_order_detail_insurance_money));
        assertEquals("950.00元", text(d, R.id.loan_order_detail_insurance_money2));
        assertEquals("360.00元", text(d, R.id.loan_order_detail_car_shep_money));
        // The total is the sum of the three amounts above: 3275.60 + 950.00 + 360.00 = 4585.60.
        assertEquals("4585.60元", text(d, R.id.loan_order_detail_total_money));
        assertEquals("待支付", text(d, R.id.loan_order_detail_order_statues));
        assertEquals(time(order.get("createTime")), text(d, R.id.loan_order_detail_commit_time));

        d.findViewById(R.id.loan_order_detail_car_insurance_layout).performClick();
        Intent items = started(d, CommercialActivity.class);
        assertEquals("K5001", items.getStringExtra("kindId"));
        CommercialActivity c = Robolectric.buildActivity(CommercialActivity.class, items).setup().get();
        ListView list = (ListView) c.findViewById(R.id.commerial_list);
        // The commercial list loads five items, and the extra 100 ms idle lets the rows lay out
        // before their text is checked.
        assertTrue(TestSupport.idleUntil(() -> list.getCount() == 5, 5000));
        TestSupport.idle(100);
        assertTrue(TestSupport.showsText(list, "机动车损失保险"));
        assertTrue(TestSupport.showsText(list, "1920.40元"));

        assertTrue(d.findViewById(R.id.loan_order_detail_commit_btn).isShown());
        // The order shows "待支付", so the pay button is visible; it opens the payUrl that fresh sets
        // only on orders with status 0.
        d.findViewById(R.id.loan_order_detail_commit_btn).performClick();
        Intent pay = started(d, InsureWebActivity.class);
        assertEquals(order.get("payUrl"), pay.getStringExtra("weburl"));
        InsureWebActivity w = Robolectric.buildActivity(InsureWebActivity.class, pay).setup().get();
        TestSupport.idle(200);
        // find returns the first WebView in the page's view tree, and its last loaded URL must be
        // the order's payUrl.
        assertEquals(order.get("payUrl"), shadowOf((WebView) find(w.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl());
        assertTrue(TestSupport.showsText(w.getWindow().getDecorView(), "车险付款"));
    }

    /** A compulsory-only order has no commercial link and no payment; an unknown order shows the refusal; no orders show the empty page. */
    @Test
    public void carOrderWithoutCommercialUnknownOrderAndNoOrders() {
        User u = InsureAccounts.fresh(2, 4, false);
        // Order 4 copies the fourth seeded order, a cancelled compulsory-only order.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderCarDetailActivity.class).putExtra("orderId", "T" + u.phone + "-4");
        OrderCarDetailActivity d = Robolectric.buildActivity(OrderCarDetailActivity.class, i).setup().get();
        assertTrue(TestSupport.idleUntil(() -> text(d, R.id.loan_order_detail_order_statues).equals("已取消"), 5000));
        assertFalse(d.findViewById(R.id.loan_order_detail_car_insurance_image).isShown());
        assertFalse(d.findViewById(R.id.loan_order_detail_commit_btn).isShown());
        // For this order, tapping the commercial layout starts nothing, as assertNull confirms.
        d.findViewById(R.id.loan_order_detail_car_insurance_layout).performClick();
        assertNull(started(d, CommercialActivity.class));

        // The same intent with a replaced extra asks for an order id the backend does not have.
        i.putExtra("orderId", "NO-SUCH-ORDER");
        OrderCarDetailActivity none = Robolectric.buildActivity(OrderCarDetailActivity.class, i).setup().get();
        assertTrue(TestSupport.idleUntil(() -> none.findViewById(R.id.wait_layout_error).isShown(), 5000));
        assertEquals("订单不存在", text(none, R.id.wait_base_error_message));

        // A second empty account takes over the login, so the next OrderActivity sees no orders.
        InsureAccounts.fresh(0, 0, false);
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        ListView loans = tab(a, 0, OrderLoanFragment.class, 0);
        // The "暂无数据" text is looked for two levels above the list, outside the list itself.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.showsText((View) loans.getParent().getParent(), "暂无数据"), 5000));
    }

    /** A loan-product order's detail: amounts, period, and the time row by status. */
    @Test
    public void loanOrderDetailShowsTheOrderByItsStatus() {
        // Only the copied "LO3" loan orders, two of them, as the tab's row count confirms.
        User u = InsureAccounts.fresh(0, 0, true);
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        ListView loans = tab(a, 0, OrderLoanFragment.class, 2);
        for (int row = 0; row < 2; row++) {
            tap(loans, row);
            OrderLoanDetailActivity d = Robolectric.buildActivity(OrderLoanDetailActivity.class, started(a, OrderLoanDetailActivity.class)).setup().get();
            Map<String, Object> o = u.list("loanOrders").get(1 - row); // the list shows the newest first
            assertTrue(TestSupport.idleUntil(() -> text(d, R.id.loan_order_detail_number).equals(o.get("orderId")), 5000));
            assertEquals(o.get("productName"), text(d, R.id.loan_order_detail_product));
            // Status 8 marks the paid order: it shows 120000.00 and 24 periods, a real-money row
            // and its tradeTime; the other order shows 50000.00, 12 periods and its processTime.
            boolean paid = ((Number) o.get("status")).intValue() == 8;
            assertEquals(paid ? "120000.00元" : "50000.00元", text(d, R.id.loan_order_detail_except_money));
            assertEquals(paid ? "24期" : "12期", text(d, R.id.loan_order_detail_limit_time));
            assertEquals(paid, d.findViewById(R.id.loan_order_detail_real_money_layout).isShown());
            assertEquals(paid ? "交易时间" : "受理时间", text(d, R.id.loan_order_detail_commit_time_text));
            assertEquals(time(o.get(paid ? "tradeTime" : "processTime")), text(d, R.id.loan_order_detail_commit_time));
            if (paid) assertEquals("120000.00元", text(d, R.id.loan_order_detail_real_money));
        }
    }
}
