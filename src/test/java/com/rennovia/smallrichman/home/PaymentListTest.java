/*
 * Robolectric tests of the repayment list reached from the home tab, with loans written straight
 * into a fresh user's backend store before login. The first test follows both ways in, the second
 * grid cell and the fifth banner page, to PaymentListActivity. It checks each row's icon and text
 * by loan type, then taps rows to see which screen the card checks lead to, and ends with the
 * logged-out home tab. The second test checks row contents after scrolling, and swaps the
 * REPAYMENT_GET route for an empty reply, restoring it in finally so later tests get the normal
 * handler.
 */
package com.rennovia.smallrichman.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.rennovia.smallrichman.MainActivity;
import com.rennovia.smallrichman.R;
import com.rennovia.smallrichman.TestSupport;
import com.rennovia.smallrichman.constant.CZApi;
import com.rennovia.smallrichman.host.backend.Backend;
import com.rennovia.smallrichman.host.backend.User;
import com.rennovia.smallrichman.ui.index.activity.PaymentListActivity;
import com.rennovia.smallrichman.ui.login.LoginActivity;
import com.rennovia.smallrichman.ui.mine.activity.BoundBankCardActivity;
import com.rennovia.smallrichman.ui.mine.activity.BoundCreditCardActivity;
import com.rennovia.smallrichman.ui.mine.activity.PayInsureActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.rennovia.smallrichman.TestSupport.backend;
import static com.rennovia.smallrichman.TestSupport.idleUntil;
import static com.rennovia.smallrichman.TestSupport.login;
import static com.rennovia.smallrichman.TestSupport.showsText;
import static com.rennovia.smallrichman.home.HomeTabTest.lastStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentListTest {

    @BeforeClass
    public static void startBackend() {
        // Called only for its side effect of starting the shared backend before any test runs.
        backend();
    }

    /** A loan being repaid, as the stand-in keeps it. */
    private static void addLoan(User u, String id, String type, String plate, int creditCardStatus) {
        // A LinkedHashMap keeps the fields in insertion order.
        Map<String, Object> loan = new LinkedHashMap<>();
        loan.put("loanId", id);
        loan.put("type", type);
        // Type "1" gets the product name "新车贷" and any other type gets "车抵贷"; the first test
        // checks the rows by these names.
        loan.put("productName", "1".equals(type) ? "新车贷" : "车抵贷");
        loan.put("plateNo", plate);
        loan.put("amount", 60000);
        loan.put("period", 12);
        loan.put("rate", 0.005);
        loan.put("status", 1);
        // The debit date is ten days before now: 10 × 24 × 3600 × 1000 = 864,000,000 ms, worked
        // out in long because of the 10L.
        loan.put("debitDate", System.currentTimeMillis() - 10L * 24 * 3600 * 1000);
        loan.put("paidPeriods", 0);
        // This value decides where a tap leads in the first test: the loan with 1 goes to the
        // credit-card step, and the loan with 2 goes on to the bank-card check.
        loan.put("creditCardAuthStatus", creditCardStatus);
        loan.put("creditCardNo", "6225880200001111");
        // The loan goes straight into the user's backend list, so it has to be added before the
        // home screen sends its first request.
        u.list("loans").add(loan);
    }

    private static String openedAfterCallback(final Activity a) {
        // A one-element array lets the lambda keep the intent it found, because a local variable
        // captured by a lambda must be effectively final.
        final Intent[] next = new Intent[1];
        // A row starts its next screen only after a server reply, so this polls lastStarted for up
        // to 10 seconds until it returns an intent.
        assertTrue(idleUntil(() -> (next[0] = lastStarted(a)) != null, 10000));
        return next[0].getComponent().getClassName();
    }

    @Test
    public void fastPayCellListsTheLoansAndATapOpensTheStepTheCardsNeed() {
        User u = HomeTabTest.newUser();
        // The plate is built from the phone number from index 6 on, so each run's plate belongs to
        // its own fresh user.
        String plate = "沪B" + u.phone.substring(6);
        addLoan(u, "LA" + u.phone, "1", plate, 1);
        addLoan(u, "LB" + u.phone, "2", "", 2);
        login(u.phone, "123456a");
        MainActivity a = HomeTabTest.startHome();
        final GridView grid = (GridView) a.findViewById(R.id.fragment_main_home_grid);
        // The second grid cell shows fast_pay only once the loan data has arrived; until then it
        // holds main_home_wzgfd, as the end of the test shows.
        assertTrue(idleUntil(() -> Integer.valueOf(R.mipmap.fast_pay).equals(grid.getAdapter().getItem(1)), 10000));
        // the repayment banner opens the same list
        final ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.vp_banner)).getChildAt(0);
        // Waiting for five banner pages makes sure page index 4, the repayment banner, exists
        // before it is tapped.
        assertTrue(idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5, 10000));
        lastStarted(a);
        HomeTabTest.tapPage(pager, 4);
        assertEquals(PaymentListActivity.class.getName(), lastStarted(a).getComponent().getClassName());
        // Position 1 is the fast-pay cell checked above; no view is passed with the click.
        grid.performItemClick(null, 1, 1);
        Intent intent = lastStarted(a);
        assertEquals(PaymentListActivity.class.getName(), intent.getComponent().getClassName());

        PaymentListActivity list = Robolectric.buildActivity(PaymentListActivity.class, intent).setup().get();
        assertTrue(showsText(list.getWindow().getDecorView(), "一键还贷"));
        ListView rows = (ListView) list.findViewById(R.id.paymentList_lv);
        // Both loans fit on the screen, so the list has exactly two child views.
        assertEquals(2, rows.getChildCount());
        View car = rows.getChildAt(0), other = rows.getChildAt(1);
        // The type "1" loan shows the payment_car icon and the other loan shows payment_house.
        assertEquals(R.mipmap.payment_car, iconOf(car));
        assertTrue(showsText(car, plate) && showsText(car, "新车贷") && showsText(car, "60000.00"));
        assertEquals(R.mipmap.payment_house, iconOf(other));
        // The second loan has an empty plate, and its payment_info area stays hidden.
        assertFalse(other.findViewById(R.id.payment_info).isShown());
        assertTrue(showsText(other, "车抵贷"));

        // credit card not checked -> credit-card check; checked but no bank card -> bank-card check; both -> payment
        rows.performItemClick(car, 0, 0);
        assertEquals(BoundCreditCardActivity.class.getName(), openedAfterCallback(list));
        rows.performItemClick(other, 1, 1);
        assertEquals(BoundBankCardActivity.class.getName(), openedAfterCallback(list));
        // Changing bankCardStatus on the backend user takes effect on the next request, with no
        // new login.
        u.bankCardStatus = User.AUTH_OK;
        rows.performItemClick(other, 1, 1);
        assertEquals(PayInsureActivity.class.getName(), openedAfterCallback(list));
        // an expired login opens the login screen
        backend().store.logout(u);
        rows.performItemClick(car, 0, 0);
        assertEquals(LoginActivity.class.getName(), openedAfterCallback(list));

        // logged out, back on the home tab: the default grid, and the repayment banner lists no earlier loans
        TestSupport.sp().edit().putString("accessToken", "").commit();
        TestSupport.mainController().pause().resume();
        assertTrue(idleUntil(() -> Integer.valueOf(R.mipmap.main_home_wzgfd).equals(grid.getAdapter().getItem(1)), 10000));
        lastStarted(a);
        HomeTabTest.tapPage(pager, 4);
        // With no token, tapping the repayment banner starts nothing.
        assertEquals(null, lastStarted(a));
    }

    @Test
    public void scrolledRowsShowOnlyTheirOwnPlateAndAnEmptyStatusReplyIsReported() {
        User u = HomeTabTest.newUser();
        // Ten loans: indices 0 and 1 are type "1" with plates, and the other eight are type "2"
        // with empty plates, so one screen of scrolling moves past the plated rows.
        for (int i = 0; i < 10; i++) {
            addLoan(u, "L" + i + u.phone, i < 2 ? "1" : "2", i < 2 ? "沪C" + i + u.phone.substring(7) : "", 1);
        }
        login(u.phone, "123456a");
        MainActivity a = HomeTabTest.startHome();
        final GridView grid = (GridView) a.findViewById(R.id.fragment_main_home_grid);
        assertTrue(idleUntil(() -> Integer.valueOf(R.mipmap.fast_pay).equals(grid.getAdapter().getItem(1)), 10000));
        grid.performItemClick(null, 1, 1);
        PaymentListActivity list = Robolectric.buildActivity(PaymentListActivity.class, lastStarted(a)).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.paymentList_lv);
        rows.scrollListBy(rows.getHeight());
        // A first visible position of 2 or more means only empty-plate loans are on screen.
        assertTrue(rows.getFirstVisiblePosition() >= 2);
        // Every visible row must hide payment_info; a reused row view that kept a plated loan's
        // info area visible would fail here.
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertFalse(rows.getChildAt(i).findViewById(R.id.payment_info).isShown());
        }
        View row = rows.getChildAt(0);
        // Keeps the normal handler so the finally block can put it back even if the assertion
        // fails.
        Backend.Handler own = backend().handler(CZApi.REPAYMENT_GET);
        // The replacement answers with a JSON content type but zero bytes, and the app reports
        // this with the "数据解析错误" toast.
        backend().route(CZApi.REPAYMENT_GET, r -> new Backend.Raw("application/json", new byte[0]));
        try {
            rows.performItemClick(row, rows.getPositionForView(row), 0);
            assertTrue(TestSupport.toastShown("数据解析错误"));
        } finally {
            backend().route(CZApi.REPAYMENT_GET, own);
        }
    }

    private static int iconOf(View row) {
        // shadowOf on the drawable gives the resource id it was created from, which lets the test
        // compare it with R.mipmap values.
        return shadowOf(((ImageView) row.findViewById(R.id.payment_icon)).getDrawable()).getCreatedFromResId();
    }
}
